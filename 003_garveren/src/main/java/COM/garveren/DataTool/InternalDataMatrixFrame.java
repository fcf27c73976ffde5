package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.Garveren;
import COM.garveren.UI.ErrorHandler;
import COM.garveren.UI.GarverenMenu;
import COM.garveren.UI.GarverenMenuItem;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
  An internal frame on the main desktop that displays a data matrix.
*/
public class InternalDataMatrixFrame extends JInternalFrame implements DataMatrixFrame
{
  private final DataMatrix _matrix;      // the main matrix contained in this frame
  private final GarverenMenu _menu;         // the Garveren menu bar in this frame

  /**
   Constructor. Creates an internal data matrix frame.
   @param title The title in the window title bar.
  */
  public InternalDataMatrixFrame(String title)
  {
    // The four flags make the frame resizable, closable, maximizable and iconifiable.
    super(title, true, true, true, true);
    _matrix = new DataMatrix();
    _menu = new GarverenMenu();

    // Create and add components to frame
    setTitle(title);
    setJMenuBar(menu());
    setFrameIcon(new ImageIcon(ClassLoader.getSystemResource("icons/garveren.gif")));
    add(matrix());
    setSize(200, 200);
    addInternalFrameListener(new InternalFrameAdapter()
    {
      /**
         When closing a data matrix frame, make sure to delete its contained DataSet.
        @param e The window event.
       */
      public void internalFrameClosed(InternalFrameEvent e)
      {
        try
        {
          // The data set is detached from the matrix before it is deleted, so the matrix never
          // holds a deleted DataSet. A frame with no data set skips the delete.
          DataSet data = matrix().getDataSet();
          matrix().setDataSet(null);
          if (data != null) data.delete();
        }
        catch (ExceptionGarveren exception)
        {
          ErrorHandler.error(exception);
        }
      }
    });
    addInternalFrameListener(new InternalFrameAdapter()
    {
      // This frame has its own menu bar, so the main frame's bar is minimized while it is active.
      public void internalFrameActivated(InternalFrameEvent e)
      {
        Garveren.mainFrame.minimizeMenuBar();
        Garveren.mainFrame.reenableWindowsMenu();
      }
      public void internalFrameClosed(InternalFrameEvent e)
      {
        Garveren.mainFrame.removeDataMatrixFrame(InternalDataMatrixFrame.this);
        // if the frame was in the windows list, update the windows list
        if (Garveren.mainFrame.removeDataMatrixFrameFromWindowsList(InternalDataMatrixFrame.this))
        {
          Garveren.mainFrame.updateWindowsList();
        }
      }
    });

    // The constructor registers the frame on the main desktop and shows it, so Garveren.mainFrame
    // must already exist.
    Garveren.mainFrame.desktop.add(this);
    setVisible(true);
  }

  public void addDefaultMenues()
  {
    DataMatrixFrameFunctions.addDefaultMenues(this);
  }
  public DataMatrix matrix()
  {
    return _matrix;
  }
  public GarverenMenu menu()
  {
    return _menu;
  }
  /**
   * The prefix is added only once. For example, "x" becomes "Data Frame: x", "Data Frame: x" is
   * kept as is, and null gives "Data Frame".
   */
  public void setTitle(String title)
  {
    if (title == null)
      super.setTitle("Data Frame");
    else
      if (title.startsWith("Data Frame: "))
        super.setTitle(title);
      else
        super.setTitle("Data Frame: " + title);
  }
  public void mergeWith()
  {
    DataMatrixFrameFunctions.mergeWith(this);
  }

  public void addDynamicMenuItem(final IDynamicMenuItem item)
  {
    menu().addGarverenMenu(item.getTopPanelMenuName(),
      new GarverenMenuItem()
      {
        public void prepare()
        {
          // The label is read from the item each time the menu is prepared, so a renamed item
          // shows its current name.
          setLabel(item.getName());
        }
        public void clicked()
        {
          item.run();
        }
      });
  }
}
