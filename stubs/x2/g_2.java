/* Stand-in for Kotlin's TuplesKt (shrunk to x2.g_2): the infix "to" that makes a pair; no library on this machine has the shrunk name. */
package x2;

public final class g_2 {
    public static <A, B> e_2<A, B> a(A first, B second) {
        return new e_2<>(first, second);
    }
}
