/*
 * Immutable pairing of a label text with a numeric position on an axis.
 */
package COM.garveren.DataTool.Analysis;

public class AxisLabel {
	public final String name;
	public final double position;
	
	public AxisLabel(String name, double position){
		this.name = name;
		this.position = position;
	}
}
