package COM.garveren.WEBSERVICE;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionParse;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;

final class WebService {
    protected static StatCollector statCollector;

    public static final class Rest {

        public static final class DataSet {

            public static final void POST_keepAlive(ObjectManager.Proxy proxy) throws ExceptionGarveren {
                System.out.println("KEEP-ALIVE: "+proxy.strUrl);            
            }

            public static final void POST_applyDiscretization(ObjectManager.Proxy proxy, Number column, double[] points) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                applyDiscretization(data, column, points);
            }

            public static final Boolean GET_columnIsEmpty(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return columnIsEmpty(data, column);
            }

            public static final Number GET_countData(ObjectManager.Proxy proxy, Number column, String dataString) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                if (dataString != null && dataString.length() == 0) {
                    return countData(data, column, null);
                } else {
                    return countData(data, column, dataString);
                }
            }

            public static final void POST_deleteColumn(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                deleteColumn(data, column);
            }

            public static final void POST_deleteRow(ObjectManager.Proxy proxy, Number row) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                deleteRow(data, row);
            }

            public static final double[] GET_discretizeColumn(ObjectManager.Proxy proxy, Number column, Number numIntervals) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return discretizeColumn(data, column, numIntervals);
            }

            public static final Number GET_findRow(ObjectManager.Proxy proxy, Number startRow, Number column, String dataString) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                if (dataString != null && dataString.length() == 0) {
                    return findRow(data, startRow, column, null);
                } else {
                    return findRow(data, startRow, column, dataString);
                }
            }

            public static final CharSequence GET_getColumnName(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return StringEncoder.encodeURIComponent(getColumnName(data, column));
            }

            public static final CharSequence GET_getDataItem(ObjectManager.Proxy proxy, Number row, Number column) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                String dataItem = getDataItem(data, row, column);
                if (dataItem == null) {
                    return "";
                } else {
                    return StringEncoder.encodeURIComponent(dataItem);
                }
            }

            public static final String[] GET_getDistinctValues(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return getDistinctValues(data, column);
            }

            public static final Number GET_getNumberOfColumns(ObjectManager.Proxy proxy) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return getNumberOfColumns(data);
            }

            public static final Number GET_getNumberOfRows(ObjectManager.Proxy proxy) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return getNumberOfRows(data);
            }

            public static final double[] GET_getNumbers(ObjectManager.Proxy proxy, Number column, Double missing) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return getNumbers(data, column, missing);
            }

            public static final void POST_moveColumn(ObjectManager.Proxy proxy, Number column, Number newColumn) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                moveColumn(data, column, newColumn);
            }

            public static final void POST_moveRow(ObjectManager.Proxy proxy, Number row, Number newRow) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                moveRow(data, row, newRow);
            }

            public static final Number POST_newColumn(ObjectManager.Proxy proxy, String name) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return newColumn(data, name);
            }

            public static final Number POST_newRow(ObjectManager.Proxy proxy) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return newRow(data);
            }

            public static final void POST_replaceValues(ObjectManager.Proxy proxy, Number column, String value, String newValue) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                replaceValues(data, column, value, newValue);
            }

            public static final void POST_setColumnName(ObjectManager.Proxy proxy, Number column, String name) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                setColumnName(data, column, name);
            }

            public static final void POST_setDataItem(ObjectManager.Proxy proxy, Number row, Number column, String dataString) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                if (dataString != null && dataString.length() == 0) {
                    setDataItem(data, row, column, null);
                } else {
                    setDataItem(data, row, column, dataString);
                }
            }

            public static final void POST_sortRows(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                sortRows(data, column);
            }

            public static final Boolean GET_columnDataAreIntervals(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return columnDataAreIntervals(data, column);
            }

            public static final Boolean GET_columnDataAreNumbers(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return columnDataAreNumbers(data, column);
            }

            public static final void POST_delete(ObjectManager.Proxy proxy) throws ExceptionGarveren, Script.ScriptException {
                proxy.delete();
            }

            public static final void POST_save(ObjectManager.Proxy proxy, String argUrl, String argMethod, String delimiterStr) throws Exception, WebError {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                if (delimiterStr != null && delimiterStr.length() == 1) {
                    char delimiter = delimiterStr.charAt(0);
                    File f = null;
                    try {
                        f = File.createTempFile("garveren_web_service", ".tmp");
                        data.saveAsCSV(f.getPath(), delimiter);
                        FileSupport.uploadRemoteFile(f, argUrl, argMethod);
                    } catch (Exception ex) {
                        throw ex;
                    } finally {
                        try {
                            f.delete();
                        } catch (Exception ex) {}
                    }
                } else {
                    throw new WebError("delimiter must be a single character!");
                }
            }

            public static final Message GET_download(ObjectManager.Proxy proxy, String delimiterStr, String filename) throws Exception {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                if (delimiterStr != null && delimiterStr.length() == 1) {
                    char delimiter = delimiterStr.charAt(0);
                    File f = null;
                    try {
                        f = File.createTempFile("garveren_web_service", ".tmp");
                        data.saveAsCSV(f.getPath(), delimiter);
                        return Message.getMessage(f, FileSupport.sanitizeFilename(filename, ".csv"));
                    } catch (Exception ex) {
                        try {
                            f.delete();
                        } catch (Exception ex2) {}
                        throw ex;
                    }
                } else {
                    throw new WebError("delimiter must be a single character!");
                }
            }

            public static final void POST_setInflationDelimiter(ObjectManager.Proxy proxy, String delimiterStr) throws WebError {
                if (delimiterStr != null && delimiterStr.length() == 1) {
                    proxy.setProxyAttribute("delimiter", delimiterStr);
                } else {
                    throw new WebError("delimiter must be a single character!");
                }
            }

            public static final void POST_inflate(ObjectManager.Proxy proxy, HttpServletRequest request) throws Exception {
                if (request == null) {
                    throw new WebError("No stream?");
                }
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                // check the alive state before even parsing the file
                data.isAlive();
                ObjectManager.RootProxy root = (ObjectManager.RootProxy)proxy;
                File f = FileSupport.consumeFileUpload(request, 0);
                GarverenParseListener parseListener = new GarverenParseListener(f);
                try {
                    char delimiter = proxy.getProxyAttribute("delimiter", ",").charAt(0);
                    COM.garveren.HAPI.DataSet newData = new COM.garveren.HAPI.DataSet(f.getPath(), delimiter, parseListener);
                    root.purgeAndReplaceWith(newData);
                } catch (ExceptionParse ep) {
                    throw new WebError(parseListener.getErrorDescription());
                } finally {
                    try {
                        f.delete();
                    } catch (Exception e) {}
                }
            }
        }
    }

    public static final class WebError extends Exception {
        public WebError(String message) {
            super(message);
        }
    }

    public static final class ThrowableWrappedMessage extends Throwable {
        public final Message message;
        public ThrowableWrappedMessage(Message m) {
            super();
            this.message = m;
        }
    }

    protected static class IntrospectionFailedException extends Exception {
        public IntrospectionFailedException(String s) { super(s); }
    }

    protected static class InternalImplementationException extends Exception {
        public InternalImplementationException(String s) { super(s); }
    }

    public static final class Message {
        private final Throwable internalError;
        private final ExceptionGarveren exceptionGarveren;
        private final WebError webError;
        protected final ObjectManager.Proxy proxy;
        private final boolean success;
        private final int refresh;
        private final int requestedErrorCode;
        private final CharSequence message;
        private final File rawFile;
        private final String rawFileName;
        private final String contentType; // may be null - will be served as text/plain if null.
        public static final Message ParameterProblem = new Message(null,null,null,null,false,0,0,"wrong number of parameters or invalid parameters",null,null,null);
        public static final Message EmptySuccess = new Message(null,null,null,null,true,0,0,null,null,null,null);

        public static final Message NoObject = new Message(null,null,null,null,false,0,404,"no object - URL not valid",null,null,null);
        public static final Message UnsoppertedMediaTypeApplicationJsonRequired = new Message(null,null,null,null,false,0,415,"Content-Type required: application/json",null,null,null);
        private Message(Throwable argInternalError, ExceptionGarveren argExceptionGarveren, WebError argWebError, ObjectManager.Proxy argProxy, boolean argSuccess, int argRefresh, int argRequestedErrorCode, CharSequence argMessage, File argRawFile, String argRawFileName, String argContentType) {
            this.internalError = argInternalError;
            this.exceptionGarveren = argExceptionGarveren;
            this.webError = argWebError;
            this.proxy = argProxy;
            this.success = argSuccess;
            this.refresh = argRefresh;
            this.requestedErrorCode = argRequestedErrorCode;
            this.message = argMessage;
            this.rawFile = argRawFile;
            this.rawFileName = argRawFileName;
            this.contentType = argContentType;
        }
        public static final Message getInternalError(Throwable tr) {
            Message m = new Message(tr,null,null,null,true,0,0,null,null,null,null);
            return m;
        }
        public static final Message getMessage(CharSequence result) {
            Message m = new Message(null, null, null, null, true, 0, 0, result, null, null, null);
            return m;
        }
        public static final Message getMessage(CharSequence result, int errorCode) {
            Message m = new Message(null, null, null, null, true, 0, errorCode, result, null, null, null);
            return m;
        }
        public static final Message getMessage(CharSequence result, String contentType) {
            Message m = new Message(null, null, null, null, true, 0, 0, result, null, null, contentType);
            return m;
        }
        public static final Message getMessage(CharSequence result, int errorCode, String contentType) {
            Message m = new Message(null, null, null, null, true, 0, errorCode, result, null, null, contentType);
            return m;
        }
        public static final Message getMessage(ObjectManager.Proxy proxy) {
            Message m = new Message(null,null,null,proxy,true,0,0,proxy.strUrl,null,null,null);
            return m;
        }
        public static final Message getMessageRefresh(CharSequence result, int argRefresh) {
            Message m = new Message(null,null,null,null,true,argRefresh,0,result,null,null,null);
            return m;
        }
        public static final Message getMessage(ExceptionGarveren eh) {
            Message m = new Message(null,eh,null,null,false,0,0,null,null,null,null);
            return m;
        }
        public static final Message getMessage(WebError we) {
            Message m = new Message(null,null,we,null,false,0,0,null,null,null,null);
            return m;
        }
        public static final Message getMessage(Script.ScriptException se) {
            Message m = new Message(null,null,null,null,false,0,0,se.getMessage(),null,null,null);
            return m;
        }
        public static final Message getMessage(File f, String filename) {
            Message m = new Message(null,null,null,null,true,0,0,null,f,filename,null);
            return m;
        }

        public final int serveResponse(StringBuilder result) {
            return this.serveResponse(null, null, null, result, null, 0L);
        }

        // INTERNALS
        private final static void appendStringWithCharCount(StringBuilder target, CharSequence source) {
            int len = source.length();
            target.append(Integer.toString(len));
            if (len != 0) {
                target.append(' ');
                target.append(source);
            }
            return;
        }

        public final int serveResponse(Request baseRequest, HttpServletRequest request, HttpServletResponse response, StringBuilder strResult, StringBuilder rawResponse, long duration) {
            // writes the message to whichever of "response", "strResult" and "rawResponse" are given;
            // when a base request is given, it is marked handled and recorded in the statCollector
            int resetLength = (strResult != null) ? strResult.length() : 0;

            int finalStatus = 0;
            if (success) {
                finalStatus = 200;
                if (response != null)
                    response.setStatus(finalStatus);
                if (strResult != null)
                    strResult.append("200 ");
            } else {
                finalStatus = 400;
                if (response != null)
                    response.setStatus(finalStatus);
                if (strResult != null)
                    strResult.append("400 ");            
            }

            if (requestedErrorCode != 0) {
                finalStatus = requestedErrorCode;
                if (response != null)
                    response.setStatus(finalStatus);
                if (strResult != null) {
                    strResult.setLength(resetLength);
                    strResult.append(finalStatus);
                    strResult.append(" ");
                }
            }

            try {
                if (internalError != null) {
                    finalStatus = 500;
                    if (response != null) {
                        response.setStatus(finalStatus);
                        PrintWriter out = response.getWriter();
                        out.print(internalError.getMessage());
                    }
                    if (strResult != null) {
                        strResult.setLength(resetLength);
                        strResult.append("500 ");
                        appendStringWithCharCount(strResult, internalError.getMessage());
                    }
                    if (rawResponse != null) {
                        rawResponse.append(internalError.getMessage());
                    }
                } else if (message != null) {
                    if (response != null) {
                        // content
                        int messageLen = message.length();
                        final int beefUpBufferSize = messageLen << 1;
                        // check if the buffer size must be beefed up
                        if (response.getBufferSize() < beefUpBufferSize)
                            response.setBufferSize(beefUpBufferSize);
                        if (contentType == null)
                            response.setContentType("text/plain;charset=utf-8");
                        else
                            response.setContentType(contentType);
                        if (refresh != 0)
                            response.addIntHeader("Refresh", refresh);
                        String acceptEncoding;
                        if (  ( request != null
                                && messageLen > 100 )
                            && (acceptEncoding = request.getHeader("accept-encoding")) != null
                            && acceptEncoding.indexOf("gzip") != -1
                                ) {
                            response.setHeader("Content-Encoding", "gzip");
                            GZIPOutputStream zipStream = new GZIPOutputStream(response.getOutputStream());
                            OutputStreamWriter charToByteWriter = new OutputStreamWriter(zipStream, "UTF-8");
                            charToByteWriter.append(message);
                            charToByteWriter.close();
                        } else {
                            PrintWriter out = response.getWriter();
                            out.print(message);
                        }
                    }
                    if (strResult != null)
                        appendStringWithCharCount(strResult, message);
                    if (rawResponse != null)
                        rawResponse.append(message);
                } else if (exceptionGarveren != null) {
                    if (response != null) {
                        // content
                        if (contentType == null)
                            response.setContentType("text/plain;charset=utf-8");
                        else
                            response.setContentType(contentType);
                        PrintWriter out = response.getWriter();
                        out.print(exceptionGarveren.getMessage());
                    }
                    if (strResult != null)
                        appendStringWithCharCount(strResult, exceptionGarveren.getMessage());
                    if (rawResponse != null)
                        rawResponse.append(exceptionGarveren.getMessage());
                } else if (webError != null) {
                    if (response != null) {
                        // content
                        if (contentType == null)
                            response.setContentType("text/plain;charset=utf-8");
                        else
                            response.setContentType(contentType);
                        PrintWriter out = response.getWriter();
                        out.print(webError.getMessage());
                    }
                    if (strResult != null)
                        appendStringWithCharCount(strResult, webError.getMessage());
                    if (rawResponse != null)
                        rawResponse.append(webError.getMessage());
                } else if (rawFile != null) {
                    response.setContentType("application/octet-stream");
                    if (rawFileName != null)
                        response.setHeader("Content-Disposition", "attachment; filename="+rawFileName);
                    OutputStream out = response.getOutputStream();
                    InputStream in = null;
                    try {
                        in = new FileInputStream(rawFile);
                        FileSupport.copyStream(in,out);
                    } finally {
                        try {
                            if (in != null)
                                in.close();
                        } catch (Exception e) {}
                    }

                } else if (strResult != null) {
                    strResult.append('0');
                } else {
                    // no content: only the content type is set
                    if (response != null) {
                        if (contentType == null)
                            response.setContentType("text/plain;charset=utf-8");
                        else
                            response.setContentType(contentType);
                        response.getWriter();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                finalStatus = 500;
                if (response != null)
                    response.setStatus(finalStatus);
                if (strResult != null) {
                    strResult.setLength(resetLength);
                    strResult.append("500 0");
                }
            } finally {
                try {
                    if (rawFile != null) {
                        System.out.println("deleting temp file associated to message");
                        rawFile.delete();
                    }
                } catch (Exception e) {}
            }
            if (baseRequest != null) {
                baseRequest.setHandled(true);
                statCollector.servedGarverenRequest(duration, finalStatus);
            }
            return finalStatus;
        }
    }
}
