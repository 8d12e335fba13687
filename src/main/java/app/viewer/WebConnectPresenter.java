/*
 * Server step for file items: start pings, a finished ping completes or logs in, and show runs the
 * view task. A successful verify and one failing with a session error both go to completeOrLogin;
 * other verify errors are reported.
 */
package app.viewer;

import model.ApiResponse;
import model.FragmentEvent;
import i1.ApiTask;
import i1.TaskType;

public class WebConnectPresenter extends BaseViewerPresenter {
    @Override
    public void onVerifyFailed(FragmentEvent error) {
        if (this.isSessionError(error)) {
            this.completeOrLogin();
        } else if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    @Override
    public void onVerified() {
        this.completeOrLogin();
    }

    @Override
    public void onTaskCompleted(ApiTask task, ApiResponse response) {
        TaskType type = task.getType();
        switch (type) {
            // A finished VERIFY_AUTH task leads to verifyAuth, whose session result arrives
            // through onVerified or onVerifyFailed.
            case VERIFY_AUTH: {
                this.verifyAuth();
                break;
            }
            case PING: {
                this.completeOrLogin();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void show() {
        this.startViewTask();
    }

    @Override
    public ViewerType getType() {
        return ViewerType.WEBCONNECT_API;
    }

    @Override
    public void start() {
        this.startPing();
    }
}
