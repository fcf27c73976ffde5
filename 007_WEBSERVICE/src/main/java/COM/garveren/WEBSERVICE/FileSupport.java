package COM.garveren.WEBSERVICE;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Helper class for handling file upload and download.
 */
final class FileSupport {

    /** File type identifier for filetype TEXT */
    final static public int FILETYPE_TEXT = 0;

    /** File type identifier for GARVEREN knowledge base */
    final static public int FILETYPE_HKB = 1;

    /** Digital size of a megabyte */
    private final static int MEGABYTE = 1024*1024;

    /**
     * The first two bytes expected at the start of an uncompressed HKB, or at the start of the
     * decompressed data of a gzipped one.
     */
    private final static int kb_magic1 = 0x7D;
    private final static int kb_magic2 = 0x00;

    /**
     * The two gzip header ID bytes.
     */
    private final static int gzip_magic1 = 0x1F;
    private final static int gzip_magic2 = 0x8B;

    /** Supported character encodings */
    private final static Charset charsets[] = new Charset[] {
                Charset.forName("US-ASCII"),
                Charset.forName("ISO-8859-1"),
                Charset.forName("UTF-8")
            };

    /**
     * Check if *data* contains TEXT.
     *
     * @param data The bytes to check
     * @param count The number of bytes
     *
     * @throws WrongFileTypeException Thrown when *data* does not contain TEXT.
     */
    private final static void assertTEXT(byte[] data, int count) throws WrongFileTypeException {

        // We assume that a character cannot be represented by more than 4
        // bytes.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data, 0, count);
        // Decodes in chunks of 128 chars. An overflow only means this buffer is full, so each
        // chunk is checked and then decoding continues.
        char[] backingChars = new char[128];
        CharBuffer charBuffer = CharBuffer.wrap(backingChars);

        // Charsets are tried in order, and the first one that decodes and passes acceptChars wins.
        // ISO-8859-1 maps every byte to a char, so for it only acceptChars can reject.
        for(int i = 0; i < charsets.length; i++) {
            Charset charset = charsets[i];
            CharsetDecoder decoder = charset.newDecoder();
            // Each charset must start decoding from byte 0. The limit stays at count.
            byteBuffer.rewind();

            try {
                while(true) {
                    charBuffer.clear();
                    CoderResult cr = decoder.decode(byteBuffer, charBuffer, true);

                    if (cr.isUnderflow()) {
                        if(acceptChars(backingChars,0,charBuffer.position())) {
                            // Data appears to contain correctly encoded text
                            return;
                        }
                        break;
                    }
                    else if (cr.isOverflow()) {
                        if(!acceptChars(backingChars,0,charBuffer.position())) {
                            // Unexpected and prohibited chars found in
                            // data.
                            break;
                        }
                        // else consume more data
                    }
                    else if (cr.isError()) {
                        // Unmappable character encountered in decoding
                        // data.
                        break;
                    }

                }
            }
            catch (Exception iox) {
            }
        }

        // Reached when every charset hit a decode error, a rejected chunk or an exception.
        throw new WrongFileTypeException("Data is not text");
    }

