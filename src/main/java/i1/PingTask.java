/*
 * Supplies the ApiTask base with the PING type, a request whose psp_request_type is 1, and
 * WebConnectApiResponse as the class the answer is read into.
 */
package i1;

import android.net.Uri;

import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

/**
 * Asks whether the item's server answers for the current session.
 */
public class PingTask extends ApiTask {
    @Override
    public TaskType getType() {
        return TaskType.PING;
    }

    @Override
    protected void buildRequest(Uri.Builder request) {
        // Only the request type is added; unlike the file requests, no psp_selected_file_id is
        // sent.
        request.appendQueryParameter("psp_request_type", "1");
    }

    @Override
    protected Class<WebConnectApiResponse> getResponseClass() {
        return WebConnectApiResponse.class;
    }
}
