/*
 * Plays each phone quiz job as a user would: tapping list rows, clicking the evaluate button,
 * swiping, using menu items and dialogs, and advancing the main looper clock for the exam timer.
 * Started intents are read through next, which takes them one at a time in start order, so each
 * test consumes them in the order they were started. categoryIntent, replay and menuEntry build a
 * quiz intent the three ways callers do, and open builds the QuizActivity from it and idles the
 * looper. chooseCorrectAnswers and chooseAWrongAnswer look at exactly three answer rows.
 */
package ch.gardeno.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ch.gardeno.app.Helpers.QuizStateCacher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone quiz jobs, each started the way its user starts it. The light version's CSV holds ten
 * light questions of category 1, nine of category 2 (none with a picture), question 9 with
 * picture p3 and question 19 with an info naming p2.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void categoryQuizPlaysItsCategoryWithToggleCheckOutlineAndCounter() {
        CategoryChooseActivity chooser = Robolectric.buildActivity(CategoryChooseActivity.class).setup().get();
        // Row 1 of the category list is the weather category with nine light questions, as the
        // loop's counter checks show.
        tapRow(chooser.findViewById(R.id.categoryListView), 1);
        QuizActivity quiz = open(chooser);
        ListView answers = quiz.findViewById(R.id.quizListView);

        // Clicking the same row twice toggles the answer on then off; the position doubles as the
        // id argument.
        answers.performItemClick(null, 0, 0);
        assertTrue(quiz.getCurrentQuestion().getAnswers().get(0).isChosen());
        answers.performItemClick(null, 0, 0);
        assertFalse(quiz.getCurrentQuestion().getAnswers().get(0).isChosen());

        for (int i = 1; i <= 9; i++) {
            Question question = quiz.getCurrentQuestion();
            assertEquals(Question.Category.WEATHER200, question.getCategory());
            assertTrue(counter(quiz).endsWith("(" + i + "/9)"));
            chooseCorrectAnswers(quiz);
            // The first click evaluates, marking the question answered and outlining its correct
            // rows.
            quiz.findViewById(R.id.evaluateButton).performClick();
            assertTrue(question.isAnswered());
            for (int row = 0; row < 3; row++) {
                // A correct row's background is a GradientDrawable outline; any other row's is
                // not.
                boolean outlined = answers.getAdapter().getView(row, null, answers).getBackground() instanceof GradientDrawable;
                assertEquals(question.getAnswers().get(row).isAnswerCorrect(), outlined);
            }
            if (i == 1) {
                // A swipe from x 400 to 50 moves to the next question and one from 50 to 400 moves
                // back, both without evaluating.
                swipe(quiz, 400, 50);
                assertTrue(counter(quiz).endsWith("(2/9)"));
                swipe(quiz, 50, 400);
                assertTrue(counter(quiz).endsWith("(1/9)"));
            }
            // The second click moves on; after the ninth question it starts the results screen.
            quiz.findViewById(R.id.evaluateButton).performClick();
        }
        assertEquals(QuizResultsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void questionWithPictureShowsItAndZoomOpensThatImage() {
        // replay builds a quiz of the given ids only, here question 9 with picture p3.
        QuizActivity quiz = open(replay("replayallquestions", "9"));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.image).getVisibility());
        assertEquals(R.drawable.p3, shadowOf(((android.widget.ImageView) quiz.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        assertTrue(counter(quiz).endsWith("(1/1)"));

        // The zoom button passes the picture name as the "image" extra, and ZoomActivity loads it
        // as a jpg from the drawable resources.
        quiz.findViewById(R.id.zoom_image).performClick();
        Intent zoom = next();
        assertEquals("p3", zoom.getStringExtra("image"));
        ZoomActivity zoomActivity = Robolectric.buildActivity(ZoomActivity.class, zoom).setup().get();
        assertTrue(html(zoomActivity.findViewById(R.id.zoomWebView)).contains("file:///android_res/drawable/p3.jpg"));
    }

    @Test
    public void resultsCountErrorPointsAndReplayWrongOrAllOrGoBack() {
        // Of questions 1, 2 and 4, the second is answered correctly and the other two each get one
        // wrong answer.
        QuizActivity quiz = open(replay("replayallquestions", "1", "2", "4"));
        int errors = 0;
        List<String> wrong = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Question question = quiz.getCurrentQuestion();
            if (i == 1) {
                chooseCorrectAnswers(quiz);
            } else {
                chooseAWrongAnswer(quiz);
                wrong.add(Integer.toString(question.getID()));
            }
            quiz.findViewById(R.id.evaluateButton).performClick();
            // Error points are read after evaluation and summed, and the results intent must carry
            // the same sum.
            errors += question.getErrorPoints();
            quiz.findViewById(R.id.evaluateButton).performClick();
        }
        assertTrue(errors > 0);
        Intent results = next();
        assertEquals(errors, results.getIntExtra("error_points", -1));

        QuizResultsActivity resultsActivity = Robolectric.buildActivity(QuizResultsActivity.class, results).setup().get();
        // The result text shows the error sum between spaces.
        assertTrue(text(resultsActivity, R.id.resultsTextView).contains(" " + errors + " "));
        ListView list = resultsActivity.findViewById(R.id.resultsListView);
        // Row 0 replays the wrong questions; it is enabled only while error points are above zero,
        // as the rebuild with 0 below shows.
        assertTrue(list.getAdapter().isEnabled(0));
        tapRow(list, 0);
        Intent replayWrong = next();
        assertEquals("replaywrongquestions", replayWrong.getStringExtra("category"));
        // The wrong ids come back as strings in the order they were answered.
        assertEquals(wrong, replayWrong.getStringArrayListExtra("questions"));
        tapRow(list, 1);
        Intent replayAll = next();
        assertEquals("replayallquestions", replayAll.getStringExtra("category"));
        assertEquals(3, replayAll.getStringArrayListExtra("questions").size());
        tapRow(list, 2);
        assertEquals(WelcomeMenueActivity.class.getName(), next().getComponent().getClassName());

        // Reusing the intent with 0 error points rebuilds the screen to check the disabled row.
        results.putExtra("error_points", 0);
        resultsActivity = Robolectric.buildActivity(QuizResultsActivity.class, results).setup().get();
        assertFalse(((ListView) resultsActivity.findViewById(R.id.resultsListView)).getAdapter().isEnabled(0));
    }

    @Test
    public void examHasSixtyQuestionsCountsDownWithToastsAndShowsTheResultWhenTimeRunsOut() {
        // Menu row 1 starts the exam, which shows a toast on start whose first word becomes the
        // first entry of the toast list.
        QuizActivity quiz = open(menuEntry(1));
        assertTrue(counter(quiz).endsWith("(1/60)"));
        // split(" ")[0] keeps the minute number leading each toast text.
        List<String> toasts = new ArrayList<>(Arrays.asList(ShadowToast.getTextOfLatestToast().split(" ")[0]));
        // Answering 55 of 60 correctly leaves five untouched, each counted 3 error points like an
        // empty choice, which gives the 15 asserted later.
        for (int i = 0; i < 55; i++) {
            chooseCorrectAnswers(quiz);
            quiz.findViewById(R.id.evaluateButton).performClick();
            quiz.findViewById(R.id.evaluateButton).performClick();
        }
        // Advancing one simulated minute at a time and recording only when the toast count grows
        // captures each countdown toast once: 40, 30, 20, 10, 5, 2 and 1 minutes after the first
        // 50.
        for (int minute = 1; minute <= 50; minute++) {
            int shown = ShadowToast.shownToastCount();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            if (ShadowToast.shownToastCount() > shown) {
                toasts.add(ShadowToast.getTextOfLatestToast().split(" ")[0]);
            }
        }
        assertEquals(Arrays.asList("50", "40", "30", "20", "10", "5", "2", "1"), toasts);

        // When the 50 minutes run out the exam starts the results screen by itself.
        Intent results = next();
        assertEquals(15, results.getIntExtra("error_points", -1));
        QuizResultsActivity resultsActivity = Robolectric.buildActivity(QuizResultsActivity.class, results).setup().get();
        TextView resultText = resultsActivity.findViewById(R.id.resultsTextView);
        // 15 points is a pass, so the text says passed and the background is green.
        assertTrue(resultText.getText().toString().contains(context.getString(R.string.passedExam)));
        assertEquals(R.drawable.standardtextfieldgreen, shadowOf(resultText.getBackground()).getCreatedFromResId());
    }

    @Test
    public void favouritesAndRecentlyWrongAreStoredAtTheEndAndReplayedFromTheMenu() {
        // The favourite item toggles with a toast each time; after the third click the first
        // question stays a favourite.
        QuizActivity quiz = open(categoryIntent("expressions100"));
        shadowOf(quiz).clickMenuItem(R.id.menu_button_favourite);
        assertEquals(context.getString(R.string.added_favourite), ShadowToast.getTextOfLatestToast());
        shadowOf(quiz).clickMenuItem(R.id.menu_button_favourite);
        assertEquals(context.getString(R.string.removed_favourite), ShadowToast.getTextOfLatestToast());
        shadowOf(quiz).clickMenuItem(R.id.menu_button_favourite);
        int favourite = quiz.getCurrentQuestion().getID();
        int wrong = -1;
        // All ten questions are answered, the second one wrongly, so the category needs at least
        // ten.
        for (int i = 0; i < 10; i++) {
            if (i == 1) {
                wrong = quiz.getCurrentQuestion().getID();
                chooseAWrongAnswer(quiz);
            } else {
                chooseCorrectAnswers(quiz);
            }
            quiz.findViewById(R.id.evaluateButton).performClick();
            quiz.findViewById(R.id.evaluateButton).performClick();
        }
        // Taking the results intent here keeps later reads to new starts only.
        next();

        // Menu rows 2 and 3 replay favourites and recently wrong; each holds just the question
        // marked in the first quiz, stored when it ended.
        QuizActivity favourites = open(menuEntry(2));
        assertEquals(favourite, favourites.getCurrentQuestion().getID());
        assertTrue(counter(favourites).endsWith("(1/1)"));
        // leave confirms the abort dialog so the next quiz starts after this one has finished.
        leave(favourites);
        QuizActivity recentlyWrong = open(menuEntry(3));
        assertEquals(wrong, recentlyWrong.getCurrentQuestion().getID());
        assertTrue(counter(recentlyWrong).endsWith("(1/1)"));
    }

    @Test
    public void infoShowsItsTextWithThePictureResolvedIsGreyWithoutAndForbiddenInTheExam() {
        // Answering until question 19 is current keeps the test independent of the order the
        // replay presents them.
        QuizActivity quiz = open(replay("replayallquestions", "19", "12"));
        while (quiz.getCurrentQuestion().getID() != 19) {
            chooseCorrectAnswers(quiz);
            quiz.findViewById(R.id.evaluateButton).performClick();
            quiz.findViewById(R.id.evaluateButton).performClick();
        }
        // infoItem builds a fresh menu to read the item's state for the current question.
        assertTrue(infoItem(quiz).isEnabled());
        shadowOf(quiz).clickMenuItem(R.id.menu_button_info);
        String info = html(ShadowDialog.getLatestDialog().findViewById(R.id.infoTextWebView));
        // The info's picture name p2 is rendered as an img tag pointing at the drawable jpg
        // resource.
        assertTrue(info.contains("<img src=\"file:///android_res/drawable/p2.jpg\">"));
        leave(quiz);

        QuizActivity withoutInfo = open(replay("replayallquestions", "12"));
        // Question 12 has no info, so the item is disabled and shows the grey icon.
        assertFalse(infoItem(withoutInfo).isEnabled());
        assertEquals(R.drawable.info_grey, shadowOf(infoItem(withoutInfo).getIcon()).getCreatedFromResId());
        leave(withoutInfo);

        QuizActivity exam = open(menuEntry(1));
        // In the exam, info shows only a toast: the latest dialog stays the one from before the
        // click.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(exam).clickMenuItem(R.id.menu_button_info);
        assertEquals(context.getString(R.string.no_info), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksNoStaysYesSavesAndLeavesHomeGoesToTheWelcomeMenu() {
        QuizActivity quiz = open(categoryIntent("law300"));
        shadowOf(quiz).clickMenuItem(R.id.menu_button_favourite);
        // Back asks with the abort dialog; answering no keeps the quiz running, yes finishes it.
        quiz.onBackPressed();
        assertEquals(context.getString(R.string.abortQuiz), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(quiz.isFinishing());
        quiz.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(quiz.isFinishing());
        // Yes stores favourites as comma-terminated ids, so a favourite with id 17 is stored as
        // "17,".
        assertEquals(quiz.getCurrentQuestion().getID() + ",",
                context.getSharedPreferences("favouritePreferences", 0).getString("favouriteQuestions", ""));

        QuizActivity other = open(categoryIntent("law300"));
        // The home item asks the same dialog; yes starts the welcome menu with
        // FLAG_ACTIVITY_CLEAR_TOP.
        shadowOf(other).clickMenuItem(android.R.id.home);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent home = next();
        assertEquals(WelcomeMenueActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void anExamLeftMidwayReopensAtItsFirstUnansweredQuestionWithItsAnswersAndMinutes() {
        QuizActivity exam = open(menuEntry(1));
        // 15 of the exam's 50 minutes pass before the first answer, leaving 35.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        chooseCorrectAnswers(exam);
        exam.findViewById(R.id.evaluateButton).performClick();
        exam.findViewById(R.id.evaluateButton).performClick();
        ((ListView) exam.findViewById(R.id.quizListView)).performItemClick(null, 2, 2);
        // The second question has its third answer chosen but is not evaluated, so it is the first
        // unanswered one.
        Question left = exam.getCurrentQuestion();
        String chosen = left.getAnswers().get(2).getAnswer();

        // With a cached exam, the welcome menu starts an intent to resume it as soon as it is set
        // up.
        ActivityController<WelcomeMenueActivity> menu = Robolectric.buildActivity(WelcomeMenueActivity.class).setup();
        Intent restore = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals("exam", restore.getStringExtra("category"));
        QuizActivity resumed = Robolectric.buildActivity(QuizActivity.class, restore).setup().get();
        // Index 1 is the second question, the first unanswered, restored with its chosen answer.
        assertEquals(1, resumed.getIndex());
        assertEquals(left.getID(), resumed.getCurrentQuestion().getID());
        for (Question.Answer answer : resumed.getCurrentQuestion().getAnswers()) {
            assertEquals(answer.getAnswer().equals(chosen), answer.isChosen());
        }
        // The restored timer runs the remaining 35 minutes: one second short the quiz is still
        // open, at 35 it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(35).minusSeconds(1));
        assertFalse(resumed.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resumed.isFinishing());
    }

    @Test
    public void aDestroyedExamDoesNotEndItselfWhenItsTimeRunsOut() {
        ActivityController<QuizActivity> exam = Robolectric.buildActivity(QuizActivity.class, menuEntry(1)).setup();
        // Destroying the exam stops its timer: 51 minutes later no results screen starts, and the
        // cached state remains.
        exam.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(51));
        assertNull(next());
        assertTrue(new QuizStateCacher(context).hasCachedQuestions());
    }

    // --- how the app's callers start the quiz, and how a user answers

    private Intent categoryIntent(String category) {
        // The "category" extra names the quiz kind, e.g. a category such as "law300", "exam" or a
        // replay kind.
        return new Intent(context, QuizActivity.class).putExtra("category", category);
    }

    private Intent replay(String category, String... ids) {
        // "questions" carries the question ids as strings.
        return categoryIntent(category).putStringArrayListExtra("questions", new ArrayList<>(Arrays.asList(ids)));
    }

    /**
     * Builds a fresh welcome menu, idles it, checks the row is enabled, taps it and returns the
     * intent it started.
     */
    private static Intent menuEntry(int position) {
        WelcomeMenueActivity menu = Robolectric.buildActivity(WelcomeMenueActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ListView) menu.findViewById(R.id.welcomeListView)).getAdapter().isEnabled(position));
        tapRow(menu.findViewById(R.id.welcomeListView), position);
        return next();
    }

    /**
     * Opens whatever intent the caller started last.
     */
    private static QuizActivity open(Activity caller) {
        return open(shadowOf(caller).getNextStartedActivity());
    }

    /**
     * Asserting the component first makes an intent for another screen fail at once.
     */
    private static QuizActivity open(Intent intent) {
        assertEquals(QuizActivity.class.getName(), intent.getComponent().getClassName());
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return quiz;
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void tapRow(ListView list, int position) {
        // The position doubles as the row id.
        list.performItemClick(null, position, position);
    }

    /**
     * Clicks each correct row once; since clicks toggle, this expects none of them chosen
     * beforehand.
     */
    private static void chooseCorrectAnswers(QuizActivity quiz) {
        ListView answers = quiz.findViewById(R.id.quizListView);
        for (int row = 0; row < 3; row++) {
            if (quiz.getCurrentQuestion().getAnswers().get(row).isAnswerCorrect()) {
                answers.performItemClick(null, row, row);
            }
        }
    }

    /**
     * Stops at the first row whose answer is false and clicks it, so the question needs a false
     * answer among its first three.
     */
    private static void chooseAWrongAnswer(QuizActivity quiz) {
        int row = 0;
        while (quiz.getCurrentQuestion().getAnswers().get(row).isAnswerCorrect()) {
            row++;
        }
        ((ListView) quiz.findViewById(R.id.quizListView)).performItemClick(null, row, row);
    }

    /**
     * A three-event gesture at y 300: down at fromX, move to the midpoint, up at toX 100 ms later.
     */
    private static void swipe(QuizActivity quiz, float fromX, float toX) {
        quiz.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        quiz.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        quiz.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private static void clickDialogButton(int which) {
        // Clicks a button of the most recent alert dialog, then idles so its handler's effects are
        // visible.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void leave(QuizActivity quiz) {
        quiz.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static MenuItem infoItem(QuizActivity quiz) {
        // RoboMenu lets onCreateOptionsMenu fill items that can be inspected without an action
        // bar.
        Menu menu = new RoboMenu(quiz);
        quiz.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_button_info);
    }

    private static String counter(QuizActivity quiz) {
        // With a picture the counter sits in the text below the image, otherwise in the question
        // text.
        boolean picture = !quiz.getCurrentQuestion().getPictureName().equals("none");
        return text(quiz, picture ? R.id.textViewBelowImage : R.id.questionTextView);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String html(View webView) {
        // Returns the data of the last loadDataWithBaseURL call the WebView received.
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }
}
