/*
 * Starts the app the way a device would and prints each screen as indented text, asserting
 * nothing. start takes the launch intent, opens that activity, advances the main looper five
 * simulated seconds, then opens the intent the first activity started. open builds an activity
 * from an intent, idles the looper and prints its view tree and any showing dialog; print walks
 * that tree depth first.
 */
package ch.gardeno.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: run it with `mvn -q test -Dtest=AppStart`. It starts the app from its
 * launcher intent as a device would, lets the splash's 5 seconds pass, follows the started intent
 * into the welcome menu and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = open(launch);
        // Runs every main-looper task due within five simulated seconds, so a start the first
        // screen scheduled has happened before the next line reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        open(shadowOf(splash).getNextStartedActivity());
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling lets work posted during setup, such as dialogs or list fills, run before anything
        // is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getSimpleName() + ": \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        // getLatestDialog returns the newest dialog created so far, so the isShowing check keeps a
        // dismissed one from being printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        return activity;
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // ListView and WebView are tested before the generic ViewGroup branch because both are
        // ViewGroups and would otherwise be walked child by child.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Rows are read from the adapter rather than from child views, so rows off screen
            // print too; each item is cast to ClipData.Item.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "- " + ((ClipData.Item) list.getAdapter().getItem(i)).getText()
                        + (list.getAdapter().isEnabled(i) ? "" : "  (grey, disabled)"));
            }
        } else if (view instanceof WebView) {
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            // Each tag becomes a space and whitespace runs collapse, e.g. "<b>Info</b> text"
            // prints as "Info text".
            System.out.println(indent + html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
