/*
 * Records a checkbox toggle into fltransjn.videoChecked at the row index fixed when the listener
 * is made; the adapter argument is not kept, and a null array drops the toggle.
 */
package app.filelist;

import android.widget.CompoundButton;

import com.zenrozo.filetransfer.fltransjn;

public class VideoCheckListener implements CompoundButton.OnCheckedChangeListener{
    public final int index;

    public VideoCheckListener(final VideoListAdapter mAdapter, final int index){
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try{
            fltransjn.videoChecked[index] = isChecked;
        } catch(NullPointerException e){}
    }
}
