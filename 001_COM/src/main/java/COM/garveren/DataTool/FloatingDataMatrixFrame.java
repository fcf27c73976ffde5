/*
 * Shows a data set in a DataMatrix inside a top-level dialog, optionally with a
 * DatabaseModulePanel above it, and registers the set with the given project. A checksum taken at
 * the end of construction and again in setSaved is the baseline for isModified. Closing goes
 * through closeOrMinimize: in project-frame mode the dialog only hides, otherwise cleanUpContext
 * deletes the data set and unregisters the frame from the main frame, and dispose runs the same
 * cleanup. getFrameInOppositeFloatingMode builds the internal-frame counterpart over the same data
 * set and moves its links across.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.DataMatrixPropagator;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.HGUI.GarverenGUIFrame;
import COM.garveren.HGUI.GarverenIcons;
import COM.garveren.HGUI.GarverenProject;
import COM.garveren.UI.ErrorHandler;
import COM.garveren.UI.GarverenMenu;
import COM.garveren.UI.GarverenMenuItem;
import COM.garveren.utils.GarverenChecksum;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Modeless dialog showing one data set in a DataMatrix. It can be swapped for an internal
 * frame over the same data set.
 */
public class FloatingDataMatrixFrame extends JDialog implements DataMatrixFrame {

	private static final long serialVersionUID = 1L;

	private final DataMatrix _matrix = new DataMatrix();
	private final GarverenMenu _menu = new GarverenMenu();

	/**
	 * Fixed at construction; when false, databaseModulePanel stays null.
	 */
	private final boolean includeSQL;
	/**
	 * Checksum of the frame when it was built or last marked saved.
	 */
	private long checkSum = 0;

	private DatabaseModulePanel databaseModulePanel = null;

	public FloatingDataMatrixFrame( String title, DataSet aDataSet, GarverenProject project ) {
		this(title, aDataSet, project, false);
	}

	public FloatingDataMatrixFrame( String title, DataSet aDataSet, GarverenProject project , boolean includeSQL) {
		// With no owner and MODELESS, the dialog leaves the other windows of the application usable;
		// its menus are added by the caller after construction.
		super((JFrame)null, title, Dialog.ModalityType.MODELESS);
		this.includeSQL=includeSQL;
		setTitle(title);
		setEnabled(true);
		setSize(400, 400);
		setMinimumSize(new Dimension(400, 400));
		setJMenuBar(menu());
		// In project-frame mode the close button does nothing by itself, leaving the decision to
		// the window listener below, which then only hides the dialog.
		if (Garveren.USEPROJECTFRAME) setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setIconImage(Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL("/icons/20px/"+GarverenIcons.GARVEREN.getValue())));

		matrix().setDataSet(aDataSet);
		// Checked first so that opening the same data set again does not add it to the project
		// twice.
		if (!project.getDataSets().contains(aDataSet)) {
			project.getDataSets().add(aDataSet);
		}

		add(BorderLayout.CENTER, matrix());
		if (includeSQL) {
			databaseModulePanel = new DatabaseModulePanel(matrix());
			add(BorderLayout.NORTH, databaseModulePanel);
		}

