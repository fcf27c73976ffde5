/*
 * Contract for a window that holds a DataMatrix, a GarverenMenu and a title, and that takes menu
 * items added at run time. Each IDynamicMenuItem names its top-level menu and its label, and
 * supplies the action to run.
 */
package COM.garveren.DataTool;

import COM.garveren.UI.GarverenMenu;

public interface DataMatrixFrame {

    public interface IDynamicMenuItem {
        public String getTopPanelMenuName();
        public String getName();
        public void run();
    }

    public DataMatrix matrix();

    public GarverenMenu menu();

    public void addDefaultMenues();

    public void setTitle(String title);

    public void mergeWith();

    public void addDynamicMenuItem(IDynamicMenuItem item);

    public void dispose();

    public String getTitle();
}
