/*
 * Shows and edits the expression text of a node's model in a Swing table, with one cell per column
 * built by ExpressionTableColumnModel and values read from row 0. Editing goes through a private
 * cell editor whose text field, EditorCell, draws nothing by itself and is painted by the table's
 * own paint, widened and pinned to the top row. getEditingExpression parses the editor text and
 * records the cell in buildingRow and buildingColumn, which setEditingExpression falls back to
 * when nothing is selected. store saves the model's node list and samples-per-interval and then
 * deletes the model, and restoreExpressions rebuilds a model from those saved values before
 * calling the superclass restore. The export methods write the top row as delimited text or as a
 * LaTeX table row.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This class implements the table containing the expressions belonging to the model of a node.
 * The <code>ExpressionTable</code> uses its own table model (see {@link ExpressionTableModel}) and
 * table column model (see {@link ExpressionTableColumnModel}), as well as its own cell editor and renderer.
 */
public class ExpressionTable extends BarNodeTable {
    
    /**
     * Installs the expression editor and a renderer for every Object-typed column, so invalid or
     * undefined expressions are shown in red.
     */
    public ExpressionTable(COM.garveren.HAPI.Node node) throws ExceptionGarveren  {
        super(node);
        editor = new ExpressionTableEditor();
        setCellEditor(editor);
        setDefaultRenderer(Object.class,new ExpressionTableRenderer());
            
    }
    
    /**
     * Passes false as the third superclass argument and installs no expression editor or renderer
     * here.
     */
    public ExpressionTable(COM.garveren.HAPI.Node node,NodeList nodeOrder) throws ExceptionGarveren {
        super(node,nodeOrder,false); 
        
    }  
    
    
    /**
     * Points the column model at n first, then replaces the table model with a fresh
     * ExpressionTableModel bound to the same node.
     */
    protected void setNode(COM.garveren.HAPI.Node n) {
     
        this.node = n;
        ((ExpressionTableColumnModel)getColumnModel()).setNode(n);
        ExpressionTableModel model = new ExpressionTableModel();
        model.setNode(n);
        setModel(model);
    }
    
    public void setDisplayMode(int mode) {
        
    }
   
    /**
     * While an editor component exists, every key except Tab and Enter is forwarded to it, and Tab
     * and Enter take the normal JTable path; the event is consumed in both cases so it is not
     * handled a second time.
     */
    public void processKeyEvent(KeyEvent e) { 
       
      if (editorComp!=null && e.getKeyCode()!=KeyEvent.VK_TAB && e.getKeyCode()!=KeyEvent.VK_ENTER) 
          editorComp.dispatchEvent(e); 
      else 
          super.processKeyEvent(e); 
      
      e.consume();
    } 
    
    public void editingCanceled(final javax.swing.event.ChangeEvent ev) {
        
        super.editingCanceled(ev);
        
       
    }
    
    public void editingStopped(javax.swing.event.ChangeEvent ev) {
        super.editingStopped(ev);
        
    }
    
    
    /**
     * Commits the cell editor's text before the superclass ends editing.
     */
    public void stopEditing() {
        
       getCellEditor().stopCellEditing();
       super.stopEditing();
      
    }
    
    /**
     * Cell position recorded by getEditingExpression and reused by setEditingExpression when no
     * cell is selected.
     */
    int buildingRow = 0;
    int buildingColumn = 0;
    
        
    /**
     * With a selected cell, this parses the editor's current text; otherwise it parses the value
     * in cell (0,0). A syntax error yields null, while other ExceptionGarveren failures propagate.
     * With no selection, buildingRow and buildingColumn are left at -1.
     */
    public Expression getEditingExpression() throws ExceptionGarveren {
        Expression expression = null;
        try {
            String expressionString;
            buildingRow = getSelectedRow();
            buildingColumn = getSelectedColumn();
            
               
            if (buildingRow >= 0 && buildingColumn >= 0) {
                // Reads the live editor text rather than the model value, so text that has not
                // been committed yet is what gets parsed.
                expressionString = (String) getCellEditor().getCellEditorValue();  
            }
            else {
                expressionString = (String) getValueAt(0,0);
            }
            
            expression = Expression.stringToExpression(expressionString,node.getModel(),null);
            
               
        }
        catch (ExceptionSyntax err) {
            
           
        }
        return expression;   
    }
    
