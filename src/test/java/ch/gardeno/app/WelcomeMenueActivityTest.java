package ch.gardeno.app;

import android.content.ClipData;
import android.content.Context;
import android.os.Looper;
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
        ListAdapter menu = openMenu();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            entries.add(((ClipData.Item) menu.getItem(i)).getText().toString());
        }
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList(context.getString(R.string.kategorien), context.getString(R.string.zufaellig),
                context.getString(R.string.recent), context.getString(R.string.recentlyWronglyAnsweredQuestions),
                context.getString(R.string.buy), context.getString(R.string.unlock), context.getString(R.string.recommend)), entries);
        assertTrue(menu.isEnabled(0) && menu.isEnabled(1) && menu.isEnabled(4));
        assertFalse(menu.isEnabled(2));
        assertFalse(menu.isEnabled(3));
    }

    @Test
    public void enablesFavouritesAndRecentlyWrongOnceStored() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("favouritePreferences", 0).edit().putString("favouriteQuestions", "3,").commit();
        context.getSharedPreferences("recentlyWrongQuestionsPreferences", 0).edit().putString("recentlyWrongQuestions", "5,").commit();
        ListAdapter menu = openMenu();
        assertTrue(menu.isEnabled(2));
        assertTrue(menu.isEnabled(3));
    }

    private static ListAdapter openMenu() {
        WelcomeMenueActivity activity = Robolectric.buildActivity(WelcomeMenueActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) activity.findViewById(R.id.welcomeListView)).getAdapter();
    }
}
