// Stand-in for androidx.fragment's FragmentActivity: the app's activities need nothing beyond android.app.Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
