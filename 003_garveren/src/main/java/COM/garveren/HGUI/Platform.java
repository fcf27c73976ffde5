/*
 * Computes once, when the class is first used, fixed flags for the product variant, operating
 * system and processor width. It also records the file and MD5 fingerprint of the loaded HAPI
 * native library. It forces that library to load and reads the class loader's list of loaded
 * library names by reflection. It then sets a variant flag for each name substring found and
 * hashes each file whose name has a HAPI or HGAPI prefix. The results are logged through
 * d.println.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.NetworkModel;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Vector;

public class Platform {
  public  static final boolean
    openness,
    amidst,
    selsus,
    viewer,
    windows,
    linux,
    mac,
    bit32,
    bit64;

  public static final File   hgapi_binary;
  public static final String hgapi_binary_MD5;

  static {
    // make sure the HAPI native library has been loaded
    NetworkModel.INFINITY();

    ArrayList<File> loadedLibraries = null;

    // Reads a private JDK field by reflection. If that fails, the stack trace is printed and
    // loadedLibraries stays null, so every variant flag stays false, hgapi_binary stays null and
    // the MD5 string stays empty.
    try {
      Field field = ClassLoader.class.getDeclaredField("loadedLibraryNames");
      field.setAccessible(true);
      Vector<String> v = (Vector) field.get(ClassLoader.getSystemClassLoader());
      loadedLibraries = new ArrayList<File>();
      for (String s : v)
        loadedLibraries.add(new File(s));
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    boolean  _openness          = false,
             _amidst            = false,
             _selsus            = false,
             _viewer            = false;

    File        _hgapi_binary   = null;
    StringBuilder _hgapi_binary_MD5 = new StringBuilder();

    // detect the product variant from the loaded libraries and fingerprint the HAPI binary
    if (loadedLibraries != null)
      for (File file : loadedLibraries) {
        String name = file.getName();
        if (name.contains("openness")) _openness = true;
        if (name.contains("amidst"  )) _amidst   = true;
        if (name.contains("selsus"  )) _selsus   = true;
        if (name.contains("viewer"  )) _viewer   = true;

        // When several library files match, the last one in the list wins; its hash replaces any
        // earlier one because the builder is cleared before appending.
        if (fileIsSomeGarverenAPI(name)) {

          _hgapi_binary = file;

          FileInputStream is = null;

          try {
            is = new FileInputStream(file);

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buff = new byte[4096];

            int len = 0;
            // read returns -1 at end of file, which ends the loop; a read of zero bytes adds
            // nothing.
            while (len >= 0) {
              len = is.read(buff);
              if (len > 0)
                md.update(buff, 0, len);
            }

            _hgapi_binary_MD5.setLength(0);
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving a 32-character
            // string.
            for (byte b : md.digest())
              _hgapi_binary_MD5.append(String.format("%02x", b));
          }
          catch (Exception e) {
            d.log(e);
          }
          finally {
            try {
              is.close();
            }
            catch (Exception e) {
              d.log(e);
            }
          }
        }
      }

    hgapi_binary     = _hgapi_binary;
    hgapi_binary_MD5 = _hgapi_binary_MD5.toString();

    openness           = _openness;
    amidst             = _amidst;
    selsus             = _selsus;
    viewer             = _viewer;

    String os_name = System.getProperty("os.name").trim().toLowerCase();
    // Plain substring tests on the lowercased os.name, so more than one of these flags can be true
    // at once.
    windows     = (os_name.indexOf("win") >= 0);
    mac         = (System.getProperty("mrj.version") != null) || (os_name.indexOf("mac") >= 0);
    linux       = (os_name.indexOf("nix") >= 0) || (os_name.indexOf("nux") >= 0);
    // An os.arch ending in 86, as with x86, sets bit32, and one ending in 64, as with amd64, sets
    // bit64; other architectures leave both false.
    bit32       = System.getProperty("os.arch").endsWith("86");
    bit64       = System.getProperty("os.arch").endsWith("64");

    d.println("Platform: openness = " + Platform.openness);
    d.println("Platform: amidst = " + Platform.amidst);
    d.println("Platform: selsus = " + Platform.selsus);
    d.println("Platform: viewer = " + Platform.viewer);
    d.println("Platform: windows = " + Platform.windows);
    d.println("Platform: linux = " + Platform.linux);
    d.println("Platform: mac = " + Platform.mac);
    d.println("Platform: bit32 = " + Platform.bit32);
    d.println("Platform: bit64 = " + Platform.bit64);
    d.println("Platform: hgapi_binary = " + Platform.hgapi_binary);
    d.println("Platform: hgapi_binary_MD5 = " + Platform.hgapi_binary_MD5);
  }

  private final static boolean fileIsSomeGarverenAPI(String filename) {
    // Prefix match on the bare file name, so libhapi.so matches through the libhapi prefix.
    return filename.startsWith("hapi"    )
      || filename.startsWith("hgapi"   )
      || filename.startsWith("libhapi" )
      || filename.startsWith("libhgapi")
      || filename.startsWith("xhapi"   )
      || filename.startsWith("xhgapi"  )
      || filename.startsWith("libxhapi" )
      || filename.startsWith("libxhgapi" );
  }
}
