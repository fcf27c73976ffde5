/*
 * Wraps a Reader to offer one char of lookahead: peek reads a char from the source and holds it,
 * and the next read, read(char[],int,int) or skip returns that held char first. peekOffset is 1
 * while a held char is pending and 0 otherwise. mark and reset save and restore that pending char
 * along with the source's own mark.
 */
package COM.garveren.WEBSERVICE;

import java.io.IOException;
import java.io.Reader;

final class PeekReader extends Reader {
    private final Reader source;

    private int peek = -1;
    private int peekOffset = 0;
    /**
     * Holds the char pending at mark time, or -1 if none was pending; reset uses it to decide
     * whether a peeked char must be restored.
     */
    private int mark = -1;

    public PeekReader(Reader reader) {
        source = reader;
    }

    @Override
    public final int read() throws IOException {
        if (peekOffset == 0)
            return source.read();
        else {
            peekOffset = 0; // must only be (re-)set, if was really used
            return peek;
        }
    }

    public final int peek() throws IOException {
        if (peekOffset == 0) {
            // Repeated peeks return the same char without reading again. A held -1 stays pending
            // until a read consumes it.
            peek = source.read();
            peekOffset = 1;
        }
        return peek;
    }

    @Override
    public final int read(char[] cbuf, int off, int len) throws IOException {
        if (peekOffset == 0) {
            return source.read(cbuf, off, len);
        } else {
            if (len <= 0)
                return 0;
            // read(char[],int,int) may assume consistent arguments (cbuf.length == off+len, (0 < len|off) etc.)
            peekOffset = 0; // must only be (re-)set, if was really used
            if (peek == -1)
                return -1; // peeked end of stream
            cbuf[off++] = (char) peek;
            // The held char fills the first slot and the source supplies up to len-1 more; if the
            // source is at end, 1 is returned for the held char alone.
            int n = source.read(cbuf, off, --len);
            return n < 0 ? 1 : 1 + n;
        }
    }

    @Override
    public final long skip(long ns) throws IOException {
        if (peekOffset == 0) {
            return source.skip(ns);
        } else {
            if (ns == 0L || peek == -1)
                return 0L;
            peekOffset = 0;
            // must only be (re-)set, if was really used
            return 1L + source.skip(ns - 1L);
        }
    }

    @Override
    public final boolean ready() throws IOException {
        if (peekOffset == 0)
            return source.ready();
        else
            return true; // something's there
    }

    @Override
    public final boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public final void mark(int readAheadLimit) throws IOException {
        if (peekOffset == 0) {
            mark = -1;
            source.mark(readAheadLimit);
        } else {
            mark = peek;
            // The held char has already been taken out of the source, so the source is asked for
            // one char less of read-ahead.
            source.mark(readAheadLimit > 0 ? readAheadLimit - 1 : readAheadLimit);
        }
    }

    @Override
    public final void reset() throws IOException {
        source.reset();
        if (mark == -1)
            peekOffset = 0;
        else {
            peekOffset = 1;
            peek = mark;
        }
    }

    @Override
    public final void close() throws IOException {
        source.close();
    }

}
