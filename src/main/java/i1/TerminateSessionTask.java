/*
 * Ends one given ServerSession: the session passed to the constructor is returned from getSession
 * in place of the base class's choice, and the request carries only psp_request_type 11.
 */
package i1;

import android.net.Uri;

import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

import model.ServerSession;

/**
 * Ends a session on its server; it needs no item.
 */
public class TerminateSessionTask extends ApiTask {
    /**
     * Set once by the constructor; ServerSession.logout keeps the session id, so a session that is
     * already logged out can still be named here.
     */
    private final ServerSession session;

    public TerminateSessionTask(ServerSession session) {
        this.session = session;
    }

    @Override
    public TaskType getType() {
        return TaskType.TERMINATE_SESSION;
    }

    @Override
    protected ServerSession getSession() {
        return session;
    }

    @Override
    protected void buildRequest(Uri.Builder request) {
        // No psp_selected_file_id is added, since the task is not tied to an item.
        request.appendQueryParameter("psp_request_type", "11");
    }

    @Override
    protected Class<WebConnectApiResponse> getResponseClass() {
        return WebConnectApiResponse.class;
    }
}
