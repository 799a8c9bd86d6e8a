package app.filelist;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrozo.filetransfer.R;
import com.zenrozo.filetransfer.fltransjn;

import java.io.File;

/**
 * Shows one row per File, with a checkbox for plain files whose state is kept in
 * fltransjn.fileChecked by position.
 */
public class FileListAdapter extends ArrayAdapter<File> {
    public Activity activity;
    public File[] files;
    public Drawable icon;

    public FileListAdapter(Activity activity, File[] files, Drawable icon) {
        super(activity, R.layout.customlistfls, files);
        this.activity = activity;
        this.files = files;
        this.icon = icon;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.customlistfls, parent, false);
        }
        // A row missing one of its views, a null fileChecked, or a fileChecked already made for the
        // next folder while this adapter still shows the last one ends the binding early instead of
        // crashing; the row is still returned.
        try {
            TextView textView = (TextView) rowView.findViewById(R.id.txt);
            textView.setText(files[pos].getName());

            final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.chbox);
            if (!files[pos].isDirectory()) {
                ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
                imageView.setImageDrawable(icon);
                // A row last used for a directory comes back with its checkbox hidden and disabled.
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setEnabled(true);
                // Detach the old listener so restoring the checked state of a recycled row doesn't fire it
                checkBox.setOnCheckedChangeListener(null);
                // fileChecked is indexed by the same position as files, so it must be at least as
                // long as files.
                checkBox.setChecked(fltransjn.fileChecked[pos]);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            // Runs at click time, so it writes to whatever fileChecked array is
                            // current then.
                            fltransjn.fileChecked[pos] = isChecked;
                        } catch (NullPointerException e) {
                        }
                    }
                });
            } else {
                // Directories cannot be selected, so their checkbox is hidden and disabled. A row
                // last used for a file gets the folder icon back.
                ((ImageView) rowView.findViewById(R.id.img)).setImageResource(R.drawable.fldr);
                checkBox.setVisibility(View.INVISIBLE);
                checkBox.setEnabled(false);
            }
        }catch(NullPointerException | ArrayIndexOutOfBoundsException e){}

        return rowView;
    }

}
