package COM.garveren.WEBSERVICE;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class StringEncoder {
	/**
	 * Indexed by char value, and each entry holds the char's UTF-8 bytes as %HH. For example, 0xE9
	 * becomes "%C3%A9". The table covers 0 to 65535; a surrogate alone becomes "%3F".
	 */
	private static final char[][] lookupEscapedChar = prepareEscapedChar(65536);

	/**
	 * These marks stay unescaped, along with ASCII letters and digits.
	 */
	private static final boolean[] safeChars = prepareSafeChars("-_.!~*'()");

	/**
	 * Any char at or above this size is always escaped. The size is the larger of 'z' and the
	 * listed marks, plus one.
	 */
	private static final int safeCharCount = safeChars.length;

	private static final char[][] prepareEscapedChar(int range) {
		// Generate %HH escape preprepared table of strings

		String[] byteToStr = new String[256];
		// Single hex digits are zero-padded so every byte takes exactly three chars.
		for (int i = 0; i < 0x10; i++) {
			byteToStr[i] = "%0" + Integer.toHexString(i).toUpperCase();
		}
		for (int i = 0x10; i < 0x100; i++) {
			byteToStr[i] = "%" + Integer.toHexString(i).toUpperCase();
		}
		char[][] result = new char[range][];

		Charset UTF8 = Charset.forName("UTF-8");

		// each char is UTF-8 encoded and every byte written as %HH
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < range; c++) {

			sb.setLength(0);
			sb.append((char) c);

			byte[] b = sb.toString().getBytes(UTF8);

			sb.setLength(0);
			for (int i = 0; i < b.length; i++) {
				sb.append(byteToStr[(b[i] & 0xff)]);
			}

			result[c] = sb.toString().toCharArray();
		}
		return result;
	}

	private static final boolean[] prepareSafeChars(String safeChars) {
		char[] chars = safeChars.toCharArray();
		int max = 'z';
		for (char c : chars) {
			max = Math.max(max, c);
		}
		boolean[] result = new boolean[max + 1];

		// letters and digits are always safe
		for (int c = '0'; c <= '9'; c++) {
			result[c] = true;
		}
		for (int c = 'A'; c <= 'Z'; c++) {
			result[c] = true;
		}
		for (int c = 'a'; c <= 'z'; c++) {
			result[c] = true;
		}
		for (char c : chars) {
			result[c] = true;
		}

		return result;
	}

	/**
	 * Returns the index of the first char that needs escaping, or -1 if none does.
	 */
	private final static int checkEscapeNeeded(String str, int len) {
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);

			if (c >= safeCharCount || !safeChars[c]) {
				return i;
			}
		}

		// string is safe - no escaping needed
		return -1;
	}

	/**
	 * The prefix before startEscape is copied as is. The char at startEscape is known to need
	 * escaping. The len * 3 capacity is only a starting size, since multi-byte chars grow the
	 * builder.
	 */
	private final static StringBuilder performEscape(String str, int startEscape, int len) {
		int i = startEscape;
		// Initial escaping is pessimistic: char * 3 -> %HH
		StringBuilder sb = new StringBuilder(len * 3);

		if (i != 0) {
			// copy safe characters
			sb.append(str, 0, i);
		}

		// escape first char
		sb.append(escapedCharAt(str, i));
		i++;

		// escape remaining chars
		for (; i < len; i++) {
			char c = str.charAt(i);

			if (c < safeCharCount && safeChars[c]) {
				sb.append(c);
			} else {
				sb.append(escapedCharAt(str, i));
			}
		}

		return sb;
	}

	/**
	 * The escape of the char at i. A surrogate pair is one code point of four UTF-8 bytes: the
	 * high surrogate gets all four escapes and the low surrogate after it none.
	 */
	private final static char[] escapedCharAt(String str, int i) {
		char c = str.charAt(i);
		if (Character.isHighSurrogate(c) && i + 1 < str.length() && Character.isLowSurrogate(str.charAt(i + 1))) {
			StringBuilder sb = new StringBuilder(12);
			for (byte b : str.substring(i, i + 2).getBytes(StandardCharsets.UTF_8)) {
				sb.append('%').append(Integer.toHexString(b & 0xff).toUpperCase());
			}
			return sb.toString().toCharArray();
		}
		if (Character.isLowSurrogate(c) && i > 0 && Character.isHighSurrogate(str.charAt(i - 1))) {
			return new char[0];
		}
		return lookupEscapedChar[c];
	}

	/**
	 * Percent-encodes a string in the manner of JavaScript's encodeURIComponent.
	 */
	protected static final CharSequence encodeURIComponent(String str) {
		int len = str.length();

		int i = checkEscapeNeeded(str, len);
		// Strings that need no escaping are returned without allocating.
		if (i == -1) {
			// return original string unchanged
			return str;
		}

		return performEscape(str, i, len);
	}

	/**
	 * Reads two hex digits.
	 *
	 * @return the byte value, or -1 if a character read is not a hex digit
	 */
	private final static int consumeEncodedByte(Reader reader) throws IOException {
		// %HH
		int c = reader.read();
		int b0;
		if (c >= '0' && c <= '9') {
			b0 = c - '0';
		} else if (c >= 'A' && c <= 'F') {
			b0 = (c - 'A' + 10);
		} else if (c >= 'a' && c <= 'f') {
			b0 = (c - 'a' + 10);
		} else {
			return -1;
		}

		c = reader.read();
		int b1;
		if (c >= '0' && c <= '9') {
			b1 = c - '0';
		} else if (c >= 'A' && c <= 'F') {
			b1 = (c - 'A' + 10);
		} else if (c >= 'a' && c <= 'f') {
			b1 = (c - 'a' + 10);
		} else {
			return -1;
		}

		// For example, "4F" gives 4 * 16 + 15 = 79.
		return (b0 << 4) | b1;
	}

	/**
	 * The caller has already consumed the first '%'. Decodes 1 to 3 UTF-8 bytes and returns -1 on
	 * a bad hex digit or a missing '%'. A lead byte that is neither 0xxxxxxx nor 110xxxxx is read
	 * as a 3-byte lead. For example, %C3%A9 gives (0x03 << 6) | 0x29 = 0xE9.
	 */
	protected final static int readEncodedCharLeadingPercentSkipped(Reader reader) throws IOException {
		{
			// %HH
			int c = consumeEncodedByte(reader);
			if (c == -1) {
				return -1;
			}
			if ((c & 0b1000_0000) == 0) {
				// an encoded ASCII character
				return c;
			} else if (reader.read() != '%') {
				// bad encoding, % missing
				return -1;
			}

			int d = consumeEncodedByte(reader);
			if (d == -1) {
				return -1;
			}
			if ((c & 0b1110_0000) == 0b1100_0000) {
				// an encoded UTF-8 character across two '%char' occurrences
				return ((c & 0b0001_1111) << 6) | (d & 0b0011_1111);
			} else if (reader.read() != '%') {
				// bad encoding, % missing
				return -1;
			}

			int e = consumeEncodedByte(reader);
			if (e == -1) {
				return -1;
			}
			// an encoded UTF-8 character across three '%char' occurrences
			return (c & 0b1111) << 12 | (d & 0b0011_1111) << 6 | (e & 0b0011_1111);
		}
	}

	/**
	 * Length of the char in encoded form. For example, 0xE9 needs 6 chars.
	 */
	protected final static int encodedCharStringLength(int c) {
		if (c <= 0x7F) {
			// %HH
			return 3;
		} else if (c <= 0x7FF) {
			// %HH%HH
			return 6;
		} else {
			// %HH%HH%HH
			return 9;
		}
	}
}
