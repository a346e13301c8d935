/*
 * Shared base for the quiz answer-list adapters. It holds the Question whose answers are drawn and
 * can put a green border around a row to mark a correct answer. Subclasses read currentQuestion in
 * getView, so setCurrentQuestion must be called before the list renders.
 */
package ch.gardeno.app.ListViewAdapters.Quiz;

import android.annotation.SuppressLint;
import android.content.ClipData.Item;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import ch.gardeno.app.ListViewAdapters.CustomListViewAdapterStandard;
import ch.gardeno.app.Question;

import java.util.ArrayList;

public abstract class CustomListViewAdapterQuiz extends CustomListViewAdapterStandard{

	protected Question currentQuestion;

	public CustomListViewAdapterQuiz(Context context,
			int layoutResourceId, ArrayList<Item> data) {
		super(context, layoutResourceId, data);
	}

	public void setCurrentQuestion(Question currentQuestion) {
		this.currentQuestion = currentQuestion;
	}

	@SuppressLint("NewApi")
	protected void setBorderIndicatingCorrectAnswer(View row, int bkgdColor) {
		// Builds a fresh drawable that keeps the row's fill from bkgdColor and draws an 8-pixel
		// green stroke around its edge.
		GradientDrawable rect = new GradientDrawable();
		rect.setColor(bkgdColor);
		rect.setStroke(8, Color.parseColor("#009900"));
		// setBackground only exists from API 16 (Jelly Bean), so older devices use
		// setBackgroundDrawable; the SuppressLint annotation silences the lint check on the newer
		// call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			row.setBackgroundDrawable(rect);
		} else {
			row.setBackground(rect);
		}	


	}

}
