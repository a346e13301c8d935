/*
 * Lazily created singleton that picks the click handler. It returns the standard handler outside a
 * tablet exam, and otherwise the ended or running tablet-exam handler depending on isExamEnded.
 * The parameter order differs from the adapter factory's: isTabletExam comes first, then the
 * activity, then isExamEnded.
 */
package ch.gardeno.app.OnClickHandler;

import ch.gardeno.app.QuizActivity;

public class OnClickHandlerFactory {

	private static OnClickHandlerFactory instance = null;

	protected OnClickHandlerFactory() {
	}

	public static OnClickHandlerFactory getInstance() {
		if (instance == null) {
			instance = new OnClickHandlerFactory();
		}
		return instance;
	}

	public OnClickHandlerAbstractClass createOnClickHandler(boolean isTabletExam, QuizActivity quizActivity, boolean isExamEnded){
		if(!isTabletExam){
			return new OnClickHandlerStandard(quizActivity);
		}
		if(isExamEnded){
			return new OnClickHandlerTabletExamEnded(quizActivity);
		}else{
			return new OnClickHandlerTabletExam(quizActivity);
		}
	}




}
