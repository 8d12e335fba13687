package app.viewer;

import java.util.Set;

import model.ApiResponse;
import model.FragmentEvent;
import model.ServerSession;
import i1.ApiTask;
import i1.TaskType;
import i1.TerminateSessionTask;

/**
 * Logs out active sessions one per round, taking the next key from the set each time.
 */
public class LogoutPresenter extends Presenter implements ServerSession.Listener {
    private String currentUser;
    private boolean loggedOut;
    private Set<String> grantedPermissions;

    /**
     * Clearing the listener after cancel keeps a cancelled task from reporting back here.
     */
    private void cancelTask() {
        ApiTask task = this.listener;
        if (task != null) {
            task.cancel();
            this.listener.setListener(null);
            this.listener = null;
        }
    }

    private void startSession(ServerSession session) {
        session.setListener(this);
        session.setRequest(this.currentViewer);
        session.logout();
    }

    private void logoutNext() {
        LicenseServer server = LicenseServer.getInstance();
        // The key set is fetched only on the first round; later rounds reuse the same set.
        if (this.grantedPermissions == null) {
            this.grantedPermissions = server.getActiveKeys();
        }
        if (!this.grantedPermissions.isEmpty()) {
            // The current user is the first key in the set's iteration order.
            this.currentUser = this.grantedPermissions.toArray()[0].toString();
            startSession(server.getActive(this.currentUser));
        } else if (this.callback != null && !this.loggedOut) {
            this.callback.onComplete(this);
        } else {
            this.callback.onError(new FragmentEvent(FragmentEvent.Kind.LOGOUT_ERROR));
        }
    }

    /**
     * The session logout is followed by a terminate task, whose completion or failure drives the
     * next round.
     */
    private void launchTask(ServerSession session) {
        cancelTask();
        this.listener = new TerminateSessionTask(session);
        this.listener.setListener(this);
        this.listener.setRequest(this.currentViewer);
        this.listener.execute();
    }

    @Override
    public void onLoggedOut(ServerSession session) {
        launchTask(session);
    }

    @Override
    public void onVerifyFailed(FragmentEvent error) {
    }

    @Override
    public void onAuthenticated() {
    }

    @Override
    public void onVerified() {
    }

    @Override
    public void onTaskFailed(ApiTask task, FragmentEvent error) {
        // A failure still removes the user and moves on, but marks the whole run as failed.
        this.loggedOut = true;
        LicenseServer.getInstance().removeActive(this.currentUser);
        logoutNext();
    }

    @Override
    public void onTaskCompleted(ApiTask task, ApiResponse response) {
        if (task.getType() == TaskType.TERMINATE_SESSION) {
            LicenseServer.getInstance().removeActive(this.currentUser);
            logoutNext();
        }
    }

    @Override
    public void onAuthenticationFailed(FragmentEvent error) {
    }

    @Override
    public void release() {
        cancelTask();
    }

    @Override
    public void show() {
    }

    @Override
    public ViewerType getType() {
        return ViewerType.TERMINATE_SESSION;
    }

    @Override
    public void start() {
        logoutNext();
    }
}
