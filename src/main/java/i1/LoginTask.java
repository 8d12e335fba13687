/*
 * Sends the login request type with the item's file id and reads a LoginResponse. When the session
 * has no id yet, ApiTask adds no token to this request.
 */
package i1;

import android.net.Uri;

import com.obdetor.filesecure.model.api.response.LoginResponse;

/**
 * Logs the session in for the item; the answer names the session id and RAR support.
 */
public class LoginTask extends ApiTask {
    @Override
    public TaskType getType() {
        return TaskType.LOGIN;
    }

    @Override
    protected void buildRequest(Uri.Builder request) {
        request.appendQueryParameter("psp_request_type", "2");
        request.appendQueryParameter("psp_selected_file_id", getItem().getFileId());
    }

    @Override
    protected Class<LoginResponse> getResponseClass() {
        return LoginResponse.class;
    }
}
