/*
 * Builds a request of type 10 carrying the item's file id and reads the answer as a
 * WebConnectApiResponse.
 */
package i1;

import android.net.Uri;

import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

/**
 * Tells the server that the item is being viewed again.
 */
public class ViewTask extends ApiTask {
    @Override
    public TaskType getType() {
        return TaskType.VIEW;
    }

    @Override
    protected void buildRequest(Uri.Builder request) {
        request.appendQueryParameter("psp_request_type", "10");
        // The file id is the item's storage id, read from its header or from its link's query.
        request.appendQueryParameter("psp_selected_file_id", getItem().getFileId());
    }

    @Override
    protected Class<WebConnectApiResponse> getResponseClass() {
        return WebConnectApiResponse.class;
    }
}
