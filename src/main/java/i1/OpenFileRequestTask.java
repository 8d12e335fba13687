/*
 * Sends the open-file request type with the item's file id and file name, and reads the answer as
 * an OpenFileResponse.
 */
package i1;

import android.net.Uri;

import com.obdetor.filesecure.model.api.response.OpenFileResponse;

/**
 * Asks to open the item's file; a locked file is refused with code -290012, a granted one is
 * answered with the file's viewer options.
 */
public class OpenFileRequestTask extends ApiTask {
    @Override
    public TaskType getType() {
        return TaskType.OPEN_FILE_REQ;
    }

    @Override
    protected void buildRequest(Uri.Builder request) {
        request.appendQueryParameter("psp_request_type", "4");
        request.appendQueryParameter("psp_selected_file_id", getItem().getFileId());
        // appendQueryParameter encodes the name, so spaces or reserved characters in it reach the
        // server intact.
        request.appendQueryParameter("psp_selected_file_name", getItem().getFileName());
    }

    @Override
    protected Class<OpenFileResponse> getResponseClass() {
        return OpenFileResponse.class;
    }
}
