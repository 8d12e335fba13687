package model;

/**
 * Base of the answers that the API tasks read from the server.
 */
public abstract class ApiResponse {
}
