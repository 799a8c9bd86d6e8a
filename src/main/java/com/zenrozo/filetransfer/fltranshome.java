/*
 * Serves as the home screen for a file transfer flow. On create it records whether Wi‑Fi, a Wi‑Fi
 * connection and Bluetooth were active, turns Wi‑Fi on, wires the history, help, about and
 * data-usage buttons, and counts launches for a rating prompt. Each onResume checks storage
 * permission, creates the storage folder tree, and binds send and receive buttons. These open
 * fltransjn (send) or fltranscrt (receive, after dropping the current Wi‑Fi connection) once
 * Wi‑Fi, location permission and location settings are in place. The flags pendingsndorrcv and
 * pendinglocsndorrcv (1 = send, 2 = receive) remember a click that a prompt interrupted, so a
 * later onResume can finish it. onDestroy returns Wi‑Fi and Bluetooth toward their starting state.
 */
package com.zenrozo.filetransfer;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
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

public class fltranshome extends Activity {

    /**
     * Receive and send buttons; onResume re-enables them and rebinds their listeners, and a click
     * that has to wait for Wi‑Fi disables both.
     */
    public Button rcv;
    public Button snd;
    /**
     * 1 when Wi‑Fi was already on in onCreate, otherwise 0; onDestroy uses it to switch Wi‑Fi back
     * off or keep it on.
     */
    public int wifiwasenabled = 0;
    public WifiManager wifiManager;
    /**
     * Action waiting on the location permission dialog: 0 none, 1 send, 2 receive. On SDK above
     * 22, the next onResume reads it and resets it to 0.
     */
    public int pendingsndorrcv = 0;
    /**
     * Nonzero once location settings are known to be usable. It is set by a successful settings
     * check, by RESULT_OK from the resolution prompt, or by onResume seeing the GPS provider
     * enabled. While it is 0, the send and receive clicks detour through showSecWifiAlert.
     */
    public int locationsettingsok = 0;
    /**
     * 1 when Bluetooth was already on in onCreate; onDestroy disables Bluetooth only when this is
     * 0.
     */
    public int bluetoothwasenabled = 0;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Guard so that the restore work in onDestroy runs at most once for this instance.
     */
    public int destroyed = 0;

    /**
     * Action waiting on the location settings check: 0 none, 1 send, 2 receive. onResume acts on
     * it once the GPS provider reports enabled.
     */
    public int pendinglocsndorrcv = 0;
    /**
     * Set to 1 after the storage explanation dialog has been shown once. A later onResume that
     * still lacks storage permission then finishes the activity instead of asking again.
     */
    public int storagepermaskd = 0;

    /**
     * Used to read the Wi‑Fi connection state; every use first checks it for null.
     */
    public ConnectivityManager connectivityManager = null;
    /**
     * Last Wi‑Fi connection state read by disconnectwifi or onDestroy; when true, onDestroy tries
     * to reconnect.
     */
    public boolean conwifi = false;

    /**
     * Whether Wi‑Fi was connected when the activity was created; it stays false if the
     * connectivity lookup threw.
     */
    public boolean wasinconatstrt = false;

    /**
     * Waiting dialog shown while Wi‑Fi comes up. Both buttons share it, and their delayed
     * runnables cancel it.
     */
    public AlertDialog progress;

