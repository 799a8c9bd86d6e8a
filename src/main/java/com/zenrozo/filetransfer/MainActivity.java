/*
 * Launch screen that goes full screen, opens and at once closes an install referrer connection on
 * the first run after install, then starts fltranshome and finishes itself. The first launch in a
 * process waits 900 ms on the splash layout, while later launches forward at once. The paused
 * field, set in onPause and cleared in onResume, stops the forward if the screen is no longer in
 * front, and the activity finishes either way.
 */
package com.zenrozo.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class MainActivity extends Activity {
    public int paused=0;
    /**
     * Static, so it lasts for the life of the process: once one splash has run, every later
     * onCreate skips the delay.
     */
    public static int splashStarted=0;
    public static int connectHintShown=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        SharedPreferences prefs = getSharedPreferences("buttons", MODE_PRIVATE);

        // A RuntimeException from the preference or referrer setup is swallowed so the launch
        // still goes on.
        try {
            // The key defaults to true when absent, so only the first run after install or a data
            // clear enters; it is saved as false before connecting, so a failed connection is
            // never tried again.
            if (prefs.getBoolean("onceainstall", true)) {
                //first install
                prefs.edit().putBoolean("onceainstall", false).apply();

                final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        // Close the referrer connection once setup has finished
                        referrerClient.endConnection();
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {

                    }
                });
            }
        }catch(RuntimeException e){}

        if(splashStarted==0){// first start in this process shows the splash delay
            splashStarted++;
            // Equal duration and interval give a single onFinish after 900 ms and no useful ticks.
            new CountDownTimer(900, 900) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // If the user left during the wait, paused is 1 and no home screen opens, yet
                    // this activity still finishes.
                    if(paused==0) {
                        Intent i = new Intent(MainActivity.this, fltranshome.class);
                        startActivity(i);
                    }
                    finish();
                }
            }.start();
        }
        else{
            if(paused==0) {
                Intent i = new Intent(MainActivity.this, fltranshome.class);
                startActivity(i);
            }
            finish();
        }

    }

    @Override
    public void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        paused=1;
        super.onPause();
    }

    @Override
    public void onResume() {
        paused=0;
        super.onResume();
    }

}
