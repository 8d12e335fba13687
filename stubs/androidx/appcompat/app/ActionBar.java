/* Stand-in for androidx's ActionBar: hands each call on to the platform action bar; this machine has no androidx library. */
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** setDisplayHomeAsUpEnabled. */
    public void t(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    /** setDisplayShowHomeEnabled. */
    public void w(boolean enabled) {
        bar.setDisplayShowHomeEnabled(enabled);
    }

    /** setHomeAsUpIndicator. */
    public void z(int resId) {
        bar.setHomeAsUpIndicator(resId);
    }

    /** setTitle. */
    public void C(CharSequence title) {
        setTitle(title);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public CharSequence getTitle() {
        return bar.getTitle();
    }
}
