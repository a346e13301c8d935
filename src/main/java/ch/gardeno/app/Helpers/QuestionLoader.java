/*
 * Builds the quiz question list from a semicolon-separated table. readAndParseQuestions reads the
 * versioned CSV from the assets or the app's files folder. extractQuestions turns each row into a
 * Question using the column block of the stored language, keeping unlocked or light-version rows.
 * setFavouritesToQuestionArray and setRecentlyAnsweredWronglyToQuestionArray mark questions from
 * id lists in SharedPreferences, and extractCurrentQuestions then picks one quiz run, restoring a
 * cached run through QuizStateCacher when one exists. The marking calls have to run before
 * extractCurrentQuestions, because the favourite and recently-wrong selections read those flags.
 */
package ch.gardeno.app.Helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import ch.gardeno.app.Question;
import ch.gardeno.app.QuizActivity;
import ch.gardeno.liveupdate.VersionHandler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

@SuppressLint("DefaultLocale")
public class QuestionLoader {

    private Context context;
    /**
     * Used by extractCurrentQuestions to detect and restore an interrupted quiz.
     */
    private QuizStateCacher quizStateCacher;

    public QuestionLoader(Context context) {
        this.context = context;
        quizStateCacher = new QuizStateCacher(context);
    }

    public ArrayList<Question> loadAllQuestions() {
        ArrayList<String[]> questionsAsStrings = readAndParseQuestions();
        return extractQuestions(questionsAsStrings);
    }

