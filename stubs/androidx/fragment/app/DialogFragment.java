/* Stand-in for androidx's DialogFragment, used here as a plain fragment; this machine has no androidx library. */
package androidx.fragment.app;

public class DialogFragment extends Fragment {
}
