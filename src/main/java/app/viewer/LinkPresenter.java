/*
 * Server step for link items: start pings, a finished ping completes or logs in, and a finished
 * VERIFY_AUTH task rechecks auth. Unlike WebConnectPresenter, a verify that fails with a session
 * error still completes.
 */
package app.viewer;

import model.ApiResponse;
import model.FragmentEvent;
import i1.ApiTask;
import i1.TaskType;

public class LinkPresenter extends BaseViewerPresenter {
    @Override
    public void onVerifyFailed(FragmentEvent error) {
        // A session error counts as done, so LinkViewPresenter moves on to the HTML viewer; other
        // errors are reported.
        if (this.isSessionError(error)) {
            this.callback.onComplete(this);
        } else if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    @Override
    public void onVerified() {
        this.callback.onComplete(this);
    }

    @Override
    public void onTaskCompleted(ApiTask task, ApiResponse response) {
        TaskType type = task.getType();
        switch (type) {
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
    public void show() {
        this.startViewTask();
    }

    @Override
    public ViewerType getType() {
        return ViewerType.OBDETOR_LINK_API;
    }

    @Override
    public void start() {
        this.startPing();
    }
}
