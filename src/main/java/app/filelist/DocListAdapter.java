/*
 * Binds one checkbox row per entry of texts, restoring each box from fltransjn.documentChecked and
 * writing changes back through a DocCheckListener tied to that row's position.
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

public class DocListAdapter extends RecyclerView.Adapter<DocListAdapter.DocItemHolder> {
    public String[] texts;

    public class DocItemHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;

        public DocItemHolder(final View itemView){
            super(itemView);
            checkBox = itemView.findViewById(R.id.chbox);
        }
    }

    @Override
    public DocItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customlistdoc, parent, false);
        return new DocItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocItemHolder holder, int position) {
        try{
            holder.checkBox.setText(texts[position]);
            // Clearing the old listener first stops setChecked from firing it, which would
            // otherwise write this position's stored state into the slot of the position the
            // recycled row showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(fltransjn.documentChecked[position]);
            holder.checkBox.setOnCheckedChangeListener(new DocCheckListener(this, position));

        } catch (NullPointerException e){}
    }

    public DocListAdapter(String[] texts){
        try{
            this.texts = texts;

        } catch(NullPointerException e){}
    }

    /**
     * The row count follows texts alone, so texts must be set before the list asks and
     * documentChecked needs at least as many entries.
     */
    @Override
    public int getItemCount() { return texts.length; }
}
