/*
 * Shows the progress of an incoming file transfer run by the flcrtforg service, which onCreate
 * starts, and lets the user open received files. A ticker thread runs while the activity is
 * resumed and posts refreshTask to a main-thread Handler once a second. Each run of updateStatus
 * reads the service's static fields (failed, status, connected, finished, progress values, file
 * lists), resets the one-shot flags it consumes, and updates the text, progress bar, animation
 * frames and file list. onPause stops the ticker and onResume starts a new one, so the screen
 * refreshes only while it is in the foreground. Tapping a row picks a folder and MIME type from
 * the file's extension and opens the file through a chooser.
 */
package com.zenrozo.filetransfer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.filelist.CrtDialogCancelListener;
import app.filelist.ImageTextAdapter;
import app.filelist.StopServiceClickListener;

import java.io.File;

public class fltranscrt extends Activity {

    /**
     * Three stacked images that updateStatus reveals one per tick and then hides together, giving
     * a looping animation.
     */
    public ImageView frameOne, frameTwo, frameThree;
    public TextView percentText;
    public ProgressBar progressBar;
    public ListView fileList;
    public ImageTextAdapter adapter;
    /**
     * Step of the frame animation, kept between 0 and 3 by updateStatus. It is static, so every
     * instance shares it, and onCreate resets it to 0.
     */
    public static int frameIndex;
    /**
     * Background polling thread. It is non-null only between onResume and onPause, which lets
     * onResume avoid starting a second one.
     */
    public Thread ticker = null;
    public TextView waitText;
    /**
     * One-shot guards (0 or 1) for this activity instance: the first stops the failure dialog from
     * showing again, the second stops the receiving text from being set again.
     */
    public int restartDialogShown = 0, receivingShown = 0;