    private ArrayList<String[]> readAndParseQuestions() {

        AssetManager assetManager = context.getAssets();
        BufferedReader br;
        InputStream is = null;
        ArrayList<String[]> questionsAsStrings = new ArrayList<>();
        try {
            // The file name depends on the current data version, and a copy in the assets root
            // takes precedence over the one in the files folder.
            String file = "fragenverwaltung" + VersionHandler.getCurrentVersion(context) + ".csv";
            if (Arrays.asList(context.getResources().getAssets().list("")).contains(file)) {
                is = assetManager.open(file);
                // The asset CSV is decoded as ISO-8859-1, while the files-folder copy below uses
                // the platform default charset.
                br = new BufferedReader(new InputStreamReader(is, Charset.forName("ISO-8859-1")));
            } else {
                String fileEncr = context.getFilesDir() + "/fragenverwaltung_encr" + VersionHandler.getCurrentVersion(context) + ".csv";
                context.getFilesDir().listFiles();
                is = new FileInputStream(fileEncr);
                br = new BufferedReader(new InputStreamReader(is));
            }
            // Rows are appended straight into questionsAsStrings, so after an IOException the rows
            // read so far are still returned, and an empty list if none were.
            parseCSV(br, questionsAsStrings);
        } catch (IOException e) {
        } finally {
            // Closing the underlying stream in finally releases the file whichever branch opened
            // it.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return questionsAsStrings;
    }

    private void parseCSV( BufferedReader br, ArrayList<String[]> questionsAsStrings  ) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
            // Limit -1 keeps trailing empty fields so column indexes stay fixed: "5;a;;" gives
            // four fields, where the default split would give two.
            questionsAsStrings.add(line.split("\\;", -1));
        }
    }

    private ArrayList<Question> extractQuestions( List<String[]> questionsAsStrings){

        // One column offset is computed per load and used for every row.
        int skipIndex = getStartingValueByLanguage(getTwoCharLanguageFromSharedPreferences());
        ArrayList<Question> questions = new ArrayList<>();

        for (String[] questionStrings : questionsAsStrings) {
            // Unlocked means every row with a numeric id is used, so a header row is skipped.
            // Otherwise only rows whose column 7 is 1 are used.
            if (isUnlocked() && questionStrings[0].matches("\\d+")) {
                addQuestionToQuestionsIfNotEmpty(transformStringsToQuestion(skipIndex, questionStrings), questions);
            } else if (isPartOfLightVersion(questionStrings)) {
                addQuestionToQuestionsIfNotEmpty(transformStringsToQuestion(skipIndex, questionStrings), questions);
            }
        }
        return questions;
    }

    // column offset of the texts in the chosen language within a csv row
    private int getStartingValueByLanguage( String language ){
        // Any unknown value, including the "noLang" default, falls back to the German block at 24.
        // For English the offset is 16, so the question text is column 25 and the info text column
        // 32.
        int skipIndex = 24;
        if (language.equals("de")) {
            skipIndex = 24;
        } else if (language.equals("fr")) {
            skipIndex = 0;
        } else if (language.equals("en")) {
            skipIndex = 16;
        } else if (language.equals("it")) {
            skipIndex = 8;
        }
        return skipIndex;
    }

    private String getTwoCharLanguageFromSharedPreferences(){
        SharedPreferences prefs = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        return prefs.getString("language", "noLang");
    }
    private boolean isUnlocked(){
        SharedPreferences prefs = context.getSharedPreferences("unlockedPreferences", Context.MODE_PRIVATE);
        return prefs.getBoolean("isUnlocked", false);
    }
    private boolean isPartOfLightVersion( String[] questionString ){
        boolean isPartOfLightVersion;
        try {
            // Column 7 must parse to exactly 1; a missing or non-numeric value counts as not part
            // of the light version.
            isPartOfLightVersion = Integer.parseInt(questionString[7]) == 1;
        } catch (Exception e) {
            isPartOfLightVersion = false;
        }
        return isPartOfLightVersion;
    }

    private Question transformStringsToQuestion(int skipIndex, String[] questionString) {
        Question question = null;
        // A row whose question text is empty yields null, which addQuestionToQuestionsIfNotEmpty
        // then drops.
        if (questionString.length != 0 && !questionString[skipIndex + 9].equals("")) {
            try {
                // Columns 0 (id), 1 to 5 (pictures) and 8 (category number) are shared by all
                // languages. The texts come from the language block: question at offset 9, three
                // answers at 10, 12 and 14, each followed by a flag where 1 means correct, and
                // info at 16.
                question = new Question(getRandomImage(questionString),
                        questionString[skipIndex + 9],
                        new Question.Answer(questionString[skipIndex + 10], Integer.parseInt(questionString[skipIndex + 11]) == 1),
                        new Question.Answer(questionString[skipIndex + 12], Integer.parseInt(questionString[skipIndex + 13]) == 1),
                        new Question.Answer(questionString[skipIndex + 14], Integer.parseInt(questionString[skipIndex + 15]) == 1),
                        parseIntToCategory(Integer.parseInt(questionString[8])),
                        Integer.parseInt(questionString[0]),
                        questionString[skipIndex + 16]);
            } catch (NumberFormatException e) {
                System.out.println("NumberFormatException while converting to question:");
                System.out.println(TextUtils.join(", ", questionString));
                // The row is printed and the exception rethrown, so one malformed number aborts
                // the whole load.
                throw e;
            }
        }
        return question;
    }

    private Question.Category parseIntToCategory(int i) {
        switch (i) {
            case 1:
                return Question.Category.EXPRESSIONS100;
            case 2:
                return Question.Category.WEATHER200;
            case 3:
                return Question.Category.LAW300;
            case 4:
                return Question.Category.SIGNS400;
            case 5:
                return Question.Category.SEAMANSHIP500;
            case 6:
                return Question.Category.DUANE600;
            case 7:
                return Question.Category.BORDERS700;
            // Any category number outside 1 to 7 falls back to EXPRESSIONS100.
            default:
                return Question.Category.EXPRESSIONS100;
        }
    }

    private void addQuestionToQuestionsIfNotEmpty(Question question, List<Question> questions) {
        if (question != null && !question.getQuestion().equals("")) {
            questions.add(question);
        }
    }

    private String getRandomImage(String[] questionString) {
        String pictureName = "";
        // A first picture column of "none" means the question has no picture and an empty name is
        // returned.
        if (!questionString[1].equals("none")) {
            boolean found = false;
            int number;
            while (!found) {
                // Draws 1 to 5. Only the odd columns 1, 3 and 5 are picture columns, so an even
                // draw simply loops again.
                number = (int) ((Math.random() * 5) + 1);
                boolean occupied = number == 1 | number == 3 | number == 5;
                // An empty column is skipped and another one is picked.
                if (occupied && questionString[number].length() > 4) {
                    // Drops the last four characters as the extension and lowercases the rest,
                    // e.g. "Sign.JPG" becomes "sign", the form ImagesProvider looks up.
                    pictureName = questionString[number].substring(0, questionString[number].length() - 4).toLowerCase();
                    if (!pictureName.equals("")) {
                        found = true;
                    }
                }
            }
        }
        return pictureName;
    }

    public void setFavouritesToQuestionArray(List<Question> questionArray) {
        for (Question question : questionArray) {
            // Ids are compared as decimal strings against the stored comma-separated list.
            if (isInSharedPrefs("favouritePreferences", "favouriteQuestions", Integer.toString(question.getID()))) {
                question.setFavourite(true);
            }
        }
    }

    public void setRecentlyAnsweredWronglyToQuestionArray(ArrayList<Question> questionArray) {
        for (Question question : questionArray) {
            if (isInSharedPrefs("recentlyWrongQuestionsPreferences", "recentlyWrongQuestions", Integer.toString(question.getID()))) {
                question.setRecentlyWronglyAnswered(true);
            }
        }
    }

    private boolean isInSharedPrefs(String preferenceType, String inStringName, String questionID) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceType, Context.MODE_PRIVATE);
        String savedIDStream = prefs.getString(inStringName, "");
        // Tokens must match whole: a stored "12,45" contains "45" but not "4", and an empty stored
        // string matches nothing.
        StringTokenizer t = new StringTokenizer(savedIDStream, ",");
        while (t.hasMoreElements()) {
            String savedID = t.nextToken();
            if (savedID.equals(questionID)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<Question> extractCurrentQuestions(List<Question> allQuestions, String categoryString, ArrayList<String> replayQuestionIDs) {
        ArrayList<Question> currentQuestions;
        // A cached run takes precedence over the requested category; its questions keep their
        // saved order, flags and chosen answers.
        if (quizStateCacher.hasCachedQuestions()) {
            currentQuestions = quizStateCacher.loadCachedQuestions();
            for (Question currentQuestion : currentQuestions) {
                for (int i = 0; i < allQuestions.size(); i++) {
                    if (allQuestions.get(i).getID() == currentQuestion.getID()) {
                        // Cached copies replace the entries with the same id in the caller's list
                        // in place, so allQuestions reflects the cached state as well.
                        allQuestions.set(i, currentQuestion);
                    }
                }
            }
        } else {
            // The single | evaluates both comparisons but gives the same result as ||.
            if (categoryString.equals("replayallquestions") | categoryString.equals("replaywrongquestions")) {//replay
                currentQuestions = loadReplayQuestions(allQuestions, replayQuestionIDs);
            } else if (categoryString.equals("favourite")) {//favourites
                currentQuestions = loadFavouriteQuestions(allQuestions);
            } else if (categoryString.equals("exam")) {//exam
                currentQuestions = loadExamQuestions(allQuestions);
            } else if (categoryString.equals("recentlyWronglyAnsweredQuestions")) {//recently wrong
                currentQuestions = loadRecentlyWrongQuestions(allQuestions);
            } else {
                currentQuestions = loadCategoryQuestions(allQuestions, categoryString);
            }
            // Only freshly selected questions are shuffled; a restored run keeps its order.
            Collections.shuffle(currentQuestions);
        }
        return currentQuestions;
    }

    private ArrayList<Question> loadReplayQuestions(List<Question> allQuestions, List<String> replayQuestionIDs) {
        ArrayList<Question> currentQuestions = new ArrayList<>();
        for (Question question : allQuestions) {
            for (String id : replayQuestionIDs) {
                // A question is added once per matching id, so duplicate ids in
                // replayQuestionIDs produce duplicates.
                if (Integer.toString(question.getID()).equals(id)) {
                    currentQuestions.add(question);
                }
            }
        }
        return currentQuestions;
    }

    private ArrayList<Question> loadFavouriteQuestions(List<Question> allQuestions) {
        ArrayList<Question> currentQuestions = new ArrayList<>();
        for (Question q : allQuestions) {
            if (q.isFavourite()) {
                currentQuestions.add(q);
            }
        }
        return currentQuestions;
    }

    private ArrayList<Question> loadExamQuestions(List<Question> allQuestions) {
        ArrayList<Question> currentQuestions;
        // Shuffles a copy, leaving the caller's list in its order, and takes its first EXAM_LENGTH
        // entries, so no question appears twice.
        ArrayList<Question> allQuestionsList = new ArrayList<>(allQuestions);
        Collections.shuffle(allQuestionsList);
        int n = 0;
        currentQuestions = new ArrayList<>();
        while (currentQuestions.size() < QuizActivity.EXAM_LENGTH) {
            currentQuestions.add(allQuestionsList.get(n));
            n++;
        }
        return currentQuestions;
    }

    private ArrayList<Question> loadRecentlyWrongQuestions(List<Question> allQuestions) {
        ArrayList<Question> currentQuestions = new ArrayList<>();
        for (Question q : allQuestions) {
            if (q.isRecentlyWronglyAnswered()) {
                currentQuestions.add(q);
            }
        }
        return currentQuestions;
    }

    private ArrayList<Question> loadCategoryQuestions(List<Question> allQuestions, String categoryString) {
        ArrayList<Question> currentQuestions = new ArrayList<>();
        for (Question question : allQuestions) {
            // A category string outside the seven known keys becomes null before the comparison.
            if (question.hasCategory(parseStringToCategory(categoryString))) {
                currentQuestions.add(question);
            }
        }
        return currentQuestions;
    }

    private Question.Category parseStringToCategory(String s) {
        // Keys must match exactly in lowercase, including the number suffix.
        if (s.equals("expressions100")) {
            return Question.Category.EXPRESSIONS100;
        } else if (s.equals("weather200")) {
            return Question.Category.WEATHER200;
        } else if (s.equals("law300")) {
            return Question.Category.LAW300;
        } else if (s.equals("signs400")) {
            return Question.Category.SIGNS400;
        } else if (s.equals("seamanship500")) {
            return Question.Category.SEAMANSHIP500;
        } else if (s.equals("duane600")) {
            return Question.Category.DUANE600;
        } else if (s.equals("borders700")) {
            return Question.Category.BORDERS700;
        } else {
            return null;
        }
    }
}
