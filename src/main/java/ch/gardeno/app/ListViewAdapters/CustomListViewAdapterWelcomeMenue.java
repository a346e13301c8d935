/*
 * Welcome-menu adapter in which row 2 is greyed and disabled while hasFavourites is false, and row
 * 3 while hasRecentlyWrongQuestions is false. Both flags start false, so both rows begin disabled
 * until the setters are called.
 */
package ch.gardeno.app.ListViewAdapters;

import android.content.ClipData.Item;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListViewAdapterWelcomeMenue extends CustomListViewAdapterStandard {

	boolean hasFavourites = false;
	boolean hasRecentlyWrongQuestions = false;

	public CustomListViewAdapterWelcomeMenue(Context context, int layoutResourceId, ArrayList<Item> data) {
		super(context, layoutResourceId, data);

	}

	@Override
	protected void setTextColors(TextView txtTitle, int position){
		// Black is set first so that a recycled row that was grey at another position is restored
		// before the two checks; for example, position 3 with the flag true stays black.
		txtTitle.setTextColor(Color.BLACK);
		if(position==2 && !hasFavourites)
			txtTitle.setTextColor(Color.GRAY);
		if( position==3 && !hasRecentlyWrongQuestions)
			txtTitle.setTextColor(Color.GRAY);
	}

	public void setHasFavourites(boolean hasFavourites) {
		this.hasFavourites = hasFavourites;
	}

	public void setHasRecentlyWrongQuestions(boolean hasRecentlyWrongQuestions) {
		this.hasRecentlyWrongQuestions = hasRecentlyWrongQuestions;
	}

	@Override
	public boolean isEnabled(int position) {
		// Mirrors setTextColors, so exactly the greyed rows refuse taps.
		if(position==2 && !hasFavourites)
			return false;
		if( position==3 && !hasRecentlyWrongQuestions)
			return false;
		return true;
	}

}
