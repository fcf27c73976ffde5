package COM.garveren.HGUI;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class GarverenKeyListener extends KeyAdapter {

    /**
     * Key code of the most recent press. It starts at 0, so before the first press only a release
     * with key code 0 is dropped.
     */
    private int pressedEvent =0;

    private NetworkPanel network;

	public GarverenKeyListener(NetworkPanel n){
		network= n;
	}

    public void keyPressed(KeyEvent e) {
        pressedEvent =e.getKeyCode();
        network.receiveKeyEvent(e);

    }

    // A release is only forwarded when it belongs to a different key than the last press
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() != pressedEvent){
            network.receiveKeyEvent(e);
        }

    }
}
