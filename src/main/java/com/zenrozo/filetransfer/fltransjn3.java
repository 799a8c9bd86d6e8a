/*
 * Shows a waiting screen that prepares the device before a file share moves on to fltransjn4. It
 * turns Wi-Fi and Bluetooth on, gets location permission and location settings, gets storage
 * permission, creates a folder tree on external storage, and turns the files named in an
 * ACTION_SEND or ACTION_SEND_MULTIPLE intent into file paths. onCreate starts the location steps,
 * while onResume handles storage, reads the intent once and starts a worker thread. Every 5
 * seconds that thread posts wifiCheckTask to the main-thread handler. wifiCheckTask waits until
 * locationReady and storageGranted are both 1 and Wi-Fi is on, then stops the thread, drops any
 * connected Wi-Fi network and starts fltransjn4. The int fields act as 0/1 flags shared by the
 * lifecycle callbacks, the settings callbacks and the posted task, and the shared paths, names and
 * total size live in public static fields.
 */
package com.zenrozo.filetransfer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.filelist.DismissAndFinishListener;
import app.filelist.RequestStoragePermissionListener;
import app.filelist.CancelAndFinishListener;
import app.filelist.RequestLocationPermissionListener;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.ArrayList;

public class fltransjn3 extends Activity
{

    /**
     * Status line shown under the icon. It shows the retry text when the shared intent gives no
     * usable path, and the app name once navigation starts.
     */
    public TextView statusText;
    /**
     * Spinner that is hidden in the same cases where the status text switches to retry or to the
     * app name.
     */
    public ProgressBar progressBar;
    /**
     * Obtained from the application context in onCreate. It is used to turn Wi-Fi on, and in
     * wifiCheckTask to disconnect from a connected network just before moving on.
     */
    public WifiManager wifiManager;
    /**
     * Default adapter. onResume turns it on, and onDestroy turns it off again only when
     * bluetoothWasEnabled shows it was off in onCreate.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * All of these are 0/1 flags. storageGranted and locationReady gate wifiCheckTask.
     * permissionRequestPending makes onResume re-check location permission and finish if it is
     * still missing. navigated freezes the status text and blocks a new worker thread. dirsCreated
     * makes folder creation and intent parsing run once. bluetoothWasEnabled records the state
     * seen in onCreate. invalidPathFound marks an empty resolved path. storageDialogShown lets the
     * storage dialog appear only once.
     */
    public int storageGranted = 0, locationReady = 0, permissionRequestPending = 0, navigated = 0, dirsCreated = 0, bluetoothWasEnabled = 0, invalidPathFound = 0, storageDialogShown = 0;
    /**
     * Stays null if the lookup throws NullPointerException, and wifiCheckTask checks for null
     * before using it.
     */
    public ConnectivityManager connectivityManager = null;
    /**
     * Non-null only while polling. onPause and wifiCheckTask interrupt it and reset it to null, so
     * a later onResume can start a fresh one.
     */
    public Thread workerThread = null;



