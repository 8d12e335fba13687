/*
 * Builds a request of type 5 naming the item's file id and reads the answer as a
 * VerifyHashResponse, the one task here with a response class of its own.
 */
package i1;

import android.net.Uri;

import com.obdetor.filesecure.model.api.response.VerifyHashResponse;

/**
 * Asks whether the server already has the item's file.
 */
public class VerifyHashTask extends ApiTask {
    @Override
    public TaskType getType() {
        return TaskType.VERIFY_HASH;
    }

    @Override
    protected void buildRequest(Uri.Builder request) {
        request.appendQueryParameter("psp_request_type", "5");
        // The file id is the item's storage id, read from its header or its link.
        request.appendQueryParameter("psp_selected_file_id", getItem().getFileId());
    }

    @Override
    protected Class<VerifyHashResponse> getResponseClass() {
        return VerifyHashResponse.class;
    }
}
