/*
 * Checks the welcome menu's list under Robolectric: its seven entries in order, which of them are
 * enabled, and the header image. Favourites and recently wrong answers are disabled when nothing
 * is stored and become enabled once shared preferences hold question lists for them.
 */
package ch.gardeno.app;

import android.content.ClipData;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeMenueActivityTest {

    @Test
    public void listsItsEntriesWithFavouritesAndRecentlyWrongGreyWhileNoneAreStored() {
        WelcomeMenueActivity activity = openMenu();
        ListAdapter menu = ((ListView) activity.findViewById(R.id.welcomeListView)).getAdapter();
        List<String> entries = new ArrayList<>();
        // The adapter's items are ClipData.Item objects, and only their text is compared.
        for (int i = 0; i < menu.getCount(); i++) {
            entries.add(((ClipData.Item) menu.getItem(i)).getText().toString());
        }
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList(context.getString(R.string.kategorien), context.getString(R.string.zufaellig),
                context.getString(R.string.recent), context.getString(R.string.recentlyWronglyAnsweredQuestions),
                context.getString(R.string.buy), context.getString(R.string.unlock), context.getString(R.string.recommend)), entries);
        // With empty preferences, positions 2 (favourites) and 3 (recently wrong) are disabled,
        // while the other entries checked here are enabled.
        assertTrue(menu.isEnabled(0) && menu.isEnabled(1) && menu.isEnabled(4));
        assertFalse(menu.isEnabled(2));
        assertFalse(menu.isEnabled(3));
        ImageView top = activity.findViewById(R.id.welcomeTopImageView);
        // The assertion accepts any one of five top drawables, so the test holds whichever of them
        // the activity shows.
        assertTrue(Arrays.asList(R.drawable.top1, R.drawable.top2, R.drawable.top4, R.drawable.top5, R.drawable.top7)
                .contains(shadowOf(top.getDrawable()).getCreatedFromResId()));
    }

    @Test
    public void enablesFavouritesAndRecentlyWrongOnceStored() {
        Context context = RuntimeEnvironment.getApplication();
        // The file names, keys and comma-terminated id lists are written before the menu opens.
        // commit writes them synchronously, so the new activity reads them on start.
        context.getSharedPreferences("favouritePreferences", 0).edit().putString("favouriteQuestions", "3,").commit();
        context.getSharedPreferences("recentlyWrongQuestionsPreferences", 0).edit().putString("recentlyWrongQuestions", "5,").commit();
        ListAdapter menu = ((ListView) openMenu().findViewById(R.id.welcomeListView)).getAdapter();
        assertTrue(menu.isEnabled(2));
        assertTrue(menu.isEnabled(3));
    }

    private static WelcomeMenueActivity openMenu() {
        // setup runs the lifecycle through resume, and idling lets posted work, such as filling
        // the list, finish.
        WelcomeMenueActivity activity = Robolectric.buildActivity(WelcomeMenueActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
