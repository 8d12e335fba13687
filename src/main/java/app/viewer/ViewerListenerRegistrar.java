/*
 * Receives the screen's view listener when FileViewPresenter finds an item unreadable.
 */
package app.viewer;

public interface ViewerListenerRegistrar {
    void registerListener(BasePresenter.ViewListener listener);
}
