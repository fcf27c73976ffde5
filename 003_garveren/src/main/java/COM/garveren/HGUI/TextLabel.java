package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;
import javax.swing.text.Highlighter;

/**
 * The textlabel class represents a textlabel on a NetworkPanel. the textlabels
 * may be selected, moved and resized, as well as scaled by the scale method. when
 * a textlabel is selected, its border is set to "blackline", and
 * reset to "whiteline" when deselected.
 */

public class TextLabel extends JInternalFrame
{
	/**
	 * Lets the inner listener classes pass this label to panel utilities, where a bare this would
	 * refer to the listener itself.
	 */
	private TextLabel self;						// self pointer
	private int id;								// textlabel ID
	private double xPosition;                      // the x-coordinate of the textlabel's position on the panel.
    private double yPosition;                      // the y-coordinate of the textlabel's position on the panel.
	private int width;                             // the width of the textlabel.
    private int height;                            // the height of the textlabel.
    private double xLabelDiff;                     // the x-distance the cursor has been dragged
    private double yLabelDiff;                     // the y-distance the cursor has been dragged
    /**
     * Static, so one press point is shared by all labels. mouseDragged measures every offset from
     * it, so only one drag can be tracked at a time.
     */
    private static Point currentPosition;          // the point where the mouse was pressed on the textlabel
    /**
     * Also static and shared. It is reset to (0,0) on every release, and updatePosition takes
     * (0,0) to mean no drag happened, so a drag ending exactly at (0,0) is not recorded.
     */
    private static Point newPosition = new Point();// the textlabel's position when it is moved
    private boolean active;	                       // flag checking if the TextLabel has been selected on the panel
    private boolean moved = false;				   // flag checking if the TextLabel is being moved on panel
    private Graphics g;                            // the graphics object
    /**
     * Both borders are 3 px wide, so switching between selected and unselected changes only the
     * colour, not the content area.
     */
    private final Border blackline = BorderFactory.createLineBorder(Color.BLACK,3);
	/**
	 * Alpha 0 makes this border invisible while keeping its 3 px inset.
	 */
	private final Border whiteline = BorderFactory.createLineBorder(new Color(0,0,0,0), 3);
	private JTextArea textArea = new JTextArea();
	private Highlighter defaultHighlighter = null;
	private Color defaultTextSelectionColor;

    private NetworkModel nwModel;			// a pointer to the networkmodel
	private NetworkPanel panel;				// a pointer to the networkpanel
	

	public TextLabel(NetworkModel nwModel, int id, NetworkPanel panel) 
	{
		// Default geometry is 100x50 at (30,30).
		this(nwModel, id, 30, 30, 100, 50, panel);
	}

	public TextLabel(NetworkModel nwModel, int id, double xPosition, double yPosition, int width, int height, NetworkPanel panel) 
	{
		// Empty title, resizable, closable, not maximizable, not iconifiable.
		super("", true, true, false, false);

		self = this;
		this.panel = panel;
		this.xPosition = xPosition;
		this.yPosition = yPosition;
		this.width = width;
		this.height = height;
		this.nwModel = nwModel;
		this.id = id;

		setSize(width, height);
		setLocation((int)(Math.round(xPosition)), (int)(Math.round(yPosition)));

		initalize();
		this.g = getGraphics();
	}

	private void initalize() 
	{		
		setMinimumSize(new Dimension(60,30));
		createTextArea();
		((BasicInternalFrameUI)this.getUI()).setNorthPane(null);
		enableBorder(false);
		setOpaque(false);
		// Alpha 128 gives a half-transparent white background.
		setBackground(new Color(255, 255, 255, 128));
		((JComponent)this.getContentPane()).setOpaque(false);
		// Captured before any setTransparency(true) call can replace them, so
		// setTransparency(false) can restore them.
		defaultHighlighter = textArea.getHighlighter();	
		defaultTextSelectionColor = textArea.getSelectionColor();
	}

