package COM.garveren.WEBSERVICE;

import java.io.Reader;

/**
 * Reader that reads characters straight from a StringBuilder without copying them, starting at the
 * current position and stopping at the recorded end.
 */
final class StringBuilderReader extends Reader {
	private StringBuilder sb = null;
	private int length;
	private int next = 0;
	private int mark = 0;

	public StringBuilderReader() {
		sb = null;
		length = 0;
	}

	public StringBuilderReader(StringBuilder s) {
		reOpen(s);
	}

	/**
	 * The end is fixed at the builder's length at this call. Returns this so a reused instance can
	 * be chained.
	 */
	public final StringBuilderReader reOpen(StringBuilder s) {
		sb = s;
		length = sb.length();
		next = 0;
		mark = 0;
		return this;
	}

	/**
	 * len is used as the end index, not a count: offset 2 with len 5 reads indices 2 to 4. The
	 * mark starts at offset, so reset() returns there.
	 */
	public final StringBuilderReader reOpen(StringBuilder s, int offset, int len) {
		sb = s;
		length = len;
		next = offset;
		mark = offset;
		return this;
	}

	/**
	 * Reads a single character.
	 *
	 * @return The character read, or -1 if the end of the stream has been reached
	 */
	public final int read() {
		if (next >= length)
			return -1;
		return sb.charAt(next++);
	}

	/**
	 * Bulk reads are not supported; always returns 0.
	 */
	public final int read(char cbuf[], int off, int len) {
		return 0;
	}

	/**
	 * Skips characters by advancing the read position, without bounds checking.
	 *
	 * @param ns The number of characters to skip
	 *
	 * @return The requested number of characters
	 */
	public final long skip(long ns) {
		next += (int) ns;
		return ns;
	}

	/**
	 * Tells whether this stream is ready to be read.
	 *
	 * @return Always true, reading never blocks.
	 */
	public final boolean ready() {
		return true;
	}

	/**
	 * Tells whether this stream supports the mark() operation.
	 */
	public final boolean markSupported() {
		return true;
	}

	/**
	 * Marks the present position in the stream. Subsequent calls to reset() will reposition the stream to this
	 * point.
	 *
	 * @param readAheadLimit Ignored, the input comes from memory so there is no limit.
	 */
	public final void mark(int readAheadLimit) {
		mark = next;
	}

	/**
	 * Resets the stream to the most recent mark, or to the start position set when the reader was opened.
	 */
	public final void reset() {
		next = mark;
	}

	/**
	 * Releases the reference to the underlying StringBuilder.
	 */
	public final void close() {
		sb = null;
	}
}
