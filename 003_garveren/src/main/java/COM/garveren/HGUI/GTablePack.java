/*
 * A panel that keeps a list of GTable instances and a list of Reloadable sources. refresh calls
 * reloadSource on each source in list order. When a source throws ExceptionGarveren, its stack
 * trace is printed and the loop moves on to the next source.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;

import javax.swing.JPanel;

public class GTablePack extends JPanel {
	public final ArrayList<GTable> tables;
	private final ArrayList<Reloadable> reloadableSources;

	protected GTablePack(ArrayList<GTable> tables, ArrayList<Reloadable> reloadableSources) {
		super();
		this.tables = tables;
		this.reloadableSources = reloadableSources;
	}

	public void refresh() {
		for (Reloadable reloadable : reloadableSources) {
			try {
				reloadable.reloadSource();
			} catch (ExceptionGarveren e) {
				e.printStackTrace();
			}
		}
	}
	
	static public interface Reloadable {
		void reloadSource() throws ExceptionGarveren;
	}
}
