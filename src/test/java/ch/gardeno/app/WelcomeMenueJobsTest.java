/*
 * Exercises the welcome menu's work beyond its list: cycling languages through the action bar
 * flag, choosing the language on first start, the introduction, about and impressum dialogs, the
 * rate prompt, sharing, the unlock dialog and purchases. Tests open the menu with start(), tap
 * list entries with tap(), read entries back with entries() and read dialog HTML from the latest
 * dialog's WebView. Several tests set a static bought-SKU field on BillingClient. The @After
 * method resets it to null, since a static value would otherwise carry into the next test. The
 * device language is English, so English is the starting language.
 */
package ch.gardeno.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.internal.view.menu.MenuView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ch.gardeno.app.Helpers.QuizStateCacher;
import ch.gardeno.liveupdate.LiveQuestionsUpdateHelper;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The welcome menu's language, texts, sharing, rating, unlock and purchase; the device language
 * here is English.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeMenueJobsTest {
    /**
     * The Robolectric application, used by the tests for shared preferences and assets.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void notBought() {
        BillingClient.boughtSkuForTest = null;
    }

    @Test
    public void languageButtonSwitchesFlagMenuListAndQuizQuestions() throws Exception {
        WelcomeMenueActivity menu = start();
        // Four taps cycle from English to French, Italian, German and back to English. The
        // parallel arrays give, for each step, the expected title, flag, first menu entry and the
        // CSV column that holds the question text.
        String[] titles = {"Langue", "Lingua", "Sprache", "Language"}, firstEntries = {"Catégories", "Categorie", "Kategorien", "Categories"};
        int[] flags = {R.drawable.fr, R.drawable.it, R.drawable.de, R.drawable.en}, csvColumns = {9, 17, 33, 25};
        // The bundled CSV is decoded as ISO-8859-1. Each row starts with the question ID and a
        // semicolon, and the question is matched on that prefix.
        String csv = new String(context.getAssets().open("fragenverwaltung1.csv").readAllBytes(), StandardCharsets.ISO_8859_1);
        for (int i = 0; i < 4; i++) {
            ((View) languageButton(menu.getWindow().getDecorView())).performClick();
            idle();
            MenuItem flag = languageButton(menu.getWindow().getDecorView()).getItemData();
            assertEquals(titles[i], flag.getTitle());
            assertEquals(flags[i], shadowOf(flag.getIcon()).getCreatedFromResId());
            assertEquals(firstEntries[i], entries(menu).get(0));
            // German shows one more entry than the other languages: 8 instead of 7.
            assertEquals(i == 2 ? 8 : 7, entries(menu).size());
            // Position 1 opens the exam quiz, and its current question is compared with the column
            // for the language now active.
            Question question = quizFrom(menu, 1).getCurrentQuestion();
            String row = Arrays.stream(csv.split("\n")).filter(r -> r.startsWith(question.getID() + ";")).findFirst().get();
            assertEquals(row.split(";")[csvColumns[i]], question.getQuestion());
            new QuizStateCacher(context).clear(); // the quiz was left
        }
    }

    @Test
    public void firstStartTakesTheDeviceLanguageIfSupportedElseGerman() {
        // Each pair is the device language and the language expected to be stored. "es" is not
        // supported, so "de" is stored. Clearing the language file first makes each start count as
        // a first start.
        for (String[] device : new String[][] {{"en", "en"}, {"fr", "fr"}, {"it", "it"}, {"es", "de"}}) {
            context.getSharedPreferences("language", 0).edit().clear().commit();
            Locale.setDefault(new Locale(device[0]));
            assertEquals(device[1], start().getSharedPreferences("language", 0).getString("language", null));
        }
    }

    @Test
    public void introductionOnceAtFirstStartThenAboutAndImpressumInTheLanguageDownloadedFirst() {
        WelcomeMenueActivity menu = start();
        // The first start shows the English introduction. A second start adds no dialog, so only
        // one dialog has been shown.
        assertTrue(html().contains("This light version"));
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Switching to French changes the about text. A preference file and key, both named after
        // the impressum HTML, then hold text that the impressum dialog shows at its start.
        shadowOf(menu).clickMenuItem(R.id.menu_button_language);
        shadowOf(menu).clickMenuItem(R.id.menu_button_about);
        assertTrue(html().contains("Cette version light"));
        context.getSharedPreferences("impressum_frenchUTF8.html", 0).edit().putString("impressum_frenchUTF8.html", "<p>Nouveau</p>").commit();
        shadowOf(menu).clickMenuItem(R.id.menu_button_impressum);
        assertTrue(html().startsWith("<p>Nouveau</p>"));
    }

    @Test
    public void otherAppsShareAndTheRatePromptOnTheTenthStartUntilDoNotAskAgain() {
        // The stored count of 9 makes this start the tenth, which brings up the rate prompt in
        // German. The negative button stops further prompts, so at a stored 19 the next start
        // shows no new dialog.
        context.getSharedPreferences("language", 0).edit().putString("language", "de").commit();
        context.getSharedPreferences("numberOfStarts", 0).edit().putInt("numberOfStarts", 9).commit();
        WelcomeMenueActivity menu = start();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gefällt Ihnen die App?", shadowOf(rate).getTitle());
        rate.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        context.getSharedPreferences("numberOfStarts", 0).edit().putInt("numberOfStarts", 19).commit();
        start();
        assertEquals(rate, ShadowAlertDialog.getLatestAlertDialog());

        // Position 7 shows a page of other apps, and position 6 starts a share chooser with a
        // German title and subject.
        tap(menu, 7);
        assertTrue(html().contains("Weitere Apps von Gardeno"));
        tap(menu, 6);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Teilen über", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Segelprüfung Theorie", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(menu.getString(R.string.shareBody), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateNowOpensTheStoreAndStopsAskingLaterAsksAgain() {
        // The start count persists across both rounds. The neutral button leads to a new prompt at
        // 19, while the positive button opens the store page and no new prompt follows.
        for (int button : new int[] {BUTTON_NEUTRAL, BUTTON_POSITIVE}) {
            context.getSharedPreferences("numberOfStarts", 0).edit().putInt("numberOfStarts", 9).commit();
            WelcomeMenueActivity menu = start();
            AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
            rate.getButton(button).performClick();
            idle();
            if (button == BUTTON_POSITIVE) assertEquals("market://details?id=ch.gardeno.app", shadowOf(menu).getNextStartedActivity().getDataString());
            context.getSharedPreferences("numberOfStarts", 0).edit().putInt("numberOfStarts", 19).commit();
            start();
            assertEquals(button == BUTTON_NEUTRAL, rate != ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void unlockDialogRejectsWrongAndEmptyKeysAndTheTestPhraseTurnsOnTestMode() {
        WelcomeMenueActivity menu = start();
        // The empty key and the wrong key show the error text and keep the dialog open. The test
        // phrase clears the error text and closes the dialog. The menu keeps 7 entries in every
        // case.
        for (String key : new String[] {"", "ABCD-1234", "loon642 test"}) {
            tap(menu, 5);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.unlockEditText)).setText(key);
            dialog.findViewById(R.id.unlockButtonInDialog).performClick();
            boolean testPhrase = key.startsWith("loon");
            assertEquals(testPhrase ? "" : "Invalid licence key", ((TextView) dialog.findViewById(R.id.unlockErrorTextView)).getText().toString());
            assertEquals(!testPhrase, dialog.isShowing());
            assertEquals(7, entries(menu).size());
        }
        // The test phrase also switches the live update into test device mode and the menu
        // background to the test device drawable.
        assertTrue(LiveQuestionsUpdateHelper.Instance().isTestDevice());
        assertEquals(R.drawable.background_testdevice,
                shadowOf(menu.findViewById(R.id.welcomeBackgroundRelativeLayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void buyingUnlocksMenuAboutAndFullQuestionsOnlyWhenTheStandInSaysBought() {
        WelcomeMenueActivity menu = start();
        // Without a bought SKU, tapping buy (position 4) leaves the menu at 7 entries. With one
        // set, the same tap leaves five entries, and position 4 then shares the app.
        tap(menu, 4);
        assertEquals(7, entries(menu).size());
        BillingClient.boughtSkuForTest = "all_questions_sku";
        tap(menu, 4);
        assertEquals(Arrays.asList("Categories", "Exam (random)", "Favourites", "Recently answered wrongly", "Recommend this app"), entries(menu));
        tap(menu, 4);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(menu).getNextStartedActivity().getAction());
        shadowOf(menu).clickMenuItem(R.id.menu_button_about);
        assertTrue(html().contains("This version holds all questions"));
        tap(menu, 0);
        Activity categories = Robolectric.buildActivity(CategoryChooseActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        QuizActivity quiz = quizFrom(categories, 0);
        // Question text and the text below the image are joined, so the counter is found whichever
        // view holds it.
        String shown = ((TextView) quiz.findViewById(R.id.questionTextView)).getText() + "" + ((TextView) quiz.findViewById(R.id.textViewBelowImage)).getText();
        assertTrue(shown, shown.endsWith("(1/11)")); // 10 light and 1 full-only question
    }

    @Test
    public void purchaseFoundAtStartUnlocksKeepingTheGermanPositionsAndOnlyOkOrOwnedUnlock() throws Exception {
        WelcomeMenueActivity locked = start();
        // The constructor is not public, so reflection builds BillingResult objects from a
        // response code and an empty debug message.
        Constructor<BillingResult> result = BillingResult.class.getDeclaredConstructor(int.class, String.class);
        result.setAccessible(true);
        // OK with a null purchase list and USER_CANCELED both leave the menu at 7 entries, while
        // ITEM_ALREADY_OWNED unlocks it to 5.
        locked.onPurchasesUpdated(result.newInstance(BillingClient.BillingResponseCode.OK, ""), null);
        locked.onPurchasesUpdated(result.newInstance(BillingClient.BillingResponseCode.USER_CANCELED, ""), null);
        assertEquals(7, entries(locked).size());
        locked.onPurchasesUpdated(result.newInstance(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, ""), null);
        assertEquals(5, entries(locked).size());

        // Clearing the unlock file and setting a bought SKU means the purchase is found at start.
        // The German menu keeps its extra entry at position 5, and position 4 shares the app.
        context.getSharedPreferences("unlockedPreferences", 0).edit().clear().commit();
        context.getSharedPreferences("language", 0).edit().putString("language", "de").commit();
        BillingClient.boughtSkuForTest = "all_questions_sku";
        WelcomeMenueActivity menu = start();
        assertEquals(Arrays.asList("Kategorien", "Prüfung (zufällig)", "Favoriten", "Zuletzt falsch beantwortete Fragen",
                "App weiterempfehlen", "Weitere Apps"), entries(menu));
        tap(menu, 5);
        assertTrue(html().contains("Weitere Apps von Gardeno"));
        tap(menu, 4);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(menu).getNextStartedActivity().getAction());
    }

    private static WelcomeMenueActivity start() {
        WelcomeMenueActivity menu = Robolectric.buildActivity(WelcomeMenueActivity.class).setup().get();
        idle();
        return menu;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int position) {
        // The list is chosen by activity type: the welcome list for the menu and the category list
        // for any other activity.
        ListView list = activity.findViewById(activity instanceof WelcomeMenueActivity ? R.id.welcomeListView : R.id.categoryListView);
        list.performItemClick(null, position, position);
        idle();
    }

    private static QuizActivity quizFrom(Activity activity, int position) {
        tap(activity, position);
        // The tap starts an activity, and its intent is built into a QuizActivity that runs up to
        // resume.
        return Robolectric.buildActivity(QuizActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static List<String> entries(Activity menu) {
        ListView list = menu.findViewById(R.id.welcomeListView);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(((ClipData.Item) list.getAdapter().getItem(i)).getText().toString());
        }
        return entries;
    }

    /**
     * Returns the data last passed to loadDataWithBaseURL in the latest dialog's WebView. It
     * assumes a dialog with that view was shown.
     */
    private static String html() {
        WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.infoDialogWebView);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The flag in the action bar, as drawn from the real options menu. */
    private static MenuView.ItemView languageButton(View view) {
        // Depth-first search of the view tree: it returns the first menu item view whose item id
        // is the language button, or null if none is found.
        if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData().getItemId() == R.id.menu_button_language) {
            return (MenuView.ItemView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MenuView.ItemView found = languageButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
