/* Stand-in for Kotlin's ArraysKt (shrunk to y2.e_2): asList; no library on this machine has the shrunk name. */
package y2;

import java.util.Arrays;
import java.util.List;

public final class e_2 {
    public static <T> List<T> f(T[] array) {
        return Arrays.asList(array);
    }
}
