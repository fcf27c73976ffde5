/*
 * Shows a data set in a DataMatrix inside an internal frame on the main frame's desktop,
 * optionally with a DatabaseModulePanel above it, and registers the set with the given project.
 * The constructor adds the frame to the desktop, takes the checksum that isModified compares
 * against, and shows it. When the frame is actually closed, one listener detaches and deletes the
 * data set and, in project-frame mode, resyncs the project explorer later on the event thread,
 * while another calls closeOrMinimize to unregister the frame. getFrameInOppositeFloatingMode
 * builds the floating counterpart over the same data set.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.DataMatrixPropagator;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.HGUI.GarverenGUIFrame;
import COM.garveren.HGUI.GarverenHelpConstants;
import COM.garveren.HGUI.GarverenIcons;
import COM.garveren.HGUI.GarverenProject;
import COM.garveren.HGUI.MacJDesktopIcon;
import COM.garveren.HGUI.Platform;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import COM.garveren.UI.ErrorHandler;
import COM.garveren.UI.GarverenMenu;
import COM.garveren.UI.GarverenMenuItem;
import COM.garveren.utils.GarverenChecksum;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class InternalDataMatrixFrame extends JInternalFrame implements
		DataMatrixFrame {

	private static final long serialVersionUID = 1L;

	private final DataMatrix _matrix = new DataMatrix();
	private final GarverenMenu _menu = new GarverenMenu();

	private final boolean includeSQL;
	private long checkSum = 0;

	private DatabaseModulePanel databaseModulePanel;

	public InternalDataMatrixFrame( String title, DataSet aDataSet, GarverenProject project) {
		this(title, aDataSet, project, false);
	}

	public InternalDataMatrixFrame( String title, DataSet aDataSet, GarverenProject project, boolean includeSQL ) {
		// The frame can be iconified only outside project-frame mode.
		super(title, true, true, true, !Garveren.USEPROJECTFRAME); //resizable, closable, maximizable, iconifiable

		this.includeSQL = includeSQL;

		_menu.setOpaque(true);

		// On Mac platforms a MacJDesktopIcon is constructed for this frame.
		if (Platform.mac) {
			new MacJDesktopIcon(this);
		}

		setTitle(title);
		setFrameIcon(GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.GARVEREN.getValue()));
		setJMenuBar(menu());
		setSize(400, 400);
		setMinimumSize(new Dimension(400, 400));

		// In project-frame mode a close only hides the frame, so its data set and registrations
		// are kept.
		if (Garveren.USEPROJECTFRAME) setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);	

		matrix().setDataSet(aDataSet);
		if (!project.getDataSets().contains(aDataSet)) {
			project.getDataSets().add(aDataSet);
		}

		add(BorderLayout.CENTER, matrix());
		if (includeSQL) {
			databaseModulePanel = new DatabaseModulePanel(matrix());
			add(BorderLayout.NORTH, databaseModulePanel);
			// The SQL panel is registered with the help manager under the data frame SQL topic.
			Garveren.helpManager.registerComponent(databaseModulePanel, GarverenHelpConstants.HELP_FILE_data_frame_sql);
		}
		this.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				try {
					DataSet dataSet = matrix().getDataSet();
					// Detached before deletion so the matrix no longer refers to the deleted set.
					matrix().setDataSet(null);					
					if (dataSet != null)
						dataSet.delete();
					// Deferred with invokeLater so the explorer sync runs after the close event
					// has been handled; its errors go to d.log rather than to ErrorHandler.
					if (Garveren.USEPROJECTFRAME)
						SwingUtilities.invokeLater(new Runnable() {

							public void run() {
								try {
									ProjectExplorer.getInstance().synchronizeNodes();						
								} catch (ExceptionGarveren ee) {
									d.log(ee);
								}
							}
						});
				} catch (ExceptionGarveren ee) {
					ErrorHandler.error(ee);
				}
			}
		});
		this.addInternalFrameListener(new InternalFrameAdapter() {
			// Activating the frame shrinks the main menu bar and re-enables the main frame's
			// Windows menu.
			public void internalFrameActivated( InternalFrameEvent e ) {
				Garveren.mainFrame.minimizeMenuBar();
				Garveren.mainFrame.reenableWindowsMenu();
			}

			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				closeOrMinimize();
			}
		});

		Garveren.mainFrame.desktop.add(this);
		// Taken once the frame is fully built and on the desktop, so a new frame reads as
		// unmodified.
		checkSum = GarverenChecksum.evaluate(this);
		setVisible(true);
	}

	public void closeOrMinimize() {
		if (Garveren.USEPROJECTFRAME) {
			setVisible(false);
		} else {
			cleanUpContext();
		}
	}

	/**
	 * Only removes the frame from the main frame's lists; deleting the data set is left to the
	 * closed listener in the constructor. The windows list is refreshed only when the removal
	 * returns true.
	 */
	public void cleanUpContext() {
		Garveren.mainFrame.removeDataMatrixFrame(this);
		boolean remove = Garveren.mainFrame
				.removeDataMatrixFrameFromWindowsList(this);
		if (remove)
			Garveren.mainFrame.updateWindowsList();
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

	public void setTitle(String title) {
		if (title == null) {
			super.setTitle(GarverenGUIConstants.get("DATA_Data_Frame"));
		} else {
			if (Garveren.USEPROJECTFRAME)
				super.setTitle(title);
			else
			if (title.startsWith(GarverenGUIConstants.get("DATA_Data_Frame")
					+ ": ")) {
				super.setTitle(title);
			} else {
				super.setTitle(GarverenGUIConstants.get("DATA_Data_Frame") + ": "
						+ title);
			}
		}
	}

	public void mergeWith() {
		DataMatrixFrameFunctions.mergeWith(this);
	}

	/**
	 * Add a menu item in the top panel
	 */
	public void addDynamicMenuItem( final DataMatrixFrame.IDynamicMenuItem item) {
		menu().addGarverenMenu(item.getTopPanelMenuName(), new GarverenMenuItem() {

			public void prepare() {
				setLabel(item.getName());
			}

			public void clicked() {
				item.run();
			}
		});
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
		boolean floating = false;
		Propagator prop = matrix().getPropagator();
		Runnable dataTouchedCallBack = matrix().dataTouchedCallback;
		String frameTitle = getTitle();
		boolean includeSQL = doIncludeSQLPanel();
		String baseTitle = null;
		assert set != null;
		// floating is false here, so true is passed to request the floating variant; the SQL flag
		// is passed on so the counterpart has a panel to receive the database module.
		DataMatrixFrame opposite = GarverenGUIFrame.getInstance()
				.createDataMatrixFrame(set, frameTitle, floating ? false : true,
						includeSQL);
		if (databaseModulePanel != null)
			opposite.setDatabaseModule(databaseModulePanel.getDatabaseModule());
		if (prop != null)
			new DataMatrixPropagator(opposite.matrix(),
					(DataMatrixPropagator) prop);
		if (dataTouchedCallBack != null) {
			opposite.matrix().dataTouchedCallback = dataTouchedCallBack;
		}
		return opposite;
	}

	@Override
	public void setDatabaseModule(DatabaseModule module) {

		// databaseModulePanel is set only when includeSQL is true, so this may be called only on
		// such frames.
		databaseModulePanel.setDatabaseModule(module);
	}

}
