/*
 * Lists the API task kinds; ServerSession, for one, tells a finished login from a verify by
 * comparing getType() with LOGIN.
 */
package i1;

/**
 * The kinds of API tasks, by which listeners tell their answers apart.
 */
public enum TaskType {
    OPEN_FILE_REQ,
    CHECK_STATUS,
    VERIFY_HASH,
    UPLOAD,
    DOWNLOAD,
    FILE_DEC,
    VERIFY_AUTH,
    PING,
    TERMINATE_SESSION,
    VIEW,
    LOGIN,
    VERIFY_SESSION
}
