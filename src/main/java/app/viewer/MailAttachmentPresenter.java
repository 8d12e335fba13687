/*
 * Copies the request's item from its content URI into the cache folder under the item's base name,
 * then records the copy's path on the item and reports completion. The whole job runs
 * synchronously inside start and runs no API tasks. Callback and request must therefore be set
 * before start is called.
 */
package app.viewer;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import model.ApiResponse;
import model.FragmentEvent;
import model.IntentItem;
import i1.ApiTask;
import util.CacheDirectory;

/**
 * The mail-attachment step: copies a content item into the app's cache, sets its cache path and
 * completes; an item that can't be copied is reported as unreadable.
 */
public class MailAttachmentPresenter extends Presenter {

    @Override
    public void start() {
        // The cast requires the opened item to be an IntentItem; any other kind, or a null item,
        // throws here, outside the try.
        IntentItem item = (IntentItem) getItem();
        // Only the last path part is kept, so the name "mail/report.pdf" gives "report.pdf". An
        // existing cached copy with that name is overwritten.
        File copy = new File(CacheDirectory.getPath(), new File(item.getName()).getName());
        try (InputStream in = FileSecureApplication.getAppContext().getContentResolver().openInputStream(item.getUri());
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException | RuntimeException e) {
            // Removes a partly written copy, so a failed attempt leaves no file behind.
            copy.delete();
            callback.onError(new FragmentEvent(FragmentEvent.Kind.FILE_NOT_READABLE));
            return;
        }
        item.setCachePath(copy.getPath());
        callback.onComplete(this);
    }

    @Override
    public void onTaskCompleted(ApiTask task, ApiResponse response) {
    }

    @Override
    public void show() {
    }

    @Override
    public void release() {
    }

    @Override
    public ViewerType getType() {
        return ViewerType.MAIL_ATTACHMENT;
    }
}
