/*
 * Shows a splash screen for five seconds before opening the welcome menu. If the unlocked
 * preference is set, it goes to the menu at once without inflating a layout. A tap anywhere on the
 * layout skips the wait, and a tap on the link image opens a web page and then the welcome menu.
 * The timer and the touch handlers share welcomeAlreadyStarted so the menu is not started twice.
 */
package ch.gardeno.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

public class SplashActivity extends Activity {

    ActionBar actionBar;
    CountDownTimer timer;
    /**
     * Set by startWelcomeActivity and checked in onFinish, guarding against a second welcome menu.
     */
    boolean welcomeAlreadyStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();

        // When unlocked, timer stays null and no listeners are attached, so nothing later calls
        // timer.cancel.
        if(isUnlocked()) {
            startWelcomeActivity();
        } else {

            setContentView(R.layout.splash_layout);

            setTitle(R.string.app_name);
            actionBar = getActionBar();
            actionBar.setHomeButtonEnabled(false);
            actionBar.hide();

            setViewsOnTapListener();
            startTimer();
        }
    }


    private void setOrientation() {
        if(!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    private void setViewsOnTapListener() {
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the finger-up event acts, so one tap starts the menu once; returning true
                // consumes every touch event.
                if(event.getAction()==MotionEvent.ACTION_UP) {
                    // Cancelling first keeps onFinish from also firing after this tap.
                    timer.cancel();
                    startWelcomeActivity();
                }
                return true;
            }
        };


        View splashLayout = findViewById(R.id.splashLayout);
        splashLayout.setOnTouchListener(onTouchListener);

        View linkImageView = findViewById(R.id.linkImageView);
        linkImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction()==MotionEvent.ACTION_UP) {
                    timer.cancel();
                    openBootsschulenLink();
                    startWelcomeActivity();
                }
                return true;
            }
        });

    }


    private void startTimer() {
        // 5 seconds
        timer = new CountDownTimer(5000, 5000) {
            // Interval and total are both 5000 ms and onTick is empty, so only onFinish matters,
            // starting the menu after five seconds.
            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                // prevent spawning of two WelcomeMenuActivity
                if(!welcomeAlreadyStarted) {
                    startWelcomeActivity();
                }
            }
        }.start();
    }


    private void startWelcomeActivity() {
        welcomeAlreadyStarted = true;
        Intent intent = new Intent(this, WelcomeMenueActivity.class);
        // The splash is not finished, so it stays below the menu in the back stack.
        startActivity(intent);
    }


    private void openBootsschulenLink() {
        Uri web_url = Uri.parse( "http://www.sailing-academy.example" );
        Intent intent = new Intent( Intent.ACTION_VIEW, web_url);
        startActivity(intent);
    }


    private boolean isUnlocked() {
        SharedPreferences unlockedPreferences = getSharedPreferences("unlockedPreferences", MODE_PRIVATE);
        return unlockedPreferences.getBoolean("isUnlocked", false);
    }


    @Override
    public void onBackPressed() {
        // Back ends the whole process rather than only this activity.
        System.exit(0);
    }
}
