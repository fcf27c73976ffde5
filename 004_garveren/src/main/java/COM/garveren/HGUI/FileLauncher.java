/*
 * Shows a modal dialog that opens one file, either with an application the user names or with the
 * platform's default handler. Default applications are kept per file extension in a single
 * preferences string of "app;ext" entries joined by commas. The constructors first derive the
 * extension and prefill the application field from that string, then build and show the dialog.
 * Open, or Enter in the field, saves the field as the default for the extension and then launches
 * the file. Select picks an application through a file chooser, and Clear wipes the stored
 * defaults for every extension.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 *
 * A class which allows the user to launch a file.
 * When a file is launched, the operating system determines
 * which application is needed to open the given filetype.
 *  
 */
public class FileLauncher extends JDialog {
   /**
    * Stored form, for example "/opt/viewer;.png,/opt/player;.mp4": entries are split on the comma,
    * then application and extension are split on the semicolon.
    */
   private final String appSeparator = ",";
   private final String extSeparator = ";";
   private GarverenGUIFrame guiFrame;
   
   private JPanel mainPanel;
   private File file = null;
   /**
    * The extension includes its leading dot and is lower-cased, for example ".png". It is null
    * when getExtension finds none.
    */
   private String ext = "";
   private JTextField appField;
   JButton open;
   private String osName = System.getProperty("os.name").toLowerCase();
   
   
   /**
    * initializeDefaults must run before initialize, which uses ext and appField. Because the
    * dialog is modal and initialize calls setVisible(true), the constructor returns only after the
    * dialog is closed.
    */
   public FileLauncher(Frame parent, GarverenGUIFrame guiFrame, File file) {
      super(parent, GarverenGUIConstants.get("Launcher_Title")  , true);
      this.file = file;
      this.guiFrame = guiFrame;
      initializeDefaults();
      initialize(parent);
   }
   
   public FileLauncher(java.awt.Dialog newParent, GarverenGUIFrame guiFrame, File file) {
      super(newParent, GarverenGUIConstants.get("Launcher_Title")  , true);
      this.file = file;
      this.guiFrame = guiFrame;
      initializeDefaults();
      initialize(newParent);
   }
  
