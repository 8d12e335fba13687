/*
 * Sends the check-status request type with the item's file id and reads the answer as a
 * CheckStatusResponse.
 */
package i1;

import android.net.Uri;

import com.obdetor.filesecure.model.api.response.CheckStatusResponse;

/**
 * Asks how far the server is with converting the uploaded file.
 */
public class CheckStatusTask extends ApiTask {
    @Override
    public TaskType getType() {
        return TaskType.CHECK_STATUS;
    }

    @Override
    protected void buildRequest(Uri.Builder request) {
        request.appendQueryParameter("psp_request_type", "7");
        request.appendQueryParameter("psp_selected_file_id", getItem().getFileId());
    }

    @Override
    protected Class<CheckStatusResponse> getResponseClass() {
        return CheckStatusResponse.class;
    }
}
