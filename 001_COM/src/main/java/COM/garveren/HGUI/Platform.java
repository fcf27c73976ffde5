/*
 * Detects once, at class load, which API variant the native library reports, the host OS, the
 * processor word size and whether the JVM passes JavaCheck. Each result is stored as a public
 * final flag that the rest of the GUI reads, and none can change afterwards. The variant flags
 * come from substrings of the native ID and can overlap: several may be true, and regular is true
 * only when none is. The static block ends by logging summary.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.NetworkModel;

/**
Platform: According to the modes of operation the GARVEREN platform is initialized.

 */
public class Platform
{
    public static final boolean openness;
    public static final boolean amidst;
    public static final boolean selsus;
    public static final boolean viewer;
    public static final boolean regular;
    public static final boolean windows;
    public static final boolean linux;
    public static final boolean mac;
    public static final boolean bit32;
    public static final boolean bit64;

    public static final boolean jvmOk;

    public static final String hgapi_binary_build_ID = "API BuildID is a promised HAPI Feature" ;

	public static final String APIID;
	public static final String JVM;
	public static final String JVM_VERSION;

	static
	{
		// touch NetworkModel before querying the native id
		NetworkModel.INFINITY();

		APIID = NetworkModel.getNativeID();

		JVM = System.getProperty("java.vm.name");
		JVM_VERSION = System.getProperty("java.version");

		// Matching is a case-insensitive substring search; for example, an ID containing Viewer
		// sets viewer.
		boolean isOpenness = APIID.toLowerCase().contains("openness");
		boolean isAmidst = APIID.toLowerCase().contains("amidst");
		boolean isSelsus = APIID.toLowerCase().contains("selsus");
		boolean isViewer = APIID.toLowerCase().contains("viewer");

		openness = isOpenness;
		amidst = isAmidst;
		selsus = isSelsus;
		viewer = isViewer;
		regular = ! (isOpenness || isAmidst || isSelsus || isViewer);

		String OS = (System.getProperty("os.name")).trim().toLowerCase();

		windows = OS.indexOf("win") >= 0;
		// mac is also true whenever the mrj.version property is set, whatever os.name says.
		mac = System.getProperty("mrj.version") != null || OS.indexOf("mac") >= 0;
		linux = OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0;

		// Only the suffix of os.arch is checked, so an arch such as arm matches neither test and
		// leaves both flags false.
		bit32 = (System.getProperty("os.arch")).endsWith("86");   // 32-bit: x86 or i386
		bit64 = (System.getProperty("os.arch")).endsWith("64");   // 64-bit: x86_64 or amd64

		jvmOk = JavaCheck.jvmIsOk();

        // This must stay last, because summary reads every flag, and a static final read before
        // its assignment would show its default value.
        d.println(Platform.summary());

	}   //  static
    
    
    public static String summary() 
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "Platform: " + "regular = " + regular  + "\n");
        sb.append( "Platform: " + "openness = " + openness  + "\n");
        sb.append( "Platform: " + "amidst = " + amidst  + "\n");
        sb.append( "Platform: " + "selsus = " + selsus  + "\n");
        sb.append( "Platform: " + "viewer = " + viewer  + "\n");
        sb.append( "Platform: " + "windows = " + windows  + "\n");
        sb.append( "Platform: " + "linux = " + linux  + "\n");
        sb.append( "Platform: " + "mac = " + mac  + "\n");
        sb.append( "Platform: " + "bit32 = " + bit32  + "\n");
        sb.append( "Platform: " + "bit64 = " + bit64  + "\n");
        sb.append( "Platform: " + "jvm = " + JVM  + "\n");
        sb.append( "Platform: " + "jvm version = " + JVM_VERSION  + "\n");
        sb.append( "Platform: " + "apiID = " + APIID  + "\n");
        sb.append( "Platform: " + "hgapi_binary_build_ID = " + hgapi_binary_build_ID  + "\n");         

        return sb.toString();       
    }


}   //  Platform
