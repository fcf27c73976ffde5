/*
 * Wraps the transfer handler that the tree had when this object was built and forwards every
 * clipboard, import, drag-action and icon request to it unchanged. Clipboard, drag and drop
 * behaviour therefore stays that of the wrapped handler. The only addition is in canImport, which
 * prints the transfer details to standard output first.
 */
package COM.garveren.HGUI.ProjectExplorer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;

public class OldProjectTreeTransferHandler extends TransferHandler {
	
	
	
	private TransferHandler originalHandler;
	
	public OldProjectTreeTransferHandler(JTree tree) {
		// The handler is read only once, here, so the wrapper must be built while the tree still
		// holds the handler it should wrap.
		originalHandler=tree.getTransferHandler();
	}

	@Override
	public void exportToClipboard(JComponent c, Clipboard clip, int action)
			throws IllegalStateException {
		originalHandler.exportToClipboard(c, clip, action);
	}

	@Override
	public boolean importData(TransferSupport support) {
		return originalHandler.importData(support);
	}

	@Override
	public boolean importData(JComponent comp, Transferable t) {
		return originalHandler.importData(comp, t);
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// Prints the support object, its drop action and its target component each time a drop is
		// tested, then leaves the decision to the wrapped handler.
		System.out.println(support);
		System.out.println(support.getDropAction());
		System.out.println(support.getComponent());
		return originalHandler.canImport(support);
	}

	@Override
	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		return originalHandler.canImport(c, flavors);
	}

	@Override
	public int getSourceActions(JComponent c) {
		return originalHandler.getSourceActions(c);
	}

	@Override
	public Icon getVisualRepresentation(Transferable t) {
		return originalHandler.getVisualRepresentation(t);
	}
	

}
