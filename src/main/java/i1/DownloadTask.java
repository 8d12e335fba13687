/*
 * Requests the item's pages using the download request type; only the answer's status is read.
 */
package i1;

import android.net.Uri;

import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

/**
 * Asks for the converted file's pages, as many as the status check reported.
 */
public class DownloadTask extends ApiTask {
    private final int pageCount;

    /**
     * The count is fixed at construction and sent as psp_page_count, so a task made with 12 sends
     * 12.
     */
    public DownloadTask(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public TaskType getType() {
        return TaskType.DOWNLOAD;
    }

    @Override
    protected void buildRequest(Uri.Builder request) {
        request.appendQueryParameter("psp_request_type", "8");
        request.appendQueryParameter("psp_selected_file_id", getItem().getFileId());
        request.appendQueryParameter("psp_page_count", String.valueOf(pageCount));
    }

    @Override
    protected Class<WebConnectApiResponse> getResponseClass() {
        // The base response class carries only the status, so success or failure is all the
        // listener learns.
        return WebConnectApiResponse.class;
    }
}
