/*
 * Shows the quiz score and a three-row list of follow-up actions: replay wrong questions, replay
 * all questions, or return to the welcome menu. The launching intent supplies the error count,
 * question total, category and two question lists. onCreate reads the counts into fields that
 * onStart later uses to update the adapter. A row tap is mapped by its position to a handler, and
 * both replay paths relaunch the quiz with one of the passed lists and close this screen.
 */
package ch.gardeno.app;

import android.app.ActionBar;
import android.content.ClipData.Item;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ch.gardeno.app.Helpers.ResultsTextSetter;
import ch.gardeno.app.ListViewAdapters.CustomListViewAdapterResultsView;

import java.util.ArrayList;
import java.util.Locale;

public class QuizResultsActivity extends ActivitySuperClass {

    /**
     * Backs the list view and holds the three action rows in the order that the click switch
     * relies on.
     */
    private ArrayList<Item> listArray = new ArrayList<>();
    private CustomListViewAdapterResultsView customListAdapter;

    /**
     * Read from the intent in onCreate, with 0 when absent, and read again in onStart to decide
     * whether wrong answers exist.
     */
    private int errorPoints;
    int totalNumberOfQuestions;
    TextView textView;
    ResultsTextSetter resultsTextSetter;

    ActionBar actionBar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        // The locale is set before the layout is inflated, so the inflated layout and the list row
        // strings resolve in the saved language.
        setLanguage();
        setContentView(R.layout.quiz_results_layout);
        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setDisplayShowHomeEnabled(false);

        // The list and its adapter are built here, before onStart, which needs customListAdapter
        // to be non-null.
        fillList(listArray);

        textView = findViewById(R.id.resultsTextView);
        resultsTextSetter = new ResultsTextSetter(QuizResultsActivity.this);
        Intent intent = getIntent();
        errorPoints = intent.getIntExtra("error_points", 0);
        // -1 marks a missing total and is passed on to the text setter as is.
        totalNumberOfQuestions = intent.getIntExtra("total_number_of_questions", -1);
        resultsTextSetter.setCorrectlyAnsweredText(textView, errorPoints, totalNumberOfQuestions);

        // The intent must carry a category extra, since equals is called on it directly; only the
        // exam category adds the exam text and the green or red background.
        if (getIntent().getStringExtra("category").equals("exam")) {
            resultsTextSetter.addExamResultText(textView, errorPoints);
            resultsTextSetter.setGreenRedBackGround(textView, errorPoints);
        }
    }

    @Override
    protected ViewGroup getBackgroundLayout() {
        return findViewById(R.id.quizResultsBackgroundRelativeLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the saved language is set again as the default locale and
        // resource configuration whenever this screen returns to the front.
        setLanguage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setClickabilityOfReplayButton();
    }


    private  void setOrientation() {
        // is_tablet is a boolean resource; phones are locked to portrait and tablets to landscape.
        if(!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }



    private void setLanguage() {
        SharedPreferences languageSettings = getSharedPreferences("language", MODE_PRIVATE);
        // With no saved preference, the locale is built from the fallback string noLang.
        String languageString = languageSettings.getString("language", "noLang");

        // set language
        Locale locale = new Locale(languageString);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);

    }


    private void fillList(ArrayList<Item> list) {
        addInitialItemsToList(listArray);

        ListView listView = findViewById(R.id.resultsListView);
        customListAdapter = new CustomListViewAdapterResultsView(QuizResultsActivity.this, R.layout.list_view_entry, listArray);
        listView.setAdapter(customListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow addInitialItemsToList: 0 is wrong questions, 1 is all questions
                // and 2 is the main menu, so reorder both together. Any other position does
                // nothing.
                switch (position) {
                    case 0:
                        replayWrongQuestionsButtonPressed(view);
                        break;
                    case 1:
                        replayAllQuestionsButtonPressed(view);
                        break;
                    case 2:
                        backToHomeButtonPressed(view);
                        break;

                }

            }
        });
    }



    private void addInitialItemsToList(ArrayList<Item> list) {
        list.add(new Item(getString(R.string.repeatWrongQuestions)));
        list.add(new Item(getString(R.string.repeatAllQuestions)));
        list.add(new Item(getString(R.string.backToMainMenu)));

    }


    private void setClickabilityOfReplayButton() {

        // The flag is only ever set to true here and never reset; with errorPoints 0, as after a
        // perfect run, the adapter keeps its own default.
        if(errorPoints > 0) {
            customListAdapter.setHasWronglyAnsweredQuestions(true);
        }

        // Redraws the rows so the adapter's flag is applied to the visible list.
        customListAdapter.notifyDataSetChanged();
    }



    // ------ relevant buttons pressed ------//

    public void backToHomeButtonPressed(View view) {
        Intent intent = new Intent(QuizResultsActivity.this, WelcomeMenueActivity.class);
        // With CLEAR_TOP, an existing welcome menu in the task comes to the front, and the screens
        // above it, this one included, are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    public void replayWrongQuestionsButtonPressed(View view) {
        startQuiz(view, true);

    }


    public void replayAllQuestionsButtonPressed(View view) {
        startQuiz(view, false);
    }

    private void startQuiz(View view, boolean isReplayWrongQuestions) {
        Intent intent = new Intent(QuizResultsActivity.this, QuizActivity.class);
        if(isReplayWrongQuestions) {
            intent.putExtra("category", "replaywrongquestions");
            // The list comes straight from the launching intent; if that extra is absent, null is
            // put under questions.
            intent.putExtra("questions", getIntent().getStringArrayListExtra("wrong_questions"));
        } else {
            intent.putExtra("category", "replayallquestions");
            intent.putExtra("questions", getIntent().getStringArrayListExtra("all_questions"));
        }
        startActivity(intent);
        // Finishing removes this results screen, so going back from the new quiz does not land on
        // these results.
        finish();
    }


    // ------ overridden methods ------//

    // Handle clicks on the Action Bar home button

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                Intent intent = new Intent(QuizResultsActivity.this, WelcomeMenueActivity.class);
                // Same route as backToHomeButtonPressed, but this screen also finishes itself
                // explicitly.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu is empty, therefore false
        return false;
    }
}
