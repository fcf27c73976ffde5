/*
 * Builds a modal print dialog and runs the chosen print job on a background thread. The
 * constructor builds the shared General tab (printer or file destination, page setup,
 * name/date/expression/table options) and the Cancel, Preview and Print buttons. Each print*
 * method then adds its own content tab, hooks Preview to a PrintPreview of the matching page
 * object, and blocks on setVisible. When Print or an accepted preview has cleared cancelled, it
 * builds the same page object again and starts PrintThread. The shared attribs set carries the
 * page-setup choices and the file destination into the preview paper, the fit calculation and the
 * job.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The printing dialog. It allows the user to setup a printer job.
 * The printers found through {@link UnixNativePrintService} are offered together
 * with the standard java print services.
 * It works in conjunction with the {@link NodeTablePage}, {@link NodeProbabilitiesPage} and 
 * {@link NetworkPage} classes to actually print the network.
 * @see NodeTablePage
 * @see NodeProbabilitiesPage
 * @see NetworkPage
 * @see PrintPreview
 */
public class Printer extends JDialog
{
	/**
	 * Printers offered in the combo box, native services first and then the Java ones; the combo
	 * index maps directly into this array because the model is built from it.
	 */
	private PrintService[] services;
	/**
	 * Start location handed to the file chooser behind the select-file button.
	 */
	private File file;
	/**
	 * Parent frame; the network tab asks it for the selected network frame's run mode.
	 */
	private GarverenGUIFrame frame;

	private static final int BASELINE_TOP = 1;
	private static final int BASELINE_MIDDLE = 2;
	private static final int BASELINE_BOTTOM = 3;

	/** true unless the user chose to start the print job */
	boolean cancelled = true;

	/**
	 * The single worker created in the constructor; a Thread can be started only once, so one
	 * instance runs at most one print.
	 */
	private PrintThread thread;
	/**
	 * Job from PrinterJob.getPrinterJob; supplies the default page, the page dialog and the print
	 * service, and receives the Printable to run.
	 */
	private PrinterJob print;
	/**
	 * Request attributes shared by all steps: the page dialog fills in the printable area and
	 * orientation, and fillInAttributes adds the file destination. setupPaper, getFittingFactor,
	 * the spinner listeners and the worker thread read them.
	 */
	PrintRequestAttributeSet attribs;

	/**
	 * Set by printNetwork, printTable and printProbabilities before their tab is built, because
	 * the tab builders read its selection and bounding box.
	 */
	private NetworkPanel network;
	JunctionTree jt;
        ComponentTree ct;
        /**
         * Text and frame title for printText; the title is printed only when the name option is
         * checked.
         */
        String textToPrint;
        String title;
        
	private JTabbedPane tabs;
	private JButton printNow, cancel, preview, selectFile, pageSetup;
	private JCheckBox destFile;
	private JComboBox printers;
	private JTextField fileName;
        private JCheckBox printName;
	private JCheckBox printDate, printExpression, printTable;
	/**
	 * Scale in percent; every tab builder that has one replaces it, and value/100 is the factor
	 * passed to the page objects, so 150 becomes 1.5.
	 */
	JSpinner scaleFactor;
	JCheckBox fitToPage, includeMonitors;
	/**
	 * Shows how many pages wide by high the drawing takes at the current scale.
	 */
	JLabel occupy;
	/**
	 * True only while a fit-to-page listener writes the spinner, so the spinner's listener keeps
	 * the fit box checked; any other spinner change unchecks it.
	 */
	boolean inFit = false;
	/**
	 * Scope choice for tables and probabilities; printOpen exists only on the tables tab.
	 */
	JRadioButton printAll, printSelected, printOpen;

	/**
	 * Junction tree bounds with their size replaced by the preferred size; the fit factor for that
	 * tab is computed from them.
	 */
	private Rectangle treeBounds;
	private JunctionTree jTree;
        
        /**
         * Component tree bounds with the size replaced by the preferred size, used the same way
         * for the component tree tab.
         */
        private Rectangle compBounds;
        private ComponentTree cTree;
	
        /**
         * Create a new printer dialog that is a child of the specified frame.
         * @param frame The parent frame
         */
	public Printer(GarverenGUIFrame frame)
	{
            // The true flag makes the dialog modal, so the setVisible calls in the print* methods
            // block until dispose.
            super(frame, GarverenGUIConstants.get("MISCELLANEOUS_Print_network"), true);
            this.frame = frame;

            services = null;
            attribs = new HashPrintRequestAttributeSet();

            // Must run before the print* methods and before the thread, since they rely on print,
            // preview, printName and the other controls built here.
            createDialog();

            thread = new PrintThread();
	}

