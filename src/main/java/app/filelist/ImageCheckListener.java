/*
 * Records a checkbox toggle into fltransjn.imageChecked at the row index fixed when the listener
 * is made; the adapter argument is not kept, and a null array drops the toggle.
 */
package app.filelist;

import android.widget.CompoundButton;

import com.zenrozo.filetransfer.fltransjn;

public class ImageCheckListener implements CompoundButton.OnCheckedChangeListener{
    public final int index;

    public ImageCheckListener(final ImageListAdapter mAdapter, final int index){
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try{
            fltransjn.imageChecked[index] = isChecked;
        } catch(NullPointerException e){}
    }
}
