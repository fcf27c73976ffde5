/*
 * Builds TextLabel components from the comma-separated "HR_TextLabel_IDs" attribute of a network
 * model or class, plus the "_Description", "_Position" and "_Size" attributes for each ID. It also
 * changes the disabled, moved and enabled state of labels a NetworkPanel holds. There are two
 * readers: fetchTextLabels sets bounds through the constructor and drops every label on any error,
 * while getTextLabelAttributes picks the class path or the plain-network path and skips only the
 * ID that failed. Dragging shifts the panel's selected labels; once every selected label reports
 * it has moved, it clears the moved flags and writes the attributes back through updateAttributes.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.NetworkModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

/** Utility class for generic Garveren GUI related text label methods **/
public class GarverenTextLabelUtils {

    /**
     * Returns a new list, which is empty when either argument is null or the ID attribute is
     * missing. An ID is used only if it parses as an int and has a non-empty description plus both
     * a position and a size attribute; otherwise it is skipped.
     */
    public static List<TextLabel> fetchTextLabels(NetworkModel home, NetworkPanel gui) {
        List<TextLabel> labels = new ArrayList<>();

        if (home == null || gui == null) return labels;

        try {
            String tlabels = home.getAttribute("HR_TextLabel_IDs");
            if (tlabels != null) {
                String[] v1 = tlabels.split(",");
                int len = v1.length;
                for (int i = 0; i < len; i++) {
                    String ID = v1[i];
                    // Non-numeric entries, such as the blank middle entry of "3,,5", are skipped
                    // here before any attribute lookup.
                    if (!GarverenGUIUtils.isStringInt(ID)) continue;
                    String description = home.getAttribute("HR_TextLabel_" + ID + "_Description");
                    boolean validDesc = description != null && !"".equals(description);
                    if (!validDesc) continue;
                    String position = home.getAttribute("HR_TextLabel_" + ID + "_Position");
                    String size = home.getAttribute("HR_TextLabel_" + ID + "_Size");
                    boolean validStrings = position != null && size != null;
                    if (!validStrings) continue;
                    int width, height;
                    // The -1 and 0 defaults never reach the constructor, because the label is only
                    // built further down when both size and position parsed.
                    width = height = -1;
                    int x, y;
                    x = y = 0;
                    String[] _size = size.split(",");
                    String[] _pos = position.split(",");
                    boolean validSize = (GarverenGUIUtils.isStringInt(_size[0]) && GarverenGUIUtils.isStringInt(_size[1]));
                    if (validSize) {
                        width = Integer.parseInt(_size[0]);
                        height = Integer.parseInt(_size[1]);
                    }
                    // Both halves must be ints, or both must be decimals. Either way the pair is
                    // parsed as double and rounded, so "10.6,4.4" gives x=11, y=4.
                    boolean validPos = (GarverenGUIUtils.isStringInt(_pos[0]) && GarverenGUIUtils.isStringInt(_pos[1])) ||
                            (GarverenGUIUtils.isStringDouble(_pos[0]) && GarverenGUIUtils.isStringDouble(_pos[1]));
                    if (validPos) {
                        // positions may be stored as decimals
                        x = (int) Math.round(Double.parseDouble(_pos[0]));
                        y = (int) Math.round(Double.parseDouble(_pos[1]));
                    }
                    if (!(validSize && validPos)) continue;
                    TextLabel newLabel = createNewTextLabel(home, Integer.parseInt(ID), x, y, width, height, gui, description);
                    if (newLabel != null) {
                        labels.add(newLabel);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception in the loop throws away the labels already collected, so the caller
            // gets either the full result or an empty list.
            d.log(ex);
            labels.clear();
            return labels;
        }

        return labels;
    }

    /**
     * Builds the label with its bounds already known and sets the description as its text.
     */
    private static TextLabel createNewTextLabel(NetworkModel home, int ID, int x, int y, int width, int height, NetworkPanel gui, String description) {
        TextLabel newLabel = new TextLabel(home, ID, x, y, width, height, gui);
        newLabel.setText(description);

        return newLabel;
    }

    /** disable multiple textlabels **/
    public static void disableTextLabels(List<TextLabel> labels, List<TextLabel> textLabels) {
        // Each label is disabled and removed from textLabels one at a time; the clear that follows
        // then empties textLabels, including entries that were not in labels.
        for (TextLabel label : labels) {
            assert label != null : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
            disableTextLabel(textLabels, label);
        }
        if (!textLabels.isEmpty()) {
            textLabels.clear();
        }
    }

    /** disable multiple textlabels - except the one provided **/
    public static void disableTextLabelsExceptProvided(List<TextLabel> labels, List<TextLabel> textLabels, TextLabel provided) {
        // The provided label is compared by identity, so it stays active and stays in textLabels
        // while every other entry of labels is disabled and removed. With a null textLabels
        // nothing is changed.
        for (TextLabel label : labels) {
            assert label != null && provided != null : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
            if (label != provided && textLabels != null) {
                disableTextLabel(textLabels, label);
            }
        }
    }

    /**
     * Disable textlabel.
     *
     * @param textLabels the textlabels, to remove this textlabel from
     * @param label      the textlabel to disable (if null the method will return without doing anything)
     * @return true if the textlabel was successfully disabled
     */
    public static boolean disableTextLabel(List<TextLabel> textLabels, TextLabel label) {
        // A null label returns false without touching the list. The steps then run in order:
        // transparent, unselected, inactive, borderless, then the text area is disabled only if it
        // is enabled, and finally the label is removed. An exception part-way is logged and
        // reported as false, which can leave the label only partly disabled.
        if (label == null) return false;
        try {
            label.setTransparency(true);
            label.setSelected(false);
            label.setActive(false);
            label.enableBorder(false);
            JTextArea textArea = label.getTextArea();
            if (textArea != null && textArea.isEnabled()) {
                textArea.setEnabled(false);
            }
            textLabels.remove(label);
        } catch (Exception ex) {
            d.log(ex);
            return false;
        }
        return true;
    }

    /** disable any text labels textareas that hasn't been disabled yet **/
    public static void disableTextLabelTextAreas(List<TextLabel> labels) {
        // The upfront check leaves everything untouched when every area is already disabled;
        // otherwise every area in the list is set disabled, including ones that already were.
        if (anyTextLabelAreaEnabled(labels)) {
            for (TextLabel label : labels) {
                assert label != null : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
                label.getTextArea().setEnabled(false);
            }
        }
    }

    /**
     * Stops at the first label whose text area is enabled; an empty list gives false.
     */
    public static boolean anyTextLabelAreaEnabled(List<TextLabel> labels) {
        for (TextLabel label : labels) {
            assert label != null : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
            if (label.getTextArea().isEnabled()) return true;
        }
        return false;
    }

    /**
     * Uses each label's own enabled-and-editable test and stops at the first match; an empty list
     * gives false.
     */
    public static boolean anyTextLabelAreaEnabledAndEditable(List<TextLabel> labels) {
        for (TextLabel label : labels) {
            assert label != null : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
            if (label.isTextAreaEnabledAndEditable()) return true;
        }
        return false;
    }

    public static void dragSelectedTextLabels(NetworkPanel gui, double deltax, double deltay) {
        // Nothing happens for a null panel or for zero movement on both axes.
        if (gui == null || (deltax == 0 && deltay == 0)) {
            return;
        }
        List<TextLabel> moved = gui.getSelectedTextLabels();
        for (TextLabel label : moved) {
            assert label != null : "a textLabel from a NetworkPanel.selectedTextLabel collection in GarverenGUIUtils is null, this should not happen";
            if (!label.hasBeenMoved()) {
                // The new position is rounded, so x=10 with deltax=2.6 becomes 13. Labels already
                // flagged as moved are left where they are, so each label shifts at most once
                // until the flags are reset.
                label.setLocation((int) Math.round(label.getX() + deltax), (int) Math.round(label.getY() + deltay));
                label.setBeenMoved(true);
            }
        }
        // When every selected label reports moved, the flags of all panel labels, not just the
        // selected ones, are reset. Each label then has its attributes updated against the panel's
        // home, ready for the next drag step.
        if (allTextLabelsMoved(moved)) {

            List<TextLabel> textLabels = gui.getTextLabels();
            for (TextLabel label : textLabels) {
                assert label != null : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
                label.setBeenMoved(false);
                label.updateAttributes(gui.getHome());
            }
        }
    }

    /** checks the state of TextLabel.hasBeenMoved for all TextLabels in the provided list **/
    private static boolean allTextLabelsMoved(List<TextLabel> labels) {
        // Returns true for an empty list, since no label fails the test.
        for (TextLabel label : labels) {
            assert label != null : "a textLabel from the .NetworkPanel.selectedTextLabel collection in GarverenGUIUtils is null, this should not happen";
            if (!label.hasBeenMoved()) {
                return false;
            }
        }

        return true;
    }

    /**
     * <p>getMaxTextLabelIDForClass.</p>
     *
     * @param cls a {@link COM.garveren.HAPI.NetworkModel} object.
     * @return a int.
     */
    public static int getMaxTextLabelIDForClass(NetworkModel cls) {
        // Returns 0 when there are no IDs. A non-integer entry is skipped, e.g. "3,7,x,9"
        // gives 9.
        if (cls == null) {
            // A null model is rejected before any attribute is read.
            throw new IllegalArgumentException("The parameter cls was: " + cls);
        }
        int max = 0;
        try {
            String tlabels = cls.getAttribute("HR_TextLabel_IDs");
            if (tlabels != null && !tlabels.isEmpty()) {
                String[] v1 = tlabels.split(",");
                for (String aV1 : v1) {
                    if (!GarverenGUIUtils.isStringInt(aV1)) continue;
                    if (Integer.parseInt(aV1) > max) {
                        max = Integer.parseInt(aV1);
                    }
                }
            }
        } catch (Exception e) {
            // An exception returns the highest ID seen before the failure instead of discarding
            // it.
            d.log(e);
            return max;
        }
        return max;
    }


    public static List<TextLabel> getTextLabelAttributes(NetworkPanel gui) {

        if (gui == null) {
            throw new IllegalArgumentException("The NetworkPanel has to be defined, panel was: " + gui);
        }

        List<TextLabel> textLabels = new ArrayList<>();

        try {

            // The choice of path comes from the main window's selected network frame, not from
            // gui. A non-null home class selects the class path; otherwise the plain network path
            // is used.
            COM.garveren.HAPI.Class homeClass = Garveren.mainFrame.getSelectedNetworkFrame().networkPanel.getHomeClass();
            if (homeClass != null) {
                textLabels = getTextLabelsForOOBN(homeClass, gui);
            } else {
                textLabels = getTextLabelsForNET(gui);
            }
        } catch (Exception e) {
            d.log(e);

            // Any failure in choosing or reading the path yields an empty list.
            return new ArrayList<>();
        }

        return textLabels;
    }

    /*      OOBN, LIB and SYS     */
    private static List<TextLabel> getTextLabelsForOOBN(COM.garveren.HAPI.Class cls, NetworkPanel gui) throws Exception {
        List<TextLabel> textLabels = new ArrayList<>();
        if (cls == null || gui == null) return textLabels;

        // Every class resolved from cls is read, and their labels are combined into one list in
        // resolved order; an empty resolution returns an empty list.
        ClassList localAndExtern = GarverenGUIUtils.resolveAllClasses(cls);
        if (localAndExtern.isEmpty()) return textLabels;

        for (COM.garveren.HAPI.Class localExtern : localAndExtern) {
            if (localExtern == null) continue;
            String labels = localExtern.getAttribute("HR_TextLabel_IDs");
            if (labels != null) {
                String[] v1 = labels.split(",");
                for (String aV1 : v1) {
                    // Each ID has its own try, so a missing attribute or a bad ID drops only that
                    // entry after logging it.
                    try {
                        TextLabel label = getTextLabelAttributesHelper(aV1, localExtern, gui);
                        if (label != null) {
                            textLabels.add(label);
                        }
                    } catch (Exception ex) {
                        d.log(ex);
                    }
                }
            }
        }
        return textLabels;
    }

    /*      NET        */
    private static List<TextLabel> getTextLabelsForNET(NetworkPanel gui) throws Exception {
        List<TextLabel> textLabels = new ArrayList<>();
        // The home model is taken from the selected network frame rather than from the gui
        // argument.
        NetworkModel home = Garveren.mainFrame.getSelectedNetworkFrame().networkPanel.getHome();
        if (gui == null || home == null) return textLabels;

        String labels = home.getAttribute("HR_TextLabel_IDs");
        if (labels == null) return textLabels;
        String[] v1 = labels.split(",");
        for (String aV1 : v1) {
            try {
                TextLabel label = getTextLabelAttributesHelper(aV1, home, gui);
                if (label != null) {
                    textLabels.add(label);
                }
            } catch (Exception ex) {
                d.log(ex);
            }
        }
        return textLabels;
    }

    // Note: An Exception will be thrown if not all the textlabel attributes was found.
    private static TextLabel getTextLabelAttributesHelper(String labelID, NetworkModel target, NetworkPanel gui) throws Exception {
        // Arguments are checked in the order ID, model, panel, and the first one that is missing
        // throws.
        if (labelID == null || "".equals(labelID)) {
            throw new IllegalArgumentException("textLabelID was: " + labelID);
        }else if (target == null) {
            throw new IllegalArgumentException("NetworkModel was: " + target);
        }else if (gui == null) {
            throw new IllegalArgumentException("NetworkPanel was: " + gui);
        }else {
            String size = target.getAttribute("HR_TextLabel_" + labelID + "_Size");
            String position = target.getAttribute("HR_TextLabel_" + labelID + "_Position");
            String description = target.getAttribute("HR_TextLabel_" + labelID + "_Description");

            // All three attributes must be present; if any is null, an exception is thrown, which
            // the callers log before skipping that ID.
            if(size != null & position != null & description != null){
                return createTextLabel(size, position, description, labelID, gui);
            }else throw new Exception("A textlabel attribute wasn't found");
        }
    }

    private static TextLabel createTextLabel(String size, String position, String description, String textLabelID, NetworkPanel gui) {
        // Throws when the check returns true, that is when the panel is null or any string is null
        // or blank; the message names the panel in every case.
        if(preconditionsCreateTextLabelFullfilled(size, position, description, textLabelID, gui)) throw new IllegalArgumentException("NetworkPanel was: " + gui);;

        // create and set the text
        TextLabel label = new TextLabel(gui.getHome(), Integer.parseInt(textLabelID), gui);
        label.setText(description);

        String[] _size = size.split(",");
        // Size is applied only when both parts are ints; otherwise the label keeps the size its
        // constructor gave it.
        if ((GarverenGUIUtils.isStringInt(_size[0]) && GarverenGUIUtils.isStringInt(_size[1]))) {
            label.setSize(Integer.parseInt(_size[0]), Integer.parseInt(_size[1]));
        }
        String[] _pos = position.split(",");
        // The position needs two ints, so a stored decimal such as "12.5,3" leaves the default
        // location here, whereas fetchTextLabels would round it.
        if(GarverenGUIUtils.isStringInt(_pos[0]) && GarverenGUIUtils.isStringInt(_pos[1])){
            label.setLocation(Integer.parseInt(_pos[0]), Integer.parseInt(_pos[1]));
        }
        return label;
    }

    private static boolean preconditionsCreateTextLabelFullfilled(String size, String position, String description, String textLabelID, NetworkPanel gui) {
        // Returns true as soon as any input is missing: a null panel, or any string that is null
        // or contains only whitespace, since trimming makes "  " count as empty.
        return ( gui == null || isStringUndefinedOrEmpty(size)
                || isStringUndefinedOrEmpty(position) || isStringUndefinedOrEmpty(description) || isStringUndefinedOrEmpty(textLabelID) );
    }

    private static boolean isStringUndefinedOrEmpty(String aString){
        return ( aString == null || aString.trim().isEmpty() );
    }
}
