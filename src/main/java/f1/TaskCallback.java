/*
 * Receives notices around a history change and is generic over the result type.
 */
package f1;

/**
 * Called on the main thread before and after a history change.
 */
public interface TaskCallback<T> {
    void onPreExecute();

    void onPostExecute(T result);
}
