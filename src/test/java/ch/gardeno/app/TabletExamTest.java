/*
 * Drives the tablet exam of the quiz under Robolectric on a large landscape screen: starting it
 * from the welcome menu, answering, marking, ending, reading the result dialog, reviewing errors
 * and retrying. It also checks which handler and adapter classes the factories return for each
 * combination of flags, and the colours of the review grid. Each test builds its own activities.
 * The private helpers read grid cells back through freshly created adapter views, either as the
 * drawable resource a background was inflated from or as a plain colour. The main looper is idled
 * after taps that post work, so dialogs and started activities are in place before the assertions
 * run.
 */
package ch.gardeno.app;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import ch.gardeno.app.EvaluateButtonHandler.*;
import ch.gardeno.app.Helpers.SimpleGestureFilter;
import ch.gardeno.app.ListViewAdapters.Quiz.*;
import ch.gardeno.app.OnClickHandler.*;
import ch.gardeno.app.OnSwipeHandler.*;
import ch.gardeno.app.gridViewAdapters.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers give a 600dp smallest width and a 960 by 600 dp landscape screen, so resources
 * bound to these qualifiers are picked when the activities inflate their layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class TabletExamTest {

    @Test
    public void examFromTheMenuRunsEndsShowsTheResultReviewsAndRetries() {
        WelcomeMenueActivity menu = Robolectric.buildActivity(WelcomeMenueActivity.class).setup().get();
        idle();
        ((ListView) menu.findViewById(R.id.welcomeListView)).performItemClick(null, 1, 1);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        idle();
        GridView grid = quiz.findViewById(R.id.gridView);
        ListView answers = quiz.findViewById(R.id.quizListView);
        Button end = quiz.findViewById(R.id.endTabletExamButton);
        // The grid holds one cell per exam question, 60 in all, and the labels are 1-based, so
        // cell 59 reads "60". The evaluate button is hidden in this mode.
        assertEquals(60, grid.getChildCount());
        assertEquals("60", ((TextView) grid.getChildAt(59).findViewById(R.id.item_text)).getText().toString());
        assertEquals(View.GONE, quiz.findViewById(R.id.evaluateButton).getVisibility());

        // A second tap on the same answer toggles it off again, so the cell goes from grey
        // (answered) back to yellow (unanswered).
        answers.performItemClick(null, 0, 0);
        assertTrue(quiz.getCurrentQuestion().isAnswered());
        assertEquals(R.drawable.grid_etry_background_grey, background(grid, 0));
        answers.performItemClick(null, 0, 0);
        assertFalse(quiz.getCurrentQuestion().isAnswered());
        assertEquals(R.drawable.grid_etry_background_yellow, background(grid, 0));
        // A left swipe moves to the next question and a right swipe moves back, so the index goes
        // 0, 1, 0.
        quiz.onSwipe(SimpleGestureFilter.SWIPE_LEFT);
        assertEquals(1, quiz.getIndex());
        quiz.onSwipe(SimpleGestureFilter.SWIPE_RIGHT);
        assertEquals(0, quiz.getIndex());
        // After the favourite item is selected, isFavourite still reads false, yet cell 0 switches
        // to the yellow drawable with an orange border, which is the mark the assertions rely on.
        quiz.onOptionsItemSelected(new RoboMenuItem(R.id.menu_button_favourite));
        assertFalse(quiz.getCurrentQuestion().isFavourite());
        assertEquals(R.drawable.grid_etry_background_yellow_border_orange, background(grid, 0));

        // A grid click jumps to question i. The correct answer numbers are 1-based, so n - 1 is
        // the list position. Question 60 stays unanswered and is therefore the one error.
        for (int i = 0; i < 59; i++) { // all but the last question, correctly
            grid.performItemClick(null, i, i);
            assertEquals(i, quiz.getIndex());
            for (int n : quiz.getCurrentQuestion().getNumbersOfCorrectAnswers()) answers.performItemClick(null, n - 1, n - 1);
        }
        // Answering keeps the mark: cell 0 is now grey with the orange border.
        assertEquals(R.drawable.grid_etry_background_grey_border_orange, background(grid, 0));

        // The first end tap asks for confirmation. Its negative button ends nothing, which shows
        // because no newer dialog follows. The second tap confirms.
        end.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        end.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(result).getMessage().toString();
        // With 59 correct answers and one unanswered, the message must contain the literal " 3 "
        // and end with the passedExam text. The message also serves as the failure text.
        assertTrue(text, text.contains(" 3 ") && text.endsWith(quiz.getString(R.string.passedExam)));

        result.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // check errors
        idle();
        // In review the cells carry plain colours instead of drawables: green for the correct
        // question 0, red for the unanswered question 60.
        assertEquals(Color.GREEN, colour(grid, 0));
        assertEquals(Color.RED, colour(grid, 59));
        Question shown = quiz.getCurrentQuestion();
        int correct = shown.getNumbersOfCorrectAnswers().get(0) - 1;
        // In review the correct answer row of the shown question is drawn with a GradientDrawable
        // background, and a tap on it leaves the question counted as answered correctly.
        assertTrue(answers.getAdapter().getView(correct, null, answers).getBackground() instanceof GradientDrawable);
        answers.performItemClick(null, correct, correct);
        assertTrue(shown.isAnsweredCorrectly());
        // After the review the end button reads retry. Tapping it finishes this quiz and starts a
        // new tablet exam with no answered positions.
        assertEquals(quiz.getString(R.string.retry), end.getText().toString());

        end.performClick();
        assertTrue(quiz.isFinishing());
        QuizActivity again = Robolectric.buildActivity(QuizActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
        assertTrue(again.isTabletExam());
        assertTrue(again.getPositionsOfAnsweredQuestions().isEmpty());
    }

    @Test
    public void factoriesPickTheTabletExamHandlersAndAdaptersBeforeAndAfterTheEnd() {
        // The activity is only constructed, without running its lifecycle, because here it only
        // serves as an argument to the factories.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).get();
        ArrayList<ClipData.Item> items = new ArrayList<>();
        OnClickHandlerFactory clicks = OnClickHandlerFactory.getInstance();
        // The first flag picks the tablet exam and the last one picks the ended variant. Without
        // the tablet exam flag, the standard or normal class comes back even when the last flag is
        // true.
        assertEquals(OnClickHandlerTabletExam.class, clicks.createOnClickHandler(true, quiz, false).getClass());
        assertEquals(OnClickHandlerTabletExamEnded.class, clicks.createOnClickHandler(true, quiz, true).getClass());
        assertEquals(OnClickHandlerStandard.class, clicks.createOnClickHandler(false, quiz, true).getClass());
        CustomListViewAdapterQuizFactory lists = CustomListViewAdapterQuizFactory.getInstance();
        assertEquals(CustomListViewAdapterQuizTabletExam.class, lists.createCustomListViewAdapterQuiz(quiz, 0, items, true, false).getClass());
        assertEquals(CustomListViewAdapterQuizTabletExamEnded.class, lists.createCustomListViewAdapterQuiz(quiz, 0, items, true, true).getClass());
        assertEquals(CustomListViewAdapterQuizNormal.class, lists.createCustomListViewAdapterQuiz(quiz, 0, items, false, true).getClass());
        CustomGridViewAdapterFactory grids = CustomGridViewAdapterFactory.getInstance();
        assertEquals(CustomGridViewAdapter.class, grids.createCustomGridViewAdapter(quiz, 0, items, false).getClass());
        assertEquals(CustomGridViewAdapterExamEnd.class, grids.createCustomGridViewAdapter(quiz, 0, items, true).getClass());
        assertEquals(OnSwipeHandlerTabletExam.class, OnSwipeHandlerFactory.getInstance().createOnSwipeHandler(true, quiz).getClass());
        assertEquals(OnSwipeHandlerNormal.class, OnSwipeHandlerFactory.getInstance().createOnSwipeHandler(false, quiz).getClass());
        EvaluateButtonHandlerFactory buttons = EvaluateButtonHandlerFactory.getInstance();
        Button button = new Button(quiz);
        // The button factory also sets the button's visibility: it is still visible after the
        // normal handler and becomes GONE with the tablet exam handler.
        assertEquals(EvaluateButtonHandlerTablet.class, buttons.createEvaluateButtonHandler(button, true, false).getClass());
        assertEquals(EvaluateButtonHandlerNormal.class, buttons.createEvaluateButtonHandler(button, false, true).getClass());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(EvaluateButtonHandlerTabletExam.class, buttons.createEvaluateButtonHandler(button, true, true).getClass());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void reviewGridIsGreenOnlyForCorrectlyAnsweredQuestions() {
        // The "exam" category extra opens the exam directly, without going through the menu.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, new Intent().putExtra("category", "exam")).setup().get();
        Question wrong = question(quiz, 1), all = question(quiz, 2), right = question(quiz, 3);
        // Question 1 gets one answer, 1 unless 1 is correct and 2 otherwise. Question 2 gets
        // answers 1 to 3 all selected. Question 3 gets exactly its correct answers. Only cell 2,
        // for question 3, may be green, so selecting every answer counts as wrong.
        wrong.toggleAnswerAtPosition(wrong.getNumbersOfCorrectAnswers().contains(1) ? 2 : 1);
        for (int n = 1; n <= 3; n++) all.toggleAnswerAtPosition(n);
        for (int n : right.getNumbersOfCorrectAnswers()) right.toggleAnswerAtPosition(n);
        // Passing true switches the grid to the review adapter, whose backgrounds are plain
        // colours.
        quiz.setGridAdapterToGridView(true);
        GridView grid = quiz.findViewById(R.id.gridView);
        assertEquals(Color.RED, colour(grid, 0));
        assertEquals(Color.RED, colour(grid, 1));
        assertEquals(Color.GREEN, colour(grid, 2));
    }

    /**
     * jumpToQuestion takes a 1-based number: question(quiz, 1) shows the question drawn in grid
     * cell 0.
     */
    private static Question question(QuizActivity quiz, int number) {
        quiz.jumpToQuestion(number);
        return quiz.getCurrentQuestion();
    }

    /**
     * A new view is created for the position, so the result reflects the adapter's current state.
     * It works only when the background was inflated from a resource.
     */
    private static int background(GridView grid, int position) {
        return shadowOf(grid.getAdapter().getView(position, null, grid).getBackground()).getCreatedFromResId();
    }

    /**
     * The cast only holds for review cells, whose backgrounds are ColorDrawables; any other
     * background throws a ClassCastException.
     */
    private static int colour(GridView grid, int position) {
        return ((ColorDrawable) grid.getAdapter().getView(position, null, grid).getBackground()).getColor();
    }

    /**
     * Runs every task queued on the main looper, so posted UI work finishes before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
