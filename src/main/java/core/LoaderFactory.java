/*
 * Picks the presenter that loads an item, choosing by the item's class.
 */
package core;

import app.viewer.BasePresenter;
import app.viewer.FileViewPresenter;
import app.viewer.LinkViewPresenter;
import model.AttachmentItem;
import model.OpenItem;

/**
 * Picks the presenter that loads an item.
 */
public final class LoaderFactory {
    private LoaderFactory() {
    }

    public static BasePresenter create(OpenItem item) {
        // A null item fails instanceof, so it also gets a FileViewPresenter. Each call builds a
        // new presenter.
        if (item instanceof AttachmentItem) {
            return new LinkViewPresenter();
        }
        return new FileViewPresenter();
    }
}
