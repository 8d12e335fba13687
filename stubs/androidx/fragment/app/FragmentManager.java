/*
 * Stand-in for androidx's FragmentManager: the fragments added to one activity, in the order
 * added, and its back stack of transactions; this machine has no androidx library.
 */
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity host;
    private final List<Fragment> added = new ArrayList<>();
    final List<FragmentTransaction> backStack = new ArrayList<>();
    private boolean resumed;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Looks among the added fragments, the latest first. */
    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment fragment = added.get(i);
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    /** Reverses the latest back stack transaction; false when the stack is empty. */
    public boolean popBackStackImmediate() {
        if (backStack.isEmpty()) {
            return false;
        }
        backStack.remove(backStack.size() - 1).reverse();
        return true;
    }

    /** Transactions run when they are committed, so none is ever pending. */
    public boolean executePendingTransactions() {
        return false;
    }

    void add(Fragment fragment, int containerId, String tag) {
        fragment.host = host;
        fragment.containerId = containerId;
        fragment.tag = tag;
        added.add(fragment);
        fragment.onCreate(null);
        ViewGroup container = containerId == 0 ? null : (ViewGroup) host.findViewById(containerId);
        fragment.view = fragment.onCreateView(host.getLayoutInflater(), container, null);
        if (fragment.view != null && container != null) {
            container.addView(fragment.view);
        }
        if (resumed) {
            resume(fragment);
        }
        invalidateMenu(fragment);
    }

    /** Returns false when the fragment was not added. */
    boolean remove(Fragment fragment) {
        if (!added.remove(fragment)) {
            return false;
        }
        pause(fragment);
        View view = fragment.view;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        fragment.onDestroyView();
        fragment.view = null;
        fragment.onDestroy();
        invalidateMenu(fragment);
        fragment.host = null;
        return true;
    }

    List<Fragment> inContainer(int containerId) {
        List<Fragment> fragments = new ArrayList<>();
        for (Fragment fragment : added) {
            if (fragment.containerId == containerId) {
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    List<Fragment> menuFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (Fragment fragment : added) {
            if (fragment.hasMenu) {
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    void dispatchResume() {
        resumed = true;
        for (Fragment fragment : getFragments()) {
            resume(fragment);
        }
    }

    void dispatchPause() {
        resumed = false;
        for (Fragment fragment : getFragments()) {
            pause(fragment);
        }
    }

    void dispatchDestroy() {
        dispatchPause();
        for (int i = added.size() - 1; i >= 0; i--) {
            remove(added.get(i));
        }
        backStack.clear();
    }

    private void resume(Fragment fragment) {
        if (!fragment.resumed && added.contains(fragment)) {
            fragment.resumed = true;
            fragment.onResume();
        }
    }

    private void pause(Fragment fragment) {
        if (fragment.resumed) {
            fragment.resumed = false;
            fragment.onPause();
        }
    }

    private void invalidateMenu(Fragment fragment) {
        if (fragment.hasMenu && !host.isDestroyed()) {
            host.invalidateOptionsMenu();
        }
    }
}
