/*
 * Reuses WebConnectPresenter's steps unchanged; only getType differs, returning SMAIL_API.
 */
package app.viewer;

/**
 * The licence check before a secure email is shown: WebConnectPresenter's ping, login and verify
 * under its own type.
 */
public class SmailApiPresenter extends WebConnectPresenter {
    @Override
    public ViewerType getType() {
        return ViewerType.SMAIL_API;
    }
}
