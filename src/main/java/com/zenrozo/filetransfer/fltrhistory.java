/*
 * Shows a list of recently transferred file paths, kept as a string set in private shared
 * preferences, and opens an entry when it is tapped. LoadTask reads the set on a worker thread,
 * wraps it in a HistoryAdapter stored through storeAdapter, and puts it on the list in
 * onPostExecute. onResume runs one load and starts a polling thread that reloads whenever the
 * static reloadRequested flag is raised, and onPause stops that thread. removeRecent and
 * confirmDelete rewrite the set by row index and then raise the flag. Image entries open in a
 * full-screen overlay tracked by fullShown, while other types go to another app through a
 * FileProvider URI.
 */
package com.zenrozo.filetransfer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.filelist.HistoryAdapter;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class fltrhistory extends AppCompatActivity {

    /**
     * True while the full-screen image overlay is visible. onBackPressed uses it to close the
     * overlay instead of finishing, so every place that shows or hides the overlay also sets or
     * clears it.
     */
    public boolean fullShown = false;
    public ListView historyList;
    /**
     * Polling thread created in onResume and interrupted and cleared in onPause. Null means none
     * is running, so each resume starts at most one.
     */
    public Thread pollThread = null;
    /**
     * Written by storeAdapter from LoadTask's background step and read in onPostExecute. Null
     * means the preference key was absent, which switches the screen to the empty message.
     */
    public HistoryAdapter adapter = null;
    public TextView emptyText;
    public RelativeLayout fullView;
    public ImageView fullImage;
    /**
     * Static so that removeRecent and confirmDelete, which are static and get only a Context, can
     * ask the history screen to reload. The polling thread reads it and clears it.
     */
    public static boolean reloadRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fltrhistory);
        historyList=(ListView)findViewById(R.id.listview);
        emptyText=(TextView)findViewById(R.id.plzwt);
        fullView=(RelativeLayout)findViewById(R.id.rvfull);
        fullImage=(ImageView)findViewById(R.id.fullimg);
        ImageButton close=(ImageButton)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dropping the bitmap lets the decoded image be released, and clearing fullShown
                // makes back finish the screen again.
                fullView.setVisibility(View.INVISIBLE);
                fullImage.setImageBitmap(null);
                fullShown = false;
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position is used by openRecent as an index into the array it rebuilds from the
                // stored set, not as a value taken from the adapter.
                openRecent(fltrhistory.this,position);
            }
        });
        // Cleared here because onResume always runs a load, so a request raised before this screen
        // existed would only cause a second reload.
        reloadRequested=false;
    }

    /**
     * The preference read and adapter construction run on a worker thread, and the result is
     * applied to the list on the main thread in onPostExecute.
     */
    public class LoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            SharedPreferences sharedPref = getSharedPreferences("ateumax", Context.MODE_PRIVATE);
            // The null default marks a missing key, for example after confirmDelete stored null.
            // An empty set stored by removeRecent instead yields an adapter with no rows.
            Set<String> recents=sharedPref.getStringSet("fltrrecents",null);
            if(recents!=null){
                // Rows follow the order toArray returns for the set. removeRecent, confirmDelete
                // and openRecent rebuild the array the same way to map a row position back to a
                // path.
                String[] recentArray=recents.toArray(new String[0]);
                storeAdapter(fltrhistory.this,new HistoryAdapter(fltrhistory.this,recentArray));
            }
            else {
                storeAdapter(fltrhistory.this,null);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            // The scroll position is saved before the adapter is replaced, because setAdapter puts
            // the list back at the top. It is restored afterwards, so a reload after a deletion
            // keeps the user's place.
            Parcelable state = historyList.onSaveInstanceState();
            if(adapter==null){
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.startshare));
                // Setting a null adapter clears the rows left from an earlier load.
                historyList.setAdapter(adapter);
            }
            else {
                emptyText.setVisibility(View.INVISIBLE);
                historyList.setAdapter(adapter);
                if(state!=null){
                    historyList.onRestoreInstanceState(state);
                }
            }
        }
    }
    @Override
    public void onResume() {
        // Each resume reloads, so entries added while the screen was away appear. The string
        // argument is not read by doInBackground.
        new LoadTask().execute("morgan");
        // onPause leaves pollThread null, so a fresh thread is started on each resume.
        if(pollThread==null) {
            pollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // The flag is checked every 100 ms. It is cleared before the
                            // one-second wait, so requests raised within one check collapse into a
                            // single load, while a request raised during the wait causes another
                            // load after this one.
                            Thread.sleep(100);
                            if (reloadRequested) {
                                reloadRequested = false;
                                Thread.sleep(1000);
                                // An interrupt during either sleep skips this load even though the
                                // flag is already cleared. The next onResume loads anyway.
                                new LoadTask().execute("morg");
                            }
                        } catch (InterruptedException ignored) {
                            // restore the flag so the loop ends
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            });
            pollThread.start();
        }
        super.onResume();
    }

    /**
     * Static setter called from LoadTask's worker thread. It returns the stored adapter, which the
     * caller here ignores.
     */
    public static HistoryAdapter storeAdapter(fltrhistory activity, HistoryAdapter ad){
        activity.adapter = ad;
        return activity.adapter;
    }

    @Override
    public void onPause() {
        if(pollThread!=null){
            // The interrupt ends the polling loop at its next sleep or check, and nulling the
            // field lets the next onResume start a new one.
            pollThread.interrupt();
            pollThread=null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The overlay is closed the same way as with the close button, so back only finishes the
        // screen when no image is shown.
        if(fullShown){
            fullView.setVisibility(View.INVISIBLE);
            fullImage.setImageBitmap(null);
            fullShown = false;
        }
        else{
            finish();
        }
    }

    /**
     * Drops the entry at index, counted in toArray order, by copying every other element into a
     * new set and committing it synchronously, then requests a reload. Example: the array [a, b,
     * c] with index 1 stores {a, c}. An index outside 0..2 copies all three, so nothing is removed
     * but a reload is still requested. The file on disk is untouched, and an emptied set is stored
     * as an empty set, not removed.
     */
    public static void removeRecent(int index,Context context){
        SharedPreferences sharedPref = context.getSharedPreferences("ateumax", Context.MODE_PRIVATE);
        Set<String> recents=sharedPref.getStringSet("fltrrecents",null);
        if(recents!=null){
            Set<String> newSet=new HashSet<>();
            String[] recentArray=recents.toArray(new String[0]);
            for(int j=0;j<recentArray.length;j++){
                if(j!=index){
                    newSet.add(recentArray[j]);
                }
            }
            SharedPreferences.Editor editor=sharedPref.edit();
            editor.putStringSet("fltrrecents",newSet);
            editor.commit();
            reloadRequested=true;
        }
    }

    /**
     * position is the clicked row, mapped to a path the same way as in removeRecent. The branch
     * is chosen by extension, compared case-sensitively against only the spellings listed, so for
     * example ".Png" reaches the generic branch at the end.
     */
    public static void openRecent(fltrhistory activity, int position){
        SharedPreferences sharedPref = activity.getSharedPreferences("ateumax", Context.MODE_PRIVATE);
        Set<String> recents=sharedPref.getStringSet("fltrrecents",null);
        if (recents != null) {
            // The array is rebuilt from the stored set on each tap, and position is used as given,
            // so it must lie within the array.
            String[] recentArray=recents.toArray(new String[0]);
            File requestFile=new File(recentArray[position]);
            String path = recentArray[position];
            if(path.endsWith(".jpg")||path.endsWith(".jpeg")||path.endsWith(".JPG")||path.endsWith(".JPEG")||path.endsWith(".png")||path.endsWith(".PNG")) {
                try {
                    // The overlay is shown before decoding; an OutOfMemoryError hides it again
                    // and says the file can't be opened.
                    activity.fullShown = true;
                    activity.fullView.setVisibility(View.VISIBLE);
                    // decodeFile loads the whole image at full size, which is why an
                    // OutOfMemoryError is caught around it.
                    Bitmap bitmap = BitmapFactory.decodeFile(recentArray[position]);
                    activity.fullImage.setImageBitmap(bitmap);
                } catch (OutOfMemoryError e) {
                    activity.fullView.setVisibility(View.INVISIBLE);
                    activity.fullShown = false;
                    Toast.makeText(activity,activity.getString(R.string.cntopn),Toast.LENGTH_LONG).show();
                }
            }
            else if(path.endsWith(".mp4")||path.endsWith(".MP4")||path.endsWith(".Mp4")||path.endsWith(".gif")||path.endsWith(".GIF")||path.endsWith(".avi")||path.endsWith(".AVI")||path.endsWith(".flv")||path.endsWith(".FLV")||path.endsWith(".wmv")||path.endsWith(".WMV")||path.endsWith(".mov")||path.endsWith(".MOV")||path.endsWith(".3gp")||path.endsWith(".3GP")){
                // The other app gets a content URI from the FileProvider named by the packname
                // string resource, plus a read grant, instead of a raw file path.
                Uri video = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent=new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                // The wildcard video type lets any video player match; .gif files are routed here
                // as well.
                viewIntent.setDataAndType(video, "video/*");
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // createChooser shows the app picker every time instead of using a default app.
                Intent chooser= Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".mp3")||path.endsWith(".MP3")||path.endsWith(".wav")||path.endsWith(".WAV")||path.endsWith(".mid")||path.endsWith(".MID")){
                Uri audio = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent=new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                // Audio entries use a wildcard audio type, in the same pattern as the video
                // branch.
                viewIntent.setDataAndType(audio, "audio/*");
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser= Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".apk")||path.endsWith(".APK")){
                Uri app = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent installIntent=new Intent();
                // The install action carries only the data, with no type.
                installIntent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                installIntent.setData(app);
                // The installer is given read access to the content URI, the same as the viewing
                // branches.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser= Intent.createChooser(installIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".txt")||path.endsWith(".TXT")) {
                // Each document branch asks MimeTypeMap for the type of its own fixed extension
                // instead of using a wildcard. The rest of the branch follows the video pattern.
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension("txt");
                Uri txt = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(txt, type);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".pdf")||path.endsWith(".PDF")){
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension("pdf");
                Uri pdf = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent=new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(pdf, type);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser= Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".doc")||path.endsWith(".DOC")){
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension("doc");
                Uri doc = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent=new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(doc, type);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser= Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".docx")||path.endsWith(".DOCX")){
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension("docx");
                Uri docx = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent=new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(docx, type);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser= Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".odt")||path.endsWith(".ODT")){
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension("odt");
                Uri odt = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent=new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(odt, type);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser= Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".xls")||path.endsWith(".XLS")){
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension("xls");
                Uri xls = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent=new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(xls, type);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser= Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".xlsx")||path.endsWith(".XLSX")){
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension("xlsx");
                Uri xlsx = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent=new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(xlsx, type);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser= Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".ods")||path.endsWith(".ODS")){
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension("ods");
                Uri ods = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent=new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(ods, type);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser= Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".ppt")||path.endsWith(".PPT")){
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension("ppt");
                Uri ppt = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent=new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(ppt, type);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser= Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else if(path.endsWith(".pptx")||path.endsWith(".PPTX")){
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension("pptx");
                Uri pptx = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                Intent viewIntent=new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(pptx, type);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser= Intent.createChooser(viewIntent, activity.getString(R.string.viwfrm));
                activity.startActivity(chooser);
            }
            else {
                try {
                    // Any other extension is taken from the last dot, for example "notes.md" gives
                    // ".md". For a path with no dot, lastIndexOf returns -1 and substring(-1)
                    // throws StringIndexOutOfBoundsException, so the catch below shows the
                    // cannot-open toast.
                    String extension = path.substring(path.lastIndexOf("."));
                    // MimeTypeMap expects the extension without its leading dot
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
                    Uri uri = FileProvider.getUriForFile(activity,activity.getString(R.string.packname), requestFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // mimeType is whatever MimeTypeMap returns for the extension, which is null
                    // when it knows no type for it.
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser=Intent.createChooser(intent, activity.getString(R.string.viwfrm));
                    activity.startActivity(chooser);
                }
                catch (StringIndexOutOfBoundsException e){
                    Toast.makeText(activity,activity.getString(R.string.cntopn),Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Asks for confirmation, then on the positive button deletes the file at index from disk and
     * drops its entry, using the same toArray mapping as removeRecent. The negative button only
     * closes the dialog.
     */
    public static void confirmDelete(final int index, final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.downtdlt));
        builder.setPositiveButton(context.getString(R.string.dlt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    SharedPreferences sharedPref = context.getSharedPreferences("ateumax", Context.MODE_PRIVATE);
                    Set<String> recents = sharedPref.getStringSet("fltrrecents", null);
                    if (recents != null) {
                        Set<String> newSet = new HashSet<>();
                        String[] recentArray = recents.toArray(new String[0]);
                        for (int j = 0; j < recentArray.length; j++) {
                            if (j != index) {
                                newSet.add(recentArray[j]);
                            }
                        }
                        // The chosen path has three outcomes. If it is deleted from disk, its
                        // entry is dropped and a media scanner broadcast is sent for its URI. If
                        // it exists but cannot be deleted, the entry is kept. If it is already
                        // gone, the entry is dropped. Example: [a, b] with index 0, where a no
                        // longer exists, stores {b}.
                        if (recentArray[index] != null) {
                            File fileDelete = new File(recentArray[index]);
                            if (fileDelete.exists() && fileDelete.delete()) {
                                Uri uri = Uri.fromFile(fileDelete);
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(uri);
                                context.sendBroadcast(intent);
                            }
                            else if (fileDelete.exists()) {
                                // A file that could not be deleted keeps its entry.
                                newSet.add(recentArray[index]);
                            }
                        }
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // An emptied set is stored as null, which removes the key, so LoadTask
                        // then shows the empty message instead of an empty list.
                        if(newSet.size()>0) {
                            editor.putStringSet("fltrrecents", newSet);
                        }
                        else{
                            editor.putStringSet("fltrrecents", null);
                        }
                        editor.commit();
                    }
                    // Reached only when nothing threw. An out-of-range index throws at
                    // recentArray[index] before anything is written, so in that case neither the
                    // preferences nor the flag change.
                    reloadRequested = true;
                }
                catch (ArrayIndexOutOfBoundsException e){
                }
                // The dialog is closed whether or not the deletion went through.
                dialog.cancel();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
