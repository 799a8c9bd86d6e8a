/*
 * Records a checkbox toggle into fltransjn.appChecked at the row index fixed when the listener is
 * made; a null array drops the toggle.
 */
package app.filelist;

import android.widget.CompoundButton;

import com.zenrozo.filetransfer.fltransjn;

public class IconCheckListener implements CompoundButton.OnCheckedChangeListener{
    public final int index;

    public IconCheckListener(final IconListAdapter mAdapter, final int index){
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try{
            fltransjn.appChecked[index] = isChecked;
        } catch(NullPointerException e){}
    }
}
