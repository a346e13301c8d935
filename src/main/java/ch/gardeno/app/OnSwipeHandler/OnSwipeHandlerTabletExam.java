package ch.gardeno.app.OnSwipeHandler;

import ch.gardeno.app.QuizActivity;

/**
 * Unlike the normal handler, moving forward never requires the current question to be answered.
 */
public class OnSwipeHandlerTabletExam extends OnSwipeHandlerAbstractClass {
    public OnSwipeHandlerTabletExam(QuizActivity quizActivity) {
        super(quizActivity);
    }

    @Override
    public void onSwipe(int direction) {
        // Direction codes other than 3 and 4 are ignored.
        switch (direction) {
            case 3:
                // next question
                quizActivity.showQuestion(1);
                break;
            case 4:
                // previous question
                quizActivity.showQuestion(-1);
                break;
        }
    }
}
