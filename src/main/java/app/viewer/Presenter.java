/*
 * Base class for the steps that open an item. Each subclass does its work in start, may display in
 * show, frees its work in release, and names itself in getType. The request supplies the item and
 * the callback receives results. API task outcomes arrive through the ApiTask.Listener methods.
 */
package app.viewer;

import android.util.Log;

import com.obdetor.filesecure.ui.fragment.BaseObdetorFragment;

import i1.ApiTask;
import model.FragmentEvent;
import model.OpenItem;
import reader.ReaderListener;

/**
 * A step of opening an item: it runs API tasks for the item of its request and tells its callback
 * what to show, what went wrong or that it is done.
 */
public abstract class Presenter implements ApiTask.Listener {
    /**
     * Must be set before start, because subclasses call it without a null check.
     */
    protected Callback callback;
    /**
     * The task running now, if any.
     */
    protected ApiTask currentTask;
    protected ReaderListener request;

    public interface Callback {
        void displayFragment(BaseObdetorFragment fragment);

        void onError(FragmentEvent error);

        void onComplete(Presenter presenter);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRequest(ReaderListener request) {
        this.request = request;
    }

    /**
     * Null without a request.
     */
    protected OpenItem getItem() {
        if (this.request != null) {
            return this.request.getOpenedItem();
        }
        return null;
    }

    public abstract void start();

    public abstract void show();

    public abstract void release();

    public abstract ViewerType getType();

    /**
     * By default a failure is only logged, with the presenter type, task type, code and message.
     * The callback hears nothing about it unless a subclass overrides this method.
     */
    @Override
    public void onTaskFailed(ApiTask task, FragmentEvent error) {
        Log.w("Presenter", getType() + ": " + task.getType() + " failed (" + error.getCode() + ") " + error.getMessage());
    }
}
