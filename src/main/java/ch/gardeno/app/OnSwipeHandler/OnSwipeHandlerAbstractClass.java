/*
 * Base for swipe handlers: keeps the quiz activity that each subclass moves through questions from
 * onSwipe(direction).
 */
package ch.gardeno.app.OnSwipeHandler;

import ch.gardeno.app.QuizActivity;

public abstract class OnSwipeHandlerAbstractClass {

    protected QuizActivity quizActivity;

    public OnSwipeHandlerAbstractClass(QuizActivity quizActivity) {
        this.quizActivity = quizActivity;
    }

    public abstract void onSwipe(int direction);
}
