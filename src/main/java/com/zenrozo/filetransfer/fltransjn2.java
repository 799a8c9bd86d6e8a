/*
 * Shows the progress of a file transfer run by the fljn2forg service, and lets the user pick a
 * device, retry or quit. onCreate binds the views and starts the service with a start action.
 * onResume starts a background thread that posts updateTask to the main-thread handler about once
 * a second, and onPause interrupts that thread. Each tick reads static fields of fljn2forg and
 * updates the views and dialogs. Int fields set to 0 or 1 latch events so each one reacts once.
 * The back, refresh, disconnect and restart paths stop the service by sending it an intent with a
 * stop action.
 */
package com.zenrozo.filetransfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.filelist.JnDialogCancelListener;
import app.filelist.ServerSelectListener;
import app.filelist.ClearSelectionListener;
import app.filelist.StopFljnServiceListener;
import app.filelist.NoOpDismissListener;
import app.filelist.StopFljnServiceClickListener;

public class fltransjn2 extends Activity {

    public ImageButton refreshButton;

    public TextView statusText;
    public TextView percentText;

    public ImageView animImageA;
    public ImageView animImageB;
    public ImageView animImageC;

    public ProgressBar progressBar;
    public ProgressBar progressBarC;
    public ProgressBar progressBarB;

    public ConstraintLayout animLayout;

    /**
     * These 0/1 flags only ever go from 0 to 1 inside updateTask. The exception is
     * deviceDialogShown, which the refresh button resets to 0.
     */
    public int restartShown = 0;
    public int sendingStarted = 0;
    public int disconnectedFlag = 0;
    public int deviceDialogShown = 0;
    /**
     * 0 means no connection wait is running. When status 4 sets it to 1, the same tick raises it
     * to 2, and each later tick adds 1 until it reaches 15. It gets there 13 ticks after status 4,
     * and the timeout branch fires on the tick after that, about 14 seconds in. A new status 4
     * restarts the count at 1.
     */
    public int waitSeconds = 0;
    /**
     * Holds only the connect hint dialog, so that the start of sending or a timeout can cancel it.
     */
    public AlertDialog dialog = null;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. Runnables posted from pollThread therefore run on the UI thread.
     */
    public Handler handler = new Handler();
    /**
     * Non-null only between onResume and onPause. The null check in onResume keeps it to a single
     * polling thread.
     */
    public Thread pollThread = null;

    // Run on the UI thread once a second to reflect the service state
    public Runnable updateTask = new Runnable() {
        @Override
        public void run() {

            // The animation runs in a four-tick cycle: steps 0, 1 and 2 reveal A, B and C in turn,
            // and step 3 hides all three. At step 3, animStep is set to -1 so that the increment
            // below brings it back to 0.
            if (sendingStarted == 1) {
                if (animStep == 0) {
                    animImageA.setVisibility(View.VISIBLE);
                } else if (animStep == 1) {
                    animImageB.setVisibility(View.VISIBLE);
                } else if (animStep == 2) {
                    animImageC.setVisibility(View.VISIBLE);
                } else if (animStep == 3) {
                    animImageC.setVisibility(View.INVISIBLE);
                    animImageB.setVisibility(View.INVISIBLE);
                    animImageA.setVisibility(View.INVISIBLE);
                    animStep = -1;
                }
                animStep = animStep + 1;
            }

            // restartShown latches, so a lasting error shows the restart dialog once instead of
            // every second.
            if (fljn2forg.errorFlag.get() == 1 && restartShown == 0) {
                restartShown = 1;
                showRestartDialog();
            }

            // sendingStarted and disconnectedFlag also latch. Each phase change reacts only on
            // the first tick that sees it.
            if (fljn2forg.connectionState == 1 && sendingStarted == 0) {
                sendingStarted = 1;
                refreshButton.setEnabled(false);
                refreshButton.setVisibility(View.INVISIBLE);
                progressBarB.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.snding));
                percentText.setText("0%");
                animLayout.setVisibility(View.VISIBLE);
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
            } else if (fljn2forg.connectionState == 2 && disconnectedFlag == 0) {
                disconnectedFlag = 1;
                Toast.makeText(fltransjn2.this, getString(R.string.discntd), Toast.LENGTH_LONG).show();
                android.app.AlertDialog.Builder extbuilder = new android.app.AlertDialog.Builder(fltransjn2.this);
                extbuilder.setMessage(getString(R.string.dicontdext)).setCancelable(true);
                extbuilder.setPositiveButton(getString(R.string.ext), new StopFljnServiceListener(fltransjn2.this));
                extbuilder.setNegativeButton(getString(R.string.cancel), new NoOpDismissListener(fltransjn2.this));
                extbuilder.create().show();
            }

