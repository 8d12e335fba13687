/* Stand-in for Kotlin's MapsKt (shrunk to y2.a0_2): mapCapacity, emptyMap and toMap of pairs; no library on this machine has the shrunk name. */
package y2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class a0_2 {
    /** The initial capacity of a hash map meant to hold expectedSize entries. */
    public static int a(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return (int) (expectedSize / 0.75f + 1f);
        }
        return Integer.MAX_VALUE;
    }

    public static <K, V> Map<K, V> d() {
        return Collections.emptyMap();
    }

    /** The pairs as a map in their order; a later pair with the same key wins. */
    public static <K, V> Map<K, V> g(Iterable<x2.e_2<K, V>> pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (x2.e_2<K, V> pair : pairs) {
            map.put(pair.c(), pair.d());
        }
        return map.isEmpty() ? d() : map;
    }
}
