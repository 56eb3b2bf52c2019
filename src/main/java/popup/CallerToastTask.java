/*
 * Runnable that, each time it runs, shows the given layout view as a new long toast on the
 * service's application context. The view is shown as it stands, so its caller text must be filled
 * in before run.
 */
package popup;

import android.app.Service;
import android.view.View;
import android.widget.Toast;

/** Shows the caller's info layout as a long toast. */
public final class CallerToastTask implements Runnable {
    public final Service service;
    public final String church;
    public final String name;
    public final String jikbun;
    public final String area;
    public final View layout;

    public CallerToastTask(Service service, String church, String name, String jikbun, String area, View layout) {
        this.service = service;
        this.church = church;
        this.name = name;
        this.jikbun = jikbun;
        this.area = area;
        this.layout = layout;
    }

    @Override
    public final void run() {
        // A new Toast is built on every run, so the same task can be posted again and shows the
        // layout again each time.
        Toast toast = new Toast(service.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
