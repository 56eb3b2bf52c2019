// Stand-in for androidx ExifInterface, handing on to android.media.ExifInterface.
package e0;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public final class g_2 {
    public final ExifInterface exif;
    /** Byte order handed to c_2.f; the platform class has already decoded the values with the file's own order. */
    public final ByteOrder g = ByteOrder.BIG_ENDIAN;

    public g_2(InputStream in) throws IOException {
        exif = new ExifInterface(in);
    }

    public g_2(String path) throws IOException {
        exif = new ExifInterface(path);
    }

    /** The attribute for tag, or null when the image has none. */
    public c_2 c(String tag) {
        String value = exif.getAttribute(tag);
        return value == null ? null : new c_2(value);
    }
}
