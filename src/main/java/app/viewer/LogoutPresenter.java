/*
 * Logs out the active license server sessions one at a time. For each key, the session's logout
 * leads to onLoggedOut, which starts a terminate task. When that task completes or any task fails,
 * the key is removed from the server and logoutNext moves on. Completion is reported only if no
 * step failed.
 */
package app.viewer;

import java.util.Set;

import model.ApiResponse;
import model.FragmentEvent;
import model.ServerSession;
import i1.ApiTask;
import i1.TaskType;
import i1.TerminateSessionTask;

public class LogoutPresenter extends Presenter implements ServerSession.Listener {
    /**
     * Key of the session being logged out; it is removed from the server when its task ends.
     */
    private String currentKey;
    private boolean failed;
    /**
     * Read from the server once, on the first logoutNext call; the loop ends only when this set is
     * empty.
     */
    private Set<String> activeKeys;

    private void cancelTask() {
        ApiTask task = this.currentTask;
        if (task != null) {
            task.cancel();
            this.currentTask.setListener(null);
            this.currentTask = null;
        }
    }

    private void logoutSession(ServerSession session) {
        session.setListener(this);
        session.setRequest(this.request);
        session.logout();
    }

    /**
     * With keys left, the first key is logged out. With none left, completion is sent if there is
     * a callback and nothing failed; otherwise a LOGOUT_ERROR is sent.
     */
    private void logoutNext() {
        LicenseServer server = LicenseServer.getInstance();
        if (this.activeKeys == null) {
            this.activeKeys = server.getActiveKeys();
        }
        if (!this.activeKeys.isEmpty()) {
            // The current key is the first one in the set's iteration order.
            this.currentKey = this.activeKeys.toArray()[0].toString();
            logoutSession(server.getActive(this.currentKey));
        } else if (this.callback != null && !this.failed) {
            this.callback.onComplete(this);
        } else {
            this.callback.onError(new FragmentEvent(FragmentEvent.Kind.LOGOUT_ERROR));
        }
    }

    private void startTerminateTask(ServerSession session) {
        cancelTask();
        this.currentTask = new TerminateSessionTask(session);
        this.currentTask.setListener(this);
        this.currentTask.setRequest(this.request);
        this.currentTask.execute();
    }

    @Override
    public void onLoggedOut(ServerSession session) {
        startTerminateTask(session);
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
        // A failure still removes the session and moves on, but marks the whole run as failed.
        this.failed = true;
        LicenseServer.getInstance().removeActive(this.currentKey);
        logoutNext();
    }

    @Override
    public void onTaskCompleted(ApiTask task, ApiResponse response) {
        // Only a terminate task advances the loop; other completed tasks are ignored.
        if (task.getType() == TaskType.TERMINATE_SESSION) {
            LicenseServer.getInstance().removeActive(this.currentKey);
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
