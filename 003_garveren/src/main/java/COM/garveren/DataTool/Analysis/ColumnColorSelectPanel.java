/*
 * Builds one row per plot column, each holding a checkbox, a color swatch button and the column
 * name, stacked vertically inside an aggregate panel that the caller supplies. populatePanel fills
 * that aggregate panel. getSelectedColumns and getColumns later read the columns back by scanning
 * its direct children for these rows, so the aggregate panel is the only state they share. Ticking
 * a checkbox calls the shared handler at once. Clicking the swatch opens a modal color dialog; its
 * OK button writes the chosen color into the column, refreshes the swatch and then calls the
 * handler. The row must sit inside a java.awt.Dialog window, because that window is cast to Dialog
 * before the color dialog is opened.
 */
package COM.garveren.DataTool.Analysis;

import COM.garveren.HGUI.ColorPanel;
import COM.garveren.HGUI.CustomCellRenderer;
import COM.garveren.HGUI.GarverenGUIColor;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.HGUI.TitledPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A custom panel that contains a CheckBox, an icon 
 * and text label. When the icon button is clicked
 * a color picker pops up and the user may select the
 * new color for the icon.
 * 
 */
class ColumnColorSelectPanel extends JPanel {

	/**
	 * Checkbox whose state isSelected and getSelectedColumns read; invariant() requires it to be
	 * non-null.
	 */
	private JCheckBox selected;
	/**
	 * The column shown by this row; the color dialog calls setColor on this same object.
	 */
	private IPlotColumn column;
	
	/**
	 * For internal use only.
	 *
	 */
	static class ColorSelectDialog extends JDialog{
		
