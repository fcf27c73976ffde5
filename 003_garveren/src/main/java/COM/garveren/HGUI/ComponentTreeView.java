/*
 * Shows a ComponentTree for one network frame in a non-modal dialog owned by the main frame, with
 * a toolbar for printing and zooming. The constructor packs the dialog, enforces a minimum size of
 * 400 by 300, and centres it on the main frame before showing it. The zoom buttons change the
 * tree's scale factor in steps of 0.1 and enable or disable themselves at the limits.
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
* The dialog in which a ComponentTree is shown.
*
* HAS A scrollPane so needn't worry about the size (both min. and current sizes)
* of the component tree.
*/
public class ComponentTreeView extends JDialog {

	JButton print;
	JButton zoomIn;
	JButton zoomOut;
	JButton help;
	JPanel toolbar;

	ComponentTree tree;

	public ComponentTreeView(GarverenNetworkFrame frame) {
		super(Garveren.mainFrame, GarverenGUIConstants.get("str_component_tree_for_ARG0", new String[] {frame.getTitle()}), false);

		tree = new ComponentTree(frame.getNetworkPanel());

		JPanel contents = new JPanel(new BorderLayout());
		contents.add(createToolbar(), BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		contents.add(scroll, BorderLayout.CENTER);

		setContentPane(contents);
		pack();
		setSize(new Dimension(( (getWidth()<400) ? 400 : getWidth() ), ( (getHeight()<300) ? 300 : getHeight() )));

		int gap=5;
		if ((Garveren.mainFrame.getX() - getWidth() <gap) && (Garveren.mainFrame.getX()+ Garveren.mainFrame.getWidth()+ getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width-gap)) {
		}
		GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
		setVisible(true);

	}

	public JPanel createToolbar() {
		// Printing uses a second ComponentTree built from the same panel. It starts at scale 1.0
		// and is not affected by the zoom applied to the one shown.
		print = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_ComponentTreeAction(new ComponentTree(tree.panel)));

		print.setText("");

		JToolBar tools = new JToolBar();
		zoomIn = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-plus.gif")));
		zoomIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tree.setScaleFactor(tree.getScaleFactor()+0.1);
				// Zooming in adds 0.1 with no rounding. zoomIn stays enabled only while the factor
				// is below 10, and zoomOut only while it is above 0.1.
				zoomOut.setEnabled(tree.getScaleFactor() > 0.1);
				zoomIn.setEnabled(tree.getScaleFactor() < 10);
			}
		});
		zoomOut = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/magnify-minus.gif")));
		zoomOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Zooming out rounds to tenths, which also clears any drift left by repeated
				// zoom-ins. For example, 1.3 gives round(12.0)/10, which is 1.2. At 0.2 the result
				// is 0.1, which then disables zoomOut.
				tree.setScaleFactor(Math.round(tree.getScaleFactor()*10 - 1)/10.0);
				zoomOut.setEnabled(tree.getScaleFactor() > 0.1);
				zoomIn.setEnabled(tree.getScaleFactor() < 10);
			}
		});

		tools.add(print);
		tools.add(zoomIn);
		tools.add(zoomOut);

		print.setMargin(new GarverenInsets());
		zoomIn.setMargin(new GarverenInsets());
		zoomOut.setMargin(new GarverenInsets());

		tools.setFloatable(false);
		// The toolbar is wrapped in ScrollButtons before it is placed at the top of the panel.
		ScrollButtons scrollTools = new ScrollButtons(tools);
		toolbar = new JPanel(new BorderLayout());
		toolbar.add(scrollTools, BorderLayout.NORTH);
		return toolbar;

	}

}
