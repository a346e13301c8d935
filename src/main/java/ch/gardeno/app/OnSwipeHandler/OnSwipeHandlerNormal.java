package ch.gardeno.app.OnSwipeHandler;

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
        // Direction 4 goes back and 3 goes forward; any other code does nothing.
        switch (direction) {
            case 4:
                // previous question
                quizActivity.showQuestion(-1);
                break;
            case 3:
                // next question, only once the current one is answered
                if (quizActivity.getCurrentQuestion().isAnswered()) {
                    quizActivity.showQuestion(1);
                }
                break;
        }
    }
}
