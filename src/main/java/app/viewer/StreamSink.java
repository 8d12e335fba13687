/*
 * Output target written by byte range or through its OutputStream, then closed.
 */
package app.viewer;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamSink {
    void write(byte[] data, int offset, int length) throws IOException;

    OutputStream getStream();

    void close() throws IOException;
}
