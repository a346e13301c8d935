/*
 * Runs one quiz session over a chosen category of questions. It loads the questions, resumes at
 * the first unanswered one, and renders one question at a time with an optional picture, the
 * question text and three answers. Clicks, swipes and the evaluate button go to handler objects
 * that factories pick by whether this is a tablet exam; those handlers call back into public
 * methods such as showQuestion, jumpToQuestion and showAlertDialog. After each rendered question
 * the state is cached so a session can resume, and in exam mode a countdown timer ends the quiz.
 * Ending saves favourites and recently wrong answers to shared preferences, then opens a results
 * screen or shows a tablet result dialog with a review mode.
 */
package ch.gardeno.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData.Item;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.gardeno.app.EvaluateButtonHandler.EvaluateButtonHandlerAbstractClass;
import ch.gardeno.app.EvaluateButtonHandler.EvaluateButtonHandlerFactory;
import ch.gardeno.app.Helpers.ImagesProvider;
import ch.gardeno.app.Helpers.QuestionLoader;
import ch.gardeno.app.Helpers.QuizStateCacher;
import ch.gardeno.app.Helpers.ResultsTextSetter;
import ch.gardeno.app.Helpers.SimpleGestureFilter;
import ch.gardeno.app.Helpers.SimpleGestureFilter.SimpleGestureListener;
import ch.gardeno.app.ListViewAdapters.Quiz.CustomListViewAdapterQuiz;
import ch.gardeno.app.ListViewAdapters.Quiz.CustomListViewAdapterQuizFactory;
import ch.gardeno.app.OnClickHandler.OnClickHandlerAbstractClass;
import ch.gardeno.app.OnClickHandler.OnClickHandlerFactory;
import ch.gardeno.app.OnSwipeHandler.OnSwipeHandlerAbstractClass;
import ch.gardeno.app.OnSwipeHandler.OnSwipeHandlerFactory;
import ch.gardeno.app.gridViewAdapters.CustomGridViewAdapter;
import ch.gardeno.app.gridViewAdapters.CustomGridViewAdapterFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives view clicks directly through onClick, and swipe callbacks from the gesture filter that
 * dispatchTouchEvent feeds.
 */
public class QuizActivity extends ActivitySuperClass implements OnClickListener, SimpleGestureListener {

	ActionBar actionBar;
	/**
	 * Position in currentQuestions of the shown question. determineStartIndex sets it once, and
	 * showQuestion moves it by a relative difference.
	 */
	private int index = 0;
	/**
	 * Questions of this session, extracted from allQuestions; their answers are shuffled once on
	 * load.
	 */
	private ArrayList<Question> currentQuestions = new ArrayList<>();
	/**
	 * Full question set; the favourite and recently-wrong preferences are written from this list,
	 * not from the session subset.
	 */
	private ArrayList<Question> allQuestions = new ArrayList<>();
	/**
	 * Backs the answer list adapter and is refilled in place with three entries for each shown
	 * question.
	 */
	private ArrayList<Item> listArray = new ArrayList<>();
	/**
	 * Built only in tablet exam mode, with one numbered cell for each exam position.
	 */
	private ArrayList<Item> gridArray;
	private CustomListViewAdapterQuiz customListAdapter;
	private CustomGridViewAdapter customGridAdapter;
	private ListView listView;
	private GridView gridView;
	private String categoryString;
	private Button evaluateButton;
	private ImageView imageView;
	private ImageView zoomImageView;
	private CountDownTimer countDownTimer;
	/**
	 * Set on every timer tick and handed to the cacher so a resumed exam continues its remaining
	 * time; stays 0 outside exam mode.
	 */
	private int examMinutesLeft;
	private QuizStateCacher quizStateCacher;
	private Intent intent;
	private SimpleGestureFilter detector;
	private OnClickHandlerAbstractClass onClickHandler;
	private OnSwipeHandlerAbstractClass swipeHandler;
	private QuestionLoader questionLoader;
	EvaluateButtonHandlerAbstractClass evaluateButtonHandler;
	/**
	 * Decides where backToHomeOrCategory leaves to after an abort is confirmed: true for the
	 * action-bar home button, false for the back key.
	 */
	boolean homeButtonPressed = false;
	/**
	 * Number of numbered grid cells built for the tablet exam.
	 */
	public static final int EXAM_LENGTH = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run first, because isTabletExam dereferences categoryString and most later steps
		// call it.
		getExtras();
		loadClasses();
		setOrientation();
		// The locale is applied before the layout is inflated so its strings resolve in the stored
		// language.
		setLanguage();
		setContentView(R.layout.quiz_activity_layout);

