/*
 * Keeps one ServerSession per storage id in a map and creates each one lazily, using the server
 * address read from preferences when that id is first asked for. The logged-in subset is tracked
 * as a set of keys: getActiveKeys fills it, removeActive empties it, and isSignedIn is derived
 * from it. The class is its own Presenter.Callback, so logout hands itself to the presenter it
 * starts. The presenter's outcome then reaches the single session listener, if one is set.
 */
package app.viewer;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obdetor.filesecure.android.lite.intune.R;
import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.ui.fragment.BaseObdetorFragment;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import model.FragmentEvent;
import model.ServerSession;

/**
 * The sessions with the licence server, one per storage id, on the server that the setting
 * license_server_url names. Logout runs a LogoutPresenter over the logged-in sessions and tells
 * the session listener how it ended.
 */
public class LicenseServer implements Presenter.Callback {
    /**
     * Created on the first getInstance call.
     */
    private static LicenseServer instance;

    /**
     * Keyed by storage id; a null id is a valid HashMap key and gets a session of its own.
     */
    private final Map<String, ServerSession> sessions = new HashMap<String, ServerSession>();
    /**
     * Insertion-ordered, so keys come back in the order their sessions were first seen logged in.
     */
    private final Set<String> activeKeys = new LinkedHashSet<String>();
    private SessionListener sessionListener;

    public interface SessionListener {
        void onSessionClosed();

        void onSessionError(FragmentEvent event);
    }

    public static synchronized LicenseServer getInstance() {
        // Because the method is synchronized, two threads asking at once still share one instance.
        if (instance == null) {
            instance = new LicenseServer();
        }
        return instance;
    }

    /**
     * Makes the session on first ask.
     */
    public ServerSession getByStorageId(String storageId) {
        ServerSession session = sessions.get(storageId);
        if (session == null) {
            Context context = FileSecureApplication.getAppContext();
            // The address is fixed when the session is made, so a later change of the setting
            // reaches only sessions created afterwards, such as one made again after removeActive.
            // Without the setting, the packaged resource string is used.
            session = new ServerSession(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("license_server_url", context.getString(R.string.license_server_url)));
            sessions.put(storageId, session);
        }
        return session;
    }

    public ServerSession getServerInfo(String storageId) {
        return getByStorageId(storageId);
    }

    /**
     * The storage ids of the logged-in sessions. The same set is handed out each time, so that a
     * caller holding it sees the keys that removeActive takes out.
     */
    public Set<String> getActiveKeys() {
        // Keys are only ever added here, never removed, so a session that stops being logged in
        // stays listed until removeActive is called for it.
        for (Map.Entry<String, ServerSession> entry : sessions.entrySet()) {
            if (entry.getValue().isLoggedIn()) {
                activeKeys.add(entry.getKey());
            }
        }
        return activeKeys;
    }

    public ServerSession getActive(String key) {
        return sessions.get(key);
    }

    /**
     * Forgets the session; the next ask for its storage id makes a new one.
     */
    public void removeActive(String key) {
        // Both structures drop the key, so getActiveKeys puts it back only if a new logged-in
        // session later appears under it.
        activeKeys.remove(key);
        sessions.remove(key);
    }

    public boolean isSignedIn() {
        // Going through getActiveKeys refreshes the set first, so a session that has just logged
        // in counts.
        return !getActiveKeys().isEmpty();
    }

    /**
     * True while a session's item is being viewed.
     */
    public boolean hasActiveSession() {
        for (ServerSession session : sessions.values()) {
            if (session.isViewing()) {
                return true;
            }
        }
        return false;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void logout() {
        // A fresh presenter is made per call, so calling logout twice runs two presenters, each
        // reporting to the listener.
        LogoutPresenter presenter = new LogoutPresenter();
        presenter.setCallback(this);
        presenter.start();
    }

    /**
     * Nothing is shown for a logout, so any fragment the presenter hands over is dropped.
     */
    @Override
    public void displayFragment(BaseObdetorFragment fragment) {
    }

    @Override
    public void onError(FragmentEvent error) {
        // With no listener set, the error is dropped.
        if (sessionListener != null) {
            sessionListener.onSessionError(error);
        }
    }

    @Override
    public void onComplete(Presenter presenter) {
        // Likewise, completion is lost when no listener is set.
        if (sessionListener != null) {
            sessionListener.onSessionClosed();
        }
    }
}
