/*
 * Picks the evaluate-button handler for a screen from two flags, using one shared factory instance
 * that is created lazily. Tablets get either the tablet handler or the exam handler, which hides
 * the button. Every non-tablet screen gets the normal handler.
 */
package ch.gardeno.app.EvaluateButtonHandler;

import android.widget.Button;

public class EvaluateButtonHandlerFactory {

    private static EvaluateButtonHandlerFactory instance;

    protected EvaluateButtonHandlerFactory() {}

    public static EvaluateButtonHandlerFactory getInstance() {
        if (instance == null) {
            instance = new EvaluateButtonHandlerFactory();
        }
        return instance;
    }

    public EvaluateButtonHandlerAbstractClass createEvaluateButtonHandler(
            Button evaluateButton, boolean isTablet, boolean isExam) {

        EvaluateButtonHandlerAbstractClass evaluateButtonHandler;
        // isExam only matters on tablets: on a phone an exam still gets the normal handler, so the
        // button is not hidden here.
        if(isTablet) {
            if(isExam){
                evaluateButtonHandler = new EvaluateButtonHandlerTabletExam(evaluateButton);
            } else {
                evaluateButtonHandler = new EvaluateButtonHandlerTablet(evaluateButton);
            }
        } else {
            evaluateButtonHandler = new EvaluateButtonHandlerNormal(evaluateButton);
        }

        return evaluateButtonHandler;
    }
}
