// Stand-in for Google Play services' registry of every API client built in the process.
package api;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ClientRegistry {
    public static final Set clients = Collections.newSetFromMap(new WeakHashMap());

    private ClientRegistry() {
    }
}
