import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;

/**
 * Gate game driven by m_state: 0 waits for the first gate, 1 to 3 hold the gate chosen first, and
 * 4 to 9 are final outcomes. Only mouseUp changes the state, and paint derives every image
 * position from it.
 */
public
class Monty extends Applet
{
    // index to current picture
    private int m_state;
	private int m_xFirst = -1;	// -1 indicates no correct coordinate
	private int m_new_xFirst;

	private int m_xMonty = -1;	// -1 indicates no correct coordinate
	private int m_new_xMonty;

	private int m_xPrize = -1;	// -1 indicates no correct coordinate
	private int m_new_xPrize;

	// Y-offset of pictures
	private int m_offset_y_First = 35;
	private int m_offset_y_Monty = 99;
	private int m_offset_y_Prize = 163;

	// pictures of the game
    private Image m_ImageFirst;
    private Image m_ImageMonty;
    private Image m_ImagePrize;
    private Image m_ImageText;
    private Image m_ImageRestart;

    // the MediaTracker to see if all pictures are loaded
    private MediaTracker m_tracker;

    // true if all pictures loaded without errors
    private boolean m_fAllLoaded;

    // true if text/pictures has to be redrawn
    private boolean m_write = true;

    // shown and requested selection indicator (0 = none, 1-3 = gate)
    private int m_current_selection, m_new_selection;

	// texts
	private Label m_l1, m_l2;

	// Toggle display of triangles when moving mouse over Gate1/2/3 button.
	public boolean mouseMove(Event evt, int x, int y)
	{
		int offsetY    = 0;

		if (m_state == 0) offsetY = m_offset_y_First;
		else {
			// States 4 to 9 end the round and show no gate texts, so hovering is ignored.
			if ((m_state < 1) || (m_state > 3)) {
				return true;
			} else {
				offsetY = m_offset_y_Monty;
			} // end if
		} // end if

		// Mouse on Gate1 text?
		if ((y >= (offsetY+19)) && (y <= (offsetY+28))) {
			// A repaint is scheduled only when the gate changes. The area is x 167 to 175 from
			// offsetY+19 down, the column where paint draws the triangle. paint sets
			// m_current_selection once the triangle is drawn.
			if (m_current_selection!=1) {
				m_new_selection = 1;
				// Repaint rect
				repaint(167, offsetY+19, 9, 41);
			} // end if
		} // end if

		// Mouse on Gate2 text?
		else if ((y >= (offsetY+35)) && (y <= (offsetY+44))) {
			if (m_current_selection!=2) {
				m_new_selection = 2;
				// Repaint rect
				repaint(167, offsetY+19, 9, 41);
			} // end if
		} // end if

		// Mouse on Gate3 text?
		else if ((y >= (offsetY+51)) && (y <= (offsetY+60))) {
			if (m_current_selection!=3) {
				m_new_selection = 3;
				// Repaint rect
				repaint(167, offsetY+19, 9, 41);
			} // end if
		} // end if

		// Mouse not on text?
		else {
			// Any indicator to remove?
			if (m_current_selection!=0) {
				// Remove indicator
				m_new_selection = 0;
				// Repaint rect
				repaint(167, offsetY+19, 9, 41);
			} // end if
		} // end if

		// Returning true marks the event as handled.
		return true;
	}

    public java.lang.String getAppletInfo()
    {
	return new StringBuffer().append("Name: Monty\r\n").append("Author: Jane Doe\r\n").append("Created with Microsoft Visual J++ Version 1.0").toString();
    }

    // Check if Gate1/2/3 clicked.
    public boolean mouseUp(Event evt, int x, int y) {
	// Gate texts are hit-tested in the first picture row before any pick and in the Monty row
	// after it. Each band is 10 pixels high, and the gaps between bands count as no gate.
	int offsetY = 0;

	// Calculate offset of current gametree.
	if (m_state == 0) offsetY = m_offset_y_First;
	else {
	    // Any click in a final state 4 to 9 restarts at state 0 and clears the indicator.
	    if ((m_state < 1) || (m_state > 3)) {
			m_state = 0;
			repaint();
			m_write = true;
			m_new_selection = 0;
			return true;
	    } else offsetY = m_offset_y_Monty;
	} // end if

	// Mouse on Gate1 text?
	if ((y >= (offsetY+19)) && (y <= (offsetY+28))) {
	    // Find next state.
	    if (m_state == 0) {
		// From state 0, gates 1, 2 and 3 lead to states 1, 2 and 3.
		m_state = 1;
		m_write = true;
		m_new_selection = 0;
		repaint();
	    } else if (m_state == 1) m_state = 1;
	    else if (m_state == 2) {
		// Choosing a different gate after the first pick ends the round: 1 goes to 4 or 5, 2 to 6
		// or 7, and 3 to 8 or 9. Choosing the same gate again keeps the state and repaints
		// nothing.
		m_state = 6;
		m_write = true;
		m_new_selection = 0;
		repaint();
	    } else if (m_state == 3) {
		m_state = 8;
		m_write = true;
		m_new_selection = 0;
		repaint();
	    } // end if
	}
	
	// Mouse on Gate2 text?
	else if ((y >= (offsetY+35)) && (y <= (offsetY+44))) {
	    // Find next state.
	    if (m_state == 0) {
		m_state = 2;
		m_write = true;
		m_new_selection = 0;
		repaint();
	    } else if (m_state == 1) {
		m_state = 4;
		m_write = true;
		m_new_selection = 0;
		repaint();
	    } else if (m_state == 2) m_state = 2;
	    else if (m_state == 3) {
		m_state = 9;
		m_write = true;
		m_new_selection = 0;
		repaint();
	    } // end if
	}

	// Mouse on Gate3 text?
	else if ((y >= (offsetY+51)) && (y <= (offsetY+60))) {
	    // Find next state.
	    if (m_state == 0) {
		m_state = 3;
		m_write = true;
		m_new_selection = 0;
		repaint();
	    } else if (m_state == 1) {
		m_state = 5;
		m_write = true;
		m_new_selection = 0;
		repaint();
	    } else if (m_state == 2) {
		m_state = 7;
		m_write = true;
		m_new_selection = 0;
		repaint();
	    } else if (m_state == 3) m_state = 3;
	}
	return true;
    }

