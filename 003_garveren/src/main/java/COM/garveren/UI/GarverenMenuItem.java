package COM.garveren.UI;

import COM.garveren.Debug.d;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * Holds the wanted state in fields. Subclasses call the setters from prepare(), and doPrepare then
 * copies that state onto the Swing item.
 */
public abstract class GarverenMenuItem {

	protected JMenuItem jitem = null;
	protected String category = null;
	private Icon myIcon = null;
	private boolean myVisible = true;
	/**
	 * Placeholder shown until setLabel is called.
	 */
	private String myLabel = "ASDF";
	private boolean myEnabled = true;

	/**
	 * Override this
	 */
	public abstract void prepare();

	/**
	 * Override this
	 */
	public abstract void clicked();

	protected void doPrepare() {
		if (jitem != null) {
			try {
				prepare();
			} catch (Exception e) {
				d.log("GarverenMenuItem.prepare() failed", e);
			}
			// Applied even if prepare() threw; only properties that differ are pushed to the Swing
			// item.
			if (jitem.getIcon() != myIcon) jitem.setIcon(myIcon);
			if (jitem.isVisible() != myVisible) jitem.setVisible(myVisible);
			if (!jitem.getText().equals(myLabel)) jitem.setText(myLabel);
			if (jitem.isEnabled() != myEnabled) jitem.setEnabled(myEnabled);
		}
	}

	public void setIcon(Icon icon) {
		myIcon = icon;
	}

	public void setIcon(String systemresourcepath) {
		try {
			// If loading throws, the previous icon stays.
			myIcon = new ImageIcon(ClassLoader.getSystemResource(systemresourcepath));
		} catch (Exception e) {
			d.log("Could not load icon from system resource '" + systemresourcepath + "'", e);
		}
	}

	public void setVisible(boolean b) {
		myVisible = b;
	}

	public void setLabel(String s) {
		myLabel = s;
	}

	public void setEnabled(boolean b) {
		myEnabled = b;
	}
}
