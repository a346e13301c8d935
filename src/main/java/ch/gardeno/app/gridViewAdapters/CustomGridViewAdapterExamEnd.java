/*
 * Reuses the parent's row inflation and text binding and replaces only the colouring, so each cell
 * shows whether its question position is in the activity's set of correctly answered positions.
 */
package ch.gardeno.app.gridViewAdapters;

import android.content.ClipData;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import ch.gardeno.app.QuizActivity;

import java.util.ArrayList;

/**
 * Grid shown once the exam has ended: green for correct positions, red for all others.
 */
public class CustomGridViewAdapterExamEnd extends CustomGridViewAdapter {
    public CustomGridViewAdapterExamEnd(QuizActivity activity, int layoutResourceId, ArrayList<ClipData.Item> data) {
        super(activity, layoutResourceId, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        setBackgroundColorToRow(position, row);
        return row;
    }

    @Override
    protected void setBackgroundColorToRow(int position, View row) {
        // Unanswered and wrongly answered positions both turn red, since only membership in the
        // correct set is checked.
        if (activity.getPositionsOfCorrectlyAnsweredQuestions().contains(position)) {
            row.setBackgroundColor(Color.GREEN);
        } else {
            row.setBackgroundColor(Color.RED);
        }
    }
}
