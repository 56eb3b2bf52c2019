// Stand-in for Google Play services' ArrayMap used by the API client builder; android.util.ArrayMap
// (final) holds the entries.
package collect;

import android.util.ArrayMap;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public final class CompactMap<K, V> extends AbstractMap<K, V> {
    private final ArrayMap<K, V> map = new ArrayMap<K, V>();

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
