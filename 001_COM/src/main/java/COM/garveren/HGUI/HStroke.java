package COM.garveren.HGUI;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * The strokes used to draw nodes, links and monitors. STROKES[w] and DASH_STROKES[w] have line
 * width w; callers index them with widths from 1 to 30.
 */
public final class HStroke {

	private static final float[] DASH = { 5.0f, 5.0f };

	public static final Stroke BASIC_STROKE = new HBasicStroke(1.0f, null);
	public static final Stroke DASH_STROKE = new HBasicStroke(1.0f, DASH);
	public static final Stroke HILIT_STROKE = new HBasicStroke(4.0f, null);
	public static final Stroke INTERFACE_STROKE = new HBasicStroke(8.0f, null);
	public static final Stroke NO_STROKE = new HBasicStroke(0.0f, null);

	public static final Stroke[] STROKES = new Stroke[31];
	public static final Stroke[] DASH_STROKES = new Stroke[31];

	static {
		for (int w = 0; w < STROKES.length; w++) {
			STROKES[w] = new HBasicStroke(w, null);
			DASH_STROKES[w] = new HBasicStroke(w, DASH);
		}
	}

	private HStroke() {
	}

	public static boolean isDashed(Stroke stroke) {
		return stroke instanceof BasicStroke && ((BasicStroke) stroke).getDashArray() != null;
	}

	/**
	 * A BasicStroke whose line join can be changed, as when an arrow head is drawn with a miter
	 * join and the shared stroke is set back afterwards.
	 */
	public static class HBasicStroke extends BasicStroke {
		private int join = JOIN_ROUND;

		HBasicStroke(float width, float[] dash) {
			super(width, CAP_ROUND, JOIN_ROUND, 10.0f, dash, 0.0f);
		}

		public int getLineJoin() {
			return join;
		}

		public void setLineJoin(int join) {
			this.join = join;
		}

		public Shape createStrokedShape(Shape s) {
			return new BasicStroke(getLineWidth(), getEndCap(), join, getMiterLimit(),
					getDashArray(), getDashPhase()).createStrokedShape(s);
		}
	}
}
