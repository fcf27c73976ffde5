package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/** The class that implements and handles a list of the classes of the open project frames
 *  which can be instantiated in a given class.
 */

public class PopupClassesList extends JMenu {
  /**
   * Every PopupClassesList is connected to a {@link GarverenGUIFrame} 
   * Garveren which owns it.
   */
	GarverenGUIFrame owner;
	/**
	 * Component that receives the scroll pane and is hidden once a class is picked from the list.
	 */
	final JComponent addTo;

	/**
	 * Stays null until orderClasses runs, so get(int) returns null before that.
	 */
	LinkedList<PopupClass> classesList = null;
	
	/**
	 * The number of classes processed for the list
	 */
	int size = 0;
	
  /** Constructor for the object.
   *  @param addTo The component the list is added to.
   */

	public PopupClassesList(JMenu addTo) {
		this.addTo = addTo;
	}
	
	/** Constructor for the object.
	 *  @param addTo The component the list is added to.
	 */

	public PopupClassesList(JComboBox addTo) {
		this.addTo = addTo;
	}
	
  /** Constructor for the object.
   *  @param addTo The component the list is added to.
   */

	public PopupClassesList(final JPopupMenu addTo) {
		this.addTo = addTo;
	}

	/**
	 * Rebuilds the class list for homeClass and adds a scrollable JList of the legal classes to
	 * addTo.
	 */
	public void orderClasses(GarverenGUIFrame ow, COM.garveren.HAPI.Class homeClass) {
		this.owner = ow;
		size = 0;
		classesList = createClassesList(homeClass);
		
		// Assumes the selected desktop frame is a GarverenProjectFrame; any other frame type fails
		// this cast.
		final GarverenProjectFrame frame = (GarverenProjectFrame) ow.desktop.getSelectedFrame();
		
		final MyAbstractListModel amod = new MyAbstractListModel();
		
		for (Iterator<PopupClass> it = classesList.iterator(); it.hasNext();) {
			PopupClass model = (PopupClass) it.next();
			try {
				// This thing is an AbstractAction.
				COM.garveren.HAPI.Class h = model.homeClass;

				GarverenGUIEventHandler.POPUP_MENU_instance_class a = new GarverenGUIEventHandler.POPUP_MENU_instance_class(
					frame, h,
					model.getName());
				
				// Only legal classes are shown, but size counts every class whose action was
				// built, legal or not.
				if (model.isLegal) amod.add(new ClassItem(frame, a, model));
				size++;
			}
			catch (Exception e) {
				// Constructing GarverenGUIError reports the problem; this class is skipped and not
				// counted in size.
				@SuppressWarnings("unused")
				GarverenGUIError hge = new GarverenGUIError(e);
			}
		}
		
		final JList al = new JList(amod);
		al.setCellRenderer(new MyClassCellRenderer());
		MouseAdapter listMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {
				// locationToIndex gives -1 only for an empty list, so a release below the last
				// cell picks the nearest item.
				int index = al.locationToIndex(e.getPoint());
				if (index > -1){
					ClassItem item = (ClassItem)amod.getElementAt(index);
					try {
						item._projectFrame.getNetworkPanel().setInstanceNodeClass(item._net.homeClass);
						// The instance node class must be set before the edit mode changes; the
						// popup is hidden only if both calls succeed.
						item._projectFrame.getNetworkPanel().setEditMode(6);
						addTo.setVisible(false);
					}
					catch (Exception e1) {;}
				}
			}
		};
		
