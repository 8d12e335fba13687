/*
 * Input source that opens an InputStream and can be closed.
 */
package app.viewer;

import java.io.IOException;
import java.io.InputStream;

public interface StreamSource {
    InputStream openStream();

    void close() throws IOException;
}
