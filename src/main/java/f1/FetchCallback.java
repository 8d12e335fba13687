/*
 * A generic callback with a result path and a cancel path for a history lookup.
 */
package f1;

/**
 * Gets what the history holds for an item.
 */
public interface FetchCallback<T> {
    void onFetched(T result);

    void onFetchCancelled();
}
