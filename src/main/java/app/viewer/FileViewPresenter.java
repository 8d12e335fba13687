/*
 * Opens a local file item by fetching it from the file repository, then chaining child viewers.
 * onFetched copies the fetched cache path, metadata and request info onto the current item. It
 * then either starts the mail-attachment viewer or loads the file directly. handleAndLoad picks an
 * API viewer from the content type, and onComplete maps each finished child to the next viewer,
 * for example SMAIL_API to the HTML viewer, or shows an error when a needed viewer is not enabled.
 */
package app.viewer;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.ui.fragment.RecentlyViewedFragment;

import java.io.File;

import core.AppInitializer;
import f1.FetchCallback;
import f1.FileRepository;
import model.FragmentEvent;
import model.IntentItem;
import model.ItemSource;
import util.CacheDirectory;
import util.ContentType;

public class FileViewPresenter extends BasePresenter<IntentItem> implements FetchCallback<IntentItem> {
    /**
     * When the parent folder equals the cache directory's secure file, only the cached file is
     * deleted; otherwise the whole parent folder is. Items without a cache path are left alone.
     */
    private void deleteTempFiles() {
        String cacheId = ((IntentItem) getFileInfo()).getCachePath();
        if (cacheId != null) {
            File cachedFile = AppInitializer.getSecureFile(cacheId).getFile();
            File parentFolder = AppInitializer.getSecureFile(cacheId).getParentFile();
            if (parentFolder.equals(AppInitializer.getSecureFile(CacheDirectory.getCachePath(FileSecureApplication.getAppContext())))) {
                CacheDirectory.delete(cachedFile);
            } else {
                CacheDirectory.delete(parentFolder);
            }
        }
    }

    /**
     * PDF maps to OBDETOR_API and SMAIL to SMAIL_API; every other type maps to WEBCONNECT_API.
     */
    private ViewerType resolveApiType() {
        ContentType contentType = ((IntentItem) getFileInfo()).getContentType();
        ViewerType apiType;
        if (contentType == ContentType.PDF) {
            apiType = ViewerType.OBDETOR_API;
        } else if (contentType == ContentType.SMAIL) {
            apiType = ViewerType.SMAIL_API;
        } else {
            apiType = ViewerType.WEBCONNECT_API;
        }
        return apiType;
    }

    private void notifyFileOpened() {
        FileRepository.getInstance().markOpened(null, (IntentItem) getFileInfo());
        RecentlyViewedFragment.setFragmentVisible(true);
    }

    /**
     * An unreadable item registers the screen's listener with the registrar and stops there. A
     * readable item without a header has its temp files removed and gets a corrupt-file error.
     * With a header, every type except SMAIL is marked opened, then the API viewer starts.
     */
    private void handleAndLoad() {
        IntentItem intentItem = (IntentItem) getFileInfo();
        if (intentItem.isReadable()) {
            if (intentItem.getHeader() != null) {
                if (intentItem.getContentType() != ContentType.SMAIL) {
                    notifyFileOpened();
                }
                ViewerType apiType = resolveApiType();
                startViewer(apiType);
            } else {
                deleteTempFiles();
                getListener().showError(new FragmentEvent(FragmentEvent.Kind.CORRUPT_FILE_ERROR));
            }
        } else {
            AppInitializer.getListenerRegistrar().registerListener(getListener());
        }
    }

    private void fetchFile() {
        IntentItem thisFile = (IntentItem) getFileInfo();
        FileRepository.getInstance().fetch(this, thisFile);
    }

    @Override
    public void onComplete(Presenter presenter) {
        ViewerType viewer = presenter.getType();
        IntentItem intentItem = (IntentItem) getFileInfo();
        ViewerType apiType = null;
        switch (viewer) {
            case OBDETOR_API:
            case VIEWER_WC_API:
                apiType = AppInitializer.getObdetorViewerType();
                break;
            case SMAIL_API:
                apiType = ViewerType.HTML_VIEWER;
                break;
            case WEBCONNECT_API:
                // A new-SO file whose new-SO support is disabled is an error. HTML files with the
                // HTML viewer enabled, and enabled new-SO files, go to the HTML viewer. The rest
                // use the configured web viewer, except that a configured HTML viewer with the
                // lite viewer disabled is an error.
                if (!CacheDirectory.isNewSoFile(intentItem) || CacheDirectory.isNewSoEnabled(intentItem)) {
                    if ((CacheDirectory.isHtmlFile(intentItem) && CacheDirectory.isHtmlViewerEnabled(intentItem)) || (CacheDirectory.isNewSoFile(intentItem) && CacheDirectory.isNewSoEnabled(intentItem))) {
                        apiType = ViewerType.HTML_VIEWER;
                    } else {
                        apiType = AppInitializer.getWebConnectViewerType();
                        if (apiType == ViewerType.HTML_VIEWER && !CacheDirectory.isLiteViewerEnabled(intentItem)) {
                            getListener().showError(new FragmentEvent(FragmentEvent.Kind.LITE_VIEWER_NOT_ENABLED_ERROR));
                            return;
                        }
                    }
                } else {
                    getListener().showError(new FragmentEvent(FragmentEvent.Kind.NEW_SO_NOT_ENABLED_ERROR));
                    return;
                }
                break;
            // The attachment step leads back into the normal load: the title is set and
            // handleAndLoad runs.
            case MAIL_ATTACHMENT:
                String name;
                if (CacheDirectory.getExtension(intentItem.getName()).toLowerCase().startsWith("smail")) {
                    name = "Secure Email";
                    getListener().setTitle(name);
                } else {
                    getListener().setTitle(intentItem.getName());
                }
                handleAndLoad();
                return;
            default:
                return;
        }

        startViewer(apiType);
    }

    @Override
    public void onFetchCancelled() {
    }

    @Override
    public void start() {
        // Any child viewer left from an earlier start is released before the fetch; the flow
        // continues in onFetched.
        releaseCurrentViewer();
        fetchFile();
    }

    @Override
    public void onFetched(IntentItem intentItem) {
        String name;
        IntentItem info = (IntentItem) getFileInfo();
        if (intentItem != null) {
            info.setCachePath(intentItem.getCachePath());
            info.setMetadata(intentItem.getMetadata());
            info.setRequestInfo(intentItem.getRequestInfo());
        }
        // A content-source item with no cached copy goes through the mail-attachment viewer first,
        // and that viewer's completion returns to handleAndLoad.
        if (info.getItemSource() == ItemSource.CONTENT && info.getCachePath() == null) {
            ViewerType apiType = ViewerType.MAIL_ATTACHMENT;
            startViewer(apiType);
        } else {
            // An extension starting with smail, in any letter case, shows the fixed title instead
            // of the file name.
            if (CacheDirectory.getExtension(info.getName()).toLowerCase().startsWith("smail")) {
                name = "Secure Email";
                getListener().setTitle(name);
            } else {
                getListener().setTitle(info.getName());
            }
            handleAndLoad();
        }
    }
}