   /**
    * Only text longer than one character counts as a default application, so an empty or
    * one-character field reports false.
    */
   private boolean hasDefault () {
      String tmp = appField.getText();
      if (tmp != null) {
         
         if (tmp.length() > 1)
            return true;
         else 
            return false;
      }
      else
         return false;
   }
   private void initialize(Component parent) {
      mainPanel = new JPanel(new BorderLayout(5, 5));
      mainPanel.setBorder(BorderFactory.createTitledBorder(file.getName()));
      open = new JButton(GarverenGUIConstants.get("Launcher_Open"));
      open.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The field is stored as the default before launching, so the choice persists even if
            // the launch fails.
            setDefaultApplication(appField.getText());
            launchFile();
         }
      });
      JButton select = new JButton(GarverenGUIConstants.get("Launcher_Select"));
      select.addActionListener(new ApplicationListener());
      
      JButton cancel = new JButton(GarverenGUIConstants.get("Launcher_Close"));
      cancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dispose();
         }
      });
      
      
      JButton clear = new JButton(GarverenGUIConstants.get("Launcher_Clear"));
      clear.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Clears the defaults of all extensions, not only the current one.
            guiFrame.preferences.defaultapplications = "";
            appField.setText("");
         }
      });
      
      JPanel tmpPanel = new JPanel(new GridLayout(1, 3));
      tmpPanel.add(open);
      tmpPanel.add(cancel);
      JPanel panel = new JPanel(new BorderLayout(5,5));
      panel.add(tmpPanel, BorderLayout.EAST);
      panel.add(clear, BorderLayout.WEST);
      panel.add(new JSeparator(), BorderLayout.NORTH);
      
      mainPanel.add(panel, BorderLayout.SOUTH);
      
      appField.addKeyListener(new ReturnKeyListener());
      JPanel defaultAppPanel = new JPanel(new BorderLayout(5, 5));
      
      /* Create dependent string */
      String osName = System.getProperty("os.name").toLowerCase();
      
      // On Windows the extension-specific message is replaced by a generic one.
      String display = GarverenGUIConstants.get("Launcher_msg2", new String[]{ext} );
      
      if (osName.indexOf("windows") > -1) { 
         display =  GarverenGUIConstants.get("Launcher_msg1");
      }
      
      defaultAppPanel.add(new JLabel(display), BorderLayout.NORTH);
      defaultAppPanel.add(appField, BorderLayout.CENTER);
      defaultAppPanel.add(select, BorderLayout.EAST);
      
      JPanel tmpPanel2 = new JPanel(new BorderLayout());
      
      tmpPanel2.add(defaultAppPanel, BorderLayout.NORTH);
      mainPanel.add(tmpPanel2);
      setLayout(new GridLayout(1,1));
      getContentPane().add(mainPanel);
      
      // Packs and centers the dialog before showing it. setVisible blocks here until the modal
      // dialog is closed.
      pack();
      GarverenGUIUtils.centerComponent(parent, this);
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setResizable(false);
      setVisible(true);
   }
   
   private void initializeDefaults() {
      ext = getExtension(file);
      // The field shows empty when no default is stored for this extension.
      appField = new JTextField(getDefaultApplication(), 25);
   }
   
   /**
    * Returns the application of the first entry whose extension equals ext, or null. Entries that
    * do not split into exactly two parts are skipped. With "/opt/viewer;.png" and ext ".png", it
    * returns "/opt/viewer".
    */
   private String getDefaultApplication() {
      String tmp = this.guiFrame.preferences.defaultapplications;
      if (tmp != null && ext != null) {
         String[] apps = tmp.split(appSeparator);
         for(String app : apps ) {             
            String[] e = app.split(extSeparator);
            if (e.length == 2)
               if (e[1].equals(ext))
                  return e[0];
         }
         return null;
      }  
      else
         return null;
   }
   
   /**
    * Rebuilds the stored string, replacing the application of every entry for ext and keeping the
    * others. Entries without two parts are dropped. With "/opt/a;.png,/opt/b;.txt", ext ".txt" and
    * "/opt/c", the result is "/opt/a;.png,/opt/c;.txt". With ext ".pdf", ",/opt/c;.pdf" is
    * appended instead. A stored string of at most one character is replaced by "application;ext".
    */
   private void setDefaultApplication(String application) {
      String res = "";
      String tmp = this.guiFrame.preferences.defaultapplications;
      boolean overwritten = false;
      if (tmp != null && ext != null && tmp.length() > 1) {
         String[] apps = tmp.split(appSeparator);
         for(String ap : apps ) {
            String[] e = ap.split(extSeparator);
            if (e.length > 1) {
               if (e[1].equals(ext)) {
                  e[0] = application;
                  appField.setText(application);
                  overwritten = true;
               }
               res += appSeparator + e[0]+extSeparator+e[1];
               // Each kept entry is prefixed with a comma, so the comma before the first one is
               // removed.
               if (res.startsWith(","))
                  res = res.substring(1);
            }
         }
         if (!overwritten)
            res += appSeparator + application+extSeparator+ext;
         this.guiFrame.preferences.defaultapplications = res;
      }
      else
         if (ext != null) {
            this.guiFrame.preferences.defaultapplications = application+extSeparator+ext;
            appField.setText(application);
         }
   }
   
   /**
    * Takes the text from the last dot onward, lower-cased: "report.PDF" gives ".pdf" and
    * "a.tar.gz" gives ".gz". A dot at position zero, as in ".profile", or at the end of the name
    * gives null.
    */
   public String getExtension(File f) {
      String ext = null;
      String s = f.getName();
      int i = s.lastIndexOf('.');
      
      if (i > 0 &&  i < s.length() - 1) {
         ext = s.substring(i).toLowerCase();
      }
      return ext;
   }
   
   /**
    * On Windows, the file opens with the named application if one is set, otherwise through the
    * desktop's default handler. Elsewhere a named application is required, or an error is shown
    * and the dialog stays open. Any exception is reported as an inability to open the file.
    */
   private void launchFile() {
      try {        
         String osName = System.getProperty("os.name").toLowerCase();
         
         if (osName.indexOf("windows") > -1) {
            if (hasDefault()) {
               String[] ar = {appField.getText(), this.file.getPath() };
               Runtime.getRuntime().exec(ar);
            }
            else {
               java.awt.Desktop.getDesktop().open(file);
            }
            dispose();
         }
         else {
            
            if (hasDefault()) {               
               // True for every OS name without "mac", so the next branch, which uses "open -a",
               // is reached only on macOS.
               if (osName.indexOf("linux") > -1 || osName.indexOf("mac") < 0) {
                  String[] ar = {appField.getText(), this.file.getPath() };
                  Runtime.getRuntime().exec(ar);
                  dispose();
               }
               else  if (osName.indexOf("mac") > -1) {                  
                  String[] ar = {"open", "-a", appField.getText(), file.getPath() };
                  Runtime.getRuntime().exec(ar);
                  dispose();
               }  
            }
            else {
               new GarverenGUIError(GarverenGUIConstants.get("str_please_specify_default_application", new String[]{ext}));
            }             
         }
      }catch(Exception e) {
         new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_open_file", new String[]{file.getName()}));
      }
      
   }
   
   /**
    * Starts the chooser at the current field path when one is set. The chosen file becomes the
    * default for this extension and is written into the field, but nothing is launched.
    */
   class ApplicationListener implements ActionListener {
      String defaults = "";
      File application = new File("");
      
      public void actionPerformed(ActionEvent e) {
         String p = "";
         if (hasDefault())
            p = appField.getText();
         File tmp = new File(p);
         GarverenFileLoader chooser = new GarverenFileLoader(GarverenFileLoader.ALL_FILES, tmp, JFileChooser.FILES_ONLY);
         int returnVal = chooser.showDialog(FileLauncher.this);
         if(returnVal == JFileChooser.APPROVE_OPTION) {
            application = chooser.getSelectedFile();
            if (application != null) {
               setDefaultApplication(application.getPath());
            }
         }
      }
   }
   
   /**
    * Enter in the application field acts like the Open button.
    */
   class ReturnKeyListener extends KeyAdapter {
      public void keyTyped(KeyEvent eve) {
         JTextField tb = (JTextField)(eve.getSource());
         if (eve.getKeyChar() == KeyEvent.VK_ENTER ) {
            setDefaultApplication(tb.getText());
            launchFile();
            eve.consume ();
         }
      }
   }
}
