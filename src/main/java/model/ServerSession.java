/*
 * Tracks one server's login state and runs the login and verify tasks against it. Each task gets
 * this session as its listener and the current request, so setRequest must come before login or
 * verify for the task to know its item. Results return through onTaskCompleted and onTaskFailed,
 * which route by task type: a login success stores the session id and RAR flag and marks the
 * session logged in, and any other task counts as a verify. logout only clears the logged-in flag
 * and notifies.
 */
package model;

import com.obdetor.filesecure.model.api.response.LoginResponse;

import i1.ApiTask;
import i1.LoginTask;
import i1.TaskType;
import i1.VerifySessionTask;
import reader.ReaderListener;

/**
 * A session with one licence server: whether it is logged in, its session id and whether the
 * server takes requests for access rights (RAR). Login and verify run as API tasks for the item of
 * the request and report to the listener.
 */
public class ServerSession implements ApiTask.Listener {
    private final String serverUrl;
    private Listener listener;
    /**
     * Handed to every task started here; the value set last is the one used.
     */
    private ReaderListener request;
    private boolean loggedIn;
    private boolean rarSupported;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private boolean viewing;
    /**
     * Null until the first successful login; later logins replace it.
     */
    private String sessionId;

    public interface Listener {
        void onLoggedOut(ServerSession session);

        void onAuthenticated();

        void onAuthenticationFailed(FragmentEvent error);

        void onVerified();

        void onVerifyFailed(FragmentEvent error);
    }

    public ServerSession(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRequest(ReaderListener request) {
        this.request = request;
    }

    public void login() {
        run(new LoginTask());
    }

    public void verify() {
        run(new VerifySessionTask());
    }

    private void run(ApiTask task) {
        task.setListener(this);
        task.setRequest(request);
        // Results are reported back to this session through its ApiTask.Listener methods, not
        // returned.
        task.execute();
    }

    /**
     * The session id is kept, for the request that ends the session on the server.
     */
    public void logout() {
        loggedIn = false;
        if (listener != null) {
            listener.onLoggedOut(this);
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isRarSupported() {
        return rarSupported;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUrl() {
        // Same value as getServerUrl.
        return serverUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isViewing() {
        return viewing;
    }

    public void setViewing(boolean viewing) {
        this.viewing = viewing;
    }

    @Override
    public void onTaskCompleted(ApiTask task, ApiResponse response) {
        // Any type other than LOGIN is treated as a verify, so a VERIFY_SESSION success calls
        // onVerified.
        if (task.getType() == TaskType.LOGIN) {
            // The cast relies on a login task answering with a LoginResponse.
            LoginResponse answer = (LoginResponse) response;
            // The state is updated even when no listener is set.
            loggedIn = true;
            sessionId = answer.getSessionId();
            rarSupported = answer.isRarSupported();
            if (listener != null) {
                listener.onAuthenticated();
            }
        } else if (listener != null) {
            listener.onVerified();
        }
    }

    @Override
    public void onTaskFailed(ApiTask task, FragmentEvent error) {
        // Without a listener a failure changes nothing; loggedIn and sessionId keep their values.
        if (listener == null) {
            return;
        }
        if (task.getType() == TaskType.LOGIN) {
            listener.onAuthenticationFailed(error);
        } else {
            listener.onVerifyFailed(error);
        }
    }
}
