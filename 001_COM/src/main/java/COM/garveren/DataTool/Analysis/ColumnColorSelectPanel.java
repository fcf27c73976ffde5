/*
 * Builds one row per plot column, made of a checkbox, a color swatch button and the column name,
 * and static helpers that fill a container with such rows and later read back all columns, the
 * checked columns, or remove rows, by scanning the container's children. Clicking a swatch opens a
 * modal dialog that sets the column's color from a palette or from a typed hex code, then
 * refreshes the swatch and calls the shared handler. Ticking the checkbox calls the same handler,
 * so the handler is how the owner learns of any change. Rows must be shown inside a Dialog window.
 */
package COM.garveren.DataTool.Analysis;

import COM.garveren.HGUI.ColorPanel;
import COM.garveren.HGUI.CustomCellRenderer;
import COM.garveren.HGUI.GarverenGUIColor;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.HGUI.TitledPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ColumnColorSelectPanel extends JPanel {
	private JCheckBox selected;
	private IPlotColumn column;
	private JLabel label;
	
	/**
	 * The null check is needed because Swing calls repaint and revalidate while the JPanel
	 * superclass constructor runs, before label is assigned.
	 */
	@Override 
	public void repaint() {
		super.repaint();
		if(label != null)
			label.repaint();
	}

	@Override 
	public void revalidate() {
		super.revalidate();
		if(label != null)
			label.revalidate(); 
	}

	/**
	 * Expects bare hex digits with no '#'; a three-digit code is expanded by doubling each
	 * character, so "f0a" becomes "ff00aa" and gives (255, 0, 170). Strings shorter than six
	 * characters after expansion throw, and non-hex digits throw NumberFormatException.
	 */
	public static Color HexToColor(String hex)
	{
	    if (hex.length() == 3)
	    {
	        hex = hex.replaceAll(".", "$0$0");
	    }
	    int r = Integer.valueOf(hex.substring(0, 2), 16);
	    int g = Integer.valueOf(hex.substring(2, 4), 16);
	    int b = Integer.valueOf(hex.substring(4, 6), 16);
	    return new Color(r, g, b);
	}


	
	public boolean isSelected() {
		return selected.isSelected();
	}
	
	public void setSelected(boolean value){
		selected.setSelected(value);
	}
	
	public IPlotColumn getColumn() {
		return column;
	}
	
	/**
	 * Checked by the assert at the end of the constructor.
	 */
	public boolean invariant() {
		return column != null && selected != null;
	}
	
	/**
	 * The column's color must already be set, because the swatch icon is built from it at once.
	 */
	public ColumnColorSelectPanel(final IPlotColumn col, final ColumnSelectedHandler h) {
		assert col.getColor() != null:"Column's color must be set";
		column = col;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		label = new JLabel(col.getName());
		label.getFontMetrics(label.getFont());
		selected = new JCheckBox();
		final JButton pButton = new JButton();
		pButton.setPreferredSize(new Dimension(20, 20));
		JPanel p = new JPanel();
		pButton.setIcon(new CustomCellRenderer.ColorIcon(col.getColor(), false));
		pButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The window holding this row must be a Dialog, otherwise this cast throws
				// ClassCastException.
				Dialog d = (Dialog)SwingUtilities.windowForComponent(ColumnColorSelectPanel.this);
				new ColorSelectDialog(d, "Select Color", col, pButton, h).setVisible(true);
			}	
		});
		selected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				h.handle();
			}	
		});
		add(selected);
		add(pButton);
		add(new JLabel(" "));
		add(label);
		add(p);
		// Empty panel with a fixed preferred size that pads each row to a common width.
		p.setPreferredSize(new Dimension(190, 30));
		// An X alignment of 0 left-aligns these children inside the BoxLayout.
		selected.setAlignmentX(0f); 
		pButton.setAlignmentX(0f); 
		label.setAlignmentX(0f); 
		assert invariant():"invariant broken for " + this.getClass();
	}
	
	/**
	 * Modal dialog placed 20 pixels right and 40 down from its owner; OK or a click on the preview
	 * button writes the color into the column, updates the swatch and calls the handler, and
	 * Cancel only closes.
	 */
	static class ColorSelectDialog extends JDialog{
		public ColorSelectDialog(final Dialog f, final String title, final IPlotColumn plotColumn,
				final JButton imageButton, final ColumnSelectedHandler h){
			super(f, title, true);
		    setBounds(new Rectangle(f.getX()+20, f.getY()+40, 250, 170));
		    requestFocus();
		    final IPlotColumn column = plotColumn;
		    JPanel tp = new TitledPanel(GarverenGUIConstants.get("NETWORK_PROPERTIES_color"));
			final ColorPanel colorpanel = new ColorPanel();
			// The plot background color stays visible in the palette but is disabled, so a column
			// cannot take the background color from the palette.
			final int backgroundColorIndex = GarverenGUIColor.color2index(AnalysisPanel.PLOT_BG_COLOR);
			colorpanel.setButtonEnabled(backgroundColorIndex, false);
			colorpanel.setButtonVisible(backgroundColorIndex, true);
			// When the column's color is not a palette entry, for example one set from a hex code,
			// the palette starts at index 0.
			if(AnalysisPanel.getColorIndex(column.getColor()) != -1)
				colorpanel.setColor(AnalysisPanel.getColorIndex(column.getColor()));
			else
				colorpanel.setColor(0);
			tp.add(colorpanel);
			JPanel bp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton okButton = new JButton(GarverenGUIConstants.get("OK_button"));
			JButton cancelButton = new JButton(GarverenGUIConstants.get("cancel_button"));
			okButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					int index = colorpanel.getColorIndex();
					// A negative index, meaning nothing chosen, falls back to palette entry 0.
					if(index<0) index = 0;
					final Color oldColor = column.getColor();
					column.setColor(AnalysisPanel.getColorFromIndex(index));
					imageButton.setIcon(new CustomCellRenderer.ColorIcon(column.getColor(), true));
					h.handle();
					dispose();
				}
			});

			cancelButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					dispose();
				}
			});
			bp.add(okButton);
			bp.add(cancelButton);
			//Bottom Panel
			final JTextField T1 = new JTextField(10);
			final JButton colorTrial = new JButton();
			// One-element array so the anonymous listeners can change the preview color while the
			// variable stays final; it starts as white.
			final Color[] cc_array = {new Color(255,255,255)};
			colorTrial.setIcon(new CustomCellRenderer.ColorIcon(cc_array[0], true));
			//Change Color when hexcode is changed
			T1.getDocument().addDocumentListener(new DocumentListener(){
			    public void  insertUpdate(DocumentEvent e){
			    	String s = T1.getText().replaceAll("#", "");
			    	// Every '#' is stripped first, so "#abc" becomes "abc" and previews (170, 187,
			    	// 204); text that does not match leaves the last valid color in place.
			    	if(s.matches("^([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")){
			    		cc_array[0] = HexToColor(s);
			    		colorTrial.setIcon(new CustomCellRenderer.ColorIcon(cc_array[0], true));
			    	}
			    }
			    public void  removeUpdate(DocumentEvent e){
			    	String s = T1.getText().replaceAll("#", "");
			    	if(s.matches("^([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")){
			    		cc_array[0] = HexToColor(s);
			    		colorTrial.setIcon(new CustomCellRenderer.ColorIcon(cc_array[0], true));
			    	}
			    }
			    // Plain text fields fire no attribute changes, so nothing happens here.
			    public void  changedUpdate(DocumentEvent e){}

			  });
			
			// Applies the previewed hex color directly; if no valid code was typed, the column
			// gets white.
			colorTrial.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					column.setColor(cc_array[0]);
					imageButton.setIcon(new CustomCellRenderer.ColorIcon(column.getColor(), true));
					h.handle();
					dispose();
				}
			});
			JPanel colorPanel = new JPanel(new FlowLayout());
			colorPanel.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_hex_color")));
			colorPanel.add(T1);
			colorPanel.add(colorTrial);
			JPanel mainPanel = new JPanel(new BorderLayout());
			mainPanel.add(colorpanel, BorderLayout.NORTH);
			mainPanel.add(colorPanel, BorderLayout.SOUTH);
			JPanel contentPanel = new JPanel(new BorderLayout());
			contentPanel.add(mainPanel, BorderLayout.NORTH);
			contentPanel.add(bp, BorderLayout.CENTER);
			setContentPane(contentPanel);
		}
	}
	
	public interface ColumnSelectedHandler {
		public void handle();
	}
	
	private static Vector<ColumnColorSelectPanel> createPanels(final Vector<IPlotColumn> cols, final ColumnSelectedHandler h) {
		Vector<ColumnColorSelectPanel> panels = new Vector<ColumnColorSelectPanel>();
		for(IPlotColumn c : cols) {
			assert c.getColor() != null:"Column's color must be set";
			panels.add(new ColumnColorSelectPanel(c, h));
		}
		return panels;
	}

	/**
	 * Keeps only row panels, in the container's child order, so other components placed in the
	 * container are ignored.
	 */
	private static Vector<ColumnColorSelectPanel> getPanels(final JPanel p) {
		Vector<ColumnColorSelectPanel> panels = new Vector<ColumnColorSelectPanel>();
		Component[] components = p.getComponents();
		if(components.length > 0) {						
			for(Component c : components) {
				if(c instanceof ColumnColorSelectPanel) 
					panels.add((ColumnColorSelectPanel)c);
			}
		}
		return panels;
	
	}
	
	public static Vector<IPlotColumn> getSelectedColumns(final JPanel p) {
		Vector<IPlotColumn> columns = new Vector<IPlotColumn>();
		for(ColumnColorSelectPanel c : getPanels(p)) {
			IPlotColumn col = c.getColumn();
			assert col != null;
			if(c.isSelected()){
				columns.add(col);
			}
		}
		return columns;
	}
	
	public static Vector<IPlotColumn> getColumns(final JPanel p) {
		Vector<IPlotColumn> columns = new Vector<IPlotColumn>();
		for(ColumnColorSelectPanel c : getPanels(p)) {
			IPlotColumn col = c.getColumn();
			assert col != null;
			columns.add(col);
		}
		return columns;
	}

	/**
	 * Rows are matched with Vector.contains, that is by equals on the column; the container is
	 * neither revalidated nor repainted here.
	 */
	public static void removeColumns(final JPanel panel,
			final Vector<IPlotColumn> removedColumns) {
		Vector<ColumnColorSelectPanel> toRemove = new Vector<ColumnColorSelectPanel>();
		for(ColumnColorSelectPanel c : getPanels(panel)) {
			if(removedColumns.contains(c.getColumn()))
				toRemove.add(c);
		}
		for(ColumnColorSelectPanel c : toRemove){
			panel.remove(c);
		}
	}
	
	/**
	 * Replaces the container's layout with a vertical BoxLayout and appends the new rows after any
	 * existing children.
	 */
	public static void populatePanel(final Vector<IPlotColumn> cols,
			final JPanel p,
			final ColumnSelectedHandler h) {
		Vector<ColumnColorSelectPanel> panels = createPanels(cols, h);
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		for(ColumnColorSelectPanel c : panels) {
			p.add(c);
			c.setAlignmentX(0f);
		}
		p.setAlignmentX(0f);
	}

}
