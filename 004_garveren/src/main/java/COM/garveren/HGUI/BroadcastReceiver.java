package COM.garveren.HGUI;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is repsponsible for downloading new messages, updates and binary updates.
 */
public class BroadcastReceiver {
	
	public static final int OS_UNKNOWN = -1;
	public static final int OS_WINDOWS = 0;
	public static final int OS_LINUX   = 1;
	public static final int OS_SOLARIS = 2;
	public static final int OS_MAC     = 3;


	/**
	 * This interface is simply a tagging interface, expressing that this is
	 * some kind of broadcast.
	 */
	static public interface Broadcast {
	}

	
	/**
	 * Retrieves the list of broadcasts from the provided URL.
	 * 
	 * @param url The URL to read from.
	 * @param version The current version of GARVEREN, used to filter the received broadcasts.
	 * @param build The current GARVEREN build number.
	 * @param order The number of broadcast messages that have previously been received.
	 * @param packageName The GARVEREN package name.
	 * @param platform The target platform. See OS_* constants.
	 * @param files The file list (handles so we can calculate md5) 
	 * @return A vector contain the broadcast messages, or null is an error occurred.
	 */
	
	static public Vector<Broadcast> getBroadcasts(String url, String version, int build, int order, String packageName, int platform, Vector<File> files) {
		
		int safetyCount = 0;
		while (safetyCount<5) {
			
			InputStream in = null;
			FTPClient ftp = null;			
			
			try {
				
				// Open the URL
				
				URL theUrl = new URL(url);
				if (theUrl.getProtocol().toLowerCase().equals("ftp")) {
					String host = theUrl.getHost();
					String path = theUrl.getPath();
					String file = path.substring(path.lastIndexOf('/')+1);
					String dir = path.substring(0, path.lastIndexOf('/'));
					ftp = new FTPClient();
					ftp.connect(host, 21, "anonymous", "anonymous");
					if (dir.length()>0) {
						ftp.cwd(dir);
					}
					ftp.bin();
					in = ftp.retr(file, 10000);
				} else {
					in = theUrl.openStream();
				}
				
				// Read the XML document, without resolving external entities
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document document = factory.newDocumentBuilder().parse(in);
				
				// Create the list of broadcasts.
				
				Vector<Broadcast> broadcasts = new Vector<Broadcast>();
				
				// Check for alternative location
				
				NodeList locationsForm = document.getElementsByTagName("Location");
				int locCount = locationsForm.getLength();
				for (int i=0; i<locCount; i++) {
					String loc = null;
					try {
						Location location = new BroadcastReceiver.Location((Element)locationsForm.item(i));
						loc = location.url;
					} catch (Exception e) {
					}
					if (loc!=null) {
						url = loc;
						throw new Exception("Retrying with new URL: "+url);
					}
				}				
				
				// List all messages
				
				NodeList messageForm = document.getElementsByTagName("Message");
				int msgCount = messageForm.getLength();
				for (int i=0; i<msgCount; i++) {
					try {
						Message m = new BroadcastReceiver.Message((Element)messageForm.item(i));
						if (m.order>order) {
							boolean msgOkForThisPlatform = false;
							for (String t: m.targetVersions) {
								if (t.equals(version)) {
									for (int p: m.targetPlatforms) {
										if (p==platform) {
											msgOkForThisPlatform = true;
										}
									}
								}
							}
							if (msgOkForThisPlatform) {
								broadcasts.add(m);
							}
						}
					} catch (Exception e) {
					}
				}
				
				// Sort the messages
				
				Collections.sort(broadcasts, new Comparator<Broadcast>() {
					
					public int compare(Broadcast o1, Broadcast o2) {						
						return ((Message)o1).order-((Message)o2).order;
					}
					
					public boolean equals(Object obj) {
						return obj==this;
					}
				});
				
				// Check if there's an update
				
				boolean foundUpdate = false;
				if (build>0) {
					Update update = null;
					NodeList updateForm = document.getElementsByTagName("Update");
					int updateCount = updateForm.getLength();
					for (int i=0; i<updateCount; i++) {
						try {
							BroadcastReceiver.Update u = new BroadcastReceiver.Update((Element)updateForm.item(i));
							if (u.targetVersion.equals(version) && u.buildNumber>build) {
								if (update==null || u.buildNumber>update.buildNumber) {
									update = u;
								}
							}
						} catch (Exception e) {						
						}
					}
					if (update!=null) {
						broadcasts.add(update);
						foundUpdate = true;
					}
				}
				
				// Check if there's a binary update
				
				if (foundUpdate==false && files!=null && platform!=OS_UNKNOWN && build>0) {					
					NodeList binForm = document.getElementsByTagName("BinaryUpdate");
					int binCount = binForm.getLength();
					for (int i=0; i<binCount; i++) {
						try {
							BroadcastReceiver.BinaryUpdate u = new BroadcastReceiver.BinaryUpdate((Element)binForm.item(i));
							if (u.targetVersion.equals(version) 
									&& u.packageName.equals(packageName) 
									&& u.targetPlatform==platform) {
								
								// We have a potential match. Now check the MD5.
								
								for (File f: files) {
									if (f.getName().toLowerCase().equals(u.fileName.toLowerCase())) {
										u.targetFile = f;
									}
								}
								
								if (u.targetFile!=null) {
									FileInputStream localStream = new FileInputStream(u.targetFile);
									MessageDigest md5 = MessageDigest.getInstance("MD5");
									byte[] outbuffer = new byte[1024];
									int offset = 0;
									while (offset>=0) {
										offset = localStream.read(outbuffer);
										if (offset>0) {
											md5.update(outbuffer, 0, offset);
										}
									}
									localStream.close();
									byte[] md5Raw = md5.digest();
									String localMD5 = Downloader.convertToHex(md5Raw);
									if (u.MD5.equals(localMD5)) {
										// The local file and the update is the same.
										// Nothing to do here... 
									} else {
										// The local file and the update is not the same.
										// An update is ready...
										broadcasts.add(u);
										break;
									}
								}
							}
						} catch (Exception e) {
						}
					}
				}
				
				return broadcasts;
				
			} catch (Exception ex) {
				safetyCount++;
			} finally {
				try {
					if (ftp!=null) ftp.disconnect();
					in.close();
				} catch (Exception e) {
				}
			}
		}
		
		return null;
	}

