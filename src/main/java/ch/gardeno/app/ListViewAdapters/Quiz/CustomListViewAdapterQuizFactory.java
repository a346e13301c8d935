/*
 * Lazily created singleton that picks the quiz adapter from two flags. It returns the normal
 * adapter outside a tablet exam; inside one, it returns the running or the ended variant.
 */
package ch.gardeno.app.ListViewAdapters.Quiz;

import android.content.ClipData.Item;
import android.content.Context;

import java.util.ArrayList;

public class CustomListViewAdapterQuizFactory {

	private static CustomListViewAdapterQuizFactory instance = null;

	/**
	 * The protected constructor steers callers to getInstance while still allowing subclasses.
	 */
	protected CustomListViewAdapterQuizFactory() {
	}
	
	public static CustomListViewAdapterQuizFactory getInstance() {
		if (instance == null) {
			instance = new CustomListViewAdapterQuizFactory();
		}
		return instance;
	}
	
	public CustomListViewAdapterQuiz createCustomListViewAdapterQuiz(Context context, int layoutResourceId, ArrayList<Item> data, boolean isTabletExam, boolean isExamEnded) {
		
		// isExamEnded only matters when isTabletExam is true; for example, (false, true) still
		// yields the normal adapter.
		if(isTabletExam){
			if(!isExamEnded){
				return new CustomListViewAdapterQuizTabletExam(context, layoutResourceId, data);
			}
			return new CustomListViewAdapterQuizTabletExamEnded(context, layoutResourceId, data);
		}else{			
			return new CustomListViewAdapterQuizNormal(context, layoutResourceId, data);
		}		
		
	}
}
