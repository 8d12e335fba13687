/*
 * Maps each ViewerType to a newly created presenter, one per call.
 */
package app.viewer;

/**
 * Makes the presenter of each viewer type.
 */
public final class PresenterFactory {
    private PresenterFactory() {
    }

    public static Presenter create(ViewerType type) {
        // A null type throws NullPointerException when the switch reads it.
        switch (type) {
            case DOC_DISPLAY:
                return new DocDisplayPresenter();
            case OBDETOR_LINK_API:
                return new LinkPresenter();
            case HTML_VIEWER:
                return new HtmlViewPresenter();
            case TERMINATE_SESSION:
                return new LogoutPresenter();
            case WEBCONNECT_API:
                return new WebConnectPresenter();
            case VIEWER_WC_API:
                return new DocumentUploadPresenter();
            case OBDETOR_API:
                return new ObdetorApiPresenter();
            case SMAIL_API:
                return new SmailApiPresenter();
            // MAIL_ATTACHMENT shares the default branch, which also catches any constant without
            // its own case, so such a type gets the mail-attachment presenter.
            case MAIL_ATTACHMENT:
            default:
                return new MailAttachmentPresenter();
        }
    }
}
