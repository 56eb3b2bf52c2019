/*
 * Downloads an image named by a file path, turns it upright using its EXIF orientation and shows
 * it in an ImageView. A task with taskId 18, or any id other than 17, runs loadImage. loadImage
 * builds the URL from the activity's baseUrl and churchId, decodes and rotates the bitmap, then
 * posts a second task with id 17 to activity.handler, and that task sets the bitmap on the view.
 * Inputs travel only through the untyped payload, extra and owner fields, so each taskId fixes
 * what they must hold.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import net.drabetia.MainActivity_Bus_Select;
import net.drabetia.mobile.R;

// Runs one of several small tasks, chosen by taskId.
public final class DispatchTask implements Runnable {
    /**
     * Id 17 sets a bitmap on a view, and every other value downloads the image.
     */
    public final int taskId;
    public final Object payload;
    public final Object extra;
    public final Object owner;

    /**
     * For id 17, payload must be an ImageView and extra a Bitmap, or run throws ClassCastException
     * on the cast.
     */
    public DispatchTask(Object owner, Object payload, Object extra, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Id 18 reaches loadImage through the default branch, with extra holding the file path and
     * owner the activity that supplies baseUrl, churchId and handler.
     */
    public DispatchTask(MainActivity_Bus_Select activity, String fileName) {
        this.taskId = 18;
        this.owner = activity;
        this.extra = fileName;
        this.payload = activity.findViewById(R.id.img차량);
    }

    // The trailing int only tells this payload-first constructor apart from the owner-first one.
    public DispatchTask(Object payload, Object extra, Object owner, int taskId, int ignored) {
        this.taskId = taskId;
        this.payload = payload;
        this.extra = extra;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 17:
                ((ImageView) this.payload).setImageBitmap((Bitmap) this.extra);
                Log.d("imageLoad", "--------- 사진 로딩 성공!!!");
                return;
            default:
                loadImage();
                return;
        }
    }

    private void loadImage() {
        try {
            String fileName;
            // A null or empty extra selects the placeholder image in the else branch below.
            if (!TextUtils.isEmpty((String) this.extra)) {
                fileName = (String) this.extra;
            } else {
                fileName = "";
            }
            int rotation = 0;
            MainActivity_Bus_Select activity = (MainActivity_Bus_Select) this.owner;
            URL url;
            if (!TextUtils.isEmpty(fileName)) {
                // The path is split at the last slash, so for "a/b c.jpg" the folder "a/" encodes
                // to "a%2F" and the name "b c.jpg" to "b+c.jpg", then "b%20c.jpg", giving
                // ".../standard/a%2Fb%20c.jpg"; with no slash the folder part is empty.
                String encode = URLEncoder.encode(fileName.substring(0, fileName.lastIndexOf("/") + 1), "UTF-8");
                String encode2 = URLEncoder.encode(fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()), "UTF-8");
                // "m_v3.0/" is stripped from baseUrl so that "datafiles/" hangs off the remaining
                // base.
                url = new URL(activity.baseUrl.replace("m_v3.0/", "") + "datafiles/Bus_List/" + activity.churchId + "/standard/" + (encode + encode2.replace("+", "%20")));
                Log.d("imageLoad", "--------- 사진있음 : " + fileName + " / " + url);
            } else {
                String placeholder = URLEncoder.encode(new String("사진등록.gif".getBytes("UTF-8")));
                url = new URL(activity.baseUrl.replace("m_v3.0/", "") + "datafiles/Bus_List/" + placeholder);
                Log.d("imageLoad", "--------- 사진없음 : 사진등록.gif / " + placeholder);
            }
            // Decoding consumes this stream, so the EXIF read below opens the URL a second time.
            InputStream openStream = url.openStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            Bitmap decoded = BitmapFactory.decodeStream(openStream, null, options);
            openStream.close();
            InputStream exifStream = url.openStream();
            ExifInterface exif;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                exif = new ExifInterface(exifStream);
            } else {
                exif = new ExifInterface(exifStream);
            }
            exifStream.close();
            String orientationAttribute = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation;
            // A missing or non-numeric tag counts as 1, which leaves rotation at 0.
            if (orientationAttribute != null) {
                try {
                    orientation = Integer.parseInt(orientationAttribute);
                } catch (NumberFormatException e) {
                    orientation = 1;
                }
            } else {
                orientation = 1;
            }
            // EXIF values 6, 3 and 8 map to turns of 90, 180 and 270 degrees, and every other
            // value, mirrored ones included, leaves rotation at 0.
            if (orientation == 6) {
                rotation = 90;
            } else if (orientation == 3) {
                rotation = 180;
            } else if (orientation == 8) {
                rotation = 270;
            }
            Bitmap rotated = MainActivity_Bus_Select.rotateBitmap(decoded, rotation);
            // The target width and height are the bitmap's own, so the size does not change.
            Bitmap scaled = Bitmap.createScaledBitmap(rotated, rotated.getWidth(), rotated.getHeight(), true);
            // The view is looked up again here rather than read from payload.
            ImageView imageView = (ImageView) activity.findViewById(R.id.img차량);
            Log.d("imageLoad", "--------- 파일사이즈 : " + scaled.getWidth() + " x " + scaled.getHeight());
            // The owner-first constructor makes this task 17, with the view as payload and the
            // bitmap as extra.
            activity.handler.post(new DispatchTask(this, imageView, scaled, 17));
        } catch (Exception e) {
            // Any failure in download, decoding or rotation is only logged and nothing is posted,
            // so the view keeps its previous image.
            e.printStackTrace();
            Log.d("imageLoad", "--------- imageLoad 에러 : " + e.toString());
        }
    }
}
