/*
 * Viewer step of type DOC_DISPLAY whose start, show, release and task completion do nothing; task
 * failures get only the base Presenter handling.
 */
package app.viewer;

import model.ApiResponse;
import model.FragmentEvent;
import i1.ApiTask;

public class DocDisplayPresenter extends Presenter {
    @Override
    public void onTaskFailed(ApiTask task, FragmentEvent error) {
        super.onTaskFailed(task, error);
    }

    @Override
    public void onTaskCompleted(ApiTask task, ApiResponse response) {
    }

    @Override
    public void release() {
    }

    @Override
    public void show() {
    }

    @Override
    public ViewerType getType() {
        return ViewerType.DOC_DISPLAY;
    }

    @Override
    public void start() {
    }
}
