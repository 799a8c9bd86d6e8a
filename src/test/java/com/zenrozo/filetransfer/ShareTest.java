/*
 * Robolectric tests of sharing into the app: a share intent of content URIs becomes file paths and
 * a name header in fltransjn3's static fields, fltransjn3 then starts fltransjn4, and the
 * fljn4forg service it starts sends the files to the receiving screen. Each test gets both phones
 * from a SendReceiveTest instance, and the WifiDirectRadio shadow supplies the peer. Because the
 * state lives in static fields on fltransjn3 and fljn4forg, one test seeds it directly instead of
 * going through a share.
 */
package com.zenrozo.filetransfer;

import static com.zenrozo.filetransfer.SendReceiveTest.until;
import static com.zenrozo.filetransfer.SendReceiveTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Another app shares files to File Transfer (fltransjn3), which sends them through fltransjn4 and fljn4forg. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDirectRadio.class)
public class ShareTest {
    /** The receiving and sending phones, as SendReceiveTest sets them up and tears them down. */
    final SendReceiveTest phones = new SendReceiveTest();

    @Before
    public void setUp() {
        // Both phones must exist first, because the location setup below goes through phones.app.
        phones.setUp();
        // The program's SettingsClient check passes only while the GPS provider is on; otherwise
        // it fails with a resolvable error.
        shadowOf(phones.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) phones.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        phones.tearDown();
    }

    /**
     * A null list leaves EXTRA_STREAM out altogether, while an empty list is still attached, so
     * the two make different bad shares.
     */
    static Intent share(String action, ArrayList<Uri> streams) {
        Intent intent = new Intent(action).setType("image/*");
        if (streams != null) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        return intent;
    }

    @Test
    public void galleryShareOfTwoImagesArrivesWholeAtTheReceiver() throws Exception {
        File beach = new File(phones.root, "DCIM/beach.jpg");
        File hills = new File(phones.root, "DCIM/hills.png");
        byte[] first = write(beach, 30000);
        byte[] second = write(hills, 52000);
        Intent intent = share(Intent.ACTION_SEND_MULTIPLE,
                new ArrayList<>(Arrays.asList(MediaStoreProvider.uriOf(beach), MediaStoreProvider.uriOf(hills))));
        List<ResolveInfo> targets = phones.app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(fltransjn3.class.getName(), targets.get(0).activityInfo.name);
        intent.setClassName(phones.app, targets.get(0).activityInfo.name);

        final fltransjn3 share = phones.open(fltransjn3.class, intent);
        // fltransjn3 moves on by starting an activity, which Robolectric only records; the test
        // waits for that record and then takes it.
        until("the sending screen", 20, () -> shadowOf(share).peekNextStartedActivity() != null);
        Intent toSending = shadowOf(share).getNextStartedActivity();
        assertEquals(fltransjn4.class.getName(), toSending.getComponent().getClassName());

        // The receiving screen opens before the sending screen and its service, so the receiver is
        // already up when pickTheReceiver chooses it.
        phones.openReceiving();
        final fltransjn4 sending = phones.open(fltransjn4.class, toSending);
        // The service start is also only recorded, so the test starts fljn4forg itself with the
        // recorded intent.
        phones.start(fljn4forg.class, shadowOf(sending).getNextStartedService());
        SendReceiveTest.pickTheReceiver();

        final String completed = phones.app.getString(R.string.compltd);
        until("both sides to finish", 40, () -> completed.equals(sending.statusText.getText().toString())
                && completed.equals(phones.receiving.waitText.getText().toString()));
        // The files must arrive byte for byte under File Transfer/Images with their names kept;
        // the different sizes, 30000 and 52000, make a swap or a cut visible.
        assertArrayEquals(first, Files.readAllBytes(new File(phones.root, "File Transfer/Images/beach.jpg").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(phones.root, "File Transfer/Images/hills.png").toPath()));
        assertEquals("100 %", sending.percentText.getText().toString());
    }

