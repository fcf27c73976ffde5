package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class GarverenGUIConstants {

	/**
	 * A key is appended each time its lookup in getString or get(id, args) throws, so the same key
	 * can appear several times. Nothing in this class reads or clears the list.
	 */
	public static ArrayList<String> missingProperties = new ArrayList<String>();
	/**
	 * Must stay above DESC_SEP_CHAR, UNAVAILABLE_IN_EDIT_MODE and availableLanguages, because
	 * static initialisers run in textual order. If it were moved below them, those fields would
	 * resolve against a null table and receive the error text instead. loadDefaultLanguage fills
	 * the new Properties and returns the same object, which becomes the single table that
	 * setLanguage later refills.
	 */
	private static Properties sp = loadDefaultLanguage(new Properties());
	public static final boolean TIME_STAMPED = false;

	/**
	 * Joins the package name reported by NetworkModel and GUI_VERSION with one space. A package
	 * name "X" gives "X 8.4".
	 */
	public static  String GUI_FRAME_TITLE () {
		return NetworkModel.getPackageName() + " " + GUI_VERSION;
	}

	/**
	 * Takes the last four characters of the "Build date:" value from debug/info.txt and parses
	 * them as an integer. A value shorter than four characters makes substring throw, and
	 * non-digit characters make the parse fail. Both failures, like a missing key or an unreadable
	 * file, return the fixed text 'end of time'.
	 */
	public static  String COMPILE_YEAR() {
		String s = getDebugInfoValue("Build date:");
		if (s != null) {
			try {
				// Passing through Integer drops leading zeros, so a value ending in "0123" comes
				// back as "123".
				Integer x = new Integer(s.substring(s.length() - 4));
				return x.toString() + "";
			} catch (Exception e) {
				return "'end of time'";
			}
		} else
			return "'end of time'";
	}

	/**
	 * Computed once when the class initialises. Language files added to the folders or to the jar
	 * later do not appear here until the class is loaded again.
	 */
	public static String[] availableLanguages = getAvailableLanguages();

	public static final String GUI_VERSION_NUMBER = "8.4";

	public static final String GUI_VERSION = GUI_VERSION_NUMBER;

	/**
	 * Kept as a separate literal from GUI_VERSION_NUMBER, so changing the version number does not
	 * change this value. UPDATE_TARGETVERSION appends it to the update target name.
	 */
	public static final String GUI_VERSION_SHORT = "84";

	/**
	 * Loads the fixed resource i18n/en_US.xml through the system class loader into the given table
	 * and returns that same table. It is used both during class initialisation and as the fallback
	 * at the end of setLanguage. If the resource is missing, the null stream makes loadFromXML
	 * throw NullPointerException, and that case is handled like a parse error.
	 */
	private static Properties loadDefaultLanguage(Properties sp){
		// Clearing first means keys from a previously loaded language cannot survive into the
		// default set.
		sp.clear();
		String path = "i18n/en_US.xml";
		try{ 
			sp.clear();
			sp.loadFromXML((ClassLoader.getSystemResourceAsStream(path)));
		}
		catch(Exception x){
			String msg = "Error loading default language file '"+path+"':\n\n"+x.getMessage()+"\n";
			Throwable causee = x.getCause();
			// A malformed XML file shows up as an exception whose cause is a SAXParseException.
			// The position of the bad markup is added so the message points into the file.
			if((causee != null) && (causee instanceof org.xml.sax.SAXParseException)){
				msg +=  "line:"+((org.xml.sax.SAXParseException)causee).getLineNumber()+", col:"+((org.xml.sax.SAXParseException)causee).getColumnNumber();
			}
			javax.swing.JOptionPane.showMessageDialog(null,msg+"\n\n[Click 'OK' to terminate]","Error",javax.swing.JOptionPane.ERROR_MESSAGE);
			// Ends the process once the dialog is closed. On this path control never returns to a
			// caller that holds a half-filled table.
			System.exit(0);
		}
		return sp;
	}

	/**
	 * Get the available languages - even in packaged applications
	 * @return an array of languages, derived from the 
	 * available language files in the 'i18n' folder
	 */
	private static String[] getAvailableLanguages() {
		// A set, so a language found both in the working-directory folder and in the jar or
		// classpath is listed once. The order of the returned array is not defined.
		HashSet<String> languages = new HashSet<String>();
		// A relative path, resolved against the process's current working directory rather than
		// the install location.
		File langDir = 
				new File("i18n");
		if (langDir.exists() && langDir.isDirectory()){
			File[] fileList = langDir.listFiles();
			String fileName;
			for (File f: fileList){
				fileName = f.getName();
				if (fileName.endsWith(".xml")){
					// Drops the four-character ".xml" suffix, so "en_US.xml" becomes "en_US".
					languages.add(fileName.substring(0, fileName.length()-4));
				}
			}
		}
		try{
			// The class file's URL tells whether the program runs from a jar or from a class
			// directory. If the resource is not found, the URL is null, the next line throws, and
			// the catch below keeps whatever names the disk scan has already found.
			URL urlExJAR = 
					ClassLoader
					.getSystemResource("COM/garveren/HGUI/Garveren.class");

			if (urlExJAR.getProtocol().equals("jar")){

				// A jar URL path looks like file:/dir/app.jar!/COM/garveren/HGUI/Garveren.class. Cutting
				// from index 5 up to the '!' gives /dir/app.jar.
				String jarPath = urlExJAR.getPath().substring(5, urlExJAR.getPath()
						.indexOf("!")); // strip "file:" prefix and entry part

				// The JarFile constructor does not accept url-encoded characters:
				JarFile jar = new JarFile(URLDecoder.decode(jarPath, "UTF-8"));

				// Lists every entry in the archive, not only the i18n folder, so the prefix and
				// suffix test below does the filtering.
				Enumeration entries = jar.entries(); //gives ALL entries in jar
				while(entries.hasMoreElements()) {
					String name = ((JarEntry)entries.nextElement()).getName();
					// Only the prefix is checked, so an entry in a subfolder such as
					// "i18n/x/y.xml" yields "x/y".
					if (name.startsWith("i18n/") && name.endsWith(".xml")){
						// Index 5 skips "i18n/", so "i18n/de_DE.xml" becomes "de_DE".
						languages.add(
								name.substring(5, name.length()-4));
					}
				}
				jar.close();
			}
			else{
				// Used when the classes lie in a plain directory. toURI turns escaped characters
				// such as %20 back into real ones, and File(URI) throws if the URL is not a file
				// URL; that exception lands in the catch below.
				File file = new File(ClassLoader.getSystemResource("i18n").toURI());
				if (file.exists() && file.isDirectory()){
					File[] fileList = file.listFiles();
					String fileName;
					for (File f: fileList){
						fileName = f.getName();
						if (fileName.endsWith(".xml")){
							languages.add(
									fileName.substring(0, fileName.length()-4));
						}
					}
				}
			}
		}
		catch (Exception x){
			// Failures here are only printed. The method still returns every name collected before
			// the failure.
			x.printStackTrace();
		}
		return languages.toArray(new String[languages.size()]);
	}


	/**
	 * Makes up to two attempts to load a language file, then falls back to the default. The first
	 * attempt reads a file in the working directory, built with the platform separator; on
	 * Windows, "de_DE" gives i18n\de_DE.xml. The second reads a classpath resource, which always
	 * uses '/'. Each attempt clears the shared table before loading, so a failed attempt can leave
	 * it empty or half filled, and the final fallback refills it. A null lang produces the path
	 * i18n/null.xml.
	 */
	public static  void setLanguage(String lang){
		String temp = "";
		String path = null;
		Exception ex2 = null;
		path = ""+"i18n"+File.separatorChar+lang+".xml";
		
		File f = new File(path);
		boolean havekeys = false;
		try{ 
			// A missing file throws nothing here; havekeys simply stays false and the classpath
			// attempt runs.
			if(f.exists() && f.isFile()){
				sp.clear();
				sp.loadFromXML(new FileInputStream(f));
				havekeys = true;
			}
		}
		catch(Exception x){
			// The file existed but could not be read or parsed. The error is kept, but the
			// classpath copy is still tried.
			ex2 = x;
		}
		if(! havekeys){
			try{
				path = new StringBuilder()
						.append("i18n")
						.append("/")
						.append(lang)
						.append(".xml").toString();
				sp.clear();
				// A missing resource gives a null stream, so loadFromXML throws. Because that
				// exception has no SAXParseException cause, the dialog adds the "File may be
				// missing?" hint.
				sp.loadFromXML((ClassLoader.getSystemResourceAsStream(path)));
				havekeys = true;
				// A successful classpath load cancels an error left by the file attempt, so no
				// dialog appears in that case.
				ex2 = null;
			}
			catch(Exception x){
				ex2 = x;
			}
		}
		// Only the error from the last attempt made is reported; an earlier failure that the
		// classpath attempt recovered from has already been cleared.
		if(ex2 != null){
			String msg = "Error loading language file '"+path+"':\n\n"+ex2.getMessage()+"\n";
			Throwable causee = ex2.getCause();
			if((causee != null) && (causee instanceof org.xml.sax.SAXParseException)){
				msg +=  "line:"+((org.xml.sax.SAXParseException)causee).getLineNumber()+", col:"+((org.xml.sax.SAXParseException)causee).getColumnNumber();
			} else {
				msg +=  "File may be missing?";
			}
			javax.swing.JOptionPane.showMessageDialog(null,msg+"\n\n[Click 'OK' to load default language settings instead]","Error",javax.swing.JOptionPane.ERROR_MESSAGE);
		}
		// An exception from the last attempt made, or no load at all, ends with the default language
		// replacing whatever sp holds.
		if(! havekeys || (ex2 != null)){
			loadDefaultLanguage(sp);	
		}
	}

	/**
	 * Resolves a language property. The value is split at '+';
	 * quoted parts are taken literally (without the quotes), and
	 * unquoted parts are resolved as keys of other properties.
	 * A '+' inside an unfinished quoted part is kept as text.
	 * @param sss the property key
	 */
	private static String getString(String sss){
		// Each piece produced by splitting at '+' is appended to tok, and tok is trimmed and
		// classified by counting its double quotes. With no quotes, the piece names another key
		// and is resolved recursively. With an even count and a quote at both ends, the quotes are
		// removed and the text is kept. Otherwise tok is carried over to the next piece. Example:
		// A = "Hello " + NAME + "!" and NAME = "World" split into three pieces, giving "Hello ",
		// then "World" from the recursive call, then "!", for "Hello World!". A missing key makes
		// getProperty return null, which throws; the key is recorded and the marked error text is
		// returned.
		try{
			String temp = "";
			String tok = "";
			String[] msgs = sp.getProperty(sss).split("\\+");
			for(int i=0;i<msgs.length;i++){
				// An empty tok means the previous piece was complete, so this piece starts a new
				// token.
				if(tok.length()==0){
					tok = msgs[i];
				} else {
					// Puts back the '+' removed by split, so a literal such as "a+b", split into
					// "a and b", is rebuilt as "a+b" before its quotes are counted.
					tok = tok + (i > 0?"+":"")+msgs[i];
				}

				String  txt = tok.trim();
				int quota = 0;
				for(int j=0; j<txt.length(); j++){
					if(txt.charAt(j) == '\"') { quota++; };
				}
				if(quota == 0){
					tok = "";
					// A referenced key that cannot be resolved returns the error text, which is
					// then built into this result. The inner key, not the outer one, is added to
					// missingProperties.
					temp = temp +  getString(txt);  // unquoted: reference to another key
				} else if((quota % 2) == 0 && txt.charAt(0) == '\"' && txt.charAt(txt.length()-1) == '\"'){
					tok = "";
					temp += txt.substring(1,txt.length()-1);  // strip the enclosing quotes
				} else if(i==msgs.length-1){
					// quote not closed before the end
					temp += txt.substring(1,txt.length()-1);
				}
			}
			return temp;
		}
		catch (Exception e) {
			missingProperties.add(sss);
			return "(i18n error)"+"|||";
		}
	}

	/**
	 * Entry point for callers that need no placeholder substitution. Failures come back as "(i18n
	 * error)|||" and are recorded in missingProperties.
	 */
	public static  String get(String id){
		return getString(id);
	}

	/**
	 * Replaces the first "%0" with args[0], then the first "%1" with args[1], and so on in index
	 * order. A null argument is written as "<null>". Example: "Open %0 of %1" with {"a.net", "3"}
	 * gives "Open a.net of 3". A null args array throws and returns "(i18n error)" without the
	 * bars. If the key itself is missing, the error text from get passes through unchanged.
	 */
	public static  String get(String id, String[] args){
		try{
			String temp = get(id);
			for (int i=0;i<args.length;i++) {
				if(args[i] != null){
					// replaceFirst treats '\' and '$' in the replacement specially, so they are
					// escaped first. For example, C:\tmp becomes C:\\tmp as the replacement and
					// is inserted as C:\tmp.
					temp = temp.replaceFirst("%"+i, java.util.regex.Matcher.quoteReplacement(args[i]));
				} else {
					temp = temp.replaceFirst("%"+i, "<null>");
				}
			}
			return temp;
		}
		catch (Exception e) {
			missingProperties.add(id); return "(i18n error)";
		}
	}

	/**
	 * Resolved once against the default language during class initialisation, so a later
	 * setLanguage does not change it; the same holds for UNAVAILABLE_IN_EDIT_MODE. The resolved
	 * text must not be empty, or charAt throws and the class fails to initialise.
	 */
	public static  final char DESC_SEP_CHAR = getString("DESC_SEP_CHAR").charAt(0);
	public static final String UNAVAILABLE_IN_EDIT_MODE = get("UNAVAILABLE_IN_EDIT_MODE");

	public static final String HTML_HOME = "www.vendor.example";

	public static final String HTML_HELP_Dir = "htmlhelp";
	public static final String HTML_HELP_Index = "index.html";

	public static final int maxPathNameSize = 40;

	public static final String infinity = "inf";

	/**
	 * Reads the Implementation-Version attribute that the jar manifest gives to this package,
	 * skips its first five characters, trims the rest and parses it. For example, "abcde 57" gives
	 * 57. An unknown package, a missing attribute, a value of five characters or fewer, or a
	 * non-numeric value each throw and return -1.
	 */
	public static int getImplementationVersion(){
		try{
			Package p = Package.getPackage("COM.garveren.HGUI");
			String buildNo = p.getImplementationVersion().substring(5).trim(); // skip the 5-character prefix
			return Integer.parseInt(buildNo);
		}
		catch (Exception e){
		}
		return -1;
	}

	/**
	 * Returns the whole first line of debug/svninfo.txt that starts with key, with the key kept in
	 * the line, unlike getDebugInfoValue. When the key is missing or the file cannot be read, it
	 * returns the key followed by " ?" and never null. A null reader throws inside the try and
	 * ends up on that same fallback.
	 */
	public static String getSubversionInfo(String key){
		String line = null;
		BufferedReader br = null;
		try{ 
			br = getEmbeddedTextResourceReader("debug/svninfo.txt");
			line = br.readLine();
			while(line != null){
				if(line.startsWith(key)){
					return line;
				}
				line = br.readLine();
			}
		}
		catch(Exception x){
		}finally {try{ if (br != null){br.close();}}catch (Exception x){}}
		return key + " ?";
	}


	/**
	 * Searches debug/info.txt for the first line starting with key and returns the rest of that
	 * line, trimmed. For example, key "Build date:" and line "Build date:   X" give "X". It
	 * returns null when the key is absent or the file cannot be read, and COMPILE_YEAR depends on
	 * that null.
	 */
	public static String getDebugInfoValue(String key){
		String line = null;
		BufferedReader br = null;
		try{ 
			br = getEmbeddedTextResourceReader("debug/info.txt");
			line = br.readLine();
			while(line != null){
				if(line.startsWith(key)){
					return line.substring(key.length()).trim();
				}
				line = br.readLine();
			}
		}
		catch(Exception x){
		}finally {try{ if (br != null){br.close();}}catch (Exception x){}}
		return null;
	}

	/**
	 * Opens a text resource with the platform default charset. When running from a jar it reads
	 * the resource stream through the system class loader; otherwise it converts the resource URL
	 * to a File and requires a regular file. On failure it returns null, after logging through d.
	 * The caller owns the reader and must close it; both callers in this class do so in finally
	 * blocks.
	 */
	public static BufferedReader getEmbeddedTextResourceReader(String resourcePath){
		try{ 
			URL urlExJAR = 
					ClassLoader
					.getSystemResource("COM/garveren/HGUI/Garveren.class");

			if (urlExJAR.getProtocol().equals("jar")){
				// If the resource is not in the jar, the null stream makes InputStreamReader
				// throw, and the catch below turns that into a null return.
				return new BufferedReader(new InputStreamReader((ClassLoader.getSystemResourceAsStream(resourcePath))));
			}
			else{
				File f = new File(ClassLoader.getSystemResource(resourcePath).toURI());
				if(! f.exists() || ! f.isFile()){
					return null;
				}
				return new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			}
		}
		catch(Exception x){
			d.log(x);
			return null;
		}
	}


	public static  String UPDATE_URL(){

			return "http://download.vendor.example/pub/updates.xml";
	}

	/**
	 * Builds "hgui", then the tag of the first true flag among selsus, openness and amidst, then
	 * "64_" or "_" depending on bit64, then GUI_VERSION_SHORT. For example, a 64-bit build with
	 * only openness set gives "hgui_openness64_84", and a 32-bit build with no flags gives
	 * "hgui_84". Only one tag is ever added, because the flags are tested in this order.
	 */
	public static String UPDATE_TARGETVERSION(){
      	return (Platform.bit64 ? "hgui"+(Platform.selsus ? "_selsus" : Platform.openness ? "_openness" : Platform.amidst ? "_amidst" : "")+"64_" :
	       						"hgui"+(Platform.selsus ? "_selsus" : Platform.openness ? "_openness" : Platform.amidst ? "_amidst" : "")+"_") + GUI_VERSION_SHORT;
	}

	/**
	 * Joins eight "Name=value" fields with ';' into one header. When includeRegistration is true,
	 * the header bytes, in the platform default charset, are passed to Base64.encodeBytes with
	 * option 16 instead of being returned as text. Any exception, including one from the helpers
	 * called, makes the method return null.
	 */
	protected static String getUserInfo(boolean includeRegistration){
		try{
			// Unlike the fields below, the MAC value does not have ';' replaced.
			String mac     = ("MAC=" + MacAddress.macAddress);
			// Semicolons inside a value become ':' so that ';' stays the only field separator; a
			// name containing "a;b" is sent as "a:b".
			String licence = ("License=" + NetworkModel.getPackageName()).replace(';',':');
			String user    = ("Username=" + NetworkModel.getUserName()).replace(';',':');
			String org     = ("Organisation=" + NetworkModel.getOrganization()).replace(';',':');
			String gui     = ("GUI=" + UPDATE_TARGETVERSION()).replace(';',':');
			String build   = ("BUILD=" + GarverenGUIConstants.getImplementationVersion()).replace(';',':');
			String os      = ("OS=" + System.getProperty("os.name") + " " + System.getProperty("os.version")).replace(';',':');
			String arch    = ("Arch=" + System.getProperty("os.arch")).replace(';',':');

			// The order of the fields is fixed, so a reader that splits on ';' can rely on
			// position as well as on name.
			String outputHeader =  mac + ";" + licence + ";" + user +";"+org + ";" + gui + ";" + build + ";" + os + ";" + arch;

			if(! includeRegistration){
				return outputHeader;
			}

			return Base64.encodeBytes(outputHeader.getBytes(), 16);
		}
		catch(Exception x){
			return null;
		}
	}


	/**
	 * Reads the whole of debug/info.txt straight from the class loader, ending each line with
	 * "\n". It never returns null. If a read fails partway, the lines already read are kept and a
	 * note naming the exception is appended, so the result can be partial content followed by the
	 * error note.
	 */
	protected static String getDebugInfoAtMakeTime(){
		BufferedReader ldbr = null;
		String sss = "";
		try{ 
			// Skips getEmbeddedTextResourceReader, so it works the same way whether the program
			// runs from a jar or from directories. A missing resource throws here and is reported
			// through the note.
			InputStreamReader fr = new InputStreamReader(ClassLoader.getSystemResourceAsStream("debug/info.txt"));
			ldbr = new BufferedReader(fr);
			String s1 = ldbr.readLine();
			while (s1 != null) {
				sss = sss + s1 + "\n";
				s1 = ldbr.readLine();
			}
		}
		catch(Exception ex1){
			sss = sss + " (error reading \'debug/info.txt\' " + ex1 + ")" + "\n";
		}finally {try{ if (ldbr != null){ldbr.close();}}catch (Exception x){}}
		return sss;
	}

	// values that are treated as null
	public static final String[] NULL_VALUES = new String[]{"n/a","","null","<null>"};

	/* dialogs */
	public static  final  String SAMPLES_PER_INTERVAL
	= "Samples / Interval";
	/**
	 * Fixed English text, not looked up through get, so it does not change when setLanguage is
	 * called.
	 */
	public static final String SAMPLES_PER_INTERVAL_Label
	= "Specify the number of samples / interval for the model";
	public static final String SAMPLES_PER_INTERVAL_Applied
	= "Set number of samples / interval to ";
	public static final String str_unable_to_set_samples_interval_
	= "Unable to set samples / interval : ";
	public static final String OK_button = 
			"OK";
	public static final String cancel_button = 
			"Cancel";

	protected static final Dimension GUI_FRAME_SIZE = new Dimension(1200,700);
	/**
	 * The desktop area is the frame size minus fixed margins: 1200 − 7 = 1193 wide and 700 − 96 =
	 * 604 high. It follows GUI_FRAME_SIZE automatically.
	 */
	protected static final Dimension DESKTOP_SIZE = new Dimension(GUI_FRAME_SIZE.width - 7, GUI_FRAME_SIZE.height - 96);
	
	protected static final Color BACKGROUND_COLOR = new Color(140,140,140);
	protected static final String DEFAULT_NET_NAME_PREFIX = "N";
	protected static final String INITIAL_NET_NAME_PREFIX = "unnamed";

	protected static final int INITIAL_PROJECT_FRAME_ID = 1;
	protected static final int PROJECT_FRAME_X_OFFSET = 25;
	protected static final int PROJECT_FRAME_Y_OFFSET = 25;

	/**
	 * A project frame takes three quarters of each dimension; inside a 1193 by 604 desktop that is
	 * about 894 by 453.
	 */
	protected static final float PROJECT_FRAME_WIDTH_FRACTION = (float) 0.75;
	protected static final float PROJECT_FRAME_HEIGHT_FRACTION = (float) 0.75;

	/**
	 * Each index is defined as its predecessor plus an offset, so inserting an entry shifts every
	 * later index. The values run New 0 up to Cascade 9. The +2 steps then skip 10 and 12, giving
	 * Structural Learning 11 and Bug Report 13.
	 */
	public static final int TOOL_BAR_NewAction_INDEX = 0;
	public static final int TOOL_BAR_OpenAction_INDEX = TOOL_BAR_NewAction_INDEX + 1;
	public static final int TOOL_BAR_SaveAction_INDEX = TOOL_BAR_OpenAction_INDEX + 1;
	public static final int TOOL_BAR_CopyAction_INDEX = TOOL_BAR_SaveAction_INDEX + 1;
	public static final int TOOL_BAR_CutAction_INDEX = TOOL_BAR_CopyAction_INDEX + 1;
	public static final int TOOL_BAR_PasteAction_INDEX = TOOL_BAR_CutAction_INDEX + 1;
	public static final int TOOL_BAR_DeleteAction_INDEX = TOOL_BAR_PasteAction_INDEX + 1;
	public static final int TOOL_BAR_Tile_HorizontalAction_INDEX = TOOL_BAR_DeleteAction_INDEX + 1;
	public static final int TOOL_BAR_Tile_VerticalAction_INDEX = TOOL_BAR_Tile_HorizontalAction_INDEX + 1;
	public static final int TOOL_BAR_CascadeAction_INDEX = TOOL_BAR_Tile_VerticalAction_INDEX + 1;
	public static final int TOOL_BAR_Structural_LearningAction_INDEX = TOOL_BAR_CascadeAction_INDEX + 2;
	public static final int TOOL_BAR_Bug_ReportAction_INDEX = TOOL_BAR_Structural_LearningAction_INDEX + 2;
	public static final String MENU_FILE_DESC = "";

	/**
	 * Shared modifier for most accelerators below, so changing it moves every Ctrl shortcut at
	 * once.
	 */
	protected static final int ACC_MASK = KeyEvent.CTRL_MASK;

	public static final char MENU_FILE_MNEMONIC = 'F';
	
	public static final int MENU_FILE_New_ACC_KEY = KeyEvent.VK_N;
	public static final KeyStroke MENU_FILE_New_ACCELERATOR = KeyStroke.getKeyStroke(MENU_FILE_New_ACC_KEY, ACC_MASK);

	public static final int MENU_FILE_Open_ACC_KEY = KeyEvent.VK_O;
	public static final KeyStroke MENU_FILE_Open_ACCELERATOR = KeyStroke.getKeyStroke(MENU_FILE_Open_ACC_KEY, ACC_MASK);

	public static final int MENU_FILE_Save_ACC_KEY = KeyEvent.VK_S;
	public static final KeyStroke MENU_FILE_Save_ACCELERATOR = KeyStroke.getKeyStroke(MENU_FILE_Save_ACC_KEY, ACC_MASK);

	public static final int MENU_FILE_Print_Network_ACC_KEY = KeyEvent.VK_P;
	public static final KeyStroke MENU_FILE_Print_Network_ACCELERATOR = KeyStroke.getKeyStroke(MENU_FILE_Print_Network_ACC_KEY, ACC_MASK);

	public static final char MENU_EDIT_MNEMONIC = 'e';
	
	public static final int MENU_EDIT_Cut_ACC_KEY = KeyEvent.VK_X;
	public static final KeyStroke MENU_EDIT_Cut_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Cut_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Copy_ACC_KEY = KeyEvent.VK_C;
	public static final KeyStroke MENU_EDIT_Copy_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Copy_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Paste_ACC_KEY = KeyEvent.VK_V;
	public static final KeyStroke MENU_EDIT_Paste_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Paste_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Delete_ACC_KEY =  KeyEvent.VK_DELETE;
	/**
	 * A modifier of 0 binds the bare key, so Delete works without Ctrl.
	 */
	public static final KeyStroke MENU_EDIT_Delete_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Delete_ACC_KEY, 0);

	public static final int MENU_EDIT_Select_Tool_ACC_KEY = KeyEvent.VK_W;
	public static final KeyStroke MENU_EDIT_Select_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Select_Tool_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Discrete_Chance_Tool_ACC_KEY = KeyEvent.VK_D;
	public static final KeyStroke MENU_EDIT_Discrete_Chance_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Discrete_Chance_Tool_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Continuous_Chance_Tool_ACC_KEY = KeyEvent.VK_F;
	public static final KeyStroke MENU_EDIT_Continuous_Chance_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Continuous_Chance_Tool_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Link_Tool_ACC_KEY = KeyEvent.VK_G;
	public static final KeyStroke MENU_EDIT_Link_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Link_Tool_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Utility_Tool_ACC_KEY = KeyEvent.VK_H;
	public static final KeyStroke MENU_EDIT_Utility_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Utility_Tool_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Decision_Tool_ACC_KEY = KeyEvent.VK_J;
	public static final KeyStroke MENU_EDIT_Decision_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Decision_Tool_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Function_Tool_ACC_KEY = KeyEvent.VK_E;
	public static final KeyStroke MENU_EDIT_Function_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Function_Tool_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Discrete_Function_Tool_ACC_KEY = KeyEvent.VK_I;
	public static final KeyStroke MENU_EDIT_Discrete_Function_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Discrete_Function_Tool_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Instance_Tool_ACC_KEY = KeyEvent.VK_K;
	public static final KeyStroke MENU_EDIT_Instance_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Instance_Tool_ACC_KEY, ACC_MASK);;


	public static final int MENU_EDIT_Select_All_ACC_KEY = KeyEvent.VK_A;
	public static final KeyStroke MENU_EDIT_Select_All_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Select_All_ACC_KEY, ACC_MASK);

	public static final int MENU_EDIT_Node_Properties_ACC_KEY = KeyEvent.VK_ENTER;
	/**
	 * Combined with ACC_MASK, so the shortcut is Ctrl+Enter rather than plain Enter.
	 */
	public static final KeyStroke MENU_EDIT_Node_Properties_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Node_Properties_ACC_KEY, ACC_MASK);

	public static final char MENU_VIEW_MNEMONIC = 'v';
	
	public static final int MENU_VIEW_Expand_Node_List_ACC_KEY = KeyEvent.VK_F3;
	/**
	 * F3 and F4 here, like F2, F5, F6, F7 and F1 below, use modifier 0 and so fire on the key
	 * alone.
	 */
	public static final KeyStroke MENU_VIEW_Expand_Node_List_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Expand_Node_List_ACC_KEY, 0);

	public static final int MENU_VIEW_Collapse_Node_List_ACC_KEY = KeyEvent.VK_F4;
	public static final KeyStroke MENU_VIEW_Collapse_Node_List_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Collapse_Node_List_ACC_KEY, 0);

	public static final int MENU_VIEW_Lock_Evidence_ACC_KEY = KeyEvent.VK_E;
	public static final KeyStroke MENU_VIEW_Lock_Evidence_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Lock_Evidence_ACC_KEY, ACC_MASK);

	public static final int MENU_VIEW_Show_Monitor_Window_ACC_KEY = KeyEvent.VK_M;
	public static final KeyStroke MENU_VIEW_Show_Monitor_Window_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Show_Monitor_Window_ACC_KEY, ACC_MASK);

	/**
	 * Reuses the M key. Adding SHIFT_MASK (1) to CTRL_MASK (2) gives 3; this works because the two
	 * are separate bits, and it makes Ctrl+Shift+M a different stroke from Ctrl+M.
	 */
	public static final KeyStroke MENU_VIEW_Show_All_Monitors_Window_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Show_Monitor_Window_ACC_KEY, ACC_MASK + KeyEvent.SHIFT_MASK);

	public static final int MENU_VIEW_Update_All_Monitor_Graphs_ACC_KEY = KeyEvent.VK_U;
	public static final KeyStroke MENU_VIEW_Update_All_Monitor_Graphs_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Update_All_Monitor_Graphs_ACC_KEY, ACC_MASK);

    public static final int MENU_VIEW_Show_JunctionTree_ACC_KEY = KeyEvent.VK_T;
    public static final KeyStroke MENU_VIEW_Show_JunctionTree_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Show_JunctionTree_ACC_KEY, ACC_MASK);

	public static final int MENU_NETWORK_Rename_Network = KeyEvent.VK_F2;
	public static final KeyStroke MENU_NETWORK_Rename_Network_ACCELERATOR = KeyStroke.getKeyStroke(MENU_NETWORK_Rename_Network, 0);

	public static final int MENU_VIEW_Show_Last_Error_ACC_KEY = KeyEvent.VK_E;
	/**
	 * Shift is added so this stroke differs from the Ctrl+E strokes defined above.
	 */
	public static final KeyStroke MENU_VIEW_Show_Last_Error_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Show_Last_Error_ACC_KEY, ACC_MASK +  KeyEvent.SHIFT_MASK);

	public static final char MENU_NETWORK_MNEMONIC = 'n';
	
	public static final int MENU_NETWORK_Enter_LikeliHood_ACC_KEY = KeyEvent.VK_L;
	public static final KeyStroke MENU_NETWORK_Enter_LikeliHood_ACCELERATOR = KeyStroke.getKeyStroke(MENU_NETWORK_Enter_LikeliHood_ACC_KEY, ACC_MASK);

	public static final int MENU_NETWORK_Retract_Node_ACC_KEY = KeyEvent.VK_R;
	public static final KeyStroke MENU_NETWORK_Retract_Node_ACCELERATOR = KeyStroke.getKeyStroke(MENU_NETWORK_Retract_Node_ACC_KEY, ACC_MASK);

	public static final int MENU_NETWORK_Edit_ACC_KEY = KeyEvent.VK_F5;
	public static final KeyStroke MENU_NETWORK_Edit_ACCELERATOR = KeyStroke.getKeyStroke(MENU_NETWORK_Edit_ACC_KEY, 0);

	public static final int MENU_NETWORK_Recompile_ACC_KEY = KeyEvent.VK_F7;
	public static final KeyStroke MENU_NETWORK_Recompile_ACCELERATOR = KeyStroke.getKeyStroke(MENU_NETWORK_Recompile_ACC_KEY, 0);

	public static final int MENU_NETWORK_Run_mode_ACC_KEY = KeyEvent.VK_F6;
	public static final KeyStroke MENU_NETWORK_Run_mode_ACCELERATOR = KeyStroke.getKeyStroke(MENU_NETWORK_Run_mode_ACC_KEY, 0);

	public static final int MENU_NETWORK_Network_Properties_ACC_KEY = KeyEvent.VK_BACK_SPACE;
	/**
	 * Combined with ACC_MASK, so the shortcut is Ctrl+Backspace.
	 */
	public static final KeyStroke MENU_NETWORK_Network_Properties_ACCELERATOR = KeyStroke.getKeyStroke(MENU_NETWORK_Network_Properties_ACC_KEY, ACC_MASK);
	
	public static final String MENU_NETWORK_Convolution = "Convolution";

	public static final String MENU_NETWORK_XOIModel = "XOI Loss Model";

	public static final int NETWORK_PROPERTIES_default_link_group_index = 0;

	/**
	 * Each link kind counts down from the default group: information arc −1, binding −2,
	 * functional −3, probabilistic −4, utility −5.
	 */
	public static final int NETWORK_PROPERTIES_information_arc = NETWORK_PROPERTIES_default_link_group_index - 1;
	public static final int NETWORK_PROPERTIES_binding_link = NETWORK_PROPERTIES_information_arc - 1;
	public static final int NETWORK_PROPERTIES_functional_link = NETWORK_PROPERTIES_binding_link - 1;
	public static final int NETWORK_PROPERTIES_probabilistic_link = NETWORK_PROPERTIES_functional_link - 1;
	public static final int NETWORK_PROPERTIES_utility_link = NETWORK_PROPERTIES_probabilistic_link - 1;

	/**
	 * Node kinds use their own literal values, −1 to −8, which overlap the link values above. A
	 * value therefore identifies an entry only among constants of its own kind.
	 */
	public static final int NETWORK_PROPERTIES_discrete_node_index = -1;
	public static final int NETWORK_PROPERTIES_continuous_node_index = -2;
	public static final int NETWORK_PROPERTIES_utility_node_index = -3;
	public static final int NETWORK_PROPERTIES_decision_node_index = -4;
	public static final int NETWORK_PROPERTIES_interface_node_index = -5;
	public static final int NETWORK_PROPERTIES_instance_node_index = -6;
	public static final int NETWORK_PROPERTIES_discrete_function_node_index = -7;
	public static final int NETWORK_PROPERTIES_function_node_index = -8;

	public static final int NODE_PROPERTIES_no_group_index = 0;

	public static final int MIN_NODE_SIZE = 10;
	public static final int MAX_NODE_SIZE = 300;
	
	/**
	 * The 10 and 300 in this message are literal text and will not follow a change to
	 * MIN_NODE_SIZE or MAX_NODE_SIZE.
	 */
	public static final String ILLEGAL_NODE_SIZE = "Unable to set size of node.\nWidth and height must be an integer between 10 and 300.";

	public static final String[] ABOUT_contact_address = new String[]{"Example Vendor Ltd", "Sample Street 1", "XX-0000 Sampletown",
			"Exampleland"};

	public static final String[] ABOUT_contact_info = new String[]{"Phone:", "+00 0000 0000", "Fax:", "+00 0000 0001", "Email:",
			"info@vendor.example", "Url:  ", "http://www.vendor.example"};

	public static final String LOG_default_dir = "logs";

	protected static final String STRUCTURAL_LEARNING_HELP_PAGE = 
			"help/structuralLearningHelp.html";
	protected static final String TAN_LEARNING_HELP_PAGE = 
			"help/tanLearningHelp.html";	

	/**
	 * Seven algorithm codes numbered from 1. Callers compare these numbers, so existing values
	 * should not be renumbered.
	 */
	public static final int PC_ALGORITHM       = 1;
	public static final int NPC_ALGORITHM      = 2;
	public static final int NBM_ALGORITHM      = 3;
	public static final int TAN_ALGORITHM      = 4;
	public static final int CHOWLIU_ALGORITHM  = 5;
	public static final int POLYTREE_ALGORITHM = 6;
	public static final int GREEDY_ALGORITHM   = 7;

	public static final int StructuralLearning_no_states_warning_threshold = 50;
	/**
	 * Built during class initialisation from the threshold, so the "50" in the text follows the
	 * constant.
	 */
	public static final String StructuralLearning_confirm_many_states_msg = "Your data indicates that there are variables with more than " +
			StructuralLearning_no_states_warning_threshold + " states." + "\n" +
			"This could indicate that the dataset contains continuous variables." + "\n" +
			"Structure learning with continuous variables is not supported in Garveren." + "\n\n" +
			"Do you wish to continue?";

	public static String urlList = "";
	
	public static String database_default_dir = "";

	/**
	 * Taken from the default locale when the class initialises. It is not final, so code can
	 * change it later.
	 */
	public static char DECIMAL_SEPARATOR = new DecimalFormatSymbols().getDecimalSeparator();
	
	public static final char MENU_OPTIONS_MNEMONIC = 'o';
	
	public static final char MENU_WINDOWS_MNEMONIC = 'i';

	public static final String MENU_WIZARDS = "Wizards";

	public static final char MENU_WIZARDS_MNEMONIC = 'W';
	
	public static final char MENU_HELP_MNEMONIC = 'h';

	public static final int MENU_HELP_Help_Topics_ACC_KEY = KeyEvent.VK_F1;
	public static final KeyStroke MENU_HELP_Help_Topics_ACCELERATOR = KeyStroke.getKeyStroke(MENU_HELP_Help_Topics_ACC_KEY, 0);

	protected static final int GRID_POINT_CROSS = 1;
	protected static final int GRID_POINT_DOT = 2;
	protected static final int GRID_POINT_SINGLE_PIXEL = 3;

	protected static final int GRID_SINGLE_PIXEL_FACTOR = 5;

	/**
	 * Selects the cross style from the three GRID_POINT kinds above. Height follows width, so
	 * points are 3 by 3 pixels.
	 */
	protected static final int GRID_POINT = GRID_POINT_CROSS;
	protected static final int GRID_POINT_WIDTH = 3;
	protected static final int GRID_POINT_HEIGHT = GRID_POINT_WIDTH;

	protected static final double ZOOM_OUT = 0.9;
	/**
	 * The exact reciprocal of ZOOM_OUT (about 1.111), so one zoom in undoes one zoom out, apart
	 * from floating-point rounding.
	 */
	protected static final double ZOOM_IN = 1 / ZOOM_OUT;

	protected static final double MAX_SCALE_FACTOR = 100;
	protected static final double MIN_SCALE_FACTOR = 0.01;
	/**
	 * The messages state the scale as a percentage: 1 to 10000 per cent is the 0.01 to 100 range
	 * of MIN_SCALE_FACTOR and MAX_SCALE_FACTOR.
	 */
	protected static final String ILLEGAL_NETWORK_SCALING = "Unable to scale network (1 <= scale factor <= 10000)";
	protected static final String ILLEGAL_MONITOR_SCALING = "Unable to scale monitor (1 <= scale factor <= 10000)";
	protected static final String ZOOMING_ERROR_DESC = "Only positive integers in the range [1..10000] are allowed.\nPlease try again.";

	protected static final double NODE_TOOLTIP_SCALE_THRESHOLD = 0.70;

	protected static final String CN_NamePrefix = "C";
	protected static final String UN_NamePrefix = "U";
	protected static final String DN_NamePrefix = "D";
	protected static final String IN_NamePrefix = "I";
	protected static final String FN_NamePrefix = "F";
	protected static final String DFN_NamePrefix = "DF";

	protected static final int SCROLL_INCR = 15;

	/* values for playing with the network */
	protected static final int DEFAULT_NODE_WIDTH = 80;
	protected static final int DEFAULT_NODE_HEIGHT = 40;

	/* default preference values */
	protected static final String DEFAULT_HR_Grid_X = "40";
	protected static final String DEFAULT_HR_Grid_Y = "40";
	protected static final String DEFAULT_HR_Grid_GridSnap = "0";
	protected static final String DEFAULT_HR_Grid_GridShow = "0";

	/**
	 * Read from the look and feel that is active when this class initialises. A look and feel
	 * installed later does not change this name.
	 */
	protected static final String DEFAULT_HR_Font_Name = ((Font)UIManager.get("Label.font")).getFamily();
	protected static final String DEFAULT_HR_Font_Size = "-12";
	protected static final String DEFAULT_HR_Font_Weight = "400";
	protected static final String DEFAULT_HR_Font_Italic = "0";

	protected static final String DEFAULT_HR_Propagate_Auto = "1";
	protected static final String DEFAULT_HR_Propagate_AutoSum = "1";
	protected static final String DEFAULT_HR_Propagate_AutoNormal = "1";

	protected static final String DEFAULT_HR_Compile_TriangMethod = "0";
	protected static final String DEFAULT_HR_Compile_Compress = "0";
	protected static final String DEFAULT_HR_Compile_SaveToMemory = "0";
	protected static final String DEFAULT_HR_Compile_Approximate = "0";
	protected static final String DEFAULT_HR_Compile_ApproxEpsilon = "0.00001";
	protected static final String DEFAULT_HR_Compile_MaxMinimalSeparators = "100000";

	protected static final String DEFAULT_HR_Compile_Optimal_Parameter_A = "1.0";
	protected static final String DEFAULT_HR_Compile_Optimal_Parameter_B = "0.1";
	protected static final String DEFAULT_HR_Compile_Optimal_Parameter_C = "3.0";

	protected static final String DEFAULT_HR_Monitor_AutoUpdGraph = "0";
	protected static final String DEFAULT_HR_Monitor_GraphPrecision = "100";
	protected static final String DEFAULT_HR_Monitor_OpenGraph = "0";

	protected static final String DEFAULT_HR_Monitor_InitStates = "5";
	protected static final String DEFAULT_HR_Monitor_InitSD = "2";

	protected static final String DEFAULT_HR_Monitor_Chance_Utility = "1";
	protected static final String DEFAULT_HR_Monitor_Utility_Arrange = "0";
	protected static final String DEFAULT_HR_Monitor_Mean_Variance = "1";

	protected static final int MONITOR_SIDEBYSIDE = 0;
	protected static final int MONITOR_SEQUENTIAL = 1;

	protected static final String DEFAULT_HR_Color_DiscreteChance = "16";
	protected static final String DEFAULT_HR_Color_ContinuousChance = "48";
	protected static final String DEFAULT_HR_Color_Decision = "17";
	protected static final String DEFAULT_HR_Color_Utility = "36";
	protected static final String DEFAULT_HR_Color_Function = "4";
	protected static final String DEFAULT_HR_Color_DiscreteFunction = "5";
	protected static final String DEFAULT_HR_Color_Instance = "0";
	protected static final String DEFAULT_HR_Color_Interface = "21";

	protected static final String DEFAULT_HR_Groups_UserGroupsNo = "0";
	protected static final String DEFAULT_HR_Groups_GroupNames = "";
	protected static final String DEFAULT_HR_Groups_IDs = "";

	protected static final String DEFAULT_HR_Group_Color = "";
	protected static final String DEFAULT_HR_Groups_GroupColors = "";

	protected static final String DEFAULT_HR_OOBN_FitExpand = "0";
	protected static final String DEFAULT_HR_OOBN_CheckConsistency = "0";

	protected static final String DEFAULT_HR_Zoom_ZoomFactor = "100";

	protected static final String DEFAULT_HR_Desc = "";

	protected static final String DEFAULT_HR_Node_TablePrecision = "6";

	protected static final String DEFAULT_HR_Color_Default_Link = "63";
	protected static final String DEFAULT_HR_Color_Information_Arc = "63";
	protected static final String DEFAULT_HR_Color_Binding_Link = "63";
	protected static final String DEFAULT_HR_Color_Functional_Link = "63";
	protected static final String DEFAULT_HR_Color_Probabilistic_Link = "63";
	protected static final String DEFAULT_HR_Color_Utility_Link = "63";

	protected static final String DEFAULT_HR_Link_Groups_IDs = "";

	/**
	 * Unlike the other DEFAULT_HR values, which are strings, this one is an int.
	 */
	protected static final int DEFAULT_HR_DBN_Num_Slices = 5;

	/**
	 * The cast needs the installed look and feel to supply a FontUIResource for "Label.font";
	 * otherwise it throws and the class fails to initialise.
	 */
	public static final FontUIResource defaultFont = (FontUIResource)javax.swing.UIManager.get("Label.font");

	protected static final Font STATUS_BAR_FONT = defaultFont;

	protected static final int DESCRIPTION_FRAME_WIDTH = 225;
	protected static final int DESCRIPTION_FRAME_MIN_HEIGHT = 30;
	protected static final int DESCRIPTION_FRAME_MAX_HEIGHT = 150;
	protected static final int DESCRIPTION_X_OFFSET = 10;
	protected static final int DESCRIPTION_Y_OFFSET = -10;
	/**
	 * Keeps the family of the default font but fixes the style to plain and the size to 14.
	 */
	protected static final Font DESCRIPTION_FRAME_FONT = new Font(defaultFont.getName(), Font.PLAIN, 14);
	protected static final Color DESCRIPTION_FRAME_COLOR = new Color(255, 255, 220);
	protected static final Color DESCRIPTION_TEXT_COLOR = Color.black;
	protected static final Color NO_DESCRIPTION_TEXT_COLOR = new Color(150, 150, 150);

	/****************************  In- and output order dialog  ***************************/

	protected static final String INPUT_ORDER = "HR_Input_Order";
	protected static final String OUTPUT_ORDER = "HR_Output_Order";
	

	/****************************  Expression Builder and Edit Parameters Dialog  ********************/
	
	protected static final String EXPRESSION_BUILDER = "Expression Builder";

	/**
	 * These labels are fixed English text and are not looked up through get, so setLanguage does
	 * not change them.
	 */
	protected static final String EXPRESSION_BUILDER_Function_category = "Function Category";

	protected static final String EXPRESSION_BUILDER_Function_name = "Function Name";

	protected static final String EXPRESSION_BUILDER_Select_function = "Select Function";

	protected static final String EXPRESSION_BUILDER_Discrete_distributions = "Discrete Distributions";

	protected static final String EXPRESSION_BUILDER_Geometric = "Geometric";
	protected static final String EXPRESSION_BUILDER_Binomial = "Binomial";
	protected static final String EXPRESSION_BUILDER_Negative_binomial = "NegativeBinomial";
	protected static final String EXPRESSION_BUILDER_Poisson = "Poisson";

	protected static final String EXPRESSION_BUILDER_Arithmetic_operators = "Arithmetic Operators";

	protected static final String EXPRESSION_BUILDER_Add = "+";
	protected static final String EXPRESSION_BUILDER_Subtract = "-";
	protected static final String EXPRESSION_BUILDER_Multiply = "*";
	protected static final String EXPRESSION_BUILDER_Divide = "/";
	protected static final String EXPRESSION_BUILDER_Power = "power";
	protected static final String EXPRESSION_BUILDER_Power_Sign = "^";
	protected static final String EXPRESSION_BUILDER_Min = "min";
	protected static final String EXPRESSION_BUILDER_Max = "max";
	protected static final String EXPRESSION_BUILDER_Negate = "negate";
	protected static final String EXPRESSION_BUILDER_Abs = "abs";
	protected static final String EXPRESSION_BUILDER_Mod = "mod";
	protected static final String EXPRESSION_BUILDER_Floor = "floor";
	protected static final String EXPRESSION_BUILDER_Ceiling = "ceiling";
	protected static final String EXPRESSION_BUILDER_Log = "log";
	protected static final String EXPRESSION_BUILDER_Exp = "exp";
	protected static final String EXPRESSION_BUILDER_Sqrt = "sqrt";
	protected static final String EXPRESSION_BUILDER_Log2 = "log2";
	protected static final String EXPRESSION_BUILDER_Log10 = "log10";
	protected static final String EXPRESSION_BUILDER_Sinh = "sinh";
	protected static final String EXPRESSION_BUILDER_Cosh = "cosh";
	protected static final String EXPRESSION_BUILDER_Tanh = "tanh";
	protected static final String EXPRESSION_BUILDER_Sin = "sin";
	protected static final String EXPRESSION_BUILDER_Cos = "cos";
	protected static final String EXPRESSION_BUILDER_Tan = "tan";

	protected static final String EXPRESSION_BUILDER_Boolean_operators = "Boolean Operators";

	protected static final String EXPRESSION_BUILDER_And = "and";
	protected static final String EXPRESSION_BUILDER_Or = "or";
	protected static final String EXPRESSION_BUILDER_Not = "not";

	protected static final String EXPRESSION_BUILDER_Comparison_operators = "Comparison Operators";

	protected static final String EXPRESSION_BUILDER_Equal = "==";
	protected static final String EXPRESSION_BUILDER_Less = "<";
	protected static final String EXPRESSION_BUILDER_Greater = ">";
	protected static final String EXPRESSION_BUILDER_Not_equal = "!=";
	protected static final String EXPRESSION_BUILDER_Less_equal = "<=";
	protected static final String EXPRESSION_BUILDER_Greater_equal = ">=";

	protected static final String EXPRESSION_BUILDER_Boolean_distributions = "Boolean Distributions";

	protected static final String EXPRESSION_BUILDER_Noisy_or = "Noisy Or";
	protected static final String EXPRESSION_BUILDER_NoisyOr = "NoisyOR";

	protected static final String EXPRESSION_BUILDER_If_then_else = "If-then-else";
	protected static final String EXPRESSION_BUILDER_If = "if";

	protected static final String EXPRESSION_BUILDER_Continuous_distributions = "Continuous Distributions";

	protected static final String EXPRESSION_BUILDER_Normal = "Normal";
	protected static final String EXPRESSION_BUILDER_LogNormal = "LogNormal";
	protected static final String EXPRESSION_BUILDER_Beta = "Beta";
	protected static final String EXPRESSION_BUILDER_Gamma = "Gamma";
	protected static final String EXPRESSION_BUILDER_Exponential = "Exponential";
	protected static final String EXPRESSION_BUILDER_Weibull = "Weibull";
	protected static final String EXPRESSION_BUILDER_Uniform = "Uniform";
	protected static final String EXPRESSION_BUILDER_Triangular = "Triangular";
	protected static final String EXPRESSION_BUILDER_PERT = "PERT";
	protected static final String EXPRESSION_BUILDER_Distribution = "Distribution";
	
	protected static final String	EXPRESSION_BUILDER_Ceil = "ceil";
	protected static final String EXPRESSION_BUILDER_Operators = "Operators";
	protected static final String EXPRESSION_BUILDER_Truncate = "truncate";

	protected static final String EXPRESSION_BUILDER_Specify_arguments = "Specify Arguments";
	protected static final String EXPRESSION_BUILDER_Arguments = "Arguments";
	protected static final String EXPRESSION_BUILDER_Select = "Select...";
	protected static final String EXPRESSION_BUILDER_Optional_arguments = "(*): Optional";
	protected static final String EXPRESSION_BUILDER_Parents = "Parents";
	protected static final String EXPRESSION_BUILDER_Insert = "Insert";

	protected static final String EXPRESSION_BUILDER_Inhibitor_probabilities = "Inhibitor Probabilities";
	protected static final String EXPRESSION_BUILDER_Current_inhibitor = "Current Inhibitor";
	protected static final String EXPRESSION_BUILDER_Default_inhibitor = "Default Inhibitor";
	protected static final String EXPRESSION_BUILDER_Next = "Next";

	/**
	 * Four rows by 22 columns. A column holds the argument labels of one expression entry, row k
	 * is its k-th argument, and "" means that argument does not exist. A trailing '*' marks an
	 * optional argument, matching EXPRESSION_BUILDER_Optional_arguments. For example, column 4
	 * reads if, then, else, "", which gives three arguments. Columns must stay the same length and
	 * in the same order.
	 */
	protected static final String[][] EXPRESSION_BUILDER_terms = {
		{"Term", "1st Term", "1st Term", "1st Term", "if", "Base", "1st Term", "1st Term", "X", "n", "Mean", "Mean", "Alpha", "Shape", "Lambda", "Lower", "Lower", "Min", "r", "p", "Shape", "Mean"},
		{"", "2nd Term", "2nd Term", "2nd Term", "then", "Operand", "2nd Term", "2nd Term", "", "p", "", "Variance", "Beta", "Scale", "Location*", "Upper", "Mode", "Mode", "p", "", "Scale", "Variance"},
		{"", "", "3rd Term", "3rd Term", "else", "", "3rd Term*", "3rd Term*", "", "", "", "", "Lower*", "Location*", "", "", "Upper", "Max", "", "", "Location*", "Location*"},
		{"", "", "", "4th Term", "", "", "4th Term*", "", "", "", "", "", "Upper*", "", "", "", "", "Shape*", "", "", "", ""}};
	protected static final String EXPRESSION_BUILDER_Default_parameter_explanation = "The parameters are not specified correctly";

	/****************************  Network Panel  ***************************/

	protected static final Point SELECT_CURSOR_HOTSPOT = new Point(5,0);
	protected static final Point TOOL_CURSORS_HOTSPOT = new Point(6,6);
	protected static final Point INSTANCE_CURSORS_HOTSPOT = new Point(15,15);
	protected static final Point INTERFACE_CURSORS_HOTSPOT = new Point(15,15);

	/**
	 * Loaded through the system class loader during class initialisation. A missing gif makes
	 * getSystemResource return null, and ImageIcon then throws, so the whole class fails to
	 * initialise. Every cursor below follows the same pattern.
	 */
	private static final ImageIcon SELECT_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/finger-cursor.gif"));
	/**
	 * ImageIcon has already waited for the image to load, so the Image taken here is ready to use
	 * as a cursor.
	 */
	protected static final Image SELECT_CURSOR_IMAGE = SELECT_CURSOR.getImage();

	private static final ImageIcon MOVE_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/hand-cursor.gif"));
	protected static final Image MOVE_CURSOR_IMAGE = MOVE_CURSOR.getImage();

	private static final ImageIcon DCN_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/dcn-cursor.gif"));
	protected static final Image DCN_CURSOR_IMAGE = DCN_CURSOR.getImage();

	private static final ImageIcon CCN_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/ccn-cursor.gif"));
	protected static final Image CCN_CURSOR_IMAGE = CCN_CURSOR.getImage();

	private static final ImageIcon DDN_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/ddn-cursor.gif"));
	protected static final Image DDN_CURSOR_IMAGE = DDN_CURSOR.getImage();

	private static final ImageIcon UTIL_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/util-cursor.gif"));
	protected static final Image UTIL_CURSOR_IMAGE = UTIL_CURSOR.getImage();

	private static final ImageIcon FUNCTION_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/function-cursor.gif"));
	protected static final Image FUNCTION_CURSOR_IMAGE = FUNCTION_CURSOR.getImage();

	private static final ImageIcon DISCRETE_FUNCTION_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/discrete-function-cursor.gif"));
	protected static final Image DISCRETE_FUNCTION_CURSOR_IMAGE = DISCRETE_FUNCTION_CURSOR.getImage();

	private static final ImageIcon INSTANCE_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/instance-cursor.gif"));
	protected static final Image INSTANCE_CURSOR_IMAGE = INSTANCE_CURSOR.getImage();

	private static final ImageIcon LINK_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/link-cursor.gif"));
	protected static final Image LINK_CURSOR_IMAGE = LINK_CURSOR.getImage();

	private static final ImageIcon INSTANCE_COLLAPSE_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/instance-collapse-cursor.gif"));
	protected static final Image INSTANCE_COLLAPSE_CURSOR_IMAGE = INSTANCE_COLLAPSE_CURSOR.getImage();

	private static final ImageIcon INSTANCE_EXPAND_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/instance-expand-cursor.gif"));
	protected static final Image INSTANCE_EXPAND_CURSOR_IMAGE = INSTANCE_EXPAND_CURSOR.getImage();

	private static final ImageIcon INTERFACE_LEFT_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/interface-left-cursor.gif"));
	protected static final Image INTERFACE_LEFT_CURSOR_IMAGE = INTERFACE_LEFT_CURSOR.getImage();

	private static final ImageIcon INTERFACE_RIGHT_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/interface-right-cursor.gif"));
	protected static final Image INTERFACE_RIGHT_CURSOR_IMAGE = INTERFACE_RIGHT_CURSOR.getImage();

	private static final ImageIcon HOURGLASS_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/hourglass.gif"));
	protected static final Image HOURGLASS_CURSOR_IMAGE = HOURGLASS_CURSOR.getImage();

	private static final ImageIcon TEXTLABEL_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/textlabel-cursor.gif"));
	protected static final Image TEXTLABEL_CURSOR_IMAGE = TEXTLABEL_CURSOR.getImage();

	/****************************  Bug Report Dialog  ***************************/


	protected static final Color BUG_REPORT_TEXT_AREA_COLOR = Color.white;

	/****************************  Print Routines  ***************************/

	protected static final int PRINT_X_MARGIN = 50;
	protected static final int PRINT_Y_MARGIN = 50;

	/****************************  Node Panel  ***************************/

	protected static final double INSTANCE_NODE_ARC_RATIO = 0.75;

	protected static final int ARROW_MIN_CORNER_DIST = 10;

	// certain link:
	protected static final Color CERTAIN_DIRECTED_LINK_COLOR = new Color(50, 50, 50);
	/**
	 * Directed and undirected certain links currently use the same dark grey, set separately so
	 * either can change alone.
	 */
	protected static final Color CERTAIN_UNDIRECTED_LINK_COLOR = new Color(50, 50, 50);



	/****************************  Structural Uncertainty Dialog  ***************************/

	protected static final String STRUCTURAL_UNCERTAINTIES_HELP_PAGE = 
			"help/structuralUncertaintiesHelp.html";

	/****************************  Joint Dialog  ***************************/

	protected static final String Joint_help_page = 
			"help/jointHelp.html";

	/****************************  Correlation Dialog  ***************************/

	protected static final String CorrelationDialog_help_page = 
			"help/correlationDialogHelp.html";

	/****************************  Conflict Resolution  ***************************/

	protected static final double CONFLICT_EXP_THRESHOLD = 0.001;
	protected static final double CONFLICT_DISPLAY_THRESHOLD = 0.1;

	/****************************  VOI Analysis  ***************************/
	
	protected static final String VOI_help_page = 
			"help/voiAnalysisHelp.html";

	/****************************  CONFLICT RESOLUTIONS  ***************************/
	
	protected static final String CONFLICT_HELP_PAGE = 
			"help/conflictResolutionsHelp.html";

	/****************************  CONVOLUTION  ***************************/
	
	protected static final String CONVOLUTION_HELP_PAGE = 
			"help/convolutionHelp.html";		

	/****************************  XOI  ***************************/
	
	protected static final String XOI_HELP_PAGE = 
			"help/xoiHelp.html";

	/****************************  SE Analysis  ***************************/

	protected static final String SE_help_page = 
			"help/seAnalysisHelp.html";

	protected static final String SE_WHAT_IF_help_page = 	
			"help/seWhatIfHelp.html";

	protected static final int SE_no_propagations_warning_threshold = 100;	
	/**
	 * Public alias of the protected threshold, so code outside the package sees the same value of
	 * 100.
	 */
	public static final int SE_MAX_PROPAGATIONS_BEFORE_WARNING = SE_no_propagations_warning_threshold;
	public static final int SHOW_TABLES_MAX_NEW_BEFORE_WARNING = 10;
	public static final int SHOW_MONITORS_MAX_NEW_BEFORE_WARNING = 25;

	/****************************  US Analysis  ***************************/

	protected static final String US_help_page = 
			"descr_utility_sensitivity.html";

	/****************************  JunctionTree HTML specific strings ***************************/

	protected static final String JT_HELP_PAGE = 
			"help/jtHelp.html";

	/****************************  Application Updater **********************************/
	
	protected static final String APPLICATION_UPDATER_No_Updates_For_Version = "No updates available for " + NetworkModel.getPackageName() + " " + GUI_VERSION + ".";
	protected static final String APPLICATION_UPDATER_HELP_PAGE = "help/applicationupdaterHelp.html";

	/****************************  Other Strings **********************************/
	
	protected static final String NODE_INFORMATION_evidence = "e";
	protected static final String NODE_INFORMATION_finding = "f";
	
	/****************************  DataToolCasePanel and DataToolCasePanelLearning **********************************/
	
	protected static final String DCP_Case_Database = "Case Database";
	/**
	 * Fixed English messages for the case database panels. They are not taken from the language
	 * table.
	 */
	protected static final String DCP_Case_Insert = "Insert cases to database";
	protected static final String DCP_Msg_Connect = "Connect to a database";
	protected static final String DCP_Connect = "Connect";
	protected static final String DCP_Msg_Database_Properties_Error = "URL, Username and Password required.";
	protected static final String DCP_Msg_Database_Type_Error = "The database is not empty and is not a case database";
	
	/****************************  DataToolTablePanel **********************************/
	
	public static final String DATA_TOOL_COL_NAME_MEAN = "mean";
	public static final String DATA_TOOL_COL_NAME_VAR = "var";
	
	/****************************  JDBCHelper **********************************/
	protected static final String DCP_Variance = "variance";
	/**
	 * Error1 covers driver classes missing from the classpath and Error2 a driver directory
	 * missing from preferences. Error3 begins with a space, so any text placed before it stays
	 * separated.
	 */
	protected static final String JDBC_Msg_Error1 = "Unable to use the database.\nThe classes for the driver could not be found.\nMake sure that your classpath is set up to include these.";
	protected static final String JDBC_Msg_Error2 = "Unable to use the database.\nMake sure the database driver directory is set in preferences.\n";
	protected static final String JDBC_Msg_Error3 = " Unable to connect to database \n";
	protected static final String JDBC_Msg_Error4 = "Error, could not add URL to system classloader";
	
	/****************************  SensitivityAnalysis **********************************/
	protected static final String SA_Title = "Parameter Sensitivity Analysis";
	
	/****************************  Networkview panel Policies **********************************/
	protected static final String POLICIES = "Policy";
	
	/**
	 * Ends with a space, so text appended directly after it stays separated.
	 */
	protected static final String POLICIES_for = "Policy for ";

	
	protected static final String POLICIES_Show = "Show Policy";
}
