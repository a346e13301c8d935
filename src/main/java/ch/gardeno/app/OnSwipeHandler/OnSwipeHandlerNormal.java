package ch.gardeno.app.OnSwipeHandler;

import ch.gardeno.app.Helpers.SimpleGestureFilter;
import ch.gardeno.app.QuizActivity;

/**
 * Moving forward is blocked until the current question is answered, so questions are answered in
 * order.
 */
public class OnSwipeHandlerNormal extends OnSwipeHandlerAbstractClass {

    public OnSwipeHandlerNormal(QuizActivity quizActivity) {
        super(quizActivity);
    }

    @Override
    public void onSwipe(int direction) {
        // A right swipe goes back and a left swipe goes forward; any other code does nothing.
        switch (direction) {
            case SimpleGestureFilter.SWIPE_RIGHT:
                // previous question
                quizActivity.showQuestion(-1);
                break;
            case SimpleGestureFilter.SWIPE_LEFT:
                // next question, only once the current one is answered
                if (quizActivity.getCurrentQuestion().isAnswered()) {
                    quizActivity.showQuestion(1);
                }
                break;
        }
    }
}
