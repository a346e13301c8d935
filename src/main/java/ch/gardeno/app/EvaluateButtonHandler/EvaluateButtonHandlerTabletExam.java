/*
 * Keeps the evaluate button hidden during tablet exams: the constructor sets it to GONE so it
 * takes no layout space, and update leaves it untouched.
 */
package ch.gardeno.app.EvaluateButtonHandler;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import ch.gardeno.app.Question;

public class EvaluateButtonHandlerTabletExam extends EvaluateButtonHandlerAbstractClass {

    public EvaluateButtonHandlerTabletExam(Button evaluateButton) {
        super(evaluateButton);
        evaluateButton.setVisibility(View.GONE);
    }

    @Override
    public void update(Question question, Context context) {

    }
}
