/*
 * Declares what a data matrix window must offer to shared helpers: its matrix, menu and project,
 * title and lifecycle calls, save tracking, a database module and dynamic menu items.
 * IDynamicMenuItem gives a menu name, an item name and an action to run.
 */
package COM.garveren.DataTool;

import COM.garveren.HGUI.GarverenProject;
import COM.garveren.UI.GarverenMenu;

public interface DataMatrixFrame {
	DataMatrix matrix();
	GarverenMenu menu();
	GarverenProject getProject();
	void addDefaultMenues();
	void setTitle(String s);
	void mergeWith();
	void closeOrMinimize();
	void cleanUpContext();
	void  dispose();
	String getTitle();
	boolean isModified();
	void setSaved();
	boolean doIncludeSQLPanel();	
	DataMatrixFrame getFrameInOppositeFloatingMode();
	void setDatabaseModule(DatabaseModule module);
	void addDynamicMenuItem(IDynamicMenuItem dynItem);

	public static interface IDynamicMenuItem {
		/**
		 * Add menu under top panel menu with this name.
		 */
		public String getTopPanelMenuName();
		public String getName();
		public void run();
	}
}
