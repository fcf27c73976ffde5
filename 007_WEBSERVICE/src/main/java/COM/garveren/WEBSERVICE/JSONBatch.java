/*
 * Runs a batch of sub-requests sent as a JSON array of objects and returns their responses as a
 * JSON array. processJSON reads one object at a time: parseObject and parseProperty collect up to
 * three string properties, inflateRequest checks them into a Request, processRequest passes it to
 * the web handler, and toJSON turns the handler's response into a status/body object. One Request,
 * two readers and the property buffers are reused for every element, so each request is run and
 * written out before the next object is parsed. Malformed input ends the batch, keeping the
 * results written so far.
 */
package COM.garveren.WEBSERVICE;

import java.io.IOException;

/**
 * support class for handling JSON requests to the batch rest call using POST requests
 */
final class JSONBatch {

    /**
     * Single-character method codes are passed to processGarverenRequest. Request.method uses '?' for
     * not set.
     */
    private static final char POST = 'P';
    /**
     * GET is also the fallback in processRequest: a request with no method property keeps '?' and
     * runs on the GET branch.
     */
    private static final char GET = 'G';

    // JSON output strings
    private static final char[] json_object_and_status = "{\"status\":".toCharArray();
    private static final int len_json_object_and_status = json_object_and_status.length;
    private static final char[] json_comma_body_start = ",\"body\":\"".toCharArray();
    private static final int len_json_comma_body_start = json_comma_body_start.length;
    private static final char[] json_body_end_object_end = "\"}".toCharArray();

    // JSON input objects to process (property filter)
    private static final String _method = "method";
    private static final int _method_len = _method.length();
    private static final String _url = "url";
    private static final int _url_len = _url.length();
    private static final String _body = "body";
    private static final int _body_len = _body.length();
    private static final String _post = "POST";
    private static final int _post_len = _post.length();
    private static final String _get = "GET";
    private static final int _get_len = _get.length();

    /**
     * Parallel to propertyFilterLength; its length, three, caps how many accepted properties one
     * object can hold.
     */
    private static final String[] propertyFilter = {_method, _url, _body};
    private static final int[] propertyFilterLength = {_method_len, _url_len, _body_len};
    private static final int BUFFER_COUNT = propertyFilter.length;


    //Request object supporting reuse, i e reasonable efficient JSON processing
    static final class Request {
        /**
         * Only inflateRequest sets these; url and body refer to the shared propValue builders
         * rather than copies, so they hold only until the next object is parsed.
         */
        public char method;
        public StringBuilder url;
        public StringBuilder body;

        public Request() {
            method = '?';
            url = null;
            body = null;
        }

        public void reset() {
            method = '?';
            url = null;
            body = null;
        }
    }

    /*
    JSON error
     */
    static final class JSONException extends Exception {

    }
    /**
     * Every parse and validation failure goes through here, and the exception carries no message.
     */
    private static final void error() throws JSONException {
        throw new JSONException();
    }

    /*
    Main entry point
     */
    public static final WebService.Message runBatch(PeekReader r) {
        StringBuilder result = new StringBuilder();
        result.append('[');  // JSON batch start
        try {
            processJSON(r, result);
        } catch (JSONException ex) {
            result.append(']');
            return WebService.Message.getMessage(result, 202, "application/json;charset=utf-8");
        } catch (IOException ex) {
            result.append(']');
            return WebService.Message.getMessage(result, 202, "application/json;charset=utf-8");
        }
        result.append(']');
        return WebService.Message.getMessage(result, "application/json;charset=utf-8");

    }