            // The status is copied once per tick. Codes 1 to 4 are consumed by writing 0 back, so
            // each posted event is handled once. Codes 6 and 7 are left as they are, so the
            // progress views are rewritten every tick until the service changes the code.
            int status = fljn2forg.status;
            if (status == 1) {
                fljn2forg.status = 0;
                statusText.setTextColor(Color.BLACK);
                statusText.setText(getString(R.string.seaforcvr));
            } else if (status == 2) {
                fljn2forg.status = 0;
                showRestartDialog();
            } else if (status == 3) {
                fljn2forg.status = 0;
                statusText.setText(getString(R.string.nodevfou));
            } else if (status == 4) {
                fljn2forg.status = 0;
                if (sendingStarted == 0) {
                    // Starts the timeout count described at waitSeconds, but only before sending
                    // has begun.
                    waitSeconds = 1;
                    // The static connectHintShown stops repeated status-4 events from stacking more
                    // connect dialogs.
                    if (MainActivity.connectHintShown == 0) {
                        MainActivity.connectHintShown = 1;
                        AlertDialog.Builder ab = new AlertDialog.Builder(fltransjn2.this);
                        ab.setCancelable(true);
                        ab.setPositiveButton(getString(R.string.gotit), new ClearSelectionListener(fltransjn2.this));
                        dialog = ab.create();
                        View childView = getLayoutInflater().inflate(R.layout.imgtxtalert, null);
                        dialog.setView(childView);

                        TextView dialogText = (TextView) childView.findViewById(R.id.txt);
                        dialogText.setText(getString(R.string.connect) + "\n\n" + getString(R.string.inacp));
                        dialog.show();
                    }
                }
            } else if (status == 6) {
                percentText.setText(fljn2forg.percentText);
                progressBar.setProgress(fljn2forg.progressPercent);
                statusText.setText(fljn2forg.sizeText);
            } else if (status == 7) {
                percentText.setText(fljn2forg.percentText);
                progressBar.setProgress(fljn2forg.progressPercent);
                statusText.setText(getString(R.string.compltd));
            }

