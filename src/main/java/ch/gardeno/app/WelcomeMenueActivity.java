/*
 * Serves as the app's start menu. It restores a cached quiz if one exists and applies the stored
 * or device-derived language. It then builds a list of entries whose click positions launch
 * quizzes, a purchase, a license-key unlock, sharing or info dialogs, and it starts the question
 * and text live updates. The unlocked flag lives in the "unlockedPreferences" store and is written
 * by unlock(), which both the Play Billing callbacks and the license-key dialog reach; every call
 * to it then trims the list so the click positions take their unlocked meaning. The "language"
 * preference is read by the menu icon, the list filling and the dialog file names, so
 * changeLanguage() rebuilds the layout, list and menu after writing it.
 */
package ch.gardeno.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.gardeno.app.Helpers.QuizStateCacher;
import ch.gardeno.app.ListViewAdapters.CustomListViewAdapterWelcomeMenue;
import ch.gardeno.liveupdate.LiveQuestionsUpdateHelper;
import ch.gardeno.liveupdate.LiveTextsUpdateHelper;
import ch.gardeno.liveupdate.LiveUpdatePopUpEventListener;
import ch.gardeno.liveupdate.VersionHandler;
import ch.gardeno.util.RandomTopImageProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with the live question updater to show pop-ups, and with the billing client
 * through setListener(this), so purchase results arrive in onPurchasesUpdated.
 */
public class WelcomeMenueActivity extends ActivitySuperClass implements LiveUpdatePopUpEventListener, PurchasesUpdatedListener
{
    /**
     * Created in fillList(); onStart() and every unlock path call notifyDataSetChanged on it, so
     * fillList() must have run before any of them.
     */
    private CustomListViewAdapterWelcomeMenue customListAdapter;
    /**
     * Backs the adapter, and its order is the contract for the click handler: a list index is the
     * switch position, so adding, removing or reordering entries changes what each row does.
     */
    private ArrayList<ClipData.Item> listArray = new ArrayList<ClipData.Item>();
    ActionBar actionBar;
    private RandomTopImageProvider randomTopImageProvider = new RandomTopImageProvider();
    private BillingClient billingClient;
    /**
     * Log tag used only by logError().
     */
    static final String TAG = "gardeno";
    /**
     * Play product id, used both to query the price details and to recognise an existing purchase.
     */
    static final String ALL_QUESTIONS_SKU = "all_questions_sku";
    /**
     * Stays null until the SKU query returns exactly one result; buyAllQuestions() passes it to
     * the billing flow as is.
     */
    private SkuDetails skuDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The question update helper needs the application context before the listener
        // registration and the download in onResume() use it.
        LiveQuestionsUpdateHelper.Instance().injectContext(getApplicationContext());

        QuizStateCacher cacher = new QuizStateCacher(getApplicationContext());
        // If a cached quiz state is present, launch the quiz
        if (cacher.hasCachedQuestions()) {
            // Starting the quiz does not end onCreate(): the menu is still built below it, so the
            // user returns here after leaving the restored quiz.
            restoreQuiz(cacher.getCategoryString());
        }

        setOrientation();
        // Applied before setContentView so that the strings inflated into the layout and the list
        // use the chosen locale.
        setLanguage();
        setContentView(R.layout.welcome_menue_layout);
        this.setTitle(R.string.app_name);

        actionBar = getActionBar();
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setHomeButtonEnabled(false);

        // Must precede initializeIapIfNotUnlocked(), because a purchase-found callback calls
        // unlock(), which notifies the adapter created here.
        fillList(listArray);

        initializeIapIfNotUnlocked();
        showIntroductoryTextIfFirstTime();
        // Counts this onCreate() as one app start, even when no dialog is shown.
        displayPleaseRateAlertIfAdequate();
        setRandomTopImage();

