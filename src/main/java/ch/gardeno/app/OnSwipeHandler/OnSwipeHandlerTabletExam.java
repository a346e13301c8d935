/*
 * Swipe handler for tablet exams: left and right swipes move one question forward or back, and
 * moving forward does not check whether the current question is answered.
 */
package ch.gardeno.app.OnSwipeHandler;

import ch.gardeno.app.Helpers.SimpleGestureFilter;
import ch.gardeno.app.QuizActivity;

public class OnSwipeHandlerTabletExam extends OnSwipeHandlerAbstractClass {
    public OnSwipeHandlerTabletExam(QuizActivity quizActivity) {
        super(quizActivity);
    }

    @Override
    public void onSwipe(int direction) {
        // Direction codes other than left and right are ignored.
        switch (direction) {
            case SimpleGestureFilter.SWIPE_LEFT:
                // next question
                quizActivity.showQuestion(1);
                break;
            case SimpleGestureFilter.SWIPE_RIGHT:
                // previous question
                quizActivity.showQuestion(-1);
                break;
        }
    }
}
