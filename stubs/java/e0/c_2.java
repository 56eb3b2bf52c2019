// Stand-in for androidx ExifInterface's ExifAttribute, holding the value android.media.ExifInterface read.
package e0;

import java.nio.ByteOrder;

public final class c_2 {
    public final String value;

    public c_2(String value) {
        this.value = value;
    }

    /** The value as an int; throws NumberFormatException when it is not one. */
    public int f(ByteOrder byteOrder) {
        return Integer.parseInt(value);
    }
}