        /**
         * Present a standard printer dialog for printing a network.
         * @param network The network to print
         */
	public void printNetwork(NetworkPanel network)
	{
            // Adds the network tab after the General tab; this tab creates fitToPage, scaleFactor
            // and occupy, which the preview and job below read.
            setTitle(GarverenGUIConstants.get("MISCELLANEOUS_Print_network"));
            this.network = network;
            tabs.add(createNetworkTab(), GarverenGUIConstants.get("PRINTER_Network"));

            // Without a project frame the name option is disabled and cleared, so every
            // NetworkPage built below receives false for it.
            if (this.network.projectFrame == null) {
                 this.printName.setEnabled(false) ;
                 this.printName.setSelected(false) ;
            }

			// Preview builds its page from the current settings, so it shows what Print would
			// produce. A result of 1 means the user chose to print from the preview, and disposing
			// here releases the blocking setVisible just as Print does.
			preview.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The printer's default page is adjusted by setupPaper so that the preview
					// reflects the printable area and orientation chosen in page setup.
					PageFormat format = print.defaultPage();
					setupPaper(format , Printer.this.attribs);

					PrintPreview preview = new PrintPreview(
										   Printer.this, format,
										   new NetworkPage(Printer.this.network, printName.isSelected(),
										   printDate.isSelected(),
										   ((Integer)scaleFactor.getValue()).intValue() / 100.0,
                                   fitToPage.isSelected()));
					preview.pack();
					GarverenGUIUtils.placeNextTo(Printer.this, preview);
					preview.setVisible(true);
					
					if(preview.getResult() == 1) 
					{
						Printer.this.cancelled = false;
						Printer.this.dispose();
					}                         
				}
			});
			
	    // Blocks here because the dialog is modal; it returns once Print, Cancel, an accepted
	    // preview or closing the window hides it.
	    pack();
	    setVisible(true);
            
            // cancelled starts true and only Print or an accepted preview clears it, so Cancel or
            // closing the window returns without printing.
            if (cancelled)
                 return;
            
            try {

                 // The file destination must be in attribs before the thread receives them.
                 fillInAttributes(attribs);
                NetworkPage page;
                // The same page object goes to the job and to the four-argument setup, which makes
                // the thread print through a DocPrintJob on the job's service.
                print.setPrintable(page = new NetworkPage(this.network, printName.isSelected(),
                                           printDate.isSelected(),
                                           ((Integer)scaleFactor.getValue()).intValue() / 100.0, fitToPage.isSelected())) ;
                 // projectFrame may be null; the thread then skips its printing flag.
                 this.thread.setup(print, attribs, this.network.projectFrame, page) ;
                 // Returns at once; the job continues on the worker thread.
                 this.thread.start() ;
            }
            catch (Exception e) 
            {
               new GarverenGUIError(e) ; 
            }
	}

        /**
         * Present the standard printer dialog for printing the network tables.
         * @param network The network to print tables from
         */
	public void printTable(NetworkPanel network)
	{
            setTitle(GarverenGUIConstants.get("MISCELLANEOUS_Print_tables"));
            this.network = network;
            tabs.add(createTableTab(), GarverenGUIConstants.get("PRINTER_Tables"));

            if (this.network.projectFrame == null) {
               this.printName.setEnabled(false);
               this.printName.setSelected(false);
            }
       
            // Preview for node tables; acceptance works as in printNetwork.
            preview.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent ae)
               {
                  // 0 = all tables, 1 = selected tables, 2 = open tables
                  int mode = (printAll.isSelected() ? 0 :
                     (printSelected.isSelected() ? 1 : 2));

                  PageFormat format = print.defaultPage();
                  setupPaper(format , Printer.this.attribs);
		
                  PrintPreview preview = new PrintPreview(
                     Printer.this, format, 
                     new NodeTablePage(Printer.this.network, mode, printName.isSelected(), printDate.isSelected(), printExpression.isSelected(), printTable.isSelected(), ((Integer)scaleFactor.getValue()).intValue() / 100.0));
                  preview.pack();
                  GarverenGUIUtils.placeNextTo(Printer.this, preview);
                  preview.setVisible(true);
					
                  if(preview.getResult() == 1) 
                  {
                     Printer.this.cancelled = false;
                     Printer.this.dispose();
                  }                         
               }
            });
			
            setVisible(true);
            
            if (cancelled)
                  return;
            
            try {
                  // the user confirmed the dialog, so collect the print options
                  fillInAttributes(attribs);
                  // Recomputed from the radio buttons exactly as in the preview, so both use the
                  // same scope.
                  int mode = (printAll.isSelected() ? 0 :
                     (printSelected.isSelected() ? 1 : 2));
                  
                  print.setPrintable(new NodeTablePage(this.network, mode, printName.isSelected(), printDate.isSelected(), printExpression.isSelected(), printTable.isSelected(), ((Integer)scaleFactor.getValue()).intValue() / 100.0));
                  // No page object is passed here, so run prints through PrinterJob.print, which
                  // uses the Printable just set.
                  this.thread.setup(print, attribs, this.network.projectFrame) ;
                  this.thread.start() ;
            }
            catch (Exception e) 
            {
                  new GarverenGUIError(e) ; 
            }
	}

        /**
         * Present a standard printer dialog for printing probabilities.
         * @param network The network to print probabilities from
         */
	public void printProbabilities(NetworkPanel network)
	{
            setTitle(GarverenGUIConstants.get("MISCELLANEOUS_Print_tables"));

            this.network = network;
            // The probabilities tab has no scale spinner, so neither the preview nor the job below
            // reads scaleFactor.
            tabs.add(createProbabilitiesTab(), GarverenGUIConstants.get("PRINTER_Probabilities"));

            if (this.network.projectFrame == null) {
               this.printName.setEnabled(false);
               this.printName.setSelected(false);
            }
      
            preview.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent ae)
               {
                  PageFormat format = print.defaultPage();
                  setupPaper(format , Printer.this.attribs);
		
                  PrintPreview preview = new PrintPreview(
                     Printer.this, format, 
                     new NodeProbabilitiesPage(Printer.this.network, printAll.isSelected(), printName.isSelected(), printDate.isSelected()));
                  preview.pack();
                  GarverenGUIUtils.placeNextTo(Printer.this, preview);
                  preview.setVisible(true);
				
                  if(preview.getResult() == 1) 
                  {
                     Printer.this.cancelled = false;
                     Printer.this.dispose();
                  }                         
               }
            });
			
	    setVisible(true);
            if (cancelled)
                 return;

            try {
               // Same hand-off as for tables: the job's own Printable is used because setup gets
               // no page object.
               fillInAttributes(attribs);
               print.setPrintable(new NodeProbabilitiesPage(this.network, printAll.isSelected(), printName.isSelected(), printDate.isSelected()));
               this.thread.setup(print, attribs, this.network.projectFrame) ;
               this.thread.start() ;
            }
            catch (Exception e) 
            {
               new GarverenGUIError(e) ; 
            }
  	}

        /**
         * Present a standard printer dialog for printing a junctiontree.
         * @param tree The junctiontree to print
         */
	public void printJunctionTree(JunctionTree tree, GarverenNetworkFrame frame) throws ExceptionGarveren
	{
            setTitle(GarverenGUIConstants.get("MENU_FILE_Print_JunctionTree"));
            // The page is built from a new JunctionTree made from the given tree's API tree and
            // index, and the tab's spinner rescales this instance.
            this.jt = new JunctionTree(tree.getAPIJunctionTree(), tree.getIndex(), true);
            tabs.add(createJunctionTreeTab(this.jt), GarverenGUIConstants.get("PRINTER_Print_Junction_tree"));

            preview.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  PageFormat format = print.defaultPage();
                  setupPaper(format, Printer.this.attribs);

                  // A failure while building the preview page is reported with a prefixed message,
                  // and the dialog stays open.
                  try {
                      PrintPreview preview = new PrintPreview(Printer.this, format,
                                              new JunctionTreePage(Printer.this.jt, printName.isSelected(),
                                              printDate.isSelected(), ((Integer)scaleFactor.getValue()).intValue() / 100.0,
                                               fitToPage.isSelected(),""));
                      
                      preview.pack();
                      GarverenGUIUtils.placeNextTo(Printer.this, preview);
                      preview.setVisible(true);

                      if (preview.getResult() == 1) {
                          Printer.this.cancelled = false;
                          Printer.this.dispose();
                      }
                  }
                  catch (Exception ex) {
                      new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_show_preview_") +
                         ex.getMessage());
                  }
               }
            });

	    setVisible(true);
            if (cancelled)
                 return;
            
            try {
               fillInAttributes(attribs);
               print.setPrintable(new JunctionTreePage( this.jt, printName.isSelected(),
                                                          printDate.isSelected(),
                                                          ((Integer)this.scaleFactor.getValue()).intValue() / 100.0,  fitToPage.isSelected(), ""));
               // The frame argument, not a network panel's project frame, is the owner flagged as
               // printing.
               this.thread.setup(print, attribs, frame) ;
               this.thread.start();
            }
            catch (Exception e) 
            {
                 new GarverenGUIError(e) ; 
            }
  	}
        
         /**
         * Present a standard printer dialog for printing a componenttree.
         * @param ct The componenttree to print
         */
	public void printComponentTree(ComponentTree ct, GarverenNetworkFrame frame) throws ExceptionGarveren
	{
            setTitle(GarverenGUIConstants.get("MENU_FILE_Print_ComponentTree"));
            // The caller's tree is used as given, so moving this tab's spinner calls
            // setScaleFactor on that same tree.
            this.ct = ct;
            tabs.add(createComponentTreeTab(this.ct), GarverenGUIConstants.get("PRINTER_Print_Component_tree"));

            preview.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  PageFormat format = print.defaultPage();
                  setupPaper(format, Printer.this.attribs);

                  // Preview failures are reported and leave the dialog open, as for the junction
                  // tree.
                  try {
                      PrintPreview preview = new PrintPreview(Printer.this, format,
                                              new ComponentTreePage(Printer.this.ct, printName.isSelected(),
                                              printDate.isSelected(), ((Integer)scaleFactor.getValue()).intValue() / 100.0,
                                               fitToPage.isSelected(),""));
                      
                      preview.pack();
                      GarverenGUIUtils.placeNextTo(Printer.this, preview);
                      preview.setVisible(true);

                      if (preview.getResult() == 1) {
                          Printer.this.cancelled = false;
                          Printer.this.dispose();
                      }
                  }
                  catch (Exception ex) {
                      new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_show_preview_") +
                         ex.getMessage());
                  }
               }
            });

	    setVisible(true);
            if (cancelled)
                 return;
            
            try {
               fillInAttributes(attribs);
               print.setPrintable(new ComponentTreePage( this.ct, printName.isSelected(),
                                                          printDate.isSelected(),
                                                          ((Integer)this.scaleFactor.getValue()).intValue() / 100.0,  fitToPage.isSelected(), ""));
               // The frame argument becomes the owner flagged while printing.
               this.thread.setup(print, attribs, frame) ;
               this.thread.start();
            }
            catch (Exception e) 
            {
                 new GarverenGUIError(e) ; 
            }
  	}
		/**
		 * Prints plain text with no extra tab; the name option prints the frame's title as a
		 * header, and null is passed when it is unchecked.
		 */
		public void printText(String text, GarverenNetworkFrame frame) throws ExceptionGarveren
	{
		setTitle(GarverenGUIConstants.get("LOG_VIEW_Print_Log"));
		this.textToPrint=text;
		// The title is read once here, so later title changes do not reach the preview or the job.
		title=frame.getTitle();
		
		preview.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PageFormat format = print.defaultPage();
				setupPaper(format, Printer.this.attribs);
				
				PrintPreview preview = new PrintPreview(Printer.this, format,
					new TextPage(textToPrint,
					printName.isSelected() ? title : null, printDate.isSelected()));
					
				preview.pack();
				GarverenGUIUtils.placeNextTo(Printer.this, preview);
				preview.setVisible(true);
				
				if (preview.getResult() == 1)
				{
					Printer.this.cancelled = false;
					Printer.this.dispose();
				}
			}
		});
		
		setVisible(true);
		if (cancelled)
			return;
		
		try
		{
			fillInAttributes(attribs);
			print.setPrintable(new TextPage(textToPrint,
								printName.isSelected() ? title : null, printDate.isSelected()));
			thread.setup(print, attribs, frame);
			thread.start();
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
		}
	}
	
	/**
	 * Copies the page-setup printable area from att into the format's paper; without a
	 * MediaPrintableArea the printer's default paper is left unchanged.
	 */
	private void setupPaper(PageFormat format , PrintRequestAttributeSet att)
	{
		MediaPrintableArea a = 
		 (MediaPrintableArea) att.get(MediaPrintableArea.class);
		 
		if (a != null) {
			Paper paper = format.getPaper();

			// Holds x, y, width and height of the printable area in inches.
			float[] val = a.getPrintableArea(MediaPrintableArea.INCH);
			// For either landscape orientation, x is swapped with y and width with height before
			// the values are applied to the paper.
			if( (att.get(OrientationRequested.class)==OrientationRequested.LANDSCAPE)||
			(att.get(OrientationRequested.class)==OrientationRequested.REVERSE_LANDSCAPE)) {
				float tmp = val[0];
				val[0] = val[1];
				val[1] = tmp;
				tmp = val[2];
				val[2] = val[3];
				val[3] = tmp;
			}

			// Multiplies by 72 to convert inches to points: x=1, y=1, w=6.5, h=9 gives an area at
			// 72,72 of size 468 by 648.
			paper.setImageableArea(val[0] * 72, val[1] * 72, val[2] * 72, val[3] * 72);
			// Paper size assumes the far margins equal the near ones: for the example above,
			// (2*1+6.5)*72 = 612 and (2*1+9)*72 = 792.
			paper.setSize((2 * val[0] + val[2]) * 72, (2 * val[1] + val[3]) * 72);
			format.setPaper(paper);
		}
	}

	/**
	 * Builds the General tab, the printer list, the job and the bottom buttons; Preview gets its
	 * listener later from each print* method.
	 */
	private void createDialog()
	{
		JPanel root = new JPanel(new BorderLayout());

		tabs = new JTabbedPane();
		JPanel mainTab = new JPanel(new BorderLayout());

		JPanel destPanel = new JPanel(new BorderLayout());
		destPanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("PRINTER_Destination")));

		JPanel left = new JPanel(new GridLayout(2,1));
		JPanel right = new JPanel(new GridLayout(2,1));
		
		// Native and Java lookups are merged into one list, natives first.
		PrintService nativeServices[] = UnixNativePrintService.lookupNativePrintServices();
		PrintService javaServices[] = PrintServiceLookup.lookupPrintServices(null,null);
		// Sized to both lists; when both are empty the combo box is empty and its selected index
		// is -1.
		services = new PrintService[nativeServices.length + javaServices.length];
		int i = 0;
		for(PrintService s : nativeServices) 
			services[i++] = s;
		for(PrintService s : javaServices) 
			services[i++] = s;
		printers = new JComboBox(new DefaultComboBoxModel(services));
		// Choosing a printer moves the job to that service; a failure is reported and the previous
		// service stays in place.
		printers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
			    try
			    {

				    print.setPrintService(services[printers.getSelectedIndex()]);
			    }
			    catch (Exception pe)
			    {
				    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_use_printer_lb") +
						    pe.getMessage());
			    }
			}
        });

		// Obtained after the listener is registered, but the listener only runs on user action,
		// when print is already set.
		print = PrinterJob.getPrinterJob();
		
		try
		{
		    
            // The guard skips an empty list; otherwise the job starts on the combo box's
            // preselected first entry.
            if (printers.getSelectedIndex()>=0)
			   print.setPrintService(services[printers.getSelectedIndex()]);
		}
		catch (Exception e)
		{
			new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_use_printer_lb") +
					e.getMessage());
		}

		right.add(printers);
		left.add(new JLabel(GarverenGUIConstants.get("PRINTER_Printer")));

		JPanel fileSelect = new JPanel(new BorderLayout(10, 10));
		destFile = new JCheckBox(GarverenGUIConstants.get("PRINTER_File"));
		
		// Print is enabled unless a file destination is checked with a blank name; a checked box
		// with "  " trims to length 0 and disables Print.
		destFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				printNow.setEnabled(!destFile.isSelected() ||
					fileName.getText().trim().length() > 0);
			} });

		selectFile = new JButton(GarverenGUIConstants.get("EMLearning_select_file"));
	        selectFile.addActionListener(new ActionListener()
		        {
		            public void actionPerformed(ActionEvent e)
		            {
		                JFileChooser fileChooser = new JFileChooser(file);
		                fileChooser.setDialogTitle(GarverenGUIConstants.get("BUG_REPORT_SELECT_FILE"));

		                // On approval the absolute path fills the name field and forces the file
		                // destination on with Print enabled.
		                if(fileChooser.showDialog(Printer.this, GarverenGUIConstants.get("BUG_REPORT_Select")) 
                            == JFileChooser.APPROVE_OPTION) {
		                    fileName.setText(fileChooser.getSelectedFile().getAbsolutePath());

                            printNow.setEnabled(true);
                            destFile.setSelected(true);
		                }
		        } });

		fileName = new JTextField(15);
		fileName.setEditable(true);
		// Runs on every caret move, including typing: a non-blank name selects the file
		// destination and a blank one clears it.
		fileName.addCaretListener(new CaretListener() {
		public void caretUpdate(CaretEvent e)
		{
		if (fileName.getText().trim().length() > 0)
		{
		printNow.setEnabled(true);
		destFile.setSelected(true);
		}
		else
		{
		printNow.setEnabled(true);
		destFile.setSelected(false);
		}
		} });

		fileSelect.add(fileName);
		fileSelect.add(selectFile, BorderLayout.EAST);
		
                left.add(destFile);
		right.add(fileSelect);

		// page setup button
		pageSetup = new JButton(GarverenGUIConstants.get("PRINTER_Page_setup"));
		pageSetup.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The page dialog updates attribs in place with the chosen printable area and
				// orientation; the PageFormat it returns is not kept, so later steps read only
				// attribs.
				print.pageDialog(attribs);
			}
		});
		
		JPanel psPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		psPanel.add(pageSetup);
		
		destPanel.add(left, BorderLayout.WEST);
		destPanel.add(right);
		destPanel.add(psPanel, BorderLayout.SOUTH);

                // GridLayout with two rows derives the column count from the four boxes added,
                // giving a two-by-two grid.
                JPanel what = new JPanel(new GridLayout(2,1));
		what.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("PRINTER_Other")));
		// All four options start checked; the print* methods may disable and clear the name
		// option.
		printName = new JCheckBox(GarverenGUIConstants.get("PRINTER_Print_name"));
		printName.setSelected(true);
		printDate = new JCheckBox(GarverenGUIConstants.get("PRINTER_Print_date"));
		printDate.setSelected(true);
		printExpression = new JCheckBox(GarverenGUIConstants.get("PRINTER_Print_expression"));
		printExpression.setSelected(true);
		printTable = new JCheckBox(GarverenGUIConstants.get("PRINTER_Print_table"));
		printTable.setSelected(true);
                what.add(printName);
		what.add(printDate);
		what.add(printExpression);
		what.add(printTable);
	
		JPanel t = new JPanel(new BorderLayout());
		t.add(destPanel, BorderLayout.NORTH);
		JPanel y = new JPanel(new BorderLayout());
		y.add(what, BorderLayout.NORTH);
		t.add(y);

		mainTab.add(t);
		// General comes first, and each print* method appends its own tab after it.
		tabs.add(mainTab, GarverenGUIConstants.get("PRINTER_General"));

		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		printNow = new JButton(GarverenGUIConstants.get("PRINTER_Print"));	
		// Clears cancelled and disposes, which releases the blocking setVisible in the print*
		// method.
		printNow.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					cancelled = false;
					Printer.this.dispose();	
				}
			});

		cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					cancelled = true;
					Printer.this.dispose();
				}
			});
		
		// No listener is attached here; each print* method adds its own preview action.
		preview = new JButton(GarverenGUIConstants.get("str_preview"));

		bottomPanel.add(cancel);
		bottomPanel.add(preview);
		bottomPanel.add(printNow);	 

		root.add(tabs);
		root.add(bottomPanel, BorderLayout.SOUTH);

		setContentPane(root);
		// Enter in the dialog triggers Print.
		getRootPane().setDefaultButton(printNow);
	}

	/**
	 * Builds the network tab: monitor option, fit-to-page, scale spinner and page-count label, all
	 * measured against the network's bounding box.
	 */
	private JPanel createNetworkTab()
	{
		JPanel panel = new JPanel(new BorderLayout());

                includeMonitors = new JCheckBox(GarverenGUIConstants.get("PRINTER_IncludeMonitors"));
                try{
                        // Monitors can be chosen only while the selected network frame is in run
                        // mode; any exception from the lookup leaves the option disabled.
                        includeMonitors.setEnabled(frame.getSelectedNetworkFrame().runMode);
                }
                catch (Exception e)
                {
                includeMonitors.setEnabled(false);
                }
                network.setIncludeMonitors(true);
                includeMonitors.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
                                        if (includeMonitors.isSelected())
                                            network.setIncludeMonitors(true);
                                        else
                                            network.setIncludeMonitors(true);
				}
			});
			
		fitToPage = new JCheckBox(GarverenGUIConstants.get("PRINTER_FitToPage"));
		// Checking fit-to-page sets the spinner to the fitting factor inside inFit, so the spinner
		// listener keeps the box checked, and then resets the label to one page. Unchecking
		// changes nothing.
		fitToPage.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				    try {
				        if(fitToPage.isSelected())
						{
				            double f = getFittingFactor(network.getBoundingBox());
				            inFit = true;
				            // Truncates the factor to whole percent: 0.4567 gives 45.
				            scaleFactor.setValue(new Integer((int)(f * 100.0)));
				            inFit = false;
				            occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy1") +
				                " 1x1 " + GarverenGUIConstants.get("PRINTER_Occupy2"));
				        }
				    }
				    catch (Exception pe) {
				        new GarverenGUIError(pe);
				    }
				}
			});
		// setSelected fires no ActionEvent, so the listener does not run now, before the spinner
		// and label exist.
		fitToPage.setSelected(true);

		// Defaults to 100 when the bounding box or page size cannot be read.
		int val = 100;

		try {
			Rectangle bb = network.getBoundingBox();
			double f = getFittingFactor(bb);
			// At least 5, matching the spinner minimum; a 2000 by 1000 box on a 468 by 648 page
			// gives min(0.234, 0.648), so 23.
			val = Math.max(5, (int)(f * 100.0));
		}
		catch (Exception e) {}

		JPanel scaleLine = new JPanel(new FlowLayout(FlowLayout.LEFT));

		// Spans 5 to 10000 percent in steps of 5; a computed start such as 23 need not be a
		// multiple of 5.
		scaleFactor = new JSpinner(new SpinnerNumberModel(val, 5, 10000, 5));
		// Recomputes the page grid on every spinner change and unchecks fit-to-page unless the
		// change came from the fit listener.
		scaleFactor.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{ 
				    try {
				        fitToPage.setSelected(inFit);
				        int pH, pW;
				        Rectangle bb = network.getBoundingBox();
				        MediaPrintableArea a = (MediaPrintableArea) attribs.get(MediaPrintableArea.class);
				        
				        if (a == null) {
				            PageFormat pFormat = print.defaultPage();
				            pH = (int)pFormat.getImageableHeight();
				            pW = (int)pFormat.getImageableWidth();
				        }
				        else {
				            // Area in inches times 72 gives points; landscape swaps width and
				            // height as in getFittingFactor.
				            pH = (int)(a.getHeight(MediaPrintableArea.INCH) * 72);
				            pW = (int)(a.getWidth(MediaPrintableArea.INCH) * 72);
				            
				            if ((attribs.get(OrientationRequested.class) == OrientationRequested.LANDSCAPE) ||
				                (attribs.get(OrientationRequested.class) == OrientationRequested.REVERSE_LANDSCAPE)) {
				                int sw = pW;
				                pW = pH;
				                pH = sw;
				            }
				        }
				        
				        // Scaled size divided by page size, rounded up: a 2000 by 1000 box at 50
				        // percent on 468 by 648 gives ceil(2.14)=3 by ceil(0.77)=1, shown as 3x1.
				        double sf = ((Integer)scaleFactor.getValue()).intValue() / 100.0;
				        int w = (int)Math.ceil(bb.getWidth() * sf / pW);
				        int h = (int)Math.ceil(bb.getHeight() * sf / pH);
				        occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy1") + " " +
				            w + "x" + h + " " +
				            GarverenGUIConstants.get("PRINTER_Occupy2"));
				    }
				    catch (Exception pe) {
				        new GarverenGUIError(pe);
				    }
				}
			});

		scaleLine.add(new JLabel(GarverenGUIConstants.get("PRINTER_ScaleFactor")));
		scaleLine.add(scaleFactor);
		scaleLine.add(new JLabel(" % "));

		// Starts at one page because fit-to-page starts checked.
		occupy = new JLabel(GarverenGUIConstants.get("PRINTER_Occupy1") +
			" 1x1 " + GarverenGUIConstants.get("PRINTER_Occupy2"));
		
                JPanel mess = new JPanel(new GridLayout(3,1)) ;
                mess.add(fitToPage) ;   
                mess.add(scaleLine);
                mess.add(occupy);
                panel.add(mess, BorderLayout.NORTH) ;
            
		return panel;
	}

	/**
	 * Returns the largest scale no greater than 1 at which r fits on one page. The page size comes
	 * from the printable area in attribs, swapped for landscape, or else from the job's default
	 * page; a drawing smaller than the page is never enlarged.
	 */
	private double getFittingFactor(Rectangle r)
		throws PrinterException
	{
		int pH, pW;
		
		MediaPrintableArea a = (MediaPrintableArea) this.attribs.get(MediaPrintableArea.class);
		
		if (a == null)
		{
			PageFormat pFormat = print.defaultPage();
			pH = (int)pFormat.getImageableHeight();
			pW = (int)pFormat.getImageableWidth();
		}
		else
		{
			// Inches to points, truncated to whole points.
			pH = (int)(a.getHeight(MediaPrintableArea.INCH) * 72);
			pW = (int)(a.getWidth(MediaPrintableArea.INCH) * 72);
			if( (attribs.get(OrientationRequested.class)==OrientationRequested.LANDSCAPE)||
				(attribs.get(OrientationRequested.class)==OrientationRequested.REVERSE_LANDSCAPE)) {
				int t = pW;
				pW = pH;
				pH = t;
			}


		}
		
		// For a 468 by 648 page and a 936 by 648 rectangle this gives min(1.0, min(0.5, 1.0)) =
		// 0.5. A zero width or height divides as a double to infinity, so the other side or the
		// cap of 1.0 decides.
		double f = Math.min(1.0, Math.min(pW / (r.getWidth()),
				pH / (r.getHeight())));
		
		return f;
	}

        /**
         * Builds the tables tab with three scope choices and a plain scale spinner; it has no fit
         * option or page-count label.
         */
        private JPanel createTableTab()
	{
                JPanel panel = new JPanel(new BorderLayout());

                JPanel choose = new JPanel(new GridLayout(4,1));
                printAll = new JRadioButton(GarverenGUIConstants.get("PRINTER_Print_all_tables"));
                printSelected =  new JRadioButton(GarverenGUIConstants.get("PRINTER_Print_selected_tables"));
								printOpen =  new JRadioButton(GarverenGUIConstants.get("PRINTER_Print_open_tables"));

                ButtonGroup g = new ButtonGroup();
                g.add(printAll);
                g.add(printSelected);
								g.add(printOpen);
                
                // With selected nodes, "selected" is preselected; otherwise "all" is preselected
                // and "selected" disabled. "open" is always available.
                if (network.selectedNodes.size() > 0)
                {
                        printSelected.setSelected(true);
												printAll.setSelected(false);
												printOpen.setSelected(false);
                }
                else
                {
                        printAll.setSelected(true);
											 	printSelected.setEnabled(false);
												printOpen.setSelected(false);
                }

		JPanel scaleLine = new JPanel(new FlowLayout(FlowLayout.LEFT));

		// From 5 to 1000 percent, starting at 100, with no fit calculation.
		scaleFactor = new JSpinner(new SpinnerNumberModel(100, 5, 1000, 5));

		scaleLine.add(new JLabel(GarverenGUIConstants.get("PRINTER_ScaleFactor")));
		scaleLine.add(scaleFactor);
		scaleLine.add(new JLabel(" % "));
                
                choose.add(printAll);
		choose.add(printSelected);
						choose.add(printOpen);
		choose.add(scaleLine);
                
                panel.add(choose, BorderLayout.NORTH);
                return panel;
        }

         /**
          * Builds the probabilities tab with two scope choices and no scale spinner.
          */
         private JPanel createProbabilitiesTab()
	{
                JPanel panel = new JPanel(new BorderLayout());

                JPanel choose = new JPanel(new GridLayout(2,1));
                printAll = new JRadioButton(GarverenGUIConstants.get("PRINTER_Print_all_probabilities"));                
                printSelected =  new JRadioButton(GarverenGUIConstants.get("PRINTER_Print_selected_probabilities"));

                ButtonGroup g = new ButtonGroup();
                g.add(printAll);
                g.add(printSelected);
                
                // "selected" is chosen when nodes are selected; otherwise "all" is chosen and
                // "selected" cannot be picked.
                if (network.selectedNodes.size() > 0)
                {
                        printSelected.setSelected(true);
                }
                else
                {
                        printAll.setSelected(true);
                        printSelected.setEnabled(false);
                }

		choose.add(printAll);
                choose.add(printSelected);
                panel.add(choose, BorderLayout.NORTH);
                return panel;
        }        
         
         /**
          * Same layout as the network tab, but it measures the junction tree passed in and
          * rescales that tree directly when the spinner moves.
          */
         private JPanel createJunctionTreeTab(JunctionTree jt)
        {
                this.jTree = jt;
                // Keeps the tree's position but takes its preferred size, so the fit factor covers
                // the whole drawing.
                this.treeBounds = jt.getBounds();
                this.treeBounds.setSize(jt.getPreferredSize());
                
                JPanel panel = new JPanel(new BorderLayout());

               fitToPage = new JCheckBox(GarverenGUIConstants.get("PRINTER_FitToPage"));
               fitToPage.addActionListener(new ActionListener()
               {
                  public void actionPerformed(ActionEvent e)
                  {
                     try 
                     {
                        if(fitToPage.isSelected())
                        {
                           // Uses treeBounds captured when the tab was built, not the tree's size
                           // at the current scale.
                           double f = getFittingFactor(treeBounds);
                           inFit = true;
                           scaleFactor.setValue(new Integer((int)(f * 100.0)));
                           inFit = false;
                           occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy3") +
                                                      " 1x1 " + GarverenGUIConstants.get("PRINTER_Occupy2"));
                        }
                     }
                     catch (Exception pe) 
                     {
                           new GarverenGUIError(pe);
                     }
                  }
            });
            
            fitToPage.setSelected(true);
            
            int val = 100;

            try 
            {
               double f = getFittingFactor(this.treeBounds);
               val = Math.max(5, (int)(f * 100.0));
            }
            catch (Exception e){}

            JPanel scaleLine = new JPanel(new FlowLayout(FlowLayout.LEFT));

            scaleFactor = new JSpinner(new SpinnerNumberModel(val, 5, 10000, 5));
            
            scaleFactor.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                { 
                    try 
                    {
                        // Any change not made by the fit listener unchecks fit-to-page.
                        fitToPage.setSelected(inFit);
                        int pH, pW;
                        
                        MediaPrintableArea a = (MediaPrintableArea) attribs.get(MediaPrintableArea.class);
                        if (a == null)
                        {
                            PageFormat pFormat = print.defaultPage();
                            pH = (int)pFormat.getImageableHeight();
                            pW = (int)pFormat.getImageableWidth();
                        }
                        else
                        {
                            pH = (int)(a.getHeight(MediaPrintableArea.INCH) * 72);
                            pW = (int)(a.getWidth(MediaPrintableArea.INCH) * 72);
                            if( (attribs.get(OrientationRequested.class) == OrientationRequested.LANDSCAPE)  ||
                                (attribs.get(OrientationRequested.class) == OrientationRequested.REVERSE_LANDSCAPE)) 
                            {
                                int t = pW;
                                pW = pH;
                                pH = t;
                            }
                        }

                        double sf = ((Integer)scaleFactor.getValue()).intValue() / 100.0;
                        // The scale is applied to the tree itself, so the preferred size read next
                        // is already scaled and is divided by the page with no further factor:
                        // 1200 by 500 on 468 by 648 gives 3x1.
                        jTree.setScaleFactor(sf);
                        Dimension d = jTree.getPreferredSize();

                        int w = (int)Math.ceil(d.getWidth() / pW);
                        int h = (int)Math.ceil(d.getHeight() / pH);

                        occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy3") + " " +
                            w + "x" + h + " " +
                            GarverenGUIConstants.get("PRINTER_Occupy2"));
                    }
                    catch (Exception pe) 
                    {
                        new GarverenGUIError(pe);
                    }
                }
            });

            scaleLine.add(new JLabel(GarverenGUIConstants.get("PRINTER_ScaleFactor")));
            scaleLine.add(scaleFactor);
            scaleLine.add(new JLabel(" % "));

            // Uses the junction tree's own label text, starting at one page to match the checked
            // fit option.
            occupy = new JLabel(GarverenGUIConstants.get("PRINTER_Occupy3") +
                     " 1x1 " + GarverenGUIConstants.get("PRINTER_Occupy2"));

            JPanel mess = new JPanel(new GridLayout(3,1));
            mess.add(fitToPage);
            mess.add(scaleLine);
            mess.add(occupy);
            panel.add(mess, BorderLayout.NORTH);

            return panel;
        }
         
        /**
         * Mirrors the junction tree tab for a component tree, with the component tree's label
         * text.
         */
        private JPanel createComponentTreeTab(ComponentTree ct)
        {
            this.cTree = ct;
            // Position kept, size replaced by the preferred size, as the fit factor's input.
            this.compBounds = ct.getBounds();
            this.compBounds.setSize(ct.getPreferredSize());

            JPanel panel = new JPanel(new BorderLayout());

            fitToPage = new JCheckBox(GarverenGUIConstants.get("PRINTER_FitToPage"));
            fitToPage.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try 
                    {
                        if (fitToPage.isSelected()) 
                        {
                            // Fits against compBounds taken when the tab was built.
                            double f = getFittingFactor(compBounds);
                            inFit = true;
                            scaleFactor.setValue(new Integer((int)(f * 100.0)));
                            inFit = false;
                            occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy_componentTree") + 
                               " 1x1 " + GarverenGUIConstants.get("PRINTER_Occupy2"));
                        }
                    }
                    catch (Exception pe) 
                    {
                        new GarverenGUIError(pe);
                    }
                }
            });
            
            fitToPage.setSelected(true);

            int val = 100;

            try 
            {
               double f = getFittingFactor(this.compBounds);
               val = Math.max(5, (int)(f * 100.0));
            }
            catch (Exception e) {}

            JPanel scaleLine = new JPanel(new FlowLayout(FlowLayout.LEFT));

            scaleFactor = new JSpinner(new SpinnerNumberModel(val, 5, 10000, 5));
            scaleFactor.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    try 
                    {
                        fitToPage.setSelected(inFit);
                        int pH, pW;
                        
                        MediaPrintableArea a = (MediaPrintableArea) attribs.get(MediaPrintableArea.class);
                        if (a == null) 
                        {
                            PageFormat pFormat = print.defaultPage();
                            pH = (int)pFormat.getImageableHeight();
                            pW = (int)pFormat.getImageableWidth();
                        }
                        else 
                        {
                            pH = (int)(a.getHeight(MediaPrintableArea.INCH) * 72);
                            pW = (int)(a.getWidth(MediaPrintableArea.INCH) * 72);
                            if ((attribs.get(OrientationRequested.class) == OrientationRequested.LANDSCAPE) ||
                                (attribs.get(OrientationRequested.class) == OrientationRequested.REVERSE_LANDSCAPE)) 
                            {
                                int t = pW;
                                pW = pH;
                                pH = t;
                            }
                        }

                        double sf = ((Integer)scaleFactor.getValue()).intValue() / 100.0;
                        // Rescales the caller's component tree, whose preferred size then gives
                        // the page grid directly.
                        cTree.setScaleFactor(sf);
                        Dimension d = cTree.getPreferredSize();
                        
                        int w = (int)Math.ceil(d.getWidth() / pW);
                        int h = (int)Math.ceil(d.getHeight() / pH);
                        
                        occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy_componentTree") + " " +
                            w + "x" + h + " " +
                            GarverenGUIConstants.get("PRINTER_Occupy2"));
                    }
                    catch (Exception pe) 
                    {
                        new GarverenGUIError(pe);
                    }
                }
            });

            scaleLine.add(new JLabel(GarverenGUIConstants.get("PRINTER_ScaleFactor")));
            scaleLine.add(scaleFactor);
            scaleLine.add(new JLabel(" % "));

            occupy = new JLabel(GarverenGUIConstants.get("PRINTER_Occupy_componentTree") +
                     " 1x1 " + GarverenGUIConstants.get("PRINTER_Occupy2"));

            JPanel mess = new JPanel(new GridLayout(3,1));
            mess.add(fitToPage);
            mess.add(scaleLine);
            mess.add(occupy);
            panel.add(mess, BorderLayout.NORTH);

            return panel;
        }

	/**
	 * Adds a Destination from the file name only when the file box is checked; File.toURI makes a
	 * relative name absolute against the working directory. Otherwise nothing is added.
	 */
	private void fillInAttributes(PrintRequestAttributeSet a)
	{
		if (destFile.isSelected())
			a.add(new Destination(new File(fileName.getText()).toURI()));
	}
	
	/**
	 * Runs the print job on its own thread; the print methods return as soon as it is started.
	 * Failures are shown as a GarverenGUIError.
	 */
	private class PrintThread extends Thread
	{
            /**
             * Filled by setup before start and read only by run.
             */
            PrinterJob job;
            PrintRequestAttributeSet attribs;
            GarverenNetworkFrame owner;
            Printable printable;

            public PrintThread()
            {
                    super();
            }
            
            /**
             * Variant with no page object; run then prints through the PrinterJob itself.
             */
            protected void setup(PrinterJob job, PrintRequestAttributeSet attribs, GarverenNetworkFrame owner)
            {
                this.job = job;
                this.attribs = attribs;
                this.owner = owner;
                this.printable = printable;
            }
            
            /**
             * Variant with a page object; run then prints it through a DocPrintJob on the job's
             * service.
             */
            protected void setup(PrinterJob job, PrintRequestAttributeSet attribs, GarverenNetworkFrame owner, Printable printable)
            {
                this.job = job;
                this.attribs = attribs;
                this.owner = owner;
                this.printable = printable;
            }

            public void run()
            {
                try {
                    // The owner is flagged for the whole job, and the finally block clears the
                    // flag even when printing fails.
                    if (owner != null)
                         owner.isPrinting(true);
                    
                    // Without a page object, PrinterJob.print uses the Printable set earlier and
                    // honours attribs, including a file destination.
                    if (printable == null) 
                         this.job.print(attribs) ;
                    else {
                         // The service-formatted Printable flavour lets the print service call the
                         // page object itself.
                         DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE ;
                         SimpleDoc doc = new SimpleDoc(printable, flavor, null);
                         // Created on the job's current service, which is the one picked in the
                         // combo box.
                         DocPrintJob printJob = this.job.getPrintService().createPrintJob();
                         // Registered before print so that no completion event is missed.
                         PrintJobWatcher printWatcher = new PrintJobWatcher(printJob);
                         printJob.print(doc, attribs) ;
                         // Blocks this worker, not the GUI, until the job ends, so the owner's
                         // printing flag stays set until then.
                         printWatcher.waitForDone();
                    }
                }
                catch (Exception pe)
                {
                        new GarverenGUIError(
                            GarverenGUIConstants.get("str_unable_to_finish_print_lb") +
                            pe.getMessage());
                }
                finally
                {
                        if (owner != null)
                             owner.isPrinting(false);
                }
            }
	}      

    /**
     * Lets the worker block until a DocPrintJob reports an end: done is guarded by this object's
     * monitor, and the listener sets it and notifies under that lock.
     */
    class PrintJobWatcher
    {
        // set once the print job has completed, failed or been cancelled
        boolean done=false;

        PrintJobWatcher(DocPrintJob pj)
        {
            // Add a listener to the print job
            pj.addPrintJobListener(new PrintJobAdapter()
            {
                // Cancellation, completion, failure and the end of events all count as finished.
                public void printJobCanceled(PrintJobEvent pje)
                {
                    allDone();
                }
                public void printJobCompleted(PrintJobEvent pje)
                {
                    allDone();
                }
                public void printJobFailed(PrintJobEvent pje)
                {
                    allDone();
                }
                public void printJobNoMoreEvents(PrintJobEvent pje)
                {
                    allDone();
                }
                void allDone()
                {
                    synchronized(PrintJobWatcher.this)
                    {
                        done=true;
                        PrintJobWatcher.this.notify();
                    }
                }
            });
        }
        /**
         * The loop returns at once if done was set before the wait and re-waits on spurious
         * wakeups; an interrupt ends the wait early and returns as if done.
         */
        public synchronized void waitForDone()
        {
            try
            {
                while(!done)
                    wait();
            }
            catch (InterruptedException e)
            {
            }
        }
    }
}
