/*
 * Robolectric tests for the home screen fltranshome. When it opens, the screen turns Wi-Fi on and
 * creates the six "File Transfer" folders; without storage permission it instead shows a dialog
 * whose OK button requests both storage permissions with code 1. The send and receive buttons are
 * gated on location permission, GPS and Wi-Fi. Other tests cover help, the mobile-data dialog,
 * recents and about, and the opening counter kept in the "rateing" preferences, which starts the
 * rating screen on the sixth opening. The helper home() grants permissions before building,
 * because the screen checks them during setup.
 */
package com.zenrozo.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen, its gates to send and receive, its dialogs, rating and about. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Main-looper shadow, used to run posted tasks and to advance the simulated clock with
     * idleFor.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    private fltranshome home(String... granted) {
        // Grants stay on the application across calls, which is why later steps revoke them
        // explicitly with denyPermissions.
        shadowOf(app).grantPermissions(granted);
        return Robolectric.buildActivity(fltranshome.class).setup().get();
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Gives the class name for an explicit intent, the action for an implicit one, and null
        // when nothing was started; each call removes the intent it reads.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void homeMakesFoldersOrExplainsStorage() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off first, so the later assertion shows that opening home turned it
        // back on.
        wifi.setWifiEnabled(false);
        home(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(wifi.isWifiEnabled());
        for (String f : new String[] {"Documents", "Images", "Video", "Audio", "Apps", "Files"}) {
            assertTrue(f, new File(Environment.getExternalStorageDirectory(), "File Transfer/" + f).isDirectory());
        }

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fltranshome bare = home();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.storg), text(d, R.id.typ));
        // The OK button on the storage explanation is what triggers the permission request.
        d.findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(bare).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
    }

    @Test
    public void sendAndReceiveGates() {
        String[] all = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled so that the location-settings check passes and send opens the picker
        // directly.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fltranshome h = home(all);
        // snd and rcv are the activity's own button fields.
        h.snd.performClick();
        assertEquals(fltransjn.class.getName(), started(h));
        h.rcv.performClick();
        assertEquals(fltranscrt.class.getName(), started(h));

        // Wi-Fi off: the wait dialog, then the next screen after 4 s.
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi off, receive shows the plzwtld wait dialog and starts nothing yet; idleFor
        // then moves the simulated clock past the delay without any real waiting.
        h.rcv.performClick();
        assertEquals(app.getString(R.string.plzwtld), text(ShadowDialog.getLatestDialog(), R.id.txt));
        assertNull(started(h));
        looper.idleFor(Duration.ofMillis(4000));
        assertEquals(fltranscrt.class.getName(), started(h));

        // GPS off: the settings check fails, its resolution opens the location settings for code 1.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        fltranshome g = home(all);
        g.snd.performClick();
        assertEquals(app.getString(R.string.secwifi), text(ShadowDialog.getLatestDialog(), R.id.txt));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        looper.idle();
        Intent settings = shadowOf(g).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // RESULT_OK is delivered for the settings intent. After that, send opens the picker even
        // though the shadow GPS provider is still off.
        shadowOf(g).receiveResult(settings, Activity.RESULT_OK, null);
        g.snd.performClick();
        assertEquals(fltransjn.class.getName(), started(g));

        // Once location permission is revoked, send shows the loc explanation and starts nothing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        fltranshome n = home();
        n.snd.performClick();
        assertEquals(app.getString(R.string.loc), text(ShadowDialog.getLatestDialog(), R.id.typ));
        assertNull(started(n));
    }

    @Test
    public void helpMobileDataAndAbout() {
        fltranshome h = home(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        h.findViewById(R.id.help).performClick();
        assertEquals(app.getString(R.string.transhlp), text(ShadowDialog.getLatestDialog(), R.id.txt));

        h.findViewById(R.id.ntwork).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        looper.idle();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", started(h));
        // With checkActivities on, starting an activity that nothing resolves throws, and home
        // answers by showing the trnofnoti toast.
        shadowOf(app).checkActivities(true);
        h.findViewById(R.id.ntwork).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        looper.idle();
        assertEquals(app.getString(R.string.trnofnoti), ShadowToast.getTextOfLatestToast());

        h.findViewById(R.id.recents).performClick();
        assertEquals(fltrhistory.class.getName(), started(h));
        h.findViewById(R.id.about).performClick();
        Intent next = shadowOf(h).getNextStartedActivity();
        // The about activity is built from the intent that home started, and it shows the test
        // build's app name and version name.
        about a = Robolectric.buildActivity(about.class, next).setup().get();
        assertEquals("File Transfer", ((TextView) a.findViewById(R.id.name)).getText().toString());
        assertEquals("1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void sixthOpeningAsksForRating() {
        SharedPreferences prefs = app.getSharedPreferences("rateing", Context.MODE_PRIVATE);
        // The first five openings each increase the counter and start nothing.
        for (int i = 1; i <= 5; i++) {
            assertNull(started(home()));
        }
        Intent ask = shadowOf(home()).getNextStartedActivity();
        assertEquals(rating.class.getName(), ask.getComponent().getClassName());

        ActivityController<rating> c = Robolectric.buildActivity(rating.class, ask).setup();
        // ratenow opens the store page by a market URI; once the screen is destroyed, clicked
        // reads 2 and counting reads 5.
        c.get().findViewById(R.id.ratenow).performClick();
        assertEquals("market://details?id=com.example.filetransfer", shadowOf(c.get()).getNextStartedActivity().getDataString());
        c.destroy();
        assertEquals(2, prefs.getInt("clicked", 0));
        assertEquals(5, prefs.getInt("counting", 0));

        prefs.edit().clear().commit();
        // The preferences are cleared, and with checkActivities on the market intent cannot
        // resolve, so the fstars button falls back to the ratinply toast, still records clicked as
        // 2 and finishes.
        shadowOf(app).checkActivities(true);
        rating r = Robolectric.buildActivity(rating.class, ask).setup().get();
        r.findViewById(R.id.fstars).performClick();
        assertEquals(app.getString(R.string.ratinply), ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs.getInt("clicked", 0));
        assertTrue(r.isFinishing());

        // The later button resets counting to 0.
        Robolectric.buildActivity(rating.class, ask).setup().get().findViewById(R.id.later).performClick();
        assertEquals(0, prefs.getInt("counting", 5));
        // Destroying a rating screen with no button pressed leaves counting at -1 here.
        Robolectric.buildActivity(rating.class, ask).setup().destroy();
        assertEquals(-1, prefs.getInt("counting", 0));
    }
}
