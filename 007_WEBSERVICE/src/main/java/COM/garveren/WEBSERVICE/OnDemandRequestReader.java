/*
 * Wraps a Jetty Request as a Reader that calls request.getReader() only on the first read, skip,
 * ready, mark, reset, markSupported or close call, then forwards every call to that
 * BufferedReader. All overrides go through ensureReader and share the single cached reader field,
 * so the request's reader is fetched at most once per instance.
 */
package COM.garveren.WEBSERVICE;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

import org.eclipse.jetty.server.Request;

/**
 * Delays the retrieval of the request's Reader object until it is really needed.
 */
final class OnDemandRequestReader extends Reader {
    private final Request request;
    /**
     * Stays null until ensureReader first runs; afterwards every override uses this same instance.
     */
    private BufferedReader reader = null;

    public OnDemandRequestReader(Request baseRequest) {
        request = baseRequest;
    }

    /**
     * Initializes the BufferedReader and returns it.
     *
     * @return The {@link BufferedReader}.
     * @throws IOException Thrown if creating the {@link BufferedReader} failed.
     */
    private final BufferedReader ensureReader() throws IOException {
        if (reader == null) {
            reader = request.getReader();
        }
        return reader;
    }

    /*
     * ****************** overrides ******************
     */

    @Override
    public void close() throws IOException {
        // Closing also goes through ensureReader, so a wrapper that was never read still obtains
        // the request reader just to close it.
        ensureReader().close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return ensureReader().read(cbuf, off, len);
    }

    @Override
    public int read(CharBuffer target) throws IOException {
        return ensureReader().read(target);
    }

    @Override
    public int read() throws IOException {
        return ensureReader().read();
    }

    @Override
    public int read(char[] cbuf) throws IOException {
        return ensureReader().read(cbuf);
    }

    @Override
    public long skip(long n) throws IOException {
        return ensureReader().skip(n);
    }

    @Override
    public boolean ready() throws IOException {
        return ensureReader().ready();
    }

    @Override
    public boolean markSupported() {
        try {
            // markSupported cannot throw IOException, so a failure to obtain the reader is
            // reported as no mark support.
            return ensureReader().markSupported();
        } catch (IOException iox) {
            return false;
        }
    }

    @Override
    public void mark(int readAheadLimit) throws IOException {
        ensureReader().mark(readAheadLimit);
    }

    @Override
    public void reset() throws IOException {
        ensureReader().reset();
    }
}
