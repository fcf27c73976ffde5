/*
 * A modal dialog collects a data file, a text encoding, a significance level and a choice between
 * two structure-learning algorithms, then runs learning on a Domain and hands the result to a new
 * project window. Picking a file builds a fresh Domain, opens a log file for it and loads the
 * cases through a DataStream; the view and OK buttons are enabled only after that load succeeds.
 * The domain and project fields are shared by the button handlers: while no project exists, the
 * file handler and Cancel delete the domain themselves, and once OK has created a project, closing
 * goes through that project. Private helpers can also read a comma-separated file straight into
 * labelled nodes and place nodes on a square-ish grid.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.SortedMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class StructuralLearningSetupPane extends JDialog
{
  JDialog owner;
  /**
   * Points at the dialog itself so the anonymous listeners can pass it as a parent and dispose it.
   */
  StructuralLearningSetupPane self;
  PastingTextField significanceLevel; // significance level text field
  Domain domain;
  JButton view_data,ok;            // OK button
  HelpPanel helpPanel;
  File file;
  GarverenGUIFrame frame;
  /**
   * Stays null until OK creates a project; while null, this dialog is responsible for deleting the
   * domain on reselect or Cancel.
   */
  GarverenProjectFrame project = null;
  String className,fileName,logFileName;
  JLabel fileNameLabel;            // selected filename label
  /**
   * 1 selects PC learning and 2 selects NPC learning, matching the cases in the OK handler; the
   * initial 2 makes NPC the preselected radio button.
   */
  private int selectedLearningAlgorithm = 2;

  SortedMap<String,java.nio.charset.Charset> charsets;
  JComboBox encodingBox;

  JLabel encodingLabel;
  JButton defaultButton;
  /**
   * Maps node name plus state label to a state index; it is non-null only while the private
   * insertCases is running.
   */
  private Hashtable<String,Integer> nodeStateMapping;

  public StructuralLearningSetupPane(GarverenGUIFrame frame)
  {
    super(frame,GarverenGUIConstants.get("StructuralLearning"),true);
    self = this;
    this.frame = frame;
    try
    {
      // create Structural learning panel
      TitledPanel structural_learning_panel =
	new TitledPanel(GarverenGUIConstants.get("StructuralLearning_parameters_for_learning"));
      JPanel structural_learning_panel_sub = new JPanel(new GridLayout(3,2,5,5));
// 0
      structural_learning_panel_sub.add(new JLabel(GarverenGUIConstants.get("StructuralLearning_data_file")));
// 1
      fileNameLabel = new JLabel(fileName);
      structural_learning_panel_sub.add(fileNameLabel);
// 0
      significanceLevel = new PastingTextField("0.05");
      significanceLevel.setHorizontalAlignment(SwingConstants.RIGHT);
      structural_learning_panel_sub.add(new JLabel(GarverenGUIConstants.get("StructuralLearning_level_of_significance")));
// 1 
      structural_learning_panel_sub.add(significanceLevel);
// 0
      structural_learning_panel_sub.add(new JLabel(GarverenGUIConstants.get("StructuralLearning_algorithms")));
// 1
      JPanel algPanel = new JPanel();
      algPanel.setLayout(new BoxLayout(algPanel, BoxLayout.X_AXIS));
      ButtonGroup algGroup = new ButtonGroup();
      JRadioButton PCBtn = new JRadioButton(GarverenGUIConstants.get("PC_LABEL"),selectedLearningAlgorithm==1);
      JRadioButton NPCBtn = new JRadioButton(GarverenGUIConstants.get("NPC_LABEL"),selectedLearningAlgorithm==2);
      PCBtn.addActionListener(
        new ActionListener(){
          public void actionPerformed(ActionEvent e){
            selectedLearningAlgorithm = 1;
          }
        });
      NPCBtn.addActionListener(
        new ActionListener(){
          public void actionPerformed(ActionEvent e){
            selectedLearningAlgorithm = 2;
          }
        });
      algGroup.add(PCBtn);
      algGroup.add(NPCBtn);
      // NPC is added before PC, so it is shown on the left even though the group was filled in the
      // other order.
      algPanel.add(NPCBtn);
      algPanel.add(PCBtn);
      structural_learning_panel_sub.add(algPanel);

      JPanel sl_buttons = new JPanel(new BorderLayout(5,5));
      JPanel buttonPanelLeft = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
      JPanel buttonPanelRight = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
      view_data = new JButton(GarverenGUIConstants.get("EMLearning_view_data"));
      view_data.addActionListener(
          new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              // Opens a modal case viewer on whatever domain the last successful file load
              // produced, offset 100 by 50 from this dialog.
              JDialog fileViewer = new JDialog(self,GarverenGUIConstants.get("str_case_view"),true);
              fileViewer.setContentPane(new CaseFileViewer(fileViewer,domain));
              fileViewer.pack();
              fileViewer.setLocation(getX()+100,getY()+50);
              fileViewer.setVisible(true);
            }
          }
      );  
      helpPanel = new HelpPanel(Garveren.mainFrame);
      JButton help = new JButton(GarverenGUIConstants.get("EMLearning_help"));
      help.addActionListener(new HelpListener("help/structuralLearningHelp.html")); 
      final GarverenFileLoader garverenFileLoader = new GarverenFileLoader(
		  1,
		  Garveren.mainFrame.getMostRecentDataFile(),
		  0);
      JButton select_file = new JButton(GarverenGUIConstants.get("EMLearning_select_file"));
      select_file.addActionListener(
	new ActionListener()
	{
          public void actionPerformed(ActionEvent e)
          {
	    garverenFileLoader.setLocation(100,100);
            // A return of 0 from the loader dialog is the only value that goes on to load the
            // file; any other return does nothing.
            if(garverenFileLoader.showDialog(self)==0) {
              file = garverenFileLoader.getSelectedFile();
	      if(file.exists()) {
                try {
		  // An earlier domain is deleted only while no project was built from it; once a project
		  // exists, the domain is left to that project.
		  if (domain != null && project == null) domain.delete();
		  domain = new Domain();
		  // 3 file info strings
		  fileName = file.getName();
		  fileNameLabel.setText(fileName);
		  // The log name is derived from the file name, e.g. "survey.dat" gives root "survey",
		  // legalized, then logdir + "survey.hlg".
		  className = NetworkNamingPane.legalize(getRootName(fileName));
                  logFileName = Garveren.mainFrame.getLogFileDir() +
                                      className + ".hlg";
                  domain.openLogFile(logFileName);
		  try {
                    // The cases are read with the encoding chosen in the combo box, so the
                    // encoding must be set before the file is selected.
                    GarverenGUIUtils.insertCases(new DataStream(new TextfileDataSource(file.getPath(), null, getEncoding()),domain,true),true);
                    view_data.setEnabled(true);
                    ok.setEnabled(true);
		    getRootPane().setDefaultButton(ok);
		    // Set this as most recently accessed file 
                    Garveren.mainFrame.setMostRecentDataFile(file);
                  }catch(Exception e2) {
		    // delete domain
		    domain.delete();
		    domain = null;
		    view_data.setEnabled(false);
		    ok.setEnabled(false);
		    throw e2;
                  }
		}catch(DataSourceException e2) {
                  // A DataSourceException shows only its message text, while any other exception
                  // is reported through the error object itself.
                  new GarverenGUIError(e2.getMessage());
		  return;
		}catch(Exception e3) {
		  new GarverenGUIError(e3);
		  return;
		}
	      }else{
	        new GarverenGUIError(GarverenGUIConstants.get("StructuralLearning_invalid_file"));
	      } 
	    }
          }
	}
      );
      ok = new JButton(GarverenGUIConstants.get("OK_button"));
      ok.addActionListener(
	new ActionListener()
        {
	  public void actionPerformed(ActionEvent e)
	  {
	    try {
              // Non-numeric text throws NumberFormatException, caught below; zero is accepted and
              // only negative values are rejected here.
              double signLevel = new Double(significanceLevel.getText()).doubleValue();
              if(signLevel < 0.0){
                new GarverenGUIError(GarverenGUIConstants.get("EMLearning_bad_number_value"));
                return;
              }
              domain.setSignificanceLevel(signLevel);
              // typing of nodes
              GarverenGUIUtils.performNodeTyping(domain,null);
              switch(selectedLearningAlgorithm)
              {
                case 1:
                  domain.learnStructure();
                  project = frame.createProjectForStructuralLearning(false);
                  // PC learning goes straight to loading the network: the domain is registered
                  // under className and shown with its log file.
                  project.loadNet(Garveren.mainFrame.cc.addDomain(domain,className),logFileName);
                  break;
                case 2:
                  domain.learnStructureNPC();
                  project = frame.createProjectForStructuralLearning(false);
                  // After NPC learning, links left unresolved send the user to an interactive
                  // panel in the project; otherwise the remaining choices are decided
                  // automatically and the net is loaded as in the PC case.
                  if (LearningWizard.unresolvedLinks(domain))
                  {
                    project.installPronelPanel(domain,className,logFileName);
                  }
                  else
                  {
                    domain.decideAutomatically();
                    project.loadNet(Garveren.mainFrame.cc.addDomain(domain,className),logFileName);
                  }
                  break;
                default:
                  new GarverenGUIError(
                    "StructuralLearningSetupPane.init()",
                    GarverenGUIConstants.get("str_unknown_algorithm"));
              }
              // Reached after either algorithm and also after the unknown-algorithm error, so the
              // dialog closes in all three paths; any exception skips this and leaves it open.
              self.dispose();
            } catch (NumberFormatException nfe) {
              new GarverenGUIError(GarverenGUIConstants.get("EMLearning_bad_number_value"));
            } catch (ExceptionUsage ehu) {
              // A usage error keeps the dialog open so the user can switch algorithms and press OK
              // again.
              new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_run_alg_please_try_to_run_another_alg"));
            } catch (ExceptionGarveren eh) {
              new GarverenGUIError(eh.getMessage());
              try {
                // A project created before the failure is closed so that no half-built window
                // stays behind.
                if (project != null)
                {
                  project.doCloseWindow();
                }
              }
              catch (Exception eh2) {
                new GarverenGUIError(eh2);
              }
            }
	  }
        }
      );
      JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
      cancel.addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            try
            {
              // Cancel frees the domain either through the project that owns it or directly; any
              // error during cleanup is ignored so the dialog still closes.
              if (project != null)
              {
                project.doCloseWindow();
              }
              else if (domain != null)
              {
                domain.delete();
              }
            }
            catch (Exception eh2) { }
            self.dispose();
          }
        }
      );

      // Both buttons start disabled because no domain exists until a file has loaded.
      view_data.setEnabled(false);
      ok.setEnabled(false);

      buttonPanelLeft.add(select_file);
      buttonPanelLeft.add(view_data);
      buttonPanelLeft.add(help);

      buttonPanelRight.add(ok);
      buttonPanelRight.add(cancel);
      sl_buttons.add(getEncodingPanel(),BorderLayout.NORTH);
      sl_buttons.add(buttonPanelLeft,BorderLayout.CENTER);
      sl_buttons.add(buttonPanelRight,BorderLayout.SOUTH);
      structural_learning_panel.setLayout(new BorderLayout(0,5));
      structural_learning_panel.add(structural_learning_panel_sub,BorderLayout.CENTER);
      structural_learning_panel.add(sl_buttons,BorderLayout.SOUTH);
      getContentPane().setLayout(new BorderLayout(0,5));
      getContentPane().add(structural_learning_panel,BorderLayout.CENTER);
      // Select-file is the initial default button; a successful load moves the default to OK.
      getRootPane().setDefaultButton(select_file);

      // On Linux the packed preferred size is padded by 10 wide and 30 high before the size is
      // fixed by setResizable(false).
      if (System.getProperty("os.name").equals("Linux"))
        setSize((int)getPreferredSize().getWidth()+10,(int)getPreferredSize().getHeight()+30);
      setResizable(false);
    } catch (Exception e1){
      new GarverenGUIError(e1.getMessage());
    }
  }

  private JPanel getEncodingPanel()
  {
    JPanel res = new JPanel(new BorderLayout(5, 5));
    // Lists every charset the JVM offers, in the name order of the sorted map; UTF-8 is
    // preselected when present, otherwise the combo box keeps its first entry.
    charsets = java.nio.charset.Charset.availableCharsets();
    java.util.Collection drawingsCol = charsets.values();
    encodingBox = new JComboBox(drawingsCol.toArray());
    if(charsets.containsKey("UTF-8")) encodingBox.setSelectedItem(charsets.get("UTF-8"));
    encodingLabel = new JLabel(GarverenGUIConstants.get("LW_encoding"));
    defaultButton = new JButton(GarverenGUIConstants.get("LW_set_to_default"));
    defaultButton.addActionListener(
    	new ActionListener()
        {
        		public void actionPerformed(ActionEvent e)
        		{
        			if(charsets.containsKey("UTF-8")) encodingBox.setSelectedItem(charsets.get("UTF-8"));
        		}
        });
    res.add(encodingLabel,BorderLayout.WEST);
    res.add(encodingBox,BorderLayout.CENTER);
    res.add(defaultButton,BorderLayout.EAST);
    res.add(new JSeparator(),BorderLayout.SOUTH);
    return res;
  }

  public String getEncoding()
  {
	  // Returns the chosen Charset's string form, its name, which the file handler passes to the
	  // text data source.
	  return encodingBox.getSelectedItem().toString();
  }

  /**
   * Only a ".dat" suffix is stripped: "cases.dat" gives "cases", "cases.csv" stays whole, and
   * ".dat" stays whole because index 0 fails the index>0 test.
   */
  private static String getRootName(String fileName) {
    int index = fileName.lastIndexOf(".");
    if(index>0 && fileName.substring(index+1).equals("dat"))
      return fileName.substring(0,index);
    else
      return fileName;
  }

  
  private boolean insertCases(Domain domain,File file) {
    nodeStateMapping = new Hashtable<String,Integer>();
    BufferedReader reader;
    Vector<LabelledDCNode> nodes = new Vector<LabelledDCNode>();
    String[] nodeNames;
    int caseInd,maxLength,i;

    try {
      reader = new BufferedReader(new FileReader(file));
      // Clears any earlier cases, so the file's rows become the domain's only cases.
      domain.setNumberOfCases(0);  // remove all previous cases
      // The first line is the header; one new labelled node is created per comma-separated name,
      // in column order.
      nodeNames = split(reader.readLine(),",");
      // split returns null only when readLine hit end of file; an empty first line still gives one
      // empty name.
      if (nodeNames ==null)
      {
        new GarverenGUIError(GarverenGUIConstants.get("StructuralLearning_maybe_empty_file"));
        return false;
      }
      for(i=0;i<nodeNames.length;i++) {
	LabelledDCNode node = new LabelledDCNode(domain);
	node.setName(nodeNames[i]);
	nodes.add(node);
      }
      // read first data line
      String buf = reader.readLine();
      String[] values;
      caseInd = 0;
      maxLength = nodes.size();
      while(buf!=null) {
        // Blank and whitespace-only lines are skipped without creating a case.
        if (buf.trim().length() > 0) {
	  caseInd = domain.newCase();
	  values = split(buf,",");
          if (values == null)
          {
            new GarverenGUIError(GarverenGUIConstants.get("StructuralLearning_maybe_empty_file"));
	    nodeStateMapping = null;
	    return false;
          }
	  // Rows with more values than header columns are rejected; shorter rows are accepted and
	  // leave the trailing nodes without a state for that case.
	  if(values.length>maxLength) {
	    new GarverenGUIError(GarverenGUIConstants.get("StructuralLearning_invalid_data"));
	    nodeStateMapping = null;
	    return false;
          }
	  for(i=0;i<values.length;i++) {
	    if(!insertNodeCase(nodes.get(i),values[i],caseInd)){
	      nodeStateMapping = null;
	      return false;
            }
          }
        }
        buf = reader.readLine();
      }
    }catch(Exception e) {
      new GarverenGUIError(e.getMessage());
      nodeStateMapping = null;
      return false;
    }
    nodeStateMapping = null;
    return true;
  }

  boolean manyStatesConfirmed = false;

  private boolean insertNodeCase(LabelledDCNode node,String label,int caseInd) {
    // "N/A" marks a missing value: no state is added and the case state for this node is not set.
    if(label.equals("N/A")) return true;
    try {
      int number = node.getNumberOfStates();
      Integer stateNo = 	nodeStateMapping.get(node.getName() + label); 
      if (stateNo != null) {
	node.setCaseState(caseInd,stateNo);
	return true;
      } else {
	// First occurence of 	stateLabel
	if(number==1 && node.getStateLabel(0).equals("")) {
	  node.setStateLabel(0,label);
	  nodeStateMapping.put(node.getName() + label, new Integer(0));
	} else {
	  number++;
	  // The 51st state of any node triggers one confirmation; a yes is remembered for all later
	  // nodes, while a no aborts this load and asks again next time.
	  if (number>50 && manyStatesConfirmed == false) {
	    if (!(manyStatesConfirmed=confirmManyStates())) return false;
	  }
	  node.setNumberOfStates(number);
	  node.setStateLabel(number-1,label);
	  nodeStateMapping.put(node.getName() + label,new Integer(number-1));
	}
      }
      // For a reused empty state number is still 1, so number-1 is 0; for a new state it is the
      // index just added.
      node.setCaseState(caseInd,number-1);
    }catch(Exception e) {
      new GarverenGUIError(e.getMessage());
      return false;
    }
    return true;
  }
  
  private boolean confirmManyStates() {
    return JOptionPane.showConfirmDialog(this,
	  "Your data indicates that there are variables with more than 50 states.\nThis could indicate that the dataset contains continuous variables.\nStructure learning with continuous variables is not supported in Garveren.\n\nDo you wish to continue?",GarverenGUIConstants.get("StructuralLearning_confirm_many_states"),JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }

  private void simplePlaceNodes(Domain domain) {
    // Cells are twice the preferred node size, and each node sits at its cell's centre.
    int hOffset = 2*frame.preferences.node_width;
    int vOffset = 2*frame.preferences.node_height;

    try {
      NodeList nodes = domain.getNodes();
      // The grid is floor(sqrt(n))+1 columns wide, filled row by row; 10 nodes give 4 columns and
      // 3 rows.
      int columns = (int) Math.sqrt(nodes.size())+1;
      int column = 1, row = 1;
      for(COM.garveren.HAPI.Node node:nodes) {
         node.setPosition(new Point2D.Double(column*hOffset-hOffset/2,row*vOffset-vOffset/2));
         column++;
         if(column>columns) {
            column = 1;
            row++;
         }
       }
    }catch(Exception e) {
      new GarverenGUIError(e);
    }
  }
           
  /**
   * All help buttons share one help panel; each press swaps its page and places the panel at 50,50
   * only if it was hidden.
   */
  private class HelpListener implements ActionListener {
    String helpPage;
                                                                                                                             
    public HelpListener(String helpPage) { 
      this.helpPage = helpPage;
    }
                                                                                                                             
    public void actionPerformed(ActionEvent e) {
      helpPanel.setHelpPage(helpPage);
      if (!helpPanel.isVisible()) {
          helpPanel.setLocation(50,50);
          helpPanel.setVisible(true);
      }
    }
  }

  
  /**
   * Fields are split on each delimiter and trimmed, so "a, b,,c" gives "a", "b", "" and "c"; a
   * string without the delimiter gives one field, and null gives null.
   */
  private String[] split(String src,String delim) {
    Vector<String> vec = new Vector<String>();
    int ind,oldInd=0,count=0;
    String[] res;

    if (src == null)
    {
      return null;
    }
    ind = src.indexOf(delim);

    // delimiters at or beyond position 10000 are not split on
    while(ind>=0 && ind<10000) {
      vec.add(src.substring(oldInd,ind));
      count++;
      oldInd = ind+1;
      ind = src.indexOf(delim,oldInd);
    }
    // The text after the last delimiter is always added as the final field, even when it is empty.
    vec.add(src.substring(oldInd));
    count++;
                                                                                                                             
    res = new String[count];
    for(int i=0;i<count;i++) res[i] = vec.get(i).trim();
    return res;
  }
}
