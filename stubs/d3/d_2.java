/* Stand-in for Kotlin's DefaultConstructorMarker (shrunk to d3.d_2): a marker type only ever passed as null; no library on this machine has the shrunk name. */
package d3;

public final class d_2 {
    private d_2() {
    }
}
