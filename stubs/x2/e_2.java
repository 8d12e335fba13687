/* Stand-in for Kotlin's Pair (shrunk to x2.e_2): c() is the first value, d() the second; no library on this machine has the shrunk name. */
package x2;

public final class e_2<A, B> {
    private final A first;
    private final B second;

    e_2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A c() {
        return first;
    }

    public B d() {
        return second;
    }
}
