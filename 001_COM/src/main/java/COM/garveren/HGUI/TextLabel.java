/*
 * Shows a movable, resizable text box with no title bar on a network panel. It mirrors the box's
 * text, position, size, font and colours into a NetworkModel as attributes tied to the label's id.
 * Text exists in two forms: the edit-mode text the user types, and a run-mode text in which tokens
 * found by a StateBinder are replaced by node beliefs. Mouse listeners on the inner text area
 * drive selection, shift multi-selection, dragging and double-click editing, and a document
 * listener writes attributes back after edits to a selected label. Saves go through
 * updateAttributes, which either writes all attributes and adds the id to a comma-separated id
 * list, or removes them when the text is blank.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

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
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;
import javax.swing.text.Highlighter;

/**
 * The text area fills the content pane and receives the mouse input, so the inner listener classes
 * act for the whole frame.
 */
public class TextLabel extends JInternalFrame {
	/**
	 * Null until setStateBinder is called; setText builds run-mode text only when it is non-null,
	 * and updateDescriptionFromStateBinder requires it.
	 */
	private StateBinder stateBinder;
	/**
	 * Same object as this; the inner listeners pass it to panel collections and helper calls.
	 */
	private TextLabel self;
	/**
	 * Zero marks a label that is not stored in the model; only ids of 1 and above are saved or
	 * deleted.
	 */
	private int id;
	/**
	 * Last committed drag target, written by updatePosition; it is separate from the Swing
	 * location, which changes during the drag.
	 */
	private double xPosition;
	private double yPosition;
	/**
	 * Unrounded size kept by scale, so repeated zoom steps do not pile up rounding from the
	 * integer component size.
	 */
	private double width;
	private double height;
	/**
	 * Offset from the press point, recomputed on each drag event and reset to zero when a drag is
	 * committed.
	 */
	private double xLabelDiff;
	private double yLabelDiff;
	/**
	 * Static, so all labels share one press point and one drag target, and only one drag is
	 * tracked at a time; newPosition at (0,0) means no pending move.
	 */
	private static Point currentPosition;
	private static Point newPosition = new Point();
	/**
	 * Set by a left press that selects the label and cleared when editing starts; drags move the
	 * label only while it is true.
	 */
	private boolean active;
	private boolean moved = false;
	private Font font;
	private Graphics g;
	/**
	 * Both borders are 3 pixels wide, so switching between them never changes the insets; the
	 * second one is fully transparent. Other code tells which border is showing by comparing
	 * references with these fields.
	 */
	private final Border blackline = BorderFactory.createLineBorder(Color.BLACK, 3);
	private final Border whiteline = BorderFactory.createLineBorder(new Color(0, 0, 0, 0), 3);
	private JTextArea textArea;
	/** default getHighlighter from the JTextArea, so the Highlighter can be removed temporally */
	private Highlighter defaultHighlighter = null;
	/**
	 * Restored by setTransparency(false) after setTransparency(true) has replaced it.
	 */
	private Color defaultTextSelectionColor;
	/** network object used to store text properties */
	private NetworkModel nwModel;
	private NetworkPanel panel;
	/**
	 * Font size before rounding, carried across scale calls; zero means it has not been seeded
	 * yet.
	 */
	private double preciseFontSize = 0;

	/** color for the text */
	public Color foregroundColor;
	/** color for the background textfield */
	public Color backgroundColor;

	/** single label visible in run mode */
	public String runModeDescription;
	/** this label contains label in formations with garveren variables requires parsing */
	public String editModeDescription;

	/**
	 * Places the label at (d, e) with a default size of 100 by 50. The colour parameters come
	 * after the coordinates here but before them in the full constructor.
	 */
	public TextLabel(NetworkModel nwModel, int id, Font font, double d, double e, Color foregroundColor,
			Color backgroundColor, NetworkPanel panel) {
		this(nwModel, id, font, foregroundColor, backgroundColor, d, e, 100, 50, panel);
	}

	/**
	 * The order matters: initalize builds the text area and sets theme colours, then the caller's
	 * colours replace them, and setText runs last so the first save sees the final font, colours
	 * and size.
	 */
	public TextLabel(NetworkModel nwModel, int id, Font font, Color foregroundColor, Color backgroundColor,
			double x, double y, int width, int height, NetworkPanel panel) {
		super("", true, true, false, false);
		this.self = this;
		this.panel = panel;
		this.xPosition = x;
		this.yPosition = y;
		this.width = width;
		this.height = height;
		this.nwModel = nwModel;
		this.id = id;
		this.font = font;
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
		this.textArea = new JTextArea();
		this.textArea.setOpaque(false);

		this.setSize(width, height);
		this.setLocation((int) Math.round(x), (int) Math.round(y));
		this.initalize();

		this.g = this.getGraphics();
		this.textArea.setFont(font);
		// initalize has already overwritten both colour fields, so a null parameter falls back to
		// the frame's own foreground and to the background that initalize set.
		if (foregroundColor != null)
			this.foregroundColor = foregroundColor;
		else
			this.foregroundColor = this.getForeground();

		if (backgroundColor != null)
			this.backgroundColor = backgroundColor;
		else
			this.backgroundColor = this.getBackground();

		this.getContentPane().setBackground(this.backgroundColor);
		this.textArea.setDisabledTextColor(this.foregroundColor);
		this.textArea.setSelectedTextColor(this.foregroundColor);
		this.textArea.setForeground(this.foregroundColor);
		// Sets both descriptions, builds the state binding and saves; for a non-zero id this
		// writes the id list entry and the attributes.
		this.setText("Insert Text");

		// A second save, made against the panel's home model, so the label's attributes are
		// written there as well as to nwModel.
		this.updateAttributes(panel.getHome());
	}

