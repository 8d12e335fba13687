/* Stand-in for Kotlin's ranges helpers (shrunk to e3.d_2): coerceAtLeast; no library on this machine has the shrunk name. */
package e3;

public final class d_2 {
    public static int a(int value, int minimum) {
        return Math.max(value, minimum);
    }
}
