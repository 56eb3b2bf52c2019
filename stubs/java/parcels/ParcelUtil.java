// Stand-in for Google Play services' parcel writer used by the Maps binder calls.
package parcels;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelUtil {

    private ParcelUtil() {
    }

    /**
     * Writes a presence flag (1, or 0 for null) and then the value itself.
     */
    public static void writeParcelable(Parcel data, Parcelable value) {
        if (value == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        }
    }

    public static void writeBinder(Parcel data, IInterface value) {
        data.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
