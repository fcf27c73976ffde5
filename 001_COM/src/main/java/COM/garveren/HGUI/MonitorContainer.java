/*
 * Shows one monitor at a time out of a group of per-time-slice nodes inside an internal frame,
 * with a combo box at the top to switch between slices. Nodes are matched to a slice by the part
 * of their name before the first dot, such as "T0" or "T2". Moving or dragging the frame moves
 * each attached node to the frame's centre and recomputes the links of the node the frame stands
 * for. When the network's time window is shifted, the combo labels carry the offset, and selection
 * goes through the network panel's selected-node list.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class MonitorContainer extends JInternalFrame {
	/**
	 * Extra height added both to the frame's computed height and to the north pane's preferred
	 * height.
	 */
	public int northPaneHeightIncrease = 10;
	public ArrayList<Node> guiNodes;
	private final Border defaultBorder;
	public Dimension defaultSize;
	/**
	 * Starts at 0 so that the constructor's first search looks for a "T0" node.
	 */
	private int currentTimeSlice = 0;
	/**
	 * Either 0 or 1: the first slice present among the nodes, which is also the label of combo
	 * index 0.
	 */
	private int initialTimeSlice;
	public Node currentNode;
	private JComboBox timeSliceComboBox;
	private final int containerWidthSizeExtension = 5;
	/**
	 * Plain slice labels without offset text; the combo model's labels are rebuilt from these.
	 */
	public String[] timeSlices;
	private final GarverenNetworkFrame project;
	private DefaultComboBoxModel<String> model;
	private final String offsetLabelText = "offset";
	public final String monitorName;
	public Node actualNode;
	private double scaleFactor = 1.0;
	
	MonitorContainer(final ArrayList<Node> lstNodes,GarverenNetworkFrame frm, Node actual) {
		project=frm;
		guiNodes=lstNodes;
		actualNode=actual;
		actualNode.monitorContainer=Optional.of(this);
		// If no node is named "T0…", slices are taken to start at 1; the list must then hold a
		// "T1…" node, or the later get() throws.
		Optional<Node> zeroTimeSliceFound = lstNodes.stream().filter(n ->  n.name.split("\\.")[0].equals("T"+currentTimeSlice)).findFirst();
		if(zeroTimeSliceFound.isEmpty()){
			initialTimeSlice = 1;
		}else {
			initialTimeSlice = 0;
		}
		currentTimeSlice  = initialTimeSlice;
		currentNode = lstNodes.stream().filter(n ->  n.name.split("\\.")[0].equals("T"+currentTimeSlice))
				.findFirst().get();
		// Local size for the monitor; it shadows the field, which is set at the end to the whole
		// frame's size. Few states shrink it, e.g. 2 states give height 60 + 18*2 = 96.
		Dimension defaultSize = new Dimension(180,140);
		if(currentNode.numberOfStates()<=3l) {
			defaultSize.height = 60 + 18 * (int)currentNode.numberOfStates();
		}
		currentNode.monitor.setSize(defaultSize);
		currentNode.monitor.setPreferredSize(defaultSize);
		currentNode.monitor.getSize();
		monitorName = actual.getName();
		currentNode.monitor.getSize();
		timeSliceComboBox = createTimeSliceComboBox(lstNodes.size(),currentTimeSlice);
		currentNode.monitor.getSize();
		instantiateCurrentNode(true);
		currentNode.monitor.getSize();
		// The frame must fit monitor, combo box and title pane, e.g. 96 + combo + pane + 10; width
		// is the monitor's plus 5.
		int frameHeight = currentNode.monitor.getHeight()+ timeSliceComboBox.getHeight()+((BasicInternalFrameUI)getUI()).getNorthPane().getHeight()+northPaneHeightIncrease;
		this.setSize(new Dimension(currentNode.monitor.getWidth()+containerWidthSizeExtension,frameHeight));
		this.setResizable(true);
		setComponentMouseProperties();
		// When the time window already has an offset, the combo labels show it from the start.
		if(Function.getDBNWindowOffset(-1,project.beliefBars.root.domain) > 0) {
			updateOnTimeSliceMove(false);
		}
		setNorthPaneProperties();
		// Taken after sizing so that later resets restore the border and size the frame was built
		// with.
		this.defaultBorder = this.getBorder();
		this.defaultSize = this.getSize();
		this.setPreferredSize(this.getSize());
		currentNode.monitor.setResizable(false);
		currentNode.monitor.setBorder(null);
	}

	public void setMonitorSizeOnHeaderClick() {
		// Same height rule as the constructor, with 5 more pixels.
		int frameHeight = currentNode.monitor.getHeight()+ timeSliceComboBox.getHeight()+ ((BasicInternalFrameUI)getUI()).getNorthPane().getHeight()+northPaneHeightIncrease+5;
		this.setSize(new Dimension(currentNode.monitor.getWidth()+containerWidthSizeExtension,frameHeight));
		this.revalidate();
		this.repaint();
	}

	public void setMonitorSize() {
		this.revalidate();
		this.repaint();
	}

	private void setComponentMouseProperties() {
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e) {
				super.componentMoved(e);
				if(actualNode.monitorContainer.isPresent()) {
					project.networkPanel.addBorderToMonitorOnSelect(actualNode,false);
					// Uses the frame's centre as the node position; a frame pushed past the left
					// or top edge snaps that coordinate to 0.
					int absInt = e.getComponent().getLocation().x+ getWidth()/2;
					int ordInt = e.getComponent().getLocation().y+ getHeight()/2;
					if(absInt - getWidth()/2 < 0 ) {
						absInt = 0;
					}
					if(ordInt - getHeight()/2 < 0 ) {
						ordInt = 0;
					}
					for (Link link:actualNode.getAllLinks()) {
						// Links whose two ends are both ghosts can also force a clamp when their
						// box plus the centre would go negative.
						if(link.child.isGhost && link.parent.isGhost) {
							Rectangle rect =link.getBoundingBox();
							if(rect.x + absInt < 0){
								absInt=0;
							}
							if(rect.y + ordInt < 0){
								ordInt=0;
							}
						}
					}
					// Example: location (-20, 50) with size 180x140 gives centre x 70, and 70-90 <
					// 0 clamps to 0; y stays 120, so the frame moves to (0, 120-70) = (0, 50).
					if(absInt == 0 || ordInt == 0 ) {
						MonitorContainer.this.setLocation(absInt == 0 ? 0 : absInt - getWidth()/2, ordInt == 0 ? 0 : ordInt - getHeight()/2);
					}
					// Nodes with a detached monitor keep their own place; all others follow the
					// frame.
					for (Node n:guiNodes) {
						try {
							if(!n.detachedMonitor){
								n.moveToFromMonitor(absInt,ordInt);
								n.repaint();
							}
						} catch (ExceptionGarveren e1) {
							e1.printStackTrace();
						}
					}
					try{
						if(!actualNode.detachedMonitor){
							actualNode.moveToFromMonitor(absInt,ordInt);
						}
						for (Link link:actualNode.getAllLinks()) {
							link.computePoints();
						}
					}catch (Exception ex){
						ex.printStackTrace();
					}
					MonitorContainer.this.repaint();
				}
			}
		});
		this.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				super.mouseDragged(e);
				addToSelectedNodes(e,actualNode);
				try {
					// While dragging, no clamping is done; nodes follow the raw frame centre and
					// the whole network panel repaints.
					int absInt = e.getComponent().getLocation().x+ getWidth()/2;
					int ordInt = e.getComponent().getLocation().y+ getHeight()/2;
					if(!actualNode.detachedMonitor){
						actualNode.moveToFromMonitor(absInt,ordInt);
						actualNode.repaint();
					}
					for (Node n:guiNodes) {
						try {
							if(!n.detachedMonitor){
								n.moveToFromMonitor(absInt,ordInt);
								n.repaint();
							}
						} catch (ExceptionGarveren e1) {
							e1.printStackTrace();
						}
					}
					List<Link> adjacentLinks = new LinkedList<Link>();
					for (Link link:actualNode.getAllLinks()) {
						link.computePoints();
					}
					project.networkPanel.repaint();
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		});
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
				addToSelectedNodes(e,actualNode);
			}
		});
	}

	protected void addToSelectedNodes(MouseEvent e,Node actualNode) {
		// Nothing changes if the node is already selected; nodes the panel can't find by name are
		// never added.
		if (!project.networkPanel.selectedNodes.contains(actualNode)) {
			// A shift-click adds to an existing selection, and a click with nothing selected adds
			// the node; any other click on a known node calls deselectNodes with it.
			if (project.networkPanel.selectedNodes.size() >= 1 && (e.isShiftDown()) && project.networkPanel.getNode(actualNode.getName()) != null) {
				project.networkPanel.selectedNodes.add(actualNode);
			} else if (project.networkPanel.selectedNodes.size()==0 && (project.networkPanel.getNode(actualNode.getName())!=null)){
				project.networkPanel.selectedNodes.add(actualNode);
			} else if (project.networkPanel.selectedNodes.size() == 1 && (!e.isShiftDown())  && project.networkPanel.getNode(actualNode.getName())!=null) {
				project.networkPanel.deselectNodes(actualNode);
			}else if  (project.networkPanel.getNode(actualNode.getName())!=null) {
				project.networkPanel.deselectNodes(actualNode);
			}
			}
		// Runs on every press, selected or not, so the border always follows the current
		// selection.
		project.networkPanel.addBorderToMonitorOnSelect(actualNode,false);
	}

	private void setNorthPaneProperties() {
		((BasicInternalFrameUI)getUI()).getNorthPane().setPreferredSize(new Dimension(((BasicInternalFrameUI)getUI()).getNorthPane().getWidth(),
				((BasicInternalFrameUI)getUI()).getNorthPane().getHeight()+northPaneHeightIncrease));
		((BasicInternalFrameUI)getUI()).getNorthPane().setSize(new Dimension(((BasicInternalFrameUI)getUI()).getNorthPane().getWidth(),
				((BasicInternalFrameUI)getUI()).getNorthPane().getHeight()));
		((BasicInternalFrameUI)getUI()).getNorthPane().remove(0);

		((BasicInternalFrameUI)getUI()).getNorthPane().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
				addToSelectedNodes(e,actualNode);
			}
			public void mouseReleased(MouseEvent e) {
				super.mouseReleased(e);
				int absInt = getLocation().x+ getWidth()/2;
				int ordInt = getLocation().y+ getHeight()/2;
			}
		});
	}

	private JComboBox createTimeSliceComboBox(int comboBoxDropMenuRowCount,int initialIndex) {
		timeSlices = new String[comboBoxDropMenuRowCount];
		for(int startFrom = 0;startFrom < comboBoxDropMenuRowCount;startFrom++) {
			// Labels start at the first slice, e.g. 3 nodes with slices starting at 1 give T1, T2,
			// T3.
			timeSlices[startFrom] = "T"+(startFrom+initialIndex);
		}
		model = new DefaultComboBoxModel(timeSlices);
		JComboBox timeSlicesList = new JComboBox();
		timeSlicesList.setModel(model);
		// Index of the current slice relative to the first one, which is 0 at construction.
		timeSlicesList.setSelectedIndex(currentTimeSlice-initialIndex);
		timeSlicesList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String selectedTimeSlice = (String)((JComboBox)e.getSource()).getSelectedItem();
				// The new monitor is visible when the node is not in node view, or when it is but
				// its monitor is detached.
				boolean nextMonitorIsVisible =!actualNode.nodeView;
				if(actualNode.nodeView && actualNode.detachedMonitor) {
					nextMonitorIsVisible = true;
				}
				if(selectedTimeSlice!=null) {
					showNewMonitor(selectedTimeSlice,nextMonitorIsVisible);
				}
				MonitorContainer.this.repaint();
			}
		});
		this.add(timeSlicesList,BorderLayout.PAGE_START);
		return timeSlicesList;
	}

	private void showNewMonitor(String selectedTimeSlice,boolean nodeMonitorsVisible) {
		// Offset labels such as "T2 (offset: 3)" are cut back to "T2" before lookup.
		selectedTimeSlice = selectedTimeSlice.contains(offsetLabelText)?selectedTimeSlice.split(" ")[0]:selectedTimeSlice;
		int nextTimeSlice = getIndexFromTimeSliceString(selectedTimeSlice);
		// Choosing the slice already shown does nothing, so reselecting the same combo entry is
		// harmless.
		if(nextTimeSlice==currentTimeSlice){
			return;
		}
		else {
			currentTimeSlice = nextTimeSlice;
		}
		// The old monitor is hidden and taken out of the frame before the new slice's monitor goes
		// into the centre.
		currentNode.monitor.setVisible(false);
		this.remove(currentNode.monitor);
		String finalSelectedTimeSlice = selectedTimeSlice;
		currentNode = guiNodes.stream().filter(n-> n.name.split("\\.")[0].equals(finalSelectedTimeSlice)).findFirst().get();
		instantiateCurrentNode(nodeMonitorsVisible);
		currentNode.monitor.setBorder(null);
	}

	private void instantiateCurrentNode(boolean nodeMonitorsVisible) {
		this.add(currentNode.monitor,BorderLayout.CENTER);
		currentNode.monitor.setVisible(nodeMonitorsVisible);
		currentNode.monitor.setResizable(false);
	}

	private int getIndexFromTimeSliceString(String selectedTimeSlice) {
		// Splits between a non-digit and a digit, so "T12" gives "T" and "12" and returns 12.
		return Integer.parseInt(selectedTimeSlice.split("(?<=\\D)(?=\\d)")[1]);
	}

	public void updateOnTimeSliceMove(boolean removeOffsetLabel) {
		int currentTimeSliceIndex = currentTimeSlice;
		if (!removeOffsetLabel) {
			for (int i = 0; i < timeSlices.length; i++) {
				String updatedLabelText = timeSlices[i];
				// Rebuilt from the plain labels, so a repeated call replaces an old offset with
				// the current one instead of stacking suffixes.
				if(model.getElementAt(i).contains(offsetLabelText)){
					updatedLabelText = timeSlices[i].split(" ")[0];
				}
				// Removing and inserting at the same index keeps the order; the selection is set
				// again afterwards to the current slice.
				model.removeElementAt(i);
				model.insertElementAt(updatedLabelText + " ("+offsetLabelText+": " + Function.getDBNWindowOffset(-1, project.beliefBars.root.domain)+")", i);
			}
			timeSliceComboBox.setSelectedIndex(getIndexForTimeSlice(currentTimeSliceIndex));
		} else{
			for (int i = 0; i < timeSlices.length; i++) {
				model.removeElementAt(i);
				model.insertElementAt(timeSlices[i].split(" ")[0], i);
			}
			timeSliceComboBox.setSelectedIndex(getIndexForTimeSlice(currentTimeSliceIndex));
		}
	}

	private int getIndexForTimeSlice(int currentTimeSliceIndex) {
		// Turns a slice number into a combo index, e.g. with slices starting at 1, slice 3 is
		// index 2.
		if(initialTimeSlice>=1){
			return currentTimeSliceIndex-1;
		}else{
			return currentTimeSliceIndex;
		}
	}

	public void closeMonitors(){
		// Every node in the group is closed and set back to node view.
		for (Node n:guiNodes) {
			n.closeMonitor();
			n.nodeView=true;
		}
	}

	/**
	 * Clears through the setter; componentMoved then stops moving nodes, since it checks the
	 * actual node's container.
	 */
	public void removeMonitorContainerFromNodes(){
		for (Node n:guiNodes) {
			n.setMonitorContainer(Optional.empty());
		}
		actualNode.setMonitorContainer(Optional.empty());
	}

	/**
	 * Only the monitor currently in the frame is packed and shown; the others just leave node
	 * view.
	 */
	public void showMonitors() {
		for (Node n:guiNodes) {
			n.nodeView = false;
		}
		try {
			// Packing is skipped for a monitor with a vertical scrollbar.
			if (!currentNode.monitor.verticalScrollbar) {
				currentNode.monitor.pack();
			}
			currentNode.monitor.setVisible(true);
		}catch (Exception e){
			d.log(e.getStackTrace());
		}
	}

	@Override
	public void print(Graphics g) {
		// Prints only the visible slice's monitor, then recomputes the actual node's links.
		currentNode.monitor.print(g);
		actualNode.getAllLinks().forEach(link -> link.computePoints());
	}

	public void removeActualMonitorContainer() {
		// Same effect as removeMonitorContainerFromNodes, but sets the fields directly instead of
		// through the setter.
		actualNode.monitorContainer =Optional.empty();
		for (Node node : guiNodes) {
			node.monitorContainer = Optional.empty();
		}
	}

	public void setActualNodeMonitorContainer() {
		actualNode.monitorContainer = Optional.of(this);
		for (Node node : guiNodes) {
			node.monitorContainer = Optional.of(this);
		}
	}

	public Border getDefaultBorder() {
		return defaultBorder;
	}


	public void setScaleFactor(double scaleFactor) {
		double scale = scaleFactor/this.scaleFactor;
		this.scaleFactor = scaleFactor;
		// Every slice's monitor gets the new scale, not only the one shown, so switching slices
		// keeps the same scale.
		for (Node gNode: guiNodes) {
			gNode.monitor.setScaleFactor(scaleFactor);
		}
		setMonitorSize();
	}
}
