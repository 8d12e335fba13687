/*
 * Builds the upload request, type 6 with the item's file id, names the local file to send from the
 * item's path, and reads the answer as a WebConnectApiResponse.
 */
package i1;

import android.net.Uri;

import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

import java.io.File;

import model.IntentItem;

/**
 * Sends the item's file to the server for conversion.
 */
public class UploadTask extends ApiTask {
    @Override
    public TaskType getType() {
        return TaskType.UPLOAD;
    }

    @Override
    protected void buildRequest(Uri.Builder request) {
        request.appendQueryParameter("psp_request_type", "6");
        request.appendQueryParameter("psp_selected_file_id", getItem().getFileId());
    }

    @Override
    protected File getUploadFile() {
        // The cast means an UploadTask works only on an IntentItem; a link item throws
        // ClassCastException here. For a content item, getPath is its cache copy, so setCachePath
        // must have been called first.
        return new File(((IntentItem) getItem()).getPath());
    }

    @Override
    protected Class<WebConnectApiResponse> getResponseClass() {
        return WebConnectApiResponse.class;
    }
}
