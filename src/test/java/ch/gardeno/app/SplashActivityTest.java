/*
 * Checks how the splash screen moves on: after five seconds it starts the welcome menu exactly
 * once; a tap starts it at once and the timer adds no second start; the link image starts the menu
 * and then a view intent for the link; and an unlocked app shows no splash layout and goes
 * straight to the menu.
 */
package ch.gardeno.app;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void movesOnToTheWelcomeMenuAfterFiveSeconds() {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // After 4.9 simulated seconds nothing has started; 0.2 more crosses the five-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(splash.getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(WelcomeMenueActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        // A second read returns null, so the menu was started only once.
        assertNull(splash.getNextStartedActivity());
    }

    @Test
    public void movesOnAtATapAndTheTimerStartsNoSecondMenu() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A single ACTION_UP at (1, 1) is dispatched straight to the layout as the tap.
        activity.findViewById(R.id.splashLayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        ShadowActivity splash = shadowOf(activity);
        assertEquals(WelcomeMenueActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        // Six seconds passes the timer's due time, and no further intent appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(splash.getNextStartedActivity());
    }

    @Test
    public void theLinkImageAlsoOpensTheSchoolsLinkAndAnUnlockedAppSkipsTheSplash() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.linkImageView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowActivity splash = shadowOf(activity);
        assertEquals(WelcomeMenueActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        // The menu intent is read first, then the view intent, following start order.
        Intent web = splash.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.sailing-academy.example", web.getDataString());

        // With the unlock flag committed, the next splash never inflates its layout.
        activity.getSharedPreferences("unlockedPreferences", 0).edit().putBoolean("isUnlocked", true).commit();
        SplashActivity unlocked = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(unlocked.findViewById(R.id.splashLayout));
        assertEquals(WelcomeMenueActivity.class.getName(), shadowOf(unlocked).getNextStartedActivity().getComponent().getClassName());
    }
}
