/*
 * Click handling after a tablet exam has ended: row and background taps are ignored, and the
 * end-exam button restarts the activity.
 */
package ch.gardeno.app.OnClickHandler;

import ch.gardeno.app.Question;
import ch.gardeno.app.QuizActivity;

public class OnClickHandlerTabletExamEnded extends OnClickHandlerAbstractClass{

	public OnClickHandlerTabletExamEnded(QuizActivity quizActivity) {
		super(quizActivity);
	}

	@Override
	public void onClickOnTable(int position, Question currentQuestion) {
		// Do nothing
	}
	
	@Override
	public void endTabletExamButtonClicked() {
		quizActivity.restartActivity();
	}

	@Override
	public void onClickOnEnvironment(Question currentQuestion) {
		// Do Nothing		
	}
	


}
