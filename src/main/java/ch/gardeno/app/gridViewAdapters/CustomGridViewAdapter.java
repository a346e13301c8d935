/*
 * Grid adapter that shows one cell per question text and colours each cell from the activity's
 * sets of answered and exam-favourite positions. getView recycles row views through a tag holder,
 * fills the text and then calls setBackgroundColorToRow, which subclasses override to change only
 * the colouring.
 */
package ch.gardeno.app.gridViewAdapters;

import android.content.ClipData;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.gardeno.app.QuizActivity;
import ch.gardeno.app.R;

import java.util.ArrayList;

public class CustomGridViewAdapter extends ArrayAdapter<ClipData.Item> {
    int layoutResourceId;
    QuizActivity activity;
    /**
     * The initial empty list is replaced by the constructor's argument, which getView indexes by
     * position.
     */
    ArrayList<ClipData.Item> data = new ArrayList<>();

    public CustomGridViewAdapter(QuizActivity activity, int layoutResourceId, ArrayList<ClipData.Item> data) {
        super(activity, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;

        // A null convertView means there is no recycled row: a new one is inflated and its
        // TextView cached in a holder stored as the tag, so recycled rows skip findViewById.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.txtTitle = row.findViewById(R.id.item_text);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        ClipData.Item item = data.get(position);
        holder.txtTitle.setText(item.getText());
        setBackgroundColorToRow(position, row);

        return row;
    }

    protected void setBackgroundColorToRow(int position, View row) {
        // Yellow is set first so a recycled row never keeps the colour of the question it showed
        // before. Answered and favourite gives grey with an orange border, only answered gives
        // grey, and only favourite gives yellow with an orange border.
        row.setBackgroundResource(R.drawable.grid_etry_background_yellow);
        if (activity.getPositionsOfAnsweredQuestions().contains(position) && activity.getPositionsOfExamFavouriteQuestions().contains(position)) {
            row.setBackgroundResource(R.drawable.grid_etry_background_grey_border_orange);
        } else if (activity.getPositionsOfAnsweredQuestions().contains(position)) {
            row.setBackgroundResource(R.drawable.grid_etry_background_grey);
        } else if (activity.getPositionsOfExamFavouriteQuestions().contains(position)) {
            row.setBackgroundResource(R.drawable.grid_etry_background_yellow_border_orange);
        }
    }

    static class RecordHolder {
        TextView txtTitle;
    }
}
