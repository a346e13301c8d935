/*
 * Lazily created single factory that chooses the question-grid adapter from whether the exam has
 * ended; both adapters take the same activity, layout id and item list.
 */
package ch.gardeno.app.gridViewAdapters;

import android.content.ClipData;

import ch.gardeno.app.QuizActivity;

import java.util.ArrayList;

public class CustomGridViewAdapterFactory {

    private static CustomGridViewAdapterFactory instance = null;

    protected CustomGridViewAdapterFactory() {
    }

    public static CustomGridViewAdapterFactory getInstance() {
        if (instance == null) {
            instance = new CustomGridViewAdapterFactory();
        }
        return instance;
    }

    /**
     * isExamEnded selects the adapter that marks answers as correct or wrong; otherwise
     * the progress adapter is used.
     */
    public CustomGridViewAdapter createCustomGridViewAdapter(QuizActivity activity, int layoutResourceId, ArrayList<ClipData.Item> data, boolean isExamEnded) {
        // The choice is fixed per adapter, so switching to the exam-end colouring takes a new
        // adapter from this method.
        if (!isExamEnded) {
            return new CustomGridViewAdapter(activity, layoutResourceId, data);
        } else {
            return new CustomGridViewAdapterExamEnd(activity, layoutResourceId, data);
        }
    }
}
