package COM.garveren.REPORT;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * Stands in for sun.awt.VariableGridLayout (JDK-internal, gone from the JDK since 9): a GridLayout
 * whose columns take set fractions of the width; columns without a fraction share what is left.
 */
public class VariableGridLayout extends GridLayout {
    private final double[] colFractions;

    public VariableGridLayout(int rows, int cols) {
        super(rows, cols);
        colFractions = new double[cols];
    }

    public void setColFraction(int col, double fraction) {
        colFractions[col] = fraction;
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int n = parent.getComponentCount(), cols = colFractions.length;
            if (n == 0 || cols == 0) return;
            int rows = Math.max(getRows(), (n + cols - 1) / cols);
            Insets in = parent.getInsets();
            int w = parent.getWidth() - in.left - in.right - (cols - 1) * getHgap();
            int h = (parent.getHeight() - in.top - in.bottom - (rows - 1) * getVgap()) / rows;
            double set = 0;
            int unset = 0;
            for (double f : colFractions) {
                set += f;
                if (f == 0) unset++;
            }
            int[] x = new int[cols + 1];
            double sum = 0;
            for (int c = 0; c < cols; c++) {
                x[c] = in.left + (int) Math.round(sum * w) + c * getHgap();
                sum += colFractions[c] > 0 ? colFractions[c] : Math.max(0, 1 - set) / unset;
            }
            x[cols] = in.left + (int) Math.round(sum * w) + cols * getHgap();
            for (int i = 0; i < n; i++) {
                int r = i / cols, c = i % cols;
                parent.getComponent(i).setBounds(x[c], in.top + r * (h + getVgap()), x[c + 1] - x[c] - getHgap(), h);
            }
        }
    }
}
