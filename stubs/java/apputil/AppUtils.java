// Stand-in for Google Play services' shared default connection callbacks of an API client.
package apputil;

public final class AppUtils {
    public static final AppUtils instance = new AppUtils();

    private AppUtils() {
    }
}