	/**
	 * Needs textArea to exist already. It adds the text area to the frame, removes the title pane
	 * through the basic UI, and caches the default highlighter and selection colour for
	 * setTransparency to restore.
	 */
	private void initalize() {
		this.setMinimumSize(new Dimension(60, 30));

		this.createTextArea();
		((BasicInternalFrameUI) this.getUI()).setNorthPane(null);

		// With no theme, the background is white at alpha 128; with a theme, it is an opaque
		// colour chosen for the dark or the light theme.
		if (!SettingsParser.getPreferences().useTheme) {
			this.setBackground(new Color(255, 255, 255, 128));

		} else { // if using a theme
			if (SettingsParser.getPreferences().selectedTheme.equals(GarverenGUIConstants.Themes.DARK.getValue()))
				this.setBackground(Color.decode("#606060"));

			else // white theme
				this.setBackground(Color.decode("#FFFFFF"));
		}
		this.backgroundColor = this.getBackground();
		this.foregroundColor = this.textArea.getDisabledTextColor();
		// The label starts with the invisible border; the black border marks selection.
		this.enableBorder(false);
		this.setOpaque(false);

		((JComponent) this.getContentPane()).setOpaque(false);
		// cache default highlighted colour
		this.defaultHighlighter = this.textArea.getHighlighter();
		this.defaultTextSelectionColor = this.textArea.getSelectionColor();
	}

