/*
 * Lets tasks and presenters reach the currently opened item through one getter; ServerSession
 * passes it on to the tasks it runs.
 */
package reader;

import model.OpenItem;

/**
 * Holds the item being read, for the presenters, tasks and fragments that work on it.
 */
public interface ReaderListener {
    OpenItem getOpenedItem();
}
