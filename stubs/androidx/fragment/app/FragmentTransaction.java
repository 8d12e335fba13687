/*
 * Stand-in for androidx's FragmentTransaction: adds, replaces and removes fragments, all at once
 * when committed, and can go on the back stack to be reversed by a pop; this machine has no
 * androidx library.
 */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private static final int ADD = 0;
    private static final int REPLACE = 1;
    private static final int REMOVE = 2;

    private final FragmentManager manager;
    /** The operations as asked for. */
    private final List<Op> ops = new ArrayList<>();
    /** The adds and removes as they ran, for reverse(). */
    private final List<Op> done = new ArrayList<>();
    private boolean addToBackStack;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerId, Fragment fragment, String tag) {
        ops.add(new Op(ADD, fragment, containerId, tag));
        return this;
    }

    /** Removes every fragment in the container, then adds this one. */
    public FragmentTransaction replace(int containerId, Fragment fragment) {
        ops.add(new Op(REPLACE, fragment, containerId, null));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(new Op(REMOVE, fragment, 0, null));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    /** Runs the transaction now; returns its back stack index, or -1. */
    public int commit() {
        for (Op op : ops) {
            if (op.kind == REMOVE) {
                removeNow(op.fragment);
            } else if (op.kind == REPLACE) {
                for (Fragment fragment : manager.inContainer(op.containerId)) {
                    removeNow(fragment);
                }
            }
            if (op.kind != REMOVE) {
                manager.add(op.fragment, op.containerId, op.tag);
                done.add(op);
            }
        }
        if (!addToBackStack) {
            return -1;
        }
        manager.backStack.add(this);
        return manager.backStack.size() - 1;
    }

    /** The same as commit(). */
    public int commitAllowingStateLoss() {
        return commit();
    }

    void reverse() {
        for (int i = done.size() - 1; i >= 0; i--) {
            Op op = done.get(i);
            if (op.kind == REMOVE) {
                manager.add(op.fragment, op.containerId, op.tag);
            } else {
                manager.remove(op.fragment);
            }
        }
    }

    private void removeNow(Fragment fragment) {
        Op op = new Op(REMOVE, fragment, fragment.containerId, fragment.tag);
        if (manager.remove(fragment)) {
            done.add(op);
        }
    }

    private static final class Op {
        final int kind;
        final Fragment fragment;
        final int containerId;
        final String tag;

        Op(int kind, Fragment fragment, int containerId, String tag) {
            this.kind = kind;
            this.fragment = fragment;
            this.containerId = containerId;
            this.tag = tag;
        }
    }
}