	/**
	 * Render the textArea which could be either input-state text label or all
	 * others containing dumped state values.
	 */
	private void createTextArea() {
		// The text area starts disabled, so clicks select and drag the label instead of placing a
		// caret; a double-click in edit mode enables it.
		this.textArea.setLineWrap(true);
		this.textArea.setEnabled(false);
		this.textArea.setOpaque(false);

		if (!SettingsParser.getPreferences().useTheme) {
			this.textArea.setBackground(new Color(255, 255, 255, 128));
		} else {
			SyntheticaSettings.setSyntheticaOpaque(this.textArea);
			SyntheticaSettings.setSyntheticaOpaque(this);
		}

		this.textArea.setForeground(Color.BLACK);
		this.textArea.setBorder(null);
		this.textArea.setDisabledTextColor(Color.black);
		this.textArea.addMouseListener(new TextAreaMouseListener());
		this.textArea.addMouseMotionListener(new TextAreaMouseMotionListener());
		this.textArea.getDocument().addDocumentListener(new TextAreaDocumentListener());

		this.textArea.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				// When the area is resized while the transparent border shows, the black border is
				// switched on. The new size is saved only while the frame is selected and a model
				// is present.
				boolean showBorder = TextLabel.this.getBorder() == TextLabel.this.whiteline;
				if (showBorder)
					TextLabel.this.enableBorder(true);
				if (TextLabel.this.nwModel != null && TextLabel.this.isSelected())
					TextLabel.this.updateAttributes(TextLabel.this.nwModel); // updates the
				// attribute Size
			}
		});
		this.textArea = this.textArea;
		this.getContentPane().add(this.textArea);
	}

	/**
	 * Parses "#RRGGBB" into a colour with alpha 128; for example, "#FFFFFF" gives (255, 255, 255,
	 * 128). The string needs at least seven characters, or substring throws.
	 */
	public static Color hex2RgbTransparent(String colorStr) {
		return new Color(Integer.valueOf(colorStr.substring(1, 3), 16),
				Integer.valueOf(colorStr.substring(3, 5), 16), Integer.valueOf(colorStr.substring(5, 7), 16),
				128);
	}

	/**
	 * true gives translucent backgrounds and removes the highlighter so selections are not drawn.
	 * false restores opaque backgrounds, the cached highlighter and selection colour, and a black
	 * caret. The choice between plain, dark and light follows the same settings tests as
	 * initalize.
	 */
	public void setTransparency(boolean make) {
		if (make) {
			if (!SettingsParser.getPreferences().useTheme) {
				this.textArea.setBackground(new Color(255, 255, 255, 128));
				this.setBackground(new Color(255, 255, 255, 128));
				this.textArea.setSelectionColor(new Color(255, 255, 255, 255));

			} else { // if using a theme
				if (SettingsParser.getPreferences().selectedTheme.equals(GarverenGUIConstants.Themes.DARK.getValue())) {
					this.textArea.setBackground(TextLabel.hex2RgbTransparent("#606060"));
					this.setBackground(TextLabel.hex2RgbTransparent("#606060"));
					this.textArea.setSelectionColor(Color.decode("#606060"));

				} else { // white theme
					this.textArea.setBackground(TextLabel.hex2RgbTransparent("#FFFFFF"));
					this.setBackground(TextLabel.hex2RgbTransparent("#FFFFFF"));
					this.textArea.setSelectionColor(Color.decode("#FFFFFF"));
				}
			}

			this.textArea.setHighlighter(null);
		} else {
			if (!SettingsParser.getPreferences().useTheme) {
				this.textArea.setBackground(Color.WHITE);
				this.setBackground(Color.WHITE);

			} else { // if using a theme
				if (SettingsParser.getPreferences().selectedTheme.equals(GarverenGUIConstants.Themes.DARK.getValue())) {
					this.textArea.setBackground(Color.decode("#606060"));
					this.setBackground(Color.decode("#606060"));

				} else { // white theme
					this.textArea.setBackground(Color.decode("#FFFFFF"));
					this.setBackground(Color.decode("#FFFFFF"));
				}
			}

			this.textArea.setHighlighter(this.defaultHighlighter);
			this.textArea.setCaretColor(Color.BLACK);
			this.textArea.setSelectionColor(this.defaultTextSelectionColor);
		}
	}

	/**
	 * The frame and content pane are non-opaque, so the background is filled by hand before normal
	 * painting; nothing is painted while the text area is not in the content pane.
	 */
	@Override
	protected void paintComponent(Graphics graphics) {
		if (this.getContentPane().isAncestorOf(this.textArea)) {
			graphics.setColor(this.backgroundColor);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			super.paintComponent(graphics);
		}
	}

	public NetworkPanel getNetworkPanel() {
		return this.panel;
	}

	public JTextArea getTextArea() {
		return this.textArea;
	}

	public StateBinder getStateBinder() {
		return this.stateBinder;
	}

	public void setStateBinder(StateBinder stateBinder) {
		this.stateBinder = stateBinder;
	}

	/**
	 * Starts from editModeDescription each time. For each successful binding, the token is cut out
	 * by its group start and end, the node is looked up by the name between the token's first
	 * character and its first ':', and the token is replaced by that node's belief for the bound
	 * state.
	 */
	public void updateDescriptionFromStateBinder() {
		String newString = this.editModeDescription;
		for (int successIdx = 0; successIdx < this.stateBinder.successIndexes.size(); successIdx++) {
			int index = this.stateBinder.successIndexes.get(successIdx);
			int startIdx = this.stateBinder.groupStarts.get(index);
			int endIdx = this.stateBinder.groupEnds.get(index);
			String substr = this.editModeDescription.substring(startIdx, endIdx);

			try {
				NodeList nodeList = this.panel.projectFrame.getBeliefBarPanel().getDomain().getNodes();
				// node name lies between the leading character and the ':'
				String gettable = substr.substring(1, substr.indexOf(':'));
				// findFirst().get() throws when no node has that name, and the catch below then
				// leaves the token as typed. The checked ExceptionGarveren from getName is wrapped
				// so that it can leave the lambda.
				COM.garveren.HAPI.DiscreteNode node = (COM.garveren.HAPI.DiscreteNode) nodeList.stream().filter(t -> {
					try {
						return (t.getName().equals(gettable));
					} catch (ExceptionGarveren e1) {
						throw new RuntimeException(e1);
					}
				}).findFirst().get();

				int state = this.stateBinder.nodeStates.get(index);
				// Belief is rounded to two decimals and reparsed so trailing zeros drop: 0.12345
				// gives "0.12", and 0.5 gives "0.50" and then "0.5". The format always uses a
				// decimal point.
				String weight = String.format(Locale.ROOT, "%.2f", node.getBelief(state));
				// replace changes every occurrence, so a token that appears twice is filled by its
				// first binding, and later bindings of it find nothing left to replace.
				newString = newString.replace(substr, String.valueOf(Double.valueOf(weight)));

			} catch (Exception e) {
				d.log(e.getMessage());
			}

		}
		this.runModeDescription = newString;
	}

	public void setEditModeTextArea() {
		this.textArea.setText(this.editModeDescription);
	}

	/**
	 * Recomputes the beliefs on each call, so calling it again refreshes the values shown.
	 */
	public void setRunModeTextArea() {
		this.updateDescriptionFromStateBinder();
		this.textArea.setText(this.runModeDescription);
	}

	public String getText() {
		return this.textArea.getText();
	}

	/**
	 * Both descriptions are first set to the raw text. In run mode with no binder, the raw text
	 * stays on screen.
	 */
	public void setText(String text) {
		this.editModeDescription = text;
		this.runModeDescription = text;
		this.textArea.setText(this.editModeDescription);
		GarverenTextLabelUtils.createStateLabelAndParser(this); // init StateBinder

		if (this.panel.isInEditMode())
			this.setEditModeTextArea();
		else {
			if (this.stateBinder != null)
				this.setRunModeTextArea();
		}

		this.updateAttributes(this.nwModel);
	}

	public int getId() {
		return this.id;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Checks if this textArea is enabled for editing the text */
	public boolean isActiveTextLabel() {
		if (this.textArea == null)
			return false;
		return this.textArea.isEnabled();
	}

	public boolean hasBeenMoved() {
		return this.moved;
	}

	public void setBeenMoved(boolean moved) {
		this.moved = moved;
	}

	public void enableBorder(boolean enable) {
		if (enable)
			this.setBorder(this.blackline);
		else if (!enable)
			this.setBorder(this.whiteline);
	}

	@Override
	public Font getFont() {
		Font result = new Font(GarverenGUIConstants.DEFAULT_HR_Font_Name, Font.PLAIN,
				-Integer.parseInt("-12"));

		if (this.textArea != null)
			result = this.textArea.getFont();

		return result;
	}

	@Override
	public void setFont(Font font) {
		// Only the text area's font changes, and nothing is saved until the next updateAttributes.
		this.textArea.setFont(font);
	}

	/**
	 * Stores the colour for saving and applies it to normal, selected and disabled text, since the
	 * text area stays disabled while not editing.
	 */
	public void setTextColor(Color color) {
		this.foregroundColor = color;
		this.textArea.setForeground(color);
		this.textArea.setSelectedTextColor(color);
		this.textArea.setDisabledTextColor(color);
	}

	/**
	 * Nothing is saved here; the new colour reaches the model on the next updateAttributes.
	 */
	public void setBackgroundColor(Color color) {
		this.backgroundColor = color;
		this.getContentPane().setBackground(color);
	}

	public Rectangle getBoundingBox() {
		return new Rectangle(this.getX(), this.getY(), this.getWidth(), this.getHeight());
	}

	/**
	 * Scales about the origin, so the location is scaled too.
	 */
	protected void scale(double factor) throws ExceptionGarveren {
		this.scale(factor, true);
	}

	protected void scale(double factor, boolean movePosition) throws ExceptionGarveren {
		// If the component's rounded size no longer matches the stored doubles, for example after
		// a manual resize, the stored size is reseeded from the component first. For example, 100
		// by 50 at factor 1.1 gives 110 by 55, and a second step gives 121 by 60.5, shown as 121
		// by 61.
		if ((int) Math.round(this.width) != this.getWidth() || (int) Math.round(this.height) != this.getHeight()) {
			this.width = this.getWidth();
			this.height = this.getHeight();
		}
		this.width = this.width * factor;
		this.height = this.height * factor;
		this.setSize((int) Math.round(this.width), (int) Math.round(this.height));
		Font font = this.textArea.getFont();

		String name = font.getFontName();
		int style = font.getStyle();
		int size = font.getSize();
		// Zero means no scaling has happened yet, and a mismatch means the font was changed since;
		// either way the call seeds from the current font size.
		if (this.preciseFontSize == 0 || (int) Math.round(this.preciseFontSize) != size)
			this.preciseFontSize = size * factor;
		else
			this.preciseFontSize *= factor;
		// Example: size 12 at factor 1.1 is kept as 13.2 and shown as 13; a second step keeps
		// 14.52 and shows 15, whereas scaling the rounded 13 would give 14.
		size = (int) Math.round(this.preciseFontSize);

		this.textArea.setFont(new Font(name, style, size));
		this.updateAttributes(this.nwModel);

		if (movePosition) {
			Point location = this.getLocation();

			// A location of (50, 20) at factor 2 moves to (100, 40).
			this.moveTo(factor * location.x, factor * location.y);
		}
	}

	protected void moveTo(double newX, double newY) throws ExceptionGarveren {
		this.setLocation((int) Math.round(newX), (int) Math.round(newY));
	}

	/**
	 * Draws an outline and at most the first ten characters plus "..." at the label's place,
	 * shifted by offset; for example, "Hello world!" prints as "Hello worl...".
	 */
	protected void print(Graphics graphics, Point offset) throws ExceptionGarveren {
		java.awt.Rectangle boundingBox = this.getBoundingBox();

		String text = this.getText();
		graphics.drawRect(boundingBox.x + offset.x - 5, boundingBox.y + offset.y - 5, boundingBox.width - 5,
				boundingBox.height - 5);

		if (text.length() > 10)
			text = text.substring(0, 10) + "...";

		graphics.drawString(text, boundingBox.x + offset.x + 5, boundingBox.y + offset.y + 20);
	}

	protected boolean intersects(Rectangle rectangle) {
		return this.getBounds().intersects(rectangle);
	}

	protected boolean intersects(int x, int y, int w, int h) {
		return this.getBounds().intersects(x, y, w, h);
	}

	/**
	 * An id of zero returns false without saving. Non-blank text writes all attributes, and blank
	 * text removes the id and its attributes. Exceptions are logged and give false.
	 */
	protected boolean updateAttributes(NetworkModel networkModel) {
		assert networkModel != null : "NetworkModel was: " + networkModel;
		if (networkModel == null)
			return false;

		boolean wasSuccessful = false;
		try {
			boolean containsOwnID = this.id != 0;
			if (containsOwnID && networkModel != null) {
				if (this.isTextLegitimateFormat(this.textArea.getText()))
					wasSuccessful = this.saveAttributesToFile(networkModel, this.id);

				else
					// if textArea.getText is empty, delete its ID and Atributes
					wasSuccessful = this.delete(networkModel);
			}
		} catch (Exception ex) {
			d.log(ex);
		}
		return wasSuccessful;
	}

	/**
	 * Drops alpha and formats six lower-case hex digits; for example, (255, 0, 0, 128) gives
	 * "#ff0000".
	 */
	public String getColorCodeFromColor(Color color) {
		return String.format("#%06x", color.getRGB() & 0xFFFFFF);
	}

	/**
	 * Builds "name-STYLE-size", such as "Serif-BOLD-14", using the face name from getFontName.
	 * Bold plus italic gives "BOLDITALIC", and any other style is written as "PLAIN".
	 */
	public String returnFontString() {
		String fontName = this.textArea.getFont().getFontName();
		String fontStyle;

		Integer textAreaStyle = this.textArea.getFont().getStyle();
		switch (textAreaStyle) {
			case Font.PLAIN:
				fontStyle = "PLAIN";
				break;

			case Font.BOLD:
				fontStyle = "BOLD";
				break;

			case Font.ITALIC:
				fontStyle = "ITALIC";
				break;

			case Font.BOLD + Font.ITALIC:
				fontStyle = "BOLDITALIC";
				break;

			default:
				fontStyle = "PLAIN";
		}
		return fontName + "-" + fontStyle + "-" + String.valueOf(this.textArea.getFont().getSize());
	}

	/**
	 * Requires an id of at least 1. After registering the id, it writes six values: the
	 * description, the location as "x,y", the size as "w,h", the font string, and both colours as
	 * hex.
	 */
	private boolean saveAttributesToFile(NetworkModel nwModel, int id) {
		assert id > 0 : "The textLabel id was: " + id;
		assert nwModel != null : "NetworkModel was: " + nwModel;

		if (nwModel == null || id < 1)
			return false;

		try {
			// each text component stores its own object id values
			this.getLocation();

			// needed for the association between a GarverenTextLabel and the NetworkModel's
			// Attributes
			this.saveIDToFile(nwModel, id);

			// In run mode the text area shows substituted values, so the stored description stays
			// the edit text, not what is on screen.
			if (this.getNetworkPanel().isInEditMode())
				this.editModeDescription = this.textArea.getText();
			nwModel.setAttribute(HR.HR_TextLabel_id_Description(id), this.editModeDescription);
			nwModel.setAttribute(HR.HR_TextLabel_id_Position(id),
					this.getLocation().x + "," + this.getLocation().y);
			nwModel.setAttribute(HR.HR_TextLabel_id_Size(id),
					this.getSize().width + "," + this.getSize().height);
			// write font to nwModel by id
			nwModel.setAttribute(HR.HR_TextLabel_id_Font(id), this.returnFontString());

			// write color to nwModel by id
			nwModel.setAttribute(HR.HR_TextLabel_id_Text_Color(id),
					this.getColorCodeFromColor(this.foregroundColor));
			nwModel.setAttribute(HR.HR_TextLabel_id_Background_Color(id),
					this.getColorCodeFromColor(this.backgroundColor));
		} catch (Exception ex) {
			d.log(ex);
			return false;
		}

		return true;
	}

	/**
	 * updates the TextLabel IDs attribute of the NetworkModel;
	 * makes an association between the GarverenTextLabel and the NetworkModel's Attributes
	 */
	private void saveIDToFile(NetworkModel nwModel, int id) {
		// Keeps the id list as comma-separated integers with no duplicates: a missing list starts
		// as "7" for id 7, "3,5" becomes "3,5,7", and a list that already holds the id is left
		// unchanged.
		assert nwModel != null : "NetworkModel was: " + nwModel;
		if (nwModel == null || id < 1)
			return;

		try {
			// add TextLabel ID to the NetworkModel.textlabelids array
			String strTextlabels = nwModel.getAttribute(HR.HR_TextLabel_IDs());
			if (strTextlabels != null) {
				boolean containsLabels = strTextlabels.length() > 0;
				boolean containsSelection = this.containsId(strTextlabels);
				if (containsLabels && !containsSelection) {
					// if absent, append this id to the list
					String textlabelids = strTextlabels + "," + id;
					nwModel.setAttribute(HR.HR_TextLabel_IDs(), textlabelids);
				}
			} // then textLabelsStr was empty, therefore start a new list
			else {
				nwModel.setAttribute(HR.HR_TextLabel_IDs(), id + "");
			}
		} catch (Exception ex) {
			d.log(ex);
		}
	}

	/**
	 * The id list attribute must exist; without it nothing is removed and false is returned.
	 * Otherwise the id is taken out of the list and all six attributes are cleared.
	 */
	public boolean delete(NetworkModel nwModel) {
		assert nwModel != null : "NetworkModel was: " + nwModel;

		if (nwModel == null)
			return false;

		boolean wasSuccessful = false;
		try {
			// delete TextLabel ID from the NetworkModel.textlabelids array, if needed
			String strTextLabels = nwModel.getAttribute(HR.HR_TextLabel_IDs());
			if (strTextLabels != null) {
				this.deleteIDFromFile(nwModel, HR.HR_TextLabel_IDs(), strTextLabels);
				this.deleteAttributesFromFile(nwModel);
				wasSuccessful = true;
			}
		} catch (Exception ex) {
			d.log(ex);
		}
		return wasSuccessful;
	}

	/** removes this Textlabel's ID from the TextLabel IDs attribute of the NetworkModel */
	private void deleteIDFromFile(NetworkModel nwModel, String textLabelID, String strAllTextLabels) {
		// Returns early for id 0. An entry that is not an integer makes parseInt throw; the
		// exception is logged and the attribute is left unchanged.
		assert this.id > 0 : "The textLabel id was: " + this.id;
		if (textLabelID == null || "".equals(textLabelID) || strAllTextLabels == null
				|| "".equals(strAllTextLabels) || this.id == 0)
			return;

		try {
			// update the Unrecognized list with the new textLabel ID
			String strNewIDs = null;

			// For example, "1,2,3" with id 2 becomes "1,3". When this id was the only entry, the
			// result is empty and the attribute is cleared.
			String[] strArrayLabels = strAllTextLabels.split(",");
			for (String currTextLabel : strArrayLabels) {
				if (Integer.parseInt(currTextLabel) != this.id) { // e.g. 1 != 1 not true, therefore it wouldn't get appended
					// by contrast 1 != 2 is true, therefor it would be appended
					if (strNewIDs != null) // if there was already a previous ID
						strNewIDs += "," + currTextLabel;
					else
						// if the demanded textLabel is the very first
						strNewIDs = currTextLabel;
				}
			}

			// Setting null clears the attribute once no ids remain.
			if (strNewIDs != null && strNewIDs.length() > 0) // true if there was text after a delete
				nwModel.setAttribute(textLabelID, strNewIDs);
			else
				nwModel.setAttribute(textLabelID, null);
		} catch (Exception ex) {
			d.log(ex);
		}
	}

	/**
	 * Clears the same six attributes that saveAttributesToFile writes, so the two sets must change
	 * together.
	 */
	private void deleteAttributesFromFile(NetworkModel nwModel) {
		assert this.id > 0 : "The textLabel id was: " + this.id;
		if (nwModel == null)
			return;
		try {
			// needed for the association between a GarverenTextLabel and the NetworkModel's
			// Attributes
			nwModel.setAttribute(HR.HR_TextLabel_id_Description(this.id), null);
			nwModel.setAttribute(HR.HR_TextLabel_id_Position(this.id), null);
			nwModel.setAttribute(HR.HR_TextLabel_id_Size(this.id), null);
			nwModel.setAttribute(HR.HR_TextLabel_id_Text_Color(this.id), null);
			nwModel.setAttribute(HR.HR_TextLabel_id_Background_Color(this.id), null);
			nwModel.setAttribute(HR.HR_TextLabel_id_Font(this.id), null);
		} catch (Exception ex) {
			d.log(ex);
		}
	}

	/**
	 * Compares entries as integers, so "12" does not match id 1. A non-integer entry throws to the
	 * caller, whose catch then skips the append.
	 */
	private boolean containsId(String strAllTextLabels) {
		if (strAllTextLabels == null || strAllTextLabels.isEmpty())
			return false;
		String[] strArrayLabels = strAllTextLabels.split(",");
		for (String currTextLabel : strArrayLabels)
			if (Integer.parseInt(currTextLabel) == this.id)
				return true;
		return false;
	}

	/**
	 * The clone keeps the same id, font, colours and position but gets the default 100 by 50 size.
	 * Its setText saves under the same id, so both labels share one set of stored attributes.
	 */
	public TextLabel getClone() {
		TextLabel clone = new TextLabel(this.nwModel, this.id, this.getFont(), this.getLocation().x,
				this.getLocation().y, this.foregroundColor, this.backgroundColor, this.panel);
		clone.setText(this.getText());
		return clone;
	}

	public boolean isTextAreaEnabledAndEditable() {
		return this.textArea.isEnabled() && this.textArea.isEditable();
	}

	/**
	 * Also reapplies the background to the content pane on every call. Null, empty and
	 * whitespace-only text is rejected, which makes updateAttributes delete the label's data.
	 */
	private boolean isTextLegitimateFormat(String text) {
		this.getContentPane().setBackground(this.backgroundColor);

		if (text == null)
			return false;

		boolean isOnlyWhitespace = text.trim().isEmpty();
		boolean isEmpty = ("".equals(text) || text.isEmpty());
		if (isOnlyWhitespace || isEmpty)
			return false;

		return true; // text is not null, not empty "" and not only a whitespace
	}

	class TextAreaMouseListener implements MouseListener {
		@Override
		public void mouseClicked(MouseEvent event) {
			try {
				if (SwingUtilities.isLeftMouseButton(event)) {
					// A double-click while editing selects all text.
					if (event.getClickCount() > 1 && TextLabel.this.textArea.isEnabled())
						// this is the condition when the textArea is already pressed and enabled with caret.
						TextLabel.this.textArea.selectAll();

					// else double click and enable text area for input
					else if (event.getClickCount() > 1) {
						// Editing is allowed only in edit mode; the other labels are disabled so
						// that only one text area takes input.
						if (TextLabel.this.panel.isInEditMode()) {
							this.enableTextArea();
							// disable all other text areas
							GarverenTextLabelUtils.disableTextLabelsExceptProvided(TextLabel.this.panel.getTextLabels(),
									TextLabel.this.panel.getSelectedTextLabels(), TextLabel.this.self);

						} else
							GarverenGUIUtils.showMsgDialog(
									GarverenGUIConstants.get("str_textlabel_edit_not_allowed_runmode"),
									GarverenGUIConstants.get("str_textlabel_edit_not_allowed_runmode_LONG_DESC"));
					}

				} else if (SwingUtilities.isRightMouseButton(event)) {
					// The menu is built anew on each right-click; the show-error item is enabled
					// only when the binder recorded errors.
					JPopupMenu contextMenu = new JPopupMenu();

					String path = "/icons/20px/";

					JMenuItem MENU_TEXTLABEL_set_text_color = new JMenuItem();
					MENU_TEXTLABEL_set_text_color.setAction(
							new GarverenGUIEventHandler.MENU_TEXTLABEL_set_text_colorAction(TextLabel.this.self, path,
									MENU_TEXTLABEL_set_text_color));

					JMenuItem MENU_TEXTLABEL_set_background_color = new JMenuItem();
					MENU_TEXTLABEL_set_background_color.setAction(
							new GarverenGUIEventHandler.MENU_TEXTLABEL_set_background_colorAction(TextLabel.this.self,
									path, MENU_TEXTLABEL_set_background_color));

					JMenuItem MENU_TEXTLABEL_set_text_font = new JMenuItem();
					MENU_TEXTLABEL_set_text_font.setAction(
							new GarverenGUIEventHandler.MENU_TEXTLABEL_set_text_fontAction(TextLabel.this.self, path,
									MENU_TEXTLABEL_set_text_font));

					JMenuItem MENU_TEXTLABEL_state_binding_syntax_help = new JMenuItem();
					MENU_TEXTLABEL_state_binding_syntax_help.setAction(
							new GarverenGUIEventHandler.MENU_TEXTLABEL_state_binding_syntax_helpAction(
									TextLabel.this.self, path, MENU_TEXTLABEL_state_binding_syntax_help));

					JMenuItem MENU_TEXTLABEL_show_error = new JMenuItem();
					MENU_TEXTLABEL_show_error.setAction(
							new GarverenGUIEventHandler.MENU_TEXTLABEL_show_errorAction(TextLabel.this.self,
									path, MENU_TEXTLABEL_show_error));

					// gray it out(False) if there is not errors
					MENU_TEXTLABEL_show_error.setEnabled(TextLabel.this.stateBinder != null
							&& TextLabel.this.stateBinder.errorIndexes.size() != 0);

					contextMenu.add(MENU_TEXTLABEL_set_text_color);
					contextMenu.add(MENU_TEXTLABEL_set_background_color);
					contextMenu.add(MENU_TEXTLABEL_set_text_font);
					contextMenu.add(MENU_TEXTLABEL_state_binding_syntax_help);
					contextMenu.add(MENU_TEXTLABEL_show_error);
					contextMenu.show(event.getComponent(), event.getX(), event.getY());
				}
				TextLabel.this.panel.updateButtonAndMenuStates();
			} catch (Exception ex) {
				d.log(ex);
			}
		}

		private void enableTextArea() throws Exception {

			// Clearing active and selected stops drags from moving the label. While the frame
			// stays unselected, typing does not trigger the document listener's saves.
			TextLabel.this.setActive(false);
			TextLabel.this.setSelected(false);
			TextLabel.this.textArea.setEnabled(true);
			TextLabel.this.setTransparency(false); // allow external transparency to be adjusted

		}

		@Override
		public void mousePressed(MouseEvent event) {

			/* think of shift as a multi-selector escape key guard */
			try {
				// Presses while editing are ignored, so the caret can be placed without selecting
				// or dragging the label.
				if (SwingUtilities.isLeftMouseButton(event) && !TextLabel.this.textArea.isEnabled()) {

					boolean isCurrentlySelected = TextLabel.this.panel.getSelectedTextLabels()
							.contains(TextLabel.this.self);
					boolean shiftIsPressed = event.isShiftDown();
					// disable all before (re)selecting a single one
					// to control the caret and slection colour
					if (shiftIsPressed || isCurrentlySelected) {
						// if the shift and the provided textLabels is currentlyEnabled, then disable it
						if (shiftIsPressed && isCurrentlySelected) {
							// A shift-click on an already selected label deselects it and returns
							// at once.
							GarverenTextLabelUtils.disableTextLabel(TextLabel.this.panel.getSelectedTextLabels(),
									TextLabel.this.self);
							// don't select anything as it will be disabled
							return;
						}
						// handle multi selection
						else if (shiftIsPressed && GarverenTextLabelUtils
								.anyTextLabelAreaEnabled(TextLabel.this.panel.getTextLabels()))
							GarverenTextLabelUtils.disableTextLabelTextAreas(TextLabel.this.panel.getTextLabels());
					} else
						// disable all other label
						GarverenTextLabelUtils.disableTextLabelsExceptProvided(TextLabel.this.panel.getTextLabels(),
								TextLabel.this.panel.getSelectedTextLabels(), TextLabel.this.self);

					boolean isAlreadyEnabledAndEditable = TextLabel.this.textArea.isEnabled()
							&& TextLabel.this.textArea.isEditable();

					if (!isAlreadyEnabledAndEditable) {
						// Marks the label active and records the press point, which moveTextLabels
						// uses as the drag origin.
						TextLabel.this.setSelected(true);
						TextLabel.this.setActive(true);
						TextLabel.currentPosition = event.getPoint();

						// multi select operation
						if (shiftIsPressed) {
							// add TextLabel if previously unselected
							if (TextLabel.this.getBorder() == TextLabel.this.whiteline)
								TextLabel.this.enableBorder(true);
							// avoids duplicates by disallowing if self already in collection
							if (!isCurrentlySelected)
								TextLabel.this.panel.getSelectedTextLabels().add(TextLabel.this.self);
						}
						// discret (single) select operation
						else if (!shiftIsPressed
								&& TextLabel.this.panel.getSelectedTextLabels().size() == 0) {
							// Reached only with shift up and an empty selection; this selected
							// nodes and images are cleared. With shift up and other labels already
							// selected, the selection is left as it is, so the group can be
							// dragged together.
							if (TextLabel.this.getBorder() == TextLabel.this.whiteline)
								TextLabel.this.enableBorder(true);

							TextLabel.this.panel.getSelectedTextLabels().add(TextLabel.this.self);

							// deselect all nodes
							TextLabel.this.panel.selectedNodes.clear();

							// deselect all other images
							for (NetworkPanel.BufferedImageComponent image : TextLabel.this.panel.selectedImageComponents) {
								image.active = false;
								image.enableBorder(false);
							}
							TextLabel.this.panel.selectedImageComponents.clear();
						}
					}
				}
				TextLabel.this.panel.updateButtonAndMenuStates();
			} catch (Exception ex) {
				d.log(ex);
			}
		}

		@Override
		public void mouseReleased(MouseEvent event) {
			Rectangle rectangleSelect = null;
			// The panel handles selection or relocation first. If it returns no rectangle while a
			// link control-point drag is running, that drag is ended and its rectangle is
			// repainted instead.
			rectangleSelect = TextLabel.this.panel.selectOrRelocateObjects(event.getPoint());
			if (rectangleSelect == null && TextLabel.this.panel.dragLinkControlPointInitiated
					&& (rectangleSelect = TextLabel.this.panel.endLinkControlPointDrag()) == null)
				;
			TextLabel.this.panel.repaintRectangle(rectangleSelect);
			this.updatePosition();
		}

		@Override
		public void mouseEntered(MouseEvent event) {
			// Keeps keyboard focus on the text area while it is editable.
			if (TextLabel.this.isTextAreaEnabledAndEditable())
				TextLabel.this.textArea.requestFocus();

		}

		@Override
		public void mouseExited(MouseEvent event) {
			if (TextLabel.this.isTextAreaEnabledAndEditable()) {
				TextLabel.this.requestFocus();
				TextLabel.this.textArea.requestFocus();
			}
		}

		private void updatePosition() {
			// Commits the drag target to xPosition and yPosition when not editing, then resets
			// newPosition to (0,0) in every case; a target of exactly (0,0) counts as no move.
			if (!TextLabel.this.textArea.isEnabled()) // make sure that the text label is currently not
				// editable (mouse down would allow only a 'Reposition'
				// then)
				if (TextLabel.newPosition != null && !TextLabel.newPosition.equals(new Point())) {
					TextLabel.this.xPosition = TextLabel.newPosition.getX();
					TextLabel.this.yPosition = TextLabel.newPosition.getY();
					TextLabel.this.xLabelDiff = 0;
					TextLabel.this.yLabelDiff = 0;
				}
			TextLabel.newPosition = new Point();
		}
	}

	class TextAreaMouseMotionListener implements MouseMotionListener {
		@Override
		public void mouseMoved(MouseEvent event) {
		}

		@Override
		public void mouseDragged(MouseEvent event) {
			// A drag moves anything only when a press activated the label and it is not being
			// edited. The point is converted to panel coordinates for the panel's drag of nodes or
			// a region.
			if (!TextLabel.this.textArea.isEnabled() && TextLabel.this.isActive()) {
				TextLabel.this.panel.dragNodesOrRegion(
						SwingUtilities.convertPoint(event.getComponent(), event.getPoint(),
								TextLabel.this.getNetworkPanel()), false);
				TextLabel.this.panel.repaintRectangle(TextLabel.this.panel.computeChangedDragRectangle(),
						event.getPoint());

				// move textlabel and position if no other objects have been selected to be moved
				if (TextLabel.this.panel.getSelectedNodes().isEmpty()
						&& TextLabel.this.panel.selectedImageComponents.isEmpty())
					this.moveTextLabels(event);
			}
		}

		private void moveTextLabels(MouseEvent event) {
			// The delta is the drag point minus the press point, both in text-area coordinates.
			// For example, a press at (10, 10) dragged to (15, 12) gives (5, 2), and every
			// selected label is shifted by it. This label's bounds then go to setGraphicsSize, and
			// the panel is flagged as changed.
			Point newPoint = event.getPoint();
			TextLabel.this.xLabelDiff = newPoint.getX() - TextLabel.currentPosition.getX();
			TextLabel.this.yLabelDiff = newPoint.getY() - TextLabel.currentPosition.getY();
			TextLabel.newPosition.setLocation(TextLabel.this.getX() + TextLabel.this.xLabelDiff,
					TextLabel.this.getY() + TextLabel.this.yLabelDiff);
			if (TextLabel.newPosition != TextLabel.this.getLocation())
				GarverenTextLabelUtils.dragSelectedTextLabels(TextLabel.this.panel, TextLabel.this.xLabelDiff,
						TextLabel.this.yLabelDiff);
			TextLabel.this.panel.setGraphicsSize(TextLabel.this.getBounds());
			TextLabel.this.panel.containsUnsavedChanges(true);
		}
	}

	class TextAreaDocumentListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent documentEvent) {
			try {
				// Saves only while the frame is selected, so typing in an editing label, which is
				// unselected, does not save here; setText saves by itself.
				if (TextLabel.this.nwModel != null && TextLabel.this.isSelected()) {
					TextLabel.this.updateAttributes(TextLabel.this.nwModel);
					TextLabel.this.panel.containsUnsavedChanges(true);
				}
			} catch (Exception ex) {
				d.log(ex);
			}
		}

		@Override
		public void removeUpdate(DocumentEvent documentEvent) {
			try {

				if (TextLabel.this.nwModel != null && TextLabel.this.isSelected()) {
					TextLabel.this.updateAttributes(TextLabel.this.nwModel);
					TextLabel.this.panel.containsUnsavedChanges(true);
				}

			} catch (Exception ex) {
				d.log(ex);
			}
		}

		@Override
		public void changedUpdate(DocumentEvent changeUpdateEvent) {
		}
	}
}
