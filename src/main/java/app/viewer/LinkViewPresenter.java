/*
 * Opens a link item: sets the title, runs the link API step, and switches to the HTML viewer when
 * that step completes.
 */
package app.viewer;

import model.AttachmentItem;
import util.ContentType;

public class LinkViewPresenter extends BasePresenter<AttachmentItem> {

    @Override
    public void onComplete(Presenter presenter) {
        ViewerType viewer = presenter.getType();
        switch (viewer) {
            case OBDETOR_LINK_API:
                startViewer(ViewerType.HTML_VIEWER);
                break;
            default:
                break;
        }
    }

    @Override
    public void start() {
        // SMAIL items get a fixed title instead of their name.
        if (getFileInfo().getContentType() == ContentType.SMAIL) {
            getListener().setTitle("Secure Email");
        } else {
            getListener().setTitle(getFileInfo().getName());
        }
        startViewer(ViewerType.OBDETOR_LINK_API);
    }
}
