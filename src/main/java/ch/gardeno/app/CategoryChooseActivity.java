/*
 * Shows the quiz categories and starts a quiz for the one tapped. onCreate fixes the screen
 * orientation and applies the saved language before inflating the layout, so the inflated strings
 * use that language. It then picks a random header image and fills the list with seven localized
 * category titles. A tap maps the row position to a category key and passes that key to
 * QuizActivity as the "category" extra. The action-bar Up button goes back to
 * WelcomeMenueActivity, and the superclass sets the background on every resume.
 */
package ch.gardeno.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ClipData;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;

import ch.gardeno.app.ListViewAdapters.CustomListViewAdapterStandard;
import ch.gardeno.util.RandomTopImageProvider;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("NewApi")
public class CategoryChooseActivity extends ActivitySuperClass {

    ActionBar actionBar;
    /**
     * The adapter's backing list, filled once in onCreate; its order defines the row positions
     * that startQuiz maps to category keys.
     */
    private ArrayList<ClipData.Item> listArray = new ArrayList<ClipData.Item>();
    private CustomListViewAdapterStandard customListAdapter;
    private RandomTopImageProvider randomTopImageProvider = new RandomTopImageProvider(); // picks a random image for the top


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setOrientation(); // must be called before setContentView
        setLanguage(); // must be called before setContentView

        setContentView(R.layout.category_choose_layout);
        setTitle(R.string.title_activity_category_choose);


        // The theme must provide an action bar, because the result is used below without a null
        // check.
        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Shows the Up arrow without the home icon; taps on it arrive as android.R.id.home in
        // onOptionsItemSelected.
        actionBar.setDisplayShowHomeEnabled(false);

        setRandomTopImage();

        fillList(listArray);
    }

    /**
     * locks phones in portrait mode and tablets in landscape mode.
     */
    private void setOrientation() {
        // check if device is tablet
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            //if it is no tablet, then activate portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * fills the category list and sets its click handler
     */
    private void fillList(final ArrayList<ClipData.Item> list) {
        addInitialItemsToList(list);

        ListView listView = findViewById(R.id.categoryListView);

        customListAdapter = new CustomListViewAdapterStandard(this, R.layout.list_view_entry, list);
        listView.setAdapter(customListAdapter);

        // on Item set onClickListener; (on item choose, start new activity and
        // transfer chosenCategory)
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                startQuiz(position);

            }

        });
    }


    /**
     * The order of these entries must match the cases in startQuiz. The fourth entry, position 3,
     * opens "signs400".
     */
    private void addInitialItemsToList(final ArrayList<ClipData.Item> list) {
        list.add(new ClipData.Item(getString(R.string.category100)));
        list.add(new ClipData.Item(getString(R.string.category200)));
        list.add(new ClipData.Item(getString(R.string.category300)));
        list.add(new ClipData.Item(getString(R.string.category400)));
        list.add(new ClipData.Item(getString(R.string.category500)));
        list.add(new ClipData.Item(getString(R.string.category600)));
        list.add(new ClipData.Item(getString(R.string.category700)));
    }


    public void setRandomTopImage(){
        ImageView iv = findViewById(R.id.categoriesTopImageView);
        // Layouts that lack the header image view are left unchanged.
        if(iv == null)
            return;
        iv.setImageResource(randomTopImageProvider.getImageId(getApplicationContext(), 3, 6, 8, 9, 10));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected ViewGroup getBackgroundLayout() {
        return findViewById(R.id.categoryChooseBackgroundRelativeLayout);
    }

    /**
     * called when activity starts over again!
     */
    @Override
    protected void onResume() {
        // super.onResume sets the background first; the locale is then applied again so that
        // resources read afterwards follow the stored language.
        super.onResume();
        setLanguage();
    }

    private void setLanguage() {
        SharedPreferences sp = getSharedPreferences("language", Context.MODE_PRIVATE);
        // When no language has been saved, the fallback string is passed to Locale unchanged.
        String language = sp.getString("language", "noLang");
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        getResources().updateConfiguration(conf, null);

    }


    private void startQuiz(final int position) {

        // The initial value also covers positions outside 0 to 6, which fall through the default
        // branch unchanged.
        String categoryString = "expressions100";

        switch (position) {
            case 0:
                categoryString = "expressions100";
                break;
            case 1:
                categoryString = "weather200";
                break;
            case 2:
                categoryString = "law300";
                break;
            case 3:
                categoryString = "signs400";
                break;
            case 4:
                categoryString = "seamanship500";
                break;
            case 5:
                categoryString = "duane600";
                break;
            case 6:
                categoryString = "borders700";
                break;
            default:
                break;
        }

        Intent newActivity = new Intent(this, QuizActivity.class);
        // QuizActivity receives the category under the "category" key, for example "law300" for
        // row position 2.
        newActivity.putExtra("category", categoryString);
        startActivity(newActivity);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false shows no options menu; the action-bar Up button still reaches
        // onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                Intent newIntent = new Intent(this, WelcomeMenueActivity.class);
                // CLEAR_TOP removes any activities above an existing welcome screen in the task,
                // and finish() closes this screen so Back does not return to it.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
