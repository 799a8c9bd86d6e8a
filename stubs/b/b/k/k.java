// Stand-in for appcompat's AlertDialog under its shortened name b.b.k.k: the androidx AlertDialog stand-in with the short members.
package b.b.k;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

public class k extends AlertDialog {
    /** The body view, applied when the dialog is first shown. */
    public final AlertController d = new AlertController();

    private k(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (d.h != null) {
            setView(d.h);
        } else if (d.i != 0) {
            setView(getLayoutInflater().inflate(d.i, null));
        }
        super.onCreate(savedInstanceState);
    }

    /** Fields for the title and the rest that the callers set directly on the builder. */
    public static class Params {
        /** The title, or null. */
        public CharSequence f;
        /** The message, or null. */
        public CharSequence h;
        /** Whether Back and a touch outside cancel the dialog. */
        public boolean r = true;
    }

    public static class a_2 extends AlertDialog.Builder {
        public final Params a = new Params();

        public a_2(Context context) {
            super(context);
        }

        /** The positive button. */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        /** The negative button. */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        /** A list of items, as setItems. */
        public a_2 a(CharSequence[] items, DialogInterface.OnClickListener listener) {
            setItems(items, listener);
            return this;
        }

        /** Creates the dialog. */
        public k a() {
            setTitle(a.f);
            setMessage(a.h);
            setCancelable(a.r);
            return apply(new k(context));
        }

        /** Creates the dialog and shows it. */
        public k b() {
            k dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
