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

/**
 * A convenience class to define and deploy drag-and-drop like functionality to
 * other UI elements
 */
public class GarverenTransfer {
	/**
	 * The parent component
	 */
	private JComponent parent;

	/**
	 * Keeps track of the last know mouse position
	 */
	private Point lastMousePoint;

	/**
	 * The callback action to perform
	 */
	private DropHandler action;

	/**
	 * Resolves the transferred component
	 */
	private TransferedComponentResolver resolver;

	/**
	 * Initiates the transfer handler with a class that will handle the action
	 * 
	 * @param parent
	 *            the parent component
	 * @param action
	 *            the class that will handle the transfer action
	 * @param resolver
	 *            the class that resolves the transferred component
	 */
	public GarverenTransfer(JComponent parent, DropHandler action,
			TransferedComponentResolver resolver) {
		// The constructor installs the handler right away, so the component accepts drops as soon
		// as this object is created.
		this.parent = parent;
		this.action = action;
		this.resolver = resolver;
		initialize();
	}

	/**
	 * Sets up the drop handler.
	 */
	private void initialize() {
		this.getClass().toString();
		TransferHandler transferHandler = new TransferHandler() {
			public void exportAsDrag(JComponent comp, InputEvent e, int action) {
				super.exportAsDrag(comp, e, action);
			}

			public void exportToClipboard(JComponent comp,
					Clipboard clip, int action)
					throws IllegalStateException {
				super.exportToClipboard(comp, clip, action);
			}

			// The default implementation passes component drops on to importData(JComponent,
			// Transferable) below, which is where the callback runs.
			public boolean importData(TransferSupport support) {
				return super.importData(support);
			}

			public boolean importData(JComponent comp, Transferable t) {
				Object target = null;
				DataFlavor flavors[] = t.getTransferDataFlavors();
				if (flavors.length > 3) {
					try {
						Object data = t.getTransferData(flavors[3]);
						if (data instanceof String) {
							String source = (String) t
									.getTransferData(flavors[3]);
						}
					} catch (UnsupportedFlavorException e) {
						d.log(e);
					} catch (IOException e) {
						d.log(e);
					}
				}
				// The callback runs before the default import and whether or not that import
				// succeeds. The point is the last one seen by dragOver, so it is null if no
				// dragOver arrived. The resolver is asked for its entity at drop time.
				action.handle(lastMousePoint, resolver.getComponent());
				return super.importData(comp, t);
			}

			// Every drop is accepted whatever its flavors, so the callback runs for any dragged
			// data.
			public boolean canImport(TransferSupport support) {
				return true;
			}

			public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
				return super.canImport(comp, transferFlavors);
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

			protected void exportDone(JComponent source, Transferable data,
					int action) {
				super.exportDone(source, data, action);
			}
		};

		// This must run before the listener is added, because setting a TransferHandler is what
		// gives the component the drop target used next.
		parent.setTransferHandler(transferHandler);

		try {
			(parent.getDropTarget()).addDropTargetListener(new DropTargetListener() {
				public void dragEnter(DropTargetDragEvent e) {
				}

				public void dragExit(DropTargetEvent e) {
				}

				public void dragOver(DropTargetDragEvent e) {
					// This is the only place the drop point is updated. It is in the parent's
					// coordinates.
					lastMousePoint = e.getLocation();
				}

				public void drop(DropTargetDropEvent e) {
				}

				public void dropActionChanged(DropTargetDragEvent e) {
				}
			});
		} catch (TooManyListenersException e) {
			// If the listener cannot be added, the drop point is never set.
			d.log(e);
		}
	}

	/**
	 * The drop handler definition.
	 */
	public interface DropHandler {
		/**
		 * Call back method for the handler
		 * 
		 * @param dropPoint
		 *            the location dropped
		 * @param component
		 *            the entity dropped over
		 */
		void handle(Point dropPoint, Object component);
	}

	/**
	 * Used to resolve the entity associated with the transfered component.
	 */
	public interface TransferedComponentResolver {
		Object getComponent();
	}

}
