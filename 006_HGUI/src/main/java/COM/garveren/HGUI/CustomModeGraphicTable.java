/*
 * ModeGraphicTable whose cell values come from a caller-supplied float matrix that setData can
 * swap; nothing is painted while the matrix is null.
 */
package COM.garveren.HGUI;

public class CustomModeGraphicTable extends ModeGraphicTable {
    
    private float[][] myData = null;
    
    public CustomModeGraphicTable(Node n, int basicMode, GenericTable gt, float[][] data) {
        super(n, basicMode, gt);
        myData = data;
    }
    
    public float getValue(int i, int j) {
        // No bounds check: indices outside the matrix throw ArrayIndexOutOfBoundsException.
        return myData[i][j];
    }
    
    public boolean shouldPaint() {
        if(myData == null) return false;
        return true;
    }
    
    public void setData(float[][] d) {
        myData = d;
    }
    
}