    /**
     * The target cell is the selected one; otherwise it is the cell last recorded by
     * getEditingExpression if still in range, else 0. Example: no selection, buildingRow -1 and
     * buildingColumn 3 in a 2-column table gives cell (0,0).
     */
    public void setEditingExpression(Expression editingNode) throws ExceptionGarveren {
        int editingRow = getSelectedRow();
        int editingColumn = getSelectedColumn();
        
        if (editingRow == -1) {
            editingRow = (buildingRow < getRowCount() && buildingRow >= 0)?buildingRow:0;
        }
        
        if (editingColumn == -1) {
            editingColumn = (buildingColumn < getColumnCount() && buildingColumn >= 0)?buildingColumn:0;
            
        }
        
        setValueAt(editingNode.expressionToString(),editingRow,editingColumn); 
        
            
        
        
    }
   
    
    /**
     * Supplies the ExpressionTableColumnModel that setNode casts getColumnModel() to.
     */
    protected TableColumnModel createDefaultColumnModel() {
        return new ExpressionTableColumnModel();
    }
    
  
    /**
     * Snapshot taken by store and read by restoreExpressions; -1 means no sample count was saved.
     */
    NodeList modelNodes = null;
    int numberOfSamplesPerInterval = -1;
    
    /**
     * After the superclass store, keeps the model's nodes and sample count and deletes the model;
     * any exception leaves an empty node list and -1 instead.
     */
    public void store() {
        super.store();
        
       try {
            
            modelNodes = node.getModel().getNodes();    
            numberOfSamplesPerInterval = node.getModel().getNumberOfSamplesPerInterval();
            node.getModel().delete();
            
            
        }
        catch (Exception e) {
            modelNodes = new NodeList();
            numberOfSamplesPerInterval = -1;
            
        }
        
        
        
    }
    
    /**
     * Builds a new Model only when the node has none, so an existing model is kept as is. Any
     * exception, including one from the superclass restore, is turned into
     * ExpressionTableInvalidatedException with a localized message.
     */
    public void restoreExpressions() throws ExpressionTableInvalidatedException {
        
        try {
            
            if (modelNodes == null) {
                modelNodes = new NodeList();
            }
            
            if (node.getModel() == null) {
                new Model(node,modelNodes);
                if (numberOfSamplesPerInterval!=-1)
                    node.getModel().setNumberOfSamplesPerInterval(numberOfSamplesPerInterval);
                    
            }
           
            super.restore();
            
        }
        catch (Exception err) {
            throw new ExpressionTableInvalidatedException(GarverenGUIConstants.get("str_invalid_model_nodes"));
        }
    }
                
                  
                
        
            
    
    protected class ExpressionTableInvalidatedException extends Exception {
        public ExpressionTableInvalidatedException(String msg) {
            super(msg);
        }
    }
        
    /**
     * The editor component is drawn here, after the table content. Its width is the larger of its
     * current width and its preferred width capped at the table width. Example: table 300 wide,
     * editor at x=200 with width 80 and preferred 150 gives width 150; 200+150 exceeds 300, so x
     * becomes 150.
     */
    public void paint(Graphics g) {
        super.paint(g);
        Component editorComponent = getEditorComponent();
        if (editorComponent!=null && (editorComponent instanceof ExpressionTable.EditorCell)) {
            int editorWidth = Math.max(editorComponent.getWidth(),Math.min(getWidth(),editorComponent.getPreferredSize().width));
            int editorX = editorComponent.getX();
            // Keep the widened editor inside the table
            if (editorComponent.getX() + editorWidth > getWidth()) {
                editorX = getWidth() - editorWidth;
            }
            editorComponent.setBounds(editorX,0,editorWidth,getRowHeight());
            // Moves the graphics origin to the editor so paintMe can draw in the editor's own
            // coordinates.
            g.translate(editorComponent.getX(),editorComponent.getY());        
            ((ExpressionTable.EditorCell)editorComponent).paintMe(g);
        }
    }
   
