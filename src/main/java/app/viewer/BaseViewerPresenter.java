/*
 * Shared flow for viewer presenters that work through a license server session, looked up by the
 * item's storage id. At most one API task runs at a time: each start method cancels the current
 * task, then builds, wires and executes a new one, whose results return through the task
 * callbacks. login and verifyAuth register this presenter as the session listener. onAuthenticated
 * leads to verifyAuth, and auth failures become a shown error, a login page or a new ping.
 */
package app.viewer;

import android.os.Bundle;

import com.obdetor.filesecure.ui.fragment.BaseObdetorFragment;
import com.obdetor.filesecure.ui.fragment.LoginFragment;
import com.obdetor.filesecure.ui.fragment.RARFragment;

import model.FragmentEvent;
import model.OpenItem;
import model.ServerSession;
import i1.ApiTask;
import i1.FileDecryptTask;
import i1.OpenFileRequestTask;
import i1.PingTask;
import i1.TaskType;
import i1.ViewTask;
import util.UrlResolver;

public abstract class BaseViewerPresenter extends Presenter implements ServerSession.Listener {
    private boolean isFileLockedError(FragmentEvent error) {
        return error.getCode() == -290012;
    }

    /**
     * Every start method here follows the same pattern: cancel, create, attach this presenter as
     * listener, pass the request, execute.
     */
    protected void startViewTask() {
        cancelCurrentTask();
        this.currentTask = new ViewTask();
        this.currentTask.setListener(this);
        this.currentTask.setRequest(this.request);
        this.currentTask.execute();
    }

    protected void openRarView() {
        RARFragment rarFragment = new RARFragment();
        callback.displayFragment(rarFragment);
    }

    protected void startDecryptTask() {
        cancelCurrentTask();
        this.currentTask = new FileDecryptTask();
        this.currentTask.setListener(this);
        this.currentTask.setRequest(this.request);
        this.currentTask.execute();
    }

    @Override
    public void onLoggedOut(ServerSession session) {
    }

    @Override
    public void onAuthenticated() {
        verifyAuth();
    }

    @Override
    public void onTaskFailed(ApiTask task, FragmentEvent error) {
        TaskType type = task.getType();
        OpenItem file = getItem();
        // A failed open-file request with the code isFileLockedError tests for opens the RAR
        // fragment instead, but only when the session supports it. That path skips both the base
        // failure handling and the error report.
        if (type == TaskType.OPEN_FILE_REQ && file != null) {
            String key = file.getStorageId();
            ServerSession session = LicenseServer.getInstance().getByStorageId(key);
            if (isFileLockedError(error) && session.isRarSupported()) {
                openRarView();
                return;
            }
        }
        super.onTaskFailed(task, error);
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    @Override
    public void onAuthenticationFailed(FragmentEvent error) {
        // Only -2200022 and -2200027 count as session errors, and -2200027 shows the login page.
        // The ping is therefore reached only for -2200022, and every other code is reported.
        if (!isSessionError(error)) {
            if (this.callback != null) {
                this.callback.onError(error);
            }
        } else if (isAuthExpiredError(error)) {
            showLogin();
        } else {
            startPing();
        }
    }

    @Override
    public void release() {
        cancelCurrentTask();
        // The item's session stops reporting to a released presenter.
        OpenItem file = getItem();
        if (file != null) {
            LicenseServer.getInstance().getByStorageId(file.getStorageId()).setListener(null);
        }
    }

    protected void login() {
        String storageId = getItem().getStorageId();
        ServerSession session = LicenseServer.getInstance().getByStorageId(storageId);
        session.setListener(this);
        session.setRequest(this.request);
        session.login();
    }

    protected void cancelCurrentTask() {
        ApiTask task = this.currentTask;
        if (task != null) {
            task.cancel();
            // The listener is cleared so the cancelled task keeps no reference to this presenter.
            this.currentTask.setListener(null);
            this.currentTask = null;
        }
    }

    /**
     * When the session is not logged in, completion waits for the login result, which arrives
     * through onAuthenticated or onAuthenticationFailed.
     */
    protected void completeOrLogin() {
        if (isLoggedIn()) {
            this.callback.onComplete(this);
        } else {
            login();
        }
    }

    public void showLogin() {
        callback.displayFragment(createLoginFragment(true));
    }

    /**
     * The login URL is built from the session's server URL and the item, then stored with the
     * responsive flag in the fragment's arguments; showLogin passes true.
     */
    protected BaseObdetorFragment createLoginFragment(boolean responsive) {
        String storageId = getItem().getStorageId();
        ServerSession session = LicenseServer.getInstance().getByStorageId(storageId);
        LoginFragment loginFragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("loginUrl", UrlResolver.getLoginUrl(session.getServerUrl(), getItem()));
        bundle.putBoolean("isLoginPageResponsive", responsive);
        loginFragment.setArguments(bundle);
        return loginFragment;
    }

    protected boolean isLoggedIn() {
        String storageId = getItem().getStorageId();
        return LicenseServer.getInstance().getByStorageId(storageId).isLoggedIn();
    }

    protected boolean isSessionError(FragmentEvent error) {
        return error.getCode() == -2200022 || error.getCode() == -2200027;
    }

    protected boolean isAuthExpiredError(FragmentEvent error) {
        return error.getCode() == -2200027;
    }

    protected void startOpenFileRequest() {
        cancelCurrentTask();
        this.currentTask = new OpenFileRequestTask();
        this.currentTask.setListener(this);
        this.currentTask.setRequest(this.request);
        this.currentTask.execute();
    }

    protected void startPing() {
        cancelCurrentTask();
        this.currentTask = new PingTask();
        this.currentTask.setListener(this);
        this.currentTask.setRequest(this.request);
        this.currentTask.execute();
    }

    /**
     * Without a login the session is not asked and AUTH_ERR is reported. Otherwise the verify
     * result returns through onVerified or onVerifyFailed.
     */
    protected void verifyAuth() {
        String storageId = getItem().getStorageId();
        ServerSession session = LicenseServer.getInstance().getByStorageId(storageId);
        if (!session.isLoggedIn()) {
            FragmentEvent error = new FragmentEvent(FragmentEvent.Kind.AUTH_ERR);
            this.callback.onError(error);
        } else {
            session.setListener(this);
            session.setRequest(this.request);
            session.verify();
        }
    }
}
