/*
 * Tells IntentItem whether an item is read from its own path or from a cache copy of provider
 * content.
 */
package model;

/**
 * Where an item's content comes from: a file path or a content provider.
 */
public enum ItemSource {
    FILE,
    CONTENT
}
