/*
 * File-like handle, obtained here from AppInitializer.getSecureFile, exposing the underlying File,
 * its cache and temp files, plus listing, size and delete operations.
 */
package app.viewer;

import java.io.File;
import java.io.IOException;

public interface SecureFile {
    void create() throws IOException;

    File[] listFiles();

    File getCacheFile();

    boolean isDirectory();

    boolean isFile();

    File getParentFile();

    File getTempFile();

    String getName();

    String getPath();

    boolean exists();

    String[] list();

    File getFile();

    boolean delete();

    boolean canWrite();

    long length();
}
