// Stand-in for appcompat's AppCompatActivity under its shortened name b.b.k.l: a plain android.app.Activity.
package b.b.k;

import android.app.Activity;

public class l extends Activity {
}