    /**
     * Check that *ch* does not contain ISOControls or Undefined chars.
     *
     * @param ch The array of chars to check
     * @param i The starting location of the check in the array
     * @param end The ending location of the check in the array
     *
     * @return True if no forbidden chars are found. False otherwise.
     */
    private final static boolean acceptChars(char[] ch, int i, int end) {

        for(; i < end; i++) {
            char c = ch[i];

            // Rejects undefined chars and control chars, except those that count as whitespace,
            // such as tab, line feed, carriage return and form feed.
            if(!Character.isDefined(c)) {
                return false;
            }


            if (!Character.isWhitespace(c) && Character.isISOControl(c)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check if the *data* is a GARVEREN HKB.
     *
     * @param data The bytes to check
     * @param count The number of bytes
     *
     * @throws WrongFileTypeException Thrown when *data* does not contain
     * a GARVEREN HKB.
     */
    private final static void assertHKB(byte[] data, int count) throws WrongFileTypeException {

        // At least three bytes are required, so a two-byte input is rejected even if it matches
        // the magic.
        if (count > 2) {
            // Java bytes are signed, so 0x8B must be cast to byte before comparing. Without the
            // cast, data[1] (-117) would never equal 139.
            if (data[0] == gzip_magic1 && data[1] == (byte) gzip_magic2) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data, 0, count);
                GZIPInputStream gzip = null;

                try {
                    // The constructor reads the gzip header, so a truncated or invalid header
                    // throws and ends up as a rejection. Only the count bytes in the buffer are
                    // available for decompression. count > 2 keeps the buffer size positive.
                    gzip = new GZIPInputStream(byteStream, count);

                    // Note: not sure this always works, but it works for
                    // the moment
                    // Read first two bytes
                    if (gzip.read() == kb_magic1) {
                        if (gzip.read() == kb_magic2) {
                            return;
                        }
                    }
                }
                catch (Exception ignore) {
                }
                finally {
                    try { if(gzip!=null) gzip.close(); } catch (Exception ignore) {};
                }
            }
            else if (data[0] == kb_magic1 && data[1] == kb_magic2) {
                return;
            }
        }

        throw new WrongFileTypeException("Data is not GARVEREN HKB");
    }

    /**
     * Checks if the data is of the expected file type identifed by *filetype*.
     *
     * @param filetype The file type identifier
     * @param data The data to check
     * @param count The number of bytes in *data*
     *
     * @throws WrongFileTypeException Thrown when data is not of the expected filetype.
     */
    private final static void assertFiletype(int filetype, byte[] data, int count) throws WrongFileTypeException {

        // Unknown identifiers are reported as a wrong file type, not as a programming error.
        switch(filetype) {
            case FILETYPE_TEXT:
                assertTEXT(data,count);
                return;
            case FILETYPE_HKB:
                assertHKB(data,count);
                return;
            default:
                throw new WrongFileTypeException("Unknown filetype identifier FileSupport.assertFiletype "+filetype);
        }
    }

    /**
     * Consumes the input stream and checks if it is of the specified file
     * type identified by *filetype*.
     *
     * @param is The InputStream to consume
     * @param filetype The expected file type identifier
     *
     * @return a File containing the data from the InputStream.
     *
     * @throws java.io.IOException Thrown by the methods used through out
     * @throws WrongFileTypeException Thrown when data is not of the expected filetype.
     */
    private final static File consumeInputStream(InputStream is, int filetype) throws IOException, WrongFileTypeException {

        // Only the first megabyte is inspected for the type check. Anything after it is streamed
        // straight to the file.
        byte[] data = new byte[MEGABYTE];
        File file = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        boolean keepFile = false;

        try {
            bis = new BufferedInputStream(is);

            int byteRead = 0;
            int byteWritten = 0;
            // A single read may return fewer bytes than asked for, so this loops until the buffer
            // is full or EOF (-1) is seen.
            while(byteRead >= 0 && byteWritten != MEGABYTE) {
                byteRead = bis.read(data,byteWritten,MEGABYTE-byteWritten);
                if(byteRead >= 0) {
                    byteWritten += byteRead;
                }
            }

            // The type is checked before any temp file is created, so a wrong type leaves nothing
            // on disk.
            assertFiletype(filetype, data, byteWritten);

            file = File.createTempFile("garveren_web_service",".tmp");
            file.deleteOnExit();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos,MEGABYTE);
            bos.write(data, 0, byteWritten);

            // byteRead is still >= 0 only when the buffer filled before EOF. In that case the rest
            // of the stream must be copied.
            if (byteRead >= 0) {
                // Reuses data, overwriting the sniffed bytes, which have already been written.
                while((byteRead=bis.read(data)) >= 0) {
                    bos.write(data,0,byteRead);
                    byteWritten += byteRead;
                }
            }

            // Nulled after closing so the finally block does not close it again.
            is.close();
            is = null;

            // Set last, so any exception before this point makes the finally block delete the temp
            // file.
            keepFile = true;
        }
        finally {
            try {
                // bos must be closed before fos. Otherwise its buffered bytes, up to 1 MB, would
                // never reach the file.
                if(bos!=null) bos.close();
            }
            catch (Exception ignore) {
            }

            try {
                if(bis!=null) bis.close();
            }
            catch (Exception ignore) {
            }

            try {
                if(fos!=null) fos.close();
            }
            catch (Exception ignore) {
            }

            try {
                if(is!=null) is.close();
            }
            catch (Exception ignore) {
            }

            try {
                if(file!=null && !keepFile) {
                    file.delete();
                    file = null;
                }
            }
            catch (Exception ignore) {
                file = null;
            }
        }

        return file;
    }

