/*
 * Closes itself on the first touch or on back, so it stays on screen only until the user
 * interacts.
 */
package net.drabetia;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * A see-through screen with no content (its theme is set in the manifest), started while the
 * caller toasts show. A touch or back finishes it.
 */
public class TransparentActivity extends Activity {

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
