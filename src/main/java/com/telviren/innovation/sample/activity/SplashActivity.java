/*
 * Splash screen that waits one second and then routes the user. If the stored TIME_SESSION
 * timestamp is a day or more old, it opens LoginActivity and clears the saved session keys;
 * otherwise it opens SelectTypeActivity. The pending task is removed in onDestroy so it cannot run
 * after the activity is gone.
 */
package com.telviren.innovation.sample.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.prefs.SharedPrefsHelper;

public class SplashActivity extends BaseActivity {

    /**
     * Created with the constructing thread's looper, the main thread for an activity, so the
     * routing runnable runs on the UI thread.
     */
    private final Handler handler = new Handler();

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void openSelectType() {
        Intent intent = new Intent(this, SelectTypeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Removes the five session keys kept in SharedPrefsHelper, and runs after openLogin has
     * already started the login screen.
     */
    private void clearSession() {
        SharedPrefsHelper.getInstance().remove("ACCESS_TOKEN");
        SharedPrefsHelper.getInstance().remove("TOKEN_KEY");
        SharedPrefsHelper.getInstance().remove("TOKEN_ID");
        SharedPrefsHelper.getInstance().remove("EMAIL");
        SharedPrefsHelper.getInstance().remove("TIME_SESSION");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A missing key reads as 0, so diff is the whole current epoch time and exceeds
                // one day, which sends a first launch to login.
                long lastSession = SharedPrefsHelper.getInstance().get("TIME_SESSION", Long.class);
                long currentTime = System.currentTimeMillis();
                long diff = currentTime - lastSession;
                // the session expires after one day
                if (diff >= 24 * 60 * 60 * 1000) {
                    openLogin();
                    SplashActivity.this.clearSession();
                } else {
                    openSelectType();
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
