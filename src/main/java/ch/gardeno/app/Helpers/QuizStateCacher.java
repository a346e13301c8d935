/*
 * Saves and restores a running quiz through SharedPreferences. cacheQuizState writes the questions
 * as a hand-built JSON array, and stores the category string and remaining exam minutes in two
 * further preference files. loadCachedQuestions parses that array back with json-simple.
 * hasCachedQuestions lets QuestionLoader decide whether to restore a run, and clear empties all
 * three files so the next run starts fresh.
 */
package ch.gardeno.app.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import ch.gardeno.app.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class QuizStateCacher {

    private Context context;

    public QuizStateCacher(Context context) {
        this.context = context;
    }

    private String getCachedQuestionsJsonString(){
        SharedPreferences prefs = context.getSharedPreferences("cachedQuestions", Context.MODE_PRIVATE);
        // Null when nothing is cached, which is exactly what hasCachedQuestions tests.
        return prefs.getString("cachedQuestions", null);
    }

    public void cacheQuizState( ArrayList<Question> cachedQuestions, String categoryString, int minutesLeft ){

        StringBuilder sb = new StringBuilder();

        sb.append("[");

        // Commas go only between elements, so an empty list is stored as "[]", which still counts
        // as cached.
        for ( int i = 0; i<cachedQuestions.size(); i++ ) {
            sb.append(transformQuestionToString(cachedQuestions.get(i)));
            if( i<cachedQuestions.size()-1 ){
                sb.append(",");
            }
        }

        sb.append("]");

        SharedPreferences metaPrefs = context.getSharedPreferences("cachedQuestions", Context.MODE_PRIVATE);
        // commit writes synchronously, so the state is persisted by the time this method returns.
        metaPrefs.edit().putString("cachedQuestions", sb.toString()).commit();

        SharedPreferences categoryPrefs = context.getSharedPreferences("cachedCategoryString", Context.MODE_PRIVATE);
        categoryPrefs.edit().putString("cachedCategoryString", categoryString).commit();

        context.getSharedPreferences("minutesLeft", Context.MODE_PRIVATE).edit().putInt("minutesLeft", minutesLeft).commit();
    }

    private String transformQuestionToString(Question question) {

        // Text fields pass through JSONValue.escape so quotes or backslashes in them keep the JSON
        // valid, while ids and booleans are written unquoted. The category is written through its
        // string form and read back with valueOf, so that form must equal the constant's name.
        return "{" +
                String.format("\"id\" : %s,", question.getID()) +
                String.format("\"category\" : \"%s\",", question.getCategory()) +
                String.format("\"isFavourite\" : %s,", question.isFavourite()) +
                String.format("\"isRecentlyWronglyAnswered\" : %s,", question.isRecentlyWronglyAnswered()) +
                String.format("\"infoString\" : \"%s\",", JSONValue.escape(question.getInfoString())) +
                String.format("\"isTabletExamFavourite\" : %s,", question.isTabletExamFavourite()) +
                String.format("\"isAnswered\" : %s,", question.isAnswered()) +
                String.format("\"questionString\" : \"%s\",", JSONValue.escape(question.getQuestion())) +
                String.format("\"pictureName\" : \"%s\",", JSONValue.escape(question.getPictureName())) +
                String.format("\"answers\" : %s", transformAnswersToString(question.getAnswers())) +
                "}";
    }

    private String transformAnswersToString(List<Question.Answer> answers) {

        StringBuilder sb = new StringBuilder();

        sb.append("[");

        for ( int i = 0; i<answers.size(); i++ ) {

            Question.Answer answer = answers.get(i);

            sb.append("{");

            // Each answer keeps its correctness, text and whether the user chose it, so a restored
            // quiz shows the same selections.
            sb.append(String.format("\"answerIsCorrect\" : %s,", answer.isAnswerCorrect()));
            sb.append(String.format("\"answerString\" : \"%s\",", JSONValue.escape(answer.getAnswer())));
            sb.append(String.format("\"isChosen\" : %s", answer.isChosen()));

            sb.append("}");

            if ( i<answers.size()-1 ){
                sb.append(",");
            }
        }

        sb.append("]");

       return sb.toString();
    }

    public boolean hasCachedQuestions() {
        return getCachedQuestionsJsonString() != null;
    }


    public ArrayList<Question> loadCachedQuestions() {

        JSONParser parser = new JSONParser();
        String cachedQuestions = getCachedQuestionsJsonString();
        ArrayList<Question> questions = new ArrayList<>();
        JSONArray array = null;
        try {
            array = (JSONArray) parser.parse(cachedQuestions);
            for( JSONObject obj: (Iterable<JSONObject>) array ){
                // The answers array is parsed three times and items 0 to 2 taken, so every cached
                // question needs at least three answers. The id goes through toString because
                // json-simple returns numbers as Long.
                Question question = new Question(
                        (String)obj.get("pictureName"),
                        (String)obj.get("questionString"),
                        extractAnswers((JSONArray)obj.get("answers")).get( 0 ),
                        extractAnswers((JSONArray)obj.get("answers")).get( 1 ),
                        extractAnswers((JSONArray)obj.get("answers")).get( 2 ),
                        Question.Category.valueOf((String)obj.get("category")),
                        Integer.valueOf(obj.get("id").toString()),
                        (String)obj.get("infoString"));
                question.setFavourite((Boolean)obj.get("isFavourite"));
                // A missing key here defaults to false; the other flags are cast directly and must
                // be present.
                question.setRecentlyWronglyAnswered(obj.containsKey("isRecentlyWronglyAnswered") ? (Boolean)obj.get("isRecentlyWronglyAnswered") : false);
                question.setIsAnswered((Boolean)obj.get("isAnswered"));
                question.setIsTabletExamFavourite((Boolean)obj.get("isTabletExamFavourite"));
                questions.add(question);
            }
        } catch (ParseException e) {
            // A parse failure becomes an unchecked exception instead of an empty list, so corrupt
            // cache data stops the restore.
            throw new RuntimeException("Fehler beim Lesen der zwischengespeicherten Fragen.");
        }
        return questions;
    }

    private List<Question.Answer> extractAnswers(JSONArray answers) {

        List<Question.Answer> questionAnswers = new ArrayList<>();

        for(JSONObject answer : (Iterable<JSONObject>)answers){
            Question.Answer questionAnswer = new Question.Answer((String)answer.get("answerString"), (Boolean)answer.get("answerIsCorrect"));
            questionAnswer.setIsChosen((Boolean)answer.get("isChosen"));
            questionAnswers.add(questionAnswer);
        }

        return questionAnswers;
    }

    public void clear(){
        SharedPreferences metaPrefs = context.getSharedPreferences("cachedQuestions", Context.MODE_PRIVATE);
        // Removing all keys makes hasCachedQuestions and hasCachedExamMinutes both false
        // afterwards.
        metaPrefs.edit().clear().commit();

        SharedPreferences categoryPrefs = context.getSharedPreferences("cachedCategoryString", Context.MODE_PRIVATE);
        categoryPrefs.edit().clear().commit();

        context.getSharedPreferences("minutesLeft", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public String getCategoryString() {
        SharedPreferences prefs = context.getSharedPreferences("cachedCategoryString", Context.MODE_PRIVATE);
        return prefs.getString("cachedCategoryString", null);
    }

    public boolean hasCachedExamMinutes() {
        SharedPreferences prefs = context.getSharedPreferences("minutesLeft", Context.MODE_PRIVATE);
        // Absent, zero or negative minutes all count as no cached exam time.
        return prefs.getInt("minutesLeft", 0) > 0;
    }

    public int getExamMinutes() {
        // Falls back to 50 minutes when nothing is stored.
        return context.getSharedPreferences("minutesLeft", Context.MODE_PRIVATE).getInt("minutesLeft", 50);
    }
}
