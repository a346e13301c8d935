/*
 * Result-list adapter that greys out and disables the first row unless wrongly answered questions
 * exist. The flag is read on each call to setTextColors and isEnabled, so a change through the
 * setter affects the rows drawn or checked after it.
 */
package ch.gardeno.app.ListViewAdapters;

import android.content.ClipData.Item;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListViewAdapterResultsView extends CustomListViewAdapterStandard {

	/**
	 * Defaults to false, so until the setter is called row 0 is grey and not clickable.
	 */
	private boolean hasWronglyAnsweredQuestions = false;

	public CustomListViewAdapterResultsView(Context context, int layoutResourceId, ArrayList<Item> data) {
		super(context, layoutResourceId, data);

	}

	@Override
	protected void setTextColors(TextView txtTitle, int position) {
		// Applies the same condition as isEnabled, so a row that is grey is also the one that
		// cannot be tapped.
		if(position==0 && !hasWronglyAnsweredQuestions)
			txtTitle.setTextColor(Color.GRAY);
		else
			txtTitle.setTextColor(Color.BLACK);
	}

	public void setHasWronglyAnsweredQuestions(boolean hasWronglyAnsweredQuestions) {
		this.hasWronglyAnsweredQuestions = hasWronglyAnsweredQuestions;
	}

	@Override
	public boolean isEnabled(int position) {
		if(position==0 && !hasWronglyAnsweredQuestions)
			return false;
		return true;
	}

	

}
