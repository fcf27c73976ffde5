package COM.garveren.HGUI;

import javax.swing.JPanel;

/**
 * Base for one wizard page. preparePanel runs on each visit, so subclasses rebuild their contents
 * there.
 */
public abstract class BetterLearningWizardPage extends JPanel
{
    public BetterLearningWizardPage() {
        super();
    }

    /**
     * Called whenever the page is about to be shown, with the direction
     * (GOING_FORWARD or GOING_BACKWARD) in which the wizard is moving.
     */
    abstract public void preparePanel(int direction);


    /** Called when 'next' is pressed. Returns false if it cannot finish in a valid state */
    abstract public boolean pageFinishedNext();

    /** Called when the page is reverted to as the user goes to the previous page. */
    abstract public boolean pageReverted();

    /** Called when the close button is pressed. */
    abstract public boolean pageFinishedClose(boolean finishConfirmed);

    abstract public String getTitle();
    abstract public String getHelpURL();

    // Used for 'preparePanel'
    public static final int GOING_FORWARD = 0;
    public static final int GOING_BACKWARD = 1;

    /**
     * Must be set before preparePanel, which subclasses use to reach the domain and wizard
     * buttons.
     */
    public BetterLearningWizard.SharedState share;
}
