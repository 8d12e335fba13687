/*
 * Coordinates a chain of child viewer presenters for one opened item. Subclasses call startViewer
 * to replace the current child, and the child reports back through the Callback methods here.
 * Errors and fragments go on to the ViewListener that the screen sets. The request given to
 * setRequest supplies the item and is handed to every child.
 */
package app.viewer;

import com.obdetor.filesecure.ui.fragment.BaseObdetorFragment;

import model.FragmentEvent;
import model.OpenItem;
import reader.ReaderListener;

public abstract class BasePresenter<T extends OpenItem> implements Presenter.Callback {

    private ViewListener listener;
    private ReaderListener request;
    private Presenter currentViewer;

    public interface ViewListener {

        void showError(FragmentEvent error);

        void setTitle(String title);

        void showErrorWithTitle(String title, FragmentEvent error);

        void showFragment(BaseObdetorFragment fragment);
    }

    @Override
    public void displayFragment(BaseObdetorFragment fragment) {
        getListener().showFragment(fragment);
    }

    @Override
    public void onError(FragmentEvent error) {
        if (getListener() != null) {
            getListener().showError(error);
        }
    }

    protected void releaseCurrentViewer() {
        if (this.currentViewer != null) {
            this.currentViewer.release();
            this.currentViewer = null;
        }
    }

    public void release() {
        releaseCurrentViewer();
    }

    protected OpenItem getFileInfo() {
        if (this.request != null) {
            return this.request.getOpenedItem();
        }
        return null;
    }

    public ViewListener getListener() {
        return this.listener;
    }

    public abstract void start();

    public void setRequest(ReaderListener request) {
        this.request = request;
    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    /**
     * The old child is released first. Callback and request are set before start because start may
     * begin work that reports through them.
     */
    protected void startViewer(ViewerType type) {
        releaseCurrentViewer();
        this.currentViewer = PresenterFactory.create(type);
        this.currentViewer.setCallback(this);
        this.currentViewer.setRequest(this.request);
        this.currentViewer.start();
    }

    /**
     * Needs a child created by startViewer and a request with an opened item. The item's session
     * is marked as viewing before the child shows.
     */
    public void showViewer() {
        LicenseServer.getInstance().getByStorageId(getFileInfo().getStorageId()).setViewing(true);
        this.currentViewer.show();
    }
}