    @Test
    public void aSharedFileThatIsGoneFailsTheSendAndStopEndsTheSendThread() throws Exception {
        write(new File(phones.root, "DCIM/hills.png"), 52000);
        // These fields are seeded by hand: the first path has no file behind it, and the header
        // total of 52000 counts only hills.png.
        fltransjn3.selectedFilePaths = new ArrayList<>(Arrays.asList(phones.root + "/DCIM/gone.jpg", phones.root + "/DCIM/hills.png"));
        fltransjn3.sharedFileNames = "gone.jpgψhills.pngψ52000ψateutemppra";
        fltransjn3.totalFileSize = 52000;
        phones.openReceiving();
        // With a null intent, only the static fields seeded above describe what to send.
        fltransjn4 sending = phones.open(fltransjn4.class, null);
        fljn4forg sender = phones.start(fljn4forg.class, shadowOf(sending).getNextStartedService());
        SendReceiveTest.pickTheReceiver();

        until("the failure", 20, () -> fljn4forg.errorFlag.get() == 1);
        // The thread is read before cleanup, so the test still holds it to join, whatever cleanup
        // does to the field.
        Thread sendThread = sender.sendThread;
        sender.cleanup();
        sendThread.join(1000);
        assertFalse("the send thread ends", sendThread.isAlive());
    }

    @Test
    public void badSharesShowRetryAndOpenNothing() {
        // Unlike the URIs in the path test, this one has no /root segment. With the missing stream
        // and the empty list, it makes three shares that must all fail.
        ArrayList<Uri> noPath = new ArrayList<>(Arrays.asList(Uri.parse("content://com.example.files/a.pdf")));
        for (Intent bad : Arrays.asList(share(Intent.ACTION_SEND, null), share(Intent.ACTION_SEND_MULTIPLE, new ArrayList<Uri>()),
                share(Intent.ACTION_SEND_MULTIPLE, noPath))) {
            fltransjn3 share = phones.open(fltransjn3.class, bad);
            assertEquals(phones.app.getString(R.string.rettry), share.statusText.getText().toString());
            assertNull("no poller to open the sending screen", share.workerThread);
            assertNull(shadowOf(share).getNextStartedActivity());
        }
        // With location off, the retry text still stays.
        LocationManager location = (LocationManager) phones.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        fltransjn3 share = phones.open(fltransjn3.class, share(Intent.ACTION_SEND, null));
        assertEquals(phones.app.getString(R.string.rettry), share.statusText.getText().toString());
    }

    @Test
    public void pathsFromUrisNoProviderAnswersAndTheHeaderTotal() throws Exception {
        write(new File(phones.root, "Download/report.pdf"), 1234);
        write(new File(phones.root, "Download/notes.txt"), 66);
        ArrayList<Uri> streams = new ArrayList<>(Arrays.asList(
                Uri.parse("content://com.example.files/root/storage/emulated/0/DCIM/a.jpg"),
                Uri.parse("content://com.example.files/root/Download/report.pdf"),
                Uri.parse("content://com.example.files/root/Download/notes.txt")));
        // The expected paths follow the URI text after /root: a path already under
        // /storage/emulated/0 stays as it is, while a Download/… path is placed under phones.root.
        fltransjn3 share = phones.open(fltransjn3.class, share(Intent.ACTION_SEND_MULTIPLE, streams));
        assertEquals(Arrays.asList("/storage/emulated/0/DCIM/a.jpg", phones.root + "/Download/report.pdf",
                phones.root + "/Download/notes.txt"), fltransjn3.selectedFilePaths);
        // Names come in URI order, then the total: a.jpg was never written, so only the Download
        // files count, 1234 + 66 = 1300.
        assertEquals("a.jpgψreport.pdfψnotes.txtψ1300ψateutemppra", fltransjn3.sharedFileNames);
    }
}