    /* parses a JSON array of request objects, executes each request and
     appends its result to the output array.

    Request object, readers and string buffers are reused across requests
     */
    private static final void processJSON(PeekReader r, StringBuilder result) throws IOException, JSONException {
        int requestCount = 0; // number of requests processed so far
        StringBuilder[] propName = getSBArray(BUFFER_COUNT);  // recycle
        StringBuilder[] propValue = getSBArray(BUFFER_COUNT);
        // propName[0] doubles as toJSON's escape scratch; inflateRequest has finished reading the
        // names before toJSON clears it, and the next parseProperty overwrites it anyway.
        StringBuilder buffer = propName[0]; // recycle (last op)
        Request request = new Request(); // recycle
        StringBuilderReader sbr1 = new StringBuilderReader(); // recycle
        StringBuilderReader sbr2 = new StringBuilderReader(); // recycle

        skipBlanks(r);
        // This consumes the first non-blank character; anything other than '[' reaches the error
        // below.
        if (r.read() == '[') {
            skipBlanks(r);
            if (r.peek() == ']') { // empty array [] just return
                r.read();
                return;
            }

            // Commas are skipped rather than required, so objects placed back to back or repeated
            // commas are also accepted.
            while (true) {
                int c = r.peek();
                if (c == '{') {
                    int index = parseObject(propName, propValue, r); // inflate the properties
                    inflateRequest(request, index, propName, propValue);  // check valid property set
                    // requestCount++ != 0 is false only for the first result, so every later entry
                    // gets a leading comma.
                    toJSON(result, requestCount++ != 0, processRequest(request, sbr1, sbr2), buffer);  // execute; append result
                } else if (c == ',') {
                    r.read();  // ignore ,
                } else if (c == ']') {
                    r.read();  // consume ]
                    skipBlanks(r);
                    // After the closing bracket, only whitespace may come before end of input
                    // (-1).
                    if (r.read() != -1) {
                        error();
                    }
                    return;
                } else {
                    error();
                }
                skipBlanks(r);
            }
        }
        error();
    }

    private static final StringBuilder[] getSBArray(int len) {
        StringBuilder[] result = new StringBuilder[len];
        for (int i = 0; i < len; i++) {
            result[i] = new StringBuilder();
        }
        return result;
    }

    private static final void skipBlanks(PeekReader r) throws IOException {
        int c;
        while (((c = r.peek()) == ' ') || (c == '\r') || (c == '\n') || (c == '\t')) {
            r.read();
        }
    }

    /**
     * Returns how many accepted properties were stored in slots 0..n-1. A property whose name is
     * not in the filter is still parsed into the current slot without advancing it, so the next
     * property overwrites it; {"url":"/a","x":"1"} returns 1 with url in slot 0.
     */
    private static final int parseObject(StringBuilder[] propName, StringBuilder[] propValue, PeekReader r) throws IOException, JSONException {
        int propIndex = 0;

        if (r.read() != '{') {
            error();
        }
        skipBlanks(r);
        switch (r.peek()) {
            case '"':
                if (parseProperty(propName[propIndex], propValue[propIndex], r)) {
                    ++propIndex;
                }
                break;
            case '}':
                r.read();
                return 0;
            default:
                error();
        }

        while (propIndex != BUFFER_COUNT) {
            skipBlanks(r);
            switch (r.read()) {
                case ',':
                    skipBlanks(r);
                    if (parseProperty(propName[propIndex], propValue[propIndex], r)) {
                        ++propIndex;
                    }
                    break;
                case '}':
                    return propIndex;
                default:
                    error();
            }
        }
        // Once three properties are accepted, only the closing brace may follow, so even an
        // unfiltered extra property is rejected.
        skipBlanks(r);
        if (r.read() == '}') {
            return propIndex;
        }
        error();
        return 0;
    }

    // returns true if property is accepted
    private static final boolean parseProperty(StringBuilder name, StringBuilder value, PeekReader r) throws IOException, JSONException {

        // Name and value must both be JSON strings; a number, boolean, null, object or array as a
        // value raises an error. The value is read before the name is checked, so an ignored
        // property is still consumed.
        if (r.peek() == '"') {
            consumeJSONString(name, r); //name
            skipBlanks(r);
            if (r.read() != ':') {
                error();
            }
            skipBlanks(r);
            if (r.peek() != '"') {  /// value
                error();
            }
            consumeJSONString(value, r);
            for (int i = 0; i < BUFFER_COUNT; i++) {
                if (ParseHelper.isEqual(name, propertyFilter[i], propertyFilterLength[i])) {
                    return true;
                }
            }
            return false;
        }
        error();
        return false;
    }