    /**
     * Extract a file from a HTTP POST (multipart/form-data) request. The
     * request must contain exactly one uploaded file.
     *
     * @param request The HttpServletRequest to extract the file from
     * @param filetype The expected filetype.
     *
     * @return a File containing the file submitted from the client.
     *
     * @throws COM.garveren.WEBSERVICE.WebService.WebError Thrown when the extraction fails.
     */
    public final static File consumeFileUpload(HttpServletRequest request, int filetype) throws WebService.WebError {

        // Only multipart/form-data posts are handled.
        if(!ServletFileUpload.isMultipartContent(request)) {

            // only support multipart/form-data posts.
            throw new WebService.WebError("Expected 'multipart/form-data'");
        }


        // Create a new file upload handler
        ServletFileUpload upload = new ServletFileUpload();

        File file = null;

        try {
            // Parse the request
            FileItemIterator iter = upload.getItemIterator(request);
            // With the streaming API each item must be read before moving on. consumeInputStream
            // reads a file item to the end, and plain form fields are skipped.
            while (iter.hasNext()) {
                FileItemStream item = iter.next();

                if(!item.isFormField()) {
                    if(file!=null) {
                        file.delete();
                        // Exactly one file item is allowed, and a second one fails the whole
                        // request.
                        throw new WebService.WebError("Multiple files submitted!");
                    }

                    file = consumeInputStream(item.openStream(),filetype);
                }
            }
        }
        catch (FileUploadException fux) {
            fux.printStackTrace();
            throw new WebService.WebError("An error occured");
        }
        catch (IOException iox) {
            iox.printStackTrace();
            throw new WebService.WebError("An error occured");
        }
        catch (WrongFileTypeException wrongType) {
            // Type errors pass their message to the client. I/O and parse errors get a generic
            // message.
            throw new WebService.WebError(wrongType.getMessage());
        }

        if(file == null) {
            throw new WebService.WebError("No file submitted!");
        }

        return file;
    }

    /**
     * Download the file given by the URL.
     *
     * @param argUrl URL from which to download the file.
     * @param filetype The expected filetype.
     *
     * @return File containing the data downloaded from the specified URL.
     *
     * @throws COM.garveren.WEBSERVICE.WebService.WebError Thrown when some error occurs while trying to
     * download the file, or if the downloaded file is not of the expected
     * file type.
     */
    public final static File downloadRemoteFile(String argUrl, int filetype) throws WebService.WebError {


        File f = null;
        InputStream is = null;

        try {
            URL url = new URL(argUrl);

            // Protocol and host are checked before any connection is opened.
            if(!WebService.isHttp(url.getProtocol())) {
                throw new WebService.WebError("url must use HTTP or HTTPS protocol");
            }

            if(!WebService.isHostAllowed(url.getHost())) {
                throw new WebService.WebError("Host not allowed: " + url.getHost());
            }

            URLConnection connection = url.openConnection();
            is = connection.getInputStream();

            f = consumeInputStream(is,filetype);

            // success if no exceptions occured.

            return f;
        }
        catch (Exception ex) {
            // is is still null if the failure came before getInputStream. The resulting exception
            // is swallowed here.
            try { is.close(); } catch (Exception ignore) { };

            // WebErrors from the checks keep their own message.
            if(ex instanceof WebService.WebError) {
                throw (WebService.WebError)ex;
            } else if(ex instanceof FileNotFoundException) {
                // HttpURLConnection.getInputStream throws FileNotFoundException when the server
                // answers 404.
                throw new WebService.WebError("File not found "+argUrl);
            } else if(ex instanceof WrongFileTypeException) {
                throw new WebService.WebError(ex.getMessage());
            }

            throw new WebService.WebError("Failed to get file "+argUrl);
        }
    }