    /**
     * Asks the location settings client whether the device settings satisfy a high-accuracy
     * request (5 s interval, 1 s fastest). The answer arrives asynchronously. Success sets
     * locationsettingsok directly. A resolvable failure opens the system prompt, and its outcome
     * comes back through onActivityResult with request code 1.
     */
    public final void checkLocationSettings() {


        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(5 * 1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();



        settingsBuilder.addLocationRequest(locationRequest);
        // Marks location as required to continue, which affects how the resolution dialog is
        // presented.
        settingsBuilder.setAlwaysShow(true);

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        LocationSettingsRequest settingsRequest = settingsBuilder.build();
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(settingsRequest);

        // Passing the activity ties the listener to its lifecycle, so the callback is dropped once
        // the activity stops.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                locationsettingsok = 1;
            }
        });

        OnFailureListener failureListener = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // Only failures that are instances of ResolvableApiException open the resolution
                // prompt. Any other failure is ignored and leaves locationsettingsok at 0.
                if ((e instanceof ResolvableApiException)) {
                    try {
                        ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                        // Request code 1 is the case onActivityResult checks to mark the settings
                        // as satisfied.
                        resolvableApiException.startResolutionForResult(fltranshome.this, 1);

                    } catch (IntentSender.SendIntentException sendEx) {
                    }

                }
            }
        };

        // Failures that cannot be resolved leave locationsettingsok at 0, so the next send or
        // receive click shows the location alert again.
        task.addOnFailureListener(this, failureListener);

    }

    /**
     * Builds the UI, captures the starting Wi‑Fi, connection and Bluetooth state that onDestroy
     * restores, turns Wi‑Fi on, and wires the secondary buttons. Send and receive are wired in
     * onResume instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On API 21 and above, the status bar is tinted; older versions get a fullscreen window
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor("#2196F3"));
        }
        else
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_fltranshome);

        // The completion callback does nothing, and the ad load below does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });

        AdView adView = (AdView) findViewById(R.id.adview);

        adView.loadAd(new AdRequest.Builder().build());
        // Every new instance starts with location settings unconfirmed; the first click or
        // onResume establishes the value.
        locationsettingsok = 0;
        snd = (Button) findViewById(R.id.snd);
        rcv = (Button) findViewById(R.id.rcv);
        ImageButton recents = (ImageButton) findViewById(R.id.recents);
        ImageButton help = (ImageButton) findViewById(R.id.help);
        ImageButton about = (ImageButton) findViewById(R.id.about);
        Button turnoffwifi = (Button) findViewById(R.id.ntwork);


        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi‑Fi state is read before enabling Wi‑Fi, so onDestroy can tell whether it was this
        // activity that turned Wi‑Fi on.
        if(wifiManager.isWifiEnabled())
        {
            wifiwasenabled = 1;
        }
        else
        {
            wifiManager.setWifiEnabled(true);
        }

        pendingsndorrcv = 0;




        try
        {
            connectivityManager =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            // getNetworkInfo can return null for a network type the device lacks. The resulting
            // NullPointerException is caught, and wasinconatstrt stays false.
            wasinconatstrt = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }
        catch (NullPointerException ex)
        {

        }

        // Only the starting state is recorded here; onResume enables Bluetooth when location
        // permission is granted.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter.isEnabled())
            bluetoothwasenabled = 1;

        // The ntwork button shows a dialog whose positive button opens the system data usage
        // screen through an explicit component name.
        turnoffwifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                AlertDialog.Builder builder = new AlertDialog.Builder(fltranshome.this);
                builder.setCancelable(true);

                builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        try
                        {
                            Intent in = new Intent();
                            // Devices without this settings activity throw
                            // ActivityNotFoundException, which is turned into a toast. The dialog
                            // is cancelled in both cases.
                            in.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$DataUsageSummaryActivity"));
                            startActivity(in);
                        }
                        catch (android.content.ActivityNotFoundException ex)
                        {
                            Toast.makeText(fltranshome.this,getString(R.string.trnofnoti),Toast.LENGTH_LONG).show();
                        }
                        dialog.cancel();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();

                    }
                });

                AlertDialog diag = builder.create();

                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.turndatoff, null);

                diag.setView(dialogLayout);
                diag.show();

            }
        });

        recents.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openRecents();
            }
        });

        help.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showtrnshlp();
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(fltranshome.this,about.class);
                startActivity(intent);
            }
        });

        // ask for a rating after the screen has been opened a few times
        SharedPreferences prefs = getSharedPreferences("rateing", MODE_PRIVATE);
        // This activity only reads clicked. Example: on launches 1 to 5, counting goes from 0 to
        // 5. From the sixth launch on, while clicked is still 0, the rating screen opens on every
        // create.
        int counting = prefs.getInt("counting", 0);
        int clicked = prefs.getInt("clicked", 0);
        if (counting < 5)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("counting", counting + 1);
            editor.apply();
        }
        else if (clicked == 0)
        {
            startActivity(new Intent(fltranshome.this, rating.class));
        }


    }

    /**
     * Restores radio state once per instance, guarded by destroyed. Wi‑Fi is forced back to its
     * starting on/off state. It reconnects if Wi‑Fi was connected at start or conwifi was last
     * seen true and the link is now down. Bluetooth is disabled only if it was off at start.
     */
    @Override
    public void onDestroy()
    {
        if(destroyed == 0)
        {
            destroyed = 1;
            // If Wi‑Fi was off at start, it is switched off again; if it was on, it is switched
            // back on when something turned it off in the meantime.
            if(wifiwasenabled==0)
            {
                if(wifiManager.isWifiEnabled())
                    wifiManager.setWifiEnabled(false);
            }

            if(wifiwasenabled==1)
            {
                if(!wifiManager.isWifiEnabled())
                    wifiManager.setWifiEnabled(true);

            }





            // conwifi is true after disconnectwifi dropped a live connection, so a receive session
            // still leads to a reconnect attempt here.
            if(wasinconatstrt==true || conwifi==true)
            {

                // The reconnect runs only while Wi‑Fi is on, which holds only when wifiwasenabled
                // is 1 after the steps above.
                if(wifiManager.isWifiEnabled()&&connectivityManager!=null)
                {
                    try
                    {
                        conwifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                        if(conwifi != true)
                        {
                            wifiManager.reconnect();
                        }
                    }
                    catch (NullPointerException ex)
                    {

                    }
                }
            }






            // Bluetooth that was already on at start is left on.
            if(bluetoothwasenabled ==0 && bluetoothAdapter.isEnabled())
            {
                bluetoothAdapter.disable();
            }
        }
        finish();
        super.onDestroy();
    }

    /**
     * Opens the transfer history screen; it is used by the recents button.
     */
    public final void openRecents()
    {
        Intent intent = new Intent(fltranshome.this, fltrhistory.class);
        startActivity(intent);
    }

    /**
     * Shows a non-cancelable explanation before requesting the location permissions. Cancel closes
     * the whole activity. OK requests fine and coarse location with request code 3. No permission
     * callback is handled in this class; onResume re-checks the grant through pendingsndorrcv.
     */
    public final void showLocationPermissionDialog()
    {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fltranshome.this);
        builder.setCancelable(false);

        final android.app.AlertDialog dialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.permissionexp, null);
        dialog.setView(dialogLayout);
        ImageView img = (ImageView)dialogLayout.findViewById(R.id.img);
        TextView typ = (TextView)dialogLayout.findViewById(R.id.typ);
        TextView exp = (TextView)dialogLayout.findViewById(R.id.exp);
        Button ok = (Button)dialogLayout.findViewById(R.id.ok);
        Button cancel = (Button)dialogLayout.findViewById(R.id.cancel);
        img.setImageDrawable(getResources().getDrawable(R.drawable.loctrn));
        typ.setText(getString(R.string.loc));
        exp.setText(getString(R.string.locexp));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backing out of the explanation leaves the home screen entirely, not just the
                // dialog.
                dialog.cancel();
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                ActivityCompat.requestPermissions(fltranshome.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
            }
        });

        dialog.show();

    }

    /**
     * Same explanation dialog as the location one, but for reading and writing external storage,
     * with request code 1. onResume re-checks the grant; storagepermaskd makes a second refusal
     * finish the activity.
     */
    public final void showStoragePermissionDialog()
    {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fltranshome.this);
        builder.setCancelable(false);

        final android.app.AlertDialog dialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.permissionexp, null);
        dialog.setView(dialogLayout);
        ImageView img = (ImageView)dialogLayout.findViewById(R.id.img);
        TextView typ = (TextView)dialogLayout.findViewById(R.id.typ);
        TextView exp = (TextView)dialogLayout.findViewById(R.id.exp);
        Button ok = (Button)dialogLayout.findViewById(R.id.ok);
        Button cancel = (Button)dialogLayout.findViewById(R.id.cancel);
        img.setImageDrawable(getResources().getDrawable(R.drawable.save));
        typ.setText(getString(R.string.storg));
        exp.setText(getString(R.string.storgexp));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                ActivityCompat.requestPermissions(fltranshome.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        });

        dialog.show();

    }


    /**
     * Explains the location requirement. Its OK button starts checkLocationSettings. Because the
     * dialog is cancelable, dismissing it another way skips the check, and locationsettingsok
     * stays 0.
     */
    public final void showSecWifiAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                checkLocationSettings();
                dialogInterface.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.imgtxtalert, null);
        dialog.setView(dialogLayout);
        ImageView img = (ImageView) dialogLayout.findViewById(R.id.img);
        TextView txt = (TextView) dialogLayout.findViewById(R.id.txt);
        img.setImageDrawable(getResources().getDrawable(R.drawable.secwifi));
        txt.setText(getString(R.string.secwifi));
        dialog.show();
    }

    /**
     * Shows the static help message in the shared image-and-text layout, with a single dismiss
     * button.
     */
    public final void showtrnshlp()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        builder.setPositiveButton(getString(R.string.gotit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

                dialogInterface.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.imgtxtalert, null);
        dialog.setView(dialogLayout);
        ImageView img = (ImageView) dialogLayout.findViewById(R.id.img);
        TextView txt = (TextView) dialogLayout.findViewById(R.id.txt);
        img.setImageDrawable(getResources().getDrawable(R.drawable.fltralert));
        txt.setText(getString(R.string.transhlp));
        dialog.show();

    }


    /**
     * Drops the current Wi‑Fi connection without turning Wi‑Fi off. conwifi is recorded as true
     * before the disconnect, and onDestroy later uses that to reconnect. When the network info is
     * null, the exception is swallowed and nothing changes.
     */
    public final void disconnectwifi()
    {
        if (connectivityManager!=null)
        {
            try
            {

                conwifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                if(conwifi)
                {


                    wifiManager.disconnect();

                }
            }
            catch (NullPointerException ex)
            {


            }
        }
    }

    /**
     * Only request code 1 (location settings resolution) is handled. RESULT_OK confirms the
     * settings; a cancelled prompt leaves locationsettingsok at 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // request code passed when resolving the location settings failure
            case 1:
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        locationsettingsok = 1;
                        break;

                }
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Runs on first start and after every return from a permission or settings screen. In order,
     * it checks storage permission and builds folders, rebinds send and receive, resumes any
     * action pending on location permission, then any action pending on location settings, and
     * finally enables Bluetooth.
     */
    @Override
    public void onResume() {

        File fileout;

        // Runtime permissions apply above API 22. If either storage permission is missing, the
        // first resume shows the explanation. Example: the user denies the system prompt, the
        // activity resumes with storagepermaskd at 1, and it finishes.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            if(ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            {
                if(storagepermaskd == 0)
                {
                    storagepermaskd = 1;
                    showStoragePermissionDialog();
                }
                else
                {
                    finish();
                }
            }
            else
            {
                // Creates the folder tree under the external storage root. mkdirs also creates
                // missing parents, and folders that already exist are skipped. The same seven
                // folders are created without a permission check on API 22 and below.
                fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer");
                if (!fileout.exists()) {
                    fileout.mkdirs();
                }
                fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Documents");
                if (!fileout.exists()) {
                    fileout.mkdirs();
                }
                fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Images");
                if (!fileout.exists()) {
                    fileout.mkdirs();
                }
                fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Video");
                if (!fileout.exists()) {
                    fileout.mkdirs();
                }
                fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Audio");
                if (!fileout.exists()) {
                    fileout.mkdirs();
                }
                fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Apps");
                if (!fileout.exists()) {
                    fileout.mkdirs();
                }
                fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Files");
                if (!fileout.exists()) {
                    fileout.mkdirs();
                }
            }
        }
        else
        {
            fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer");
            if (!fileout.exists()) {
                fileout.mkdirs();
            }
            fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Documents");
            if (!fileout.exists()) {
                fileout.mkdirs();
            }
            fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Images");
            if (!fileout.exists()) {
                fileout.mkdirs();
            }
            fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Video");
            if (!fileout.exists()) {
                fileout.mkdirs();
            }
            fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Audio");
            if (!fileout.exists()) {
                fileout.mkdirs();
            }
            fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Apps");
            if (!fileout.exists()) {
                fileout.mkdirs();
            }
            fileout = new File(Environment.getExternalStorageDirectory()+"/File Transfer/Files");
            if (!fileout.exists()) {
                fileout.mkdirs();
            }

        }


        // Re-enables the buttons, because a click that waited for Wi‑Fi left them disabled when
        // another activity was started.
        snd.setEnabled(true);
        rcv.setEnabled(true);

        // Send flow. With location settings confirmed and Wi‑Fi off, it turns Wi‑Fi on, shows the
        // waiting dialog, and opens fltransjn after 4000 ms. With Wi‑Fi already on, it opens
        // fltransjn immediately. Without confirmed settings, it asks for location permission or
        // shows the location alert.
        snd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (locationsettingsok != 0) {
                    if (wifiManager.isWifiEnabled() == false) {
                        wifiManager.setWifiEnabled(true);

                        // BadTokenException occurs when the window cannot host a dialog; it is
                        // caught so the buttons are still disabled and the delayed step still
                        // runs.
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(fltranshome.this);
                            builder.setCancelable(false);
                            progress = builder.create();
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogLayout = inflater.inflate(R.layout.imgtxtalert, null);
                            progress.setView(dialogLayout);
                            TextView txt = (TextView) dialogLayout.findViewById(R.id.txt);
                            ProgressBar probar = (ProgressBar) dialogLayout.findViewById(R.id.probar);
                            txt.setText(getString(R.string.plzwtld));
                            probar.setVisibility(View.VISIBLE);


                            progress.show();
                        } catch (WindowManager.BadTokenException e) {

                        }
                        snd.setEnabled(false);
                        rcv.setEnabled(false);


                        // The 4000 ms delay gives Wi‑Fi time to come up. The runnable is posted on
                        // the clicked view, so it runs on the UI thread.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progress != null) {
                                    progress.cancel();
                                }
                                Intent intent;
                                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                                {
                                    // The prompt appears only when both fine and coarse are
                                    // denied. Example: coarse granted and fine denied skips the
                                    // prompt and opens fltransjn.
                                    if(ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                                    {
                                        // Recorded so onResume can open the send screen once the
                                        // system permission prompt returns with both permissions
                                        // granted.
                                        pendingsndorrcv = 1;
                                        showLocationPermissionDialog();
                                    }
                                    else
                                    {
                                        intent = new Intent(fltranshome.this, fltransjn.class);
                                        startActivity(intent);
                                    }
                                }
                                else
                                {
                                    intent = new Intent(fltranshome.this, fltransjn.class);
                                    startActivity(intent);
                                }
                            }
                        }, 4000);
                    } else {
                        Intent intent;


                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                        {
                            if(ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                            {
                                pendingsndorrcv = 1;
                                showLocationPermissionDialog();
                            }
                            else
                            {
                                intent = new Intent(fltranshome.this, fltransjn.class);
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            intent = new Intent(fltranshome.this, fltransjn.class);
                            startActivity(intent);
                        }

                    }
                } else {

                    // This check runs on every API level. When permission is already present, only
                    // the device settings are in doubt, so the click is parked in
                    // pendinglocsndorrcv and the settings check follows.
                    if (ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    {

                        pendingsndorrcv = 1;
                        showLocationPermissionDialog();
                    }
                    else
                    {
                        pendinglocsndorrcv = 1;
                        showSecWifiAlert();

                    }

                }


            }


        });

        // Receive flow, the same as send except that the flag value is 2, the target is
        // fltranscrt, and disconnectwifi runs before each launch so Wi‑Fi is free.
        rcv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (locationsettingsok != 0) {
                    if (wifiManager.isWifiEnabled() == false) {
                        wifiManager.setWifiEnabled(true);

                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(fltranshome.this);
                            builder.setCancelable(false);
                            progress = builder.create();
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogLayout = inflater.inflate(R.layout.imgtxtalert, null);
                            progress.setView(dialogLayout);
                            TextView txt = (TextView) dialogLayout.findViewById(R.id.txt);
                            ProgressBar probar = (ProgressBar) dialogLayout.findViewById(R.id.probar);
                            txt.setText(getString(R.string.plzwtld));
                            probar.setVisibility(View.VISIBLE);


                            progress.show();
                        } catch (WindowManager.BadTokenException e) {

                        }
                        snd.setEnabled(false);
                        rcv.setEnabled(false);


                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progress != null) {
                                    progress.cancel();
                                }
                                Intent intent;
                                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                                {
                                    if(ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                                    {
                                        pendingsndorrcv = 2;
                                        showLocationPermissionDialog();
                                    }
                                    else
                                    {
                                        // The current connection is dropped just before the
                                        // receive screen opens; conwifi then makes onDestroy
                                        // reconnect.
                                        disconnectwifi();
                                        intent = new Intent(fltranshome.this, fltranscrt.class);
                                        startActivity(intent);
                                    }
                                }
                                else
                                {
                                    disconnectwifi();
                                    intent = new Intent(fltranshome.this, fltranscrt.class);
                                    startActivity(intent);
                                }

                            }
                        }, 4000);
                    } else {
                        Intent intent;

                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                        {
                            if(ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                            {
                                pendingsndorrcv = 2;
                                showLocationPermissionDialog();
                            }
                            else
                            {
                                disconnectwifi();
                                intent = new Intent(fltranshome.this, fltranscrt.class);
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            disconnectwifi();
                            intent = new Intent(fltranshome.this, fltranscrt.class);
                            startActivity(intent);
                        }


                    }
                } else {

                    if (ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    {

                        pendingsndorrcv = 2;
                        showLocationPermissionDialog();
                    }
                    else
                    {
                        pendinglocsndorrcv = 2;

                        showSecWifiAlert();

                    }

                }
            }
        });



        // Completes an action interrupted by the location permission dialog. The flag is cleared
        // first, so the action fires at most once. Here both fine and coarse must be granted;
        // otherwise the click is simply dropped.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            if(pendingsndorrcv == 1)
            {
                pendingsndorrcv = 0;
                if(ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent;
                    intent = new Intent(fltranshome.this,fltransjn.class);
                    startActivity(intent);
                }
            }
            else if(pendingsndorrcv == 2)
            {
                pendingsndorrcv = 0;
                if(ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED)
                {
                    disconnectwifi();
                    Intent intent;
                    intent = new Intent(fltranshome.this,fltranscrt.class);
                    startActivity(intent);
                }
            }


        }

        // With both location permissions granted and the GPS provider enabled, settings are marked
        // usable, and a click parked by the location alert is completed. Example:
        // pendinglocsndorrcv 2 with Wi‑Fi on and storage readable drops the Wi‑Fi connection and
        // opens fltranscrt.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED)
        {
            LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                locationsettingsok = 1;
                if(pendinglocsndorrcv == 1)
                {
                    Intent intent;

                    // A parked action runs only if Wi‑Fi is on at this moment. Either way, the
                    // flag is cleared at the end of this branch.
                    if (wifiManager.isWifiEnabled())
                    {
                        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                        {
                            intent = new Intent(fltranshome.this, fltransjn.class);
                            startActivity(intent);
                        }
                        else
                        {
                            // Here one granted storage permission out of the two is enough to
                            // continue.
                            if(ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)
                            {
                                intent = new Intent(fltranshome.this, fltransjn.class);
                                startActivity(intent);
                            }
                            else
                            {
                                pendinglocsndorrcv = 1;
                                showStoragePermissionDialog();
                            }
                        }

                    }
                    pendinglocsndorrcv = 0;
                }
                else if(pendinglocsndorrcv == 2)
                {
                    Intent intent;

                    if (wifiManager.isWifiEnabled())
                    {
                        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                        {
                            disconnectwifi();
                            intent = new Intent(fltranshome.this, fltranscrt.class);
                            startActivity(intent);
                        }
                        else
                        {
                            if(ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(fltranshome.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)
                            {
                                disconnectwifi();
                                intent = new Intent(fltranshome.this, fltranscrt.class);
                                startActivity(intent);
                            }
                            else
                            {
                                pendinglocsndorrcv = 2;
                                showStoragePermissionDialog();
                            }
                        }

                    }
                    pendinglocsndorrcv = 0;
                }
                // Clears any value not handled above, so a parked action never fires more than
                // once.
                pendinglocsndorrcv = 0;
            }



                    // Runs whenever both location permissions are granted, whether or not the GPS
                    // provider is enabled. Bluetooth that was off at start is turned off again in
                    // onDestroy.
                    if(!bluetoothAdapter.isEnabled())
                    {
                        bluetoothAdapter.enable();
                    }
        }

        super.onResume();
    }


}
