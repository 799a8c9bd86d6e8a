/*
 * Robolectric tests for the history screen fltrhistory and for HistoryAdapter. Each test seeds or
 * reads the string set "fltrrecents" in the "ateumax" preferences, builds the activity, and waits
 * with SendReceiveTest.until, which idles the main looper so that background loads can post their
 * rows. Rows are found by the text in their name view and tapped through the list's own item-click
 * path. The last test swaps the AsyncTask executor for a paused one, so the test decides when each
 * icon task runs and can check the order in which their results land.
 */
package com.zenrozo.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenrozo.filetransfer.SendReceiveTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.filelist.HistoryAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * History: fltrhistory lists the paths the receiver stored in "ateumax"/"fltrrecents", opens
 * an image in the overlay and other files in a chooser, removes entries and deletes files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
    /**
     * The application context; shared preferences and the content resolver are both reached
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores the paths as flcrtforg's RecentsTask does. */
    private void store(String... paths) {
        // commit writes synchronously, so the entries are already stored before the activity is
        // built and reads them; the HashSet also drops repeated paths.
        app.getSharedPreferences("ateumax", 0).edit().putStringSet("fltrrecents", new HashSet<>(Arrays.asList(paths))).commit();
    }

    private Set<String> stored() {
        // Returns null when the key is absent; the final delete step relies on this, because
        // removing the last entry must remove the key itself.
        return app.getSharedPreferences("ateumax", 0).getStringSet("fltrrecents", null);
    }

    /** The list row whose name view shows name, or null. */
    private static View row(ListView list, String name) {
        // Only the rows the ListView has currently laid out are its children, so an entry that has
        // not been laid out reads as absent here.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtname)).getText().toString())) return row;
        }
        return null;
    }

    private static void tap(ListView list, View row) {
        // The position and id are worked out from the row so that the activity's item-click
        // listener gets the same arguments a real tap would give it.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    @Test
    public void listsOpensRemovesAndDeletesReceivedFiles() throws Exception {
        // The files sit in the same "File Transfer" subfolders that the receiver fills, and the
        // stored paths below spell out the same locations.
        File dir = new File(Environment.getExternalStorageDirectory(), "File Transfer");
        File png = new File(dir, "Images/a.png"), pdf = new File(dir, "Documents/b.pdf");
        png.getParentFile().mkdirs();
        pdf.getParentFile().mkdirs();
        // A 40 by 30 picture, so its width tells the full image (40) apart from the list thumbnail
        // (100).
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // A minimal PDF body; its first byte '%' is what the content-URI read checks later.
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        store(Environment.getExternalStorageDirectory() + "/File Transfer/Images/a.png",
                Environment.getExternalStorageDirectory() + "/File Transfer/Documents/b.pdf");

        ActivityController<fltrhistory> controller = Robolectric.buildActivity(fltrhistory.class).setup();
        fltrhistory history = controller.get();
        ListView list = history.findViewById(R.id.listview);
        // The list fills in the background; the check polls for up to 10 seconds until both rows
        // exist.
        until("the history list", 10, () -> list.getChildCount() == 2 && row(list, "a.png") != null && row(list, "b.pdf") != null);
        // plzwt is the wait/empty text, and it is hidden once at least one entry is shown.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.plzwt).getVisibility());
        ImageView thumb = row(list, "a.png").findViewById(R.id.img);
        // The thumbnail is 100 pixels wide although the source is only 40, so the row icon is
        // scaled up to a width of 100.
        assertEquals(100, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        // The image opens in the overlay; back closes the overlay first, then the screen.
        tap(list, row(list, "a.png"));
        View overlay = history.findViewById(R.id.rvfull);
        ImageView full = history.findViewById(R.id.fullimg);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(40, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
        // With the overlay showing, the first back press only hides the overlay, and the activity
        // does not finish.
        history.onBackPressed();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertFalse(history.isFinishing());

        // The pdf goes to a chooser with a FileProvider content URI readable by the chosen app.
        tap(list, row(list, "b.pdf"));
        // getNextStartedActivity removes the intent it returns, so later calls see only activities
        // started after this one.
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        // The authority must equal the packname string resource, which is the FileProvider
        // authority that the screen builds its URI with.
        assertEquals(history.getString(R.string.packname), uri.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver proves that the provider maps the URI back to the
        // real file.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals('%', in.read());
        }

        // Remove drops the pdf's entry only, keeps the file, and the list reloads.
        row(list, "b.pdf").findViewById(R.id.cancelbut).performClick();
        assertEquals(1, stored().size());
        until("the history list", 10, () -> list.getChildCount() == 1 && row(list, "a.png") != null);
        assertTrue(pdf.exists());

        // Delete asks first; cancel changes nothing, confirming deletes the file and its entry.
        row(list, "a.png").findViewById(R.id.dltbut).performClick();
        // getLatestDialog returns the most recently shown dialog, which here is the delete
        // confirmation.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(history.getString(R.string.downtdlt), ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal that the button posted, and only after that does isShowing
        // become false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertTrue(png.exists());
        assertEquals(1, stored().size());
        row(list, "a.png").findViewById(R.id.dltbut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(png.exists());
        // Deleting the last entry removes the whole key, so reading it back gives null rather than
        // an empty set.
        assertNull(stored());
        TextView empty = history.findViewById(R.id.plzwt);
        until("the history list", 10, () -> empty.getVisibility() == View.VISIBLE && list.getChildCount() == 0);
        // With nothing left, the same plzwt view is reused to show the startshare prompt.
        assertEquals(history.getString(R.string.startshare), empty.getText().toString());

        // This time the overlay is already hidden, so back finishes the screen.
        history.onBackPressed();
        assertTrue(history.isFinishing());
        // The activity is taken through pause, stop and destroy, so it does not keep running into
        // later tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void pathWithoutExtensionToastsAndEmptyHistoryShowsStartShare() throws Exception {
        ActivityController<fltrhistory> controller = Robolectric.buildActivity(fltrhistory.class).setup();
        fltrhistory history = controller.get();
        TextView empty = history.findViewById(R.id.plzwt);
        until("the history list", 10, () -> history.getString(R.string.startshare).equals(empty.getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The activity is paused before the entry is stored, so the following resume triggers a
        // fresh load that sees it.
        controller.pause();

        store(Environment.getExternalStorageDirectory() + "/File Transfer/Files/README");
        controller.resume();
        ListView list = history.findViewById(R.id.listview);
        until("the history list", 10, () -> row(list, "README") != null);
        assertEquals(View.INVISIBLE, empty.getVisibility());
        tap(list, row(list, "README"));
        // A name with no extension cannot be given a type, so tapping it shows the cntopn toast
        // and starts nothing.
        assertEquals(history.getString(R.string.cntopn), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(history).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    /** A row rebound before its first icon task ends never shows the first entry. */
    @Test
    public void reusedRowIsNotOverwrittenByItsEarlierEntry() throws Exception {
        // A PausedExecutorService holds submitted tasks until runNext or runAll is called;
        // overrideExecutor makes every AsyncTask use it.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryAdapter adapter = new HistoryAdapter(screen, new String[] {"/x/a.mp3", "/x/b.pdf"});
        // The row made for position 0 is passed back in as the convertView for position 1, so one
        // row is bound twice and two icon tasks are queued in order.
        View row = adapter.getView(1, adapter.getView(0, null, new ListView(screen)), new ListView(screen));
        TextView name = row.findViewById(R.id.txtname);
        // runNext runs only a.mp3's task, and idling delivers its result. The name stays empty
        // because the row now belongs to b.pdf, so the name is set from a task's result, not at
        // bind time.
        background.runNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", name.getText().toString());
        // runAll runs b.pdf's task, which matches the row's current entry, so its name is shown.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b.pdf", name.getText().toString());
    }
}