    /**
     * Clears s and decodes one quoted string into it; end of input, CR, LF and NUL inside it are
     * rejected, while other raw control characters such as tab are kept. error() always throws, so
     * these cases never fall through.
     */
    private static final void consumeJSONString(StringBuilder s, PeekReader r) throws IOException, JSONException {
        if (r.peek() != '"') {
            error();
        }
        s.setLength(0);
        r.read();  // read "
        while (true) {
            int c = r.peek();
            switch (c) {
                case -1:
                    error();
                case 13:
                case 10:
                case 0:
                    error();
                case '"':
                    r.read();
                    return;
                case '\\':
                    // Each continue inside the inner switch continues the while loop and skips the
                    // raw append at its end; besides the standard escapes, \' (39) is accepted.
                    r.read();
                    c = r.read();
                    switch (c) {
                        case '"':
                        case '\\':
                        case 39:
                        case '/':
                            s.append((char) c);
                            continue;
                        case 'b':
                            s.append('\b');
                            continue;
                        case 'f':
                            s.append('\f');
                            continue;
                        case 'n':
                            s.append('\n');
                            continue;
                        case 'r':
                            s.append('\r');
                            continue;
                        case 't':
                            s.append('\t');
                            continue;
                        case 'u':
                            s.append((char) consumeHEX4(r));
                            continue;
                        default:
                            error();
                    }
            }
            s.append((char) r.read());
        }
    }

    private static final int hex2dec(int h) throws JSONException {
        if ((h >= '0') && (h <= '9')) {
            return h - '0';
        }
        if ((h >= 'a') && (h <= 'f')) {
            return (h - 'a') + 10;
        }
        if ((h >= 'A') && (h <= 'F')) {
            return (h - 'A') + 10;
        }
        error();
        return -1;
    }

    private static final int consumeHEX4(PeekReader r) throws JSONException, IOException {
        return (hex2dec(r.read()) << 12) | (hex2dec(r.read()) << 8) | (hex2dec(r.read()) << 4) | hex2dec(r.read());
    }

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Writes the low 16 bits as four lowercase hex digits, most significant first, so 0x1f becomes
     * 001f.
     */
    private static final void appendDec2hex(StringBuilder target, int i) {
        target.append(hexDigits[((i >> 12) & 0xf)]);
        target.append(hexDigits[((i >> 8) & 0xf)]);
        target.append(hexDigits[((i >> 4) & 0xf)]);
        target.append(hexDigits[(i & 0xf)]);
    }

    /**
     * Each property may appear once; a repeated name, a method other than POST or GET, a GET with
     * a body, or a missing url raises an error, while method may be left out.
     */
    private static final void inflateRequest(Request request, int propCount, StringBuilder[] propName, StringBuilder[] propValue) throws JSONException {
        request.reset();
        for (int i = 0; i < propCount; i++) {
            StringBuilder name = propName[i];
            StringBuilder value = propValue[i];
            if (ParseHelper.isEqual(name, _method, _method_len)) {
                if (request.method != '?') {
                    error();
                }
                if (ParseHelper.isEqual(value, _post, _post_len)) {
                    request.method = POST;
                } else if (ParseHelper.isEqual(value, _get, _get_len)) {
                    request.method = GET;
                } else {
                    error();
                }
            } else if (ParseHelper.isEqual(name, _url, _url_len)) {
                if (request.url != null) {
                    error();
                }
                request.url = value;
            } else if (ParseHelper.isEqual(name, _body, _body_len)) {
                if (request.body != null) {
                    error();
                }
                request.body = value;
            } else {
                error();  // this is to ensure that all tests in parseProperty are within filter (BUFFER_COUNT)
            }
        }
        if ((request.method == GET) && (request.body != null)) {
            error();
        }
        if (request.url == null) {
            error();
        }
    }

    /**
     * A POST without a body passes null as the body reader; GET passes sbr1, the url reader, as
     * the third argument too. A null result becomes Message.NoObject, so toJSON always has a
     * message to write.
     */
    private static final WebService.Message processRequest(Request request, StringBuilderReader sbr1, StringBuilderReader sbr2) {
        WebService.Message result;
        if (request.method == POST) {
            if (request.body == null) {
                result = WebService.GarverenWebHandler.processGarverenRequest(POST, sbr1.reOpen(request.url), null); // "POST"
            } else {
                result = WebService.GarverenWebHandler.processGarverenRequest(POST, sbr1.reOpen(request.url), sbr2.reOpen(request.body)); // "POST"
            }
        } else {  // GET
            result = WebService.GarverenWebHandler.processGarverenRequest(GET, sbr1.reOpen(request.url), sbr1); // "GET"
        }
        if (result == null) {
            return WebService.Message.NoObject;
        }
        return result;
    }

