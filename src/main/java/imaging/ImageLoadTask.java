/*
 * Fetches a photo bitmap on the calling thread, then posts it with this task back through the
 * owning service's handler. kind picks which service type is cast to for its base URL and handler,
 * and is passed on to ImageLoadRunnable.
 */
package imaging;

import android.app.Service;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import net.drabetia.CallingService;
import net.drabetia.CallingService_version_toast_20230806;

import app.alarm.CommonUtil;
import app.alarm.ImageLoadRunnable;

/**
 * Loads a member's photo off the main thread and shows it in imageView. Kind 9 runs for
 * CallingService, kind 10 for CallingService_version_toast_20230806; the photo is taken from the
 * service's base URL and shown through the service's handler.
 */
public final class ImageLoadTask implements Runnable {
    /** Folder of the member photos under the site root, one subfolder per church. */
    public static final String PHOTO_FOLDER = "datafiles/Believer_Photo/";

    public final Service service;
    public final String photo;
    public final String churchId;
    public final ImageView imageView;
    public final int kind;

    public ImageLoadTask(Service service, String photo, String churchId, ImageView imageView, int kind) {
        this.service = service;
        this.photo = photo;
        this.churchId = churchId;
        this.imageView = imageView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String baseUrl;
        Handler handler;
        // Any kind other than 9 is treated as the version_toast service; a mismatched service
        // throws ClassCastException.
        if (kind == 9) {
            baseUrl = ((CallingService) service).baseUrl;
            handler = ((CallingService) service).handler;
        } else {
            baseUrl = ((CallingService_version_toast_20230806) service).serverUrl;
            handler = ((CallingService_version_toast_20230806) service).mainHandler;
        }
        // The base URL ends in "m_v3.0/"; the photos sit under the site root, e.g.
        // "X/datafiles/Believer_Photo/<churchId>/<photo>".
        Bitmap bitmap = CommonUtil.loadBitmap(churchId, baseUrl.replace("m_v3.0/", "") + PHOTO_FOLDER, photo);
        // The ImageView is left alone here; ImageLoadRunnable receives the finished bitmap and
        // runs on the handler's looper thread.
        handler.post(new ImageLoadRunnable(this, bitmap, kind));
    }
}
