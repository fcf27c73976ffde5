/*
 * Builds and immediately shows a non-modal dialog owned by the main frame. It displays a component
 * tree for the given project frame's network panel inside a scroll pane. A toolbar above the tree
 * offers print, zoom in and zoom out. The dialog is packed, enlarged to at least 400 by 300, and
 * centered on the main frame.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

/**
 * A non-modal dialog box that shows the component tree of a network, with a
 * toolbar for printing and zooming.
 * 
 * The dialog is shown by passing the constructor the associated project frame 
 * (from which the associated network is derived). 
 */

public class ComponentTreeView extends JDialog {

	JButton print;
	JButton zoomIn;
	JButton zoomOut;
	JButton help;
	JPanel toolbar;
	ComponentTree tree;
	public ComponentTreeView(GarverenProjectFrame mf) {
		// The last argument false makes the dialog non-modal, so the main window stays usable
		// while it is open.
		super(Garveren.mainFrame, GarverenGUIConstants.get("str_component_tree_for_ARG0",new String[] {mf.getTitle()}),false);
		tree = new ComponentTree(mf.getNetworkPanel());
		JPanel cp = new JPanel(new BorderLayout());
		cp.add(createToolbar(),BorderLayout.NORTH);
		JScrollPane jsp2 = new JScrollPane(tree);
        jsp2.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		cp.add(jsp2,BorderLayout.CENTER);
		setContentPane(cp);		
		pack();
		// Enforces the minimum size per dimension, e.g. a packed 350 by 500 becomes 400 by 500.
		setSize(new Dimension((getWidth()<400)?400:getWidth(),(getHeight()<300)?300:getHeight()));
		int spaceDist = 5;
		if((Garveren.mainFrame.getX() - getWidth()) < spaceDist && (Garveren.mainFrame.getX() + Garveren.mainFrame.getWidth() + getWidth()) > (Toolkit.getDefaultToolkit().getScreenSize().width - spaceDist))
			spaceDist = 5;
		GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
		setVisible(true);
	}

	public JPanel createToolbar() {
		// Printing uses a separate ComponentTree instance built on the same network panel, not the
		// displayed tree; the label text is cleared so the toolbar shows no text on this button.
		print = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_ComponentTreeAction(new ComponentTree(tree.panel)));
		print.setText("");
		JToolBar jtb = new JToolBar();
		zoomIn = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-plus.gif")));
		// Zoom moves in steps of 0.1. Both buttons are re-enabled or disabled after every change:
		// zoom out stops at 0.1 or below and zoom in at 10 or above. The listener refers to
		// zoomOut, which is assigned before any click can reach it.
		zoomIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tree.setScaleFactor(tree.getScaleFactor() + 0.1);
				zoomOut.setEnabled(tree.getScaleFactor()> 0.1);
				zoomIn.setEnabled(tree.getScaleFactor() < 10);
			}			
		});
		
		zoomOut = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-minus.gif")));
		zoomOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tree.setScaleFactor(tree.getScaleFactor() - 0.1);
				zoomOut.setEnabled(tree.getScaleFactor()> 0.1);
				zoomIn.setEnabled(tree.getScaleFactor() < 10);
			}				
		});

		jtb.add(print);		
		jtb.add(zoomIn);
		jtb.add(zoomOut);
		print.setMargin(new GarverenInsets());
		zoomIn.setMargin(new GarverenInsets());
		zoomOut.setMargin(new GarverenInsets());
		jtb.setFloatable(false);
		// The toolbar is placed inside a ScrollButtons wrapper, which becomes the panel's top
		// component.
		ScrollButtons sb = new ScrollButtons(jtb);
		toolbar = new JPanel(new BorderLayout());
		toolbar.add(sb,BorderLayout.NORTH);		
		return toolbar;
	}
}
