/*
 * Normal-quiz adapter that fills chosen answers yellow. Once the question is answered, it also
 * borders each correct answer in green.
 */
package ch.gardeno.app.ListViewAdapters.Quiz;

import android.content.ClipData.Item;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CustomListViewAdapterQuizNormal extends CustomListViewAdapterQuiz{

	public CustomListViewAdapterQuizNormal(Context context,
			int layoutResourceId, ArrayList<Item> data) {
		super(context, layoutResourceId, data);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		ArrayList<Integer> answersGiven = currentQuestion.getAnswersGiven();
		
		int backgroundColour = Color.WHITE;
		
		// Answers are numbered from 1, so list position 0 is answer 1.
		if (answersGiven.contains(position+1)) {
			backgroundColour = Color.parseColor("#f6d74b");
			row.setBackgroundColor(backgroundColour);
		}	

		// The border reuses backgroundColour so that a chosen correct answer keeps its yellow
		// fill. For example, chosen and correct gives yellow with a border, and unchosen but
		// correct gives white with a border. Before isAnswered turns true, no border is drawn.
		if(currentQuestion.getNumbersOfCorrectAnswers().contains(position+1) && currentQuestion.isAnswered())
			setBorderIndicatingCorrectAnswer(row, backgroundColour);			

			
		return row;
	}




}