	private void createTextArea()
	{
		textArea.setLineWrap(true);
		// A disabled text area means the label is in select and move mode. The mouse handlers test
		// isEnabled to choose between dragging and editing, and only a double-click enables
		// editing.
		textArea.setEnabled(false);
		textArea.setOpaque(false);
		textArea.setBorder(null);
		textArea.setBackground(new Color(255, 255, 255, 128));
		textArea.addMouseListener(new TextAreaMouseListener());
		textArea.addMouseMotionListener(new TextAreaMouseMotionListener());
		textArea.getDocument().addDocumentListener(new TextAreaDocumentListener());
		textArea.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent cre) 
			{
				// A resize while unselected switches to the black border. The size is written to
				// the model only while the label is selected.
				boolean borderFound = (getBorder() == whiteline) ? true : false;
				if(borderFound)
				{
					enableBorder(true);
				}
				// if network model exists, update the text label.
				if(nwModel != null && isSelected()) 
				{
					updateAttributes(nwModel);
				}
			}
		});

		this.textArea = textArea;
		getContentPane().add(textArea);			
	}

	/**
	 * true is display mode: half-transparent, no highlighter, opaque white selection colour. false
	 * is edit mode: opaque white, with the default highlighter and selection colour restored.
	 */
	public void setTransparency(boolean b)
	{
		if(b)
		{
            textArea.setBackground(new Color(255, 255, 255, 128 )); 
			setBackground(new Color(255, 255, 255, 128)); 
			textArea.setSelectionColor(new Color(255, 255, 255, 255));
			textArea.setHighlighter(null);
		}
		else
		{
			textArea.setBackground(Color.WHITE);
			setBackground(Color.WHITE);
			textArea.setHighlighter(defaultHighlighter);
			textArea.setCaretColor(Color.BLACK);
			textArea.setSelectionColor(defaultTextSelectionColor);
		}
	}

    protected void paintComponent(Graphics g) 
	{
		// The frame is non-opaque, so Swing does not fill its background. It is filled here with
		// the translucent colour, and only while the text area is in the content pane.
		if(this.getContentPane().isAncestorOf(textArea))
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			super.paintComponent(g);
		}
	}

	/**
    *  Returns a pointer to the corresponding NetworkPanel.
    *  @return The NetworkPanel that holds this TextLabel.
    */

	public NetworkPanel getNetworkPanel()
	{
		return panel;
	}

	/**
     *  Sets this TextLabel's pointer to its NetworkPanel, i.e. the NetworkPanel
     *  that holds this TextLabel.
     */

	public void setNetworkPanel(NetworkPanel newPanel)
	{
		this.panel = newPanel;
	}

	public void setNetworkModel(NetworkModel newModel)
	{
		this.nwModel = newModel;
	}

	public JTextArea getTextArea()
	{
		return textArea;
	}

	public String getText()
	{
		return textArea.getText();
	}

	public void setText(String s)
	{
		textArea.setText(s);
	}

	/**
	* Gets the id of this TextLabel.
	*/

	public int getId()
	{
		return id;
	}

	/**
    *  Gets whether or not the TextLabel is active.
    *  @return true if TextLabel is active; false if TextLabel is not active.
    */

	public boolean isActive()
	{
		return active;
	}

	/**
    *  Sets this TextLabel to be active.
    *  @param active If true then set TextLabel to be active; if false set it to
    *  not active.
    */

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
    *  Tests if TextLabel has been moved.
    *  @return Returns true if TextLabel has been moved; false if not.
    */

	public boolean hasBeenMoved()
	{
		return moved;
	}

	/**
	* Sets the 'moved' attribute to the value given as an argument.
	* @param b the value
	*/

	public void setBeenMoved(boolean b)
	{
		this.moved = b;
	}

	public void enableBorder(boolean b)
	{
		if(b)
			setBorder(blackline);
		else if(!b)
			setBorder(whiteline);
	}

	public Font getFont()
	{
		return textArea.getFont();
	}

	public void setFont(Font font)
	{
		textArea.setFont(font);
	}
    /**
    *  Get the bounding box of the TextLabel icon.
    *  @return The bounding box is returned as a Rectangle object.
    */

	public Rectangle getBoundingBox()
	{
		return new Rectangle(getX(),getY(),getWidth(),getHeight());
	}

	/**
	 * The scale method should ideally only be called on a not
	 * selected TextLabel icon.
	 */

	protected void scale(double factor) throws ExceptionGarveren
	{
		scale(factor, true);
	}

	/**
	 * Width, height and font size are truncated to int. For example, factor 1.5 turns 100x50 into
	 * 150x75, and factor 0.33 turns it into 33x16. Scaling down and back up need not restore the
	 * original size.
	 */
	protected void scale(double factor, boolean moveText) throws ExceptionGarveren
	{
		width  = (int)(getWidth()*factor);
		height = (int)(getHeight()*factor);
		setSize(width,height);
		Font f = textArea.getFont();
		String fontname = f.getFontName();
		int fontstyle = f.getStyle();
		int size = (int)(f.getSize()*factor);
		textArea.setFont(new Font(fontname, fontstyle, size));
		if (moveText)
		{
			Point p = getLocation();
			// The location is scaled by the same factor and then clamped by moveTo.
			moveTo(factor * p.x,factor * p.y);
		}
	}

	/**
	 * Each coordinate is raised to at least half the label's size, using integer division. For
	 * example, width 101 and a = 30 give a = 50.
	 */
	protected void moveTo(double a, double b) throws ExceptionGarveren
    {
		if (a - width/2< 0) a = width/2;
        if (b - height/2 < 0) b = height/2;

        setLocation((int)(Math.round(a)),(int)(Math.round(b)));
    }

	/**
	* Prints the label's box and the first characters of its text
	* at the given offset.
	*/

	protected void print(Graphics g, Point offset) throws ExceptionGarveren
	{
		Rectangle rect = getBoundingBox();
		String 	  text = getText();
		// The box is shifted 5 px up and left and shrunk by 5 px in each dimension.
		g.drawRect(rect.x + offset.x - 5, rect.y + offset.y - 5,
           		   rect.width - 5, rect.height - 5);
		// Longer texts are cut to 10 characters plus "...". For example, "Hello world!!" prints as
		// "Hello worl...". A text of exactly 10 characters prints whole.
		if(text.length() > 10)
		{
			String substring = text.substring(0,10);
			text = substring + "...";
		}	
		g.drawString(text, rect.x + offset.x + 5, rect.y + offset.y + 20);
	}

	/**
    *  Checks whether the given rectangle intersects
    *  the TextLabel icon.
    *  @param rectangle the rectangle to be checked
    *  @return True if the rectangle intersects the TextLabel icon.
    */

	protected boolean intersects(Rectangle rectangle)
	{
		return getBounds().intersects(rectangle);
	}

	/**
     *  Checks whether a rectangle with top-left
     *  corner (x,y), and of the specified width and height intersects the
     *  TextLabel icon.
     *  @param x the x-coordinate of the rectangle to be checked
     *  @param y the y-coordinate of the rectangle to be checked
     *  @param width the width of the rectangle to be checked
     *  @param height the height of the rectangle to be checked
     *  @return True if the rectangle intersects the TextLabel icon.
     */

	protected boolean intersects(int x, int y, int width, int height)
	{
		return getBounds().intersects(x,y,width,height);
	}

	/**
	 * Non-blank text is saved to the model, and blank text removes the label from it. Id 0 is
	 * never stored. Any exception is logged and reported as false.
	 */
	protected boolean updateAttributes(NetworkModel nwModel) 
	{
		// Asserts run only when enabled, so the null check below still guards at runtime.
		assert nwModel != null : "NetworkModel was: " + nwModel;

		if(nwModel == null)
		{
			return false;
		}

		boolean textSaved = false;

		try 
		{
			boolean validId = (id != 0) ? true : false;
			boolean validTextLabel = nwModel != null ? true : false;

			if (validId && validTextLabel) 
			{
				if(isTextLegitimateFormat(textArea.getText()))
				{
					textSaved = saveAttributesToFile(nwModel, id);
				}
				else
				{
					textSaved = deleteTextlabelFromFile(nwModel);
				}
			}
		}
		catch (Exception e)
		{
			d.log(e);
			textSaved  = false;
		}			

		return textSaved;
	}


	private boolean saveAttributesToFile(NetworkModel nwModel, int textLabelId)
	{
		assert textLabelId > 0 : "The textLabel id was: " + textLabelId;
		assert nwModel != null : "NetworkModel was: " + nwModel;
		
		if(nwModel != null && textLabelId >= 1)
		{
			// HR_TextLabel_IDs holds the comma-separated ids of all labels. Per-label keys embed
			// the id. For id 3 they are "HR_TextLabel_3_Description", "..._Position" as "x,y" and
			// "..._Size" as "w,h".
			String idAttr = "HR_TextLabel_IDs";
			String descriptioniAttr = "HR_TextLabel_" + textLabelId + "_Description";
			String positionAttr = "HR_TextLabel_" + textLabelId + "_Position";
			String sizeAttr = "HR_TextLabel_" + textLabelId + "_Size";
			
			try
			{
				// The id is registered before the per-label attributes are written.
				saveIDToFile(nwModel, textLabelId, idAttr);
				// The description is stored trimmed.
				nwModel.setAttribute(descriptioniAttr, textArea.getText().trim());
				nwModel.setAttribute(positionAttr, getLocation().x + "," + getLocation().y);
				nwModel.setAttribute(sizeAttr, getSize().width + "," + getSize().height);				
				
				return true;
			}
			catch(Exception e)
			{
				d.log(e);
			}			
		}

		return false;
	}


	/**
	* This method is called from saveAttributesToFile().
	* The method saves the TextLabel ID to the model.
	*/

	private void saveIDToFile(NetworkModel nwModel, int textLabelId, String idAttr)
	{
		assert nwModel != null : "NetworkModel was: " + nwModel;

		if((nwModel == null && textLabelId <= 0 && idAttr == null && idAttr.length() <= 0) == false)
		{
			try
			{
				// With no list, the attribute becomes this id alone. A non-empty list lacking the
				// id gets it appended, so "1,2" becomes "1,2,5" for id 5.
				String idList = nwModel.getAttribute(idAttr);
				
				if(idList != null)
				{
					boolean idListFound = idList.length() > 0 ? true : false;
					boolean containsId = containsId(idList);

					if(idListFound && !containsId)
					{
						nwModel.setAttribute(idAttr, idList + "," + textLabelId);			
					}
				}	
				else
				{
					nwModel.setAttribute(idAttr, "" + textLabelId);			
				}
			}
			catch (Exception e)
			{
				d.log(e);
			}
		}
	}


	/**
	* Delete the label information from the file.
	*/

	public boolean deleteTextlabelFromFile(NetworkModel nwModel)
	{
		assert nwModel != null : "NetworkModel was: " + nwModel;

		if(nwModel == null)
		{
			return false;
		}

		boolean textLabelDeleted = false;
		
		try
		{	
			// Get ID list.
			String idAttr = "HR_TextLabel_IDs";
			// The id and the per-label attributes are removed only when a non-empty id list
			// exists.
			String idList = nwModel.getAttribute(idAttr);
			boolean idExists = idList != null 
							? idList.length() > 0 ? true : false
							: false;		
			
			if(idExists)
			{
				// Delete id
				deleteIDFromFile(nwModel, idAttr, idList);	
				
				// Delete attributes
				deleteAttributesFromFile(nwModel);

				// Return flag
				textLabelDeleted = true;
			}
		}
		catch(Exception e)
		{
			d.log(e);
		}
		return textLabelDeleted;
	}


	/**
	* Delete the labels ID from the File
	*/

	private void deleteIDFromFile(NetworkModel nwModel, String idAttr, String idList)
	{
		assert this.id > 0 : "The textLabel id was: " + this.id;

		boolean idPresent = (idList == null || ("").equals(idList)  || idAttr	== null ||
							 ("").equals(idAttr) || id == 0) ? false : true;

		if(idPresent)
		{
			try
			{
				// Rebuilds the list without this label's id, so "1,3,5" becomes "1,5" for id 3. A
				// non-numeric entry makes parseInt throw, and the exception is logged without
				// writing the list.
				String [] idString = idList.split(",");		
				String tmpId = null;
				
				for(int i = 0; i < idString.length; i++)
				{
					int index = Integer.parseInt(idString[i]);
					if(index != id)
					{
						if(tmpId != null)
						{
							tmpId += "," + idString[i];												
						}
						else
						{
							tmpId = idString[i];												
						}
					}
				}

				if(tmpId != null && tmpId.length() > 0)
				{
					nwModel.setAttribute(idAttr, tmpId);
				}
				else
				{
					nwModel.setAttribute(idAttr, null);
				}

			}
			catch(Exception e)
			{
				d.log(e);
			}			
		}
	}


	private void deleteAttributesFromFile(NetworkModel nwModel)
	{
		assert id > 0 : "The textLabel id was: " + id;

		if(nwModel == null)
		{
			return;
		}
		
		try
		{
			String descAttr = "HR_TextLabel_" + id + "_Description";
			String posAttr = "HR_TextLabel_" + id + "_Position";
			String sizeAttr = "HR_TextLabel_" + id + "_Size";
					
			nwModel.setAttribute(descAttr, null);
			nwModel.setAttribute(posAttr, null);
			nwModel.setAttribute(sizeAttr, null);			

		}
		catch(Exception e)
		{
			d.log(e);
		}			
	}

	/**
	 * Compares the entries against this label's id, not against a parameter. A non-numeric entry
	 * throws NumberFormatException to the caller.
	 */
	private boolean containsId(String idList)
	{
		if(idList == null || idList.isEmpty())
		{
			return false;
		}

		boolean containsId = false;
		String [] idString = idList.split(",");		

		for(int i = 0; i < idString.length; i++)
		{
			int index = Integer.parseInt(idString[i]);
			if(index == id)
			{
				containsId = true;
				break;
			}
		}
		return containsId;
	}

	/**
	* This method is used when copy/cut/paste textlabels
	*/

	public TextLabel getClone()
	{
		// The clone keeps the same id but gets the default geometry. Only the text is copied, not
		// the font, position or size.
		TextLabel clone = new TextLabel(nwModel, id, panel);
		clone.setText(getText());
		return clone;
	}
	
	public boolean isTextAreaEnabledAndEditable()
	{
		return textArea.isEnabled() && textArea.isEditable();
	}

	/**
	* A text is saved only if it contains more than whitespace.
	*/

	private boolean isTextLegitimateFormat(String text)
	{
		if(text == null)
		{
			return false;
		}

		// A trim that leaves nothing covers the empty case too, so "   " is rejected.
		boolean blank = text.trim().isEmpty();
		boolean empty = ("").equals(text) || text.isEmpty();

		return !blank && !empty;
	}

	class TextAreaMouseListener implements MouseListener
	{				
		public void mouseClicked(MouseEvent me)
		{
			try
			{
				if(SwingUtilities.isLeftMouseButton(me))
				{
					// A double-click on an area already being edited selects all of its text.
					if(me.getClickCount() > 1 && textArea.isEnabled())
					{
						textArea.selectAll();
					}

					else if(me.getClickCount() > 1)
					{
						boolean inEditMode = panel.isInEditMode();
						if(inEditMode)
						{
							enableTextArea();						

							// The other labels leave edit mode, so only this label is editable.
							GarverenTextLabelUtils.disableTextLabelsExceptProvided(panel.getTextLabels(), panel.getSelectedTextLabels(), self);
						}
						else
						{
							GarverenGUIUtils.showMsgDialog(GarverenGUIConstants.get("str_textlabel_edit_not_allowed_runmode"), GarverenGUIConstants.get("str_textlabel_edit_not_allowed_runmode_LONG_DESC"));
						}
					}
				}
				panel.updateButtonAndMenuStates();
			}
			catch(Exception e)
			{
				d.log(e);
			}
		}

		/**
		 * setSelected can throw PropertyVetoException, hence throws Exception.
		 */
		private void enableTextArea() throws Exception
		{
			// Deselect the textlabel icon and set the area to editable.
			setActive(false);
			setSelected(false);																
			textArea.setEnabled(true);
			setTransparency(false);
		}

		public void mousePressed(MouseEvent me)
		{
			try
			{
				// Selecting and dragging start only on a left press while the label is not being
				// edited.
				if(SwingUtilities.isLeftMouseButton(me) && !textArea.isEnabled())
				{
					boolean containsTextLabel = panel.getSelectedTextLabels().contains(self);
					boolean shiftDown = me.isShiftDown();

					// Select the specified textlabel

					if(!shiftDown && !containsTextLabel)
					{
						GarverenTextLabelUtils.disableTextLabelsExceptProvided(panel.getTextLabels(), panel.getSelectedTextLabels(), self);	
					}
					else if(shiftDown && containsTextLabel)
					{
						// Shift-click on a selected textlabel deselects it.
						GarverenTextLabelUtils.disableTextLabel(panel.getSelectedTextLabels(), self);
						// Returning here skips recording the press point and selecting the label.
						return;
					}				
					else if(shiftDown && GarverenTextLabelUtils.anyTextLabelAreaEnabled(panel.getTextLabels()))
					{
						GarverenTextLabelUtils.disableTextLabelTextAreas(panel.getTextLabels());
					}


					// Proceed only if textArea is not enabled and editable
					boolean enabledAndEditable	= textArea.isEnabled() && textArea.isEditable() ? true : false;						
					
					if(!enabledAndEditable)
					{
						// Add the textlabel to the list of selected textlabels and
						// set the selected and active flags to true.

						setSelected(true);
						setActive(true);
						// The point is in text-area coordinates and is the origin for the drag
						// offsets.
						currentPosition = me.getPoint();						
						
						// if shift is pressed when the textlabel is selected, the textlabel is added
						// if it is not already a part of the list of selected textlabels

						if(shiftDown)
						{
							boolean borderFound = (getBorder() == whiteline) ? true : false;
							if(borderFound)
							{
								enableBorder(true);
							}
							if(!containsTextLabel)
							{
								panel.getSelectedTextLabels().add(self);
							}
						}

						// if shift was not pressed and no textlabel is selected,
						// the textlabel is added to the list of selected textlabels.

						else if(!shiftDown && panel.getSelectedTextLabels().size() == 0)
						{
							boolean borderFound = (getBorder() == whiteline) ? true : false;
							if(borderFound)
							{
								enableBorder(true);
							}
							panel.getSelectedTextLabels().add(self);
						}
					}
				}
				panel.updateButtonAndMenuStates();
			}
			catch(Exception e)
			{
				d.log(e);
			}
		}

		public void mouseReleased(MouseEvent me)
		{
			// Commits the dragged position when the button is released.
			updatePosition();
		}

		public void mouseEntered(MouseEvent me)
		{
			if(isTextAreaEnabledAndEditable())
			{
				textArea.requestFocus();
			}
		}

		public void mouseExited(MouseEvent me)
		{
			if(isTextAreaEnabledAndEditable())
			{
				// Focus goes to the frame first and then back to the text area, so keyboard input
				// stays with the text being edited.
				requestFocus();
				textArea.requestFocus();
			}
		}

		private void updatePosition()
		{
			if(textArea.isEnabled() == false)
			{
				if(newPosition != null && !newPosition.equals(new Point()))
				{
					xPosition = newPosition.getX();
					yPosition = newPosition.getY();
					xLabelDiff = 0.0;
					yLabelDiff = 0.0;
				}
			}
			newPosition  = new Point();
		}
	}


	class TextAreaMouseMotionListener implements MouseMotionListener
	{
		public void mouseMoved(MouseEvent me){}

		public void mouseDragged(MouseEvent me)
		{
			// Drags move labels only in select mode and only while this label is active.
			if(!textArea.isEnabled() && isActive())
			{
				moveTextLabels(me);
			}
		}

		private void moveTextLabels(MouseEvent me)
		{
			Point currentPos = me.getPoint();
            // Offset from the press point. For example, a press at (10,10) and an event at (14,12)
            // give (4,2).
            xLabelDiff = currentPos.getX() - currentPosition.getX();
            yLabelDiff = currentPos.getY() - currentPosition.getY();
            newPosition.setLocation(getX() + xLabelDiff,getY() + yLabelDiff);
			                                                     
            boolean validPosition = newPosition != getLocation()
				? true
				: false;
            
			if(validPosition)
            {	            
				GarverenTextLabelUtils.dragSelectedTextLabels(panel, xLabelDiff, yLabelDiff);
			}
            
            // The label's bounds are passed to the panel after every drag step.
            panel.setGraphicsSize(getBounds());
            panel.containsUnsavedChanges(true);
		}	
	}

	class TextAreaDocumentListener implements DocumentListener
	{
		/**
		 * Each insert or remove writes the text back to the model, but only while the label is
		 * selected.
		 */
		public void insertUpdate(DocumentEvent de)
		{
			try
			{
				if(nwModel != null && isSelected()) 
				{
					updateAttributes(nwModel);
					panel.containsUnsavedChanges(true);
				}
			}
			catch(Exception e)
			{
				d.log(e);
			}

		}
		public void removeUpdate(DocumentEvent de)
		{
			try
			{
				if(nwModel != null && isSelected()) 
				{
					updateAttributes(nwModel);
					panel.containsUnsavedChanges(true);
				}
			}
			catch(Exception e)
			{
				d.log(e);
			}
		}
		/**
		 * Attribute changes do not alter the text, so nothing is saved.
		 */
		public void changedUpdate(DocumentEvent de){}
	}
}
