package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import javax.swing.DefaultButtonModel;
import javax.swing.JButton;

/**
 * A disabled button that does nothing when used and serves as an indicator of
 * the DBN compilation method in run mode. Call refresh() whenever a change
 * occurs that might change the method.
 */
public class DBNCompilationModeIndicator extends JButton {

	private static final long serialVersionUID = -1353188352588915101L;

	GarverenNetworkFrame theFrame;
	
	public static final String COMPILATION_METHOD_NORMAL = "";
	public static final String COMPILATION_METHOD_BK_PARTIAL = "BK Partial";
	public static final String COMPILATION_METHOD_BK_FULL = "BK Full";
	
	public NetworkModel getHome() {
		return theFrame.getNetworkPanel().getHome();
	}

	/**
	 * Returns null outside run mode, so callers must check before using the domain.
	 */
	public Domain getDomain() throws ExceptionGarveren {
		// does not refer to domain if not in run mode
		if (!theFrame.runMode)
			return null;

		return theFrame.getBeliefBarPanel().getDomain();
	}

	/**
	 * References the dbn mode indicator to its frame
	 * 
	 * @param frame -
	 *            spec. the frame to reference
	 */
	public DBNCompilationModeIndicator(GarverenNetworkFrame frame) {
		theFrame = frame;
		setBorder(null);
		setEnabled(false);
		setToolTipText("DBN Mode");
		// The model never reports pressed, armed, rollover or selected. The button therefore
		// always looks like a plain label.
		setModel(new DefaultButtonModel() {
			public boolean isRollover() {
				return false;
			}

			public boolean isArmed() {
				return false;
			}

			public boolean isPressed() {
				return false;
			}

			public boolean isSelected() {
				return false;
			}

			public void setSelected(boolean selected) {
			}

			public void setPressed(boolean pch) {
			}
		});
		refresh();
	}

	/**
	 * The dbn mode indicator is refreshed, i.e. the label is adjusted to
	 * the compilation method used for the network.
	 */
	public void refresh() {
		// Initialize Button label
		setText("");

		try {
			if (getDomain() == null)
				return;
	
			boolean boyenkollerFull = GarverenGUIUtils.useBoyenKollerFull(getHome());
			boolean boyenkollerPartial = GarverenGUIUtils.useBoyenKollerPartial(getHome());
			
			if (GarverenGUIUtils.isDBN(getHome()) &&
				GarverenGUIUtils.canUseTriangulateDBN(getDomain())) {
					
				// Full takes precedence if both Boyen-Koller options are set. The label changes
				// only for a DBN whose domain allows DBN triangulation.
				if (boyenkollerFull) {
					setText(COMPILATION_METHOD_BK_FULL);
				}
				else if (boyenkollerPartial) {
					setText(COMPILATION_METHOD_BK_PARTIAL);
				}
			}
		} catch (Exception e) {
			d.log(e);
		}
	}

}
