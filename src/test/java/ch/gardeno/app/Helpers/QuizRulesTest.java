/*
 * Checks helper rules beneath the quiz screens: the quiz state cache round trip, how the question
 * loader picks language columns, light rows and pictures from a stored CSV, the exam pass limit in
 * the result texts, and the events-in-interval counter. The loader tests share storeQuestions,
 * which writes the given CSV under the live-update file name and sets version 99 so the loader
 * takes that file instead of the bundled one. Preference flags such as the language or the unlock
 * are set with commit before a new QuestionLoader is built, so each load sees them.
 */
package ch.gardeno.app.Helpers;

import android.content.Context;
import android.widget.TextView;

import ch.gardeno.app.Question;
import ch.gardeno.app.R;
import ch.gardeno.liveupdate.VersionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cachedQuizStateComesBackWithQuotesAndBackslashesInItsTexts() {
        // The texts mix double quotes and backslashes, which a serialized cache must escape, so
        // the round trip shows they come back unchanged.
        Question question = new Question("p1", "Is \"a\\b\" right?", new Question.Answer("say \"yes\"", true),
                new Question.Answer("c:\\dir", false), new Question.Answer("plain", false), Question.Category.SIGNS400, 7, "<img src=\"p1.jpg\">");
        // Positions are 1-based: toggling 2 chooses the second answer, "c:\\dir", which the cache
        // reports back as answers given [2], while the correct answers come back as [1].
        question.toggleAnswerAtPosition(2);
        question.setIsAnswered(true);
        question.setFavourite(true);
        QuizStateCacher cacher = new QuizStateCacher(context);
        // "signs400" and 12 are the category string and exam minutes stored beside the questions
        // and read back by getCategoryString and getExamMinutes.
        cacher.cacheQuizState(new ArrayList<>(Arrays.asList(question)), "signs400", 12);

        Question back = cacher.loadCachedQuestions().get(0);
        assertEquals(question.getQuestion(), back.getQuestion());
        assertEquals(question.getInfoString(), back.getInfoString());
        assertEquals("c:\\dir", back.getAnswers().get(1).getAnswer());
        assertEquals(Arrays.asList(2), back.getAnswersGiven());
        assertEquals(Arrays.asList(1), back.getNumbersOfCorrectAnswers());
        assertTrue(back.isAnswered() && back.isFavourite());
        assertEquals(Question.Category.SIGNS400, back.getCategory());
        assertEquals("signs400", cacher.getCategoryString());
        assertEquals(12, cacher.getExamMinutes());

        // clear removes both the questions and the minutes, as the two following checks confirm.
        cacher.clear();
        assertFalse(cacher.hasCachedQuestions());
        assertFalse(cacher.hasCachedExamMinutes());
    }

    @Test
    public void questionLoaderReadsTheLanguagesColumnsAndFallsBackToGerman() {
        // A row has 41 columns: id, three picture columns each followed by an empty one, the light
        // flag, the category number (2 here, read as WEATHER200), then four blocks of question,
        // three answer and correct pairs and info, in the order French, Italian, English, German;
        // only the German block marks answer 2 correct and has an info.
        String[] row = {"1", "none", "", "none", "", "none", "", "1", "2",
                "fr?", "fa", "1", "fb", "0", "fc", "0", "none",
                "it?", "ia", "1", "ib", "0", "ic", "0", "none",
                "en?", "ea", "1", "eb", "0", "ec", "0", "none",
                "de?", "da", "0", "db", "1", "dc", "0", "<b>Info</b>"};
        storeQuestions(String.join(";", row));
        // Each pair is a language preference and the question text expected for it; "xx" is no
        // known language and yields the German text.
        for (String[] expected : new String[][] {{"fr", "fr?"}, {"it", "it?"}, {"en", "en?"}, {"de", "de?"}, {"xx", "de?"}}) {
            context.getSharedPreferences("language", 0).edit().putString("language", expected[0]).commit();
            assertEquals(expected[1], new QuestionLoader(context).loadAllQuestions().get(0).getQuestion());
        }
        // The preference is still "xx" from the loop's last pass, so this load also goes through
        // the German fallback.
        Question german = new QuestionLoader(context).loadAllQuestions().get(0);
        assertEquals(Arrays.asList(2), german.getNumbersOfCorrectAnswers());
        assertEquals("<b>Info</b>", german.getInfoString());
        assertEquals(Question.Category.WEATHER200, german.getCategory());
    }

    @Test
    public void questionLoaderKeepsOnlyLightRowsWhileLockedAndPicksOneOfThePictures() {
        // The light row has flag 1 and three picture names in mixed case with extensions; the full
        // row has flag 0 and no pictures.
        String light = "1;A1.JPG;;b2.jpg;;c3.jpg;;1;4;" + "q;a;1;b;0;c;0;none;".repeat(4);
        String full = "2;none;;none;;none;;0;4;" + "q;a;1;b;0;c;0;none;".repeat(4);
        storeQuestions(light + "\n" + full);
        // Without the unlock flag only light rows load, so one of the two rows.
        List<Question> locked = new QuestionLoader(context).loadAllQuestions();
        assertEquals(1, locked.size());
        Set<String> pictures = new HashSet<>();
        // Forty loads make it practically certain each of the three random picks shows up; names
        // come back lowercased without the extension, e.g. "A1.JPG" becomes "a1".
        for (int i = 0; i < 40; i++) {
            pictures.add(new QuestionLoader(context).loadAllQuestions().get(0).getPictureName());
        }
        assertEquals(new HashSet<>(Arrays.asList("a1", "b2", "c3")), pictures);

        context.getSharedPreferences("unlockedPreferences", 0).edit().putBoolean("isUnlocked", true).commit();
        List<Question> unlocked = new QuestionLoader(context).loadAllQuestions();
        assertEquals(2, unlocked.size());
        // Rows keep file order, and the full row keeps "none" as its picture name.
        assertEquals("none", unlocked.get(1).getPictureName());
    }

    @Test
    public void questionLoaderPicksOnlyAFilledPictureColumnAndSkipsAHeaderRowWhenUnlocked() {
        // A header row of column names precedes the data; the loader must not turn it into a
        // question while locked or unlocked.
        String header = "id;picture1;;picture2;;picture3;;light;category;" + "question;answer1;correct1;answer2;correct2;answer3;correct3;info;".repeat(4);
        // Only the first picture column is filled; the empty ones are never picked, as twenty
        // loads all yielding "a1" show.
        storeQuestions(header + "\n3;A1.JPG;;;;;;1;4;" + "q;a;1;b;0;c;0;none;".repeat(4));
        for (int i = 0; i < 20; i++) {
            assertEquals("a1", new QuestionLoader(context).loadAllQuestions().get(0).getPictureName());
        }
        context.getSharedPreferences("unlockedPreferences", 0).edit().putBoolean("isUnlocked", true).commit();
        List<Question> unlocked = new QuestionLoader(context).loadAllQuestions();
        assertEquals(1, unlocked.size());
        // getID returns the row's first column, 3 here.
        assertEquals(3, unlocked.get(0).getID());
    }

    @Test
    public void anExamPassesWithFifteenErrorPointsAndFailsWithSixteen() {
        // 15 error points is the highest passing score and 16 the lowest failing one.
        ResultsTextSetter setter = new ResultsTextSetter(context);
        TextView passed = new TextView(context);
        setter.addExamResultText(passed, 15);
        setter.setGreenRedBackGround(passed, 15);
        assertTrue(passed.getText().toString().startsWith(context.getString(R.string.passedExam)));
        // getCreatedFromResId tells which drawable resource the background was created from, here
        // green for a pass.
        assertEquals(R.drawable.standardtextfieldgreen, shadowOf(passed.getBackground()).getCreatedFromResId());

        TextView failed = new TextView(context);
        setter.addExamResultText(failed, 16);
        setter.setGreenRedBackGround(failed, 16);
        assertTrue(failed.getText().toString().startsWith(context.getString(R.string.failedExam)));
        assertEquals(R.drawable.standardtextfieldred, shadowOf(failed.getBackground()).getCreatedFromResId());
        // The tablet text puts the failed line last, after a newline.
        assertTrue(setter.createTabletEndResultsText(16).endsWith("\n" + context.getString(R.string.failedExam)));
    }

    @Test
    public void counterTriggersOnceTheGivenNumberOfEventsFallWithinTheInterval() {
        // With a count of 3 and an interval of 10, three events noticed in immediate succession
        // trigger the counter and two do not.
        PassiveSynchronousEventsInIntervalCounter counter = new PassiveSynchronousEventsInIntervalCounter(3, 10);
        counter.noticeEvent();
        counter.noticeEvent();
        assertFalse(counter.isTriggered());
        counter.noticeEvent();
        assertTrue(counter.isTriggered());
    }

    /** Stores a question file the way a live update does, under a version above the bundled one. */
    private void storeQuestions(String csv) {
        // MODE_PRIVATE replaces any earlier file of this name, so the loader sees only the given
        // CSV.
        try (FileOutputStream out = context.openFileOutput("fragenverwaltung_encr99.csv", Context.MODE_PRIVATE)) {
            out.write(csv.getBytes());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Version 99 matches the number in the file name above.
        VersionHandler.setVersion(context, 99);
    }
}
