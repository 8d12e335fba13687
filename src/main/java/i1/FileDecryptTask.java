/*
 * Sends the decrypt request type with the item's file id. The answer is read as the base response,
 * so only its status decides success or failure.
 */
package i1;

import android.net.Uri;

import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

/**
 * Asks the server to decrypt the item's converted file.
 */
public class FileDecryptTask extends ApiTask {
    @Override
    public TaskType getType() {
        return TaskType.FILE_DEC;
    }

    @Override
    protected void buildRequest(Uri.Builder request) {
        request.appendQueryParameter("psp_request_type", "9");
        request.appendQueryParameter("psp_selected_file_id", getItem().getFileId());
    }

    @Override
    protected Class<WebConnectApiResponse> getResponseClass() {
        return WebConnectApiResponse.class;
    }
}
