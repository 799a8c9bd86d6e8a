/*
 * Records a checkbox toggle into fltransjn.documentChecked at the row index fixed when the
 * listener is made; when that static array is null the toggle is dropped.
 */
package app.filelist;

import android.widget.CompoundButton;

import com.zenrozo.filetransfer.fltransjn;

public class DocCheckListener implements CompoundButton.OnCheckedChangeListener{
    public final int index;

    public DocCheckListener(final DocListAdapter mAdapter, final int index){
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try{
            fltransjn.documentChecked[index] = isChecked;
        } catch(NullPointerException e){}
    }
}
