/*
 * Adapter for a finished tablet exam that fills chosen answers yellow and borders every correct
 * answer in green.
 */
package ch.gardeno.app.ListViewAdapters.Quiz;

import android.content.ClipData.Item;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CustomListViewAdapterQuizTabletExamEnded extends CustomListViewAdapterQuiz{

	public CustomListViewAdapterQuizTabletExamEnded(Context context,
			int layoutResourceId, ArrayList<Item> data) {
		super(context, layoutResourceId, data);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		ArrayList<Integer> answersGiven = currentQuestion.getAnswersGiven();
		
		int backgroundColour = Color.WHITE;
		
		if (answersGiven.contains(position+1)) {
			backgroundColour = Color.parseColor("#f6d74b");
			row.setBackgroundColor(backgroundColour);
		}	

		// Unlike the normal adapter, there is no isAnswered check, so correct answers are bordered
		// even on questions left unanswered. A chosen correct row keeps its yellow fill inside the
		// border.
		if(currentQuestion.getNumbersOfCorrectAnswers().contains(position+1))
			setBorderIndicatingCorrectAnswer(row, backgroundColour);			

			
		return row;
	}

}
