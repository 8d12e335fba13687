/*
 * Prepares a file on the server before viewing, starting with an open-file request. If the stored
 * copy is still current, that copy is decrypted. Otherwise the hash is checked and the file
 * uploaded if the server lacks it. Then the status is polled every 2 seconds until it reports code
 * 3, the pages are downloaded and the result is decrypted. Each step starts from onTaskCompleted
 * when the previous task finishes. The pollHandler field doubles as the flag that polling should
 * continue.
 */
package app.viewer;

import android.os.Handler;
import android.os.Message;

import com.obdetor.filesecure.model.api.response.CheckStatusResponse;
import com.obdetor.filesecure.model.api.response.OpenFileResponse;
import com.obdetor.filesecure.model.api.response.VerifyHashResponse;

import java.util.ArrayList;

import core.AppInitializer;
import f1.RecentFiles;
import model.ApiResponse;
import model.FragmentEvent;
import model.IntentItem;
import model.RequestInfo;
import i1.ApiTask;
import i1.CheckStatusTask;
import i1.DownloadTask;
import i1.TaskType;
import i1.UploadTask;
import i1.VerifyHashTask;
import util.ItemDates;

public class DocumentUploadPresenter extends WebConnectPresenter {
    /**
     * Non-null while polling may continue. It is set after a hash check or upload, and cleared on
     * status code 3, on a failed status check, or on release.
     */
    PollHandler pollHandler;

    /**
     * Only items that already carry request info are stored in recent files.
     */
    private void saveFile() {
        IntentItem intentItem = (IntentItem) getItem();
        if (intentItem.getRequestInfo() != null) {
            RecentFiles.getInstance().save(null, intentItem);
        }
    }

    private void startStatusCheck() {
        cancelCurrentTask();
        this.currentTask = new CheckStatusTask();
        this.currentTask.setListener(this);
        this.currentTask.setRequest(this.request);
        this.currentTask.execute();
    }

    private void startDownload(int pageCount) {
        cancelCurrentTask();
        this.currentTask = new DownloadTask(pageCount);
        this.currentTask.setListener(this);
        this.currentTask.setRequest(this.request);
        this.currentTask.execute();
    }

    private void startUpload() {
        cancelCurrentTask();
        this.currentTask = new UploadTask();
        this.currentTask.setListener(this);
        this.currentTask.setRequest(this.request);
        this.currentTask.execute();
    }

    private void startHashVerify() {
        cancelCurrentTask();
        this.currentTask = new VerifyHashTask();
        this.currentTask.setListener(this);
        this.currentTask.setRequest(this.request);
        this.currentTask.execute();
    }

    /**
     * On a first open, request info is created with the item's modified date and the hash is
     * checked. If the date matches the stored one, the earlier copy is decrypted with no server
     * work. If the date changed, the old recent entry and its secure file are removed, the date is
     * updated and the hash is checked again.
     */
    private void handleOpenFileRequest() {
        IntentItem intentItem = (IntentItem) getItem();
        if (intentItem.getRequestInfo() == null) {
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setModifiedDate(ItemDates.getModifiedDate(intentItem));
            intentItem.setRequestInfo(requestInfo);
        } else {
            String modifiedDate = ItemDates.getModifiedDate(intentItem);
            if (modifiedDate.equals(intentItem.getRequestInfo().getModifiedDate())) {
                this.startDecryptTask();
                return;
            }
            this.removeFromRecent();
            intentItem.getRequestInfo().setModifiedDate(modifiedDate);
        }
        this.startHashVerify();
    }

    private void removeFromRecent() {
        IntentItem intentItem = (IntentItem) getItem();
        ArrayList<IntentItem> intentItems = new ArrayList<IntentItem>();
        intentItems.add(intentItem);
        RecentFiles.getInstance().remove(null, intentItems);
        if (intentItem.getRequestInfo() != null) {
            AppInitializer.getSecureFile(intentItem.getRequestInfo().getFilePath()).delete();
        }
    }

    @Override
    public void onTaskFailed(ApiTask task, FragmentEvent error) {
        TaskType type = task.getType();
        if (type == TaskType.CHECK_STATUS) {
            // Clearing the handler stops a later status result from scheduling another poll.
            this.pollHandler = null;
        }
        super.onTaskFailed(task, error);
    }

    @Override
    public void onTaskCompleted(ApiTask task, ApiResponse response) {
        TaskType type = task.getType();
        switch (type) {
            case VERIFY_HASH: {
                if (response instanceof VerifyHashResponse) {
                    VerifyHashResponse hashResponse = (VerifyHashResponse) response;
                    // Any fileFound value other than 1 leads to an upload. With 1 the upload is
                    // skipped and the break starts polling at once.
                    if (hashResponse.getFileFound() != 1L) {
                        this.startUpload();
                        return;
                    }
                    if (this.pollHandler == null) {
                        this.pollHandler = new PollHandler();
                    }
                    break;
                }
                return;
            }
            case CHECK_STATUS: {
                if (response instanceof CheckStatusResponse) {
                    CheckStatusResponse checkResponse = (CheckStatusResponse) response;
                    // Status code 3 ends polling and downloads the reported page count. Otherwise
                    // a delayed message runs the next check in 2000 ms, unless the handler was
                    // cleared. A response of another type ends the chain.
                    if (checkResponse.getProcessStatus().getCode() == 3) {
                        this.pollHandler = null;
                        this.startDownload(checkResponse.getPageCount());
                        return;
                    }
                    if (this.pollHandler != null) {
                        this.pollHandler.sendMessageDelayed(new Message(), 2000L);
                        return;
                    }
                }
                return;
            }
            case UPLOAD: {
                if (this.pollHandler == null) {
                    this.pollHandler = new PollHandler();
                }
                // Falls through to startStatusCheck below, just as the hash branch does when the
                // file was found.
                break;
            }
            case OPEN_FILE_REQ: {
                // The server's options for the file go into the item's metadata, which saveFile
                // stores.
                if (response instanceof OpenFileResponse) {
                    ((IntentItem) getItem()).setMetadata(((OpenFileResponse) response).getOptions());
                }
                this.handleOpenFileRequest();
                return;
            }
            case DOWNLOAD: {
                this.saveFile();
                this.startDecryptTask();
                return;
            }
            case FILE_DEC: {
                callback.onComplete(this);
                return;
            }
            default:
                return;
        }
        this.startStatusCheck();
    }

    @Override
    public void release() {
        // Polling is stopped, with any queued status check, before the base release cancels the
        // current task.
        if (this.pollHandler != null) {
            this.pollHandler.removeCallbacksAndMessages(null);
        }
        this.pollHandler = null;
        super.release();
    }

    @Override
    public ViewerType getType() {
        return ViewerType.VIEWER_WC_API;
    }

    @Override
    public void start() {
        this.startOpenFileRequest();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, here
     * the thread running onTaskCompleted. Each message it handles starts one status check.
     */
    private class PollHandler extends Handler {
        private PollHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DocumentUploadPresenter.this.startStatusCheck();
        }
    }

}
