/*
 * Click handling during a running tablet exam. Tapping a row toggles that answer and keeps
 * isAnswered equal to whether any answer is chosen. Background taps do nothing, and the end-exam
 * button asks for confirmation.
 */
package ch.gardeno.app.OnClickHandler;

import ch.gardeno.app.Question;
import ch.gardeno.app.QuizActivity;
import ch.gardeno.app.R;

public class OnClickHandlerTabletExam extends OnClickHandlerAbstractClass{

	public OnClickHandlerTabletExam(QuizActivity quizActivity) {
		super(quizActivity);
	}

	@Override
	public void onClickOnTable(int position, Question currentQuestion) {
		currentQuestion.toggleAnswerAtPosition(position+1);
		// For example, deselecting the only chosen answer leaves the size at 0 and resets
		// isAnswered to false.
		if(currentQuestion.getAnswersGiven().size()>0){
			currentQuestion.setIsAnswered(true);
		}else{
			currentQuestion.setIsAnswered(false);
		}
		
		quizActivity.showQuestion(0);
		
	}
	
	@Override
	public void endTabletExamButtonClicked() {
		// Title and message come from string resources, and the leading true is passed through to
		// showAlertDialog.
		quizActivity.showAlertDialog(true, quizActivity.getResources().getString(R.string.titleReallyWantToFinishExam) , quizActivity.getResources().getString(R.string.reallyWantToFinishExam));
	}

	@Override
	public void onClickOnEnvironment(Question currentQuestion) {
		//do nothing

	}


}
