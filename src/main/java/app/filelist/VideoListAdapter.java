/*
 * Shows a checkable video thumbnail per path, restoring each checkbox from fltransjn.videoChecked
 * and saving toggles through a VideoCheckListener. Binds alternate between making the thumbnail on
 * a VideoThumbnailTask and making it on the calling thread, with the image view tagged by position
 * so a late task skips a rebound row.
 */
package app.filelist;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.filetransfer.R;
import com.zenrozo.filetransfer.fltransjn;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoItemHolder> {
    public String[] filePaths;
    /**
     * One flag for all rows, so which path a position takes depends on bind order, e.g. binds of
     * 0, 1, 2 run background, direct, background.
     */
    public boolean loadToggle = true;

    public class VideoItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;

        public VideoItemHolder(final View itemView){
            super(itemView);
            this.imageView = itemView.findViewById(R.id.img);
            checkBox = itemView.findViewById(R.id.chbox);
        }
    }

    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customlistvid, parent, false);
        return new VideoItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoItemHolder holder, int position) {
        try{
            // The tag tells a late background task whether the row still shows its position.
            holder.imageView.setTag(position);
            // thumbnails are loaded alternately in the background and right away
            if(loadToggle){
                loadToggle = false;
                new VideoThumbnailTask(holder.imageView).execute(position);
            }
            else{
                loadToggle = true;

                try{
                    // createVideoThumbnail can return null for a file it cannot read, which
                    // setImageBitmap turns into a cleared image rather than the previous one.
                    final Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(filePaths[position],
                            MediaStore.Images.Thumbnails.MICRO_KIND);
                    holder.imageView.setImageBitmap(thumbnail);

                } catch(NullPointerException e){}
            }

            // Clearing the listener before setChecked keeps the restore from firing the listener
            // of the position this recycled row showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(fltransjn.videoChecked[position]);
            holder.checkBox.setOnCheckedChangeListener(new VideoCheckListener(this, position));

        } catch (NullPointerException | OutOfMemoryError e){}
    }

    public VideoListAdapter(String[] filePaths){
        try{
            this.filePaths = filePaths;

        } catch(NullPointerException e){}
    }

    @Override
    public int getItemCount() { return filePaths.length; }

    public class VideoThumbnailTask extends AsyncTask<Integer, Void, Bitmap>{
        public ImageView imageView;
        public Bitmap thumbnail;
        public int position;

        @Override
        public Bitmap doInBackground(Integer[] positions) {
            // Stored so onPostExecute can compare it with the tag, which was set to the same
            // position before execute.
            position = positions[0];
            try {
                // Runs on the background thread; a null result for a file that yields no frame
                // passes straight to onPostExecute.
                thumbnail = ThumbnailUtils.createVideoThumbnail(filePaths[positions[0]],
                        MediaStore.Images.Thumbnails.MICRO_KIND);

            } catch (NullPointerException e){}

            return thumbnail;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // A null thumbnail clears the image rather than keeping the previous one. A row
            // rebound to another position meanwhile keeps that position's image.
            if(imageView.getTag().equals(position)){
                imageView.setImageBitmap(result);
            }
            // Clearing the field leaves the shown thumbnail held only by the image view.
            thumbnail = null;
        }

        public VideoThumbnailTask(ImageView newImageView){
            imageView = newImageView;
        }
    }
}
