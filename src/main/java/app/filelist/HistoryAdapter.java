/*
 * Fills list rows for a history of file paths: each row's icon and file name come from a
 * HistoryIconTask run in the background, while the row's delete and cancel buttons hand the row's
 * position to fltrhistory. The task picks a scaled bitmap for image files or one of six preloaded
 * icons by file suffix, and applies its result only if the row's image view is still tagged with
 * the same position. Rows are recycled, so every bind re-tags the view and replaces both click
 * handlers.
 */
package app.filelist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrozo.filetransfer.R;
import com.zenrozo.filetransfer.fltrhistory;

import java.io.File;

public class HistoryAdapter extends ArrayAdapter<String> {
    public String[] filePaths;
    public Activity activity;

    /**
     * Loaded once in the constructor and shared by every task, so classifying a row never reloads
     * resources.
     */
    public Drawable imageIcon,videoIcon,musicIcon,appIcon,folderIcon,docIcon;

    public HistoryAdapter(final Activity activity, final String[] filePaths){
        super(activity, R.layout.custflhistory,filePaths);
        this.activity = activity;
        this.filePaths = filePaths;
        imageIcon = activity.getResources().getDrawable(R.drawable.imgtray);
        videoIcon = activity.getResources().getDrawable(R.drawable.vidback);
        musicIcon = activity.getResources().getDrawable(R.drawable.musico);
        appIcon = activity.getResources().getDrawable(R.drawable.appani);
        folderIcon = activity.getResources().getDrawable(R.drawable.fldr);
        docIcon = activity.getResources().getDrawable(R.drawable.docani);
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent){
        // A recycled row is reused as is; only a null row is inflated from custflhistory.
        if(rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.custflhistory, parent, false);
        }
        try{
            ImageView imageView = rowView.findViewById(R.id.img);
            TextView nameView = rowView.findViewById(R.id.txtname);
            ImageButton deleteButton = rowView.findViewById(R.id.dltbut);
            ImageButton cancelButton = rowView.findViewById(R.id.cancelbut);

            // Icon and name are filled in off the main thread, so the row shows its earlier
            // content until the task finishes. The tag tells a late task whether the row still
            // shows its position.
            imageView.setTag(position);
            // Each bind starts a new task even if an earlier one for the same row is still
            // pending; the tag check in onPostExecute discards the stale result.
            new HistoryIconTask(imageView,nameView)
                    .execute(new Integer[]{position});
            
            deleteButton.setOnClickListener(null);
            // The handler captures this bind's position, so it has to be replaced whenever the
            // recycled row shows another entry.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fltrhistory.confirmDelete(position, activity);
                }
            });

            cancelButton.setOnClickListener(null);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fltrhistory.removeRecent(position, activity);
                }
            });

        } catch (NullPointerException e) {}
        return rowView;
    }


    public class HistoryIconTask extends AsyncTask<Integer, Void, Bitmap> {
        public ImageView imageView;
        public TextView nameView;
        public Drawable icon;
        public String fileName;
        /**
         * decoded is the full-size bitmap and bitmap the 100 by 100 copy; a non-null bitmap makes
         * onPostExecute show it instead of icon.
         */
        public Bitmap decoded = null;
        public Bitmap bitmap = null;
        public int position;

        @Override
        public Bitmap doInBackground(Integer[] positions) {
            // Kept on the task so onPostExecute can compare it with the image view's tag.
            position = positions[0];
            try{
                // Suffix tests are case-sensitive and only the listed spellings match, so for
                // example "photo.Jpg" falls through to folderIcon, as does any path matching no
                // group.
                if(filePaths[positions[0]].endsWith(".jpg") || filePaths[positions[0]].endsWith(".jpeg")
                        || filePaths[positions[0]].endsWith(".JPG") || filePaths[positions[0]].endsWith(".JPEG")
                        || filePaths[positions[0]].endsWith(".png") || filePaths[positions[0]].endsWith(".PNG")) {
                    try{
                        // If decodeFile returns null for an unreadable file, createScaledBitmap
                        // throws NullPointerException and the row falls back to imageIcon; running
                        // out of memory while decoding does the same.
                        decoded = BitmapFactory.decodeFile(filePaths[positions[0]]);
                        // Scaled to 100 by 100 without filtering and without keeping the aspect
                        // ratio, so a 400 by 200 photo is squashed into a square.
                        bitmap = Bitmap.createScaledBitmap(decoded, 100, 100, false);
                    } catch(NullPointerException | OutOfMemoryError e){
                        icon = imageIcon;
                    }
                }
                else if(filePaths[positions[0]].endsWith(".mp4") || filePaths[positions[0]].endsWith(".MP4")
                        || filePaths[positions[0]].endsWith(".Mp4") || filePaths[positions[0]].endsWith(".gif")
                        || filePaths[positions[0]].endsWith(".GIF") || filePaths[positions[0]].endsWith(".avi")
                        || filePaths[positions[0]].endsWith(".AVI") || filePaths[positions[0]].endsWith(".flv")
                        || filePaths[positions[0]].endsWith(".FLV") || filePaths[positions[0]].endsWith(".wmv")
                        || filePaths[positions[0]].endsWith(".WMV") || filePaths[positions[0]].endsWith(".mov")
                        || filePaths[positions[0]].endsWith(".MOV") || filePaths[positions[0]].endsWith(".3gp")
                        || filePaths[positions[0]].endsWith(".3GP")){
                    icon = videoIcon;
                }
                else if(filePaths[positions[0]].endsWith(".mp3") || filePaths[positions[0]].endsWith(".MP3")
                        || filePaths[positions[0]].endsWith(".wav") || filePaths[positions[0]].endsWith(".WAV")
                        || filePaths[positions[0]].endsWith(".mid") || filePaths[positions[0]].endsWith(".MID")){
                    icon = musicIcon;
                }
                else if(filePaths[positions[0]].endsWith(".apk") || filePaths[positions[0]].endsWith(".APK")){
                    icon = appIcon;
                }
                else if(filePaths[positions[0]].endsWith(".txt") || filePaths[positions[0]].endsWith(".TXT")
                        || filePaths[positions[0]].endsWith(".pdf") || filePaths[positions[0]].endsWith(".PDF")
                        || filePaths[positions[0]].endsWith(".doc") || filePaths[positions[0]].endsWith(".DOC")
                        || filePaths[positions[0]].endsWith(".docx") || filePaths[positions[0]].endsWith(".DOCX")
                        || filePaths[positions[0]].endsWith(".odt") || filePaths[positions[0]].endsWith(".ODT")
                        || filePaths[positions[0]].endsWith(".xls") || filePaths[positions[0]].endsWith(".XLS")
                        || filePaths[positions[0]].endsWith(".xlsx") || filePaths[positions[0]].endsWith(".XLSX")
                        || filePaths[positions[0]].endsWith(".ods") || filePaths[positions[0]].endsWith(".ODS")
                        || filePaths[positions[0]].endsWith(".ppt") || filePaths[positions[0]].endsWith(".PPT")
                        || filePaths[positions[0]].endsWith(".pptx") || filePaths[positions[0]].endsWith(".PPTX")){
                    icon = docIcon;
                }
                else{
                    icon = folderIcon;
                }
                // getName keeps only the part after the last separator, e.g. "dir/b.txt" gives
                // "b.txt".
                File file = new File(filePaths[positions[0]]);
                fileName = file.getName();

            } catch(NullPointerException e){}
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // A row rebound to another entry meanwhile is left to that entry's task.
            if(!imageView.getTag().equals(position)){
                return;
            }
            // For an image file that decoded, icon was never set, so the scaled bitmap is the only
            // thing to show.
            if(result != null){
                imageView.setImageBitmap(result);
            }
            else{
                imageView.setImageDrawable(icon);
            }
            nameView.setText(fileName);

            // Dropping these references means the finished task no longer holds the full-size
            // bitmap; the view keeps its own reference to what it shows.
            decoded = null;
            bitmap = null;
            icon = null;
            fileName = "";
        }

        /**
         * The views are held until the task ends; a row rebound in the meantime does not receive
         * this task's result.
         */
        public HistoryIconTask(ImageView newImageView, TextView newTextView){
            imageView = newImageView;
            nameView = newTextView;
        }
    }
}
