/*
 * Viewer step that shows the HTML web view fragment as soon as it starts; show, task results and
 * verify callbacks do nothing here.
 */
package app.viewer;

import com.obdetor.filesecure.ui.fragment.HTMLWebViewFragment;

import model.ApiResponse;
import model.FragmentEvent;
import i1.ApiTask;

public class HtmlViewPresenter extends BaseViewerPresenter {
    @Override
    public void onVerifyFailed(FragmentEvent error) {
    }

    @Override
    public void onVerified() {
    }

    @Override
    public void onTaskCompleted(ApiTask task, ApiResponse response) {
    }

    @Override
    public void show() {
    }

    @Override
    public ViewerType getType() {
        return ViewerType.HTML_VIEWER;
    }

    @Override
    public void start() {
        // The fragment goes out through the callback, which BasePresenter forwards to the
        // listener's showFragment.
        HTMLWebViewFragment webViewFragment = new HTMLWebViewFragment();
        callback.displayFragment(webViewFragment);
    }
}
