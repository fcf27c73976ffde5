package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.UtilityNode;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The wrapper for combining the probability table with the 
 * box next to the table.
 *
 */
public class TableWrapper extends JPanel
{


    private ColorChart visibleCPT;

    public NodeTable nodeTable = null;

    JSplitPane contents;

    JComponent visualizedTable;

    JScrollPane tableScrollPane;

    /**
	 * Create a wrapper for a visualized table.
	 * @param probTab The visualized table.
	 * @param nodeTable The nodetable to whom the table belongs.
	 * @param visibleCPT The box next to the table.
	 */
	public TableWrapper( JComponent probTab, NodeTable nodeTable,
			ColorChart visibleCPT )
		{
			this.visibleCPT = visibleCPT;
			this.nodeTable = nodeTable;
			visualizedTable = probTab;
			setLayout( new GridLayout( 1, 1 ) );

			try
				{
					// Non-utility nodes must be discrete; otherwise fall back to the plain table.
					if ( !( this.nodeTable.getGUINode().getAPINode()
							instanceof UtilityNode ) )
						{
							// A node that is neither a utility node nor discrete makes this cast
							// throw; the catch then adds the table on its own, and contents stays
							// null.
							DiscreteNode node = ( DiscreteNode ) this.nodeTable
									.getGUINode().getAPINode();
						}
					contents = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT,
							this.visibleCPT, probTab );

					// Divider at 0 starts the colour box collapsed, so the table gets the whole
					// width.
					contents.setDividerLocation( 0 );
					this.add( contents );

					NodeTableFrame.TableChangeListener nodeTableChangeListener = new NodeTableFrame.TableChangeListener()
					{
						public void tableChanged()
							{
								visibleCPT.repaint();
							}
					};

					// The colour box mirrors the table, so every table change repaints it.
					this.nodeTable.addTableChangeListener( nodeTableChangeListener );

				}

			catch ( Exception e )
				{
					this.add( probTab );
				}

		}

	/**
	 * Do not use this method.
	 */	
	public TableWrapper()
		{

		}

	/**
	 * Wraps the visual table inside a scroll pane. 
	 */
	public void wrapInScrollPane()
		{

			// Selection changes in a ModeGraphicTable scroll the table through SelectedListener.
			if ( visibleCPT instanceof ModeGraphicTable )
				{
					( ( ModeGraphicTable ) visibleCPT ).addSelectedListener( new SelectedListener() );
				}

			JPanel backPanel = new JPanel( new GridLayout( 1, 1 ) );
			backPanel.add( visualizedTable );
			tableScrollPane = new JScrollPane();
			tableScrollPane.setViewportView( backPanel );

			// Width follows the wrapper, less 5 pixels: a 400-pixel wrapper gives a 395-pixel
			// table; the height is kept.
			visualizedTable.setPreferredSize( new Dimension(
					( int ) this.getPreferredSize().getWidth() - 5,
					( int ) visualizedTable.getPreferredSize().getHeight() ) );

			// A null split pane means the constructor fell back to the plain table, so the whole
			// content is replaced.
			if ( contents != null )
				{

					contents.remove( visualizedTable );
					contents.setRightComponent( tableScrollPane );
					contents.validate();
				}

			else
				{
					this.removeAll();
					this.add( tableScrollPane );
				}
		}

	/**
	 * Scrolls the view to whatever is currently selected.
	 */	
	public void scrollToSelection()
		{

			// Does nothing until wrapInScrollPane has created the scroll pane.
			if ( tableScrollPane != null )
				{
					// NOTE: if there isnt enough space below the table then
					// automaticly shift it up.

					int row = nodeTable.getTable().getSelectedRow();
					int column = nodeTable.getTable().getSelectedColumn();
					int rowHeight = nodeTable.getTable().getRowHeight();

					JViewport rcp = tableScrollPane.getViewport();
					int exprHeight = 0;

					if ( nodeTable.showExpressions() )
						{
							exprHeight = nodeTable.getExpressionTable()
									.getHeight();
						}

					int header = nodeTable.getTable().getTableHeader()
							.getPreferredSize().height;
					// Offset past the header and, when shown, the expression table: 40 + 20 gives
					// 60 pixels added to the cell's y.
					int add = exprHeight + header;

					Rectangle r = nodeTable.getTable().getCellRect( row, 1,
							true );

					// Scrolls only when the viewport is shorter than the node table.
					if ( rcp.getHeight() < nodeTable.getHeight() )
						{

							rcp.setViewPosition( new Point( 0,
									( int ) r.getY() + add ) );
							tableScrollPane.validate();
						}

					if ( contents != null )
						{
							contents.validate();
						}
				}
		}

	/**
	 * Repeats scrollToSelection on each change event; it relies on the scroll pane that
	 * wrapInScrollPane sets up.
	 */
	private class SelectedListener implements ChangeListener
	{

		public SelectedListener()
			{
			}

		public void stateChanged( ChangeEvent e )
			{
				{
					// NOTE: if there isnt enough space below the table then
					// automaticly shift it up.

					int row = nodeTable.getTable().getSelectedRow();
					int column = nodeTable.getTable().getSelectedColumn();
					int rowHeight = nodeTable.getTable().getRowHeight();

					JViewport rcp = tableScrollPane.getViewport();
					int exprHeight = 0;

					if ( nodeTable.showExpressions() )
						{
							exprHeight = nodeTable.getExpressionTable()
									.getHeight();
						}

					int header = nodeTable.getTable().getTableHeader()
							.getPreferredSize().height;
					int add = exprHeight + header;

					Rectangle r = nodeTable.getTable().getCellRect( row, 1,
							true );

					if ( rcp.getHeight() < nodeTable.getHeight() )
						{

							rcp.setViewPosition( new Point( 0,
									( int ) r.getY() + add ) );
							tableScrollPane.validate();
						}

					if ( contents != null )
						{
							contents.validate();
						}
				}

			}

	}

}