    /**
     * Builds a dialog with no cancel option and a custom image-and-text view. Pressing OK sends
     * the stop action to the service, then finishes this activity, so the only way out is to end
     * the whole transfer.
     */
    public final void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent stopIntent = new Intent(fltranscrt.this, flcrtforg.class);
                stopIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                startService(stopIntent);
                finish();
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        LayoutInflater dialogInflater = getLayoutInflater();
        // The view is inflated with a null parent because the dialog, not a layout here, becomes
        // its container.
        View dialogView = dialogInflater.inflate(R.layout.imgtxtalert, null);
        dialog.setView(dialogView);
        ImageView dialogImage = (ImageView) dialogView.findViewById(R.id.img);
        TextView dialogText = (TextView) dialogView.findViewById(R.id.txt);
        dialogImage.setImageDrawable(getResources().getDrawable(R.drawable.hotspotico));
        dialogText.setText(getString(R.string.reapp));
        dialog.show();
    }

    /**
     * Replaces the default back behaviour. super is never called, so the back key alone never
     * closes the screen; it only shows this exit-or-cancel dialog, and the two listeners decide
     * what follows.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.douwnt)).setCancelable(true).setPositiveButton(getString(R.string.ext), new StopServiceClickListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new CrtDialogCancelListener(this));
        builder.create().show();
    }

    /**
     * Wraps updateStatus so the ticker can post it to the handler. Views may only be changed on
     * the main thread, so this posting is required.
     */
    public Runnable refreshTask = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            updateStatus();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so posted runnables run where views can be touched.
     */
    public Handler handler = new Handler();

    /**
     * Runs once per tick on the main thread. The service's status field works as a mailbox: values
     * 1 and 2 are one-time events that are reset to 0 once handled, while 3 and 4 are left in
     * place, so the progress views are repainted with the latest values on every tick.
     */
    public final void updateStatus() {
        // A failure shows the restart dialog only once per activity, even though failed stays at 1
        // across later ticks.
        if (flcrtforg.failed.get() == 1 && restartDialogShown == 0) {
            restartDialogShown = 1;
            showRestartDialog();
        }

        // status 1 shows the waiting text and status 2 shows the restart dialog. Both are reset so
        // the next tick does not repeat them.
        if (flcrtforg.status == 1) {
            flcrtforg.status = 0;
            waitText.setText(getString(R.string.wtorcv));
        } else if (flcrtforg.status == 2) {
            flcrtforg.status = 0;
            showRestartDialog();
        }

        // Switches to the receiving text and a 0% reading the first time connected is 1. After
        // that, the later progress updates own these views.
        if (receivingShown == 0) {
            if (flcrtforg.connected == 1) {
                receivingShown = 1;
                waitText.setText(getString(R.string.rcving));
                percentText.setText("0%");
            }
        }

        // Frame cycle across ticks: 0 shows frame one, 1 shows frame two, 2 shows frame three. At
        // 3 all three are hidden and the index is set to -1, so the increment below brings it back
        // to 0. That makes a four-second loop.
        if (frameIndex == 0) frameOne.setVisibility(View.VISIBLE);
        else if (frameIndex == 1) frameTwo.setVisibility(View.VISIBLE);
        else if (frameIndex == 2) frameThree.setVisibility(View.VISIBLE);
        else if (frameIndex == 3) {
            frameThree.setVisibility(View.INVISIBLE);
            frameTwo.setVisibility(View.INVISIBLE);
            frameOne.setVisibility(View.INVISIBLE);
            frameIndex = -1;
        }
        frameIndex += 1;

        // Status 3 fills in the final progress and the completed text. Status 4 shows running
        // progress, and the wait text then shows the service's size string.
        if (flcrtforg.status == 3) {
            percentText.setText(flcrtforg.progressText);
            progressBar.setProgress(flcrtforg.progressPercent);
            waitText.setText(getString(R.string.compltd));
        } else if (flcrtforg.status == 4) {
            percentText.setText(flcrtforg.progressText);
            progressBar.setProgress(flcrtforg.progressPercent);
            waitText.setText(flcrtforg.progressSize);
        }

        // finished marks a new batch of received files. It is cleared first so the list is rebuilt
        // only once per signal.
        if (flcrtforg.finished == 1) {
            flcrtforg.finished = 0;
            // Swapping the adapter would move the list back to the top. Saving the state before
            // the swap and restoring it after keeps the user's scroll position.
            Parcelable listState = fileList.onSaveInstanceState();
            adapter = new ImageTextAdapter(fltranscrt.this, flcrtforg.fileNames, flcrtforg.fileIcons);
            fileList.setAdapter(adapter);
            fileList.onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag only exists from API 23 (M). Those versions get a white bar
        // with dark icons, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor
        // to take effect. Older versions hide the bar instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_fltranscrt);

        frameOne = (ImageView) findViewById(R.id.ania);
        frameTwo = (ImageView) findViewById(R.id.anib);
        frameThree = (ImageView) findViewById(R.id.anic);

        percentText = (TextView) findViewById(R.id.pervalue);

        progressBar = (ProgressBar) findViewById(R.id.probar);
        fileList = (ListView) findViewById(R.id.flistview);
        waitText = (TextView) findViewById(R.id.waittxt);

        // Restarts the shared animation from frame one, because an earlier instance may have left
        // the static index mid-cycle.
        frameIndex = 0;

        // The list shows files newest-first, while pendingNames is oldest-first, so the tap
        // position has to be mapped back before the file name can be looked up.
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Copies pendingNames in reverse, so position maps to the newest-first
                // order. With pendingNames [a, b, c], newestFirst is [c, b, a] and a tap on position 0
                // opens c. position must be below the list size, or newestFirst[position] throws.
                String[] newestFirst = new String[flcrtforg.pendingNames.size()];
                int j = 0;
                for (int i = flcrtforg.pendingNames.size() - 1; i >= 0; i--) {
                    newestFirst[j] = flcrtforg.pendingNames.get(i);
                    j++;
                }

                String file = newestFirst[position];
                // Extension checks are case-sensitive and match only the spellings listed. For
                // example, photo.Jpg matches no image check and falls through to the generic
                // branch at the end, which uses the Files folder. Branches are tried top to
                // bottom, and the first match picks both the subfolder and the MIME type.
                if (file.endsWith(".jpg") || file.endsWith(".jpeg") || file.endsWith(".JPG") || file.endsWith(".JPEG") || file.endsWith(".png") || file.endsWith(".PNG")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Images/" + file;
                    File newFile = new File(filePath);
                    // Wrapping the file in a content URI from FileProvider, together with the
                    // read-permission flag, lets the app chosen in the chooser read the file
                    // without direct access to the path.
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".mp4") || file.endsWith(".MP4") || file.endsWith(".Mp4") || file.endsWith(".gif") || file.endsWith(".GIF") || file.endsWith(".avi") || file.endsWith(".AVI") || file.endsWith(".flv") || file.endsWith(".FLV") || file.endsWith(".wmv") || file.endsWith(".WMV") || file.endsWith(".mov") || file.endsWith(".MOV") || file.endsWith(".3gp") || file.endsWith(".3GP")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Video/" + file;
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".mp3") || file.endsWith(".MP3") || file.endsWith(".wav") || file.endsWith(".WAV") || file.endsWith(".mid") || file.endsWith(".MID")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Audio/" + file;
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "audio/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".apk") || file.endsWith(".APK")) {

                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Apps/" + file;
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".txt") || file.endsWith(".TXT")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Documents/" + file;
                    String extension = "txt";
                    // The MIME type comes from the platform's extension table. If the table has no
                    // entry, the lookup gives null and the intent carries no explicit type.
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".pdf") || file.endsWith(".PDF")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Documents/" + file;
                    String extension = "pdf";
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".doc") || file.endsWith(".DOC")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Documents/" + file;
                    String extension = "doc";
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".docx") || file.endsWith(".DOCX")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Documents/" + file;
                    String extension = "docx";
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".odt") || file.endsWith(".ODT")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Documents/" + file;
                    String extension = "odt";
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".xls") || file.endsWith(".XLS")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Documents/" + file;
                    String extension = "xls";
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".xlsx") || file.endsWith(".XLSX")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Documents/" + file;
                    String extension = "xlsx";
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".ods") || file.endsWith(".ODS")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Documents/" + file;
                    String extension = "ods";
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".ppt") || file.endsWith(".PPT")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Documents/" + file;
                    String extension = "ppt";
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else if (file.endsWith(".pptx") || file.endsWith(".PPTX")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Documents/" + file;
                    String extension = "pptx";
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    File newFile = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));

                } else {
                    // This branch takes the extension from the last dot. A name with no dot, such
                    // as notes, makes lastIndexOf return -1, and substring(-1) throws
                    // StringIndexOutOfBoundsException, which the catch turns into a cannot-open
                    // toast. By contrast, archive.tar.gz yields gz.
                    try {
                        String filePath = Environment.getExternalStorageDirectory() + "/File Transfer/Files/" + file;
                        // MimeTypeMap expects the extension without its leading dot
                        String extension = file.substring(file.lastIndexOf(".")).substring(1);
                        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                        File newFile = new File(filePath);
                        Uri uri = FileProvider.getUriForFile(fltranscrt.this, getString(R.string.packname), newFile);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, mimeType);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, getString(R.string.viwfrm)));
                    } catch (StringIndexOutOfBoundsException e) {
                        Toast.makeText(fltranscrt.this, getString(R.string.cntopn), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // The service is started with the start action each time the activity is created. The
        // restart dialog later sends the matching stop action to the same class.
        Intent intent = new Intent(this, flcrtforg.class);
        intent.setAction("ACTION_START_FOREGROUND_SERVICE");
        startService(intent);
    }

    @Override
    public void onDestroy() {
        // finish() is called before the superclass teardown, so the activity is marked finishing
        // during its own destroy.
        finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Interrupting the thread ends its loop: either sleep throws InterruptedException or the
        // loop check sees the flag. Setting the field to null lets the next onResume start a fresh
        // thread, since a Thread cannot be started twice.
        if (ticker != null) {
            ticker.interrupt();
            ticker = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The null check keeps at most one polling thread. The loop sleeps one second and then
        // posts refreshTask, so the first screen update comes about a second after resuming.
        if (ticker == null) {
            ticker = new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(1000);
                            handler.post(refreshTask);
                        } catch (InterruptedException e) {
                            // Catching InterruptedException clears the thread's interrupt flag, so
                            // it is set again before breaking, which leaves the thread marked as
                            // interrupted.
                            Thread.currentThread().interrupt();
                            break;
                        } catch (Exception e) {
                            // keep polling on any other failure
                        }
                    }
                }
            };
            ticker.start();
        }
        super.onResume();
    }
}
