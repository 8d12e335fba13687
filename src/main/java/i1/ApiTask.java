/*
 * Subclasses supply a request type code with its parameters, an optional upload and a response
 * class. execute turns these into a request URL on the calling thread, sends it on an AsyncTask
 * and reads the XML into a new response object. The outcome returns to report on the main thread,
 * which passes either the response or a FragmentEvent to the listener. setRequest must come before
 * execute, because the session and the parameters come from the request's item.
 */
package i1;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.viewer.LicenseServer;
import model.ApiResponse;
import model.FragmentEvent;
import model.OpenItem;
import model.ServerSession;
import reader.ReaderListener;
import xml.XmlAliasRegistry;

/**
 * One request to the licence server of the item's session, sent in the background. The XML answer
 * is read into the task's response class and reported on the main thread: a negative status, or
 * an I/O failure, as a failure. A cancelled task reports nothing.
 */
public abstract class ApiTask {
    private Listener listener;
    private ReaderListener request;
    /**
     * Kept so that cancel can reach the running call; a second execute replaces it, so only the
     * latest call can be cancelled.
     */
    private AsyncTask<Void, Void, Object> call;

    public interface Listener {
        void onTaskCompleted(ApiTask task, ApiResponse response);

        void onTaskFailed(ApiTask task, FragmentEvent error);
    }

    public abstract TaskType getType();

    /**
     * Adds psp_request_type and the task's parameters to the request.
     */
    protected abstract void buildRequest(Uri.Builder request);

    protected abstract Class<? extends WebConnectApiResponse> getResponseClass();

    /**
     * The file sent as the request's body; none by default.
     */
    protected File getUploadFile() {
        return null;
    }

    /**
     * The session asked: the item's.
     */
    protected ServerSession getSession() {
        // Throws NullPointerException when no request was set.
        return LicenseServer.getInstance().getByStorageId(getItem().getStorageId());
    }

    protected OpenItem getItem() {
        return request.getOpenedItem();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRequest(ReaderListener request) {
        this.request = request;
    }

    public void execute() {
        ServerSession session = getSession();
        // The handler name is added as a path segment after the server address, and the parameters
        // then follow as query parameters.
        Uri.Builder builder = Uri.parse(session.getServerUrl()).buildUpon()
                .appendEncodedPath("PSMobileWebRequestHandler.do");
        buildRequest(builder);
        // When the session has no id yet, the request is sent without a token.
        if (session.getSessionId() != null) {
            builder.appendQueryParameter("psp_session_token", session.getSessionId());
        }
        // The URL is built here on the calling thread, so only the network exchange runs in the
        // background.
        final String url = builder.build().toString();
        final File upload = getUploadFile();
        call = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return send(url, upload);
            }

            @Override
            protected void onPostExecute(Object result) {
                report(result);
            }
        };
        call.execute();
    }

    public void cancel() {
        if (call != null) {
            // With true, the background thread is interrupted, and AsyncTask then skips
            // onPostExecute, so a cancelled task never reaches report. Calling cancel before
            // execute does nothing.
            call.cancel(true);
        }
    }

    /**
     * Returns the answer, or the event of its failure.
     */
    private Object send(String url, File upload) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are in milliseconds: thirty seconds for connecting and thirty for
            // reading.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (upload != null) {
                // Asking for output makes HttpURLConnection send a POST with the file as its body;
                // without an upload, a GET is sent.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    Files.copy(upload.toPath(), out);
                }
            }
            String xml;
            try (InputStream in = connection.getInputStream()) {
                // The whole answer is read as UTF-8. An HTTP error status makes getInputStream
                // throw, which ends in the generic error below.
                xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Each response class needs a reachable no-argument constructor for this call to work.
            WebConnectApiResponse response = getResponseClass().getDeclaredConstructor().newInstance();
            new XmlAliasRegistry().read(xml, response);
            if (response.isError()) {
                // The server's own code and message are returned as the failure event.
                return new FragmentEvent(response.getStatus().getCode(), response.getStatus().getMessage());
            }
            return response;
        } catch (Exception e) {
            Log.w("ApiTask", getType() + " request failed", e);
            return new FragmentEvent(FragmentEvent.Kind.ERROR);
        }
    }

    private void report(Object result) {
        // Without a listener, the result is dropped.
        if (listener == null) {
            return;
        }
        // send returns either kind of object, so the result's class decides which listener method
        // is called.
        if (result instanceof FragmentEvent) {
            listener.onTaskFailed(this, (FragmentEvent) result);
        } else {
            listener.onTaskCompleted(this, (ApiResponse) result);
        }
    }
}
