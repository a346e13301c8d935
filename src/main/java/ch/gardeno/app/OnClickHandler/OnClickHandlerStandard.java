/*
 * Click handling for the normal quiz. Taps change answers only while the question is unevaluated;
 * after evaluation, a tap on a row or on the background calls showQuestion(1).
 */
package ch.gardeno.app.OnClickHandler;

import ch.gardeno.app.Question;
import ch.gardeno.app.QuizActivity;

public class OnClickHandlerStandard extends OnClickHandlerAbstractClass{

	public OnClickHandlerStandard(QuizActivity quizActivity) {
		super(quizActivity);
	}

	@Override
	public void onClickOnTable(int position, Question currentQuestion) {
		if (currentQuestion.isAnswered()) {
			quizActivity.showQuestion(1);
		} else {
			// Toggles answer number position+1, then redraws with showQuestion(0) so the new
			// selection shows.
			currentQuestion.toggleAnswerAtPosition(position+1);
			quizActivity.showQuestion(0);
		}	
	}

	@Override
	public void onClickOnEnvironment(Question currentQuestion) {
		if (currentQuestion.isAnswered()) {
			quizActivity.showQuestion(1);
		}
	}



}
