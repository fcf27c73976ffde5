/*
 * Image and document file-name suffixes, each holding its dotted extension string.
 */
package COM.garveren.HGUI;

public enum FileSuffixes {

	PNG(".png"),
	GIF(".gif"),
	PDF(".pdf"),
	JPG(".jpg"),
	SVG(".svg");
	
	private final String value;
	
	private FileSuffixes(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
