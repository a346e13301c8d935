/*
 * Base for handlers that restyle one evaluate button from a question's state; subclasses keep the
 * button passed at construction and redraw it on each update call.
 */
package ch.gardeno.app.EvaluateButtonHandler;

import android.content.Context;
import android.widget.Button;

import ch.gardeno.app.Question;

public abstract class EvaluateButtonHandlerAbstractClass {

    public static final String ARROW = "\u2794";
    public static final String CHECKMARK = "\u2713";

    protected Button evaluateButton;

    public EvaluateButtonHandlerAbstractClass(Button evaluateButton) {
        this.evaluateButton = evaluateButton;
    }

    public abstract void update(Question question, Context context);

}
