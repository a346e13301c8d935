/*
 * Builds the result texts shown after a quiz: a summary with a bold heading and the number of
 * wrong answers, a pass or fail note, and a green or red background. All of them are judged by the
 * same limit of 15 errors.
 */
package ch.gardeno.app.Helpers;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import ch.gardeno.app.R;

public class ResultsTextSetter {

    private Context context;
    /**
     * The limit is inclusive: 15 wrong answers pass, 16 fail.
     */
    private int MAX_ERRORS = 15;

    public ResultsTextSetter( Context context ){
        this.context = context;
    }

    public void setCorrectlyAnsweredText(TextView textView, int wrongQuestionCount, int totalQuestionsCount) {
        // Only the wrong count enters the text, and it is parsed as HTML so the heading renders
        // bold.
        textView.setText(Html.fromHtml(createNormalResultsString(wrongQuestionCount)));
    }

    private String createNormalResultsString(int wrongQuestionCount){
        return
                "<b>" + context.getString(R.string.result) + "</b>" + context.getString(R.string.youHave)
                + " " + wrongQuestionCount + " " + context.getString(R.string.finished) + " ";
    }

    public void addExamResultText( TextView info, int wrongQuestionCount){
        if( passedExam(wrongQuestionCount) ){
            // Appends to the view's existing text instead of replacing it, so it adds to what
            // setCorrectlyAnsweredText wrote.
            info.append(context.getString(R.string.passedExam) + " ");
        } else {
            info.append(context.getString(R.string.failedExam) + " ");
        }
        info.append(context.getString(R.string.max15error));
    }

    public String createTabletEndResultsText( int wrongQuestionCount ) {

        String comment;
        if( passedExam(wrongQuestionCount) ){
            comment = context.getString(R.string.passedExam);
        } else {
            comment = context.getString(R.string.failedExam);
        }
        String endResultsText = createNormalResultsString(wrongQuestionCount) + "\n" + comment;

        // The bold tags are stripped because this text is returned as plain text rather than
        // rendered through Html.
        return endResultsText.replace("<b>", "").replace("</b>", "");
    }

    public void setGreenRedBackGround(TextView textView, int wrongQuestionCount) {
        if(passedExam(wrongQuestionCount)){
            textView.setBackgroundResource(R.drawable.standardtextfieldgreen);
        } else {
            textView.setBackgroundResource(R.drawable.standardtextfieldred);
        }
    }

    private boolean passedExam(int wrongQuestionCount) {
        return wrongQuestionCount <= MAX_ERRORS;
    }
}
