/*
 * Names the presenter kinds. AppInitializer reads them from settings by constant name, so renaming
 * a constant breaks values already stored.
 */
package app.viewer;

/**
 * The presenters that PresenterFactory makes: API presenters that talk to the licence server and
 * the viewers shown after them.
 */
public enum ViewerType {
    DOC_DISPLAY,
    OBDETOR_LINK_API,
    HTML_VIEWER,
    TERMINATE_SESSION,
    WEBCONNECT_API,
    VIEWER_WC_API,
    OBDETOR_API,
    SMAIL_API,
    MAIL_ATTACHMENT
}