	/**
	 * A class representing the result of parsing the broadcast XML and containing
	 * a possible update.
	 */
	static public class Update implements Broadcast {

		/**
		 * The GARVEREN version that this update is targeted towards. 
		 */
		public String targetVersion;
		
		/**
		 * The build number, used to decide if this update is the most new one.
		 */
		public int buildNumber;
		
		/**
		 * The URL to download update from.
		 */
		public String url;

		/**
		 * The MD5 checksum used for the update.
		 */
		public String MD5;

		/**
		 * The broadcasted text.
		 */
		public String text;
		
		/**
		 * Constructs an Update from the provided XML.
		 * @param e The XML element.
		 * @throws Exception Thrown if some values are missing.
		 */
		public Update(Element e) throws Exception {
			
			boolean foundTargetVersion = false;		
			boolean foundBuildNumber = false;
			boolean foundURL = false;
			boolean foundMD5 = false;
			boolean foundText = false;
			
			NodeList nodes = e.getChildNodes();			
			int count = nodes.getLength();
			
			for (int n=0; n<count; n++) {
				Node node = nodes.item(n);
				Node value = node.getFirstChild();
				String nodeName = node.getNodeName();
				String nodeValue = value!=null?value.getNodeValue():null;
				
				if (nodeName.equals("TargetVersion")) {
					this.targetVersion = nodeValue;
					foundTargetVersion = true;
				}
				if (nodeName.equals("BuildNumber")) {
					this.buildNumber = Integer.parseInt(nodeValue);
					foundBuildNumber = true;
				}
				if (nodeName.equals("Url")) {
					this.url = nodeValue;
					foundURL = true;
				}
				if (nodeName.equals("MD5")) {
					this.MD5 = nodeValue;
					foundMD5 = true;
				}
				if (nodeName.equals("Text")) {
					this.text = nodeValue;
					foundText = true;
				}
			}
			
			if (!foundTargetVersion || !foundBuildNumber || !foundURL || !foundMD5 || !foundText) {
				throw new Exception("Cannot construct update, some details are missing.");
			}
		}	
		
