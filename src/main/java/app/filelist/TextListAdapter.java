/*
 * Binds one checkbox row per entry of texts using the customlist layout, restoring each box from
 * fltransjn.musicChecked and saving toggles back through an OptionCheckListener tied to that row's
 * position.
 */
package app.filelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.filetransfer.R;
import com.zenrozo.filetransfer.fltransjn;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextItemHolder> {
    public String[] texts;

    public class TextItemHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;

        public TextItemHolder(final View itemView){
            super(itemView);
            checkBox = itemView.findViewById(R.id.chbox);
        }
    }

    @Override
    public TextItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customlist, parent, false);
        return new TextItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextItemHolder holder, int position) {
        try{
            holder.checkBox.setText(texts[position]);
            // Dropping the old listener first means setChecked only restores state and cannot copy
            // it into the slot of the position this recycled row showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(fltransjn.musicChecked[position]);
            holder.checkBox.setOnCheckedChangeListener(new OptionCheckListener(this, position));

        } catch (NullPointerException e){}
    }

    public TextListAdapter(String[] texts){
        try{
            this.texts = texts;

        } catch(NullPointerException e){}
    }

    /**
     * The count follows texts alone, so musicChecked must have at least as many entries, and texts
     * must be set before the list asks.
     */
    @Override
    public int getItemCount() { return texts.length; }
}
