/*
 * Positioned byte storage that can be sought, read, written, measured and closed, with every
 * operation declaring IOException.
 */
package app.viewer;

import java.io.IOException;

public interface RandomAccessStorage {

    void writeBytes(byte[] data) throws IOException;

    int readFully(byte[] buffer) throws IOException;

    long length() throws IOException;

    void seek(long position) throws IOException;

    void close() throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;
}