    /*
        Map Message Body to JSON
     */
    private static final void toJSON(StringBuilder result, boolean prependComma, WebService.Message msg, StringBuilder buffer) {
        if (prependComma) {
            result.append(',');
        }
        result.append(json_object_and_status); // 10 char
        int index = result.length();

        msg.serveResponse(result);

        index += 3; // skip the 3 digit status code
        int cutToIndex = index + 1;
        // For appended text "204 0" the '0' is at cutToIndex, so the result is cut back to
        // {"status":204 and closed with }.
        if (result.charAt(cutToIndex) == '0') { // empty body
            result.setLength(index);
            result.append('}');
        } else {  // need to strip body description - header
            cutToIndex++;
            while (result.charAt(cutToIndex) != ' ') {
                cutToIndex++; // find next space
            }
            cutToIndex++; // skip the space
            // For "200 5 hello" the header span is " 5 " (3 chars), so 3 chars are overwritten and
            // the remaining 6 of the 9-char body start are inserted, giving
            // {"status":200,"body":"hello"} after the closing append.
            int replaceCount = Math.min(cutToIndex - index, len_json_comma_body_start);

            // overwrite the header with the body property start, then adjust the length
            for (int i = 0; i < replaceCount; i++) {
                result.setCharAt(index++, json_comma_body_start[i]);
            }
            // A header span longer than 9 chars has its surplus deleted instead; either way index
            // ends on the first body character.
            if (replaceCount != len_json_comma_body_start) {
                int remaining = len_json_comma_body_start - replaceCount;
                result.insert(index, json_comma_body_start, replaceCount, remaining);
                index += remaining;
            } else if (index != cutToIndex) {
                result.delete(index, cutToIndex);
            }
            // escape the body as a JSON string where needed

            int len = result.length();
            // Only the tail from the first character that may need escaping is copied out and
            // rewritten; the prefix stays in place, and a body with nothing to escape is never
            // copied.
            int escapeNeededFromIndex = checkEscapeNeeded(result, index, len);
            if (escapeNeededFromIndex != -1) {
                // save the tail from the first character needing escape and append it escaped
                buffer.setLength(0);
                buffer.append(result, escapeNeededFromIndex, len);
                result.setLength(escapeNeededFromIndex);
                appendEscaped(result, buffer, 0);
            }
            result.append(json_body_end_object_end);
        }
    }

    // iterates from index (0 based) up to len and returns the first index where escape is needed, or -1
    private static final int checkEscapeNeeded(StringBuilder s, int index, int len) {
        for (; index < len; index++) { // break when escape character occures
            char c = s.charAt(index);
            // This test is broader than appendEscaped: any char above 0x7f starts the copy, even
            // though appendEscaped writes most of them unchanged.
            if ((c < 0x20) || (c > 0x7f)) {
                return index;
            }
            switch (c) {
                case '\"':
                case '\\':
                    return index;
                // Returning the index of '<' rather than of '/' puts '<' at the start of buffer,
                // so appendEscaped sees it as the previous character when it reaches '/'.
                case '<':
                    if (((index + 1) < len) && (s.charAt(index + 1) == '/')) {
                        return index;
                    }
                    break;
                default:
                    break;
            }
        }
        return -1;
    }

    /*
    Implementation of JavaScript String escaping
    Rules also applied: control characters, 0x80..0x9f and 0x2000..0x20ff are written as uXXXX escapes,
    and '/' following '<' is escaped for HTML compatibility
     */
    private static final void appendEscaped(StringBuilder target, StringBuilder source, int index) {

        // c starts at 0 so the first character has no previous '<'; b always holds the character
        // before c.
        char c = 0;
        int len = source.length();
        for (; index < len; index++) {
            char b = c; // last
            c = source.charAt(index);
            switch (c) {
                case 0x08: // backspace
                    target.append("\\b");
                    break;
                case 0x09: // horizontal tab
                    target.append("\\t");
                    break;
                case 0x0A: // newline
                    target.append("\\n");
                    break;
                case 0x0C: // form feed
                    target.append("\\f");
                    break;
                case 0x0D: // carriage return
                    target.append("\\r");
                    break;
                case '"': // quote
                case '\\': // back slash
                    target.append('\\');
                    target.append(c);
                    break;
                case '/':
                    if (b == '<') {
                        target.append('\\');
                    }
                    target.append(c);
                    break;
                default:
                    if ((c >= 0x20) && ((c < 0x80) || (c >= 0xa0)) && ((c < 0x2000) || (c >= 0x2100))) {
                        target.append(c);
                        break;
                    }
                    target.append("\\u");
                    appendDec2hex(target, c);
                    break;
            }
        }
    }
}
