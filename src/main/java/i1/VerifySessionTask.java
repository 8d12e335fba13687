/*
 * Sends request type 3 with no file id and reads a WebConnectApiResponse; ServerSession.verify
 * runs it and reports the result as onVerified or onVerifyFailed.
 */
package i1;

import android.net.Uri;

import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

/**
 * Asks whether the session is still valid.
 */
public class VerifySessionTask extends ApiTask {
    @Override
    public TaskType getType() {
        return TaskType.VERIFY_SESSION;
    }

    @Override
    protected void buildRequest(Uri.Builder request) {
        request.appendQueryParameter("psp_request_type", "3");
    }

    @Override
    protected Class<WebConnectApiResponse> getResponseClass() {
        return WebConnectApiResponse.class;
    }
}
