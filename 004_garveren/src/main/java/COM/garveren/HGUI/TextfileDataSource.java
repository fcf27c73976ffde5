package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This class implements a datasource from a textfile.<br><br>
 *
 * A line starting with '%' is assumed to be a comment.
 *
 */

public class TextfileDataSource implements DataSource
{
	private File file;
	/**
	 * Counts lines returned by readLine; blank and comment lines are not counted.
	 */
	private long lineNumber;
	private BufferedReader in;
	private String delimiters;
	/**
	 * Is the first line in the file read as names?
	 */
	private boolean readNames = true;
	/**
	 * The number of fields in the file.
	 */
	private int fields;
	/**
	 * Maps each field to its position among the first line's fields
	 * in sorted order.
	 */
	private int[] fieldReOrder;
	/**
	 * The names of the fields.
	 */
	private String[] fieldNames=null;
	private final static char comment = '%';

	/**
	 * Default encoding, UTF-8.
	 */
	public static final String	defaultEncoding		= "UTF-8";

	/*
	 * Encoding in which files are read.
	 */
	private String				encoding			= defaultEncoding;
	
	
	/**
	 * Default separators are comma, semicolon, colon and tab; the file must exist.
	 */
	public TextfileDataSource(String fileName) throws FileNotFoundException
		{
			this.file = new File(fileName);
			this.lineNumber = 0l;
			boolean exist = file.exists();
			if (!exist)
				{
					throw new FileNotFoundException(
							GarverenGUIConstants.get("str_file_") + fileName + GarverenGUIConstants.get("str__not_found"));
				}
			try {
				this.in = new BufferedReader(new InputStreamReader(new FileInputStream(file), this.encoding));	
			}
			catch (UnsupportedEncodingException e) {
				// FileReader reads with the platform default charset.
				new GarverenGUIError(e.getMessage()+GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
				this.in = new BufferedReader(new FileReader(file));
			}
			this.delimiters = ",;:\t";
			configureFields();
		}

	public TextfileDataSource(String fileName, String delimiters, String encoding) throws FileNotFoundException
	{
		this.file = new File(fileName);
		this.encoding = encoding;
		this.lineNumber = 0l;
		boolean exist = this.file.exists();
		if (!exist)
		{
			throw new FileNotFoundException(GarverenGUIConstants.get("str_file_") + fileName
					+ GarverenGUIConstants.get("str__not_found"));
		}
		try
		{
			this.in = new BufferedReader(new InputStreamReader(
					new FileInputStream(this.file), this.encoding));
		}
		catch (UnsupportedEncodingException e)
		{
			new GarverenGUIError(e.getMessage() + GarverenGUIConstants
					.get("str_lb_lb_using_default_encoding"));
			this.in = new BufferedReader(new FileReader(this.file));
		}
		
		// Null or empty falls back to the default set; an empty set would form the regex "[]",
		// which does not compile.
		if ((delimiters!=null)&&(delimiters.length()>0))
		{
		    this.delimiters = delimiters;
		}
		else
		{
		    this.delimiters = ",;:\t";
		}
		configureFields();
	}
	
	public TextfileDataSource(String fileName, String delimiters) throws FileNotFoundException
	{
		// Fields are configured inside this(fileName) with the default separators, before these
		// replace them.
		this(fileName);
		this.delimiters = delimiters;
	}

	public TextfileDataSource(File file) throws FileNotFoundException
		{
			this.file = file;
			this.lineNumber = 0l;
			boolean exist = file.exists();
			if (!exist)
				{
					throw new FileNotFoundException(
							GarverenGUIConstants.get("str_file_")+file.getName()+GarverenGUIConstants.get("str__not_found"));
				}
			try {
				this.in = new BufferedReader(new InputStreamReader(
							new FileInputStream(this.file),
							this.encoding));
			}
			catch (UnsupportedEncodingException e) {
				new GarverenGUIError(e.getMessage()+GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
				this.in = new BufferedReader(new FileReader(this.file));
			}
			
			// Unlike the String constructors, a File source defaults to comma only.
			this.delimiters = ",";
			configureFields();
		}

	public TextfileDataSource(File file, String delimiters) throws FileNotFoundException
	{
		this(file);
		this.delimiters=delimiters;
	}
	
	private void configureFields()
		{
			try {
				// Mark and reset peek at the first line so readLine still returns it; the line
				// must fit within the 10000-character mark limit.
				in.mark(10000);
				String n = in.readLine();
				in.reset();
				if (n != null)
				{
					n.trim();
					// Each separator character splits: with ",;:\t", "a; b" becomes "a" and " b".
					String[] t = n.split("["+this.delimiters+"]");
					fields = t.length;
					fieldReOrder = new int[fields];

					ArrayList tt = new ArrayList();
					for (int i = 0; i < t.length; i++)
					{
						t[i] = t[i].trim();
						tt.add(t[i]);
					}
					// fieldReOrder[i] is the sorted position of name i: header "c,a,b" gives
					// {2,0,1}.
					Collections.sort(tt);
					for (int i = 0; i < t.length; i++)
					{
						for (int j = 0; j < tt.size(); j++)
						{
							if (t[i].equals((String) tt.get(j)))
							{
								fieldReOrder[i] = j;
							}
						}
					}
				}

			}
			catch (IOException e) {
			}
		}

	public void setSeparators(String delimiters)
	{
	    this.delimiters = delimiters;
	}
	
	public String getSeparator()
	{
	    return this.delimiters;
	}
	
	/**
	 * Sets that the names should be read from file.
	 * @param b true if names should be read.
	 */
	public void readNamesFromFile(boolean b)
		{
			readNames = b;
		}


	
	
	public String[] readLine() throws DataSourceException
		{
			try 
			{
			    String line = this.in.readLine();
				if (line==null)
				{
				    return null;
				}
				else
				{
				    String trimmed = line.trim();
				    // Blank and '%' lines return an empty array and leave the line count alone.
				    if (trimmed.length() == 0)
				   	{
				   	    return new String[0];
				   	}
					else if (trimmed.charAt(0) == TextfileDataSource.comment)
					{
					    return new String[0];
					}
				}
				// split drops trailing empty strings, so "a,b," yields two tokens; padding below
				// restores the width.
				String[] tokens = line.split("["+this.delimiters+"]");
				for (int i = 0; i < tokens.length; i++)
				{
				    tokens[i] = tokens[i].trim();
				    // Quotes are stripped only when something lies between them, so "\"\"" stays
				    // as is.
				    if (tokens[i].startsWith("\"") && tokens[i].endsWith("\"") && tokens[i].length() > 2)
					{
					    tokens[i] = tokens[i].substring(1, tokens[i].length()-1);
					}
				    if (tokens[i].contains("\\"))
				    {
				        try
				        {
				            // If unescaping fails the token is kept unchanged.
				            tokens[i] = NetworkModel.removeEscapeSequences(tokens[i]);
				        }
				        catch(ExceptionGarveren hei)
				        {
				            // just keep the string
				        }
				    }
				}

						// Short rows are padded with empty strings up to the field count.
						if (tokens.length < fields)
							{
								String t2[] = new String[fields];
								for (int i = 0; i<fields;i++){
									if (i<tokens.length){
										t2[i] = tokens[i];
									}
									else{
										t2[i] = "";
									}
								}
								tokens = t2;
							}

						// Values move into sorted-name order: with {2,0,1}, x,y,z becomes y,z,x;
						// tokens past the field count are dropped.
						String t2[] = new String[fields];
						for (int i = 0;i<fields;i++){
							t2[fieldReOrder[i]] = tokens[i];
						}
						tokens = t2;

						this.lineNumber++;

				return tokens;
			}
			catch (IOException e) {
				throw new DataSourceException(e.getMessage());
	}
}

	public String[] getNames() throws DataSourceException
		{
		    if (fieldNames != null)
		    {
		        return fieldNames;
		    }

			// Names can be read only before any data line, unless generated names are already
			// cached.
			if (getLineNumber()>0l)
				{
					throw new DataSourceException(GarverenGUIConstants.get("str_unable_to_read_names_after_readline_has_been_called"));
				}
			else if (readNames) {
				// The first line is returned as names, in the same sorted order, and counts as
				// line 1.
				return readLine();
			}
			else
				{
					// The first line only gives the field count, then the file is reopened.
					int i = readLine().length;
					reset();
					fieldNames = new String [i];
					for (int j = 0; j<i;j++)
						{
							fieldNames[j] = "Field_"+j;
						}
					return fieldNames;
				}
		}

	public long getLineNumber()
		{
			return lineNumber;
		}

	/**
	 * Reopens the file, skips the names line when names are read from the file, and restarts the
	 * count at 1.
	 */
	public void reset() throws DataSourceException
		{

			try {
				in.close();
				boolean exist = this.file.exists();
				if (!exist)
				{
					throw new FileNotFoundException(
							GarverenGUIConstants.get("str_file_")+this.file.getName()+GarverenGUIConstants.get("str__not_found"));
				}
				try {
					this.in = new BufferedReader(new InputStreamReader(
							new FileInputStream(this.file),
							this.encoding));
				}
				catch (UnsupportedEncodingException e) {
					new GarverenGUIError(e.getMessage() + GarverenGUIConstants
							.get("str_lb_lb_using_default_encoding"));
					this.in = new BufferedReader(new FileReader(this.file));
				}
				if (readNames) {
					in.readLine();
				}
				lineNumber = 1l;
			}
			catch (FileNotFoundException e) {
				throw new DataSourceException(e.getMessage());
			}
			catch (IOException e) {
				throw new DataSourceException(e.getMessage());
			}

		}

	public void close() throws DataSourceException
	{
		try {
			in.close();
		}
		catch (Exception e) {
			throw new DataSourceException(e.getMessage());
		}
	}

	public void setExcluded(boolean[] excluded)
	{
	}
	
}
