package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The list of steps shown at the side of a wizard, under an optional banner image. The active step
 * is shown in bold with an arrow; steps can be inserted and removed as the path through the wizard
 * changes.
 */
public class WizardStatus extends JPanel {

	private final List<String> steps;
	private final JPanel list = new JPanel();
	private int activeStep = 0;

	public WizardStatus(String[] steps, Image banner) {
		super(new BorderLayout());
		this.steps = new ArrayList<String>(Arrays.asList(steps));
		if (banner != null)
			add(new JLabel(new ImageIcon(banner)), BorderLayout.NORTH);
		list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
		list.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		list.setOpaque(false);
		add(list, BorderLayout.CENTER);
		update();
	}

	public void setActiveStep(int step) {
		activeStep = step;
		update();
	}

	public void insertItemAt(String step, int index) {
		steps.add(index, step);
		update();
	}

	public void removeItemAt(int index) {
		steps.remove(index);
		update();
	}

	private void update() {
		list.removeAll();
		for (int i = 0; i < steps.size(); i++) {
			JLabel label = new JLabel((i == activeStep ? "\u25B6 " : "    ") + steps.get(i));
			label.setFont(label.getFont().deriveFont(i == activeStep ? Font.BOLD : Font.PLAIN));
			list.add(label);
			list.add(Box.createVerticalStrut(4));
		}
		list.revalidate();
		list.repaint();
	}
}