    /**
     * Last key above VK_SPACE and its shift state, used by EditorCell to recognise a dead key
     * followed by space.
     */
    private int lastKeyCode = 0;
    private boolean lastKeyShiftDown = false;
    
    private void setLastKeyShiftDown(boolean shiftDown) {
        lastKeyShiftDown = shiftDown;
    }
    
    private boolean getLastKeyShiftDown() {
        return lastKeyShiftDown;
    }
    
    private void setLastKeyCode(int code) {
        lastKeyCode = code;
    }
    
    private int getLastKeyCode() {
        return lastKeyCode;
    }
    
/**
 * Text field used as the cell editor; its normal paint methods are empty, so it appears only
 * through paintMe called from the table's paint.
 */
private class EditorCell extends JTextField {
        
        private ExpressionTableEditor editor;
        
      
        
        public EditorCell(ExpressionTableEditor editor) {
            this.editor = editor; 
            setOpaque(true);
        }
        
        /**
         * Only mouse presses are handled, moving the caret to the clicked character; no mouse
         * event is passed on to the superclass.
         */
        public void processMouseEvent(MouseEvent e) { 
            if (e.getID() == MouseEvent.MOUSE_PRESSED) { 
            
                setCaretPosition(viewToModel(new Point(e.getX(),e.getY())));
                   
            } 
        }
        
        /**
         * Key codes above VK_SPACE are remembered on the table with their shift state. On space, a
         * dead diaeresis with shift or a dead circumflex without shift causes a typed '^' to be
         * sent and the memory to be cleared.
         */
        public void processComponentKeyEvent(KeyEvent e) {
            // Handle the special case with "^" entered through a dead key followed by space
           ExpressionTable figi = (ExpressionTable)e.getSource();
        
           if (e.getKeyCode() > KeyEvent.VK_SPACE) {
               figi.setLastKeyCode(e.getKeyCode());
               figi.setLastKeyShiftDown(e.isShiftDown());
           }
           if (e.getKeyCode() == KeyEvent.VK_SPACE) {
             
               boolean isActive = false;
                       
               if (figi.getLastKeyCode() == KeyEvent.VK_DEAD_DIAERESIS && figi.getLastKeyShiftDown()) { 
                   isActive = true;
               }
               if (figi.getLastKeyCode() == KeyEvent.VK_DEAD_CIRCUMFLEX && !figi.getLastKeyShiftDown()) {
                   isActive = true;
               }
               if (isActive) {
                   // Clear last key code
                   figi.setLastKeyCode(0);
                   figi.setLastKeyShiftDown(false);
                 
                   // The synthetic KEY_TYPED goes to the table, whose processKeyEvent forwards it
                   // to the active editor component.
                   figi.dispatchEvent(new KeyEvent(figi,KeyEvent.KEY_TYPED,e.getWhen(),0,KeyEvent.VK_UNDEFINED,'^'));
                   
               }
           }
        }
        
        int width = 0;
        
        /**
         * Left empty so that normal Swing painting draws nothing; the table paints this field
         * through paintMe.
         */
        public void paint(final Graphics g) {
           
        }
        
        public void paintComponent(final Graphics g) {
            
        }
        /**
         * Fills the focus-cell background, then paints the text and border. Painting also checks
         * focus: if some component other than the table owns focus, editing is stopped, while a
         * null focus owner leaves editing running.
         */
        public void paintMe(final Graphics g) {
           
            g.setColor(UIManager.getDefaults().getColor("Table.focusCellBackground"));
            g.fillRect(0,0,getWidth(),getHeight());
            
            super.paintComponent(g);
            super.paintBorder(g);
            
            // If the focus owner is not the table, then stop edit
           
            KeyboardFocusManager kbfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            Component focusOwner = kbfm.getFocusOwner();
            if (focusOwner == null) return;
            if (focusOwner!=(java.awt.Component)ExpressionTable.this) {
                editor.stopCellEditing();
            }
            
        }
        
    }
    
    
    /**
     * Implements a cell editor tailored to editing expressions.
     */
    private class ExpressionTableEditor extends BarNodeTableCellEditor {
        
