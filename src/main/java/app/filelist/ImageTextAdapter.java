/*
 * List adapter that binds row pos to the label txt[pos] and the drawable img[pos], inflating the
 * custlistimgtxt layout only when the list offers no row to reuse.
 */
package app.filelist;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrozo.filetransfer.R;

public class ImageTextAdapter extends ArrayAdapter<String>
{
    public Activity activity;
    public String[] txt;
    public Drawable[] img;

    public ImageTextAdapter(Activity activity, String[] txt, Drawable[] img) {
        super(activity, R.layout.custlistimgtxt, txt);
        this.activity = activity;
        this.txt = txt;
        this.img = img;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = convertView;

        // convertView is a recycled row, so inflation is skipped and the text and image below are
        // always set again to replace the old row's values.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.custlistimgtxt, parent, false);
        }

        // If the row lacks one of its views, binding stops and the row is still returned; only
        // NullPointerException is caught, so img needs an entry for every position in txt.
        try {
            ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
            TextView textView = (TextView) rowView.findViewById(R.id.txt);

            textView.setText(txt[pos]);
            imageView.setImageDrawable(img[pos]);
        }catch(NullPointerException e){}
        return rowView;
    }
}
