/*
 * Reads a delimited text file line by line and splits each line into trimmed fields on any of a
 * set of separator characters. Blank lines and lines starting with % come back as empty arrays,
 * and end of file comes back as null. getNames either takes the header line as the names, or, when
 * names are turned off, counts the fields of the first line and rewinds to produce the names
 * Field_0, Field_1 and so on. reset reopens the file and skips the header again when names are
 * read from the file.
 */
package COM.garveren.HGUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class TextfileDataSource implements DataSource {
    private     File        file;
    /**
     * Counts lines that produced fields; blank and comment lines do not advance it, and reset sets
     * it to 1.
     */
    private     long        lineNumber;
    private     BufferedReader in;
    /**
     * Each character is a separator by itself, as StringTokenizer treats its delimiter string.
     */
    private     String      separators;
    private     boolean     readNames = true;
    private String[] fieldNames = null;

    // supports comment lines in the text data base
    private final char comment  = '%';

    public TextfileDataSource(String fileName) throws FileNotFoundException {
	file = new File(fileName);
	lineNumber = 0;
	if (!file.exists())
	    throw new FileNotFoundException("file "+fileName+" not found");

	in = new BufferedReader(new FileReader(file));
	// The name-based constructors default to comma, semicolon, colon and tab; the File-based ones
	// default to comma only.
	separators = ",;:\t";
    }


    public TextfileDataSource(String fileName, String separator) throws FileNotFoundException {
	// Chains to the one-argument constructor, which opens the file, then replaces its default
	// separators.
	this(fileName);
	this.separators = separator;
    }

    public TextfileDataSource(File file) throws FileNotFoundException {
	this.file = file;
	lineNumber = 0;
	if (!file.exists())
	    throw new FileNotFoundException("file "+file.getName()+" not found");
	in = new BufferedReader(new FileReader(this.file));
	separators = ",";
    }

    public TextfileDataSource(File file, String separators) throws FileNotFoundException {
	this(file);
	this.separators = separators;
    }

    /**
     * Sets the characters separating the fields in the text file.
     */
    public void setSeparators(String separators) {
	this.separators = separators;
    }

    /**
     * Returns the characters separating the fields in the text file.
     */
    public String getSeparator() {
	return separators;
    }

    /**
     * Sets the readNames flag.
     * if readNames is true, read the first line of the file as names.
     * The first line in the file is otherwise treated like the other lines.
     */
    public void readNamesFromFile(boolean readNames) {
	this.readNames = readNames;
    }


    public String[] readLine() throws DataSourceException {
	int index=0;
	try {
	    String read = in.readLine();
	    if (read == null)
		return null;
	    String trimmed = read.trim();
	    if (trimmed.length() == 0)
		return new String[0];
	    // Checked on the trimmed text, so a % after leading spaces still marks a comment.
	    if (trimmed.charAt(0) == comment)
		return new String[0];
	    // Splits the untrimmed line, and consecutive separators yield no empty field, so "a,,b"
	    // gives the two fields a and b.
	    StringTokenizer split = new StringTokenizer(read,separators);

	    String[] result = new String[split.countTokens()];
	    index = 0;
	    while (split.hasMoreElements())
		result[index++] =  ((String)split.nextElement()).trim();
	    lineNumber ++;
	    return result;
	} catch (IOException e) {
	    throw new DataSourceException(e.getMessage());
	}
    }


    public String[] getNames() throws DataSourceException {
	if (fieldNames != null)
	    return fieldNames;

	// Names must be read before any data line, because the header is the first line of the stream.
	if (this.getLineNumber() > 0)
	    throw new DataSourceException("Unable to read names after readLine has been called");
	if(readNames) {
	    return  readLine();
	}
	else {
	    // For example, a first line "1,2,3" has three fields, giving the names Field_0, Field_1
	    // and Field_2.
	    String[] first = readLine();
	    int numberOfFields = (first == null) ? 0 : first.length;
	    // Rewinds, so the sampled first line is read again later as data.
	    reset();

	    fieldNames = new String[numberOfFields];
	    for (int i = 0 ; i < numberOfFields; i++) {
		fieldNames[i] = "Field_" + i;
	    }
	    return fieldNames;
	}
    }


    public long getLineNumber() {
	return  lineNumber;
    }


    public void reset() throws DataSourceException {
	try {
	    in.close();
	    if (!file.exists())
		throw new FileNotFoundException("file "+file.getName()+" not found");
	    in = new BufferedReader(new FileReader(file));
	    // Skips the header line, so the next readLine returns data.
	    if (readNames)
		in.readLine();
	    lineNumber = 1;
	} catch (java.io.FileNotFoundException e) {
	    throw new DataSourceException(e.getMessage());
	} catch (IOException e) {
	    throw new DataSourceException(e.getMessage());
	}
    }


    public void setExcluded(boolean[] excluded) {
    }


    public void close() throws DataSourceException {
	try {
	    in.close();
	}
	catch (Exception e) {
	    throw new DataSourceException(e.getMessage());
	}
    }
}