        JTextField editor;
        /**
         * Selection highlight used when the column's expression is invalid or undefined.
         */
        Color syntaxErrorColor = new Color(255,90,90);
        public ExpressionTableEditor() {
        
            super(false);
            
            // The EditorCell keeps this editor so it can stop editing when focus leaves the table;
            // setOpaque(false) overrides the opaque setting made in its constructor.
            editor = new ExpressionTable.EditorCell(this);
            editor.setOpaque(false);
            editor.setBorder(BorderFactory.createLineBorder(ExpressionTable.this.getGridColor()));
            
          
        }
       
        /**
         * Colours the selection by the column's validity, loads the value (null becomes empty
         * text) and selects all of it so typing replaces it. The caret goes to length minus one,
         * never below 0: "a+b" puts it at 2, empty text at 0.
         */
        public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column) {
                                    
             TableModel model = table.getModel();
                
             
             if (model instanceof ExpressionTableModel && (!((ExpressionTableModel)model).isValidExpression(column) || ((ExpressionTableModel)model).isExpressionUndefined(column)))  {
                 editor.setSelectionColor(syntaxErrorColor);
             }
             else {
                 editor.setSelectionColor(UIManager.getDefaults().getColor("TextField.selectionBackground"));
             }
            
            editor.setText((value==null)?"":value.toString());
            editor.setCaretPosition(Math.max(editor.getText().length()-1,0));
            editor.getCaret().setVisible(true);
            editor.setSelectionStart(0);
            editor.setSelectionEnd(editor.getText().length());
            editor.getCaret().setSelectionVisible(true);
            
            return editor;
        }
        
        /**
         * Returns the raw text; parsing it into an Expression is left to getEditingExpression.
         */
        public Object getCellEditorValue() {
            return editor.getText();
        }
        
        
    }   
    
    /**
     * One shared JTextField renders every cell, with a red foreground for columns whose expression
     * is invalid or undefined.
     */
    private class ExpressionTableRenderer extends BarNodeTableCellRenderer {
    
    JTextField renderer = new JTextField();
    
        public ExpressionTableRenderer() {
            super(false);
            
            renderer.setBorder(null);
            renderer.setMargin(new Insets(0,0,0,0));
        
        }
        
        
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         
            TableModel model = table.getModel();
            
            if (model instanceof ExpressionTableModel && (!((ExpressionTableModel)model).isValidExpression(column)  || ((ExpressionTableModel)model).isExpressionUndefined(column))) {
                renderer.setForeground(Color.red);
            }
            else {
                
                renderer.setForeground(UIManager.getDefaults().getColor("TextField.foreground"));
                
            }
            renderer.setText((value==null)?"":value.toString());
            
                return renderer;
        }
        
        
        
    }
        
   
    
    /**
     * Writes a label line, then the top-row cells joined by the separator with no trailing
     * separator; three cells x, y, z with ";" give "x;y;z".
     */
    protected void exportToDelimited(PrintWriter pw, String separator) 
            throws ExceptionGarveren {
        pw.println(GarverenGUIConstants.get("MISCELLANEOUS_expression"));
        ExpressionTableModel model = (ExpressionTableModel)getModel();
        for (int i=0; i<model.getColumnCount(); ++i) {
            pw.print(model.getValueAt(0, i) +
                     (i<model.getColumnCount()-1? separator:""));
        }
        pw.println();
    }
    
    /**
     * The LaTeX header lists the model's nodes other than this node; the row then has the label
     * and " & " before each top-row cell, and ends with a LaTeX line break and \hline.
     */
    protected void exportToLatex(PrintWriter pw) throws ExceptionGarveren {
        NodeList nl = node.getModel().getNodes();
        nl.remove(this.node);
        printLatexHeader(nl, pw);
        ExpressionTableModel model = (ExpressionTableModel)getModel();
        pw.print(GarverenGUIConstants.get("MISCELLANEOUS_expression"));
        for (int i=0; i<model.getColumnCount(); ++i) {
            pw.print(" & " + getValueAt(0, i));
        }
        pw.println("\\\\\\hline");
    }
}
