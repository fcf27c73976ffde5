/*
 * Shows a modal print dialog for one kind of output per call (a network view, node tables, node
 * probabilities, a junction tree, a component tree or plain text) and then prints it on a
 * background thread. The constructor builds the shared General tab (printer choice, file
 * destination, page setup, name and date options) and the Cancel, Preview and Print buttons. Each
 * print method then adds its own option tab, wires Preview to a page object of the matching kind,
 * and calls setVisible, which blocks because the dialog is modal. When that call returns, printing
 * goes ahead only if the Print button cleared cancelled: the options are turned into a page, a
 * file destination may be added to the shared attribute set, and PrintThread sends the job. The
 * attribute set that the page setup dialog edits is also what setupPaper, getFittingFactor and the
 * page-count labels read to size the page.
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
 * Each instance serves a single print request. Its PrintThread is created once in the constructor,
 * and a Java thread can be started only once.
 */
public class Printer extends JDialog {
    /**
     * Print services found when the dialog is built. The combo box model is made from this same
     * array, so a combo index is also an index into it.
     */
    private PrintService[] services;
    /**
     * Starting directory for the file chooser. When it is null, JFileChooser opens in its default
     * directory.
     */
    private File file;
    private GarverenGUIFrame frame;
    private static final int BASELINE_TOP = 1;
    private static final int BASELINE_MIDDLE = 2;
    private static final int BASELINE_BOTTOM = 3;
    /**
     * Starts true and is set false only by the Print button. Closing the dialog with Cancel or the
     * window's close control leaves the request cancelled, so nothing is printed.
     */
    boolean cancelled = true;
    /**
     * Worker that runs the print after the dialog closes. A setup call must give it the job,
     * attributes and owner before start.
     */
    private PrintThread thread;
    /**
     * PrinterJob shared by the printer combo box, page setup, previews, page sizing and the final
     * print. Its service follows the combo selection.
     */
    private PrinterJob print;
    /**
     * Request attributes shared by page setup, setupPaper, the fitting and page-count code, and
     * the final print call. fillInAttributes adds the file destination here.
     */
    PrintRequestAttributeSet attribs;
    private NetworkPanel network;
    /**
     * Junction tree being printed. printJunctionTree stores a newly built tree here, not the one
     * it is given.
     */
    JunctionTree jt;
    ComponentTree ct;
    /**
     * Header name for text printing, taken from the owner's title when printText is called.
     */
    String textToPrint;
    String title;

    private JTabbedPane tabs;
    private JButton printNow;
    private JButton cancel;
    private JButton preview;
    private JButton selectFile;
    private JButton pageSetup;
    private JCheckBox destFile;
    private JComboBox printers;
    private JTextField fileName;
    private JCheckBox printName;
    private JCheckBox printDate;

  public Printer(GarverenGUIFrame frame) {
    // The third argument makes the dialog modal. Every print method relies on this: its
    // setVisible(true) returns only once the dialog is hidden or disposed.
    super(frame, GarverenGUIConstants.get("MISCELLANEOUS_Print_network"), true);
    this.frame = frame;
    services = null;
    attribs = new HashPrintRequestAttributeSet();
    createDialog();
    // One worker per dialog. A second print through the same Printer would try to start this
    // thread again, which a Java thread does not allow.
    this.thread = new PrintThread();
  }