		MouseMotionAdapter mmma = new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				System.out.println(al.locationToIndex(e.getPoint()));
			}
		};
		
		al.addMouseListener(listMouseListener);
		// The width is capped at 200 plus the scrollbar width. The height is capped at 16 px per
		// item, so 5 items give at most 80 plus the scrollbar height.
		JScrollPane scroller = new JScrollPane(al) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				d.width = Math.min(d.width, 200);
				d.width += getVerticalScrollBar().getPreferredSize().width;
				
				int itemHeight = 16;
				d.height = Math.min(d.height, itemHeight * amod.getSize());
				d.height += getHorizontalScrollBar().getPreferredSize().height;
				
				return d;
			}
		};
		addTo.add(scroller);
	}
	
	/**
	 * add fires no change events, so every item must be added before the model is handed to a
	 * JList.
	 */
	public static class MyAbstractListModel extends AbstractListModel {
		Vector<ClassItem> classes = new Vector<ClassItem>();

		public int getSize() {return classes.size();}
		public ClassItem getElementAt(int index) {return (ClassItem)classes.get(index);}
		public void add(ClassItem item) {classes.add(item);}
	}
	
	/**
	 * Renders a ClassItem by the name of its class and writes an explanation to the status bar for
	 * the selected cell.
	 */
	public static class MyClassCellRenderer extends JLabel implements ListCellRenderer {

		public MyClassCellRenderer() {
			setOpaque(true);
		}

		//This is the only method defined by ListCellRenderer.
		//We just reconfigure the JLabel each time we're called.
		
		public Component getListCellRendererComponent(
				JList list,
				Object value,            //value to display
				int index,               //cell index
				boolean isSelected,      //is the cell selected
				boolean cellHasFocus)    //the list and the cell have the focus
		{
			ClassItem classItem = (ClassItem)value;
			
			PopupClass item = classItem._net;
			// Every repaint of the selected cell rewrites the status bar message.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				// Reasons are checked in the order pre-6.0, recursive, then inconsistent, so only
				// the first failing reason is shown.
				if (item.isLegal) {
					try {
						String message1 = GarverenGUIConstants.get("INSTANTIATE_THIS1");
						String message2 = GarverenGUIConstants.get("INSTANTIATE_THIS2");
						Garveren.mainFrame.statusBar.write(message1 + item.getName() + message2);
					}
					catch (ExceptionGarveren e) {
						@SuppressWarnings("unused")
						GarverenGUIError hgerr = new GarverenGUIError(e);
					}
				}
				else if (item.isPre60) {
					String message = GarverenGUIConstants.get("CANT_INSTANTIATE_PRE60");
					Garveren.mainFrame.statusBar.write(message);
				}
				else if (item.containsInstanceOf) {
					String message = GarverenGUIConstants.get("CANT_INSTANTIATE_RECURSIVELY");
					Garveren.mainFrame.statusBar.write(message);
				}
				else if (!item.isConsistent) {
					String message = GarverenGUIConstants.get("CANT_INSTANTIATE_INCONSISTENT_NETS");
					Garveren.mainFrame.statusBar.write(message);
				}
			}
			else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			try {
				setText(classItem._net.getName());
			}
			catch (ExceptionGarveren e) {
				@SuppressWarnings("unused")
				GarverenGUIError hge = new GarverenGUIError(e);
			}

			return this;
		}
	}
	
	/**
	 * Menu item that ties a PopupClass to the project frame that receives the instance node.
	 */
	public static class ClassItem extends JMenuItem {
		public PopupClass _net;
		AbstractAction _action;
		GarverenProjectFrame _projectFrame;
		
		public ClassItem(GarverenProjectFrame projectFrame, AbstractAction action, PopupClass model) {
			super(action);
			this._projectFrame = projectFrame;
			_action = action;
			_net = model;
			addMouseListener(new ClassListMouseListener(model));
		}

		private static class ClassListMouseListener extends MouseAdapter {
			PopupClass net;

			public ClassListMouseListener(PopupClass n) {
				super();
				net = n;
			}

			/**
			 * Uses the same message order as the renderer: the first failing reason is reported.
			 */
			public void mouseEntered(MouseEvent _e) {
				if (net.isLegal) {
					try {
						String message1 = GarverenGUIConstants.get("INSTANTIATE_THIS1");
						String message2 = GarverenGUIConstants.get("INSTANTIATE_THIS2");
						Garveren.mainFrame.statusBar.write(message1 + net.getName() + message2);
					}
					catch (ExceptionGarveren e) {
						@SuppressWarnings("unused")
						GarverenGUIError hgerr = new GarverenGUIError(e);
					}
				}
				else if (net.isPre60) {
					String message = GarverenGUIConstants.get("CANT_INSTANTIATE_PRE60");
					Garveren.mainFrame.statusBar.write(message);
				}
				else if (net.containsInstanceOf) {
					String message = GarverenGUIConstants.get("CANT_INSTANTIATE_RECURSIVELY");
					Garveren.mainFrame.statusBar.write(message);
				}
				else if (!net.isConsistent) {
					String message = GarverenGUIConstants.get("CANT_INSTANTIATE_INCONSISTENT_NETS");
					Garveren.mainFrame.statusBar.write(message);
				}
			}

			public void mouseExited(MouseEvent _e) {
				Garveren.mainFrame.statusBar.clear();
			}
		}
	}
	
	/** Creates a list of the classes of the open project frames, other than the given one.
	 *  @return A sorted list of PopupClass objects.
	 *  @see PopupClass
	 */

	private static LinkedList<PopupClass> createClassesList(NetworkModel model) {

		// If the panel of the given class has a CDVT, every class is left out of the list.
		boolean collapsedNodeClassInBetween = false;
		if (Garveren.mainFrame != null
				&& GarverenGUIFrame.getProjectFrame(model) != null
				&& GarverenGUIFrame.getProjectFrame(model).getNetworkPanel() != null) {
			collapsedNodeClassInBetween = GarverenGUIFrame.getProjectFrame(model).getNetworkPanel().hasCDVT();
		}

		LinkedList<PopupClass> pcList = new LinkedList<PopupClass>();

		// create NetworkInformations for the given class and for the 
		// home class of each project frame
		NetworkInformation home = new NetworkInformation();
		// Both objects are reused across frames. This is sound because PopupClass reads what it
		// needs in its constructor.
		NetworkInformation net = new NetworkInformation();

		// A Domain gets an empty list; only classes are evaluated.
		if (model instanceof Domain) {
			return pcList;
		}
		net.evaluate(model);

		// create PopupClass objects for all other project frames
		// which show a class
		for (GarverenProjectFrame frame : GarverenGUIFrame.getCurrentCCProjectFrames()) {

			if (frame.getNetworkPanel() != null && frame.getNetworkPanel().getHome() != null) {
				NetworkModel nm = frame.getHomeClass();

				if (nm != null) {
					home.evaluate(nm);

					// The class itself is left out, so a class is never offered as an instance of
					// itself.
					if (!nm.equals(model)
							&& !frame.getNetworkPanel().hasCDVT()
							&& !collapsedNodeClassInBetween) {
						pcList.add(new PopupClass(frame, net, home));
					}
				}
			}
		}

		// sort list
		Collections.sort(pcList, new Comparator<PopupClass>() {
			// Orders by home class name.
			public int compare(PopupClass pc1, PopupClass pc2) {
				COM.garveren.HAPI.Class cls1 = pc1.homeClass;
				COM.garveren.HAPI.Class cls2 = pc2.homeClass;

				try {
					return cls1.getName().compareTo(cls2.getName());
				}
				catch (Exception e) {}

				return -1;
			}
		});
		return pcList;
	}

	/** The class that represents the home class of a project frame in the list.
	 *  It stores the class and whether it can be instantiated.
	 *  @see GarverenProjectFrame
	 */

	public static class PopupClass {
		COM.garveren.HAPI.Class homeClass;
		GarverenProjectFrame project;
		boolean isLegal, isPre60, containsInstanceOf, isConsistent;

		/** Constructor for the object.
		 *  @param frame A project frame
		 *  @param classInfo Information about the class the instance would be added to
		 *  @param homeClassInfo Information about the home class of the frame
		 *  @see NetworkInformation
		 */

		public PopupClass(GarverenProjectFrame frame, NetworkInformation classInfo, NetworkInformation homeClassInfo) {
			project = frame;
			homeClass = frame.getNetworkPanel().getHomeClass();
			isPre60 = frame.isPre60();
			// True when adding the instance would nest a class within itself; that makes the class
			// illegal.
			containsInstanceOf = GarverenProjectFrame.containsInstanceOf(homeClassInfo.homeClass, classInfo.homeClass);
			// A side with neither continuous nor decision nodes never conflicts; otherwise both
			// flags must match. For example, continuous home with a plain class is consistent, but
			// continuous home with a decision-only class is not.
			isConsistent =
					(!homeClassInfo.isContinuous && !homeClassInfo.isDecision)
							|| (!classInfo.isContinuous && !classInfo.isDecision)
							|| (classInfo.isContinuous == homeClassInfo.isContinuous
									&& classInfo.isDecision == homeClassInfo.isDecision);
			isLegal = !isPre60 && !containsInstanceOf && isConsistent;
		}

		/** Returns the name of the home class.
		 */

		public String getName() throws ExceptionGarveren {
			return homeClass.getName();
		}
	}

	/** Returns the number of classes processed for the list.
	 *  @see PopupClass
	 */

	public int getClassCount() {
		return size;
	}

	/** Returns the class with the <b>i</b>th index in the list.
	 *  If <b>i</b> is out of range, or the list was not created yet, returns <b>null</b>.
	 */

	public NetworkModel get(int i) {
		// Bounds are checked against size rather than classesList.size().
		if (classesList != null && i >= 0 && i < size)
			return classesList.get(i).homeClass;
		return null;
	}

	/**
	 * Returns the number of classes in the list created for the given class.
	 * @return the number of classes in the list.
	 */
	public static int getClassCount(NetworkModel cls) {
		// Builds a fresh list on every call, including illegal classes, and leaves this instance
		// unchanged.
		return createClassesList(cls).size();
	}
}
