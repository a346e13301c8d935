/*
 * Picks the screen background each time a subclass activity resumes: a separate drawable when the
 * live-update helper reports a test device, and the normal one otherwise. Each subclass supplies
 * the target layout.
 */
package ch.gardeno.app;

import android.app.Activity;
import android.view.ViewGroup;

import ch.gardeno.liveupdate.LiveQuestionsUpdateHelper;

public abstract class ActivitySuperClass extends Activity {

    /**
     * called when activity starts over again!
     */
    @Override
    protected void onResume() {
        super.onResume();
        setActivityBackground();
    }

    protected void setActivityBackground() {
        // test devices get their own background
        if (LiveQuestionsUpdateHelper.Instance().isTestDevice()) {
            getBackgroundLayout().setBackgroundResource(R.drawable.background_testdevice);
        } else {
            getBackgroundLayout().setBackgroundResource(R.drawable.background);
        }
    }


    /**
     * Called from onResume and dereferenced without a null check, so it must return a view that
     * exists after setContentView.
     */
    protected abstract ViewGroup getBackgroundLayout();

}