            // Once the count reaches 15 without sending starting, the refresh button comes back
            // and any connect hint is dismissed. This branch does not stop counting or reset
            // waitSeconds, so it runs again on every later tick while sendingStarted stays 0.
            if (sendingStarted == 0 && waitSeconds >= 15) {
                progressBarB.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.contime));
                refreshButton.setEnabled(true);
                refreshButton.setVisibility(View.VISIBLE);
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
            } else if (sendingStarted == 0 && waitSeconds != 0) {
                waitSeconds = waitSeconds + 1;
            }

            // deviceDialogShown keeps the device list from reopening every tick. The refresh button
            // sets it back to 0.
            if (fljn2forg.peersListed == 1 && deviceDialogShown == 0) {
                deviceDialogShown = 1;
                try {
                    refreshButton.setVisibility(View.VISIBLE);
                    progressBarC.setVisibility(View.INVISIBLE);
                    statusText.setText("");
                    // An empty list, or one containing a null entry, is treated as no device
                    // found. In either case the selection dialog is not shown.
                    if (fljn2forg.deviceNames.contains(null) || fljn2forg.deviceNames.isEmpty()) {
                        fljn2forg.status = 0;
                        statusText.setText(getString(R.string.nodevfou));
                    } else {
                        // The names are turned into an array because the AlertDialog item list
                        // takes a CharSequence[]. ServerSelectListener receives the index of the
                        // chosen item.
                        CharSequence[] devnames = fljn2forg.deviceNames.toArray(new CharSequence[0]);
                        AlertDialog.Builder cb = new AlertDialog.Builder(fltransjn2.this);
                        cb.setTitle(getString(R.string.seldev));
                        cb.setItems(devnames, new ServerSelectListener(fltransjn2.this));
                        cb.show();
                    }
                } catch (NullPointerException | WindowManager.BadTokenException e) {
                }
            }
        }
    };

    /**
     * Shows a dialog that cannot be cancelled. Its only button stops the service and finishes the
     * activity. It is reached from the errorFlag latch and from status 2, which has no latch of
     * its own.
     */
    public final void showRestartDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setCancelable(false);
        ab.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent stopIntent = new Intent(fltransjn2.this, fljn2forg.class);
                stopIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                startService(stopIntent);
                fltransjn2.this.finish();
                dialog.cancel();
            }
        });
        AlertDialog restartDialog = ab.create();
        View childView = getLayoutInflater().inflate(R.layout.imgtxtalert, null);
        restartDialog.setView(childView);
        ImageView dialogIcon = (ImageView) childView.findViewById(R.id.img);
        TextView dialogText = (TextView) childView.findViewById(R.id.txt);
        // The icon and text go into the shared imgtxtalert layout, which is also used by the
        // connect hint dialog.
        dialogIcon.setImageDrawable(getResources().getDrawable(R.drawable.hotspotico));
        dialogText.setText(getString(R.string.reapp));
        restartDialog.show();
    }

    /**
     * Back does not close the activity directly. It asks for confirmation: the exit button hands
     * off to StopFljnServiceClickListener, and cancel to JnDialogCancelListener.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(getString(R.string.douwnt));
        ab.setCancelable(true);
        ab.setPositiveButton(getString(R.string.ext), new StopFljnServiceClickListener(fltransjn2.this));
        ab.setNegativeButton(getString(R.string.cancel), new JnDialogCancelListener(fltransjn2.this));
        ab.create().show();
    }

    /**
     * Static, so its value outlives an activity instance. onCreate sets it back to 0 so each new
     * screen starts its animation at image A.
     */
    public static int animStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 23 the status bar is drawn white with dark icons, using
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. Older versions go full screen instead, hiding the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_fltransjn2);

        statusText = (TextView) findViewById(R.id.waittxt);
        percentText = (TextView) findViewById(R.id.pervalue);
        refreshButton = (ImageButton) findViewById(R.id.refresh);
        animImageA = (ImageView) findViewById(R.id.ania);
        animImageB = (ImageView) findViewById(R.id.anib);
        animImageC = (ImageView) findViewById(R.id.anic);
        progressBar = (ProgressBar) findViewById(R.id.probar);
        progressBarC = (ProgressBar) findViewById(R.id.probarc);
        progressBarB = (ProgressBar) findViewById(R.id.probarb);
        animLayout = (ConstraintLayout) findViewById(R.id.rvani);
        animStep = 0;

        // The service is started before any polling begins. onResume runs after onCreate, so the
        // first tick already sees a service that has been asked to start.
        Intent startIntent = new Intent(fltransjn2.this,fljn2forg.class);
        startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
        startService(startIntent);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh is allowed only once peers are loaded and connectRequest is 0. The
                // discovery flags are then cleared so the service can search again. In any other
                // state, the service is stopped and the help screen opens.
                if (fljn2forg.peersListed == 1 && fljn2forg.connectRequest == 0) {
                    refreshButton.setVisibility(View.INVISIBLE);
                    statusText.setTextColor(Color.RED);
                    statusText.setText(getString(R.string.refresh));
                    progressBarC.setVisibility(View.VISIBLE);
                    fljn2forg.discoverySucceeded = 0;
                    fljn2forg.discoveryStarted = 0;
                    fljn2forg.peersListed = 0;
                    fljn2forg.connectRequest = 0;
                    fljn2forg.connectIssued = 0;
                    fljn2forg.status = 0;
                    deviceDialogShown = 0;
                } else {
                    // Any other state counts as giving up: the service is stopped, the help screen
                    // is opened, and this activity finishes so that back does not return to it.
                    Intent stopIntent = new Intent(fltransjn2.this, fljn2forg.class);
                    stopIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                    startService(stopIntent);
                    Intent helpIntent = new Intent(fltransjn2.this, fltrjhelp2.class);
                    startActivity(helpIntent);
                    fltransjn2.this.finish();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Interrupting the thread ends its loop. A sleep in progress throws InterruptedException,
        // and the catch restores the flag. Setting the field to null lets onResume create a fresh
        // thread.
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (pollThread == null) {
            pollThread = new Thread() {
                @Override
                public void run() {
                    // The loop sleeps before posting, so the first update comes about one second
                    // after onResume.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(1000);
                            handler.post(updateTask);
                        } catch (InterruptedException e) {
                            // Catching InterruptedException clears the thread's interrupt flag.
                            // Setting it again makes the while condition fail, so the thread
                            // exits.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                            // Any other exception is ignored and polling goes on with the next
                            // sleep.
                            continue;
                        }
                    }
                }
            };
            pollThread.start();
        }
        super.onResume();
    }

}