		final FloatingDataMatrixFrame meFloating = this;
		this.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				meFloating.closeOrMinimize();
			}
		});
		// Taken after the menu, matrix and SQL panel are in place, so a freshly built frame is not
		// reported as modified.
		checkSum = GarverenChecksum.evaluate(meFloating);
		setVisible(true);
	}

	public void addDefaultMenues() {
		DataMatrixFrameFunctions.addDefaultMenues(this);
	}

	public DataMatrix matrix() {
		return _matrix;
	}

	public GarverenMenu menu() {
		return _menu;
	}

	public GarverenProject getProject() {
		return GarverenGUIFrame.getInstance().getProjectOf(_matrix.getDataSet());
	}

	/**
	 * The "label: " prefix is added only outside project-frame mode and only if it is not already
	 * there, so passing the current title back does not double it: with label L, "sales" becomes
	 * "L: sales" and "L: sales" is kept. Null gives the bare label.
	 */
	public void setTitle(String title) {
		if (title == null) {
			super.setTitle(GarverenGUIConstants.get("DATA_Data_Frame"));
		} else {
			if (Garveren.USEPROJECTFRAME) super.setTitle(title); else	
				if (title.startsWith(GarverenGUIConstants.get("DATA_Data_Frame") + ": ")) {
					super.setTitle(title);
				} else {
					super.setTitle(GarverenGUIConstants.get("DATA_Data_Frame") + ": " + title );
				}

		}
	}

	public void mergeWith() {
		DataMatrixFrameFunctions.mergeWith(this);
	}

	/**
	 * Add a menu item in the top panel
	 */
	public void addDynamicMenuItem(final IDynamicMenuItem item) {
		menu().addGarverenMenu(item.getTopPanelMenuName(),
				new GarverenMenuItem() {

			// The label is read from the item each time the menu item is prepared.
			public void prepare () {
				setLabel(item.getName());
			}
			public void clicked () {
				item.run();
			}
		});
	}

	
	public void closeOrMinimize()
	{
		if (Garveren.USEPROJECTFRAME) {
			setVisible(false);
		} else {
			cleanUpContext();
		}
	}
	
	/**
	 * The data set is detached from the matrix before it is deleted. A failed deletion is reported
	 * but does not stop the frame from being removed from the main frame's lists, and the windows
	 * list is refreshed only when that removal returns true.
	 */
	public void cleanUpContext()
	{
		try {
			DataSet dataSet = this.matrix().getDataSet();
			this.matrix().setDataSet(null);
			if (dataSet!=null) {
				dataSet.delete();
			}			
		} catch (ExceptionGarveren he) {
			ErrorHandler.error(he);
		}
		boolean remove = Garveren.mainFrame.removeDataMatrixFrameFromWindowsList(this);
		if (remove)
			Garveren.mainFrame.updateWindowsList();
		Garveren.mainFrame.removeDataMatrixFrame(this);		
	}
	
	@Override
	public void dispose() {
		cleanUpContext();
		super.dispose();
	}

	@Override
	public boolean isModified() {
		return GarverenChecksum.evaluate(this) != checkSum;
	}

	@Override
	public void setSaved() {
		checkSum = GarverenChecksum.evaluate(this);

	}

	@Override
	public boolean doIncludeSQLPanel() {
		return includeSQL;
	}

	@Override
	public DataMatrixFrame getFrameInOppositeFloatingMode() {
		DataSet set = matrix().getDataSet();
		boolean floating = true;
		Propagator prop = matrix().getPropagator();
		Runnable dataTouchedCallBack = matrix().dataTouchedCallback;
		String frameTitle = getTitle();
		boolean includeSQL = doIncludeSQLPanel();
		String baseTitle = null;
		assert set != null;
		// floating is true here, so false is passed to request the internal variant; the SQL flag
		// is passed on so the counterpart has a panel to receive the database module.
		DataMatrixFrame opposite = GarverenGUIFrame.getInstance().createDataMatrixFrame(set, frameTitle, floating?false:true, includeSQL);
		if (databaseModulePanel != null)
			opposite.setDatabaseModule(databaseModulePanel.getDatabaseModule());
		// The counterpart's matrix gets a DataMatrixPropagator built from this matrix's
		// propagator, and the data-touched callback is handed over as it is.
		if (prop != null)
			new DataMatrixPropagator(opposite.matrix(), (DataMatrixPropagator)prop);
		if (dataTouchedCallBack != null) {
			opposite.matrix().dataTouchedCallback = dataTouchedCallBack;
		}
		return opposite;
	}

	@Override
	public void setDatabaseModule(DatabaseModule module) {

		// databaseModulePanel exists only when the frame was built with includeSQL true, so this
		// may be called only on such frames.
		databaseModulePanel.setDatabaseModule(module);
	}
}
