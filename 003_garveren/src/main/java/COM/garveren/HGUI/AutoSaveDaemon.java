package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import javax.swing.JOptionPane;

/** Autosaves the open networks at a selected interval. */
public class AutoSaveDaemon extends Thread {

    /* The autosave interval is expressed in minutes. The pollInterval
       directive handles the case where the autosave preferences is changed
       from e.g. 1 min to 5 min while the thread is asleep. */
    private final static double pollInterval=1;
    
    /** Create a new autosave thread. The thread is set as daemon, so it will 
     *  exit when only daemon Threads remain, i.e. the application is ready to exit.
     */
    public AutoSaveDaemon() {
        setDaemon(true);
    }
    
    /** Scan through all known nets and save them if they contain unsaved changes. */
    private void saveAllUnsavedFiles() throws ExceptionGarveren {
        
        GarverenNetworkFrame nets[]=Garveren.mainFrame.getAllNetworkFrames();
        
        Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("MISCELLANEOUS_Autosaving"));
        for (int i=0;i<nets.length;i++) {
            GarverenNetworkFrame net=nets[i];
            if (net.getNetworkPanel().containsUnsavedChanges()) {
                String filename=Garveren.mainFrame.getUserHome()+net.getTitle()+"_AUTOSAVED.net";
                if (!Platform.viewer) {
                    try {
                        net.getNetworkPanel().getHome().saveAsNet(filename);
                    } catch (ExceptionGarveren e) {
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_autosave_ARG0",new String[]{ e.getMessage()}));
                    }
                }
            }
        }
        Garveren.mainFrame.statusBar.clear();
    }
    
    public void run() {
        boolean exit=false;
        try {
            while (!exit) {
                // Loop from 0 to the requested autosave interval.
                // Sleep the daemon thread 1 min. between each iteration as
                // compared to Thread.sleep(1000*60*Garveren.mainFrame.preferences.autosave);
                // so the thread can react to changes in the preferences.
                for (double i=0;i<Garveren.mainFrame.preferences.autosave;i+=pollInterval) {
                    sleep((long)(1000*60*pollInterval)); //sleep 1 minute
                }
                if (Garveren.mainFrame.preferences.autosave==0) {
                    exit=true;
                }
                if (!exit) {
                    saveAllUnsavedFiles();
                }
            }
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_autosave_ARG0",new String[]{ e.getMessage()}));
        } catch (Exception e) {
            Garveren.mainFrame.preferences.autosave=0;
            JOptionPane.showMessageDialog(Garveren.mainFrame,
                    GarverenGUIConstants.get("str_autosave_failed")+"\n"+
                    GarverenGUIConstants.get("str_autosaving_will_be_disabled"),
                    GarverenGUIConstants.get("str_autosave_failed"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }
}
