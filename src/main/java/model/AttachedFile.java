/*
 * Holds the path of a file that belongs with an item, fixed at construction.
 */
package model;

/**
 * A file stored beside an item, such as its downloaded copy.
 */
public class AttachedFile {
    private final String path;

    public AttachedFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
