// Stand-in for appcompat's AlertController under its shortened members: the body view of a b.b.k.k dialog.
package androidx.appcompat.app;

import android.view.View;

/**
 * Read by b.b.k.k when the dialog is first shown: the view h, or else the layout i, becomes the
 * dialog's body.
 */
public class AlertController {
    /** The body view, or null. */
    public View h;
    /** A layout id to inflate as the body when h is null; 0 for none. */
    public int i;
    /** Whether spacing around the body view was given; the stand-in adds none either way. */
    public boolean n;

    /** Sets the body view. */
    public void a(View view) {
        h = view;
        i = 0;
        n = false;
    }
}