    public void destroy() { }

    public void init() {
	// 177 pixels fits one 175-pixel frame drawn at x 1 plus the border drawn from x 0 to 176.
	resize(177,250);
	// Set background color to white.
	setBackground(new Color(255,255,255));

	// Images are only queued here. paint blocks in waitForAll until all five have finished.
	m_tracker = new MediaTracker(this);

	m_ImageFirst = getImage(getDocumentBase(), "pix/monty_first.gif");
	m_tracker.addImage(m_ImageFirst, 0);

	m_ImageMonty = getImage(getDocumentBase(), "pix/monty_monty.gif");
	m_tracker.addImage(m_ImageMonty, 1);

	m_ImagePrize = getImage(getDocumentBase(), "pix/monty_prize.gif");
	m_tracker.addImage(m_ImagePrize, 2);

	m_ImageText = getImage(getDocumentBase(), "pix/monty_text.gif");
	m_tracker.addImage(m_ImageText, 3);

	m_ImageRestart = getImage(getDocumentBase(), "pix/monty_restart.gif");
	m_tracker.addImage(m_ImageRestart, 4);

    }

    public void paint(Graphics g) {
	try {
	    // An interrupt leaves m_fAllLoaded at its last value, false before the first load, so the
	    // error text is drawn.
	    m_tracker.waitForAll();
	    m_fAllLoaded = !m_tracker.isErrorAny();
	} catch (InterruptedException ie) {
	}


	if (!m_fAllLoaded) {
	    stop();
	    g.drawString("Error loading images!", 10, 40);
	    return;
	}


	// Set scroll coordinates
    if (m_state == 0) {
		// Frame index per row for each state; a state outside 0 to 9 keeps the previous indices.
		// Each draw below turns index n into x = 1 - 175*n, so 3 gives -524 and only that
		// 175-pixel column lands in the applet.
		m_new_xFirst = 0;
		m_new_xMonty = 0;
		m_new_xPrize = 0;
    } else if (m_state == 1) {
		m_new_xFirst = 1;
		m_new_xMonty = 1;
		m_new_xPrize = 0;
    } else if (m_state == 2) {
		m_new_xFirst = 2;
		m_new_xMonty = 2;
		m_new_xPrize = 0;
    } else if (m_state == 3) {
		m_new_xFirst = 3;
		m_new_xMonty = 3;
		m_new_xPrize = 0;
    } else if (m_state == 4) {
		m_new_xFirst = 1;
		m_new_xMonty = 5;
		m_new_xPrize = 1;
    } else if (m_state == 5) {
		m_new_xFirst = 1;
		m_new_xMonty = 6;
		m_new_xPrize = 2;
    } else if (m_state == 6) {
		m_new_xFirst = 2;
		m_new_xMonty = 4;
		m_new_xPrize = 3;
    } else if (m_state == 7) {
		m_new_xFirst = 2;
		m_new_xMonty = 6;
		m_new_xPrize = 4;
    } else if (m_state == 8) {
		m_new_xFirst = 3;
		m_new_xMonty = 4;
		m_new_xPrize = 5;
    } else if (m_state == 9) {
		m_new_xFirst = 3;
		m_new_xMonty = 5;
		m_new_xPrize = 6;
    } //end if

	// Draw first image
	m_xFirst = m_new_xFirst;

	g.drawImage(m_ImageFirst,
	    1 - 175 * m_xFirst,
	    m_offset_y_First, null);


	// Draw Monty image
	m_xMonty = m_new_xMonty;

	g.drawImage(m_ImageMonty,
	    1 - 175 * m_xMonty,
	    m_offset_y_Monty, null);


	// Draw Prize image
	m_xPrize = m_new_xPrize;

	g.drawImage(m_ImagePrize,
	    1 - 175 * m_xPrize,
	    m_offset_y_Prize, null);


	// The text image is offset the same way: 1, -174 and -349 are 1 - 175*n for n = 0, 1, 2. The
	// restart image sits at y 230 = 35+195, just below the border.
	if (m_state == 0) {
	    g.drawImage(m_ImageText, 1, 0, null);
	} else if ((m_state >= 1) && (m_state <= 3)) {
	    // Toggle text
	    g.drawImage(m_ImageText, -174, 0, null);
	} else if (m_state >= 4) {
	    // Toggle text
	    g.drawImage(m_ImageText, -349, 0, null);

	    // Draw "again-button"
	    g.drawImage(m_ImageRestart, 1, m_offset_y_First + 195, null);
	}

	// Draw border
	g.drawRect(0, m_offset_y_First - 1, 176, 193);


	// Reset indicator
	m_current_selection = 0;

	
	// Indicator change?
	if ((m_current_selection != m_new_selection) &&
	    (m_state <= 4)) {
	    
	    // indicator coordinates
	    int indicator_x[] = new int[3];
	    int indicator_y[] = new int[3];

	 
	    // get text offset
	    int offsetY = 0;

	    if (m_state == 0) {
		offsetY = m_offset_y_First;
	    } else if ((m_state >= 1) && (m_state <= 3)) {
		offsetY = m_offset_y_Monty;
	    } // end if

	    // Draw Gate1 indicator
	    if (m_new_selection == 1) {
		Color NewColor = new Color(0,0,0);
		Color OldColor = g.getColor();
		g.setColor(NewColor);
			
		// The triangle points left from x 167 to an edge at x 175, centred on the Gate1 band: y 59
		// = 35+24 in state 0.
		if (m_state == 0) {
		    indicator_x[0] = 167;
		    indicator_x[1] = 175;
		    indicator_x[2] = 175;
		    indicator_y[0] = m_offset_y_First+24;
		    indicator_y[1] = m_offset_y_First+20;
		    indicator_y[2] = m_offset_y_First+28;
		}
		if ( (m_state >= 1) && (m_state <= 3) ) {
		    indicator_x[0] = 167;
		    indicator_x[1] = 175;
		    indicator_x[2] = 175;
		    // 35+88 = 123 = 99+24, the same band measured from the Monty row.
		    indicator_y[0] = m_offset_y_First+88;
		    indicator_y[1] = m_offset_y_First+84;
		    indicator_y[2] = m_offset_y_First+92;
		}


		// Draw indicator
		g.fillPolygon(indicator_x, indicator_y, 3);
		g.setColor(OldColor);
		// Recorded so mouseMove skips repainting while the pointer stays on this gate.
		m_current_selection = 1;
		
		// Draw Gate2 indicator
	    } else if (m_new_selection == 2) {
		Color NewColor = new Color(0,0,0);
		Color OldColor = g.getColor();
		g.setColor(NewColor);

		if (m_state == 0) {
		    indicator_x[0] = 167;
		    indicator_x[1] = 175;
		    indicator_x[2] = 175;
		    indicator_y[0] = m_offset_y_First+40;
		    indicator_y[1] = m_offset_y_First+36;
		    indicator_y[2] = m_offset_y_First+44;
		}
		if ( (m_state >= 1) && (m_state <= 3) ) {
		    indicator_x[0] = 167;
		    indicator_x[1] = 175;
		    indicator_x[2] = 175;
		    indicator_y[0] = m_offset_y_First+104;
		    indicator_y[1] = m_offset_y_First+100;
		    indicator_y[2] = m_offset_y_First+108;
		} // end if
		
		// Draw indicator
		g.fillPolygon(indicator_x, indicator_y, 3);
		g.setColor(OldColor);
		m_current_selection = 2;
		
		// Draw Gate3 indicator
	    } else if (m_new_selection == 3) {
		Color NewColor = new Color(0,0,0);
		Color OldColor = g.getColor();
		g.setColor(NewColor);

		if (m_state == 0) {
		    indicator_x[0] = 167;
		    indicator_x[1] = 175;
		    indicator_x[2] = 175;
		    indicator_y[0] = m_offset_y_First+56;
		    indicator_y[1] = m_offset_y_First+52;
		    indicator_y[2] = m_offset_y_First+60;
		}
		if ( (m_state >= 1) && (m_state <= 3) ) {
		    indicator_x[0] = 167;
		    indicator_x[1] = 175;
		    indicator_x[2] = 175;
		    indicator_y[0] = m_offset_y_First+120;
		    indicator_y[1] = m_offset_y_First+116;
		    indicator_y[2] = m_offset_y_First+124;
		} // end if

		// Draw indicator
		g.fillPolygon(indicator_x, indicator_y, 3);
		g.setColor(OldColor);
		m_current_selection = 3;
	    } // end if
	} // end if
    } // end paint()

}
