package ch.gardeno.app.EvaluateButtonHandler;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import ch.gardeno.app.Question;
import ch.gardeno.app.R;

public class EvaluateButtonHandlerNormal extends EvaluateButtonHandlerAbstractClass {

    public EvaluateButtonHandlerNormal(Button evaluateButton) {
        super(evaluateButton);
    }

    /**
     * Three states. Answered gives a gray arrow with white text. Answers picked but not yet
     * evaluated give an active checkmark. Nothing picked gives a gray checkmark.
     */
    public void update(Question question, Context context) {

        if(question.isAnswered()) {
            evaluateButton.setBackgroundResource(R.drawable.roundbutton_gray);
            evaluateButton.setText(ARROW);
            evaluateButton.setTextColor(Color.WHITE);
        } else if (question.getAnswersGiven().size()>0) {
            evaluateButton.setBackgroundResource(R.drawable.roundbutton);
            evaluateButton.setText(CHECKMARK);
            evaluateButton.setTextColor(Color.DKGRAY);
        } else {
            evaluateButton.setBackgroundResource(R.drawable.roundbutton_gray);
            evaluateButton.setText(CHECKMARK);
            evaluateButton.setTextColor(Color.DKGRAY);
        }
    }
}
