/*
 * Wraps an event as a kind, a numeric code and a message text. Built from a Kind, it copies that
 * kind's code and resolves its message through StringResources; built from a server's code and
 * message, it is always SERVER_ERROR yet keeps the server's code rather than 1009. All fields are
 * final, so an event never changes after construction.
 */
package model;

import com.obdetor.filesecure.android.lite.intune.R;

import util.StringResources;

/**
 * An event that a fragment or presenter reports, mostly an error. Each kind has a code and a
 * message from the strings; an event from the server carries the server's code and message.
 */
public class FragmentEvent {

    /**
     * The kinds of events.
     */
    public enum Kind {
        /**
         * Each constant pairs a code from 1000 to 1009 with the string resource id of its message.
         */
        ERROR(1000, R.string.event_error),
        AUTH_ERR(1001, R.string.event_auth_err),
        LOGOUT_ERROR(1002, R.string.event_logout_error),
        CORRUPT_FILE_ERROR(1003, R.string.event_corrupt_file_error),
        LITE_VIEWER_NOT_ENABLED_ERROR(1004, R.string.event_lite_viewer_not_enabled_error),
        NEW_SO_NOT_ENABLED_ERROR(1005, R.string.event_new_so_not_enabled_error),
        UNSUPPORTED_FILE_FORMAT(1006, R.string.event_unsupported_file_format),
        SSL_UNVERIFIED(1007, R.string.event_ssl_unverified),
        FILE_NOT_READABLE(1008, R.string.event_file_not_readable),
        SERVER_ERROR(1009, R.string.event_server_error);

        private final int code;
        /**
         * A string resource id, not the text; the constructors turn it into text through
         * StringResources.
         */
        private final int messageId;

        Kind(int code, int messageId) {
            this.code = code;
            this.messageId = messageId;
        }
    }

    private final Kind kind;
    private final int code;
    private final String message;

    public FragmentEvent(Kind kind) {
        this.kind = kind;
        // Kind's private fields are readable here because Kind is nested in this class.
        this.code = kind.code;
        this.message = StringResources.getString(kind.messageId);
    }

    /**
     * An error that the server reported with its own code and message.
     */
    public FragmentEvent(int code, String message) {
        this.kind = Kind.SERVER_ERROR;
        this.code = code;
        // A null message falls back to SERVER_ERROR's text while the server's code is kept: (503,
        // null) gives code 503 with the general server error message.
        this.message = message != null ? message : StringResources.getString(Kind.SERVER_ERROR.messageId);
    }

    public Kind getKind() {
        return kind;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
