/*
 * Stand-in for androidx's Fragment: a part of an activity's screen that the FragmentManager
 * adds, drives and removes. The host calls the shrunk lifecycle names (l0, p0, I0, ...), whose
 * defaults call the plain ones, so subclasses may override either; this machine has no androidx
 * library.
 */
package androidx.fragment.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    /** The activity while the fragment is added, else null. */
    FragmentActivity host;
    int containerId;
    String tag;
    View view;
    boolean resumed;
    boolean hasMenu;
    private Bundle arguments;

    public void l0(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View p0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void I0() {
        onResume();
    }

    public void onResume() {
    }

    public void G0() {
        onPause();
    }

    public void onPause() {
    }

    public void t0() {
        onDestroyView();
    }

    public void onDestroyView() {
    }

    public void q0() {
        onDestroy();
    }

    public void onDestroy() {
    }

    public void o0(Menu menu, MenuInflater inflater) {
        onCreateOptionsMenu(menu, inflater);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void D0(Menu menu) {
        onPrepareOptionsMenu(menu);
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean z0(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void g0(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** getActivity: null while not added. */
    public FragmentActivity k() {
        return host;
    }

    /** getResources. */
    public Resources K() {
        return requireHost().getResources();
    }

    /** requireView. */
    public View R() {
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    public View getView() {
        return view;
    }

    /** setHasOptionsMenu: the fragment's o0, D0 and z0 then share the host's options menu. */
    public void u1(boolean hasMenu) {
        if (this.hasMenu != hasMenu) {
            this.hasMenu = hasMenu;
            if (host != null) {
                host.invalidateOptionsMenu();
            }
        }
    }

    /** startActivity. */
    public void z1(Intent intent) {
        requireHost().startActivity(intent);
    }

    /** startActivityForResult: the result comes back to g0. */
    public void B1(Intent intent, int requestCode) {
        requireHost().startActivityFromFragment(this, intent, requestCode);
    }

    /** getArguments. */
    public Bundle o() {
        return arguments;
    }

    /** setArguments. */
    public void s1(Bundle arguments) {
        this.arguments = arguments;
    }

    /** isAdded. */
    public boolean c0() {
        return host != null;
    }

    public String getTag() {
        return tag;
    }

    private FragmentActivity requireHost() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity");
        }
        return host;
    }
}