        // Registered here and never removed in this class, so pop-ups from the question updater
        // reach this activity through showLiveUpdatePopUpEvent().
        LiveQuestionsUpdateHelper.Instance().addListener(this);
        LiveTextsUpdateHelper.Instance(getApplicationContext()).startUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-evaluated on every start because a quiz run in between may have added or cleared
        // favourites or wrongly answered questions.
        setClickabilityFavouriteButton();
        setClickabilityRecentlyWrongButton();
        // Trims the buy and unlock rows if the app was unlocked while another screen was on top.
        setVisibilityOfUnlockAndBuyButton();
    }

    @Override
    protected ViewGroup getBackgroundLayout() {
        return findViewById(R.id.welcomeBackgroundRelativeLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A download is requested on every resume, not only on the first creation.
        LiveQuestionsUpdateHelper.Instance().startQuestionsDownload();
        // Reapplied because another screen may have written a different language to the
        // preference.
        setLanguage();
        setVisibilityOfUnlockAndBuyButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.welcome_menue_layout, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Cleared and re-inflated on each invalidateOptionsMenu() so the item titles take the
        // locale that is current at that moment, not the one from the first inflation.
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.welcome_menue_layout, menu);
        // Sets the flag icon after inflation, since inflation resets it to the layout's default.
        setLanguageMenuButton(menu);
        return true;
    }

    private void setOrientation()
	{
		// The is_tablet resource decides: tablets are locked to landscape, everything else to
		// portrait.
		if (!getResources().getBoolean(R.bool.is_tablet))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

    @SuppressLint("NewApi")
    private void setLanguage()
    {
        SharedPreferences settings = getSharedPreferences("language", MODE_PRIVATE);
        // "noLang" is the marker for a preference never written; after the first run the branch
        // below stores a code, so the device language is read only once.
        String currentLanguage = settings.getString("language", "noLang");

        // If no preference was set we take the Android language if it is one of our supported languages.
        // If not, use German (fallback)
        if (currentLanguage.equals("noLang")) {
            String androidLanguageString = Locale.getDefault().getDisplayLanguage();
            if (androidLanguageString.equalsIgnoreCase("English")) {
                writeLanguageToSharedPreferences("en");
                setLanguageHelper("en");
            } else if (androidLanguageString.contains("fran") && androidLanguageString.contains("ais")) {
                writeLanguageToSharedPreferences("fr");
                setLanguageHelper("fr");
            } else if (androidLanguageString.equalsIgnoreCase("italiano")) {
                writeLanguageToSharedPreferences("it");
                setLanguageHelper("it");
            } else {
                writeLanguageToSharedPreferences("de");
                setLanguageHelper("de");
            }
        } else {
            setLanguageHelper(currentLanguage);
        }

        // Forces onPrepareOptionsMenu() to run again so the flag icon shows the language just
        // applied.
        invalidateOptionsMenu();
    }

    private void setLanguageHelper(String lang)
    {
        // Sets both the JVM default locale and the resource configuration, so getString() and
        // Locale-dependent formatting agree; the new Configuration carries only the locale.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);
    }

    private void setLanguageMenuButton(Menu menu)
    {
        SharedPreferences prefs = getSharedPreferences("language", MODE_PRIVATE);

        String currentLanguage = prefs.getString("language", "noLang");

        MenuItem item = menu.findItem(R.id.menu_button_language);

        // Any value other than en, fr or it, including "noLang", shows the German flag, which
        // matches the German fallback in setLanguage().
        if (currentLanguage.equals("en"))
        {
            item.setIcon(R.drawable.en);
        }
        else if (currentLanguage.equals("fr"))
        {
            item.setIcon(R.drawable.fr);
        }
        else if (currentLanguage.equals("it"))
        {
            item.setIcon(R.drawable.it);
        }
        else
        {
            item.setIcon(R.drawable.de);
        }
    }

    private void setClickabilityFavouriteButton()
    {
        // A missing key and an empty stored string both count as "no favourites"; the adapter uses
        // the flag to decide how the favourites row appears.
        if (sharedPrefIsNullOrEmpty("favouritePreferences", "favouriteQuestions"))
        {
            customListAdapter.setHasFavourites(false);
        }
        else
        {
            customListAdapter.setHasFavourites(true);
        }

        // Needed so the list redraws the row with the new flag.
        customListAdapter.notifyDataSetChanged();
    }

    private void setClickabilityRecentlyWrongButton()
    {
        // Same rule as for favourites: the recently-wrong row depends on a non-empty string under
        // its key.
        if (sharedPrefIsNullOrEmpty("recentlyWrongQuestionsPreferences", "recentlyWrongQuestions"))
        {
            customListAdapter.setHasRecentlyWrongQuestions(false);
        }
        else
        {
            customListAdapter.setHasRecentlyWrongQuestions(true);
        }

        customListAdapter.notifyDataSetChanged();
    }

    private void fillList(final ArrayList<ClipData.Item> listArray)
    {
        // Entries are added before the adapter is created, so the adapter starts with the full
        // locked-state list.
        addInitialItemsToList(listArray);

        final ListView listView = findViewById(R.id.welcomeListView);
        // A new adapter is built on each call; changeLanguage() relies on this after it inflates a
        // fresh layout.
        customListAdapter = new CustomListViewAdapterWelcomeMenue(this, R.layout.list_view_entry, listArray);
        listView.setAdapter(customListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Positions mean different things by state. When locked: 4 buys, 5 opens the key
                // dialog, 6 shares, 7 lists other apps (German only). When unlocked, the list has
                // been trimmed so 4 shares and 5 lists other apps; then cases 6 and 7 have no row
                // left.
                switch (position)
                {
                    case 0:
                        startCategoryChooser();
                        break;
                    case 1:
                        startRandomQuiz();
                        break;
                    case 2:
                        startFavouriteQuiz();
                        break;
                    case 3:
                        startRecentlyWrongQuiz();
                        break;
                    case 4:
                        // Checked at click time, not at list-build time, so a row keeps its
                        // correct action even if the unlock happened after the list was drawn.
                        if (isUnlocked())
                        {
                            share();
                        }
                        else
                        {
                            buyAllQuestions();
                        }
                        break;
                    case 5:
                        if (isUnlocked())
                        {
                            openOtherAppsDialog();
                        }
                        else
                        {
                            tryUnlockingAllQuestions();
                        }
                        break;
                    case 6:
                        share();
                        break;
                    case 7:
                        openOtherAppsDialog();
                        break;
                }
            }
        });
    }

    private void addInitialItemsToList(final ArrayList<ClipData.Item> listArray)
    {
        listArray.add(new ClipData.Item(getString(R.string.kategorien)));
        listArray.add(new ClipData.Item(getString(R.string.zufaellig)));
        listArray.add(new ClipData.Item(getString(R.string.recent)));
        listArray.add(new ClipData.Item(getString(R.string.recentlyWronglyAnsweredQuestions)));
        listArray.add(new ClipData.Item(getString(R.string.buy)));
        listArray.add(new ClipData.Item(getString(R.string.unlock)));
        listArray.add(new ClipData.Item(getString(R.string.recommend)));
        SharedPreferences prefs = getSharedPreferences("language", MODE_PRIVATE);
        String currentLanguage = prefs.getString("language", "noLang");
        // The "other apps" row exists only for German, which is why the trimming and the position
        // 7 case depend on the language being "de".
        if (currentLanguage.equals("de"))
        {
            listArray.add(new ClipData.Item("Weitere Apps"));
        }
    }

    private void displayPleaseRateAlertIfAdequate()
    {
        SharedPreferences settings = getSharedPreferences("allowAskForRatingAgain", MODE_PRIVATE);
        Boolean allowed = settings.getBoolean("allowAskForRatingAgain", true);

        SharedPreferences prefs = getSharedPreferences("numberOfStarts", MODE_PRIVATE);
        // Read and incremented on every call and committed right away, so the count survives even
        // if the dialog below is never shown.
        int tries = prefs.getInt("numberOfStarts", 0);
        tries++;
        SharedPreferences.Editor edt = prefs.edit();
        edt.putInt("numberOfStarts", tries);
        edt.commit();

        // With the default flag, the prompt appears on the 10th, 20th, 30th start and so on; 9 %
        // 10 is 9, so the 9th start shows nothing.
        if (allowed && tries % 10 == 0)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(WelcomeMenueActivity.this);
            alertDialog.setTitle(getResources().getString(R.string.ratePleaseTitle));
            alertDialog.setMessage(getResources().getString(R.string.lookingForwardToRating));

            alertDialog.setPositiveButton(getResources().getString(R.string.toTheRating), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The market scheme is handled by the Play Store app and opens this app's
                    // store page.
                    Uri uri = Uri.parse("market://details?id=ch.gardeno.app");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);

                    // Rating and "do not ask again" both turn the prompt off for good; the neutral
                    // "not now" button writes nothing, so the prompt returns ten starts later.
                    writeDoNotAskAgain();
                }
            });

            alertDialog.setNeutralButton(getResources().getString(R.string.notNow), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });

            alertDialog.setNegativeButton(getResources().getString(R.string.doNotAskAgain), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    writeDoNotAskAgain();
                }
            });

            alertDialog.show();
        }
    }

    private void writeDoNotAskAgain()
    {
        SharedPreferences prefs = getSharedPreferences("allowAskForRatingAgain", MODE_PRIVATE);
        SharedPreferences.Editor edt = prefs.edit();
        edt.putBoolean("allowAskForRatingAgain", false);
        edt.commit();
    }

    private void showIntroductoryTextIfFirstTime()
    {
        if (isFirstUsage())
        {
            showInfotext();
        }
    }

    private void showInfotext()
    {
        // Picks the full or light introduction by unlock state; showDialog() then adds the
        // language suffix.
        showDialog(returnNameOfInfoTextFileDependingOnVersion());
    }

    private void showImpressum()
    {
        showDialog("impressum");
    }

    private String returnNameOfInfoTextFileDependingOnVersion()
    {
        // Decided at call time, so the introduction changes as soon as the unlocked flag is
        // written.
        return isUnlocked() ? "introduction_full" : "introduction_light";
    }

    private boolean isFirstUsage()
    {
        SharedPreferences settings = getSharedPreferences("firstTime", MODE_PRIVATE);
        // Returns true only on the first call ever, because the flag is flipped and committed in
        // the same call.
        Boolean firstTime = settings.getBoolean("firstTime", true);

        if (firstTime)
        {
            SharedPreferences.Editor edt = settings.edit();
            edt.putBoolean("firstTime", false);
            edt.commit();
        }

        return firstTime;
    }

    private String parseText(String name)
    {
        // Lines are joined without separators, so line breaks in the asset are dropped; this works
        // because the content is HTML, where the markup carries the layout.
        String returnValue = "";

        AssetManager assetManager = getAssets();

        InputStream inputStream = null;

        try
        {
            inputStream = assetManager.open(name);

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
            String mLine;

            while ((mLine = reader.readLine()) != null)
            {
                // Builds the result by repeated string concatenation, one append per line.
                returnValue += mLine;
            }
        }
        catch (IOException e)
        {
            // Nothing to do here. The file is in the assets.
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
            }
        }

        // If reading fails partway, the text read so far is returned, which may be empty.
        return returnValue;
    }

    private String addLanguageToFilename(String string, String languageSuffix)
    {
        // Maps the language code to a file-name suffix, for example ("impressum", "fr") gives
        // "impressum_french"; every other value, including "noLang", gives the German suffix.
        if (languageSuffix.equalsIgnoreCase("fr")) return string + "_french";
        if (languageSuffix.equalsIgnoreCase("en")) return string + "_english";
        if (languageSuffix.equalsIgnoreCase("it")) return string + "_italian";
        return string + "_german";
    }

    public void setRandomTopImage()
    {
        ImageView topImage = findViewById(R.id.welcomeTopImageView);
        // Returns early when the current layout has no top image view.
        if (topImage == null) return;
        topImage.setImageResource(randomTopImageProvider.getImageId(getApplicationContext(), 1, 2, 4, 5, 7));
    }

    private void initializeIapIfNotUnlocked() {
        // The billing client is only created while locked, so buyAllQuestions() is reached only
        // through position 4 in the locked list, when the client exists.
        if (!isUnlocked()) {
            // Set up the billing client..
            billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

            // Once "setup" has been performed, the purchase flow can be launched with a user's input..
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    System.out.println("#onBillingSetupFinished");
                    System.out.println(billingResult.getResponseCode());
                    System.out.println(billingResult.getDebugMessage());

                    List<String> skuList = new ArrayList<>();
                    // Queries only the single full-version product.
                    skuList.add(ALL_QUESTIONS_SKU);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            System.out.println("querySkuDetailsAsync");
                            System.out.println(billingResult.getDebugMessage());
                            System.out.println(billingResult.getResponseCode());
                            // The details are stored only when exactly one product matches; any
                            // other count leaves skuDetail as it was.
                            if (skuDetailsList.size() == 1) {
                                skuDetail = skuDetailsList.get(0);
                            }
                        }
                    }
                    );

                    // Check whether the full version was already bought
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            System.out.println("onQueryPurchasesResponse");
                            // Only the first returned purchase is inspected; finding the product
                            // id there restores the unlock, for example after a reinstall that
                            // cleared the preferences.
                            if (list.size() > 0) {
                                System.out.println(list.get(0).toString());
                                List<String> skus = list.get(0).getSkus();
                                System.out.println(skus);
                                for (String sku : skus) {
                                    System.out.println("Checking " + sku);
                                    if (sku.equals(ALL_QUESTIONS_SKU)) {
                                        System.out.println(sku + " found.");
                                        unlock();
                                        // Stops at the first match, since unlock() only needs to
                                        // run once.
                                        break;
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onBillingServiceDisconnected() {
                    System.out.println("#onBillingServiceDisconnected");
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // A successful flow can report several purchases; each one goes through the state check in
        // handlePurchase().
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow.
            System.out.println("onPurchasesUpdated#else-if");
            System.out.println(billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The store reports the product as already owned, so the purchase is treated as proof
            // and the app is unlocked without a new flow.
            unlock();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only the PURCHASED state unlocks; a pending purchase (allowed by enablePendingPurchases)
        // does nothing here until it is reported again as purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Unlock the full app if it has not been unlocked yet.
            unlock();

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Play Billing refunds purchases that stay unacknowledged, so this is sent once
                // per purchase; no listener is passed, so its result is not checked.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, null);
            }
        }
    }

    public void buyAllQuestions() {
        // Uses the details from the earlier SKU query to build the purchase screen for that
        // product.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(WelcomeMenueActivity.this, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
    }

    private void setVisibilityOfUnlockAndBuyButton()
    {
        System.out.println("#setVisibilityOfUnlockAndBuyButton");
        System.out.println(listArray.toString());
        if (isUnlocked())
        {
            SharedPreferences prefs = getSharedPreferences("language", MODE_PRIVATE);
            String language = prefs.getString("language", "noLang");
            // Threshold and removal index depend on the German-only last row. German: 8 rows,
            // limit 6; remove index 5 (unlock), then index 4 (buy), leaving share and other apps
            // at 4 and 5. Other languages: 7 rows, limit 5; remove index 5, then 4, leaving share
            // at 4.
            while (listArray.size() > 5 + (language.equals("de") ? 1 : 0))
            {
                listArray.remove(listArray.size() - (2 + (language.equals("de") ? 1 : 0)));
            }
            // Runs only when unlocked; in the locked state the list is left as built.
            customListAdapter.notifyDataSetChanged();
        }
    }

    private boolean isUnlocked()
    {
		// Mode 0 is the same value as MODE_PRIVATE used elsewhere; unlock() writes this same store
		// and key.
		SharedPreferences settings = getSharedPreferences("unlockedPreferences", 0);
		Boolean unlocked = settings.getBoolean("isUnlocked", false);

		return unlocked;
	}

    private boolean sharedPrefIsNullOrEmpty(String preferencesName, String key)
    {
        SharedPreferences preferences = getSharedPreferences(preferencesName, MODE_PRIVATE);
        // The empty-string default makes a missing key and an empty stored value give the same
        // answer.
        String value = preferences.getString(key, "");
        return value.equals("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case (R.id.menu_button_about):
                showAbout();
                return true;
            case (R.id.menu_button_language):
                // The language cycle rebuilds the layout, so the background is set again for the
                // new views.
                changeLanguage();
                setActivityBackground();
                return true;
            case (R.id.menu_button_impressum):
                showImpressum();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showAbout()
    {
        showInfotext();
    }

    private void showDialog(String dialogContentId)
    {
        String text = "";

        SharedPreferences prefs = getSharedPreferences("language", MODE_PRIVATE);
        String language = prefs.getString("language", "noLang");

        // Builds the file name from base name, language and fixed ending, for example "impressum"
        // with "en" becomes "impressum_englishUTF8.html".
        dialogContentId = addLanguageToFilename(dialogContentId, language);
        dialogContentId += "UTF8.html";

        // A text downloaded by the live text updater takes precedence; the bundled asset with the
        // same name is only the fallback.
        if (LiveTextsUpdateHelper.Instance(getApplicationContext()).hasText(dialogContentId)) {
            Log.d(this.getClass().getSimpleName(), "Downloaded text found for " + dialogContentId);
            text = LiveTextsUpdateHelper.Instance(getApplicationContext()).getHtmlTextForFilename(dialogContentId);
        } else {
            Log.d(this.getClass().getSimpleName(), "No downloaded text found for " + dialogContentId + ". Using local version.");
            text = parseText(dialogContentId);
        }

        // Appends a grey footer with the fixed app version string, the Android SDK level and the
        // question data version from VersionHandler.
        text = String.format("%s<br><p style=\"color:#888;\">App: %s - Android: %s - Fragen: %s</p>",
                text,
                "3.3.1",
                Build.VERSION.SDK_INT,
                VersionHandler.getCurrentVersion(this));

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.info_dialog_layout);

        WebView webView = dialog.findViewById(R.id.infoDialogWebView);
        WebSettings webSettings = webView.getSettings();

        // Tablets get a larger default font size, 20 instead of 14.
        if (isTablet())
        {
            webSettings.setDefaultFontSize(20);
        }
        else
        {
            webSettings.setDefaultFontSize(14);
        }

        // Using the asset folder as the base URL lets relative links and images in the HTML
        // resolve to bundled files.
        webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link tapped in the dialog is passed to an external ACTION_VIEW handler
                // instead of loading inside the WebView.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(i);
                return true;
            }
        });

        dialog.show();
    }

    private boolean isTablet()
    {
        try
        {
            // Any failure to read the resource counts as a phone.
            return getResources().getBoolean(R.bool.is_tablet);
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    private void changeLanguage()
    {
        SharedPreferences prefs = getSharedPreferences("language", MODE_PRIVATE);
        String currentLanguage = prefs.getString("language", "noLang");
        // Cycles de → en → fr → it → de; "noLang" or any unknown value goes to "de".
        String newLanguage = "de";

        if (currentLanguage.equalsIgnoreCase("de"))
        {
            newLanguage = "en";
        }
        else if (currentLanguage.equalsIgnoreCase("fr"))
        {
            newLanguage = "it";
        }
        else if (currentLanguage.equalsIgnoreCase("en"))
        {
            newLanguage = "fr";
        }
        else if (currentLanguage.equalsIgnoreCase("it"))
        {
            newLanguage = "de";
        }

        writeLanguageToSharedPreferences(newLanguage);
        setLanguageHelper(newLanguage);
        // The whole layout is inflated again so every string is read in the new locale; this
        // replaces the old list view, so the list is cleared and refilled with a new adapter.
        setContentView(R.layout.welcome_menue_layout);
        this.setTitle(R.string.app_name);
        listArray.clear();
        fillList(listArray);
        customListAdapter.notifyDataSetChanged();
        setRandomTopImage();
        // The refill restores the locked-state rows, so the unlocked trimming must run again after
        // it.
        setVisibilityOfUnlockAndBuyButton();
        invalidateOptionsMenu();
    }



    private void writeLanguageToSharedPreferences(String newLanguage)
    {
        SharedPreferences prefs = getSharedPreferences("language", MODE_PRIVATE);
        SharedPreferences.Editor edt = prefs.edit();
        edt.putString("language", newLanguage);
        edt.commit();
    }

    public void startFavouriteQuiz()
    {
        Intent quizIntent = new Intent(this, QuizActivity.class);
        quizIntent.putExtra("category", "favourite");
        startActivity(quizIntent);
    }

    public void startRecentlyWrongQuiz()
    {
        Intent quizIntent = new Intent(this, QuizActivity.class);
        quizIntent.putExtra("category", "recentlyWronglyAnsweredQuestions");
        startActivity(quizIntent);
    }

    public void startRandomQuiz()
    {
        Intent quizIntent = new Intent(this, QuizActivity.class);
        quizIntent.putExtra("category", "exam");
        startActivity(quizIntent);
    }

    public void startCategoryChooser()
    {
        Intent chooseCategoryIntent = new Intent(this, CategoryChooseActivity.class);
        startActivity(chooseCategoryIntent);
    }

    public void restoreQuiz(String category) {
        Intent restoreQuizIntent = new Intent(this, QuizActivity.class);
        restoreQuizIntent.putExtra("category", category);
        startActivity(restoreQuizIntent);
    }

    public void tryUnlockingAllQuestions()
    {
        // Reapplies the stored locale before the dialog inflates its strings.
        setLanguage();
        if (!isUnlocked())
        {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.unlock_dialog_layout);
            Button unlockButton = dialog.findViewById(R.id.unlockButtonInDialog);
            unlockButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The entered text is checked on each button press; the trimming afterwards
                    // removes the buy and unlock rows if this press unlocked the app.
                    tryUnlockingInSharedPreferences(getApplicationContext(), dialog, ((EditText) dialog.findViewById(R.id.unlockEditText)).getText().toString());
                    setVisibilityOfUnlockAndBuyButton();
                }
            });
            dialog.show();
        }
    }

    private void tryUnlockingInSharedPreferences(Context context, Dialog dialog, String licenseKey)
    {
        // A key that matches a line of the bundled key file unlocks the app and closes the dialog.
        if (isCorrectKey(licenseKey, context))
        {
            dialog.dismiss();
            unlock();
        }
        else if (licenseKey.contains("loon642 test"))
        {
            // Text containing the fixed test phrase does not unlock anything; it only switches the
            // question updater into test mode, refreshes the background and closes the dialog.
            LiveQuestionsUpdateHelper.Instance().setTestModeOn();
            setActivityBackground();
            dialog.dismiss();
        }
        else
        {
            ((TextView) dialog.findViewById(R.id.unlockErrorTextView)).setText(getResources().getString(R.string.wrongLicenseKey));
        }
    }

    private void unlock() {
        System.out.println("#unlock");
        System.out.println("is unlocked: " + isUnlocked());
        // The write happens only once; later calls skip it but still trim the list.
        if (!isUnlocked()) {
            System.out.println("Is not unlocked. Unlocking now");

            SharedPreferences prefs = getSharedPreferences("unlockedPreferences", 0);
            SharedPreferences.Editor edt = prefs.edit();
            edt.putBoolean("isUnlocked", true);
            System.out.println("#unlock before commit.");
            edt.commit();
            System.out.println("#unlock after commit.");
        }

        // This is always called, whether or not we *just* unlocked it.
        System.out.println("Before calling setVisibilityOf... in #unlockMethod");
        // Runs on every call, so callers such as the billing restore path update the list even
        // when the flag was already set.
        setVisibilityOfUnlockAndBuyButton();
    }

    private static boolean isCorrectKey(String licenseKey, Context context)
    {
        AssetManager assetManager = context.getAssets();
        String fileString = "lizenzschluessel_app";
        String line;
        InputStream inputStream = null;
        ArrayList<String> allAllowedKeys = new ArrayList<String>();

        try
        {
            inputStream = assetManager.open(fileString);
            // Reads the bundled key file as ISO-8859-1, one allowed key per line.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("ISO-8859-1")));

            while ((line = bufferedReader.readLine()) != null)
            {
                allAllowedKeys.add(line);
            }
        }
        catch (IOException e)
        {

        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {

            }
        }

        for (String currentKey : allAllowedKeys)
        {
            // Requires an exact, case-sensitive match with a whole line; surrounding spaces in the
            // input make the check fail.
            if (currentKey.equals(licenseKey))
            {
                return true;
            }
        }

        return false;
    }

    private void share()
    {
        // Sends plain text through the system chooser, with the app name as subject and the
        // localized share text as body.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String shareBody = getResources().getString(R.string.shareBody);
        String shareSubject = getResources().getString(R.string.app_name);
        String shareChooser = getResources().getString(R.string.shareVia);

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, shareChooser));
    }

    private void openOtherAppsDialog()
    {
        // Uses the same localized HTML dialog as the info texts, with the "other_apps" base name.
        showDialog("other_apps");
    }

    @Override
    public void showLiveUpdatePopUpEvent(final String title, final String text) {
        // Posted to the UI thread so the updater can report from any thread; dialogs must be built
        // and shown there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(WelcomeMenueActivity.this);
                alertDialog.setTitle(title);
                alertDialog.setMessage(text);
                // The button only closes the dialog.
                alertDialog.setNeutralButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }
        });
    }

    void logError(String msg) {
        // Writes to the error log under this class's tag.
        Log.e(TAG, msg);
    }
}
