/*
 * Records a checkbox toggle into fltransjn.musicChecked at the row index fixed at construction;
 * the TextListAdapter argument is not kept, and a null array drops the toggle.
 */
package app.filelist;

import android.widget.CompoundButton;

import com.zenrozo.filetransfer.fltransjn;

public class OptionCheckListener implements CompoundButton.OnCheckedChangeListener{
    public final int index;

    public OptionCheckListener(final TextListAdapter mAdapter, final int index){
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try{
            fltransjn.musicChecked[index] = isChecked;
        } catch(NullPointerException e){}
    }
}