    /**
     * Print the current view of the network.
     *
     */
  public void printNetwork(NetworkPanel network) {
      // Flow shared by the print methods: add the option tab, add a Preview listener, block on the
      // modal dialog, then print unless cancelled.
      setTitle(GarverenGUIConstants.get("MISCELLANEOUS_Print_network"));
      this.network = network;

      // The network tab reads this.network, so it must be assigned first. The tab also creates the
      // scaleFactor, fitToPage and occupy widgets that the preview and print steps read.
      tabs.add(createNetworkTab(),GarverenGUIConstants.get("PRINTER_Network"));

      // When the network has no project frame, the name option is cleared and disabled.
      if (this.network.projectFrame==null) {
          printName.setEnabled(false);
          printName.setSelected(false);
      }
      // Adding an action listener to the preview button
      preview.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              // The paper is rebuilt from the page setup attributes on every preview, so the
              // preview follows the latest Page setup choice.
              PageFormat format = print.defaultPage();
              setupPaper(format,attribs);
              // The spinner holds a whole percentage. For example, 75 becomes a factor of 0.75 for
              // the page.
              PrintPreview pp = new PrintPreview(Printer.this,format,
                                                 new NetworkPage(network,printName.isSelected(),
                                                                 printDate.isSelected(),
                                                                 ((Integer)scaleFactor.getValue()).intValue()/100.,
                                                                 fitToPage.isSelected()));
              pp.pack();
              GarverenGUIUtils.placeNextTo(Printer.this,pp);
              pp.setVisible(true);
              // A preview result of 1 disposes this dialog, which ends the modal wait below.
              // Printing then happens only if cancelled has been cleared by that time.
              if (pp.getResult()==1)
                  dispose();
          }
      });

      pack();
      // Blocks here until Print, Cancel, the window close or a preview result ends the dialog.
      setVisible(true);

      // Cancelled requests return without touching the job or the attribute set.
      if (cancelled)
          return;

      try {
          // Adds a file destination only when File is checked; otherwise the selected print
          // service receives the job.
          fillInAttributes(attribs);
          NetworkPage page;
          // The page is also kept in a local, because this flow gives it to the thread, which
          // prints it through a DocPrintJob rather than through PrinterJob.print.
          print.setPrintable(page=new NetworkPage(network,printName.isSelected(),printDate.isSelected(),
                                                  ((Integer)scaleFactor.getValue()).intValue()/100.,
                                                  fitToPage.isSelected()));
          // The four-argument setup hands the page to the thread, so run takes its DocPrintJob
          // branch and waits for the job to end.
          thread.setup(print,attribs,network.projectFrame,page);
          thread.start();
      }
      catch (Exception exc) {
          // Catch the exception
          new GarverenGUIError(exc);
      }

  }

  /**
   * Same flow as printNetwork, but with the table tab and a NodeTablePage. The radio buttons
   * become a code: 0 for all tables, 1 for the selected ones, 2 for the open ones.
   */
  public void printTable(NetworkPanel network) {
      setTitle(GarverenGUIConstants.get("MISCELLANEOUS_Print_tables"));
      this.network = network;

      tabs.add(createTableTab(),GarverenGUIConstants.get("PRINTER_Tables"));

      if (this.network.projectFrame==null) {
          printName.setEnabled(false);
          printName.setSelected(false);
      }
      // Adding an action listener to the preview button
      preview.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              // This local shadows the print field, which is why the job is reached as
              // Printer.this.print in this listener.
              int print;
              // With three buttons in one group, exactly one code is chosen. Example: if only Open
              // is selected, the first two tests fail and the code is 2.
              if (printAll.isSelected())
                  print=0;
              else if (printSelected.isSelected())
                  print=1;
              else
                  print=2;
              PageFormat format = Printer.this.print.defaultPage();
              setupPaper(format,attribs);
              PrintPreview pp = new PrintPreview(Printer.this,format,
                                                 new NodeTablePage(network,print,
                                                                   printName.isSelected(),
                                                                   printDate.isSelected(),
                                                                   ((Integer)scaleFactor.getValue()).intValue()/100.));
              pp.pack();
              GarverenGUIUtils.placeNextTo(Printer.this,pp);
              pp.setVisible(true);
              if (pp.getResult()==1)
                  dispose();
          }
      });

      setVisible(true);

      if (cancelled)
          return;

      try {
          fillInAttributes(attribs);
          // Recomputed from the radio buttons as they stood when the dialog closed, using the same
          // 0/1/2 codes as the preview.
          final int print;
          if (printAll.isSelected())
              print=0;
          else if (printSelected.isSelected())
              print=1;
          else
              print=2;

          Printer.this.print.setPrintable(new NodeTablePage(network,print,
                                                            printName.isSelected(),
                                                            printDate.isSelected(),
                                                            ((Integer)scaleFactor.getValue()).intValue()/100.));
          // The three-argument setup is used because the page is already set on the PrinterJob, so
          // the thread prints through job.print.
          thread.setup(Printer.this.print,attribs,Printer.this.network.projectFrame);
          thread.start();
      }
      catch (Exception exc) {
          // Catch the exception
          new GarverenGUIError(exc);
      }

  }


  /**
   * Prints node probabilities. Unlike the table flow there is no scale spinner, and the page gets
   * only a boolean: true for all nodes, false for the selected ones.
   */
  public void printProbabilities(NetworkPanel network) {
        setTitle(GarverenGUIConstants.get("MISCELLANEOUS_Print_tables"));

      this.network = network;
      tabs.add(createProbabilitiesTab(), GarverenGUIConstants.get("PRINTER_Probabilities"));


      if (this.network.projectFrame==null) {
          printName.setEnabled(false);
          printName.setSelected(false);
      }

      preview.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              PageFormat format = Printer.this.print.defaultPage();
              setupPaper(format, attribs);
              // The page is built fresh for each preview from the current check boxes, so toggling
              // options between previews takes effect.
              PrintPreview pp = new PrintPreview(Printer.this, format,
                                                 new NodeProbabilitiesPage(
                                                      network,
                                                      Printer.this.printAll.isSelected(),
                                                      printName.isSelected(),
                                                      printDate.isSelected()));
              pp.pack();
              GarverenGUIUtils.placeNextTo(Printer.this, pp);
              pp.setVisible(true);
              if (pp.getResult() == 1) {
                  dispose();
              }
          }
      }
      );

      // Blocks until the dialog closes; the printAll choice is read only after that.
      setVisible(true);

      if (this.cancelled) {
          return;
      }

      try {
          fillInAttributes(attribs);
          // Uses the same arguments as the preview, read again after the dialog closed.
          Printer.this.print.setPrintable(new NodeProbabilitiesPage(network,
                  Printer.this.printAll.isSelected(),
                  printName.isSelected(),
                  printDate.isSelected()));
          thread.setup(print, attribs, Printer.this.network.projectFrame);
          thread.start();
      }
      catch (Exception exc) {
          new GarverenGUIError(exc);
      }

    }

    /**
     * Builds a new JunctionTree from the given tree's API tree and index. The scale set through
     * the spinner (setScaleFactor) therefore changes this new object, not the tree passed in. The
     * owner passed here is marked as printing while the thread runs.
     */
    public void printJunctionTree(JunctionTree jt, GarverenProjectFrame owner) throws ExceptionGarveren {
        setTitle(GarverenGUIConstants.get("MENU_FILE_Print_JunctionTree"));
        // Must be assigned before the tab is built, because createJunctionTreeTab measures and
        // later rescales this object.
        this.jt = new JunctionTree(jt.getAPIJunctionTree(), jt.getIndex(), true);

        tabs.add(createJunctionTreeTab(this.jt),GarverenGUIConstants.get("PRINTER_Print_Junction_tree"));

        // Adding an action listener to the preview button
        preview.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PageFormat format = print.defaultPage();
                setupPaper(format,attribs);
                // Building the page can throw. Failures are shown with their message so the
                // exception does not escape the listener.
                try {
                    PrintPreview pp = new PrintPreview(Printer.this,format,
                                                       new JunctionTreePage(Printer.this.jt,printName.isSelected(),
                                                                            printDate.isSelected(),
                                                                            ((Integer)scaleFactor.getValue()).intValue()/100.,
                                                                            fitToPage.isSelected(),""));
                    pp.pack();
                    GarverenGUIUtils.placeNextTo(Printer.this,pp);
                    pp.setVisible(true);
                    if (pp.getResult()==1)
                        dispose();
                }
                catch (Exception exc) {
                    // Catch the exception
                  new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_show_preview_")+exc.getMessage());
                }
            }
        });

       setVisible(true);

        if (cancelled)
            return;

        try {
            fillInAttributes(attribs);
            // Uses the scale and fit settings as they stood when the dialog closed.
            print.setPrintable(new JunctionTreePage(this.jt,printName.isSelected(),
                                                    printDate.isSelected(),
                                                    ((Integer)scaleFactor.getValue()).intValue()/100.,
                                                    fitToPage.isSelected(),""));
            // Three-argument setup: the page is on the PrinterJob, and the owner given by the
            // caller is flagged while printing.
            thread.setup(print,attribs,owner);
            thread.start();
        }
        catch (Exception exc) {
            // Catch the exception
            new GarverenGUIError(exc);
        }
    }


    /**
     * Unlike printJunctionTree, this uses the given tree directly, so moving the scale spinner
     * calls setScaleFactor on the caller's ComponentTree.
     */
    public void printComponentTree(ComponentTree ct, GarverenProjectFrame owner) throws ExceptionGarveren {
      setTitle(GarverenGUIConstants.get("MENU_FILE_Print_ComponentTree"));
      // Must be set before the tab is built; the preview and print steps read ct.
      this.ct=ct;
      tabs.add(createComponentTreeTab(this.ct), GarverenGUIConstants.get("PRINTER_Print_Component_tree"));

      // Adding an action listener to the preview button
      preview.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              PageFormat format = print.defaultPage();
              setupPaper(format,attribs);
              try {
                  PrintPreview pp = new PrintPreview(Printer.this,format,
                                                     new ComponentTreePage(ct,printName.isSelected(),
                                                                           printDate.isSelected(),
                                                                           ((Integer)scaleFactor.getValue()).intValue()/100.,
                                                                           fitToPage.isSelected(),""));
                  pp.pack();
                  GarverenGUIUtils.placeNextTo(Printer.this,pp);
                  pp.setVisible(true);
                  if (pp.getResult()==1)
                      dispose();
              }
              catch (Exception exc) {
                  // Catch the exception
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_show_preview_")+exc.getMessage());
              }
          }
      });

      setVisible(true);

      if (cancelled)
          return;

      // Any failure while adding attributes, setting the page or starting the thread is shown
      // through GarverenGUIError rather than thrown.
      try {
          fillInAttributes(attribs);
          print.setPrintable(new ComponentTreePage(ct,printName.isSelected(),
                                                   printDate.isSelected(),
                                                   ((Integer)scaleFactor.getValue()).intValue()/100.,
                                                   fitToPage.isSelected(),""));
          thread.setup(print,attribs,owner);
          thread.start();
      }
      catch (Exception exc) {
          // Catch the exception
          new GarverenGUIError(exc);
      }
  }
  /**
   * Adds no option tab, so only the General settings apply.
   */
  public void printText(String text, GarverenProjectFrame owner) throws ExceptionGarveren {
    setTitle(GarverenGUIConstants.get("LOG_VIEW_Print_Log"));
    this.textToPrint=text;
    // The title is captured now. It is printed as the header name only when Print name is checked;
    // otherwise null is passed.
    title = owner.getTitle();
    // Adding an action listener to the preview button
    preview.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        PageFormat format = print.defaultPage();
        setupPaper(format, attribs);
        // The same TextPage arguments are used for the final print, so the preview matches what is
        // sent.
        PrintPreview pp = new PrintPreview(Printer.this, format,
                                           new TextPage(textToPrint,printName.isSelected() ? title : null,
                                                        printDate.isSelected()));
        pp.pack();
        GarverenGUIUtils.placeNextTo(Printer.this, pp);
        pp.setVisible(true);
        if (pp.getResult() == 1) {
          dispose();
        }
      }
    });

    setVisible(true);

    if (cancelled) {
      return;
    }

    try {
      fillInAttributes(attribs);
      print.setPrintable(new TextPage(textToPrint, printName.isSelected() ? title : null,
                                      printDate.isSelected()));
      thread.setup(print, attribs, owner);
      thread.start();
    }
    catch (Exception exc) {
      // Catch the exception
      new GarverenGUIError(exc);
    }
  }

    /**
     * Maps the page setup's printable area onto a Paper in points (72 per inch), with equal
     * margins on both sides of each axis. Example: an area of x=0.5, y=0.5, w=7.5, h=10 inches
     * gives an imageable area of 36, 36, 540, 720 and a paper of 72*(1+7.5)=612 by 72*(1+10)=792
     * points. Without a MediaPrintableArea attribute, the format keeps the job's default paper.
     */
    private void setupPaper(PageFormat format, PrintRequestAttributeSet attribs) {

        MediaPrintableArea mpa = (MediaPrintableArea)attribs.get(MediaPrintableArea.class);
        if (mpa!=null) {
            Paper paper = format.getPaper();
            float[] rect = mpa.getPrintableArea(MediaPrintableArea.INCH);
            // For either landscape orientation, x with y and width with height are swapped. The
            // example above would become 36, 36, 720, 540 on a 792 by 612 paper.
            if (attribs.get(OrientationRequested.class)==OrientationRequested.LANDSCAPE  ||
                attribs.get(OrientationRequested.class)==OrientationRequested.REVERSE_LANDSCAPE) {
                float tmp;
                tmp=rect[0];
                rect[0]=rect[1];
                rect[1]=tmp;
                tmp=rect[2];
                rect[2]=rect[3];
                rect[3]=tmp;
            }
            paper.setImageableArea(72*rect[0],72*rect[1],72*rect[2],72*rect[3]);
            // The paper size is the imageable size plus the leading margin counted twice, which
            // assumes the trailing margin equals the leading one.
            paper.setSize(72*(2*rect[0]+rect[2]),72*(2*rect[1]+rect[3]));
            format.setPaper(paper);
        }
    }

    /**
     * Builds the General tab, the bottom buttons and the PrinterJob. The option tabs are added
     * later by the print methods.
     */
    private void createDialog() {
        JPanel doc = new JPanel(new BorderLayout());
        tabs = new JTabbedPane();

        JPanel generalPanel = new JPanel(new BorderLayout());
        JPanel destinationPanel = new JPanel(new BorderLayout());
        destinationPanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("PRINTER_Destination")));
        JPanel left = new JPanel(new GridLayout(2,1));
        JPanel right = new JPanel(new GridLayout(2,1));

        // Create printers combobox
        services = PrintServiceLookup.lookupPrintServices(null, null);
        // Lookup was called with null flavor and null attributes, which asks for every installed
        // print service.
        printers = new JComboBox(new DefaultComboBoxModel(services));
        // This listener reads print, which is assigned just below. It runs only on later selection
        // changes, by which time the job exists.
        printers.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            try {
              print.setPrintService(services[printers.getSelectedIndex()]);
            }
            catch (Exception exc) {
              // Catch the exception
              new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_use_printer_lb")+exc.getMessage());
            }
          }
        }
        );
        // The job must exist before the initial service is applied below and before any listener
        // or print method uses it.
        print = PrinterJob.getPrinterJob();
        try {
          // A combo model built from a non-empty array starts with its first item selected, so the
          // job points at the first listed service. With no services the index is -1 and the job
          // keeps its default service.
          if (printers.getSelectedIndex() >= 0)
            print.setPrintService(services[printers.getSelectedIndex()]);
        }
        catch (Exception exc) {
          // Catch the exception
          new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_use_printer_lb")+exc.getMessage());
        }
        right.add(printers);
        left.add(new JLabel(GarverenGUIConstants.get("PRINTER_Printer")));


        JPanel f = new JPanel(new BorderLayout(10,10));
        destFile = new JCheckBox(GarverenGUIConstants.get("PRINTER_File"));
        destFile.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Print stays enabled unless the file destination is checked while the name is blank.
            printNow.setEnabled(!destFile.isSelected() || fileName.getText().trim().length() > 0);
          }
        }
        );

        selectFile = new JButton(GarverenGUIConstants.get("EMLearning_select_file"));
        selectFile.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The chooser only fills in the path; the file is neither created nor checked here.
            JFileChooser fc = new JFileChooser(file);
            fc.setDialogTitle(GarverenGUIConstants.get("BUG_REPORT_SELECT_FILE"));
            int ret = fc.showDialog(Printer.this, GarverenGUIConstants.get("BUG_REPORT_Select"));
            if (ret == JFileChooser.APPROVE_OPTION) {
              // Choosing a file also switches the destination to that file.
              fileName.setText(fc.getSelectedFile().getAbsolutePath());
              printNow.setEnabled(true);
              destFile.setSelected(true);
            }
          }
        }
        );

        fileName = new JTextField(15);
        fileName.setEditable(true);
        fileName.addCaretListener(new CaretListener() {
          public void caretUpdate(CaretEvent e) {
            // Any non-blank text checks File and clearing the text unchecks it, so the check box
            // follows the field on every caret move.
            if (fileName.getText().trim().length() > 0) {
              printNow.setEnabled(true);
              destFile.setSelected(true);
            }
            else {
              printNow.setEnabled(true);
              destFile.setSelected(false);
            }
          }
        }
        );

        f.add(fileName);
        f.add(selectFile, BorderLayout.EAST);

        left.add(destFile);
        right.add(f);

        pageSetup = new JButton(GarverenGUIConstants.get("PRINTER_Page_setup"));
        pageSetup.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The cross-platform page dialog edits attribs in place when confirmed. Its returned
            // PageFormat is not kept, so the sizing code reads the attributes instead.
            print.pageDialog(attribs);
          }
        }
        );

        JPanel pageSetupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pageSetupPanel.add(pageSetup);

        destinationPanel.add(left, BorderLayout.WEST);
        destinationPanel.add(right);
        destinationPanel.add(pageSetupPanel,BorderLayout.SOUTH);

        // Panel for other printing configurations
        JPanel other = new JPanel(new GridLayout(2,1));
        other.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("PRINTER_Other")));
        printName = new JCheckBox(GarverenGUIConstants.get("PRINTER_Print_name"));
        // Both header options start checked; some print methods may clear and disable the name
        // option afterwards.
        printName.setSelected(true);
        printDate = new JCheckBox(GarverenGUIConstants.get("PRINTER_Print_date"));
        printDate.setSelected(true);
        other.add(printName);
        other.add(printDate);

        JPanel p = new JPanel(new BorderLayout());
        p.add(destinationPanel, BorderLayout.NORTH);
        JPanel qq = new JPanel(new BorderLayout());
        qq.add(other, BorderLayout.NORTH);
        p.add(qq);
        // General is always the first tab; the print method adds the second.
        generalPanel.add(p);

        // Adding a tab to the tabs pane
        tabs.add(generalPanel, GarverenGUIConstants.get("PRINTER_General"));

        // Buttons at the bottom of the dialog
        JPanel button = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        printNow = new JButton(GarverenGUIConstants.get("PRINTER_Print"));
        printNow.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The only place cancelled becomes false. dispose then releases the modal setVisible
            // call in the print method that is waiting.
            cancelled = false;
            dispose();
          }
        }
        );
        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Setting true again covers the case where the value was changed by other code before
            // Cancel is pressed.
            cancelled = true;
            dispose();
          }
        }
        );
        // Preview has no listener yet. Each print method adds one that builds its own kind of
        // page.
        preview = new JButton(GarverenGUIConstants.get("str_preview"));

        button.add(cancel);
        button.add(preview);
        button.add(printNow);

        doc.add(tabs);
        doc.add(button, BorderLayout.SOUTH);

        // Adding panels to the print dialog
        setContentPane(doc);

        // Pressing Enter in the dialog triggers Print.
        getRootPane().setDefaultButton(printNow);
    }

    /**
     * True only while a fit-to-page action is writing the spinner. The spinner listener uses it to
     * tell that change from a user edit and keep Fit to page checked.
     */
    boolean inFit = false;
    /**
     * These widgets belong to whichever option tab was built last. The preview and print code
     * reads them through these fields, and some stay null for tabs that do not create them.
     */
    JSpinner scaleFactor;
    JCheckBox fitToPage;
    JCheckBox includeMonitors;
    JRadioButton printAll;
    JRadioButton printSelected;
    JRadioButton printOpen;

    JLabel occupy;

    private JPanel createNetworkTab() {
        JPanel top = new JPanel(new BorderLayout());

        includeMonitors = new JCheckBox(GarverenGUIConstants.get("PRINTER_IncludeMonitors"));
        try {
            // Monitors can be included only in run mode. If the selected project frame cannot be
            // read, the option is disabled.
            includeMonitors.setEnabled(frame.getSelectedProjectFrame().runMode);
        }
        catch (Exception e) {
            includeMonitors.setEnabled(false);
        }
        // Resets the panel so an earlier choice does not carry over; the check box starts
        // unchecked to match.
        network.setIncludeMonitors(false);
        includeMonitors.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (includeMonitors.isSelected()) {
              network.setIncludeMonitors(true);
            } else {
              network.setIncludeMonitors(false);
            }
          }
        });

        fitToPage = new JCheckBox(GarverenGUIConstants.get("PRINTER_FitToPage"));
        fitToPage.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            try {
              if (Printer.this.fitToPage.isSelected()) {
                // Gets the largest scale, no more than 100%, that fits the network's bounding box
                // on one page, and writes it as a whole percentage, truncating: 0.636 becomes 63.
                double factor = getFittingFactor(network.getBoundingBox());
                // The flag brackets setValue so the spinner's listener keeps Fit to page checked
                // for this change.
                inFit=true;
                scaleFactor.setValue(new Integer((int)(factor*100)));
                inFit=false;
                // Fitting aims at one page, so the label is set to 1x1 directly.
                occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy1")+" 1x1 "+GarverenGUIConstants.get("PRINTER_Occupy2"));
              }
            }
            catch (Exception exc) {
              new GarverenGUIError(exc);
            }
          }
        });
        // setSelected does not fire action events, so the listener above does not run here. The
        // fitted start value is computed just below instead.
        fitToPage.setSelected(true);

        int factor=100;
        try {
            // If the fit cannot be computed, the spinner starts at 100%.
            factor=(int)(getFittingFactor(network.getBoundingBox())*100);
        }
        catch (Exception e) {}
        JPanel scale = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Percentage spinner from 5 to 10000 in steps of 5, starting at the fitted value.
        scaleFactor = new JSpinner(new SpinnerNumberModel(factor,5,10000,5));
        scaleFactor.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // A user edit leaves inFit false and clears Fit to page; a change made by the fit
                // action keeps it checked.
                try {
                    // Set fitToPage checkbox
                    fitToPage.setSelected(inFit);
                    Rectangle bounds = network.getBoundingBox();

                    MediaPrintableArea mpa = (MediaPrintableArea)attribs.get(MediaPrintableArea.class);
                    int pageHeight;
                    int pageWidth;
                    if (mpa!=null) {
                        // Page size in points from the page setup area. Each inch value is cut to
                        // a whole number before multiplying by 72, so 7.5 inches counts as 504
                        // points.
                        pageHeight=((int)mpa.getHeight(MediaPrintableArea.INCH))*72;
                        pageWidth=((int)mpa.getWidth(MediaPrintableArea.INCH))*72;
                        if (attribs.get(OrientationRequested.class)==OrientationRequested.LANDSCAPE  ||
                            attribs.get(OrientationRequested.class)==OrientationRequested.REVERSE_LANDSCAPE) {
                            int tmp;
                            tmp=pageHeight;
                            pageHeight=pageWidth;
                            pageWidth=tmp;
                        }
                    }
                    else {
                        // With no page setup area, the job's default imageable size is used.
                        PageFormat pf = print.defaultPage();
                        pageHeight=(int)pf.getImageableHeight();
                        pageWidth=(int)pf.getImageableWidth();
                    }

                    double factor=((Integer)scaleFactor.getValue()).intValue()/100.;
                    // Pages needed across and down at this scale. Example: width 1200, factor 0.5
                    // and page width 540 give ceil(600/540) = 2 columns.
                    int columns=(int)Math.ceil(bounds.getWidth()*factor/pageWidth);
                    int rows=(int)Math.ceil(bounds.getHeight()*factor/pageHeight);
                    occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy1")+" "+columns+"x"+rows+" "+GarverenGUIConstants.get("PRINTER_Occupy2"));
                }
                catch (Exception exc) {
                    new GarverenGUIError(exc);
                }
            }
        });

        scale.add(new JLabel(GarverenGUIConstants.get("PRINTER_ScaleFactor")));
        scale.add(scaleFactor);
        scale.add(new JLabel(" % "));

        // occupy is created after the listeners that use it; they only read it once the user acts.
        occupy = new JLabel(GarverenGUIConstants.get("PRINTER_Occupy1")+" 1x1 "+GarverenGUIConstants.get("PRINTER_Occupy2"));

        JPanel right = new JPanel(new GridLayout(4,1));
        right.add(includeMonitors);
        right.add(fitToPage);
        right.add(scale);
        right.add(occupy);

        top.add(right,BorderLayout.NORTH);

        return top;

    }

    /**
     * Returns the scale that fits rect on one page, capped at 1 so content is never enlarged.
     * Example: a page of 504 by 720 points and a rect of 1008 by 720 give min(1, min(0.5, 1.0)) =
     * 0.5. The page size comes from the page setup area, swapped for landscape, or from the job's
     * default imageable size when there is none. PrinterException is declared for the default page
     * lookup.
     */
    private double getFittingFactor(Rectangle rect)throws PrinterException {
        MediaPrintableArea mpa = (MediaPrintableArea)attribs.get(MediaPrintableArea.class);

        int pageHeight;
        int pageWidth;
        if (mpa!=null) {
            pageHeight=((int)mpa.getHeight(MediaPrintableArea.INCH))*72;
            pageWidth=((int)mpa.getWidth(MediaPrintableArea.INCH))*72;
            if (attribs.get(OrientationRequested.class)==OrientationRequested.LANDSCAPE  ||
                attribs.get(OrientationRequested.class)==OrientationRequested.REVERSE_LANDSCAPE) {
                int tmp;
                tmp=pageHeight;
                pageHeight=pageWidth;
                pageWidth=tmp;
            }
        }
        else {
            PageFormat pf = print.defaultPage();
            pageHeight=(int)pf.getImageableHeight();
            pageWidth=(int)pf.getImageableWidth();
        }

        // A zero-width or zero-height rect makes the double division give infinity, which the min
        // calls pass over.
        return Math.min(1.,Math.min(pageWidth/rect.getWidth(),pageHeight/rect.getHeight()));
    }

    private JPanel createTableTab() {
        JPanel top = new JPanel(new BorderLayout());

        JPanel parts = new JPanel(new GridLayout(4,1));
        printAll = new JRadioButton(GarverenGUIConstants.get("PRINTER_Print_all_tables"));
        printSelected = new JRadioButton(GarverenGUIConstants.get("PRINTER_Print_selected_tables"));
        printOpen = new JRadioButton(GarverenGUIConstants.get("PRINTER_Print_open_tables"));
        ButtonGroup bg = new ButtonGroup();
        bg.add(printAll);
        bg.add(printSelected);
        bg.add(printOpen);

        // With a node selection, the selected-tables option is preselected. Without one it is
        // disabled and all tables is chosen, so code 1 cannot be picked with nothing selected.
        if (network.selectedNodes.size()>0) {
            printSelected.setSelected(true);
            printAll.setSelected(false);
            printOpen.setSelected(false);
        }
        else {
            printAll.setSelected(true);
            printSelected.setEnabled(false);
            printOpen.setSelected(false);
        }

        JPanel scale = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The table spinner starts at 100% with a 1000% ceiling and has no fit option or
        // page-count label.
        scaleFactor = new JSpinner(new SpinnerNumberModel(100,5,1000,5));

        scale.add(new JLabel(GarverenGUIConstants.get("PRINTER_ScaleFactor")));
        scale.add(scaleFactor);
        scale.add(new JLabel(" % "));


        parts.add(printAll);
        parts.add(printSelected);
        parts.add(printOpen);
        parts.add(scale);

        top.add(parts,BorderLayout.NORTH);

        return top;
    }

    private JPanel createProbabilitiesTab() {
        JPanel top = new JPanel(new BorderLayout());

        JPanel parts = new JPanel(new GridLayout(2, 1));
        printAll = new JRadioButton(GarverenGUIConstants.get(
                "PRINTER_Print_all_probabilities"));
        printSelected = new JRadioButton(GarverenGUIConstants.get(
                "PRINTER_Print_selected_probabilities"));

        ButtonGroup bg = new ButtonGroup();
        bg.add(printAll);
        bg.add(printSelected);

        // Same rule as the table tab: selected is preselected when nodes are selected, otherwise
        // it is disabled and all is chosen.
        if (network.selectedNodes.size() > 0) {
            printSelected.setSelected(true);
        }
        else {
            printAll.setSelected(true);
            printSelected.setEnabled(false);
        }

        parts.add(printAll);
        parts.add(printSelected);

        top.add(parts, BorderLayout.NORTH);

        return top;
    }

    /**
     * Junction tree size used for fitting: its bounds with the preferred size, captured once when
     * the tab is built.
     */
    private Rectangle treeBounds;
    private JunctionTree jTree;

    private JPanel createJunctionTreeTab(JunctionTree jt) {

        jTree = jt;
        // getBounds supplies the origin, but the size is replaced by the preferred size, which is
        // what the tree needs to lay itself out.
        treeBounds = jt.getBounds();
        treeBounds.setSize(jt.getPreferredSize());

        JPanel top = new JPanel(new BorderLayout());

        fitToPage = new JCheckBox(GarverenGUIConstants.get("PRINTER_FitToPage"));
        fitToPage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (fitToPage.isSelected()) {
                        double factor = getFittingFactor(treeBounds);
                        inFit = true;
                        scaleFactor.setValue(new Integer( (int) (factor * 100)));
                        inFit = false;
                        occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy3") +
                                       " 1x1 " + GarverenGUIConstants.get("PRINTER_Occupy2"));
                    }
                }
                catch (Exception exc) {
                    new GarverenGUIError(exc);
                }
            }
        });
        fitToPage.setSelected(true);

        int factor = 100;
        try {
            // The initial fit uses the size captured above; if it fails, the spinner starts at
            // 100%.
            factor = (int) (getFittingFactor(treeBounds) * 100);
        }
        catch (Exception e) {}

        JPanel scale = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Same range and step as the network spinner.
        scaleFactor = new JSpinner(new SpinnerNumberModel(factor, 5, 10000, 5));
        scaleFactor.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                try {
                    // Set fitToPage checkbox
                    fitToPage.setSelected(inFit);

                    MediaPrintableArea mpa = (MediaPrintableArea)
                                             attribs.get(MediaPrintableArea.class);
                    int pageHeight;
                    int pageWidth;
                    if (mpa != null) {
                        pageHeight = ( (int) mpa.getHeight(MediaPrintableArea.INCH)) * 72;
                        pageWidth = ( (int) mpa.getWidth(MediaPrintableArea.INCH)) * 72;
                        if (attribs.get(OrientationRequested.class) == OrientationRequested.LANDSCAPE ||
                            attribs.get(OrientationRequested.class) == OrientationRequested.REVERSE_LANDSCAPE) {
                            int tmp;
                            tmp = pageHeight;
                            pageHeight = pageWidth;
                            pageWidth = tmp;
                        }
                    }
                    else {
                        PageFormat pf = print.defaultPage();
                        pageHeight = (int) pf.getImageableHeight();
                        pageWidth = (int) pf.getImageableWidth();
                    }

                    double factor = ( (Integer) scaleFactor.getValue()).intValue() / 100.;
                    // Unlike the network tab, the tree itself is rescaled and its new preferred
                    // size measured. The page count therefore reflects the tree's own layout at
                    // that scale rather than a fixed size times the factor.
                    jTree.setScaleFactor(factor);
                    Dimension jtSize=jTree.getPreferredSize();
                    // Example: a preferred width of 1100 at this scale on 540-point pages gives
                    // ceil(2.04) = 3 columns.
                    int columns = (int) Math.ceil(jtSize.getWidth() / pageWidth);
                    int rows = (int) Math.ceil(jtSize.getHeight() / pageHeight);
                    occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy3") + " " +
                                   columns + "x" + rows + " " +
                                   GarverenGUIConstants.get("PRINTER_Occupy2"));
                }
                catch (Exception exc) {
                    new GarverenGUIError(exc);
                }
            }
        });

        scale.add(new JLabel(GarverenGUIConstants.get("PRINTER_ScaleFactor")));
        scale.add(scaleFactor);
        scale.add(new JLabel(" % "));

        occupy = new JLabel(GarverenGUIConstants.get("PRINTER_Occupy3") +
                            " 1x1 " + GarverenGUIConstants.get("PRINTER_Occupy2"));

        JPanel right = new JPanel(new GridLayout(3, 1));
        right.add(fitToPage);
        right.add(scale);
        right.add(occupy);

        top.add(right, BorderLayout.NORTH);

        return top;
    }

    private Rectangle compBounds;
    private ComponentTree cTree;
    private JPanel createComponentTreeTab(ComponentTree componentTree) {

        cTree = componentTree;
        // Fitting uses the component tree's preferred size at its origin, captured once here.
        compBounds = componentTree.getBounds();
        compBounds.setSize(componentTree.getPreferredSize());

        JPanel top = new JPanel(new BorderLayout());

        fitToPage = new JCheckBox(GarverenGUIConstants.get("PRINTER_FitToPage"));
        fitToPage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (fitToPage.isSelected()) {
                        double factor = getFittingFactor(compBounds);
                        inFit = true;
                        scaleFactor.setValue(new Integer( (int) (factor * 100)));
                        inFit = false;
                        occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy_componentTree") +
                                       " 1x1 " + GarverenGUIConstants.get("PRINTER_Occupy2"));
                    }
                }
                catch (Exception exc) {
                    new GarverenGUIError(exc);
                }
            }
        });
        fitToPage.setSelected(true);

        int factor = 100;
        try {
            factor = (int) (getFittingFactor(compBounds) * 100);
        }
        catch (Exception e) {}

        JPanel scale = new JPanel(new FlowLayout(FlowLayout.LEFT));
        scaleFactor = new JSpinner(new SpinnerNumberModel(factor, 5, 10000, 5));
        scaleFactor.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Same inFit rule as the other tabs: only a change made by the fit action keeps
                // Fit to page checked.
                try {
                    // Set fitToPage checkbox
                    fitToPage.setSelected(inFit);

                    MediaPrintableArea mpa = (MediaPrintableArea)
                                             attribs.get(MediaPrintableArea.class);
                    int pageHeight;
                    int pageWidth;
                    if (mpa != null) {
                        pageHeight = ( (int) mpa.getHeight(MediaPrintableArea.INCH)) * 72;
                        pageWidth = ( (int) mpa.getWidth(MediaPrintableArea.INCH)) * 72;
                        if (attribs.get(OrientationRequested.class) == OrientationRequested.LANDSCAPE ||
                            attribs.get(OrientationRequested.class) == OrientationRequested.REVERSE_LANDSCAPE) {
                            int tmp;
                            tmp = pageHeight;
                            pageHeight = pageWidth;
                            pageWidth = tmp;
                        }
                    }
                    else {
                        PageFormat pf = print.defaultPage();
                        pageHeight = (int) pf.getImageableHeight();
                        pageWidth = (int) pf.getImageableWidth();
                    }

                    double factor = ( (Integer) scaleFactor.getValue()).intValue() / 100.;
                    // Rescales the caller's ComponentTree itself, then measures its preferred size
                    // to count pages.
                    cTree.setScaleFactor(factor);
                    Dimension ctSize=cTree.getPreferredSize();
                    int columns = (int) Math.ceil(ctSize.getWidth() / pageWidth);
                    int rows = (int) Math.ceil(ctSize.getHeight() / pageHeight);
                    occupy.setText(GarverenGUIConstants.get("PRINTER_Occupy_componentTree") + " " +
                                   columns + "x" + rows + " " +
                                   GarverenGUIConstants.get("PRINTER_Occupy2"));
                }
                catch (Exception exc) {
                    new GarverenGUIError(exc);
                }
            }
        });

        scale.add(new JLabel(GarverenGUIConstants.get("PRINTER_ScaleFactor")));
        scale.add(scaleFactor);
        scale.add(new JLabel(" % "));

        occupy = new JLabel(GarverenGUIConstants.get("PRINTER_Occupy_componentTree") +
                            " 1x1 " + GarverenGUIConstants.get("PRINTER_Occupy2"));

        JPanel right = new JPanel(new GridLayout(3, 1));
        right.add(fitToPage);
        right.add(scale);
        right.add(occupy);

        top.add(right, BorderLayout.NORTH);

        return top;
    }

  /**
   * When File is checked, adds a Destination URI built from the typed path; File.toURI resolves a
   * relative name against the working directory. When File is unchecked, nothing is added here.
   */
  private void fillInAttributes(PrintRequestAttributeSet set) {
    if (destFile.isSelected()) {
      set.add(new Destination((new File(fileName.getText())).toURI()));
    }
  }

  /**
   * Carries one print request off the event thread. A setup call must set the fields before start.
   */
  private class PrintThread extends Thread {

    PrintRequestAttributeSet attribs;
    PrinterJob job;
    GarverenProjectFrame owner;
    Printable printable;

    public PrintThread() {
      super();
    }

      /**
       * Used by flows that have already put their page on the PrinterJob with setPrintable; they
       * rely on run's job.print branch.
       */
      protected void setup(PrinterJob job, PrintRequestAttributeSet attribs, GarverenProjectFrame owner) {
          this.job = job;
          this.attribs = attribs;
          this.owner = owner;
          printable = printable;
      }

    /**
     * Used by printNetwork. Holding the page makes run print it through a DocPrintJob from the
     * job's service.
     */
    protected void setup(PrinterJob job, PrintRequestAttributeSet attribs, GarverenProjectFrame owner, Printable printable) {
      this.job = job;
      this.attribs = attribs;
        this.owner = owner;
        this.printable = printable;
    }

    public void run() {
        try {
          // The owner is flagged as printing for the whole run and cleared in finally, even when
          // printing fails.
          if (owner!=null)
            owner.isPrinting(true);
          if (printable==null) {
              job.print(attribs);
          }
          else {
              // The service-formatted printable flavor lets the service call the page's own print
              // method.
              DocFlavor flavor= DocFlavor.SERVICE_FORMATTED.PRINTABLE;
              SimpleDoc doc = new SimpleDoc(printable,flavor,null);
              // The watcher is attached before print so that an end event fired during the call is
              // not missed.
              DocPrintJob printJob = job.getPrintService().createPrintJob();
              PrintJobWatcher pjw = new PrintJobWatcher(printJob);
              printJob.print(doc,attribs);
              // Blocks this worker until the job reports an end state, so isPrinting(false)
              // follows the end of the job rather than its submission.
              pjw.waitForDone();
          }
        }
        catch (Exception ex) {
          // Print failures are shown with their message; the finally block still clears the
          // printing flag.
          new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_finish_print_lb")+ex.getMessage());
        }
        finally {
          if (owner!=null)
            owner.isPrinting(false);
        }
    }
  }

  /**
   * Turns a DocPrintJob's end events into a blocking wait. A cancel, complete, fail or
   * no-more-events event sets done and wakes the waiter.
   */
  class PrintJobWatcher {
    boolean done = false;

    PrintJobWatcher(DocPrintJob job) {
      job.addPrintJobListener(new PrintJobAdapter() {
        public void printJobCanceled(PrintJobEvent pje) {
          allDone();
        }

        public void printJobCompleted(PrintJobEvent pje) {
          allDone();
        }

        public void printJobFailed(PrintJobEvent pje) {
          allDone();
        }

        public void printJobNoMoreEvents(PrintJobEvent pje) {
          allDone();
        }

        void allDone() {
          // Locks the watcher itself, the same monitor that waitForDone waits on, so done and
          // notify are seen together.
          synchronized (PrintJobWatcher.this) {
            done = true;
            PrintJobWatcher.this.notify();
          }
        }
      }
      );
    }

    public synchronized void waitForDone() {
      try {
        // The loop handles a job that ended before the wait began and guards against spurious
        // wakeups. An interrupt ends the wait early.
        while (!done) {
          wait();
        }
      }
      catch (InterruptedException e) {
      }
    }
  }

}