		/**
		 * Modal dialog of 250x200, placed 20 px right of and 40 px below its parent's origin. On
		 * OK it changes col and colorIcon; cancel only closes it.
		 */
		public ColorSelectDialog(Dialog parent, String title, final IPlotColumn col, final JButton colorIcon, final ColumnSelectedHandler handler){

			super(parent, title, true);
			
			this.setBounds(new Rectangle(parent.getX()+20, parent.getY()+ 40,250,200) );

			this.requestFocus();
			final IPlotColumn column = col;
			JPanel box = new TitledPanel(GarverenGUIConstants.get("NETWORK_PROPERTIES_color"));

			final ColorPanel colorPanel = new ColorPanel();

			// The plot background color stays visible but cannot be chosen, so a column cannot be
			// given the background color.
			int backgroundColorIndex = GarverenGUIColor.color2index(AnalysisPanel.PLOT_BG_COLOR);

			colorPanel.setButtonEnabled(backgroundColorIndex, false);
			colorPanel.setButtonVisible(backgroundColorIndex, true);
			// Preselects the column's current color by its palette index.
			colorPanel.setColor(AnalysisPanel.getColorIndex(column.getColor()));

			box.add(colorPanel);

			// add buttons
			JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));
			JButton ok = new JButton(GarverenGUIConstants.get("OK_button"));
			JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));

			ok.addActionListener(new ActionListener() {
				public void actionPerformed (java.awt.event.ActionEvent e) {
					int colorIndex = colorPanel.getColorIndex();
					// A negative index from the color panel falls back to palette index 0.
					if (colorIndex < 0){
						colorIndex = 0;
					}
					column.getColor();
					column.setColor(AnalysisPanel.getColorFromIndex(colorIndex));
					
					// The swatch is rebuilt from the color the column now returns, and the handler
					// runs before dispose, so listeners see the new color.
					colorIcon.setIcon(new CustomCellRenderer.ColorIcon(column.getColor(), true));
					
					handler.handle();
					dispose();
				}
			}); // ActionListener;
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed (ActionEvent e) {
					dispose();
				}
			}); // ActionListener;
			buttonPanel.add(ok);
			buttonPanel.add(cancel);


			JPanel contentPanel = new JPanel(new BorderLayout());
			contentPanel.add(box);
			contentPanel.add(buttonPanel,BorderLayout.SOUTH );

			this.setContentPane(contentPanel);
		}
	}
	
	public boolean isSelected(){
		
		return selected.isSelected();
	}
	
	public IPlotColumn getColumn(){
		return column;
	}
	
	/**
	 * Checked by an assert at the end of the constructor; it is false only if column or checkbox
	 * was left unset.
	 */
	public boolean invariant(){
		return column != null && selected != null;
	}
	
	
	
	/**
	 * Callback fired when a row's checkbox is toggled and after a color change is confirmed. It
	 * receives no arguments, so it must re-read state itself, for example through
	 * getSelectedColumns.
	 */
	public interface ColumnSelectedHandler{
		
		void handle();
	}
	
	public ColumnColorSelectPanel(final IPlotColumn col, final ColumnSelectedHandler handler){
		
		// The color must be non-null because the swatch icon below is built from it; this is
		// checked only when assertions are enabled.
		assert col.getColor() != null : "Column's color must be set";
		
		this.column = col;
		
		// Every row gets the same fixed 190x30 preferred size inside the vertical BoxLayout.
		this.setPreferredSize(new Dimension(190,30));
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		JLabel name = new JLabel(col.getName());
		
		selected = new JCheckBox();
		
		JButton colorIcon = new JButton();
		colorIcon.setPreferredSize(new Dimension(20,20));

		// Empty spacer panel; its preferred size is set after it is added.
		JPanel filler = new JPanel();
		

		
		colorIcon.setIcon(new CustomCellRenderer.ColorIcon(col.getColor(),false));
		
		colorIcon.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The cast assumes the enclosing window is a Dialog; any other window type throws
				// ClassCastException.
				Window w = SwingUtilities.windowForComponent(ColumnColorSelectPanel.this);
				
				
				ColorSelectDialog colorSelectDialog = new ColorSelectDialog( (Dialog)w, "Select Color", col, colorIcon, handler);
				// Because the dialog is modal, setVisible blocks here until it is disposed.
				colorSelectDialog.setVisible(true);
				
			}
		});
		
		selected.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				
				handler.handle();
			}
		});
		
		
		this.add(selected);
		this.add(colorIcon);
		this.add(name);
		this.add(filler);
		
		filler.setPreferredSize(new Dimension(190,30));
		selected.setAlignmentX(Component.LEFT_ALIGNMENT);
		colorIcon.setAlignmentX(Component.LEFT_ALIGNMENT);
		name.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		assert invariant() :"invariant broken for " +getClass();
	}
	
	/**
	 * Creates one row per column, in input order, all sharing the same handler.
	 */
	private static Vector<ColumnColorSelectPanel> createPanels(Vector<IPlotColumn> cols, ColumnSelectedHandler handler){
		
		Vector<ColumnColorSelectPanel> result = new Vector<ColumnColorSelectPanel>();  
		
		for(IPlotColumn col : cols){
			assert col.getColor() != null : "Column's color must be set";
			result.add(new ColumnColorSelectPanel(col, handler));
		}
		return result;
	}
	
	/**
	 * Returns only direct children that are rows, in component order. Other components are
	 * skipped, and rows nested deeper are not found.
	 */
	private static Vector<ColumnColorSelectPanel> getPanels(JPanel aggregatePanel){
		Vector<ColumnColorSelectPanel> result= new Vector<ColumnColorSelectPanel>(); 
		
		
		Component comps[] = aggregatePanel.getComponents();
		
		if(comps.length > 0){
			for(Component c : comps){
				
				if(c instanceof ColumnColorSelectPanel){
					result.add(((ColumnColorSelectPanel)c));
				}
			}
		}
		
		return result ;
	}
	
	/**
	 * Returns the columns of ticked rows in display order; the result is empty when no rows exist
	 * or none is ticked.
	 */
	static Vector<IPlotColumn> getSelectedColumns( JPanel aggregatePanel){
		
		Vector<IPlotColumn> result= new Vector<IPlotColumn>();
		
		for(ColumnColorSelectPanel panel: getPanels(aggregatePanel)){
			IPlotColumn column = panel.getColumn();
			assert column != null;
			
			if(panel.isSelected()){
				result.add(column);
			}
		}
		
		return result;
	}
	
	static Vector<IPlotColumn> getColumns( final JPanel aggregatePanel){
		Vector<IPlotColumn> result= new Vector<IPlotColumn>();
		
		for(ColumnColorSelectPanel panel: getPanels(aggregatePanel)){
			IPlotColumn column = panel.getColumn();
			assert column != null;
			
			result.add(column);
			
		}
		
		return result;
	}
	
	
	/**
	 * Sets a vertical BoxLayout and appends the rows. Existing children are not removed, so a
	 * second call adds a second set of rows, and getColumns then returns each column twice.
	 */
	static void populatePanel(final Vector<IPlotColumn> cols, JPanel aggregatePanel, final ColumnSelectedHandler handler){
		
		Vector<ColumnColorSelectPanel> panels = createPanels(cols, handler);
		
		aggregatePanel.setLayout(new BoxLayout(aggregatePanel, BoxLayout.Y_AXIS));
		
		for(ColumnColorSelectPanel p : panels){
			aggregatePanel.add(p);
			// In a Y_AXIS BoxLayout every child is set to LEFT alignment, so all rows start at the
			// same left edge.
			p.setAlignmentX(Component.LEFT_ALIGNMENT);
		}	
		
		aggregatePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
	}
	
		
}
