/*
 * Wraps a local path as a SecureFile. create makes any missing parent folders and then the file
 * itself, and the temp file sits beside it with ".tmp" appended, so "a.pdf" gives "a.pdf.tmp".
 */
package app.viewer;

import java.io.File;
import java.io.IOException;

/**
 * A SecureFile on this device's file system. It is a File, so it compares equal to a File of the
 * same path; its cache folder is its parent folder.
 */
public class LocalSecureFile extends File implements SecureFile {

    public LocalSecureFile(String path) {
        super(path);
    }

    @Override
    public void create() throws IOException {
        File parent = getParentFile();
        // A bare name has no parent, so no folders are made and the file is created in the working
        // folder.
        if (parent != null) {
            parent.mkdirs();
        }
        // Returns false when the file already exists; the result is ignored, so an existing file
        // is left untouched.
        createNewFile();
    }

    @Override
    public File getCacheFile() {
        // Null for a bare name, such as the empty path AppInitializer uses in place of a null one.
        return getParentFile();
    }

    @Override
    public File getTempFile() {
        return new File(getPath() + ".tmp");
    }

    @Override
    public File getFile() {
        return this;
    }
}
