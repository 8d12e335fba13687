/* Stand-in for androidx's DialogFragment (shrunk to k_2), used here as a plain fragment; this machine has no androidx library. */
package androidx.fragment.app;

public class k_2 extends Fragment {
}
