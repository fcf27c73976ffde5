package COM.garveren.DataTool;

import java.io.IOException;
import java.io.Writer;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances of SkippingWriter are traps that receive text written to them (e.g.
 * via the {@link Writer#write} methods), suppress lines that match/trigger any
 * of a given sequence of regular expressions and send the rest to a specified
 * output stream.
 * 
 * When calling the methods of this class, the onus is on the caller to ensure
 * that the character stream serving as input has a reliable line break in the
 * "\n" control character (0xA). Lines are considered complete only when "\n" is
 * encountered in the input stream. To clarify, this class cannot be used
 * reliably over streams of Windows text-file content in Java.
 * 
 * Putting it simply, the strategy this class follows when filtering lines
 * amounts to the loop: <code>while(no-close) { line = nextLine(); sequenceOfMatchers(line) { matcher -&gt; replaceAll(line, "") }; if(match-non-empty) { output(replaced-line); } }</code>
 */
public class SkippingWriter extends Writer {
	private final Writer out;
	private final ArrayList<Matcher> matchers;
	private final List<char[]> triggers;
	/**
	 * Matchers alternate between these two buffers, so each matcher reads the previous output
	 * while writing into the other buffer.
	 */
	private final StringBuffer[] buffers = new StringBuffer[2];
	/**
	 * Holds the current partial line; its capacity doubles whenever it is full.
	 */
	private CharBuffer lineBuffer = CharBuffer.allocate(1024);
	/**
	 * Stays false until the first line is written. Until then, lines that become empty after
	 * matching are dropped.
	 */
	private boolean outputEmitted = false;

	/**
	 * Construct a SkippingWriter based on the following:
	 * 
	 * @param arg_out
	 *            Output stream for lines that do not match any of the triggers
	 *            and, after possibly getting mangled by each of the matchers in
	 *            turn, have content remaining.
	 * @param arg_triggers
	 *            Sequence of predicate strings to be considered one after the
	 *            other until the first match is found or the end of the list is
	 *            reached. Due to its use in constructing the content matching
	 *            relation of this class, line feed (\n) strings lose their
	 *            special significance. Note that the sequence of trigger
	 *            patterns may be empty, in which case every line is matched.
	 * @param arg_matchers
	 *            Sequence of regular expressions to be matched against each
	 *            line. When a pattern matches, the matched string of the input
	 *            line found is removed according to the following amalgam of
	 *            calls: Pattern p; Matcher m = p.matcher(line); while(find()) {
	 *            acc.appendReplacement(sb, ""); } m.appendTail(sb);
	 *            If empty, lines are passed on unchanged.
	 */
	public SkippingWriter(Writer arg_out, List<String> arg_triggers,
			List<Pattern> arg_matchers) {
		out = arg_out;
		lineBuffer.clear();

		if (arg_matchers != null && arg_matchers.size() != 0) {
			matchers = new ArrayList<Matcher>();

			for (Pattern p : arg_matchers) {
				matchers.add(p.matcher(""));
			}
		} else {
			matchers = null;
		}

		// Triggers are kept only when matchers exist; without matchers every line is written
		// unchanged anyway.
		if (matchers == null || arg_triggers == null
				|| arg_triggers.size() == 0) {
			triggers = null;
		} else {
			triggers = new ArrayList<char[]>();

			for (String s : arg_triggers) {
				triggers.add(s.toCharArray());
			}
		}

		buffers[0] = new StringBuffer();
		buffers[1] = new StringBuffer();
	}

	/**
	 * Close the stream, processing any remaining partial line first.
	 * 
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	@Override
	public void close() throws IOException {
		// If anything remains in the lineBuffer, process the remains before
		// shutting down
		if (lineBuffer.position() != 0) {
			// -1 writes no terminator, because the partial line never had one.
			processLine(-1);
		}

		out.close();
	}

	/**
	 * Flush the stream. Any remaining partial line is processed and written
	 * to the destination, which is then flushed.
	 * 
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	@Override
	public void flush() throws IOException {
		// If anything remains in the lineBuffer, process the remains before
		// flushing
		if (lineBuffer.position() != 0) {
			processLine(-1);
		}

		out.flush();
	}

	/**
	 * Write an array of characters, one character at a time.
	 * 
	 * @param cbuf
	 *            Array of characters
	 * @param off
	 *            Offset from which to start writing characters
	 * @param len
	 *            Number of characters to write
	 * 
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	@Override
	public void write(char cbuf[], int off, int len) throws IOException {
		// Only '\n' ends a line; '\r' stays in the line content.
		for (int startpos = off; startpos < off + len; ++startpos) {
			char c = cbuf[startpos];

			if (c == '\n') {
				processLine('\n');
			} else {
				accumulate(c);
			}
		}
	}

	private void accumulate(int character) {
		// grow the buffer when it is full
		if (lineBuffer.remaining() == 0) {
			lineBuffer = bumpCapacity(lineBuffer);
		}

		lineBuffer.put((char) character);
	}

	private void processLine(int endIndicator) throws IOException {
		// flip exposes the characters from 0 to the old position for reading. Each branch clears
		// afterwards to return to writing mode.
		lineBuffer.flip();

		if (matchers != null) {

			// Consider line based on trigger and emit it only if something
			// matches: Every line is considered if triggers are absent.
			boolean considerLine = (triggers == null);

			if (triggers != null) {
				for (char[] chars : triggers) {
					if (charBufferIndexOf(lineBuffer, chars) != -1) {
						considerLine = true;
						break;
					}
				}
			}

			if (considerLine) {
				CharSequence in = lineBuffer;
				int mi = 0;
				StringBuffer out = null;

				for (Matcher m : matchers) {
					// Matcher 0 writes buffers[0], matcher 1 writes buffers[1], and matcher 2
					// writes buffers[0] again while reading buffers[1]. out is non-null after the
					// loop because matchers is never empty here.
					out = buffers[mi++ % 2];
					out.setLength(0);
					m.reset(in);

					while (m.find()) {
						m.appendReplacement(out, "");
					}

					m.appendTail(out);
					in = out;
				}

				// Leading lines that become empty are skipped: outputEmitted
				// stays false until the first line is emitted to out.
				if (outputEmitted || out.length() != 0) {
					// Once something has been emitted, lines that become empty are still written,
					// so blank lines inside the text survive.
					this.out.append(out);

					if (endIndicator != -1) {
						this.out.write(endIndicator);
					}

					outputEmitted = true;
				}
				
				lineBuffer.clear();
			} else {
				// Lines containing no trigger skip the matchers and are written unchanged.
				this.out.append(lineBuffer);

				if (endIndicator != -1) {
					this.out.write(endIndicator);
				}

				lineBuffer.clear();
				outputEmitted = true;
			}
		} else {
			// we output the line without any processing.
			this.out.append(lineBuffer);

			if (endIndicator != -1) {
				this.out.write(endIndicator);
			}

			lineBuffer.clear();
			outputEmitted = true;
		}

	}

	private static int charBufferIndexOf(CharBuffer data, char[] chars) {
		// initialisation.
		int pattlen = chars.length;
		// Last possible start position. It is negative when the trigger is longer than the line,
		// so the loop is skipped and -1 is returned.
		int datalen = data.length() - pattlen;

		// Triggers must be non-empty, because chars[0] is read unconditionally.
		char pattchar = chars[0];

		for (int datapos = 0; datapos <= datalen; ++datapos) {
			// quick check to rule out ("common") case where patterns
			// first character does not occur in data, that is, datapos
			// does not contain first pattern char
			if (data.charAt(datapos) != pattchar) {
				continue;
			}

			/*
			 * After detecting that the first character matches in the last try,
			 * now check if the rest of the string matches too, starting with
			 * the last character.
			 */
			for (int attempt = pattlen - 1; attempt != -1; --attempt) {
				// all remaining characters have matched
				if (attempt == 0) {
					// Reaching index 0 means indices pattlen-1 down to 1 matched, and index 0 was
					// compared above.
					return datapos;
				}

				if (data.charAt(datapos + attempt) != chars[attempt]) {
					break; // mismatch, try the next position
				}
			}
		}

		return -1;
	}

	private static CharBuffer bumpCapacity(CharBuffer input) {
		// Example: 1024 becomes 2048. flip then put copies the written characters and leaves
		// result's position after them, ready for more.
		CharBuffer result = CharBuffer.allocate(input.capacity() * 2);
		result.clear();
		input.flip();
		result.put(input);
		return result;
	}

}
