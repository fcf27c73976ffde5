/*
 * Installs a TransferHandler on a component, along with a drop-target listener that records the
 * cursor position during a drag. On import, the recorded point and an object supplied by the
 * resolver are passed to a DropHandler. The listener writes lastMousePoint on each dragOver and
 * clears it on dragExit. importData reads and clears the point, calls the handler, and then lets
 * the default import run. canImport accepts every transfer, so each drop reaches importData.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;

import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.TooManyListenersException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class GarverenTransfer {

  /**
   * Receives the drop location in the parent's coordinates, or null if no dragOver recorded one,
   * together with the resolver's object.
   */
  public interface DropHandler {

    void handle(Point point, Object component);

  }

  /**
   * Asked once per import for the object that is handed to the drop handler.
   */
  public interface TransferedComponentResolver {

    Object getComponent();

  }

  private JComponent parent;

  /**
   * Shared between the drop-target listener, which writes it, and importData, which reads and
   * clears it; it is null outside a drag over the parent.
   */
  private Point lastMousePoint;

  private DropHandler action;

  private TransferedComponentResolver resolver;

  public GarverenTransfer(JComponent parent, DropHandler action, TransferedComponentResolver resolver) {
    this.parent = parent;
    this.action = action;
    this.resolver = resolver;

    initialize();
  }

  private void initialize() {
    getClass().toString();

    // set transfer handler impl for the panel
    parent.setTransferHandler(
            new TransferHandler() {

              public void exportAsDrag(JComponent comp, InputEvent e, int action) {
                super.exportAsDrag(comp, e, action);
              }

              public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
                super.exportToClipboard(comp, clip, action);
              }

              public boolean importData(TransferSupport support) {
                return super.importData(support);
              }

              @Override
              public boolean importData(JComponent comp, Transferable t) {
                Object object = null;
                DataFlavor[] flavorlist = t.getTransferDataFlavors();
                if (flavorlist.length > 3) {
                  try {
                    object = t.getTransferData(flavorlist[3]);
                    final String sobject;
                    if (object instanceof String) {
                      sobject = (String) t.getTransferData(flavorlist[3]);
                    }
                  } catch (UnsupportedFlavorException fex) {
                    d.log(fex);
                  } catch (IOException ioex) {
                    d.log(ioex);
                  }
                }

                // Reading and then clearing the point stops a later import without a new dragOver
                // from reusing this location; the handler runs before the default import.
                Point point = lastMousePoint;
                lastMousePoint = null;
                action.handle(point, resolver.getComponent());

                return super.importData(comp, t);
              }

              /**
               * @return returning {@code true} forces {@link TransferHandler} to perform the {@link TransferHandler#importData(TransferSupport)}.
               */
              public boolean canImport(TransferSupport support) {
                // let default import the data
                return true;
              }

              public boolean canImport(JComponent comp, DataFlavor[] flavors) {
                return super.canImport(comp, flavors);
              }

              public int getSourceActions(JComponent c) {
                return super.getSourceActions(c);
              }

              public Icon getVisualRepresentation(Transferable t) {
                return super.getVisualRepresentation(t);
              }

              protected Transferable createTransferable(JComponent c) {
                return super.createTransferable(c);
              }

              protected void exportDone(JComponent source, Transferable data, int action) {
                super.exportDone(source, data, action);
              }

            });

    try {
      // track the mouse coordinate while dragging
      parent.getDropTarget().addDropTargetListener(new DropTargetListener() {
        public void dragOver(DropTargetDragEvent e) {
          // Updated on every drag-over event, so at import time it holds the last cursor position
          // over the parent.
          lastMousePoint = e.getLocation();
        }

        public void dragEnter(DropTargetDragEvent e) {
        }

        public void dragExit(DropTargetEvent e) {
          lastMousePoint = null;
        }

        public void drop(DropTargetDropEvent e) {
        }

        public void dropActionChanged(DropTargetDragEvent e) {
        }

      });
    } catch (TooManyListenersException tmlex) {
      // If the drop target refuses another listener, this is logged and the transfer handler stays
      // installed, but no point is recorded, so the drop handler receives null.
      d.log(tmlex);
    }
  }

}
