package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicInternalFrameUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/** NetworkPanel is a JDesktopPane, used to display a network model */
public class NetworkPanel
    extends JDesktopPane 
    implements MouseListener, MouseMotionListener, MouseWheelListener {

    /** The balloon showing node descriptions */
    private DescriptionFrame descriptionFrame = new DescriptionFrame();

    protected class SelectRegion extends Rectangle {
	protected Rectangle previous;

	public SelectRegion(int x, int y, int width, int height) {
            super(x, y, width, height);
            previous = new Rectangle(x, y, width, height);
	}
        
	public void paint(Graphics2D g2) {
            g2.setStroke(HStroke.DASH_STROKE);	
            g2.drawRect(x, y, width, height); 
	}

	public Rectangle getBoundingBox() {
            // drawRect covers width+1 by height+1 pixels, so the box includes the outline's right
            // and bottom edge.
            return new Rectangle(x, y, width + 1, height + 1);
	}

	public void setBounds(int x, int y, int width, int height) {
            // previous records the area the outline covered before this change, so the old
            // outline's area remains known after the move.
            previous.setBounds(getBoundingBox());
            super.setBounds(x, y, width, height);
	}
    }

    class BufferedImageComponent extends JPanel {
        /** The image encoded in base 64 JPG format
            C.f Base64.encodeFromFile
        */
        String base64Image;
        /** The image itself */
        BufferedImage image; 
        /** the buffered image contained is scaled to fit this size */
        Dimension size;
        /** The amount by which we scaled this image to fit the size 
            @example XScale=1.5 -> image width which was 100px is now 150px 
            wide on the screen
        */
        double XScale, YScale;
        /** True iff the image is selected, and can be moved  or scaled*/
        boolean active;
        /** Borders shown when the image is selected or not selected */
        private final Border blackLine = BorderFactory.
            createLineBorder(Color.BLACK, 3);
        private final Border whiteLine = BorderFactory.
            createLineBorder(new Color(0x00000000,  true), 3);
        /** Used to save the location when the mouse is dragged to resize the
            object
        */
        private Point dragLocation = new Point();
        /** The node position is in scaled coordinates. This saves the position
            as it is saved in XML */
        Point trueCoordinates;
        /** The name of the image file */
        private String imageName;

        /** <p> Due to the user being able to modify the zoom of the network
            panel, we need a scale factor for images which are all scaled to
            the zoom which is out on the network when they are added.
            All image data regarding position, location and size are saved
            normalized (ie as etc exist when the zoom is 1) and scaled
            appropriatly at runtime.</p>
        */
        double coordinateScale;

        /** Used to determine in which corner is the mouse located */
        static final int TOPLEFT = 0;
        /**
         * ResizeImage relies on these values: even ids are left corners, and ids below 2 are top
         * corners.
         */
        static final int TOPRIGHT = 1;
        static final int BOTTOMLEFT = 2;
        static final int BOTTOMRIGHT = 3;
        /** A label for an error message if the file is invalid */
        JLabel errorMessage;
        
        public BufferedImageComponent(BufferedImage image, Dimension size) {
            this.image = image;
            this.size = size;
            // Adds transparency, so that the background color of the desktop
            // pane show up
            setOpaque(false);
            scaleToFit();

            coordinateScale = 1.0;
        }

        public BufferedImageComponent(BufferedImage image) {
            this(image, new Dimension(image.getWidth(), image.getHeight()));
        }

        public BufferedImageComponent(BufferedImageComponent image) {
            // Chains with the source's own size object, then replaces it with a copy, because
            // scale and ResizeImage change size in place and would otherwise resize both
            // components. The BufferedImage itself stays shared between the two.
            this(image.image, image.size);
            this.size = new Dimension(image.size);
            errorMessage = image.errorMessage;
            XScale = image.XScale;
            YScale = image.YScale;
            active = false;
            imageName = image.imageName;
            dragLocation = new Point();
            coordinateScale = image.coordinateScale;
            trueCoordinates = new Point(image.trueCoordinates);

            base64Image = image.base64Image;

            // Location is rebuilt from the zoom-1 coordinates times coordinateScale. For example,
            // (100,40) at scale 1.5 gives (150,60). The source's trueCoordinates must be non-null
            // here.
            setLocation((int)Math.round(trueCoordinates.x * coordinateScale),
                        (int)Math.round(trueCoordinates.y * coordinateScale));
            setSize(image.getSize());
        }

        public BufferedImageComponent(String error){
            setOpaque(false);
            coordinateScale = 1.0;
            errorMessage = new JLabel(error);
            add(errorMessage);
        }

        /** Draws the image in the componet. The coordinates here are in 
            <p>Scaled coordinates</p>
            <p>Causion! If you move the object after this, just paint it, the
            image position will be calculated in the container coordinates</p>
            @param graphics the 2D graphics manager associated with this image
        */
        
        protected void DrawImage(Graphics graphics) {
            Graphics2D g2 = (Graphics2D)graphics;
            int w = getWidth(), h = getHeight();
            double w1 = XScale * image.getWidth(), h1 = YScale * 
                image.getHeight();            
            // Centres the scaled image inside the component. For example, a 200x100 component with
            // a 100x100 image at XScale 1.5 and YScale 0.8 gives w1=150 and h1=80, so the offset
            // is (25,10) plus getX()/getY(). Adding the location means the drawing uses the
            // parent's coordinate space.
            AffineTransform transform = AffineTransform.
                getTranslateInstance((w - w1) / 2 + getX(), ((h - h1) / 2) + 
                                     getY());

            // The scale is applied after the translation so the offset stays in unscaled pixels.
            // In the other order the offset would be multiplied by XScale and YScale.
            transform.scale(XScale, YScale);
            g2.drawRenderedImage(image, transform);
        }

        public Dimension getPreferredSize() {
            return size;
        }
        
        /** Scales the image so that it fits the required size */
        private void scaleToFit() {
            double w = image.getWidth();
            double h = image.getHeight();            
            // X and Y are scaled separately, so the aspect ratio is not kept. For example, a
            // 400x200 image fitted to 100x100 gives XScale 0.25 and YScale 0.5. The image and size
            // must both be set before this runs.
            XScale = size.width / w;
            YScale = size.height / h;
        }

        /** Scales the image to reflect the desktop zoom 
            @param factor The factor for which the image should be scaled
            @param saveInModel True if the image's location, size and other 
                data is saved into the network.
                @notice
                This is because we don't want these "virtual" modifications to
                be written to the network.
                The use of this boolean variable tells the component if the 
                data needs to be saved, or if it is just being modified while
                sequentially invoking {@link scale()}
         */
        public void scale(double factor, boolean saveInModel) {
            
            // Rounding happens on every call, so repeated zooming can drift. For example, width
            // 101 at factor 0.5 becomes 51, and at factor 2 it becomes 102.
            setSize((int)Math.round(getWidth() * factor), 
                    (int)Math.round(getHeight() * factor));
            size.width = getWidth();
            size.height = getHeight();
            scaleToFit();
            
            /** scale when needed */
            if(saveInModel) {
                // Only real zoom changes accumulate here. Virtual calls with saveInModel false
                // keep coordinateScale and the location unchanged. For example, scale 1.0 times
                // factor 2 gives 2.0, and trueCoordinates (30,40) is placed at (60,80).
                // trueCoordinates itself is never scaled.
                coordinateScale *= factor;
                setLocation((int)Math.round(trueCoordinates.x * coordinateScale),
                            (int)Math.round(trueCoordinates.y * coordinateScale));
            }
        }

        /** If the boolean is TRUE, draws a color border around the selected 
         *  image, else the border is invisible*/
        public void enableBorder(boolean enable) {
            // Both borders are 3 pixels wide, so toggling selection keeps the insets and the image
            // does not shift. The unselected border is fully transparent because its colour has
            // alpha 0.
            super.setBorder(enable ? blackLine : whiteLine);
        }

        /** Disposes alocated resources */
        public void disposeResources() {
            // getParent() is used below, so this must run while the component is still in a
            // container.
            if(image != null) {
                image.flush();
                image = null;
            }
            size = null;
            
            /** To remove artifacts */
            getParent().repaint();
        }

        /** Opens a dialog menu that has a file chooser in order to allow the
            user to select a new image. If the user changes the image, the 
            variables are adjusted (file location etc..) */
        public void changeImage() {
            GarverenFileLoader selectImageDialog = new GarverenFileLoader
                (14, new File(""), 
                 JFileChooser.FILES_ONLY);
            
            if (selectImageDialog.showDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = selectImageDialog.getSelectedFile();
                BufferedImage newImage = null;
                
                try {
                    // ImageIO.read returns null when no reader accepts the file. A read failure
                    // also leaves newImage null, and the current image is then kept.
                    newImage = ImageIO.read(file);
                } catch (IOException ie) { ; }
                // Store the image                    
                if (newImage != null) {
                    if (image != null) {
                        image.flush();
                    }
                    image = newImage;
                    scaleToFit();                    
                    try {
                        base64Image = Base64.encodeFromFile(file.getAbsolutePath());
                    } catch (IOException e){
                        new GarverenGUIError(e);
                    }

					//Set network panel to dirty
                    containsUnsavedChanges(true);
                    
                    // If it used to be a broken link, remove error text                    
                    if(errorMessage != null) {
                        remove(errorMessage);
                        errorMessage = null;
                    }
                    // Force the image to be repainted at the next refresh
                    getParent().repaint();
                }
            }
            
            // Update the images saved in the model
            UpdateImageAttributes(getHome());
        }

        /** Returns the corner closest to the mouse cursor 
            @param mouseLocation the location of the mouse on this component
            @return One of the constants: TOPLEFT, TOPRIGHT, BOTTOMLEFT, 
                    BOTTOMRIGHT; -1 if the point is not near any of the corners
        */
	public int containsCorner(Point mouseLocation){
            // Top Left
            if (mouseLocation.x > getLocation().getX() &&
                mouseLocation.x < getLocation().getX() + 10) {
                // To close to top
                if (mouseLocation.y > getLocation().getY() && 
                    mouseLocation.y < getLocation().getY() + 10) {
                    // The corner bands are 10 pixels deep and measured from getLocation(), so
                    // mouseLocation is compared in the parent's coordinates. The strict
                    // comparisons exclude the exact edge pixel.
                    return TOPLEFT;
                } else if (mouseLocation.y < getLocation().getY() + getHeight()
                           &&
                           mouseLocation.y > getLocation().getY() + getHeight()
                           - 10) {
                    // To close to bottom
                    return BOTTOMLEFT;
                }
            } else if (mouseLocation.x < getLocation().getX() + getWidth() &&
                       mouseLocation.x > getLocation().getX() + getWidth() - 10)
                {
                    // The right corners are tested only when the left band missed. On a component
                    // narrower than 20 pixels the bands overlap and the left corners win.
                    if (mouseLocation.y > getLocation().getY() && 
                        mouseLocation.y < getLocation().getY() + 10) {
                        return TOPRIGHT;
                    } else if(mouseLocation.y < getLocation().getY() + 
                              getHeight() && 
                              mouseLocation.y > getLocation().getY() +
                              getHeight() - 10) {
                        return BOTTOMRIGHT;
                    }   
                }          
            // This value is also returned for points inside the component but away from all
            // corners.
            return -1;
        }

        /** Resizes the image according to the moving of the mouse. This method
            movs/ resizes a corner of the component.
            Corner id is one of the pre-initialized ones : 
            {@link #TOPLEFT, #TOPRIGHT, #BOTTOMLEFT, #BOTTOMRIGHT}

            The resizing work in the following way:
            - for each corner, we take the actual dragLocation, which is the 
            location set in the last dragged event and calculate the 
            translation since
            - When modifying the top left corner, we translate
            the current location by the calculated vector 
            (x=e.x - dragLocation.x,y=e.y - dragLocation.y)
            - when modifying the bottom right corner, we only change the
            component size by the above vector.
            - Before finishing each event, we set the dragLocation value 
            for future  calculations.
            
            @param e The mouse event that caused the action
            @param corner Which corner is being dragged
        */

        public void ResizeImage(MouseEvent e, int corner) {
            // Note that the location handled here is measured in the
            // component system. When using the Swing blindly to move/resize
            // components, their coordinates are calculated in the parent
            // component. This effectively means that the coordinates saved
            // are the location of the component within the parent companent
            // The coordinates calculated in this fashion need only be 
            // translated upon determining the location, since there is no
            // change after it.
            if(active) {
                // Get the second point of the vector
                if (dragLocation.getX() != 0 || dragLocation.getY() != 0) {
                    // A dragLocation of (0,0) is treated as having no previous point. The event
                    // only records the position, and nothing moves until the next event supplies a
                    // delta.
                    int x = (int)(e.getPoint().getX() - dragLocation.getX());
                    int y = (int)(e.getPoint().getY() - dragLocation.getY());
                    
                    // Save actual location and size
                    int intX = getX();
                    int intY = getY();
                    
                    // Corners on the left or top move the location by the delta and shrink the
                    // size by it, so the opposite edge stays fixed. For example, TOPLEFT dragged
                    // by (5,3) moves the location by (+5,+3) and reduces the size by (5,3).
                    // BOTTOMRIGHT only changes the size.
                    switch (corner)
                        {
                            // User pulled or pushed top right corner
                        case TOPRIGHT:
                            intY += y;
                            y *= -1;
                            break;
                        case BOTTOMLEFT:
                            intX += x;
                            x *= -1;
                            break;                           
                        case TOPLEFT:
                            intX += x;
                            intY += y;
                            y *= -1;
                            x *= -1;
                            break;
                            // nothing for bottom right location corner
                        }

                    int expectedX = (x + getWidth());
                    int expectedY = (y + getHeight()); 
                    // Keep the resized image from getting smaller than the
                    // minimum size
                    if (expectedX < 10) {
                        // Below the 10-pixel minimum, left corners (even ids) are pinned so the
                        // right edge stays put. For example, x=50 and width=30 give x=70 and
                        // width=10. The same happens at 408 for top corners (ids below 2) and the
                        // bottom edge.
                        intX = getX();
                        if(getWidth() - 10 > 0)
                            if(corner % 2 == 0)
                                intX += getWidth()-10;
                    }
                    if (expectedY < 10) {
                        intY = getY();
                        if(getHeight() - 10 > 0)
                            if(corner < 2)
                                intY += getHeight()-10;
                    }
                        
                    
                    // Set the size to the maximum of defined minimum size and
                    // the calculated one
                    setSize(Math.max(expectedX, 10), Math.max(expectedY, 10));
                    setLocation(intX, intY);
                        
                    // Update the size and scale data
                    size.height = getHeight();
                    // size must follow the component so scaleToFit fits the image to the new
                    // bounds.
                    size.width = getWidth();
                    
                    scaleToFit();
                }

                // Set the new second point of the vector.
                dragLocation = e.getPoint();
                
                //Set network panel to dirty
                NetworkPanel.this.containsUnsavedChanges(true);
                
                // Update the images saved in the model
                UpdateImageAttributes(getHome());   
            }
        }

        private
        void saveAttributesToFile(NetworkModel model, int componentId){
            // Assertions only run with -ea. The check below handles the same cases when assertions
            // are off.
            assert componentId > -1 :
                "The ImageComponent id was: " + componentId;
            
            assert model != null :
                "NetworkModel was: " + model;
            
            if(model == null || componentId < 0) {
                return;
            }

            try {
                // Keys have the form HR_ImageComponent_<id>_<field>. Location holds the zoom-1
                // coordinates as "x,y", for example "30,40", while Size holds the current
                // on-screen size.
                model.setAttribute
                    ("HR_ImageComponent_" + componentId + "_ImageName", 
                     imageName);
                model.setAttribute
                    ("HR_ImageComponent_" + componentId + "_Location", 
                     trueCoordinates.x + "," + trueCoordinates.y);
                model.setAttribute
                    ("HR_ImageComponent_" + componentId + "_Size", 
                     getSize().width + "," + getSize().height);
                model.setAttribute
                    ("HR_ImageComponent_" + componentId + "_Scale", 
                     XScale + "," + YScale);
                // The empty-string concatenation turns the double into text, for example "1.5".
                model.setAttribute("HR_ImageComponent_" + componentId + "_CoordinateScale", ""
                                   + coordinateScale);
                
                model.setAttribute("HR_ImageComponent_" + componentId + 
                                   "_base64Image", 
                                   base64Image);
            }
            catch (Exception exc) {
                // The error is only logged. Attributes written before the failing call stay in the
                // model.
                d.log(exc);
            }
        }
    }

    /** Used internally to signal inconsistent data during opening of a file.
    */
    private class ExceptionInconsistentNodes extends Exception {

    }
    
    /** This subclass of JInteralFrame inherits its properties in order to
        author the accompanying description balloon for nodes. */
    private class DescriptionFrame extends JInternalFrame{
	PastingTextArea textArea;
        JEditorPane htmlTextArea;
	int textSize = 0;
	JScrollPane textScroller;
        
        //Used to save the cursor position so we can drag to move the frame
        int mouseX;
        int mouseY;
        DescriptionFrame frame;
        
        boolean htmlEnabled = false;
        boolean initialized = false;
	
	public DescriptionFrame() {
	    frame = this; //Needed to be able to refer to this from addMouseListener
	    ((BasicInternalFrameUI)getUI()).setNorthPane(null);
            
	    setResizable(true);        
            
	    
	    htmlTextArea = new JEditorPane();
	    htmlTextArea.setEditable(false);
	    htmlTextArea.setEnabled(true);
            htmlTextArea.setContentType("text/html");
            CustomHTMLEditorKit myKit = new CustomHTMLEditorKit();
            myKit.install(htmlTextArea);
            // The instance installed just above provides the mouse listeners. The one registered
            // for text/html is a separate instance.
            htmlTextArea.setEditorKitForContentType("text/html", new CustomHTMLEditorKit());
            htmlTextArea.setFont(GarverenGUIConstants.DESCRIPTION_FRAME_FONT);
            
            if (!SettingsParser.getPreferences().useTheme) {
                htmlTextArea.setBackground(GarverenGUIConstants.DESCRIPTION_FRAME_COLOR);
            }
            
	    htmlTextArea.addMouseListener(new MouseAdapter(){
		    
		    public void mousePressed(MouseEvent e) {
			mouseX = e.getX();
			mouseY = e.getY();
		    }
		});
	    
	    htmlTextArea.addMouseMotionListener(new MouseMotionAdapter(){
		    
		    public void mouseDragged(MouseEvent e) {
			// getX() and getY() here are the frame's own. The offset is taken in the text area's
			// coordinates, which move with the frame, so the pressed point stays under the cursor.
			frame.setLocation(getX() + (e.getX() - mouseX), getY() + (e.getY() - mouseY));
		    }
		});
            
            htmlTextArea.addHyperlinkListener(new HyperlinkEventHandler.DescHyperlinkListener());
	    
	    
	    textArea = new PastingTextArea();
	    textArea.setEditable(false);
	    textArea.setEnabled(true);
	    textArea.setFont(GarverenGUIConstants.DESCRIPTION_FRAME_FONT);
	    textArea.setLineWrap(true);
	    textArea.setWrapStyleWord(true);
            
            if (!SettingsParser.getPreferences().useTheme) {
                textArea.setBackground(GarverenGUIConstants.DESCRIPTION_FRAME_COLOR);
            }
	    
	    textArea.addMouseListener(new MouseAdapter(){
		    
		    public void mousePressed(MouseEvent e) {
			mouseX = e.getX();
			mouseY = e.getY();
		    }
		});
	    
	    textArea.addMouseMotionListener(new MouseMotionAdapter(){
		    
		    public void mouseDragged(MouseEvent e) {
			frame.setLocation(getX() + (e.getX() - mouseX), getY() + (e.getY() - mouseY));
		    }
		});
	    
	    	    
	    // With a null model, initialized stays false and the plain text area is used.
	    initialize(null);	    
	    pack();
	}
    
	
	//Attention! the member textSize will only be set in setText
       public void initialize(NetworkModel model) {
            try {
                // We need to know if html is enabled
                if (model != null) {
                    initialized = true;
                    // The flag is read from getHome(), not from model; model only decides whether
                    // the read happens. A missing attribute or an ExceptionGarveren leaves
                    // htmlEnabled unchanged.
                    String flag = getHome().getAttribute("HR_Html_Desc");
                    if (flag != null) {
                        htmlEnabled = flag.equals("1");
                    }
                }
            } catch (ExceptionGarveren eh) {
                
            }
        
		// This assumes textScroller is the content pane's only child. On the first call the pane
		// is empty and textScroller is still null.
		if (getContentPane().getComponentCount() != 0) getContentPane().remove(textScroller);
		
                if (htmlEnabled) {
                    textScroller = new JScrollPane(htmlTextArea);
                }
                else {
                    textScroller = new JScrollPane(textArea);
                }
		
		textScroller.validate();
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(textScroller,BorderLayout.CENTER);
		getContentPane().validate();
	}
	
	public void setText(String text, String html, Color textColor, NetworkModel model) {
	    initialize(model);
	    // text must be non-null even when html is supplied, since its length is always taken.
	    textSize = text.length();
            if (!htmlEnabled) {
		textArea.replaceRange(text,0,textArea.getText().length());
		textArea.setDisabledTextColor(textColor);
	    }
            else {
                if (html == null) {
                    // Plain text is converted only when no HTML was supplied.
                    html = addBreaks(text);
                }
                htmlTextArea.setText(html);
                htmlTextArea.setDisabledTextColor(textColor);
            }
	}
        
        //Replaces newlines with html breaks
        private String addBreaks(String input) {
            String copy = new String(input);
            // The pattern matches a line feed, and the escaped replacement yields "<br>". For
            // example, "a\nb" becomes "a<br>b". Carriage returns are left in place.
            return copy.replaceAll("\\\n", "\\<br\\>");
            
        }
	
	public Font getTextFont() {
            return (htmlEnabled) ? (textArea.getFont()) : (htmlTextArea.getFont());
	}
        
	public void paintComponent(Graphics graphics) {
	    ((Graphics2D)graphics).setStroke(HStroke.BASIC_STROKE); //Draw thin border for description frame
	    super.paintComponent(graphics);
	}
	
	/**
	 * The argument is ignored: the frame is only brought to front, and its selection state is
	 * never changed.
	 */
	public void setSelected(boolean b) {
	    toFront();
	}
    }
    
    /** A resizable dialog that lists the problems found and lets the user
        remove entries, abort or proceed.
    */
    private class TroublePanel extends JDialog {
        /** Used to determine if the oobn loader should abort */
	private boolean abortOperation = true;
        
        LinkedList<String> troubles;
        
        UsefullList list;
        
	/** Sets up the window */
	public TroublePanel(LinkedList<String> Troubles){
	    
	    // Set up injt window
	    super(Garveren.mainFrame, GarverenGUIConstants.get("str_oobn_problems"), 
		  true);

            troubles = Troubles;

	    setContentPane(getContents());
	    pack();
	    // This comes after pack(), so the fixed 300x300 size replaces the packed one.
	    setPreferredSize(new Dimension(300, 300));
	    setSize(new Dimension(300, 300));

	    GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
	}

        /** Do a little bit of interface code magic to present the
            user with the information and buttons. Very self explanatory.
            @return A panel representing the menu window
        */
        private
        JPanel getContents(){
            JPanel infoPanel = new JPanel(new BorderLayout());

            // Create the text caption for
            // the list
	    JPanel panel = new JPanel(new BorderLayout());

	    // Create a list with the given classes
	    list = new UsefullList(troubles.toArray(new String[troubles.size()]));
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            panel.add(list);

	    // Add textual summary
	    JTextArea textArea = new JTextArea(8, 20);
	    textArea.setFont(new JLabel().getFont());
	    textArea.setLineWrap(true);
	    textArea.setEnabled(false);
	    textArea.setWrapStyleWord(true);                

            if (!SettingsParser.getPreferences().useTheme) {
                textArea.setBackground(UIManager.getDefaults().getColor("Panel.background"));
            }
	    
	    // Add bottom text
	    textArea.setText(GarverenGUIConstants.get("str_oobn_warning_1"));

	    panel.add(textArea, BorderLayout.NORTH);

	    // Add buttons for the list
	    JPanel buttonPanel = new JPanel(new VerticalFlowLayout(0));

	    JButton remove = new JButton(GarverenGUIConstants.get("REMOVE_BUTTON_LABEL"));
	    remove.addActionListener
		(new ActionListener() {
			public
			void actionPerformed(ActionEvent arg0) {
                            /** Return without doing anything */
			    if(list.getSelectedIndex() < 0)
				return;
                            
                            // removes the specified element from the
                            // package colection
                            troubles.remove(list.getSelectedIndex());
                           
			    // Both removals use the same selected index, and troubles is updated first while
			    // the selection is still valid. Removing the list element first would change
			    // getSelectedIndex().
			    list.removeElementAt(list.getSelectedIndex());
			    

                            /** If the list is empty, skip the buildup */
                            if(list.getModel().getSize() == 0) {
				// Removing the last entry counts as proceeding.
				abortOperation = false;
				dispose();
				return;
			    }
			}
		    });
	    buttonPanel.add(remove);
	    panel.add(buttonPanel, BorderLayout.EAST);

	    infoPanel.add(panel);

	    // Add the abort and proceed buttons
	    panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

	    JButton back = new JButton(GarverenGUIConstants.get("str_abort"));
	    JButton proceed = new JButton(GarverenGUIConstants.get("str_proceed"));

	    /** If back is pressed, the operation is aborted */
	    back.addActionListener
		(new ActionListener() {
			public
			void actionPerformed(ActionEvent arg0) {
			    // abortOperation starts true, so Abort or closing the window both abort.
			    dispose();
			}
		    });

	    /** If proceed is pressed, the operation continues */
	    proceed.addActionListener
		(new ActionListener() {
			public
			void actionPerformed(ActionEvent arg0) {
			    abortOperation = false;
			    dispose();
			}
		    });

	    panel.add(back);
	    panel.add(proceed);

	    infoPanel.add(panel, BorderLayout.SOUTH);
            
            return infoPanel;
        }

	/** Specifies whether or the current operation should
	    be aborted
	    @return True if the operation should ends, otherwise false
	*/
	public
	boolean abortOperation(){
	    return abortOperation;
	}

        /** Returns the package list
            @return A list of packages to use
        */
        public
        LinkedList<String> getClassList(){
            // This is the same list passed to the constructor, as shortened by Remove.
            return troubles;
        }
    }
    
    /** An abstract class describing a SelectionListener. */ 
    public abstract static class SelectionListener {
	public abstract void selectionChanged(SelectionEvent e);
    }
    
    /** A Class describing a SelectionEvent */
    public static class SelectionEvent {
        /** When the selection is cleared */
	public final static int SELECTION_TYPE_CLEARED = 0;
        /** When a node is added to the selection */
	public final static int SELECTION_TYPE_NODE_ADDED = 1;
        /** When a node is removed */
	public final static int SELECTION_TYPE_NODE_REMOVED = 2;
        
        /** The node that was selected */
	Node source;
        /** What action was taken on the node */
	int selectionType;
	
	/** Sets up the SelectionEvent */
	public SelectionEvent(Node source, int selectionType){
	    this.source = source;
	    this.selectionType = selectionType;
	}
	
	/** Returns the node that was selected to cause the event 
            @return A node
        */
	public Node getSource(){
	    return source;
	}
	
	/** Returns the action taken on the node
	    @return An event type
	*/
	public int getType(){
	    return selectionType;
	}
    }

    /** A simple extension of the HTMLEditorKit that also supports links */
    public class CustomHTMLEditorKit extends HTMLEditorKit {

        /** The jump action */
        public static final int JUMP = 0;
    	/** The move action */
    	public static final int MOVE = 1;
    	
        CustomHTMLEditorKit.LinkController myController = new CustomHTMLEditorKit.LinkController();
        
        public void install(JEditorPane c) {
            // super.install is not called, so HTMLEditorKit's own link handler is never added.
            // Hyperlink events come only from myController.
            c.addMouseListener(myController);
            c.addMouseMotionListener(myController);
        }
        
        /** Fires hyperlink events for the links under the mouse */
        public class LinkController extends MouseInputAdapter 
            implements Serializable {
            
            
            /** The current url */
            URL currentUrl = null;
            
            /** Handles the click event and launches the URL */
            public void mousePressed(MouseEvent e){
                if(e == null)
                    return;

                // The cast assumes this listener is attached only to JEditorPane instances.
                JEditorPane pane = (JEditorPane)e.getSource();
                // Don't edit or access noneditable editors
                if (pane != null && !pane.isEditable()){
                    // viewToModel returns -1 when the point maps to no text position, which the
                    // check below skips.
                    int pos = pane.viewToModel(new Point(e.getX(), e.getY()));
               	
               	
                    if (pos >= 0) {
                        activateLink(pos, pane, JUMP);
                    }
                }
           	
            }
		
            /** Handles the moved event and updates the cursor over links */
            public void mouseMoved(MouseEvent e){
                if(e == null)
                    return;

                JEditorPane pane = (JEditorPane)e.getSource();

               	
                // Don't edit or access noneditable editors
                if (pane != null && !pane.isEditable()){
                    int pos = pane.viewToModel(new Point(e.getX(), e.getY()));
               	
                    if (pos >= 0) {
                        activateLink(pos, pane, MOVE);
                    }
                }
           	
            }

            /** Tries to activate a link
             * @param pos the position of the cursor
             * @param pane the text pane
             * @param action What kind of action was invoked */
            protected void activateLink(int pos, JEditorPane pane, int action) {
                if (!(pane.getDocument() instanceof HTMLDocument)) {
                    return;
                }
                HTMLDocument doc = (HTMLDocument)pane.getDocument();
		
                javax.swing.text.Element e = doc.getCharacterElement(pos);
                AttributeSet a = e.getAttributes();
                // A link is found through the A tag attribute of the character element under the
                // cursor. Text outside a link gives a null href.
                AttributeSet anchor = (AttributeSet)a.getAttribute(HTML.Tag.A);
                String href = (anchor != null) ?  
                    (String)anchor.getAttribute(HTML.Attribute.HREF) : null;
		
                // True if the current link should be exited
                boolean toFire = false;
                // The user wants to move
                if(href != null) {
                    URL target = null;
                    try {
                        // A relative href is resolved against the document base. A malformed URL
                        // leaves target null, and the ACTIVATED event below is still fired,
                        // carrying href as its description.
                        target = new URL(doc.getBase(), href);
                    } catch (MalformedURLException m) {
                        target = null;
                    }
			
                    HyperlinkEvent linkEvent;
                    // ENTERED fires only when the URL changes, so moving within one link fires it
                    // once.
                    if((action == MOVE) && target != null && !target.equals(currentUrl)) {
                        linkEvent = new HyperlinkEvent(pane, 
                                                       HyperlinkEvent.
                                                       EventType.ENTERED, 
                                                       target, 
                                                       href);
			
                        currentUrl = target;
			
                        //Update cursor
                        descriptionFrame.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    } else
                        // or click
                        if(action == JUMP ) {
                            // A click fires ACTIVATED and then EXITED, and currentUrl is cleared.
                            // The next move over the same link therefore fires ENTERED again.
                            linkEvent = new HyperlinkEvent(pane, 
                                                           HyperlinkEvent.EventType.ACTIVATED, 
                                                           target, 
                                                           href);
				
                            toFire = true;
				
                            //Update cursor
                            descriptionFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                        else
                            // move but inside the same URL
                            return;

                    // Fire the link
                    pane.fireHyperlinkUpdate(linkEvent);
                } else if(currentUrl != null) {
                    // Leaving a link, by moving or clicking off it, fires a single EXITED for the
                    // remembered URL.
                    toFire = true;
                }
		
                if(toFire) {    
                    // Links are exited
                    pane.fireHyperlinkUpdate
                        (new HyperlinkEvent(pane, 
                                            HyperlinkEvent.EventType.EXITED, 
                                            currentUrl, null));
                    currentUrl = null;
		    
                    //Update cursor
                    descriptionFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
		    
        }
        
    }
}
