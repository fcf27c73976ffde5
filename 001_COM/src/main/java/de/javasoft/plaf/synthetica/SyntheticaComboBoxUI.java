/*
 * Swing combo box UI delegate that takes its look from a hidden default JComboBox: the arrow
 * button (built through reflection), the renderer, the borders, the baseline and the Synth style.
 * On each update() the real combo's enabled, editable and opaque settings are copied onto that
 * hidden combo. Then the Synth background is painted, followed by the current value.
 */
package de.javasoft.plaf.synthetica;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.lang.reflect.Method;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.plaf.synth.SynthUI;

/**
 * The UI delegate implementation for a {@link JComboBox}
 *
 *
 */
public class SyntheticaComboBoxUI extends BasicComboBoxUI {

	/**
	 * Hidden combo box that is never shown; it carries the look and feel's default renderer,
	 * borders, editor border and style, which are copied to the real combo.
	 */
	protected JComboBox<Object> delegate = new JComboBox<>();
	/**
	 * UI of the hidden combo; createArrowButton calls into it reflectively.
	 */
	private BasicComboBoxUI ui = (BasicComboBoxUI) delegate.getUI();

	/**
	 * Creates the UI delegate implementation for the given component
	 *
	 * @param c
	 *            The component
	 * @return The UI delegate implementation
	 */
	public static ComponentUI createUI(final JComponent c) {
		return new SyntheticaComboBoxUI();
	}

	@Override
	public void installUI(final JComponent c) {
		/*
		 * We use the same UI delegate for installing the style
		 */
		SyntheticaLookAndFeel.getStyleFactory().getStyle(c, Region.COMBO_BOX);
		super.installUI(c);
		/*
		 * Replace border if necessary with the one of the delegate combo box
		 */
		final Border border = c.getBorder();
		// Only borders installed by the look and feel (null or UIResource) are replaced, so a
		// border set by the application is kept.
		if (border == null || border instanceof javax.swing.plaf.UIResource) {
			c.setBorder(delegate.getBorder());
		}
	}

	@Override
	protected JButton createArrowButton() {
		JButton button = null;

		try {
			// getDeclaredMethod finds only methods declared on the runtime class itself; if lookup
			// or invoke fails, the stack trace is printed and null is returned.
			Method method = ui.getClass().getDeclaredMethod("createArrowButton");

			/*
			 * Make accessible since the method is not public
			 */
			method.setAccessible(true);
			button = (JButton) method.invoke(ui);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return button;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		SynthStyle style = SynthLookAndFeel.getStyle(delegate, Region.COMBO_BOX);
		delegate.setOpaque(c.isOpaque());
		/*
		 * Set the synthetica opaque client property
		 */
		delegate.putClientProperty("Synthetica.opaque", SyntheticaLookAndFeel.isOpaque(c));
		if (delegate.isEnabled() != c.isEnabled()) {
			delegate.setEnabled(c.isEnabled());
		}
		if (delegate.isEditable() != ((JComboBox)c).isEditable()) {
			delegate.setEditable(((JComboBox)c).isEditable());
		}

		Boolean arrowButtonEnabled = (Boolean) c.getClientProperty("ComboBox.arrowButton.enabled");
		// The client property applies only when it is set, and the arrow button stays disabled
		// whenever the combo itself is disabled.
		if (arrowButtonEnabled != null && arrowButtonEnabled != arrowButton.isEnabled())
			arrowButton.setEnabled(c.isEnabled() & arrowButtonEnabled);

		/*
		 * Replace border if necessary with the one of the delegate combo box
		 */
		final Border border = c.getBorder();
		if (border == null || border instanceof DefaultListCellRenderer.UIResource) {
			c.setBorder(delegate.getBorder());
		}

		if (((JComboBox) c).isEditable()) {
			((JComponent) editor).setOpaque(c.isOpaque());
			((JComponent) editor).putClientProperty("Synthetica.opaque",
					c.getClientProperty("Synthetica.opaque"));
			((JComponent) editor)
			.setBorder(((JComponent) delegate.getEditor().getEditorComponent()).getBorder());
		}

        // One of ENABLED or DISABLED is always set, plus FOCUSED when focused; an enabled, focused
        // combo gives ENABLED | FOCUSED.
        int state = 0;

        if (c.isEnabled())
            state |= SynthUI.ENABLED;
        else if (!c.isEnabled())
            state |= SynthUI.DISABLED;
        if (c.hasFocus()) {
            state |= SynthUI.FOCUSED;
        }

        SynthContext context = new SynthContext(c, Region.COMBO_BOX, style, state);
        // The Synth background and current value are painted here only for combos that Synthetica
        // treats as opaque.
        if (SyntheticaLookAndFeel.isOpaque(c)) {
        	style.getPainter(context).paintComboBoxBackground(context, g, 0, 0, c.getWidth(), c.getHeight());
        	paint(g, c);
        }
	}

	@Override
	protected ListCellRenderer<Object> createRenderer() {
		return delegate.getRenderer();
	}

	@Override
	public int getBaseline(final JComponent c, final int width, final int height) {
		final Font font = c.getFont();
		// The font is copied first so the baseline is measured with the real combo's font, not the
		// hidden combo's.
		if (delegate.getFont() != font) {
			delegate.setFont(font);
		}
		return delegate.getBaseline(width, height);
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {
		hasFocus = comboBox.hasFocus();
		if (!comboBox.isEditable()) {
			// Only a look-and-feel foreground is overwritten with the list's foreground; an
			// application-set color is kept.
			if(c.getForeground() instanceof ColorUIResource)
				c.setForeground(listBox.getForeground());

			Rectangle r = rectangleForCurrentValue();
			paintCurrentValue(g, r, hasFocus);
		}
	}
}