		/**
		 * Returns a Downloader object that can be used to download this update.
		 * @return The Downloader object. 
		 */
		public Downloader getDownloader() {
			try {
				return new Downloader(url, MD5);
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * A class representing the result of parsing the broadcast XML and containing
	 * a possible binary update.
	 */
	static public class BinaryUpdate implements Broadcast {

		/**
		 * The GARVEREN version that this update is targeted towards.
		 */
		public String targetVersion;

		/**
		 * The package name.
		 */
		public String packageName;

		/**
		 * The target OS. See OS_* values.
		 */
		public int targetPlatform;

		/**
		 * The file name.
		 */
		public String fileName;
		
		/**
		 * The URL to download update from.
		 */
		public String url;

		/**
		 * The MD5 checksum.
		 */
		public String MD5;

		/**
		 * The text to show 
		 */
		public String text;

		/**
		 * The target file on disk.
		 */
		public File targetFile = null;
		
		/**
		 * Constructs an BinaryUpdate from the provided XML.
		 * @param e The XML element.
		 * @throws Exception Thrown if some values are missing.
		 */
		public BinaryUpdate(Element e) throws Exception {
						
			boolean foundTargetVersion = false;
			boolean foundPackageName = false;
			boolean foundTargetPlatform = false;
			boolean foundFileName = false;
			boolean foundURL = false;
			boolean foundMD5 = false;
			boolean foundText = false;
			
			NodeList nodes = e.getChildNodes();			
			int count = nodes.getLength();
			
			for (int n=0; n<count; n++) {
				Node node = nodes.item(n);
				Node value = node.getFirstChild();
				String nodeName = node.getNodeName();
				String nodeValue = value!=null?value.getNodeValue():null;
				
				if (nodeName.equals("TargetVersion")) {
					this.targetVersion = nodeValue;
					foundTargetVersion = true;
				} else if (nodeName.equals("PackageName")) {
					this.packageName = nodeValue;
					foundPackageName = true;
				} else if (nodeName.equals("TargetPlatform")) {
					foundTargetPlatform = true;
					if (nodeValue.equals("WINDOWS")) {
						this.targetPlatform = OS_WINDOWS;
					} else if (nodeValue.equals("LINUX")) {
						this.targetPlatform = OS_LINUX;
					} else if (nodeValue.equals("SOLARIS")) {
						this.targetPlatform = OS_SOLARIS;
					} else if (nodeValue.equals("MAC")) {
						this.targetPlatform = OS_MAC;
					} else {
						foundTargetPlatform = false;
					}
				} else if (nodeName.equals("FileName")) {
					this.fileName = nodeValue;
					foundFileName = true;
				}
				
				if (nodeName.equals("Url")) {
					this.url = nodeValue;
					foundURL = true;
				} else if (nodeName.equals("MD5")) {
					this.MD5 = nodeValue;
					foundMD5 = true;
				} else if (nodeName.equals("Text")) {
					this.text = nodeValue;
					foundText = true;
				}
			}
			
			if (!foundTargetVersion || !foundPackageName || !foundTargetPlatform || !foundFileName || !foundURL || !foundMD5 || !foundText) {
				throw new Exception("Cannot construct update, some details are missing.");
			}			
		}	
		
		/**
		 * Returns a Downloader object that can be used to download this binary update.
		 * @return The Downloader object. 
		 */
		public Downloader getDownloader() {
			try {
				return new Downloader(url, MD5);
			} catch (Exception e) {
				return null;
			}
		}
	}
	
	/**
	 * A class representing a Broadcast Message.
	 */
	static public class Message implements Broadcast {
		
		/**
		 * The GARVEREN version that this message is targeted towards.
		 */
		public String[] targetVersions;
		
		/**
		 * The GARVEREN platform that this message is targeted towards. Use the
		 * OS_??? values.
		 */
		public int[] targetPlatforms;
		
		/**
		 * The order of the messages, used to decide if this message is a new
		 * one or not.
		 */
		public int order;
		
		/**
		 * The actual broadcasted message.
		 */
		public String text;
		
		/**
		 * Constructs a Message from the provided XML.
		 * @param e The XML element.
		 * @throws Exception Thrown if some values are missing.
		 */
		public Message(Element e) throws Exception {
			
			boolean foundTargetVersion = false;
			boolean foundTargetPlatform = false;
			boolean foundOrder = false;
			boolean foundText = false;
			
			NodeList nodes = e.getChildNodes();			
			int count = nodes.getLength();
			
			int foundTargetVersionCount = 0;
			int foundTargetPlatformCount = 0;
			
			// First run through the non-array values and count
			// the arrays.
			
			for (int n=0; n<count; n++) {
				Node node = nodes.item(n);
				Node value = node.getFirstChild();
				String nodeName = node.getNodeName();
				String nodeValue = value!=null?value.getNodeValue():null;
				
				if (nodeName.equals("Order")) {
					this.order = Integer.parseInt(nodeValue);
					foundOrder = true;
				}
				
				if (nodeName.equals("Text")) {
					this.text = nodeValue;
					foundText = true;
				}
				
				if (nodeName.equals("TargetVersion")) {
					foundTargetVersionCount++;
					foundTargetVersion = true;
				}
				
				if (nodeName.equals("TargetPlatform")) {
					foundTargetPlatformCount++;
					foundTargetPlatform = true;
				}				
			}
			
			// Create the arrays
			
			if (foundTargetVersionCount>0) {
				this.targetVersions = new String[foundTargetVersionCount];
				int index = 0;
				for (int n=0; n<count; n++) {
					Node node = nodes.item(n);
					Node value = node.getFirstChild();
					String nodeName = node.getNodeName();
					String nodeValue = value!=null?value.getNodeValue():null;
					if (nodeName.equals("TargetVersion")) {
						this.targetVersions[index++] = nodeValue;
					}
				}
			}
			
			if (foundTargetVersionCount>0) {
				this.targetPlatforms = new int[foundTargetPlatformCount];
				int index = 0;
				for (int n=0; n<count; n++) {
					Node node = nodes.item(n);
					Node value = node.getFirstChild();
					String nodeName = node.getNodeName();
					String nodeValue = value!=null?value.getNodeValue():null;
					if (nodeName.equals("TargetPlatform")) {
						if (nodeValue.equals("WINDOWS")) {
							this.targetPlatforms[index++] = OS_WINDOWS;
						} else if (nodeValue.equals("LINUX")) {
							this.targetPlatforms[index++] = OS_LINUX;
						} else if (nodeValue.equals("SOLARIS")) {
							this.targetPlatforms[index++] = OS_SOLARIS;
						} else if (nodeValue.equals("MAC")) {
							this.targetPlatforms[index++] = OS_MAC;						
						} else {
							// foundTargetPlatform is ignored
							this.targetPlatforms[index++] = OS_UNKNOWN;
						}
					}
				}
			}
			
			if (!foundTargetVersion || !foundTargetPlatform || !foundOrder || !foundText) {
				throw new Exception("Cannot construct message, some details are missing.");
			}
			
		}		
	}
	
	/**
	 * A class representing a Broadcast Location. This is used to find alternative
	 * broadcasts location to use.
	 */
	static public class Location implements Broadcast {

		/**
		 * The URI of the alternative broadcast location to try.
		 */
		public String url;
		
		/**
		 * Constructs a Location from the provided XML.
		 * @param e The XML element.
		 * @throws Exception Thrown if some values are missing.
		 */
		public Location(Element e) throws Exception {
			
			boolean foundURL = false;
						
			NodeList nodes = e.getChildNodes();			
			int count = nodes.getLength();
			
			for (int n=0; n<count; n++) {
				Node node = nodes.item(n);
				Node value = node.getFirstChild();
				String nodeName = node.getNodeName();
				String nodeValue = value!=null?value.getNodeValue():null;
				
				if (nodeName.equals("URL")) {
					this.url = nodeValue;
					foundURL = true;
				}
			}
			
			if (!foundURL) {
				throw new Exception("Cannot construct message, some details are missing.");
			}
		}
	}
	
	/**
	 * This class is responsible for downloading a new version.
	 */
	static public class Downloader implements Runnable {
		
		public static final int READY = 0;
		public static final int DOWNLOADING = 1;
		public static final int CANCELLED = 2;
		public static final int COMPLETED = 3;
		public static final int ERROR = 4;
		
		private URL url;
		private String path;
		private String MD5;
		private Thread downloadThread; 
		private volatile boolean cancel = false; 
		private volatile int percentDownloaded = 0;
		private volatile String errorDescription = "";
		private volatile int count = 0;
		private Runnable callback;
		private volatile int status = READY;
		private boolean invoked = false;
		private long lastCallback = 0;

		/**
		 * Construct a new downloader for the provided URL.  
		 * @param url The URL to download.
		 * @param MD5 The expected MD5 checksum.
		 */
		protected Downloader(String url, String MD5) throws Exception {
			this.MD5 = MD5;
			this.url = new URL(url);
			this.path = this.url.getFile();
			this.path = this.path.substring(this.path.lastIndexOf('/')+1);
			this.path = this.path.substring(this.path.lastIndexOf('\\')+1);
			this.path = System.getProperty("java.io.tmpdir")+System.getProperty("file.separator")+this.path;
			String alternativePath = this.path;
			File file = new File(alternativePath);
			Random random = new Random(System.currentTimeMillis());
			while (file.exists()) {
				if (file.delete()==false) {
					alternativePath = this.path+"_"+random.nextInt(10000);
					file = new File(alternativePath);
				}
			}
			this.path = alternativePath;
		}
		
		/**
		 * Starts the download, calling the Runnable when done.
		 * @param callback A Runnable that is called when the download is done.
		 */
		public void startDownload(Runnable callback) {
			if (invoked) {
				return;
			}
			invoked = true;
			this.callback = callback;
			downloadThread = new Thread(this);
			downloadThread.start();
		}

		/**
		 * This method is responsible for downloading the actual file.
		 */
		public void run() {
			
			FileOutputStream out = null;
			
			FTPClient ftp = null;
			
			try {
				// This configures the download.
				
				final int MAX_CONSTANT = 6000;
				final int NEVER_SPLIT_FOR_MILISECONDS = 10*1000;
				final int RESTART_SO_TIMEOUT = 4000;
				
				status = DOWNLOADING;
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				out = new FileOutputStream(path);
				int i = 0;
				int read = 0;
				int totalSize = 0;				
				byte[] outbuffer = new byte[1024];
				boolean payAttentionToTimers = false;

				while (status==DOWNLOADING) {
					
					// Set when the transfer is dropped to be resumed on a new connection
					boolean split = false;
					InputStream in = null;
										
					try {				
						
						if (cancel) {
							status = CANCELLED;
							out.close();
							deleteFile(path);
							doCallback(true);							
							if (ftp!=null) ftp.disconnect();
							return;
						}
						
						in = null;
						boolean skip = true;
						
						if (url.getProtocol().toLowerCase().equals("ftp")) {
							String host = url.getHost();
							String path = url.getPath();
							String file = path.substring(path.lastIndexOf('/')+1);
							String dir = path.substring(0, path.lastIndexOf('/'));
							if (ftp==null) {
								ftp = new FTPClient();
							} else {
								ftp.disconnect();
							}
							ftp.connect(host, 21, "anonymous", "anonymous");
							if (dir.length()>0) {
								ftp.cwd(dir);
							}
							ftp.bin();
							totalSize = ftp.size(file);
							if (ftp.rest(count)) {
								payAttentionToTimers = true;
								skip = false;
							}
							in = ftp.retr(file, payAttentionToTimers ? RESTART_SO_TIMEOUT : 20*1000);
						} else {						
							URLConnection con = url.openConnection();
							if (con instanceof HttpURLConnection) {
								con.setReadTimeout(RESTART_SO_TIMEOUT);
								con.setRequestProperty("Range", "bytes=" + count + "-");
								if (((HttpURLConnection)con).getResponseCode()!=HttpURLConnection.HTTP_PARTIAL) {
									payAttentionToTimers = false;
									skip = true;
								} else {
									payAttentionToTimers = true;
									skip = false;
								}
							}
							if (totalSize<=0) {
								totalSize = con.getContentLength();
								doCallback(true);
							}
							in = con.getInputStream();
						}

						long startTime = System.currentTimeMillis();
						
						// Now we have an InputStream.
						// We need to discard (bytesDone) bytes. These have
						// previously been downloaded, so no good in downloading
						// them again...
						
						if (skip && count>0) {
							int skipRemaining = count;
							while (skipRemaining>0) {
								skipRemaining -= in.skip(skipRemaining);
								Thread.sleep(500);
								if (cancel) {
									status = CANCELLED;
									out.close();
									doCallback(true);
									if (ftp!=null) ftp.disconnect();
									try { in.close(); } catch (Exception e) {}
									deleteFile(path);									
									return;
								}
							}
						}
						
						long lastCheckTime = System.currentTimeMillis();
						int constantCheckCount = 0;
						
						// Download loop
						
						while ((read=in.read())!=-1) {
							
							if (cancel) {
								status = CANCELLED;
								out.close();
								doCallback(true);
								if (ftp!=null) ftp.disconnect();
								try { in.close(); } catch (Exception e) {}
								deleteFile(path);								
								return;
							}
							
							if (read!=-1) {
								outbuffer[i++] = (byte)read;
							}
							
							// If 'outbuffer' is full
							
							if (i==outbuffer.length) {
								out.write(outbuffer);
								md5.update(outbuffer);
								count += outbuffer.length;
								i = 0;
								if (totalSize > 0)
									percentDownloaded = (int)(100L*count/totalSize);
								doCallback(false);
							}
							
							// If the socket timeout timer is active
							if (payAttentionToTimers) {
								constantCheckCount++;
								long now = System.currentTimeMillis();
								if (now-lastCheckTime>=1000) {
									if (constantCheckCount<=MAX_CONSTANT && now-startTime>NEVER_SPLIT_FOR_MILISECONDS) {
										// Too few bytes in the last second; flush and resume on a new connection
										split = true;
										out.write(outbuffer, 0, i);
										md5.update(outbuffer, 0, i);
										count += i;
										i = 0;
										try { in.close(); } catch (Exception e) {}
										break;
									} else {
										constantCheckCount = 0;
										lastCheckTime = now;
									}
								}
							}
						}
						
						if (!split) {
							
							// Download completed.
							
							out.write(outbuffer, 0, i);
							md5.update(outbuffer, 0, i);
							count += i;
							i = 0;
							
							in.close();			
							if (ftp!=null) ftp.disconnect();
							
							out.close();
							
							percentDownloaded = 100;
							
							// Check MD5
							
							byte[] md5Raw = md5.digest();
							String localMD5 = convertToHex(md5Raw);
							if (MD5.equals(localMD5)) {
								// Checksum ok, this is ok.
								status = COMPLETED;
							} else {
								status = ERROR;
								errorDescription = "Checksum mis-match: "+MD5+" != "+localMD5+"\ntotalSize="+totalSize+"\ncount="+count;
							}
							
							doCallback(true);
							break;
						}
						
					} catch (IOException e) {
						if (cancel) {
							status = CANCELLED;
							doCallback(true);
							out.close();			
							deleteFile(path);
							return;
						} else if (e instanceof SocketTimeoutException) {
							// This problem is taken care of trough FTP REST
							// or just skipping over.
							out.write(outbuffer, 0, i);
							md5.update(outbuffer, 0, i);
							count += i;
							i = 0;
							try { in.close(); } catch (Exception closeEx) {}
						} else {
							throw e;
						}
					}
				}
				
			} catch (Exception ex) {
				
				try { if (out!=null) out.close(); } catch (Exception e) {}
				deleteFile(path);
				
				status = ERROR;
				errorDescription = "An error occured while downloading: "+ex.getMessage();
				if (ftp!=null) ftp.disconnect();				
				ex.printStackTrace();
				
				doCallback(true);				
			}
		}
		
		/**
		 * Deletes the file indicated by path, and ignores any failures.
		 * @param path The path of the file to delete.
		 */
		private void deleteFile(String path) {
			try {
				File f = new File(path);
				f.delete();
			} catch (Exception e) {				
			}
		}
		
		/**
		 * Converts an array of bytes into a lowercase hex string.
		 * @param data The data to convert.
		 * @return The hexadecimal representation of the provided byte data.
		 */
		private static String convertToHex(byte[] data) {
			
	        StringBuffer hexString = new StringBuffer();
	        
	        for (int i=0; i<data.length; i++) {
	            int halfbyte = (data[i] >>> 4) & 0x0F;
	            int two_halfs = 0;
	            do {
	                if ((0 <= halfbyte) && (halfbyte <= 9)) {
	                    hexString.append((char) ('0' + halfbyte));
	                } else {
		                hexString.append((char) ('a' + (halfbyte - 10)));
	                }	                
	                halfbyte = data[i] & 0x0F;
	            } while(two_halfs++ < 1);
	        }
	        
	        return hexString.toString();
		}
		
		/**
		 * Calls the callback Runnable, unless we called it very recently.
		 * @param flushOverride If true, the callback is always called.
		 */
		private void doCallback(boolean flushOverride) {
			if (flushOverride==false) {
				long now = System.currentTimeMillis();
				if (now-lastCallback<250) {
					return;
				} else {
					lastCallback = now;
				}
			}
			if (callback!=null) {
				callback.run();
			}
		}
		
		/**
		 * Returns the status of the download.
		 * @return The status; READY, DOWNLOADING, CANCELLED, COMPLETED or ERROR.
		 */
		public int getStatus() {
			return status;
		}
		
		/**
		 * Returns the number of bytes downloaded.
		 * @return The count, or bytes downloaded.
		 */
		public int getBytesDownloaded() {
			return count;
		}
		
		/**
		 * Returns the percentage of the file that is downloaded.
		 * @return A value between 0 and 100 (inclusive).
		 */
		public int getPercentDownloaded() {
			return percentDownloaded;
		}

		/**
		 * Returns a textual description of the error that occurred.
		 * @return The error text.
		 */
		public String getErrorDescription() {
			return errorDescription;
		}
		
		/**
		 * Cancels the download. 
		 */
		public void cancelDownload() {
			cancel = true;
		}
		
		/**
		 * This function returns the path where the downloaded file is stored.
		 * @return The path to the downloaded file.
		 */
		public String getPath() {
			return path;
		}
	}
	
	/*
	*************
	**         **
	** FTP API **
	**         **
	*************
	*/

	/**
	 * Simple class to do FTP calls.
	 */
	static public class FTPClient {
		
		private Socket socket;
		private Socket dataSocket = null;
		private String log = "";
		private BufferedReader reader = null;
		private BufferedWriter writer = null;
		
		/**
		 * Connects to a FTP server.
		 * 
		 * @param host
		 * @param port
		 * @param user
		 * @param password
		 * @throws IOException
		 */
		public synchronized void connect(String host, int port, String user, String password) throws IOException {
			
			if (socket!=null) {
				throw new IOException("FTP already connected.");
			}
			
			socket = new Socket(host, port);
			this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			this.writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			
			String response = readLine();
			if (!response.startsWith("220 ")) {
				throw new IOException(
						"Unknown response after connect: " + response + "\n" +
						"FTP LOG:\n" + this.log);
			}
			
			sendLine("USER " + user);
			response = readLine();
			if (!response.startsWith("331 ")) {
				throw new IOException(
						"Unknown response after user: " + response + "\n" +
						"FTP LOG:\n" + this.log);
			}
			
			sendLine("PASS " + password);
			response = readLine();
			if (!response.startsWith("230 ")) {
				throw new IOException(
						"Unknown response after pass: " + response + "\n" +
						"FTP LOG:\n" + this.log);
			}
		}
		
		/**
		 * Disconnects the FTP socket.
		 */
		public synchronized void disconnect() {
			try {
				sendLine("QUIT");
			} catch (Exception e) {				
			} finally {
				try { socket.close(); } catch (Exception e) {}
				try { dataSocket.close(); } catch (Exception e) {}
				log = "";
				socket = null;
				dataSocket = null;
			}
		}
		
		/**
		 * Change working directory.
		 * @param remoteFileName
		 * @throws IOException
		 */
		public synchronized boolean cwd(String remoteFileName) throws IOException {
			sendLine("CWD " + remoteFileName);
			String response = readLine();
			if (response.startsWith("250 ")) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Returns the file size.
		 * @param remoteFileName
		 * @throws IOException
		 */
		public synchronized int size(String remoteFileName) throws IOException {
			sendLine("SIZE " + remoteFileName);
			String response = readLine();
			if (!response.startsWith("213 ")) {
				throw new IOException(
						"Cannot get file status: " + response + "\n" +
						"FTP LOG:\n" + this.log);
			}
			try {
				return Integer.parseInt(response.substring(4));
			} catch (Exception e) {
				return 0;
			}
		}
		
		/**
		 * Skips (rest) remoteFileLen bytes.
		 * @param remoteFileLen
		 * @throws IOException
		 */
		public synchronized boolean rest(int remoteFileLen) throws IOException {
			sendLine("REST " + remoteFileLen);
			String response = readLine();
			if (response.startsWith("350 ")) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Downloads a file, returning an InputStream that corresponds to the 
		 * download stream.
		 * @param remoteFileName
		 * @throws IOException
		 */
		public synchronized InputStream retr(String remoteFileName, int soTimeout) throws IOException {

			sendLine("PASV");
			String response = readLine();
			
			if (!response.startsWith("227 ")) {
				throw new IOException(
						"Cannot enter passive mode: " + response + "\n" +
						"FTP LOG:\n" + this.log);
			}
			
			String ip = null;
			int port = -1;
			int opening = response.indexOf('(');
			int closing = response.indexOf(')', opening + 1);
			if (closing > 0) {
				String dataLink = response.substring(opening + 1, closing);
				StringTokenizer tokenizer = new StringTokenizer(dataLink, ",");
				try {
					ip = tokenizer.nextToken() + "." + tokenizer.nextToken() + "." + tokenizer.nextToken() + "." + tokenizer.nextToken();
					port = Integer.parseInt(tokenizer.nextToken()) * 256 + Integer.parseInt(tokenizer.nextToken());
				} catch (Exception e) {
					throw new IOException(
							"Cannot parse PASV response: " + response + "\n" +
							"FTP LOG:\n" + this.log);
				}
			}
			
			sendLine("RETR " + remoteFileName);
			
			if (dataSocket!=null) { 
				try { dataSocket.close(); } catch (Exception e) { }
			}
			dataSocket = new Socket(ip, port);
			dataSocket.setSoTimeout(soTimeout);

			response = readLine();
			
			if (!response.startsWith("150 ")) {
				throw new IOException(
					"Unexpected response: " + response + "\n" +
					"FTP LOG:\n" + this.log);
			}
			
			return new FTPInputStream(dataSocket.getInputStream(), this);
		}
		
		/**
		 * Changes the transfer mode to binary.
		 * @throws IOException
		 */
		public synchronized boolean bin() throws IOException {
			sendLine("TYPE I");
			String response = readLine();
			if (response.startsWith("200 ")) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Sends a line to the connected server.
		 * @param s
		 */
		private void sendLine(String s) throws IOException {
			if (socket==null) {
				throw new IOException("SimpleFTP is not connected.");
			}
			try {
				writer.write(s + "\r\n");
				writer.flush();
				// The password is kept out of the log
				this.log += "> "+(s.startsWith("PASS ") ? "PASS ****" : s)+"\n";
			} catch (IOException e) {
				socket = null;
				throw e;
			}
		}
		
		/**
		 * Reads a line from the connected server.
		 * @return The line read.
		 * @throws IOException
		 */
		private String readLine() throws IOException {
			String line = reader.readLine();
			this.log += "< "+line+"\n";
			return line;
		}

		/**
		 * A simple class for handling FTP InputStreams.
		 */
		private static class FTPInputStream extends InputStream {
			
			private InputStream in;
			private FTPClient ftpClient;
			private boolean endReached = false;
			
			public FTPInputStream(InputStream in, FTPClient ftpClient) {
				this.in = new BufferedInputStream(in);
				this.ftpClient = ftpClient;
			}

			public int read() throws IOException {
				int read = in.read();
				if (read==-1 && endReached==false) {
					endReached = true;
					ftpClient.readLine();
				}
				return read;
			}
		}
	}	
}