    /**
     * Builds a location settings request and checks it. Success sets locationReady. A failure of
     * type ResolvableApiException starts resolution with request code 1, and the answer arrives in
     * onActivityResult.
     */
    public final void checkLocationSettings() {

            // A high-accuracy request with a 5 s interval and a 1 s fastest interval. It only
            // describes what the settings check must allow; no location updates are requested in
            // this class.
            LocationRequest locationRequest = new LocationRequest();

            locationRequest.setInterval(5000L);

            locationRequest.setFastestInterval(1000L);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            SettingsClient settingsClient = LocationServices.getSettingsClient(fltransjn3.this);
            LocationSettingsRequest settingsRequest = builder.build();
            Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(settingsRequest);

            task.addOnSuccessListener(fltransjn3.this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse result)
                {
                                // The listener is bound to this activity, so it runs on the main
                                // thread, and wifiCheckTask sees the flag on its next tick.
                                locationReady = 1;
                }
            });

        // On failure, ask the user to resolve the location settings (request code 1)
        OnFailureListener failureListener = new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e) {
                // Failures that cannot be resolved leave locationReady at 0. While permission is
                // held, wifiCheckTask then calls this method again on later ticks.
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                    try {
                        resolvableApiException.startResolutionForResult(fltransjn3.this, 1);

                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        };
        task.addOnFailureListener(fltransjn3.this, failureListener);

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wifihelp);

        TextView inam = (TextView) findViewById(R.id.inam);
        ImageView img = (ImageView) findViewById(R.id.img);
        statusText = (TextView) findViewById(R.id.txt);
        progressBar = (ProgressBar) findViewById(R.id.probarb);

        inam.setText(getString(R.string.app_name));
        img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        statusText.setText(getString(R.string.plzwt));

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is requested here at once, and wifiCheckTask requests it again on each tick while
        // it is still off.
        if(!(wifiManager.isWifiEnabled()))
        {
            wifiManager.setWifiEnabled(true);
        }

        // From API 23 on, location is a runtime permission. Without both fine and coarse location,
        // the explanation dialog is shown and the settings check waits for onResume or
        // wifiCheckTask. Below API 23, the check runs straight away.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            if((ContextCompat.checkSelfPermission(fltransjn3.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(fltransjn3.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(fltransjn3.this);
                // The dialog cannot be cancelled, so the user can only leave it through the ok and
                // cancel buttons.
                builder.setCancelable(false);

                final AlertDialog alert = builder.create();
                final View dialogView = getLayoutInflater().inflate(R.layout.permissionexp, null);
                alert.setView(dialogView);
                final ImageView img1 = (ImageView) dialogView.findViewById(R.id.img);
                final TextView typ = (TextView) dialogView.findViewById(R.id.typ);
                final TextView exp = (TextView) dialogView.findViewById(R.id.exp);
                final Button ok = (Button) dialogView.findViewById(R.id.ok);
                final Button cancel = (Button) dialogView.findViewById(R.id.cancel);

                img1.setImageDrawable(getResources().getDrawable(R.drawable.loctrn));
                typ.setText(getString(R.string.loc));
                exp.setText(getString(R.string.locexp));
                cancel.setOnClickListener(new CancelAndFinishListener(fltransjn3.this,alert));
                ok.setOnClickListener(new RequestLocationPermissionListener(fltransjn3.this,alert));
                alert.show();
            }
            else
            {

                checkLocationSettings();


            }
        }
        else
        {

            checkLocationSettings();
        }


        try
        {
            connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        catch (NullPointerException nullex)
        {

        }


        // The static selection state is rebuilt here. onDestroy sets the list and the name string
        // to null, so a later instance needs a new list before onResume adds to it. Without
        // resetting the total, it would keep the previous share's sum.
        selectedFilePaths = new ArrayList<>();
        sharedFileNames = "";
        selectedFilePaths.clear();
        totalFileSize = 0;
        invalidPathFound = 0;


        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // This is recorded before onResume can enable Bluetooth, so onDestroy knows whether to
        // turn it back off.
        if(bluetoothAdapter.isEnabled())
        {
            bluetoothWasEnabled = 1;
        }



    }

    @Override
    public void onResume()
    {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // A value of 1 means a location permission request is outstanding. If the user returns
            // without both permissions, the activity finishes instead of waiting on a screen that
            // can never proceed.
            if(permissionRequestPending == 1)
            {
                if((ContextCompat.checkSelfPermission(fltransjn3.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(fltransjn3.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                {
                    checkLocationSettings();
                    permissionRequestPending = 0;
                }
                else
                {
                    fltransjn3.this.finish();
                }
            }
        }

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // Read and write are both required; having only one counts as not granted.
            if((ContextCompat.checkSelfPermission(fltransjn3.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(fltransjn3.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            {
                storageGranted = 1;
                // This block runs once per instance. Returning from a dialog, the settings screen
                // or fltransjn4 therefore does not add the shared files to the list a second time
                // or double the total size.
                if(dirsCreated == 0)
                {
                    dirsCreated = 1;
                    // A root folder and its six subfolders are created on external storage, each
                    // only when it is missing.
                    final File folder = new File(Environment.getExternalStorageDirectory()+"/File Transfer");
                    final File documentsFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Documents");
                    final File imageFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Images");
                    final File videoFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Video");
                    final File audioFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Audio");
                    final File appsFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Apps");
                    final File filesFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Files");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    if (!documentsFolder.exists()) {
                        documentsFolder.mkdirs();
                    }
                    if (!imageFolder.exists()) {
                        imageFolder.mkdirs();
                    }
                    if (!videoFolder.exists()) {
                        videoFolder.mkdirs();
                    }
                    if (!audioFolder.exists()) {
                        audioFolder.mkdirs();
                    }
                    if (!appsFolder.exists()) {
                        appsFolder.mkdirs();
                    }
                    if (!filesFolder.exists()) {
                        filesFolder.mkdirs();
                    }
                    try
                    {
                        Intent intent = getIntent();
                        String action = intent.getAction();
                        String selectedfile = "";

                        // ACTION_SEND carries one stream Uri and ACTION_SEND_MULTIPLE carries a
                        // list. Any other action leaves the list empty, which leads to the retry
                        // message below.
                        if (Intent.ACTION_SEND.equals(action))
                        {
                            Uri passedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            selectedfile = getFilePath(fltransjn3.this,passedUri);
                            selectedFilePaths.add(selectedfile);

                        }
                        else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
                        {
                            ArrayList<Uri> passedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                            String filePath = "";
                            for(int i=0; i<passedUris.size(); i++)
                            {
                                filePath = getFilePath(fltransjn3.this,passedUris.get(i));
                                selectedFilePaths.add(filePath);

                            }

                        }
                        // An empty list means nothing usable was shared. navigated is set to 1, so
                        // the worker thread is never started and the GPS text is not shown.
                        if(selectedFilePaths.isEmpty())
                        {
                            navigated = 1;
                            statusText.setText(getString(R.string.rettry));
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                        else
                        {
                            for(int i=0; i<selectedFilePaths.size(); i++)
                            {
                                // matches("") is true only for an empty path. resolveStoragePath
                                // returns one when the Uri path has at most one name after the
                                // leading slash, such as /document. A single such path rejects the
                                // whole share.
                                if(selectedFilePaths.get(i).matches(""))
                                {
                                    invalidPathFound = 1;
                                }
                            }
                            if(invalidPathFound == 0)
                            {
                                for(int i=0; i<selectedFilePaths.size(); i++)
                                {
                                    String name = selectedFilePaths.get(i);
                                    // Keeps the text after the last slash, so
                                    // /storage/emulated/0/DCIM/a.jpg gives a.jpg. A path without
                                    // any slash is kept whole, because lastIndexOf returns -1 and
                                    // the substring starts at 0.
                                    name = name.substring(name.lastIndexOf("/")+1);
                                    // Each name is followed by the ψ separator, so the two files
                                    // a.jpg and b.pdf give a.jpgψb.pdfψ.
                                    sharedFileNames = (sharedFileNames + name + "ψ");
                                }
                                for(int i=0; i<selectedFilePaths.size(); i++)
                                {
                                    File file = new File(selectedFilePaths.get(i));
                                    // File.length() returns 0 for a missing or unreadable file, so
                                    // such a file adds nothing to the total instead of failing.
                                    totalFileSize = totalFileSize + file.length();
                                }


                                // The byte total, another ψ and a fixed trailing string close the
                                // record. For the two files above, at 1000 and 2500 bytes, the
                                // result is a.jpgψb.pdfψ3500ψ followed by that string.
                                sharedFileNames = (sharedFileNames + String.valueOf(totalFileSize) + "ψ" + "ateutemppra");

                            }
                            else
                            {
                                navigated = 1;
                                statusText.setText(getString(R.string.rettry));
                                progressBar.setVisibility(ProgressBar.INVISIBLE);
                            }

                        }
                    }
                    catch (NullPointerException nullex)
                    {
                        // Only NullPointerException is caught. It covers a missing intent extra
                        // and a null path from the cursor, which fails at matches.
                        navigated = 1;
                        statusText.setText(getString(R.string.rettry));
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                    }

                }
            }
            else
            {
                // The explanation dialog is shown the first time storage is missing. If a later
                // onResume still finds the permission missing, the activity finishes.
                if(storageDialogShown == 0)
                {
                    storageDialogShown = 1;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(fltransjn3.this);
                    builder.setCancelable(false);
                    final AlertDialog alert = builder.create();
                    final View dialogView = getLayoutInflater().inflate(R.layout.permissionexp, null);
                    alert.setView(dialogView);
                    final ImageView img = (ImageView) dialogView.findViewById(R.id.img);
                    final TextView typ = (TextView) dialogView.findViewById(R.id.typ);
                    final TextView exp = (TextView) dialogView.findViewById(R.id.exp);
                    final Button ok = (Button) dialogView.findViewById(R.id.ok);
                    final Button cancel = (Button) dialogView.findViewById(R.id.cancel);

                    img.setImageDrawable(getResources().getDrawable(R.drawable.save));
                    typ.setText(getString(R.string.storg));
                    exp.setText(getString(R.string.storgexp));
                    cancel.setOnClickListener(new DismissAndFinishListener(fltransjn3.this,alert));
                    ok.setOnClickListener(new RequestStoragePermissionListener(fltransjn3.this,alert));
                    alert.show();
                }
                else
                {
                    fltransjn3.this.finish();
                }
            }
        }
        else
        {
            // Below API 23, storage permission is granted at install, so it is treated as held.
            // The block then does the same folder and intent work as the branch above.
            storageGranted = 1;
            if(dirsCreated == 0)
            {
                dirsCreated = 1;
                final File folder = new File(Environment.getExternalStorageDirectory()+"/File Transfer");
                final File documentsFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Documents");
                final File imageFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Images");
                final File videoFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Video");
                final File audioFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Audio");
                final File appsFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Apps");
                final File filesFolder = new File(Environment.getExternalStorageDirectory()+"/File Transfer"+"/Files");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                if (!documentsFolder.exists()) {
                    documentsFolder.mkdirs();
                }
                if (!imageFolder.exists()) {
                    imageFolder.mkdirs();
                }
                if (!videoFolder.exists()) {
                    videoFolder.mkdirs();
                }
                if (!audioFolder.exists()) {
                    audioFolder.mkdirs();
                }
                if (!appsFolder.exists()) {
                    appsFolder.mkdirs();
                }
                if (!filesFolder.exists()) {
                    filesFolder.mkdirs();
                }
                try
                {
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    String selectedfile = "";

                    if (Intent.ACTION_SEND.equals(action))
                    {
                        Uri passedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        selectedfile = getFilePath(fltransjn3.this,passedUri);
                        selectedFilePaths.add(selectedfile);

                    }
                    else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
                    {
                        ArrayList<Uri> passedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                        String filePath = "";
                        for(int i=0; i<passedUris.size(); i++)
                        {
                            filePath = getFilePath(fltransjn3.this,passedUris.get(i));
                            selectedFilePaths.add(filePath);

                        }

                    }
                    // The outcomes match the API 23 branch: an empty list, an empty path or a null
                    // value all end in the retry message, with navigated set to 1.
                    if(selectedFilePaths.isEmpty())
                    {
                        navigated = 1;
                        statusText.setText(getString(R.string.rettry));
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                    else
                    {
                        for(int i=0; i<selectedFilePaths.size(); i++)
                        {
                            if(selectedFilePaths.get(i).matches(""))
                            {
                                invalidPathFound = 1;
                            }
                        }
                        if(invalidPathFound == 0)
                        {
                            for(int i=0; i<selectedFilePaths.size(); i++)
                            {
                                String name = selectedFilePaths.get(i);
                                name = name.substring(name.lastIndexOf("/")+1);
                                sharedFileNames = (sharedFileNames + name + "ψ");
                            }
                            for(int i=0; i<selectedFilePaths.size(); i++)
                            {
                                File file = new File(selectedFilePaths.get(i));
                                totalFileSize = totalFileSize + file.length();
                            }


                            sharedFileNames = (sharedFileNames + String.valueOf(totalFileSize) + "ψ" + "ateutemppra");

                        }
                        else
                        {
                            navigated = 1;
                            statusText.setText(getString(R.string.rettry));
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }

                    }
                }
                catch (NullPointerException nullex)
                {
                    navigated = 1;
                    statusText.setText(getString(R.string.rettry));
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
            }
        }



        // From API 23 on, the GPS check is skipped until both location permissions are held. Until
        // then locationReady keeps whatever value the settings check or onActivityResult gave it.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            if((ContextCompat.checkSelfPermission(fltransjn3.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(fltransjn3.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
            {
                final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // An enabled GPS provider counts as location ready even if the settings check has
                // not succeeded. Once navigation has happened or reading the intent failed, the
                // text stays as it is.
                if (!(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)))
                {
                    if(navigated == 0)
                    {
                        statusText.setText(getString(R.string.turngpson));
                    }
                }
                else
                {
                    locationReady = 1;
                    if(navigated == 0)
                    {
                        statusText.setText(getString(R.string.plzwt));
                    }
                }
            }
        }
        else
        {
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)))
            {
                if(navigated == 0)
                {
                    statusText.setText(getString(R.string.turngpson));
                }
            }
            else
            {
                locationReady = 1;
                if(navigated == 0)
                {
                    statusText.setText(getString(R.string.plzwt));
                }
            }

        }

        // Bluetooth is requested on every resume, not only the first, so it comes back on if the
        // user switched it off in the meantime.
        if(!(bluetoothAdapter.isEnabled()))
        {
            bluetoothAdapter.enable();
        }

        // Only one poller runs at a time. None starts once navigated is 1, which covers both a
        // failed intent and having already moved on.
        if((workerThread == null) && (navigated == 0))
        {
            workerThread = new Thread()
            {
                @Override
                public void run()
                {
                    while (!Thread.currentThread().isInterrupted())
                    {
                        try
                        {
                            // The thread only sleeps and posts. wifiCheckTask itself runs on the
                            // main thread through handler, so it can touch views and the flags
                            // without locking.
                            Thread.sleep(5000);
                            handler.post(wifiCheckTask);
                        }
                        catch (InterruptedException e)
                        {
                            // Restoring the interrupt flag makes the while condition false. The
                            // loop therefore ends after onPause or wifiCheckTask interrupts it,
                            // even while it is sleeping.
                            Thread.currentThread().interrupt();
                        }
                        catch(Exception e)
                        {
                            // keep polling
                        }
                    }
                }
            };
            workerThread.start();
        }

        super.onResume();
    }

    // Posted every 5 seconds until location and storage are ready, then opens the next screen
    public Runnable wifiCheckTask = new Runnable() {
        @Override
        public void run() {

            // Both flags must be 1. Wi-Fi is checked last; if it is off, it is only requested
            // again, so a later tick retries.
            if((locationReady == 1) && (storageGranted == 1))
            {

                if (wifiManager.isWifiEnabled())
                {
                    // The poller is interrupted and its reference cleared before the next screen
                    // opens, so its loop ends.
                    if (workerThread != null)
                    {
                        workerThread.interrupt();
                        workerThread = null;
                    }

                    navigated = 1;
                    statusText.setTextColor(Color.BLACK);
                    statusText.setText(getString(R.string.app_name));
                    progressBar.setVisibility(ProgressBar.INVISIBLE);

                    try
                    {
                        if (connectivityManager != null)
                        {
                            // Any connected Wi-Fi network is dropped before moving on. On a device
                            // without Wi-Fi, getNetworkInfo gives null and the catch absorbs the
                            // resulting exception.
                            NetworkInfo info  = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if(info.isConnected())
                            {
                                wifiManager.disconnect();
                            }
                        }
                    }
                    catch (NullPointerException npe)
                    {

                    }
                    startActivity(new Intent(fltransjn3.this, fltransjn4.class));
                }
                else
                {
                    wifiManager.setWifiEnabled(true);
                }
            }
            else
            {
                // While waiting, the settings check is repeated on each tick once both location
                // permissions exist. This covers a permission granted after onResume last ran.
                if((locationReady == 0) && (ContextCompat.checkSelfPermission(fltransjn3.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(fltransjn3.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                {
                    checkLocationSettings();
                }
                if(storageGranted == 0)
                {
                    // While storage is still missing, the permission-denied text is set again on
                    // every tick.
                    statusText.setText(getString(R.string.permdeny));
                }

            }

        }
    };

    /**
     * Queries the content resolver for the DATA column of the Uri and returns the value in the
     * first row, which may be null. A null cursor, an empty cursor, an unsupported operation or an
     * unknown column each falls back to resolveStoragePath on the Uri's own path.
     */
    public final String getFilePath(Context context, Uri uri)
    {
        String selectedfile = "";
        Cursor cursor = null;
        final String[] projection = { MediaStore.Files.FileColumns.DATA };

        try
        {
            try
            {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                cursor.moveToFirst();
                selectedfile = cursor.getString(column_index);

                // The cursor is set to null after closing, so the finally block does not close it
                // a second time.
                if (cursor != null)
                {
                    cursor.close();
                    cursor = null;
                }
                return selectedfile;

            }
            catch (NullPointerException nullptrex)
            {

                return resolveStoragePath(uri.getPath());

            }
            catch (CursorIndexOutOfBoundsException cursorex)
            {


                return resolveStoragePath(uri.getPath());

            }
            catch (UnsupportedOperationException unsuppex)
            {


                return resolveStoragePath(uri.getPath());

            }

        }
        catch (IllegalArgumentException illegalargex)
        {


            return resolveStoragePath(uri.getPath());
        }
        finally
        {
            // Closes the cursor on the fallback paths, where the close inside the try was never
            // reached.
            if (cursor != null)
            {
                cursor.close();
            }
        }


    }

    /**
     * Rebuilds a file path from a Uri path by dropping the empty piece before the leading slash
     * and the first name. A third piece equal to storage starts the result at /storage; otherwise
     * the result goes under the external storage root. For example, /files/DCIM/a.jpg gives the
     * root followed by /DCIM/a.jpg, and /root/storage/emulated/0/a.jpg gives
     * /storage/emulated/0/a.jpg.
     */
    public final String resolveStoragePath(String path)
    {
        String filepath = "";
        String[] segments = path.split("/");

        for(int i=2; i<segments.length; i++)
        {
            if(i == 2)
            {
                if(segments[2].matches("storage"))
                {
                    filepath = ("/"+ segments[2]);
                }
                else
                {
                    filepath = (Environment.getExternalStorageDirectory() + "/" + segments[2]);
                }
            }
            else
            {
                filepath = (filepath + "/" + segments[i]);
            }
        }
        return filepath;
    }

    /**
     * Only request code 1, the location settings resolution, is handled. A cancel leaves
     * locationReady at 0, so while permission is held, wifiCheckTask asks again on later ticks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        switch(requestCode)
        {
            case 1:

                if(resultCode == RESULT_OK)
                {
                    locationReady = 1;
                }
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so work posted to it runs
     * there. workerThread posts wifiCheckTask through it.
     */
    public Handler handler = new Handler();

    /**
     * Clears the static selection so it is not carried into the next share. Bluetooth is turned
     * off only when it was off at onCreate.
     */
    @Override
    public void onDestroy()
    {
        sharedFileNames = null;
        selectedFilePaths = null;
        if(bluetoothWasEnabled == 0)
        {
            if(bluetoothAdapter.isEnabled())
            {
                bluetoothAdapter.disable();
            }
        }

        finish();
        super.onDestroy();
    }

    /**
     * Stops the poller whenever the screen leaves the foreground, including when fltransjn4 opens.
     * onResume starts a new one only while navigated is still 0.
     */
    @Override
    public void onPause()
    {
        if (workerThread != null)
        {
            workerThread.interrupt();
            workerThread = null;

        }
        super.onPause();
    }

    /**
     * Static, so the list outlives this activity instance within the process and can be read
     * without a reference to it. onCreate replaces it and onResume fills it once.
     */
    public static ArrayList<String> selectedFilePaths;
    /**
     * Holds each shared file name followed by ψ, then the total size, ψ and a fixed trailing
     * string. It is built once in onResume.
     */
    public static String sharedFileNames = "";
    /**
     * The sum of File.length() over the selected paths, in bytes. It is reset in onCreate.
     */
    public static long totalFileSize;

}
