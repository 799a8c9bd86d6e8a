/*
 * Binds one row per entry of texts, with a checkbox labelled from texts and an image from the
 * parallel icons array, restoring the box from fltransjn.appChecked and writing changes back
 * through an IconCheckListener for that position.
 */
package app.filelist;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.filetransfer.R;
import com.zenrozo.filetransfer.fltransjn;

public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.IconItemHolder> {
    public String[] texts;
    public Drawable[] icons;

    public class IconItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;

        public IconItemHolder(final View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            checkBox = itemView.findViewById(R.id.chbox);
        }
    }

    @Override
    public IconItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customlist, parent, false);
        return new IconItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IconItemHolder holder, int position) {
        try{
            holder.checkBox.setText(texts[position]);
            // Removing the previous listener before setChecked keeps the restore from writing into
            // the slot of whatever position this recycled row held before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(fltransjn.appChecked[position]);
            holder.checkBox.setOnCheckedChangeListener(new IconCheckListener(this, position));
            // icons must line up with texts index for index and be at least as long; a null icons
            // array is caught after the checkbox is already bound, leaving the row's earlier
            // image.
            holder.imageView.setImageDrawable(icons[position]);

        } catch (NullPointerException e){}
    }

    public IconListAdapter(String[] texts, Drawable[] icons){
        try{
            this.texts = texts;
            this.icons = icons;

        } catch(NullPointerException e){}
    }

    @Override
    public int getItemCount() { return texts.length; }
}
