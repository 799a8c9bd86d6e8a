/*
 * Runs the receiving screen. It starts the fljn4forg service, then, while the activity is in the
 * foreground, a background thread posts uiUpdater to the main thread once a second. Each tick
 * reads static fields of fljn4forg (status, groupStage, errorFlag, peersLoaded, deviceNames and
 * the progress values) and turns their changes into text, progress bars, a looping three-image
 * animation and dialogs. Int fields on the activity act as 0/1 latches so each one-shot reaction
 * fires once. The refresh button either resets the fljn4forg discovery fields so discovery runs
 * again, or stops the service and opens the help screen.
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

import app.filelist.DialogCancelListener;
import app.filelist.DeviceSelectListener;
import app.filelist.ClearPendingListener;
import app.filelist.StopServiceListener;
import app.filelist.DialogDismissListener;
import app.filelist.ExitServiceListener;

public class fltransjn4 extends Activity {
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * activity, the main thread; that is why uiUpdater can touch views.
     */
    public Handler handler = new Handler();
    public Thread pollThread;
    /**
     * Static, so one animation position is shared by every instance of this activity in the
     * process; uiUpdater cycles it through 0 to 3.
     */
    public static int animStep;
    /**
     * restartShown, sendingStarted, disconnectShown and deviceDialogShown are each 0/1 latches
     * that uiUpdater sets so their reaction runs once; waitSeconds stays 0 until event 4 starts
     * the connection wait, then counts ticks.
     */
    public int restartShown, sendingStarted, disconnectShown, deviceDialogShown, waitSeconds;
    public TextView statusText, percentText;
    public ImageButton refreshButton;
    /**
     * Holds the connection hint dialog so that the sending-start or timeout branch can cancel it;
     * null when no hint is open.
     */
    public AlertDialog currentDialog;
    public ImageView animImageA, animImageB, animImageC;
    public ProgressBar progressBar, progressBarC, progressBarB;
    public ConstraintLayout animLayout;

    public final void showRestartDialog() {
        // عرض رسالة إعادة تشغيل كل مستقبل
        AlertDialog.Builder builder = new AlertDialog.Builder(fltransjn4.this);
        // Not cancelable, so the only way out is the OK button, which stops the service and closes
        // this screen.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // إيقاف خدمة المقدمة
                Intent serviceEndIntent = new Intent(fltransjn4.this, fljn4forg.class);
                // Sends the stop action to the same service class that onCreate started with the
                // start action.
                serviceEndIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                startService(serviceEndIntent);
                fltransjn4.this.finish();
                dialog.cancel();
            }
        });
        AlertDialog restartDialog = builder.create();
        // إضافة عرض الرسالة
        View msgView = getLayoutInflater().inflate(R.layout.imgtxtalert, null);
        restartDialog.setView(msgView);
        ImageView msgImageView = msgView.findViewById(R.id.img);
        TextView msgTextView = msgView.findViewById(R.id.txt);
        msgImageView.setImageDrawable(getResources().getDrawable(R.drawable.hotspotico));
        msgTextView.setText(getString(R.string.reapp));
        restartDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Show alert confirm dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.douwnt));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ext),new ExitServiceListener(this));
        builder.setNegativeButton(getString(R.string.cancel),new DialogCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light status bar, or full screen on older versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fltransjn2);

        // Resets every latch and the wait counter, so a new instance starts with no dialog shown
        // and no timeout pending.
        pollThread = null; restartShown = 0; sendingStarted = 0;
        disconnectShown = 0; deviceDialogShown = 0; waitSeconds = 0;
        currentDialog = null;

        statusText = findViewById(R.id.waittxt);
        percentText = findViewById(R.id.pervalue);
        refreshButton = findViewById(R.id.refresh);
        animImageA = findViewById(R.id.ania);
        animImageB = findViewById(R.id.anib);
        animImageC = findViewById(R.id.anic);
        progressBar = findViewById(R.id.probar);
        progressBarC = findViewById(R.id.probarc);
        progressBarB = findViewById(R.id.probarb);
        animLayout = (ConstraintLayout) findViewById(R.id.rvani);
        // animStep is static, so it is reset here in case an earlier instance left it partway
        // through a cycle.
        animStep = 0;
        Intent serviceIntent = new Intent(this, fljn4forg.class);
        serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
        // بدء تعداد وإعلان الأجهزة
        try {
            // startService throws IllegalStateException when the app may not start a service, such
            // as from the background on newer Android versions; that case is swallowed so the
            // screen still opens.
            startService(serviceIntent);
        } catch (IllegalStateException ignored) {
        }
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // إدارة الضغط على زر بدء تعداد الأجهزة
                if ((fljn4forg.peersLoaded == 1) && (fljn4forg.connectStage == 0)){

                    // Rerun path, taken only after discovery has finished and no connection has
                    // started: the button hides and the progressBarC spinner shows until uiUpdater
                    // sees a new device list.
                    refreshButton.setVisibility(View.INVISIBLE);
                    statusText.setTextColor(Color.RED);
                    statusText.setText(getString(R.string.refresh));
                    progressBarC.setVisibility(View.VISIBLE);
                    // إعادة تعيين متغيرات التعداد
                    fljn4forg.discovered = 0;
                    fljn4forg.discovering = 0;
                    fljn4forg.peersLoaded = 0;
                    fljn4forg.connectStage = 0;
                    fljn4forg.connectIssued = 0;
                    fljn4forg.status = 0;
                    // Clearing deviceDialogShown lets uiUpdater show the device picker again once
                    // peersLoaded returns to 1.
                    deviceDialogShown = 0;
                }
                else {
                    // إيقاف خدمة المقدمة في حالة البدء بخدمة المقدمة
                    Intent serviceEndIntent = new Intent(fltransjn4.this, fljn4forg.class);
                    // Any other state, such as discovery still running or a connection under way,
                    // ends the service and hands over to the help screen.
                    serviceEndIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                    startService(serviceEndIntent);
                    Intent helpIntent = new Intent(fltransjn4.this, fltrjhelp4.class);
                    startActivity(helpIntent);
                    fltransjn4.this.finish();
                }
            }
        }); // نهاية onClick()
    }

    @Override
    public void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // إيقاف خيط جدولة عملية البدء بإرسال الملفات
        if (pollThread != null) {
            // Interrupting ends the loop in run; the field is cleared so that onResume builds a
            // new thread, because a Thread cannot be started twice.
            pollThread.interrupt();
            pollThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The null check keeps a single poller even if onResume runs without a matching onPause.
        if (pollThread == null) {
            // تعريف خيط جدولة تقدم عملية البدء بإرسال الملفات
            pollThread = new Thread() {
                @Override
                public void run() {
                    // استمرار خيط الجدولة بإرسال الملفات حتى يحس برسالة مقاطعته
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // Sleeps first, so the first UI update arrives about one second after
                            // resume.
                            Thread.sleep(1000);
                            // Post the UI update every second
                            handler.post(uiUpdater);
                        } catch (InterruptedException e) {
                            // Thread.sleep clears the interrupt flag when it throws, so the flag
                            // is set again here; otherwise the while condition would stay true and
                            // the thread would never stop.
                            Thread.currentThread().interrupt();
                        } catch (Exception ignored) {
                        }
                    }
                } // نهاية الدالة (run).
            };
            // بدء خيط جدولة عملية البدء بإرسال الملفات
            pollThread.start();
        }
        super.onResume();
    }

    // تعليمات الخيط التفاعلي
    public Runnable uiUpdater = new Runnable() {
        @Override
        public void run() {
            // تحديث عرض صورة حركة التبادل
            if (fltransjn4.this.sendingStarted == 1){
                // Steps 0, 1 and 2 reveal images A, B and C in turn; step 3 hides all three and
                // sets -1, so the increment below brings it back to 0. That gives a four-tick
                // loop: A, A+B, A+B+C, none.
                if (animStep == 0)
                    animImageA.setVisibility(View.VISIBLE);
                else if (animStep == 1)
                    animImageB.setVisibility(View.VISIBLE);
                else if (animStep == 2)
                    animImageC.setVisibility(View.VISIBLE);
                else if (animStep == 3) {
                    animImageC.setVisibility(View.INVISIBLE);
                    animImageB.setVisibility(View.INVISIBLE);
                    animImageA.setVisibility(View.INVISIBLE);
                    animStep = -1;
                }
                animStep += 1;
            }
            // التحقق في حالة وجوب إعادة تشغيل المستقبل
            if ((fljn4forg.errorFlag.get() == 1) && (restartShown == 0)){
                // تعليم طلب إعادة التشغيل وإظهار رسالة إعادة التشغيل
                restartShown = 1;
                // The restartShown latch means a raised errorFlag opens this dialog once, even
                // though the flag is checked on every tick.
                showRestartDialog();
            }
            // مراجعة قيمة متغير حالة البدء بإرسال الملفات
            if ((fljn4forg.groupStage == 1) && (sendingStarted == 0)) {
                // تعليم بدء عملية إرسال الملف
                sendingStarted = 1;
                // Entering the sending state disables refresh, so discovery cannot be reset during
                // a transfer; sendingStarted also starts the animation on later ticks and stops
                // the connection timeout below.
                refreshButton.setEnabled(false);
                refreshButton.setVisibility(View.INVISIBLE);
                progressBarB.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.snding));
                percentText.setText("0%");
                animLayout.setVisibility(View.VISIBLE);
                // Close the connection hint dialog if it is shown
                if (currentDialog != null) {
                    currentDialog.cancel();
                    currentDialog = null;
                }
            }
            // مراجعة قيمة متغير انقطاع الاتصال
            else if ((fljn4forg.groupStage == 2) && (disconnectShown == 0)){
                // إظهار رسالة عن انقطاع الاتصال بالجهاز المضيف
                disconnectShown = 1;
                // disconnectShown keeps the Toast and the exit dialog to a single showing, however
                // long groupStage stays at 2.
                Toast.makeText(fltransjn4.this, getString(R.string.discntd), Toast.LENGTH_LONG).show();
                android.app.AlertDialog.Builder disconnectDialog = new android.app.AlertDialog.Builder(fltransjn4.this);
                disconnectDialog.setMessage(getString(R.string.dicontdext)).setCancelable(true);
                disconnectDialog.setPositiveButton(getString(R.string.ext),new StopServiceListener(fltransjn4.this));
                disconnectDialog.setNegativeButton(getString(R.string.cancel), new DialogDismissListener(fltransjn4.this));
                disconnectDialog.create().show();
            }
            // مراجعة متغير حالة التعداد
            int event = fljn4forg.status;
            if (event == 1) {
                // Show the searching text
                fljn4forg.status = 0;
                statusText.setTextColor(Color.BLACK);
                statusText.setText(getString(R.string.seaforcvr));
            }
            // إعادة تشغيل المستقبل
            else if (event == 2) {
                fljn4forg.status = 0;
                // Not guarded by restartShown, so each event 2 opens its own restart dialog.
                showRestartDialog();
            }
            // عدم وجود أجهزة مضيفة عند تعداد الأجهزة
            else if (event == 3) {
                fljn4forg.status = 0;
                statusText.setText(getString(R.string.nodevfou));
            }
            // Start the connection wait and show the connection hint once
            else if (event == 4) {
                fljn4forg.status = 0;
                if (sendingStarted == 0) {
                    // Setting waitSeconds to 1 arms the timeout counter below; this event is
                    // ignored once sending has begun.
                    waitSeconds = 1;
                    // connectHintShown is static on MainActivity, so the hint appears once per process.
                    if ((MainActivity.connectHintShown==0)) {
                        MainActivity.connectHintShown = 1;
                        final AlertDialog.Builder alert = new AlertDialog.Builder(fltransjn4.this);
                        alert.setCancelable(true);
                        alert.setPositiveButton(getString(R.string.gotit), new ClearPendingListener(fltransjn4.this));
                        currentDialog = alert.create();
                        // إضافة عرض الرسالة في متن رسالة التنبيه
                        View msgView = getLayoutInflater().inflate(R.layout.imgtxtalert, null);
                        currentDialog.setView(msgView);
                        TextView textView = msgView.findViewById(R.id.txt);
                        textView.setText(getString(R.string.connect) + "\n\n" + getString(R.string.inacp));
                        currentDialog.show();
                    }
                }
            }
            // تحديث مؤشرات التقدم عند نقل الملفات
            else if (event == 6) {
                // The text and bar show whatever progressText, displayProgress and sizeText the
                // service last stored.
                percentText.setText(fljn4forg.progressText);
                progressBar.setProgress(fljn4forg.displayProgress);
                statusText.setText(fljn4forg.sizeText);
            }
            // عملية النقل تمت بنجاح
            else  if (event == 7){
                percentText.setText(fljn4forg.progressText);
                progressBar.setProgress(fljn4forg.displayProgress);
                statusText.setText(getString(R.string.compltd));
            }
            // انقطاع الاتصال في حالة عدم إرسال الملفات
            if ((sendingStarted == 0) && (waitSeconds >= 15)) {
                // Trace: on the tick that handles event 4, waitSeconds becomes 1 and the else
                // branch raises it to 2. Each later tick adds 1, so it reaches 15 thirteen ticks
                // later, and this branch runs on the tick after that, about 14 seconds after the
                // hint. The counter then stays at 15, so this branch repeats every tick until
                // sending starts.
                progressBarB.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.contime));
                refreshButton.setEnabled(true);
                refreshButton.setVisibility(View.VISIBLE);
                if (currentDialog != null) {
                    currentDialog.cancel();
                    currentDialog = null;
                }
            }
            else
                if ((sendingStarted == 0) && (waitSeconds != 0)) {
                    // Only counts while a wait is armed (non-zero) and no transfer has begun.
                    waitSeconds++;
                }
            // مراجعة متغير نجاح تعداد الأجهزة عند عدم نقل ملفات
            if ((fljn4forg.peersLoaded == 1) && (deviceDialogShown == 0)) {
                // show throws WindowManager.BadTokenException if the activity window is no longer
                // valid; the catch below swallows that and a NullPointerException.
                try {
                    // Latched before any view call, so an exception caught below does not retry
                    // the picker on every tick.
                    deviceDialogShown = 1;
                    // إظهار الرسالة
                    refreshButton.setVisibility(View.VISIBLE);
                    progressBarC.setVisibility(View.INVISIBLE);
                    statusText.setText("");
                    // A list holding a null entry is treated like an empty one: no picker is
                    // shown, only the no-devices text.
                    if (fljn4forg.deviceNames.contains(null) || fljn4forg.deviceNames.isEmpty()){
                        // عدم وجود أجهزة
                        fljn4forg.status = 0;
                        statusText.setText(getString(R.string.nodevfou));
                    }
                    else {
                        // toArray with a zero-length array lets the list size the result; items
                        // keep deviceNames order, and setItems passes the tapped index to
                        // DeviceSelectListener.
                        CharSequence[] cs = fljn4forg.deviceNames.toArray(new CharSequence[0]);
                        AlertDialog.Builder builder = new AlertDialog.Builder(fltransjn4.this);
                        builder.setTitle(getString(R.string.seldev));
                        builder.setItems(cs, new DeviceSelectListener(fltransjn4.this));
                        builder.show();
                    }
                } catch (NullPointerException | WindowManager.BadTokenException ignored) {
                }
            }
        } // نهاية الدالة (run).
    };
}
