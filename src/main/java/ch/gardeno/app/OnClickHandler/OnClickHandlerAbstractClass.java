/*
 * Base for the quiz click handlers, which turn taps into changes on a Question and ask the
 * QuizActivity to redraw. Subclasses decide how table and background taps behave, while grid taps
 * and the evaluate button share the logic here.
 */
package ch.gardeno.app.OnClickHandler;

import ch.gardeno.app.Question;
import ch.gardeno.app.QuizActivity;

public abstract class OnClickHandlerAbstractClass {

	protected QuizActivity quizActivity;


	public OnClickHandlerAbstractClass(QuizActivity quizActivity) {
		this.quizActivity = quizActivity;
	}

	public abstract void onClickOnTable(int position, Question currentQuestion);
	public abstract void onClickOnEnvironment(Question currentQuestion);


	public void onClickOnGrid(int position) {
		// Grid positions are 0-based and question numbers 1-based.
		quizActivity.jumpToQuestion(position+1);	
	}

	public void onClickOnEvaluateButton(Question currentQuestion) {
		// If the question is already evaluated or has no answer chosen, this acts like a
		// background tap. Otherwise isAnswered flips from false to true, the wrong-answer flag is
		// recorded from isAnsweredCorrectly, and the view is redrawn with showQuestion(0).
		if (currentQuestion.isAnswered() || currentQuestion.getAnswersGiven().size()<=0) {
			onClickOnEnvironment(currentQuestion);
		} else {
			currentQuestion.setIsAnswered(!currentQuestion.isAnswered());
			currentQuestion.setRecentlyWronglyAnswered(!currentQuestion.isAnsweredCorrectly());
			quizActivity.showQuestion(0);
		}		
	}

	/**
	 * Empty default; only the tablet-exam handlers override it.
	 */
	public void endTabletExamButtonClicked() {
		
	}



}
