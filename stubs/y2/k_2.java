/* Stand-in for Kotlin's CollectionsKt (shrunk to y2.k_2): zip, as long as the shorter one; no library on this machine has the shrunk name. */
package y2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class k_2 {
    public static <T, R> List<x2.e_2<T, R>> q(Iterable<T> first, Iterable<R> second) {
        Iterator<T> firstValues = first.iterator();
        Iterator<R> secondValues = second.iterator();
        List<x2.e_2<T, R>> pairs = new ArrayList<>();
        while (firstValues.hasNext() && secondValues.hasNext()) {
            pairs.add(x2.g_2.a(firstValues.next(), secondValues.next()));
        }
        return pairs;
    }
}
