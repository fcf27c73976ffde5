package COM.garveren.WEBSERVICE;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.UtilityNode;
import java.io.IOException;
import java.io.Reader;
import javax.servlet.http.HttpServletRequest;

final class WebService {

    private static ObjectManager objMan;
    private static final GarverenMethod _getNumberOfStates;
    private static final GarverenMethod _getStateLabel;
    private static final GarverenMethod _getBelief;
    private static final GarverenMethod _getExpectedUtility;

    public static final class WebError extends Exception {

        public WebError(String error) {
            super(error);
        }
    }

    /**
     * This extends Throwable rather than Exception, so it passes through catch (Exception) blocks
     * such as the one in GET_prefetch and carries its Message out to the caller.
     */
    public static final class ThrowableWrappedMessage extends Throwable {

        public final Message message;

        public ThrowableWrappedMessage(Message message) {
            this.message = message;
        }
    }

    public static final class Rest {

        /**
         * This builds prefetch requests for the domain at urlDomain from a body of the form
         * "cmd,cmd,...;name;name;". Each command expands into one URL per matching node, the URL
         * is written into sb and handed to prefetchHelper, and sb is returned.
         */
        public static final CharSequence GET_prefetch(ObjectManager.Proxy p, String urlDomain, Reader r)
                throws WebError, ThrowableWrappedMessage {
            ObjectManager.Proxy domain = objMan.getProxyFromUrl(urlDomain);
            if (domain == null) throw new ThrowableWrappedMessage(Message.NoObject);
            // The domain stays locked for the whole accumulation. The finally block releases it on
            // every exit, including the early returns from inside the command loop.
            try {
                domain.lock();
                COM.garveren.HAPI.Domain d = (COM.garveren.HAPI.Domain) domain.object();
                r.mark(1024);
                int c = ParseHelper.readAndDecodeChar(r);
                StringBuilder sb = new StringBuilder(4096);
                StringBuilderReader sbr = new StringBuilderReader();
                NodeList nl = null;

                // In the first pass, text before the first ';' is skipped and every ';'-separated
                // name after it is looked up. "cmds;A;B;A" collects A and B once each, and unknown
                // names or lookup errors are ignored.
                while (c != -1) {
                    if (c == ';') {
                        sb.setLength(0);
                        while ((c = ParseHelper.readAndDecodeChar(r)) != -1 && c != ';')
                            sb.append((char) c);

                        try {
                            COM.garveren.HAPI.Node n = d.getNodeByName(sb.toString());
                            if (n != null && (nl == null || !nl.contains(n))) {
                                if (nl == null) nl = new NodeList();
                                nl.add(n);
                            }
                        } catch (ExceptionGarveren e) {
                        }
                        // c is now ';' or -1, so the next iteration either starts the following
                        // name or ends the scan without reading another char.
                        continue;
                    }
                    c = ParseHelper.readAndDecodeChar(r);
                }

                // With no names given, every node of the domain is a prefetch target.
                if (nl == null) {
                    try {
                        nl = d.getNodes();
                    } catch (ExceptionGarveren e) {
                    }

                }

                // This rewinds to the mark set before the first pass so the command list can be
                // parsed. The whole request must fit within that mark's 1024-character limit for
                // the reset to succeed.
                r.reset();
                sb.setLength(0);

                boolean loop = true;
                // In the second pass, commands are separated by ',' and the list ends at ';' or at
                // end of input. An unrecognised command leaves loop false, which ends the pass and
                // returns what was gathered so far.
                while (loop) {
                    loop = false;
                    r.mark(1024);
                    // A mark is set before each command so that every ParseHelper.reset below can
                    // rewind to the command's first character when a match attempt fails.
                    switch (c = ParseHelper.readAndDecodeChar(r)) {
                        case -1:
                        case ';':
                            return sb;
                        case ',':
                            r.mark(1024);
                            break;
                        default:
                            // This char is not a separator, so it belongs to the command name and
                            // must be re-read by the matchers.
                            r.reset();
                    }

                    if (ParseHelper._getNodes(r)) {
                        loop = true;
                        // Java evaluates arguments left to right, so the second argument is the
                        // length before the URL is appended and the third is the length after. sbr
                        // therefore reads exactly the appended URL: a 40-char sb plus a 20-char
                        // URL gives the slice 40 to 60.
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/getNodes").length());
                        prefetchHelper(sbr, sb);
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getNodeByName(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/getNodeByName?=")
                                    .append(n.getName()).length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getNumberOfStates(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof DiscreteNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getNumberOfStates").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getStateLabel(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof DiscreteNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            DiscreteNode dn = (DiscreteNode) n;
                            // There is one URL per state index: a node with 3 states yields ?=0,
                            // ?=1 and ?=2.
                            Number numStates = getNumberOfStates(dn);
                            for (int i = 0, l = numStates.intValue(); i < l; i++) {
                                sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getStateLabel?=").append(i)
                                        .length());
                                prefetchHelper(sbr, sb);
                            }
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getBelief(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof DiscreteNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            DiscreteNode dn = (DiscreteNode) n;
                            Number numStates = getNumberOfStates(dn);
                            for (int i = 0, l = numStates.intValue(); i < l; i++) {
                                sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getBelief?=").append(i).length());
                                prefetchHelper(sbr, sb);
                            }
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getSelectedState(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof DiscreteNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getSelectedState").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    // Domain-level queries are issued once, regardless of the node list.
                    if (ParseHelper.reset(r) && ParseHelper._domainFunctions(r)) {
                        loop = true;
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/cgEvidenceIsPropagated").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/evidenceIsPropagated").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/evidenceToPropagate").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/isCompiled").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/isTriangulated").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/isTriangulatedForBK").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/getExpectedUtility").length());
                        prefetchHelper(sbr, sb);
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getExpectedUtility(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (n instanceof DiscreteNode) {
                                String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                                DiscreteNode dn = (DiscreteNode) n;
                                Number numStates = getNumberOfStates(dn);
                                for (int i = 0, l = numStates.intValue(); i < l; i++) {
                                    sbr.reOpen(
                                            sb,
                                            sb.length(),
                                            sb.append(nodeUrl).append("/getExpectedUtility?=").append(i).length());
                                    prefetchHelper(sbr, sb);
                                }
                                // This skips the utility check below, so a node gets either
                                // per-state requests or the single -1 request, never both.
                                continue;
                            }

                            // Utility nodes are queried once, with index -1 in place of a state
                            // index.
                            if (n instanceof UtilityNode) {
                                String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                                sbr.reOpen(
                                        sb,
                                        sb.length(),
                                        sb.append(nodeUrl).append("/getExpectedUtility?=").append(-1).length());
                                prefetchHelper(sbr, sb);
                            }
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getValue(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof FunctionNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getValue").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._evidenceIsEntered(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            // Evidence queries go only to discrete and continuous chance nodes;
                            // getEnteredValue below goes only to continuous ones.
                            if (!(n instanceof DiscreteNode) && !(n instanceof ContinuousChanceNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/evidenceIsEntered").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getEnteredValue(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof ContinuousChanceNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getEnteredValue").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getLabel(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getLabel").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getName(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getName").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getKind(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getKind").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getSubtype(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getSubtype").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getCategory(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getCategory").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getTable(r)) {
                        loop = true;
                        for (Object o : nl) {
                            // Only discrete and utility nodes are asked for a table, and each of
                            // them also gets requests for the table's own node list and size.
                            if (!(o instanceof DiscreteNode) && !(o instanceof UtilityNode)) continue;
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getTable").length());
                            prefetchHelper(sbr, sb);
                            String tableUrl = objMan.getProxyFromObject(n.getTable(), domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(tableUrl).append("/getNodes").length());
                            prefetchHelper(sbr, sb);
                            sbr.reOpen(sb, sb.length(), sb.append(tableUrl).append("/getSize").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }
                }

                return sb;

            } catch (Exception ex) {
                // Any Exception here is reported as a WebError, including a failed reset or an IO
                // error. ThrowableWrappedMessage is not an Exception, so it passes through
                // unchanged.
                System.out.println("accumulating prefetch data failed: " + ex.getMessage());
                throw new WebError("accumulating prefetch data failed: " + ex.getMessage());
            } finally {
                domain.unlock();
            }
        }

        public static final CharSequence POST_postAndRefetch(ObjectManager.Proxy p, Reader r) throws WebError,
                IOException, ThrowableWrappedMessage {
            // The body consists of a raw length, one separator character, that many raw characters
            // of POST command, and then the refetch requests.
            int rawLen = NumberParser.parseIntegerPrimitive(r);

            // Only end of input is rejected here; the separator's value is not checked.
            if (ParseHelper.readAndDecodeChar(r) == -1)
                throw new WebError("postAndRefetch error: unexpected end1");

            StringBuilder sb = new StringBuilder(1024);

            if (!ParseHelper.parseAndDecodeCharStringRawLength(r, rawLen, sb))
                throw new WebError("postAndRefetch error: parsing POST command failed");

            StringBuilderReader sbr = new StringBuilderReader(sb);
            Message postResult = GarverenWebHandler.processGarverenRequest('P', sbr, sbr);
            if (postResult == null) throw new WebError("invalid postAndRefetch");
            // sb is cleared only after processing, because sbr read the command out of sb. The
            // buffer is then reused for the response.
            sb.setLength(0);
            postResult.serveResponse(sb);
            // The refetch output is appended after the POST response, so the response always comes
            // first.
            performRefetch(r, sb, sbr);
            return sb;
        }

        public static final CharSequence POST_postAndPrefetch(ObjectManager.Proxy p, Reader r) throws WebError,
                IOException, ThrowableWrappedMessage {
            int rawLen = NumberParser.parseIntegerPrimitive(r);

            if (ParseHelper.readAndDecodeChar(r) == -1)
                throw new WebError("postAndPrefetch error: unexpected end1");

            StringBuilder sb = new StringBuilder(1024);

            if (!ParseHelper.parseAndDecodeCharStringRawLength(r, rawLen, sb))
                throw new WebError("postAndPrefetch error: parsing POST command failed");

            StringBuilderReader sbr = new StringBuilderReader(sb);
            Message postResult = GarverenWebHandler.processGarverenRequest('P', sbr, sbr);
            if (postResult == null) throw new WebError("invalid postAndPrefetch");
            sb.setLength(0);
            postResult.serveResponse(sb);
            performRefetch(r, sb, sbr);
            // The prefetch runs after the refetch and targets the object returned by the POST.
            performPrefetch(postResult.proxy, sb, sbr);
            return sb;
        }

        public static final CharSequence GET_getAndPrefetch(ObjectManager.Proxy p, Reader r) throws WebError,
                IOException, ThrowableWrappedMessage {
            StringBuilder sb = new StringBuilder(1024);
            // The whole remaining body is taken as the GET command.
            ParseHelper.parseAndDecodeCharString(r, sb);
            StringBuilderReader sbr = new StringBuilderReader(sb);
            Message getResult = GarverenWebHandler.processGarverenRequest('G', sbr, sbr);
            sb.setLength(0);
            if (getResult == null) throw new WebError("invalid getAndPrefetch");
            getResult.serveResponse(sb);
            performPrefetch(getResult.proxy, sb, sbr);
            return sb;
        }

        private static Message batchHelper(Reader r, StringBuilder sb, StringBuilderReader sbr) throws IOException,
                WebError, ThrowableWrappedMessage {
            char method;

            // The limit of 4 covers what _GET may read before the reset lets _POST try from the
            // same position.
            r.mark(4);
            if (ParseHelper._GET(r)) method = 'G';
            else {
                if (!ParseHelper.reset(r) || !ParseHelper._POST(r))
                    throw new WebError("error parsing batch command: expected GET or POST");

                method = 'P';
            }

            // The expected form is "GET <length> <command>" or "POST <length> <command>", where 32
            // is the blank.
            if (ParseHelper.readAndDecodeChar(r) != 32)
                throw new WebError("error parsing batch command: expected blank");
            int commandLength = 0;
            try {
                commandLength = NumberParser.parseIntegerPrimitive(r);
            } catch (NumberFormatException n) {
                throw new WebError("error parsing batch command: expected a number");
            }

            if (ParseHelper.readAndDecodeChar(r) != 32)
                throw new WebError("error parsing batch command: expected blank");

            sb.setLength(0);

            if (!ParseHelper.parseAndDecodeCharString(r, commandLength, sb))
                throw new WebError("error parsing batch command: could not parse string");

            sbr.reOpen(sb);
            Message message = GarverenWebHandler.processGarverenRequest(method, sbr, sbr);

            // A failed command ends the whole batch, and POST_batch returns that command's message
            // as the result.
            if (message == null) throw new WebError("invalid batch command");
            else if (!message.success) throw new ThrowableWrappedMessage(message);

            // only "/rest/prefetch" commands hand their result back; all others report an empty success
            if (sb.charAt(0) == '/' && sb.charAt(1) == 'r' && sb.charAt(2) == 'e' && sb.charAt(3) == 's'
                    && sb.charAt(4) == 't' && sb.charAt(5) == '/' && sb.charAt(6) == 'p' && sb.charAt(7) == 'r'
                    && sb.charAt(8) == 'e' && sb.charAt(9) == 'f' && sb.charAt(10) == 'e' && sb.charAt(11) == 't'
                    && sb.charAt(12) == 'c' && sb.charAt(13) == 'h') return message;

            return Message.EmptySuccess;
        }

        /**
         * This runs length-prefixed commands back to back until the body is exhausted. Only the
         * last command's message is returned, or null for an empty body. A failed command stops
         * the batch and its message is returned instead.
         */
        public static final Message POST_batch(ObjectManager.Proxy p, Reader r) throws IOException, WebError {
            Message result = null;
            StringBuilder sb = new StringBuilder(256);
            StringBuilderReader sbr = new StringBuilderReader();

            // One char is read only to test for end of input, then reset so that batchHelper sees
            // it.
            for (r.mark(1); r.read() != -1; r.mark(1)) {
                r.reset();
                try {
                    result = batchHelper(r, sb, sbr);
                } catch (ThrowableWrappedMessage thrown) {
                    return thrown.message;
                }
            }

            return result;
        }

        public static final Message POST_runBatchJSON(HttpServletRequest request, Reader r) {
            if (request == null) return null;

            String contentType = request.getContentType();

            // This is a case-insensitive containment check, so parameters such as a charset after
            // the media type are still accepted.
            if (contentType == null || !ParseHelper.containsCaseInsensitive(contentType, Constants.application_json))
                return Message.UnsoppertedMediaTypeApplicationJsonRequired;
            else return JSONBatch.runBatch(new PeekReader(r));
        }

        public static final class ScriptResource {

            public static final void POST_delete(ObjectManager.Proxy p) throws ExceptionGarveren, Script.ScriptException {
                p.delete();
            }

            public static final String POST_invoke(ObjectManager.Proxy p, String methodStub, String arguments)
                    throws Script.ScriptException {
                Script script = (Script) p.object();
                return script.invoke(methodStub, arguments);
            }

            public static final String POST_reflectMethods(ObjectManager.Proxy p) throws Script.ScriptException {
                Script script = (Script) p.object();
                return script.reflectMethods();
            }

            public static final void GET_verifyStubs(ObjectManager.Proxy p, String stubNames)
                    throws Script.ScriptException, WebError {
                Script script = (Script) p.object();
                // Names are separated by one or more blanks.
                String methods[] = stubNames.split("[ ]+");
                // The builder is created lazily so that every missing stub is reported together in
                // one WebError, e.g. "Cannot find method stubs on remote object: a b".
                StringBuilder errors = null;
                for (String m : methods) {
                    if (!script.methodExists(m)) {
                        if (errors == null)
                            errors = new StringBuilder("Cannot find method stubs on remote object:");
                        errors.append(' ');
                        errors.append(m);
                    }
                }
                if (errors != null) throw new WebError(errors.toString());
            }

            public static final void POST_keepAlive(ObjectManager.Proxy p) throws Script.ScriptException {
                System.out.println("KEEP-ALIVE: " + p.strUrl);
                Script script = (Script) p.object();
                script.keepAlive();
            }
        }
    }
}
