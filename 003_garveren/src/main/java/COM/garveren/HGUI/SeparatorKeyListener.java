/*
 * Keeps the panel's Specify Separator box ticked exactly when the separator field holds text, then
 * refreshes the Next button's enabled state.
 */
package COM.garveren.HGUI;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SeparatorKeyListener extends KeyAdapter {

    private final DataAcquisitionPanel panel;

    SeparatorKeyListener(DataAcquisitionPanel panel) {
        this.panel = panel;
    }

    public void keyReleased(KeyEvent e) {
        panel.useSeparator.setSelected(panel.separator.getText().length() > 0);
        panel.buttons[panel.nextButtonIndex].setEnabled(panel.allTextFileFieldsReady());
    }

}