		// The filter only sees touches that dispatchTouchEvent passes to it.
		detector = new SimpleGestureFilter(this, this);

		setTitle(R.string.title_activity_quiz);
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Keeps the up arrow while hiding the app icon.
		actionBar.setDisplayShowHomeEnabled(false);

		setUpAnswerList();

		setLayoutToClickListener();

		gridView = findViewById(R.id.gridView);
		// In a tablet exam whose layout has no grid view, setup stops here and no quiz is started.
		if (gridView == null && isTabletExam()) {
			return;
		}

		addItemsToArrayAdapterForTabletExam();

		evaluateButton = findViewById(R.id.evaluateButton);
		evaluateButton.setOnClickListener(this);
		// Starts with endTest false; the review mode after a tablet exam replaces the handler with
		// one built with true.
		determineOnClickHandlerFromFactory(false);
		swipeHandler = OnSwipeHandlerFactory.getInstance().createOnSwipeHandler(isTabletExam(),this);
		evaluateButtonHandler = EvaluateButtonHandlerFactory.getInstance().createEvaluateButtonHandler(evaluateButton,isTablet(), isTabletExam());
		hideStuffIfNotTabletExam();
		setEndExamButtonTextIfTabletExam(getResources().getString(R.string.endExam));
		imageView = findViewById(R.id.image);
		zoomImageView = findViewById(R.id.zoom_image);
		setActivityTitle();
		// Comes last because showQuestion needs every view, adapter and handler assigned above.
		startQuiz();

	}

	/**
	 * Outside a tablet exam, hides the exam top bar and the end-exam button; the null checks allow
	 * layouts that lack these views.
	 */
	private void hideStuffIfNotTabletExam() {
		ViewGroup topLayoutParent = findViewById(R.id.quizTopRelativeLayout);
		Button endTabletExamButton = findViewById(R.id.endTabletExamButton);
		if (!isTabletExam()) {
			if (topLayoutParent != null)
				topLayoutParent.setVisibility(View.GONE);
			if (endTabletExamButton != null)
				endTabletExamButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Also reused after the exam to relabel the same button as retry for the review mode.
	 */
	private void setEndExamButtonTextIfTabletExam(String buttonText) {
		if (isTabletExam()) {
			Button endTabletExamButton = findViewById(R.id.endTabletExamButton);
			endTabletExamButton.setText(buttonText);
		}
	}

	@Override
	protected ViewGroup getBackgroundLayout() {
		return findViewById(R.id.mainQuizLayout);
	}

	@Override
	protected void onResume() {
		// Reapplies the stored language so returning to this screen shows resources in that
		// language again.
		super.onResume();
		setLanguage();
	}

	@Override
	protected void onDestroy() {
		// A destroyed quiz must not end the exam later; its cached state stays for the next start.
		if (countDownTimer!=null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.quiz_activity_menu_layout, menu);
		updateMenuIcons(menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// invalidateOptionsMenu in showQuestion and addToFavourites leads here, so the icons
		// follow the current question.
		updateMenuIcons(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	private void loadClasses() {
		questionLoader = new QuestionLoader(getApplicationContext());
		quizStateCacher = new QuizStateCacher(getApplicationContext());
	}

	private void getExtras() {
		// The "category" extra selects both the question set and the mode; the value "exam" turns
		// on the timer and the exam menu behaviour.
		intent = getIntent();
		categoryString = intent.getStringExtra("category");
	}

	private void setOrientation() {
		// Phones are locked to portrait and tablets to landscape.
		if (!isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	private void setLanguage() {
		// When no language is stored, the fallback string is passed to Locale unchanged.
		String language = getTwoCharLanguageFromSharedPreferences();
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		getResources().updateConfiguration(config, null);
	}

	private String getTwoCharLanguageFromSharedPreferences() {
		SharedPreferences sharedPref = getSharedPreferences("language", Context.MODE_PRIVATE);
		return sharedPref.getString("language", "noLang");
	}

	private void setLayoutToClickListener() {
		// The background, the padding and the zoom image all route to onClick; the zoom image
		// opens the zoom screen and the others reach onClickOnEnvironment.
		ViewGroup backgroundLayout = findViewById(R.id.mainQuizLayout);
		backgroundLayout.setOnClickListener(this);
		ViewGroup paddingBetweenListAndButton = findViewById(R.id.paddingBetweenListAndButton);
		paddingBetweenListAndButton.setOnClickListener(this);
		ImageView zoomImageView = findViewById(R.id.zoom_image);
		zoomImageView.setOnClickListener(this);
	}

	private void setUpAnswerList() {
		listView = findViewById(R.id.quizListView);
		setListAdapterToListView(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The handler gets the tapped row position together with the current question and
				// decides what a tap means.
				onClickHandler.onClickOnTable(position, getCurrentQuestion());
			}
		});
	}
	
    private void setDividerToList(ListView listView) {
    	// Draws a one-pixel horizontal gradient line between answer rows.
    	listView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {0,0xFF000080,0}));
    	listView.setDividerHeight(1);
	}

	protected void setListAdapterToListView(boolean endTest) {
		// Rebuilt with endTest true when the tablet review starts; the adapter shares listArray,
		// so setAnswerListElements can refill it in place.
		customListAdapter = CustomListViewAdapterQuizFactory.getInstance().createCustomListViewAdapterQuiz(this, R.layout.list_view_entry_quiz, listArray, isTabletExam(), endTest);
		setDividerToList(listView);
		listView.setAdapter(customListAdapter);
	}

	private void determineOnClickHandlerFromFactory(boolean endTest) {
		// Replaced with an endTest true handler when the tablet review starts.
		onClickHandler = OnClickHandlerFactory.getInstance().createOnClickHandler(isTabletExam(), this, endTest);
	}

	private void addItemsToArrayAdapterForTabletExam() {
		if (isTabletExam()) {
			// Runs only in a tablet exam; gridArray stays null otherwise, so grid code must check
			// isTabletExam or null.
			gridArray = new ArrayList<>(Arrays.asList(fillIntArrayWith1ToEXAM_LENGTH()));
			gridView = findViewById(R.id.gridView);
			setGridAdapterToGridView(false);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					onClickHandler.onClickOnGrid(position);
				}
			});
		}
	}

	/**
	 * Builds items labelled "1" to "60", so the cell at position p shows p + 1.
	 */
	private Item[] fillIntArrayWith1ToEXAM_LENGTH() {
		Item[] posArray = new Item[EXAM_LENGTH];
		for (int i = 1; i <= posArray.length; i++) {
			posArray[i-1] = new Item(i + "");
		}
		return posArray;
	}

	protected void setGridAdapterToGridView(boolean endTest) {
		// Called again with endTest true for the review after a tablet exam.
		customGridAdapter = CustomGridViewAdapterFactory.getInstance().createCustomGridViewAdapter(this, R.layout.grid_view_entry, gridArray, endTest);
		gridView.setAdapter(customGridAdapter);
	}

	private void startQuiz() {
		// Loading comes first because determineStartIndex reads the answered state of the loaded
		// questions.
		loadQuestions();
		determineStartIndex();
		// The timer starts for the "exam" category on phones as well as tablets.
		if (categoryString.equals("exam")) {
			startCountDown();
		}
		// A difference of 0 renders the question at the start index.
		showQuestion(0);
	}

	private void loadQuestions() {
		allQuestions = questionLoader.loadAllQuestions();
		// Stored favourite and recently-wrong flags are set on the full list before the session
		// subset is extracted from it.
		questionLoader.setFavouritesToQuestionArray(allQuestions);
		questionLoader.setRecentlyAnsweredWronglyToQuestionArray(allQuestions);
		// The optional "questions" extra is handed to the extractor together with the category;
		// getStringArrayListExtra yields null when it is absent.
		currentQuestions = questionLoader.extractCurrentQuestions(allQuestions, categoryString, intent.getStringArrayListExtra("questions"));
		shuffleAnswers();
	}

	private void determineStartIndex() {
		// Counts the leading run of answered questions: answered, answered, unanswered gives index
		// 2. Gaps after the first unanswered question are ignored.
		for (Question question : currentQuestions) {
			if (question.isAnswered()) index++;
			else break;
		}

		// When every question is answered, the quiz resumes on the last one instead of past the
		// end.
		if (index>=currentQuestions.size()) {
			index = currentQuestions.size() - 1;
		}
	}

	private void shuffleAnswers() {
		for (Question question : currentQuestions) {
			question.shuffleAnswers();
		}
	}

	private void startCountDown() {
		// A cached remaining time resumes an interrupted exam; otherwise the exam runs for 50
		// minutes.
		if (quizStateCacher.hasCachedExamMinutes()) {
			countDownTimer = createCountDownTimer(quizStateCacher.getExamMinutes());
		} else {
			countDownTimer = createCountDownTimer(50);
		}
		countDownTimer.start();
	}

	private CountDownTimer createCountDownTimer(int minutes) {
		// The total is minutes times 60000 ms, with one tick per minute, so each tick marks one
		// more elapsed minute.
		return new CountDownTimer(TimeUnit.MINUTES.toMillis(minutes), TimeUnit.MINUTES.toMillis(1)) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up to whole minutes: 49 min 30 s left gives 49 + 1 = 50, exactly 50 min gives 50.
				long minutesLeft = ((millisUntilFinished - 1) / 1000 / 60)+1;
				examMinutesLeft = (int) minutesLeft;
				String minutesLeftText = getResources().getString(R.string.minutesLeft);
				// Toasts at multiples of ten minutes and at 5, 2 and 1 minutes left.
				if (minutesLeft%10==0) {
					Toast.makeText(getApplicationContext(), minutesLeft + " " + minutesLeftText, Toast.LENGTH_LONG).show();
				}
				else if (minutesLeft==5 || minutesLeft==2 || minutesLeft==1) {
					Toast.makeText(getApplicationContext(), minutesLeft + " " + minutesLeftText, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFinish() {
				// Running out of time ends the quiz by the same path as finishing it, chosen by
				// mode.
				if (!isTabletExam()) {
					showOrdinaryResults();
				} else {
					showTabletExamResults();
				}				
			}
		};
	}	

	/**
	 * The difference is relative to the current index; jumpToQuestion turns absolute positions
	 * into it. With 60 questions at index 59, +1 gives 60: on a phone the results open, and in a
	 * tablet exam the index returns to 59. A move below 0 is clamped to 0. Neither clamped case
	 * re-renders the question, and only the in-range branch caches the state.
	 */
	public void showQuestion(int difference) {
		index += difference;
		if (index >= currentQuestions.size()) {
			if (!isTabletExam()) { // if quizmode, and the last question is shown and you click on the button => Show results
				showOrdinaryResults();
				return;
			}
			else { // if tablet-exam and the last question is shown and you click on the button => show the last question again
				index = currentQuestions.size() - 1;
			}
		}

		else if (index < 0) {
			index = 0;
		}
		else {
			// The language is reapplied before any string is read for the new question.
			setLanguage();
			addPicture();
			setQuestionText();
			setAnswerListElements();
			updateEvaluateButton();
			// Caching after every move is what lets an interrupted session resume at its first
			// unanswered question with its remaining exam minutes.
			quizStateCacher.cacheQuizState(currentQuestions, categoryString, examMinutesLeft);
			// Makes the framework call onPrepareOptionsMenu so the favourite and info icons match
			// the new question.
			invalidateOptionsMenu();
		}
		if (isTabletExam()) {
			// Grid cells are redrawn after every move in a tablet exam, including the clamped
			// cases.
			customGridAdapter.notifyDataSetChanged();
		}
	}

	private void updateEvaluateButton() {
		evaluateButtonHandler.update(getCurrentQuestion(), getApplicationContext());
	}

	public Question getCurrentQuestion() {
		return currentQuestions.get(index);
	}

	/**
	 * The name "none" hides both image views. Otherwise a bundled drawable with that name is used,
	 * and an identifier of 0 (no such drawable) falls back to the URI from ImagesProvider.
	 */
	private void addPicture() {
		String pictureName = getCurrentQuestion().getPictureName();

		if (pictureName.equals("none")) {
			imageView.setVisibility(View.GONE);
			zoomImageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			zoomImageView.setVisibility(View.VISIBLE);
			int resourceID = getResources().getIdentifier(pictureName, "drawable", getPackageName());
			if (resourceID!=0) {
				imageView.setImageResource(resourceID);				
			}
			else {
				Uri imageUri = ImagesProvider.getExternalImageUri(this, pictureName);
				imageView.setImageURI(imageUri);
			}
		}
	}

	/**
	 * The text goes above the picture area when there is no picture and below the image when there
	 * is one. The suffix shows the 1-based position: index 4 of 20 gives " (5/20)". Concatenating
	 * the Html.fromHtml result turns it into a plain String, so only the text of the HTML is
	 * shown.
	 */
	private void setQuestionText() {
		TextView textviewQuestion = findViewById(R.id.questionTextView);
		TextView textviewBelowImage = findViewById(R.id.textViewBelowImage);
		TextView currentTextView = textviewQuestion;
		if (getCurrentQuestion().getPictureName().equals("none")) {
			currentTextView = textviewQuestion; 
			textviewQuestion.setVisibility(View.VISIBLE);
			textviewBelowImage.setVisibility(View.GONE);
		}
		else {
			currentTextView = textviewBelowImage;
			textviewBelowImage.setVisibility(View.VISIBLE);
			textviewQuestion.setVisibility(View.GONE);
		}
		currentTextView.setText(Html.fromHtml(getCurrentQuestion().getQuestion()) + " (" + (index + 1) + "/" + currentQuestions.size() + ")");
	}

	private void setAnswerListElements() {
		listArray.clear();
		// Takes the first three answers in their shuffled order, so each question needs at least
		// three answers.
		for (int i=0; i<3; i++) {
			listArray.add(new Item(getCurrentQuestion().getAnswers().get(i).getAnswer()));
		}
		customListAdapter.setCurrentQuestion(getCurrentQuestion());
		customListAdapter.notifyDataSetChanged();
	}

	private void updateMenuIcons(Menu menu) {
		// Skips the update when index has no question, as when the menu is built before any
		// questions are loaded.
		if (currentQuestions.size() > index) {
			updateMenuIconFavourite(menu);
			updateMenuIconInfo(menu);
		}
	}

	private void updateMenuIconFavourite(Menu menu) {
		MenuItem menuItemFavourite = menu.findItem(R.id.menu_button_favourite);
		// A normal favourite wins over the tablet exam mark; the exam mark shows an orange icon
		// with an empty title.
		if (getCurrentQuestion().isFavourite()) {
			menuItemFavourite.setIcon(R.drawable.favourite_yellow);
			menuItemFavourite.setTitle(R.string.menu_favourite_negative);
		}
		else if (getCurrentQuestion().isTabletExamFavourite()) {
			menuItemFavourite.setIcon(R.drawable.favourite_orange);
			menuItemFavourite.setTitle("");
		}
		else {
			menuItemFavourite.setIcon(R.drawable.favourite);
			menuItemFavourite.setTitle(R.string.menu_favourite);
		}
	}

	private void updateMenuIconInfo(Menu menu) {
		MenuItem menuItemInfo = menu.findItem(R.id.menu_button_info);
		if (categoryString.equals("exam")) {
			// In exam mode the item stays enabled with a forbidden icon, so a tap reaches
			// showInfo, which only shows a toast. Elsewhere an info string of "none" disables it.
			menuItemInfo.setIcon(R.drawable.info_forbidden);
			menuItemInfo.setEnabled(true);
		} else if (!getCurrentQuestion().getInfoString().equals("none")) {
			menuItemInfo.setIcon(R.drawable.info);
			menuItemInfo.setEnabled(true);
		} else {
			menuItemInfo.setIcon(R.drawable.info_grey);
			menuItemInfo.setEnabled(false);
		}
	}

	private void showOrdinaryResults() {
		// The error points and count are taken before doEndQuizTasks clears the cached state.
		int errorPoints = getNumberOfErrors();
		int totalQuestions = currentQuestions.size();
		doEndQuizTasks();
		Intent intent = new Intent(this, QuizResultsActivity.class);
		intent.putExtra("error_points", errorPoints);
		intent.putExtra("total_number_of_questions", totalQuestions);
		intent.putExtra("all_questions", returnAllQuestionIDsInArrayList());
		intent.putExtra("wrong_questions", returnWrongQuestionIDsInArrayList());
		intent.putExtra("category", categoryString);
		startActivity(intent);
		// Finishing keeps the back key on the results screen from returning to a quiz that has
		// already ended.
		finish();
	}

	private int getNumberOfErrors() {
		int errorPoints = 0;
		for (Question question : currentQuestions) {
			errorPoints += question.getErrorPoints();
		}
		return errorPoints;
	}
	
	private void doEndQuizTasks() {
		// Releases the images, stops the timer and clears the cached state so the next start is
		// fresh, then persists the flags. Several end paths call it.
		imageView.setImageResource(0);
		zoomImageView.setImageResource(0);
		if (countDownTimer!=null) {
			countDownTimer.cancel();
		}
		quizStateCacher.clear();
		saveFavourites();
		saveRecentlyWronglyAnsweredQuestions();
	}
	
	private void saveFavourites() {
		SharedPreferences sharedPref = getSharedPreferences("favouritePreferences",Context.MODE_PRIVATE);
		StringBuilder favouriteIDs = new StringBuilder();
		for (Question question : allQuestions) {
			if (question.isFavourite()) {
				// IDs are stored as one string with a comma after each, for example "3,17,"; an
				// empty string means no favourites.
				favouriteIDs.append(question.getID()+",");
			}
		}
		SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
		sharedPrefEditor.putString("favouriteQuestions", favouriteIDs.toString());
		// commit writes synchronously, so the prefs are saved before a following restart or
		// finish.
		sharedPrefEditor.commit();
	}
	
	private void saveRecentlyWronglyAnsweredQuestions() {
		SharedPreferences sharedPref = getSharedPreferences("recentlyWrongQuestionsPreferences",Context.MODE_PRIVATE);
		StringBuilder recentlyWrongQuestionIDs = new StringBuilder();
		for (Question question : allQuestions) {
			if (question.isRecentlyWronglyAnswered()) {
				// Same format as the favourites: each flagged ID followed by a comma.
				recentlyWrongQuestionIDs.append(question.getID()+",");
			}
		}
		SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
		sharedPrefEditor.putString("recentlyWrongQuestions", recentlyWrongQuestionIDs.toString());
		sharedPrefEditor.commit();
	}


	private ArrayList<String> returnAllQuestionIDsInArrayList() {
		ArrayList<String> IDs = new ArrayList<>();
		for(Question question : currentQuestions) {
			IDs.add(Integer.toString(question.getID()));
		}
		return IDs;
	}

	private ArrayList<String> returnWrongQuestionIDsInArrayList() {
		ArrayList<String> IDs = new ArrayList<>();
		for(Question question : currentQuestions) {
			// Lists every session question whose isAnsweredCorrectly is false.
			if (!question.isAnsweredCorrectly()) {
				IDs.add(Integer.toString(question.getID()));
			}
		}
		return IDs;
	}

	@Override
	public void onBackPressed() {
		// Cleared so that a confirmed abort goes back one screen instead of to the welcome screen.
		homeButtonPressed = false;
		startEndQuizDialog();
	}

	private void startEndQuizDialog() {
		showAlertDialog(false,getResources().getString(R.string.warningTitle),getResources().getString(R.string.abortQuiz));
	}
	
	public void endTabletExamButtonClicked(@SuppressWarnings("unused") View callingView) {
		// The click handler decides what ending a tablet exam means in its current mode.
		onClickHandler.endTabletExamButtonClicked();
	}
	
	/**
	 * Yes always runs doEndQuizTasks first. For a tablet exam with resultsIfTabletExam set, each
	 * session question is marked recently wrong exactly when it was answered and not correctly;
	 * then the result dialog appears. Every other case leaves through backToHomeOrCategory. No
	 * leaves the quiz running.
	 */
	public void showAlertDialog(final boolean resultsIfTabletExam, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which) {
				doEndQuizTasks();
				if (isTabletExam() && resultsIfTabletExam){
					for (Question question : currentQuestions) {
						question.setRecentlyWronglyAnswered(question.isAnswered() && !question.isAnsweredCorrectly());
					}
					showTabletExamResults();
				}
				else {
					backToHomeOrCategory();
				}
			}});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which) {
				//Do nothing
			}});
		builder.show();
	}
	
	/**
	 * Set by the action-bar home button and cleared by the back key; CLEAR_TOP drops the
	 * activities above the welcome screen.
	 */
	protected void backToHomeOrCategory() {
		// Set by the action-bar home button and cleared by the back key. CLEAR_TOP drops the
		// activities above the welcome screen.
		if (homeButtonPressed) {
			Intent intent = new Intent(this, WelcomeMenueActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else {
			super.onBackPressed();
		}
	}
	
	protected void showTabletResultDialog() {
		// Retry starts a fresh session. Check errors turns on review mode: the grid, the answer
		// list and the click handler are rebuilt with endTest true, the end button becomes retry,
		// and the current question is redrawn.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.result));
		builder.setMessage(new ResultsTextSetter(getApplicationContext()).createTabletEndResultsText(getNumberOfErrors()));
		builder.setPositiveButton(getResources().getString(R.string.retry),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which) {
				restartActivity();
			}});
		builder.setNegativeButton(getResources().getString(R.string.checkErrors),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				setGridAdapterToGridView(true);
				setListAdapterToListView(true);
				determineOnClickHandlerFromFactory(true);
				setEndExamButtonTextIfTabletExam(getResources().getString(R.string.retry));
				showQuestion(0);
			}});
		builder.show();
	}

	public void restartActivity() {
		// The cache is cleared first so the new instance starts fresh; only the category is passed
		// on, not the "questions" extra.
		doEndQuizTasks();
		Intent intent = new Intent(this, QuizActivity.class);
		intent.putExtra("category", categoryString);
		startActivity(intent);
		this.finish();
	}
	
	private void showTabletExamResults() {
		doEndQuizTasks();
		showTabletResultDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home: {
			// Set so that a confirmed abort returns to the welcome screen.
			homeButtonPressed = true;
			startEndQuizDialog();
			return true;
		}
		case R.id.menu_button_favourite: {
			addToFavourites();
			return true;
		}
		case R.id.menu_button_info: {
			showInfo();
			return true;
		}
		default: return super.onOptionsItemSelected(item);
		}
	}

	@SuppressLint("NewApi")
	private void addToFavourites() {
		Question currentQuestion = getCurrentQuestion();
		if (isTabletExam()) {
			if (!currentQuestion.isTabletExamFavourite()) {
				currentQuestion.setIsTabletExamFavourite(true);
			} else {
				currentQuestion.setIsTabletExamFavourite(false);
			}
		}
		else {
			if (!currentQuestion.isFavourite()) {
				currentQuestion.setFavourite(true);
				Toast.makeText(getApplicationContext(), R.string.added_favourite, Toast.LENGTH_SHORT).show();
			}
			else {
				currentQuestion.setFavourite(false);
				Toast.makeText(getApplicationContext(), R.string.removed_favourite, Toast.LENGTH_SHORT).show();
			}
		}
		this.invalidateOptionsMenu();
		if(customGridAdapter!=null) {
			customGridAdapter.notifyDataSetChanged();
		}
	}

	private void showInfo() {
		// In exam mode no explanation is shown. Otherwise the info HTML is shown in a full-screen
		// translucent dialog, with a larger font on tablets.
		if (categoryString.equals("exam")) {
			Toast.makeText(getApplicationContext(), R.string.no_info, Toast.LENGTH_SHORT).show();
		} else {
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.info_text_layout);
			WebView webView = dialog.findViewById(R.id.infoTextWebView);
			WebSettings webViewSettings = webView.getSettings();
			if (isTablet()) {
				webViewSettings.setDefaultFontSize(20);
			}
			else {
				webViewSettings.setDefaultFontSize(14); 
			}
			
			String html = getCurrentQuestion().getInfoString();
			
			// Finds file names of word characters ending in .jpg or .png. The map keeps each name
			// once, and String.replace then swaps every occurrence of it for the path from
			// ImagesProvider.
			Pattern pattern = Pattern.compile("\\w*\\.(jpg|png)");
			Matcher matcher = pattern.matcher(html);
			HashMap<String, String> imgStringMap = new HashMap<>(); 
			while (matcher.find()) {
				String imgTag = matcher.group();
				String absoluteFilePathImgTag = ImagesProvider.getImagePath(getApplicationContext(), imgTag);
				imgStringMap.put(imgTag, absoluteFilePathImgTag);
			}
			
			Set<String> imgTagSet = imgStringMap.keySet();
			for (String imgTag : imgTagSet) {
				String absoluteFilePathForImage = imgStringMap.get(imgTag);
				html = html.replace(imgTag, absoluteFilePathForImage);
			}
			
			// A null base URL leaves relative references unresolved, which is why the image names
			// are replaced with paths first.
			webView.loadDataWithBaseURL(null, html, "text/html","utf-8", null);
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.zoom_image) {
			Intent intent = new Intent(this, ZoomActivity.class);
			intent.putExtra("image", getCurrentQuestion().getPictureName());
			startActivity(intent); 
			overridePendingTransition(0,0);
		}
		else if (v.getId() == R.id.evaluateButton) {
			onClickHandler.onClickOnEvaluateButton(getCurrentQuestion());
		} 
		else {
			onClickHandler.onClickOnEnvironment(getCurrentQuestion());
		}
	}

	private void setActivityTitle() {
		// Maps each known category key to its title; any other key shows the app name.
		if (categoryString.equals("exam")) {setTitle(R.string.examModus);}
		else if (categoryString.equals("favourite")) {setTitle(R.string.favouriteModus);}
		else if (categoryString.equals("recentlyWronglyAnsweredQuestions")) {setTitle(R.string.recentlyWronglyAnsweredQuestions);}
		else if (categoryString.equals("expressions100")) {setTitle(R.string.category100);}
		else if (categoryString.equals("weather200")) {setTitle(R.string.category200);}
		else if (categoryString.equals("law300")) {setTitle(R.string.category300);}
		else if (categoryString.equals("signs400")) {setTitle(R.string.category400);}
		else if (categoryString.equals("seamanship500")) {setTitle(R.string.category500);}
		else if (categoryString.equals("duane600")) {setTitle(R.string.category600);}
		else if (categoryString.equals("borders700")) {setTitle(R.string.category700);}
		else if (categoryString.equals("replayallquestions")) {setTitle(R.string.replayAllQuestions);}
		else if (categoryString.equals("replaywrongquestions")) {setTitle(R.string.replayWrongQuestions);}
		else {setTitle(R.string.app_name);}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event)  {
		// Every touch is fed to the gesture detector before normal dispatch, so swipes are seen
		// even over the list. Returning the super result leaves click handling unchanged.
		detector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onSwipe(int direction) {
		swipeHandler.onSwipe(direction);
	}

	public int getIndex() {
		return index;
	}
	
	public boolean isTabletExam() {
		// Requires both the "exam" category and a tablet; an exam on a phone uses the ordinary
		// flow with a timer.
		return categoryString.equals("exam") && isTablet();
	}
	
	public void jumpToQuestion(int newPos) {
		// newPos is 1-based: at index 4, newPos 10 gives a difference of 10 - 5 = 5, and index 9
		// is the tenth question.
		showQuestion(newPos-(getIndex() + 1));
	}
	
	public ArrayList<Integer> getPositionsOfAnsweredQuestions() {
		// Returns 0-based positions in currentQuestions; the two methods below build their lists
		// the same way.
		ArrayList<Integer> positions = new ArrayList<>(); 
		for (int i = 0;i < currentQuestions.size();i++) {
			if (currentQuestions.get(i).isAnswered()) {
				positions.add(i);
			}
		}
		return positions;
	}
	
	public ArrayList<Integer> getPositionsOfCorrectlyAnsweredQuestions() {
		ArrayList<Integer> positions = new ArrayList<>(); 
		for (int i = 0;i < currentQuestions.size();i++) {
			if (currentQuestions.get(i).isAnsweredCorrectly()) {
				positions.add(i);
			}
		}
		return positions;
	}
	
	public ArrayList<Integer> getPositionsOfExamFavouriteQuestions() {
		ArrayList<Integer> positions = new ArrayList<>(); 
		for (int i = 0;i < currentQuestions.size();i++) {
			if (currentQuestions.get(i).isTabletExamFavourite()) {
				positions.add(i);
			}
		}
		return positions;
	}
	
	private boolean isTablet() {
		// Read from a boolean resource, so the value follows the device's resource configuration.
		return getResources().getBoolean(R.bool.is_tablet);
	}


}
