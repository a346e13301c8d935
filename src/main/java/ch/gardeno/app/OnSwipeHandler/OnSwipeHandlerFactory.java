/*
 * Lazily created single factory that picks a swipe handler by exam mode: the tablet-exam handler
 * when isTabletExam is true, the normal handler otherwise.
 */
package ch.gardeno.app.OnSwipeHandler;

import ch.gardeno.app.QuizActivity;

public class OnSwipeHandlerFactory {

    private static OnSwipeHandlerFactory instance = null;
    protected OnSwipeHandlerFactory() {
    }

    public static OnSwipeHandlerFactory getInstance() {
        if (instance == null) {
            instance = new OnSwipeHandlerFactory();
        }
        return instance;
    }

    /**
     * Each call builds a new handler bound to the given activity; nothing is cached between calls.
     */
    public OnSwipeHandlerAbstractClass createOnSwipeHandler(boolean isTabletExam, QuizActivity quizActivity) {
        if (isTabletExam) {
            return new OnSwipeHandlerTabletExam(quizActivity);
        } else {
            return new OnSwipeHandlerNormal(quizActivity);
        }
    }
}
