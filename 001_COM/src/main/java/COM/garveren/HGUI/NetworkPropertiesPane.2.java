package COM.garveren.HGUI;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.NetworkModel;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListModel;

/** Properties dialog for a network.
  */
  public class NetworkPropertiesPane extends JDialog {

    // The object being displayed and edited:
    NetworkModel homeClass;
    NetworkPanel network;

    CounterField widthVal;
    CounterField heightVal;
    CounterField grid_x_val;
    CounterField grid_y_val;
    JRadioButton label_only;
    JRadioButton name_only;
    PastingTextField fontName;
    PastingTextField cptFontName;
    JCheckBox snap_to_grid;
    JCheckBox show_grid;
    JRadioButton customTriangulation;
    JRadioButton cliqueSize;
    JRadioButton cliqueWeight;
    JRadioButton fillInSize;
    JRadioButton fillInWeight;
    JRadioButton optimalTriangulation;
    JRadioButton loadTriangulation;
    JRadioButton bestGreedy;
    JCheckBox initialTriangulation;
    NumberFieldLong maxSeparators;
    NumberField triangParmA;
    NumberField triangParmB;
    NumberField triangParmC;
    JCheckBox doCompress;
    JCheckBox saveToMemory;
    JCheckBox approximate;
    PastingTextField epsilon;
    JRadioButton doAutoPropagate;
    JRadioButton sumNormal;
    JRadioButton maxNormal;
    JRadioButton sumFastRetract;
    JCheckBox autoUpdateGraphs;
    PastingTextArea descriptionText;
    JCheckBox htmlCheckBox;
    JEditorPane htmlDescription;
    CounterField displayXstates;
    JCheckBox graphDisplay;
    CounterField displayUsing;
    JSlider graphPrecision;
    JCheckBox chanceUtility;
    JCheckBox meanVarianceNumeric;
    JCheckBox varianceUtility;
    JCheckBox displayDDProb;
    JRadioButton utilitySideBySide;
    JRadioButton utilitySequential;
    JList defaultNodeGroupList;
    JList customNodeGroupList;
    JList defaultLinkGroupList;
    JList customLinkGroupList;
    JCheckBox toggleMovesNodes;
    JCheckBox toggleCheckConsistency;
    PastingTextField onlineEM_AlphaField;
    JSpinner dbnNumSlices;
    JRadioButton bkPartial;
    JRadioButton bkFull;
    JTextField bgImageLocation;
    Vector<TempAttribute> attributeListVector;
    Vector<TempAttribute> deletedAttributeListVector;

    /**
     * Editable copy of a custom attribute. Equality uses the key alone, so two entries with the
     * same key are treated as one.
     */
    private class TempAttribute {
        public TempAttribute(Attribute pAttr) {
            attribute = pAttr;
            try {
                key = attribute.getKey();
                description = attribute.getValue();
            } catch (Exception e) {new GarverenGUIError(e);}
        }
        /**
         * Entry for a new attribute with no underlying Attribute; description stays null until
         * set.
         */
        public TempAttribute(String pKey) {
            key = pKey;
        }
        public String toString() {
            return(key);
        }
        public boolean equals(Object o) {
            if (!(o instanceof TempAttribute))
                return(false);
            return(((TempAttribute)o).key.equals(key));
        }
        Attribute attribute;
        String key;
        String description;
    }


  /**
   * Copies every dialog setting into attributes of homeClass. Descriptions are written only when
   * setDescription is true. Compile-related changes uncompile a Domain, and the network is always
   * marked as having unsaved changes.
   */
  private void applyProperties(boolean setDescription) throws Exception {
    /* Size of node:*/
    homeClass.setNodeSize(new Point2D.Float(widthVal.getValue(),heightVal.getValue()));
    /* Node label style:*/
    {
      String st;
      if(label_only.isSelected()) st="0";
      else if(name_only.isSelected()) st="1";
      else st="2";
      homeClass.setAttribute("HR_Node_Label_Style",st);
    }
    /* Network font settings*/
    homeClass.setAttribute("HR_Font_Name",fontName.getFont().getName());
    // The size is stored negated as text, for example 12 becomes "-12".
    homeClass.setAttribute("HR_Font_Size","-"+fontName.getFont().getSize());
    int style = fontName.getFont().getStyle();
    if(style==Font.ITALIC) {
        homeClass.setAttribute("HR_Font_Italic","1");
    } else {
        homeClass.setAttribute("HR_Font_Italic","0");
    }
    if(style == Font.BOLD) {
        homeClass.setAttribute("HR_Font_Weight","700");
    } else {
        homeClass.setAttribute("HR_Font_Weight","400");
    }
    // A bold italic style (BOLD+ITALIC = 3) fails both equality tests above, which leave italic
    // "0" and weight "400". This block sets both.
    if(style == Font.BOLD+Font.ITALIC) {
        homeClass.setAttribute("HR_Font_Italic","1");
        homeClass.setAttribute("HR_Font_Weight","700");
    }
    /* CPT font settings*/
    homeClass.setAttribute("HR_CPT_Font_Name",cptFontName.getFont().getName());
    homeClass.setAttribute("HR_CPT_Font_Size","-"+cptFontName.getFont().getSize());
    style = cptFontName.getFont().getStyle();
    if(style==Font.ITALIC) {
        homeClass.setAttribute("HR_CPT_Font_Italic","1");
    } else {
        homeClass.setAttribute("HR_CPT_Font_Italic","0");
    }
    if(style == Font.BOLD) {
        homeClass.setAttribute("HR_CPT_Font_Weight","700");
    } else {
        homeClass.setAttribute("HR_CPT_Font_Weight","400");
    }
    if(style == Font.BOLD+Font.ITALIC) {
        homeClass.setAttribute("HR_CPT_Font_Italic","1");
        homeClass.setAttribute("HR_CPT_Font_Weight","700");
    }
    /* Grid settings*/
    homeClass.setAttribute("HR_Grid_X",""+grid_x_val.getValue());
    homeClass.setAttribute("HR_Grid_Y",""+grid_y_val.getValue());
    homeClass.setAttribute("HR_Grid_GridSnap",snap_to_grid.isSelected()?"1":"0");
    homeClass.setAttribute("HR_Grid_GridShow",show_grid.isSelected()?"1":"0");
    {
        String location = bgImageLocation.getText().trim();
        // A blank or whitespace-only location removes the attribute.
        if(location.length() > 0)
            homeClass.setAttribute("HR_Background_Image",location);
        else
            homeClass.setAttribute("HR_Background_Image",null);
    }
    /*Triangulation method*/
    {
      int st=0;

      // The last matching selection wins. With no custom triangulation st stays 0. Optimal with an
      // initial triangulation is stored as 8, not 5.
      if(customTriangulation.isSelected()) {
	  if(cliqueSize.isSelected()) st=1;
	  if(cliqueWeight.isSelected()) st=2;
	  if(fillInSize.isSelected()) st=3;
	  if(fillInWeight.isSelected()) st=4;
	  if(optimalTriangulation.isSelected()) st=(initialTriangulation.isSelected()?8:5);
	  if(loadTriangulation.isSelected()) st=6;
	  if(bestGreedy.isSelected()) st=7;
      }
      // This comparison must run before the compile attributes are overwritten below, or it would
      // compare the new values against themselves. Only a Domain is uncompiled.
      if(	(homeClass instanceof Domain)
	&& (	(GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_TriangMethod") != st)
	     || (GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_Compress") != (doCompress.isSelected()?1:0))
	     || (GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_SaveToMemory") != (saveToMemory.isSelected()?1:0))
	     || (GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_Approximate") != (approximate.isSelected()?1:0))
	     || (!(""+homeClass.getAttribute("HR_Compile_ApproxEpsilon")).equals(epsilon.getText()))
	     || (!(""+homeClass.getAttribute("HR_Compile_MaxMinimalSeparators")).equals(""+maxSeparators.getLong()))
	     || (st==5&&(!(""+homeClass.getAttribute("HR_Compile_Optimal_Parameter_A")).equals(""+triangParmA.getNumber())))
	     || (st==5&&(!(""+homeClass.getAttribute("HR_Compile_Optimal_Parameter_B")).equals(""+triangParmB.getNumber())))
	     || (st==5&&(!(""+homeClass.getAttribute("HR_Compile_Optimal_Parameter_C")).equals(""+triangParmC.getNumber())))
	)
      ){
	// In run mode the change is only flagged; the domain is not uncompiled.
	if(network.projectFrame.runMode) network.setContainsUncompiledChanges(true);
	else ((Domain)homeClass).uncompile();
      }
      homeClass.setAttribute("HR_Compile_TriangMethod",""+st);
      // Parameters A to C are kept only for method 5. For any other method, including 8, they are
      // removed.
      if(st==5) {
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_A",""+triangParmA.getNumber());
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_B",""+triangParmB.getNumber());
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_C",""+triangParmC.getNumber());
      }
      else {
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_A",null);
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_B",null);
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_C",null);
      }
    }
    /* Compression method */
    homeClass.setAttribute("HR_Compile_Compress",doCompress.isSelected()?"1":"0");
    /* Save to memory */
    homeClass.setAttribute("HR_Compile_SaveToMemory",saveToMemory.isSelected()?"1":"0");
    /* Approximation, only together with compression */
    homeClass.setAttribute("HR_Compile_Approximate",(approximate.isSelected() && doCompress.isSelected())?"1":"0");
    /* compression threshold */
    homeClass.setAttribute("HR_Compile_ApproxEpsilon",""+epsilon.getText());
    /* max minimal separators */
    homeClass.setAttribute("HR_Compile_MaxMinimalSeparators",""+maxSeparators.getLong());
    /* Auto propagate*/
    homeClass.setAttribute(HR.HR_Propagate_Auto(),doAutoPropagate.isSelected()?"1":"0");
    // Sum or max propagation
    homeClass.setAttribute(HR.HR_Propagate_AutoSum()
    		, (sumNormal.isSelected() || sumFastRetract.isSelected())? "1" : "0");
    // Normalize propagation
    homeClass.setAttribute(HR.HR_Propagate_AutoNormal()
    		,(sumNormal.isSelected() || maxNormal.isSelected())? "1" : "0");
    // Auto update content of graph
    homeClass.setAttribute(HR.HR_Monitor_AutoUpdGraph(),autoUpdateGraphs.isSelected()?"1":"0");
    /* graph precision */
    homeClass.setAttribute("HR_Monitor_GraphPrecision",""+graphPrecision.getValue());
    /* default #sd */
    homeClass.setAttribute("HR_Monitor_InitSD",""+displayUsing.getValue());
    /* default #xStates */
    homeClass.setAttribute("HR_Monitor_InitStates",""+displayXstates.getValue());
    /* Open graph display*/
    homeClass.setAttribute("HR_Monitor_OpenGraph",graphDisplay.isSelected()?"1":"0");
    /* Display Prob/DD */
    homeClass.setAttribute("HR_Monitor_Display_Prob_DD",displayDDProb.isSelected()?"1":"0");
    /* Chance Node Utilities*/
    homeClass.setAttribute("HR_Monitor_Chance_Utility",chanceUtility.isSelected()?"1":"0");
    /* Mean Variance Representation*/
    homeClass.setAttribute("HR_Monitor_Mean_Variance",meanVarianceNumeric.isSelected()?"1":"0");
    /* Variance Utilities*/
    homeClass.setAttribute("HR_Monitor_Variance_Utility",varianceUtility.isSelected()?"1":"0");
    /* Utility arrangement preference*/
    int arrange=0;
    // If both are selected, sequential wins. If neither is selected, the value is 0.
    if(utilitySideBySide.isSelected()) arrange=0;
    if(utilitySequential.isSelected()) arrange=1;
    homeClass.setAttribute("HR_Monitor_Utility_Arrange",""+arrange);

    /* default node colors */
    {
	ListModel lm = defaultNodeGroupList.getModel();
	// The fixed indices below require at least 8 entries, in this order. A shorter list throws
	// ArrayIndexOutOfBoundsException.
	String tmp[] = new String[lm.getSize()];
	for(int i=0;i<lm.getSize();i++) {
	    Color c = ((NodeGroup)lm.getElementAt(i)).customColor;
	    if(c==null) {
		tmp[i]=""+((NodeGroup)lm.getElementAt(i)).getColorIndex();
	    } else {
		// A custom color is stored as "R G B", for example "255 0 128". Otherwise the palette
		// index is stored.
		tmp[i]=c.getRed()+" "+c.getGreen()+" "+c.getBlue();
	    }
	}
	homeClass.setAttribute("HR_Color_DiscreteChance",tmp[0]);
	homeClass.setAttribute("HR_Color_ContinuousChance",tmp[1]);
	homeClass.setAttribute("HR_Color_Utility",tmp[2]);
	homeClass.setAttribute("HR_Color_Decision",tmp[3]);
	homeClass.setAttribute("HR_Color_Interface",tmp[4]);
	homeClass.setAttribute("HR_Color_Instance",tmp[5]);
	homeClass.setAttribute("HR_Color_DiscreteFunction",tmp[6]);
	homeClass.setAttribute("HR_Color_Function",tmp[7]);
    }
    /* default link colors */
    {
	ListModel lm = defaultLinkGroupList.getModel();
	// The indices below require at least 5 link entries, in this order.
	String tmp[] = new String[lm.getSize()];
	for(int i=0;i<lm.getSize();i++) {
	    Color c = ((LinkGroup)lm.getElementAt(i)).customColor;
	    if(c==null) {
		tmp[i]=""+((LinkGroup)lm.getElementAt(i)).getColorIndex();
	    } else {
		tmp[i]=c.getRed()+" "+c.getGreen()+" "+c.getBlue();
	    }
	}
	homeClass.setAttribute("HR_Information_Arc",tmp[0]);
	homeClass.setAttribute("HR_Binding_Link",tmp[1]);
	homeClass.setAttribute("HR_Functional_Link",tmp[2]);
	homeClass.setAttribute("HR_Probabilistic_Link",tmp[3]);
	homeClass.setAttribute("HR_Utility_Link",tmp[4]);
    }

    /** Custom Node Groups */
    {
	ListModel lm = customNodeGroupList.getModel();
	String localIDs = "";
	for(int i=0,j=lm.getSize();i<j;i++) {
	    NodeGroup myGroup = (NodeGroup)lm.getElementAt(i);
	    int myID = myGroup.getID();
	    // IDs are comma-joined without a trailing comma, for example 3 and 7 give "3,7". An empty
	    // list gives "".
	    localIDs += (""+myID + (i==j-1?"":","));
	    
	    //Name
	    homeClass.setAttribute("HR_Group_"+myID+"_Name",
				   myGroup.getName());
	    //Color
	    if(myGroup.customColor!=null) {
		String rgb[] = new String[3];
		rgb[0]=String.valueOf(myGroup.customColor.getRed());
		rgb[1]=String.valueOf(myGroup.customColor.getGreen());
		rgb[2]=String.valueOf(myGroup.customColor.getBlue());
		homeClass.setAttribute("HR_Group_"+myID+"_Color",
				       rgb[0]+" "+rgb[1]+" "+rgb[2]);
	    }
	    else {
		homeClass.setAttribute("HR_Group_"+myID+"_Color",""+myGroup.getColorIndex());
	    }
	    //Description
	    homeClass.setAttribute("HR_Group_"+myID+"_Description",
				   myGroup.getDescription());
	} 
	homeClass.setAttribute("HR_Groups_IDs",localIDs);
    }
    /** Custom Link Groups */
    {
	ListModel lm = customLinkGroupList.getModel();
	String localIDs = "";
	for(int i=0,j=lm.getSize();i<j;i++) {
	    LinkGroup myGroup = (LinkGroup)lm.getElementAt(i);
	    int myID = myGroup.getID();
	    localIDs += (""+myID + (i==j-1?"":","));
	    
	    //Name
	    homeClass.setAttribute(myGroup.getModelGroupPrefix()+myID+myGroup.getModelGroupPostfixName(),
				   myGroup.getName());
	    //Color
	    if(myGroup.customColor!=null) {
		String rgb[] = new String[3];
		rgb[0]=String.valueOf(myGroup.customColor.getRed());
		rgb[1]=String.valueOf(myGroup.customColor.getGreen());
		rgb[2]=String.valueOf(myGroup.customColor.getBlue());
		homeClass.setAttribute(myGroup.getModelGroupPrefix()+myID+myGroup.getModelGroupPostfixColor(),
				       rgb[0]+" "+rgb[1]+" "+rgb[2]);
	    }
	    else {
		homeClass.setAttribute(myGroup.getModelGroupPrefix()+myID+myGroup.getModelGroupPostfixColor(),""+myGroup.getColorIndex());
	    }
	    //Description
	    homeClass.setAttribute(myGroup.getModelGroupPrefix()+myID+myGroup.getModelGroupPostfixDescription(),
				   myGroup.getDescription());
	}
	// A fresh LinkGroup is created only to obtain the tag key.
	homeClass.setAttribute(new LinkGroup().getModelGroupTag(),localIDs);
        //Clean-up
	Iterator it = network.linkList.iterator();
	// Links with a positive group ID are rebound to the matching group instance from the dialog
	// list. A positive ID with no match keeps its current group. An ID of zero or less clears the
	// group.
	while(it.hasNext()) {
	    Link myLink = (Link)it.next();
	    if(myLink.getLinkGroup()!=null) {
		if(myLink.getLinkGroup().getID()>0) {
		    for(int i=0,j=lm.getSize();i<j;i++) {
			LinkGroup myGroup = (LinkGroup)lm.getElementAt(i);
			if(myGroup.getID() == myLink.getLinkGroup().getID()) {
			    myLink.setLinkGroup(myGroup);
			}
		    }
		}
		else {
		    myLink.setLinkGroup(null);
		}
	    }
	}
    }

    if(setDescription) {
        // Reads the mode stored before line 383 overwrites it, so the previous mode decides which
        // editor's text is saved, not the current checkbox. A null or "0" value means plain-text
        // mode.
        String s = homeClass.getAttribute("HR_Html_Desc");
        if((s == null ) || s.equals("0")) {
            homeClass.setAttribute("HR_Desc",descriptionText.getText());
            homeClass.setAttribute("HR_HTML_Desc",addBreaks(descriptionText.getText()));
        } else {
            homeClass.setAttribute("HR_HTML_Desc",htmlDescription.getText());
            homeClass.setAttribute("HR_Desc",removeAllHtmlTags(htmlDescription.getText()));
        }
    }
    homeClass.setAttribute("HR_Html_Desc",htmlCheckBox.isSelected()?"1":"0");
    /* OOBNs: Move nodes with expand mode. */
    homeClass.setAttribute("HR_OOBN_FitExpand",toggleMovesNodes.isSelected()?"1":"0");
    //check consistency
    homeClass.setAttribute("HR_OOBN_CheckConsistency",toggleCheckConsistency.isSelected()?"1":"0");

    // DBN stuff 
    String oldDBN = homeClass.getAttribute("HR_DBN_Num_Slices");
    String oldBK = homeClass.getAttribute("HR_DBN_Use_BK");
    boolean DBNchanged = false;
    boolean BKchanged = false;
    homeClass.setAttribute("HR_DBN_Num_Slices",""+((Number)dbnNumSlices.getValue()).intValue());
    // Reset to "0" first so that neither button selected means no BK. bkFull wins if both are
    // selected.
    homeClass.setAttribute("HR_DBN_Use_BK", "0" );
    if( bkPartial.isSelected() )
	homeClass.setAttribute("HR_DBN_Use_BK", "1" );
    if( bkFull.isSelected() )
	homeClass.setAttribute("HR_DBN_Use_BK", "2" );
    // If the old attribute was absent, equals(null) is false, so the value counts as changed.
    if( !homeClass.getAttribute("HR_DBN_Num_Slices").equals(oldDBN) )
	DBNchanged = true;
    if( !homeClass.getAttribute("HR_DBN_Use_BK").equals(oldBK) )
	BKchanged = true;

    //Online EM, alpha value (0.65 is the default and is not stored)
    double alpha=0.65;
    // Text that cannot be parsed falls back to 0.65. The default value itself is not written.
    try {
        alpha = Double.valueOf(onlineEM_AlphaField.getText()).doubleValue();
    } catch(NumberFormatException nfe) {
        alpha=0.65;
    }
    if(alpha != 0.65)
        homeClass.setAttribute(HR.HR_Online_EM_Parameter_Alpha(),String.valueOf(alpha));

    // Delete removed custom attributes
    {
        // Deletions run before the additions below. A key that was deleted and then re-added
        // therefore ends up set.
        Iterator it = deletedAttributeListVector.iterator();
        while(it.hasNext()) {
            TempAttribute myAtt = (TempAttribute)it.next();
            homeClass.setAttribute(myAtt.key,null);
        }
    }

    // New or modified custom attributes
    {
        for(int i=0;i<attributeListVector.size();i++) {
            TempAttribute myAtt = (TempAttribute)attributeListVector.get(i);
            // A null description is stored as an empty string.
            if(myAtt.description==null) myAtt.description="";
            // Keys containing "HR_" anywhere are skipped, as are names that fail validation. Both
            // are dropped without notice.
            if(myAtt.key.indexOf("HR_") < 0
                    && GarverenGUIUtils.isValidNodeOrAttributeName(myAtt.key)) {
                homeClass.setAttribute(myAtt.key, myAtt.description);
            }
        }
    }

    network.projectFrame.updateEditToolBar();
    network.updateButtonAndMenuStates();
    network.containsUnsavedChanges(true);
    // Writes the settings file after the network update.
    SettingsParser.writeDotFile();
  }
}
