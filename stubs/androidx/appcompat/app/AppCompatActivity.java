/*
 * Stand-in for androidx's AppCompatActivity as the Intune (MAM) build uses it: each platform
 * lifecycle method calls its onMAM twin, which subclasses override; this machine has no androidx
 * library.
 */
package androidx.appcompat.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMAMCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onMAMResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onMAMPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onMAMDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onMAMNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onMAMActivityResult(requestCode, resultCode, data);
    }

    public void onMAMCreate(Bundle savedInstanceState) {
    }

    public void onMAMResume() {
    }

    public void onMAMPause() {
    }

    public void onMAMDestroy() {
    }

    public void onMAMNewIntent(Intent intent) {
    }

    public void onMAMActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The platform action bar, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
