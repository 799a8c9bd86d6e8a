/*
 * Shows a checkable thumbnail per image path, restoring each checkbox from fltransjn.imageChecked
 * and writing toggles back through an ImageCheckListener. Binds alternate between decoding on a
 * ThumbnailTask and decoding on the calling thread, both scaling the longer side to 200 pixels
 * with the aspect ratio kept. The image view's tag holds the bound position so a late task leaves
 * a rebound row alone.
 */
package app.filelist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.filetransfer.R;
import com.zenrozo.filetransfer.fltransjn;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageItemHolder> {
    public String[] filePaths;
    /**
     * Shared by all rows rather than kept per position, so the same position can take either path
     * on different binds; e.g. binds of positions 0, 1, 2 go background, direct, background.
     */
    public boolean loadToggle = true;

    public class ImageItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;

        public ImageItemHolder(final View itemView){
            super(itemView);
            this.imageView = itemView.findViewById(R.id.img);
            checkBox = itemView.findViewById(R.id.chbox);
        }
    }

    @Override
    public ImageItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customlistimg, parent, false);
        return new ImageItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageItemHolder holder, int position) {
        try{
            // The tag tells a late background task whether the row still shows its position.
            holder.imageView.setTag(position);
            // thumbnails are loaded alternately in the background and right away
            if(loadToggle){
                loadToggle = false;
                new ThumbnailTask(holder.imageView).execute(position);
            }
            else{
                loadToggle = true;

                try{
                    // decodeFile returns null for an unreadable or non-image file, and the
                    // getWidth call then throws, which the inner catch swallows so the row keeps
                    // its previous image.
                    final Bitmap bitmap = BitmapFactory.decodeFile(filePaths[position]);

                    int sizeW = bitmap.getWidth();
                    int sizeH = bitmap.getHeight();

                    // Portrait example: 400 by 800 gives sizeW = round(0.5 * 200) = 100 and sizeH
                    // = 200; a square image becomes 200 by 200 whatever its size, small images
                    // included.
                    if(sizeW < sizeH){
                        sizeW = Math.round((float) sizeW / sizeH * 200.0F);
                        sizeH = 200;
                    }
                    else if(sizeW > sizeH){
                        sizeH = Math.round((float) sizeH / sizeW * 200.0F);
                        sizeW = 200;
                    }
                    else{
                        sizeW = 200;
                        sizeH = 200;
                    }
                    // A very thin image, e.g. 1 by 1000, scales to 0 by 200; that
                    // IllegalArgumentException leaves the previous image, and the checkbox below is
                    // still bound.
                    final Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, sizeW, sizeH, true);
                    holder.imageView.setImageBitmap(resizedBitmap);

                } catch(NullPointerException | IllegalArgumentException | OutOfMemoryError e){}
            }

            // The listener is cleared before setChecked so restoring the stored state does not
            // fire the previous position's listener and overwrite its entry.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(fltransjn.imageChecked[position]);
            holder.checkBox.setOnCheckedChangeListener(new ImageCheckListener(this, position));

        } catch (NullPointerException | IllegalArgumentException | OutOfMemoryError e){}
    }

    public ImageListAdapter(String[] filePaths){
        try{
            this.filePaths = filePaths;

        } catch(NullPointerException e){}
    }

    @Override
    public int getItemCount() { return filePaths.length; }

    public class ThumbnailTask extends AsyncTask<Integer, Void, Bitmap>{
        public ImageView imageView;
        public Bitmap decoded,scaled;
        public int position;

        @Override
        public Bitmap doInBackground(Integer[] positions) {
            position = positions[0];
            try {
                // Same decoding and 200-pixel scaling as the direct path in onBindViewHolder, here
                // on the background thread; a change to one should be made to the other to keep
                // thumbnails alike.
                decoded = BitmapFactory.decodeFile(filePaths[positions[0]]);

                int sizeW = decoded.getWidth();
                int sizeH = decoded.getHeight();

                if(sizeW < sizeH){
                    sizeW = Math.round((float) sizeW / sizeH * 200.0F);
                    sizeH = 200;
                }
                else if(sizeW > sizeH){
                    // Landscape example: 1000 by 500 gives sizeH = round(0.5 * 200) = 100 and
                    // sizeW = 200.
                    sizeH = Math.round((float) sizeH / sizeW * 200.0F);
                    sizeW = 200;
                }
                else{
                    sizeW = 200;
                    sizeH = 200;
                }
                scaled = Bitmap.createScaledBitmap(decoded, sizeW, sizeH, true);
            } catch (NullPointerException | IllegalArgumentException | OutOfMemoryError e){}

            // On any caught failure scaled stays null, and onPostExecute then clears the row's
            // image instead of keeping the old one.
            return scaled;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // A row rebound to another position meanwhile keeps that position's image.
            if(imageView.getTag().equals(position)){
                imageView.setImageBitmap(result);
            }
            // Releasing both references leaves the shown bitmap held only by the view.
            decoded = null;
            scaled = null;
        }

        public ThumbnailTask(ImageView newImageView){
            imageView = newImageView;
        }
    }
}
