package callback;

import android.view.View;

/**
 * Builds the view of a marker's info window when the map shows it.
 */
public interface ResponseCallback {
    View getInfoWindow(t1.a_2 marker);
}
