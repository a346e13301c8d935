/*
 * Adapter for a running tablet exam that marks chosen answers yellow and never marks correct ones.
 */
package ch.gardeno.app.ListViewAdapters.Quiz;

import android.content.ClipData.Item;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CustomListViewAdapterQuizTabletExam extends CustomListViewAdapterQuiz{

	public CustomListViewAdapterQuizTabletExam(Context context,
			int layoutResourceId, ArrayList<Item> data) {
		super(context, layoutResourceId, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		ArrayList<Integer> answersGiven = currentQuestion.getAnswersGiven();
			
		// position+1 maps the 0-based row to its 1-based answer number; the other rows keep the
		// white background set by the base getView.
		if (answersGiven.contains(position+1)) {
			row.setBackgroundColor(Color.parseColor("#f6d74b"));
		}	
			
		return row;
	}
	
}
