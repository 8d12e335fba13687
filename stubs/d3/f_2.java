/* Stand-in for Kotlin's Intrinsics (shrunk to d3.f_2): the null checks that compiled Kotlin calls; no library on this machine has the shrunk name. */
package d3;

public final class f_2 {
    /** Checks a parameter that Kotlin declared non-null. */
    public static void e(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** Checks the value of a platform expression that Kotlin treats as non-null. */
    public static void d(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }
}
