// Stand-in for the Google Maps Android API's Marker: a handle on its delegate.
package t1;

import p1.f_2;

public final class a_2 {
    public final f_2 a;

    public a_2(f_2 delegate) {
        this.a = delegate;
    }
}
