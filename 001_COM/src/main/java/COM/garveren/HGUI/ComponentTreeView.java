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
 * 
 * <i>ComponentTreeView</i> represents a dialog containing a tree
 * which represents which networks are used in other networks in the same network file. 
 * The dialog will have buttons for printing, zooming out and zooming in.
 * 
 */

public class ComponentTreeView extends JDialog {

	/** Button for printing the component tree. */
	JButton print;

	/** Button for increasing the zoom factor of the component tree. */
	JButton zoomIn;

	/** Button for decreasing the zoom factor of the component tree. */
	JButton zoomOut;

	/** Button for invoking help for this class. */
	JButton help;

	/** Toolbar containing buttons. */
	JPanel toolbar;

	/** The component tree.*/
	ComponentTree tree;

	/** Creates a new instance of ComponentTreeView */
	public ComponentTreeView(GarverenNetworkFrame hnf) {
		// Non-modal dialog titled after the network frame.
		super(Garveren.mainFrame, GarverenGUIConstants.get("str_component_tree_for_ARG0", 
				new String [] {hnf.getTitle()}), false);
		tree = new ComponentTree(hnf.getNetworkPanel());

		JPanel content = new JPanel(new BorderLayout());
		content.add(createToolbar(), BorderLayout.NORTH);
		// The scroll pane lets trees larger than the dialog be scrolled.
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		content.add(scrollPane, BorderLayout.CENTER);
		setContentPane(content);
		pack();
		// minimum size 400x300 px
		int width = getWidth() < 400 ? 400 : getWidth();
		int height = getHeight() < 300 ? 300 : getHeight();
		setSize(new Dimension(width, height));
		if (Garveren.mainFrame.getX() - getWidth() < 5 &&
				Garveren.mainFrame.getX() + Garveren.mainFrame.getWidth() + getWidth() > 
				Toolkit.getDefaultToolkit().getScreenSize().width - 5 ) {
		}
		GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
		setVisible(true);
	}

	/** Create toolbar for component tree view window. */
	public JPanel createToolbar() {

		// Printing uses a separately built tree from the same panel, so the printout starts at
		// scale 1.0 whatever the on-screen zoom is.
		print = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_ComponentTreeAction(new ComponentTree(tree.panel), "/icons/30px/", print) );
		print.setText("");

		JToolBar toolbar = new JToolBar();

		ImageIcon ii1 = GarverenGUIConstants.readImageIcon("/icons/30px/" +
				GarverenIcons.MAGNIFY_PLUS.getValue());
		zoomIn = new JButton(ii1);
		zoomIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				tree.setScaleFactor(
						Math.round((tree.getScaleFactor()+0.1)*10)/10.0);
				// Each click changes the scale by 0.1. Zoom-out is disabled once the scale reaches
				// 0.1 or below, and zoom-in once it reaches 10.
				zoomOut.setEnabled(tree.getScaleFactor()>0.1);
				zoomIn.setEnabled(tree.getScaleFactor()<10);

			}
		});
		
		ImageIcon ii2 = GarverenGUIConstants.readImageIcon("/icons/30px/" + 
				GarverenIcons.MAGNIFY_MINUS.getValue());
		zoomOut = new JButton(ii2);
		zoomOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				tree.setScaleFactor(
						Math.round((tree.getScaleFactor()-0.1)*10)/10.0);
				zoomOut.setEnabled(tree.getScaleFactor()>0.1);
				zoomIn.setEnabled(tree.getScaleFactor()<10);
			}
		});

		toolbar.add(print);
		toolbar.add(zoomIn);
		toolbar.add(zoomOut);

		print.setMargin(new GarverenInsets());
		zoomIn.setMargin(new GarverenInsets());
		zoomOut.setMargin(new GarverenInsets());

		toolbar.setFloatable(false);
		// The field toolbar ends up holding the outer panel around ScrollButtons, not the local
		// JToolBar that shadows it.
		ScrollButtons scrollButtons = new ScrollButtons(toolbar);
		this.toolbar = new JPanel(new BorderLayout());
		this.toolbar.add(scrollButtons, BorderLayout.NORTH);
		return this.toolbar;
	}

}
