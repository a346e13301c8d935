/*
 * Base ArrayAdapter that fills each row's single TextView with the text of the Item at that
 * position and reuses inflated rows through a RecordHolder stored as the row's tag. Subclasses
 * change the look and clickability of rows by overriding setTextColors and isEnabled. They can
 * also call getView through super and then restyle the row it returns.
 */
package ch.gardeno.app.ListViewAdapters;

import android.app.Activity;
import android.content.ClipData.Item;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.gardeno.app.R;

import java.util.ArrayList;

public class CustomListViewAdapterStandard extends ArrayAdapter<Item> {

	protected Context context;
	protected int layoutResourceId;
	protected ArrayList<Item> data = new ArrayList<Item>();

	public CustomListViewAdapterStandard(Context context, int layoutResourceId,
			ArrayList<Item> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;

		if (row == null) {
			// The cast needs the adapter to be built with an Activity context; any other Context
			// type throws ClassCastException here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RecordHolder();
			holder.txtTitle = row.findViewById(R.id.listItemTextView);

			// Storing the holder as the tag lets a recycled row skip the findViewById lookup in
			// the else branch.
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		Item item = data.get(position);
		holder.txtTitle.setText(item.getText());
		// The hook runs after the text is set; the base version leaves the color as inflated.
		setTextColors(holder.txtTitle, position);
		// Resets the background on every bind, because a recycled row may still carry a fill or
		// border from a subclass's earlier styling.
		row.setBackgroundColor(Color.WHITE);

		return row;
	}

	protected void setTextColors(TextView txtTitle, int position) {

	}

	protected static class RecordHolder {
		TextView txtTitle;
	}

	/**
	 * Every row is clickable by default.
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
}