    /**
     * Upload the file *f*, to the client at location given by the URL.
     *
     * @param f The File to upload.
     * @param argUrl URL to upload the file to.
     * @param method HTTP request method to use. Currently only supports
     * POST method.
     *
     * @throws COM.garveren.WEBSERVICE.WebService.WebError Thrown if some error occurs while trying to
     * upload the file, or the method is not POST.
     */
    public final static void uploadRemoteFile(File f, String argUrl, String method) throws WebService.WebError {

        OutputStream os = null;
        FileInputStream fis = null;
        // Fixed boundary. The same string is declared in the Content-Type header and written
        // around the file part.
        String boundary = "AaB03xDcfDw44fgHFGsERWhHJtwe342Sdfg";

        try {
            URL url = new URL(argUrl);

            if(!WebService.isHttp(url.getProtocol())) {
                throw new WebService.WebError("url must use HTTP or HTTPS protocol");
            }

            if(!WebService.isHostAllowed(url.getHost())) {
                throw new WebService.WebError("Host not allowed: " + url.getHost());
            }

            // The file is opened before the method check, so a missing file fails even for a
            // method other than POST.
            fis = new FileInputStream(f);


            // Only support POST method
            if("POST".equals(method)) {

                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");

                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);

                os = connection.getOutputStream();

                // The blank line (CRLF CRLF) separates the part headers from the raw file bytes.
                String header = "--" + boundary +
                        "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"file.dat\"" +
                        "\r\nContent-Type: application/octet-stream" +
                        "\r\nContent-Transfer-Encoding: binary\r\n\r\n";

                os.write(header.getBytes());

                copyStream(fis, os);

                os.write(("\r\n--" + boundary + "--\r\n").getBytes());

                os.flush();
                os.close();
                fis.close();

                // The response code is read only after the body has been written and the stream
                // closed.
                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();

                // Only 200 counts as success. Other 2xx codes are reported as failures.
                if(responseCode != 200) { // HTTP_OK
                    throw new WebService.WebError("Upload failed! Remote service responded: " + responseCode + " " + responseMessage);
                }

                // success if no exceptions occured.
                return;
            }

            // else
            throw new WebService.WebError("Could not upload file - unknown method type");

        }
        catch (Exception ex) {
            // os and fis may still be null here. Any error, including a WebError from the checks,
            // is rewrapped with the "Upload failed: " prefix.
            try { os.close(); } catch (Exception ignore) { };
            try { fis.close(); } catch (Exception ignore) { };

            throw new WebService.WebError("Upload failed: "+ex.getMessage());
        }

    }

    /**
     * Copy data from an InputStream to an OutputStream.
     *
     * @param in The InputStream
     * @param out The OutputStream
     *
     * @throws java.io.IOException Thrown by the methods used through out
     */
    public final static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Fills the buffer fully before each write. For example, 2.5 MB is written as 1 MB, 1 MB
        // and 0.5 MB. A stream that ends exactly on a buffer boundary ends with a zero-length
        // write.
        byte[] buffer = new byte[MEGABYTE];
        int read = 0;
        int written;
        while(read != -1) {
            written = 0;

            while(read >= 0 && written != MEGABYTE) {
                read = in.read(buffer,written,MEGABYTE-written);
                if(read >= 0) {
                    written += read;
                }
            }
            out.write(buffer,0,written);
        }
    }

    /**
     * Helper method for creating a "safe" filename without any spaces and
     * weird characters.
     *
     * @param suggestedName The suggested name o fthe file.
     * @param extension The file extension.
     *
     * @return String containing a string more or less derived from the *suggestedName*, filtered so it
     * only contains known alphanumeric ascii characters.
     */
    public static final String sanitizeFilename(String suggestedName, String extension) {
        // The extension is appended as given and must not be null. It includes its own dot, for
        // example null and ".net" give "file.net".
        if(suggestedName==null) {
            StringBuilder name = new StringBuilder(4+extension.length());
            name.append("file");
            name.append(extension);
            return name.toString();
        }

        int len = suggestedName.length();
        StringBuilder name = new StringBuilder(len+1+extension.length());

        for(int i=0; i<len; i++) {
            char c = suggestedName.charAt(i);

            // Only ASCII letters, digits, '.', '_' and '-' are kept unchanged.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ||
                    (c == '.' || c == '_' || c == '-')) {
                // always append these

                if(name.length()==0) {
                    // Can't start with a dot
                    switch(c) {
                        // Falls through, so the dot is still appended after the underscore. For
                        // example, ".hidden" becomes "_.hidden".
                        case '.':
                            name.append('_');
                        default:
                    }
                }


                name.append(c);
            }
            else if(c == ' ') {
                // if unescaped, replace spaces with underscores
                name.append('_');
            }
            else {
                // for any other characters, append a x.
                // replaces any diatricts, '+' etc. with x.
                name.append('x');
            }
        }

        // check if we ended up with a valid filename.
        if(name.length()==0) {
            // Only reached for an empty suggestedName, since every input char appends something.
            name.append("file");
            name.append(extension);
            return name.toString();
        }

        // append the extension unless the file name already ends with it
        {
            // Compares from the last char backwards, and the first mismatch appends the extension.
            // For example, with ".net", "model" becomes "model.net" and "model.net" stays
            // unchanged.
            int j = extension.length();
            int i = name.length();
            while(j>0 && i>0) {
                char extensionChar = extension.charAt(--j);
                if(extensionChar != name.charAt(--i)) {
                    name.append(extension);
                    return name.toString();
                }
            }
            if(j>0) {
                name.append(extension);
            }
        }

        return name.toString();
    }

    /**
     * Exception thrown when a data operation is preformed on data of the
     * wrong file file type.
     *
     */
    static class WrongFileTypeException extends Exception {
        /**
         * Constructor
         *
         * @param msg Message passed to the super constructor.
         */
        public WrongFileTypeException(String msg) {
            super(msg);
        }
    }


}
