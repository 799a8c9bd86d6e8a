/*
 * Full-screen waiting screen that turns Wi-Fi on and then moves to fltransjn2. onResume starts one
 * worker thread that waits 3 s, enables Wi-Fi, shows the waiting text on the main thread, waits 3
 * s more, then opens fltransjn2 and finishes this screen. onPause interrupts the worker, so
 * leaving early either finishes this screen from the catch or skips the launch.
 */
package com.zenrozo.filetransfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

public class fltrjhelp2 extends Activity {

    public Thread worker = null;
    public TextView statusText;
    public WifiManager wifiManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wifihelp);
        statusText = (TextView) findViewById(R.id.txt);
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Clearing the field lets a later onResume start a new worker.
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        wifiManager.setWifiEnabled(true);
                        // The text view is updated on the main thread, never from the worker
                        // itself.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                statusText.setText(getString(R.string.plzwtld));
                            }
                        });
                        Thread.sleep(3000);
                        // An interrupt arriving just after the second sleep only sets the flag, so
                        // it is checked here before opening the next screen.
                        if (!Thread.currentThread().isInterrupted()) {
                            Intent jnIntent = new Intent(fltrjhelp2.this, fltransjn2.class);
                            fltrjhelp2.this.startActivity(jnIntent);
                            finish();
                        }
                    } catch (InterruptedException e) {
                        finish();
                    }
                }
            });
            worker.start();
        }
        super.onResume();
    }
}
