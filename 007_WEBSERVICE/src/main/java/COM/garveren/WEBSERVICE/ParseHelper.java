/*
 * Static helpers for scanning request text char by char from a Reader: fixed-word matchers,
 * percent-decoding readers, string accumulators, mark/reset shortcuts, slash acceptance and two
 * string comparisons. Most of them, including every word matcher, return boolean, which lets them
 * be chained with && into one parsing expression where the first false stops the chain. The
 * matchers consume input as they compare and are case sensitive. Restoring the position after a
 * failed match relies on the mark and reset helpers here, which require a reader that supports
 * marking.
 */
package COM.garveren.WEBSERVICE;

import java.io.IOException;
import java.io.Reader;

final class ParseHelper {

    // ----------
    // request and command names etc.
    // ----------

    public final static boolean _getNodes(Reader reader) throws IOException {
        // Reads one char per comparison and stops at the first mismatch, so a false result leaves
        // the reader just past the mismatching char: on "getNodeByName" it stops after reading
        // 'B', eight chars in. Only the prefix is checked, so "getNodesX" also yields true and
        // leaves 'X' unread. The same consume-and-stop rule holds for every matcher in this class.
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'N'
                && reader.read() == 'o' && reader.read() == 'd' && reader.read() == 'e' && reader.read() == 's');
    }

    public final static boolean _getNodeByName(Reader reader) throws IOException {
        // Shares the prefix "getNode" with _getNodes, so trying both on the same text needs a
        // reset to a mark between the two calls.
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'N'
                && reader.read() == 'o' && reader.read() == 'd' && reader.read() == 'e' && reader.read() == 'B'
                && reader.read() == 'y' && reader.read() == 'N' && reader.read() == 'a' && reader.read() == 'm'
                && reader.read() == 'e');
    }

    public final static boolean _getNumberOfStates(Reader reader) throws IOException {
        // A -1 from end of input never equals a letter, so a truncated name such as "getNumberOf"
        // yields false.
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'N'
                && reader.read() == 'u' && reader.read() == 'm' && reader.read() == 'b' && reader.read() == 'e'
                && reader.read() == 'r' && reader.read() == 'O' && reader.read() == 'f' && reader.read() == 'S'
                && reader.read() == 't' && reader.read() == 'a' && reader.read() == 't' && reader.read() == 'e'
                && reader.read() == 's');
    }

    public final static boolean _getStateLabel(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'S'
                && reader.read() == 't' && reader.read() == 'a' && reader.read() == 't' && reader.read() == 'e'
                && reader.read() == 'L' && reader.read() == 'a' && reader.read() == 'b' && reader.read() == 'e'
                && reader.read() == 'l');
    }

    public final static boolean _getBelief(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'B'
                && reader.read() == 'e' && reader.read() == 'l' && reader.read() == 'i' && reader.read() == 'e'
                && reader.read() == 'f');
    }

    public final static boolean _getSelectedState(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'S'
                && reader.read() == 'e' && reader.read() == 'l' && reader.read() == 'e' && reader.read() == 'c'
                && reader.read() == 't' && reader.read() == 'e' && reader.read() == 'd' && reader.read() == 'S'
                && reader.read() == 't' && reader.read() == 'a' && reader.read() == 't' && reader.read() == 'e');
    }

    public final static boolean _domainFunctions(Reader reader) throws IOException {
        return (reader.read() == 'd' && reader.read() == 'o' && reader.read() == 'm' && reader.read() == 'a'
                && reader.read() == 'i' && reader.read() == 'n' && reader.read() == 'F' && reader.read() == 'u'
                && reader.read() == 'n' && reader.read() == 'c' && reader.read() == 't' && reader.read() == 'i'
                && reader.read() == 'o' && reader.read() == 'n' && reader.read() == 's');
    }

    public final static boolean _getExpectedUtility(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'E'
                && reader.read() == 'x' && reader.read() == 'p' && reader.read() == 'e' && reader.read() == 'c'
                && reader.read() == 't' && reader.read() == 'e' && reader.read() == 'd' && reader.read() == 'U'
                && reader.read() == 't' && reader.read() == 'i' && reader.read() == 'l' && reader.read() == 'i'
                && reader.read() == 't' && reader.read() == 'y');
    }

    public final static boolean _getValue(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'V'
                && reader.read() == 'a' && reader.read() == 'l' && reader.read() == 'u' && reader.read() == 'e');
    }

    public final static boolean _evidenceIsEntered(Reader reader) throws IOException {
        return (reader.read() == 'e' && reader.read() == 'v' && reader.read() == 'i' && reader.read() == 'd'
                && reader.read() == 'e' && reader.read() == 'n' && reader.read() == 'c' && reader.read() == 'e'
                && reader.read() == 'I' && reader.read() == 's' && reader.read() == 'E' && reader.read() == 'n'
                && reader.read() == 't' && reader.read() == 'e' && reader.read() == 'r' && reader.read() == 'e'
                && reader.read() == 'd');
    }

    public final static boolean _getEnteredValue(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'E'
                && reader.read() == 'n' && reader.read() == 't' && reader.read() == 'e' && reader.read() == 'r'
                && reader.read() == 'e' && reader.read() == 'd' && reader.read() == 'V' && reader.read() == 'a'
                && reader.read() == 'l' && reader.read() == 'u' && reader.read() == 'e');
    }

    public final static boolean _getLabel(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'L'
                && reader.read() == 'a' && reader.read() == 'b' && reader.read() == 'e' && reader.read() == 'l');
    }

    public final static boolean _getName(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'N'
                && reader.read() == 'a' && reader.read() == 'm' && reader.read() == 'e');
    }

    public final static boolean _getKind(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'K'
                && reader.read() == 'i' && reader.read() == 'n' && reader.read() == 'd');
    }

    public final static boolean _getSubtype(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'S'
                && reader.read() == 'u' && reader.read() == 'b' && reader.read() == 't' && reader.read() == 'y'
                && reader.read() == 'p' && reader.read() == 'e');
    }

    public final static boolean _getCategory(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'C'
                && reader.read() == 'a' && reader.read() == 't' && reader.read() == 'e' && reader.read() == 'g'
                && reader.read() == 'o' && reader.read() == 'r' && reader.read() == 'y');
    }

    public final static boolean _getTable(Reader reader) throws IOException {
        return (reader.read() == 'g' && reader.read() == 'e' && reader.read() == 't' && reader.read() == 'T'
                && reader.read() == 'a' && reader.read() == 'b' && reader.read() == 'l' && reader.read() == 'e');
    }

    // ----------
    // argument/helper stuff
    // ----------

    /**
     * Same as Reader.read() but decodes %XX chars.
     */
    public final static int _readAndDecodeChar(Reader reader) throws IOException {
        // Decodes '%XX' without delegating. Each hex digit, in either case, is folded in as
        // c*16+h, so "%4a" gives 4 and then 4*16+10 = 74. A '%' followed by any non-hex char,
        // including end of input, returns -1, the same value as end of stream. A plain char, or -1
        // at end, is returned unchanged.
        int c = reader.read();
        if (c == '%') // decode the two hex digits of a '%XX'
        {
            c = 0;
            for (int i = 0; i < 2; ++i) {
                int h = reader.read();
                if (h >= '0' && h <= '9')
                    h -= '0';
                else if (h >= 'a' && h <= 'f')
                    h = (h - 'a') + 10;
                else if (h >= 'A' && h <= 'F')
                    h = (h - 'A') + 10;
                else
                    return -1; // illegal char

                // With c starting at 0, this branch takes the high digit as is; if the high digit
                // is 0, c stays 0 and the low digit is then taken as is, which equals 0*16+h.
                if (c == 0)
                    c = h;
                else
                    c = (c * 16) + h;
            }
        }
        return c;
    }

    public final static int readAndDecodeChar(Reader reader) throws IOException {
        // Unlike _readAndDecodeChar, decoding after '%' is handed to StringEncoder, with the
        // reader positioned just past the '%'.
        int c = reader.read();
        if (c == '%') // call readEncodedChar if it is a '%XX'
            return StringEncoder.readEncodedCharLeadingPercentSkipped(reader);
        else
            return c;
    }

    // ----------
    // request and command names etc. (direct access/optimization)
    // ----------

    public final static boolean _GET(Reader reader) throws IOException {
        // These short matchers follow the same consume-and-stop rule. _class and _clique share the
        // prefix "cl", and _cc shares the first 'c' with both.
        return (reader.read() == 'G' && reader.read() == 'E' && reader.read() == 'T');
    }

    public final static boolean _POST(Reader reader) throws IOException {
        return (reader.read() == 'P' && reader.read() == 'O' && reader.read() == 'S' && reader.read() == 'T');
    }

    public final static boolean _rest(Reader reader) throws IOException {
        return (reader.read() == 'r' && reader.read() == 'e' && reader.read() == 's' && reader.read() == 't');
    }

    public final static boolean _cc(Reader reader) throws IOException {
        return (reader.read() == 'c' && reader.read() == 'c');
    }

    public final static boolean _class(Reader reader) throws IOException {
        return (reader.read() == 'c' && reader.read() == 'l' && reader.read() == 'a' && reader.read() == 's'
                && reader.read() == 's');
    }

    public final static boolean _node(Reader reader) throws IOException {
        return (reader.read() == 'n' && reader.read() == 'o' && reader.read() == 'd' && reader.read() == 'e');
    }

    public final static boolean _table(Reader reader) throws IOException {
        return (reader.read() == 't' && reader.read() == 'a' && reader.read() == 'b' && reader.read() == 'l'
                && reader.read() == 'e');
    }

    public final static boolean _model(Reader reader) throws IOException {
        return (reader.read() == 'm' && reader.read() == 'o' && reader.read() == 'd' && reader.read() == 'e'
                && reader.read() == 'l');
    }

    public final static boolean _domain(Reader reader) throws IOException {
        return (reader.read() == 'd' && reader.read() == 'o' && reader.read() == 'm' && reader.read() == 'a'
                && reader.read() == 'i' && reader.read() == 'n');
    }

    /**
     * The word is matched as one run of letters with no separator between its parts.
     */
    public final static boolean _junctiontree(Reader reader) throws IOException {
        return (reader.read() == 'j' && reader.read() == 'u' && reader.read() == 'n' && reader.read() == 'c'
                && reader.read() == 't' && reader.read() == 'i' && reader.read() == 'o' && reader.read() == 'n'
                && reader.read() == 't' && reader.read() == 'r' && reader.read() == 'e' && reader.read() == 'e');
    }

    public final static boolean _clique(Reader reader) throws IOException {
        return (reader.read() == 'c' && reader.read() == 'l' && reader.read() == 'i' && reader.read() == 'q'
                && reader.read() == 'u' && reader.read() == 'e');
    }

    public final static boolean _dataset(Reader reader) throws IOException {
        return (reader.read() == 'd' && reader.read() == 'a' && reader.read() == 't' && reader.read() == 'a'
                && reader.read() == 's' && reader.read() == 'e' && reader.read() == 't');
    }

    public final static boolean _script(Reader reader) throws IOException {
        return (reader.read() == 's' && reader.read() == 'c' && reader.read() == 'r' && reader.read() == 'i'
                && reader.read() == 'p' && reader.read() == 't');
    }

    /**
     * Fully decodes the encoded character data taken from the current position of the request reader and appends the
     * decoded characters to the given StringBuilder until the end of the string (-1) occurred. No length check is
     * performed.
     */
    public final static void parseAndDecodeCharString(Reader reader, StringBuilder sb) throws IOException {
        // Loops until readAndDecodeChar returns -1, casting each decoded value to char, so the
        // builder grows by everything left in the input.
        int c;
        while ((c = readAndDecodeChar(reader)) != -1) {
            sb.append((char) c);
        }
    }

    /**
     * Fully decodes the first 'charCount' chars of the encoded character data taken from the current position of the
     * request reader and appends the decoded characters to the given StringBuilder. If the length of the string is less
     * than the given charCount, the method returns false.
     */
    public final static boolean parseAndDecodeCharString(Reader reader, int charCount, StringBuilder sb)
            throws IOException {
        int c;
        // charCount counts decoded chars: with charCount 2 and input "%41B", "%41" is read as one
        // char and then 'B'. A -1 before the count is reached returns false, and the chars decoded
        // so far remain appended to sb.
        for (int i = 0; i < charCount; ++i) {
            if ((c = readAndDecodeChar(reader)) == -1) {
                return false;
            }
            sb.append((char) c);
        }
        return true;
    }

    /**
     * Fully decodes the first 'rawCharCount' chars of the encoded character data (including non-encoded chars) taken
     * from the current position of the request reader and appends the decoded characters to the given StringBuilder. If
     * the length of the string is less than the given rawCharCount, the method returns false.
     */
    public final static boolean parseAndDecodeCharStringRawLength(Reader reader, int rawCharCount, StringBuilder sb)
            throws IOException {
        int c;
        // Here the counter runs over raw input chars, so an encoded char must use up its whole
        // encoded width. If encodedCharStringLength reports 3 for "%41", i grows by 2 inside the
        // body and by 1 from the loop, so rawCharCount 4 on "%41B" appends 'A' and 'B' and returns
        // true.
        for (int i = 0; i < rawCharCount; ++i) {
            if ((c = reader.read()) == '%') {
                c = StringEncoder.readEncodedCharLeadingPercentSkipped(reader);
                i += StringEncoder.encodedCharStringLength(c) - 1; // length of encoded char includes the '%'
            }
            // Reached both for end of input on a plain read and for a -1 from the decoder; chars
            // appended before it stay in sb.
            if (c == -1) {
                return false;
            }
            sb.append((char) c);
        }
        return true;
    }

    public final static boolean mark(Reader reader) throws IOException {
        // The 1024 read-ahead limit means a later reset is only assured while at most 1024 chars
        // have been read since this mark. The constant true result lets the call sit inside an &&
        // chain.
        reader.mark(1024);
        return true;
    }

    public final static boolean reset(Reader reader) throws IOException {
        reader.reset();
        return true;
    }

    public final static boolean reset(Reader reader, int skip) throws IOException {
        // Returns to the last mark and then skips skip chars, e.g. to move past text already
        // matched. skip may move fewer chars at end of input, and its result is not checked.
        reader.reset();
        reader.skip(skip);
        return true;
    }

    public final static boolean acceptSlash(Reader reader) throws IOException {
        // Accepts '/' or its percent form "%2F" or "%2f". On failure the chars read stay consumed:
        // "%2G" leaves the reader after 'G'.
        int c = reader.read();
        if (c == '/') {
            return true;
        } else if (c == '%' && reader.read() == '2' && ((c = reader.read()) == 'F' || c == 'f')) {
            return true;
        } else {
            // The message goes to standard output. When '%' is followed by a char other than '2',
            // the char shown is '%', because c was not reassigned.
            System.out.println("NOT SLASH1 " + (char) c);
            return false;
        }
    }

    /**
     * Returns the raw width the slash used, 1 for '/' and 3 for "%2F", which can be added to a raw
     * char position; 0 means no slash was found.
     */
    public final static int acceptSlashLen(Reader reader) throws IOException {
        int c = reader.read();
        if (c == '/') {
            return 1;
        } else if (c == '%' && reader.read() == '2' && ((c = reader.read()) == 'F' || c == 'f')) {
            return 3;
        } else {
            System.out.println("NOT SLASH2 " + (char) c);
            return 0;
        }
    }

    /*
     * *********************************************************** Case insensitive comparations
     **********************************************************/

    /**
     * Checks if the String contains the given pattern, which must contain only lower case characters.
     *
     * @param str                The String that will be searched.
     * @param lowerCaseNeedle    A lower case pattern String.
     * @return True if the lower case pattern could be found.
     */
    public final static boolean containsCaseInsensitive(String str, char[] lowerCaseNeedle) {
        int needleLength = lowerCaseNeedle.length;
        // searchLen is the number of start positions to try: for str "xGetY" (5 chars) and needle
        // "get" (3 chars) it is 3, i.e. starts 0, 1 and 2. A needle longer than str returns false
        // at once. An empty needle gives searchLen = str.length()+1, so lowerCaseNeedle[0] throws
        // ArrayIndexOutOfBoundsException.
        int searchLen = str.length() - needleLength + 1;
        if (searchLen < 1)
            return false;
        char needleFirstChar = lowerCaseNeedle[0];
        for (int i = 0; i < searchLen; i++) {
            char c = str.charAt(i);
            // c | 32 sets bit 5, which maps ASCII upper case to lower case: 'G' (71) becomes 'g'
            // (103). Each needle char is compared with both the raw and the folded char, so the
            // needle itself must be lower case.
            if (c == needleFirstChar || (c | 32) == needleFirstChar) {
                int j = 1;
                while (j < needleLength) {
                    c = str.charAt(i + j);
                    if (c != lowerCaseNeedle[j] && (c | 32) != lowerCaseNeedle[j])
                        break;
                    j++;
                }
                // j reaches needleLength only when the inner loop ran to the end without a break.
                if (j == needleLength)
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks if the StringBuilder's content equals that of the String.
     */
    public final static boolean isEqual(StringBuilder sb, String str, int strLen) {
        // strLen comes from the caller and is used as the length of str. Differing lengths return
        // false before any char is compared.
        if (strLen != sb.length())
            return false;
        for (int i = 0; i < strLen; ++i) {
            if (sb.charAt(i) != str.charAt(i))
                return false;
        }
        return true;
    }

}
