/*
 * Reuses WebConnectPresenter's steps unchanged; only getType differs, returning OBDETOR_API.
 */
package app.viewer;

/**
 * The licence check before a PDF is shown: WebConnectPresenter's ping, login and verify under its
 * own type.
 */
public class ObdetorApiPresenter extends WebConnectPresenter {
    @Override
    public ViewerType getType() {
        return ViewerType.OBDETOR_API;
    }
}
