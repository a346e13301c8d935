/*
 * Restyles the large tablet evaluate button for a question in three states, using the large
 * drawables. The answered check runs first, so an answered question shows the gray ARROW even when
 * answers are recorded.
 */
package ch.gardeno.app.EvaluateButtonHandler;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import ch.gardeno.app.Question;
import ch.gardeno.app.R;

public class EvaluateButtonHandlerTablet extends EvaluateButtonHandlerAbstractClass {

    public EvaluateButtonHandlerTablet(Button evaluateButton) {
        super(evaluateButton);
    }

    public void update(Question question, Context context) {

        if(question.isAnswered()) {
            evaluateButton.setBackgroundResource(R.drawable.roundbutton_large_gray);
            evaluateButton.setText(ARROW);
            evaluateButton.setTextColor(Color.DKGRAY);
        } else if (question.getAnswersGiven().size()>0) {
            evaluateButton.setBackgroundResource(R.drawable.roundbutton_large);
            evaluateButton.setText(CHECKMARK);
            evaluateButton.setTextColor(Color.WHITE);
        } else {
            evaluateButton.setBackgroundResource(R.drawable.roundbutton_large_gray);
            evaluateButton.setText(CHECKMARK);
            evaluateButton.setTextColor(Color.WHITE);
        }
    }
}
