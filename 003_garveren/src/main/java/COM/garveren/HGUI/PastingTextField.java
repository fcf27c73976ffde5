/*
 * Text field with the same Ctrl-C, Ctrl-X and Ctrl-V handling as PastingTextArea: the shortcuts
 * act on the system clipboard and all other key events go to JTextField. The released flag is
 * cleared on a non-modifier key event and reset by a key-released listener, which limits each key
 * press to one shortcut. init also installs a plain DefaultCaret in place of the caret the UI set.
 */
package COM.garveren.HGUI;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.DefaultCaret;

/**
 * This is an extended version of JTextField class which detects the Ctr-C,
 * Ctr-X and Ctrl-V key events and copies, cuts or pasts the current selection
 * from the clipboard depending on what key was pressed.
 */
public class PastingTextField extends JTextField implements ClipboardOwner{

  private static final int CUT_KEY = KeyEvent.VK_X;
  private static final int PASTE_KEY = KeyEvent.VK_V;
  private static final int COPY_KEY = KeyEvent.VK_C;

  private boolean released = true;
  private Clipboard cb;

  public PastingTextField(){
    super();
    init();
  }

  public PastingTextField(String parent){
    super(parent);
    init();
  }
  
  public PastingTextField(int cols){
    super(cols);
    init();
  }

  public PastingTextField(String parent, int cols){
    super(parent, cols);
    init();
  }

  protected void processKeyEvent(KeyEvent e){
    if (released){
      if (!KeyEvent.getKeyText(e.getKeyCode()).equals(KeyEvent.getKeyModifiersText(e.getModifiers()))){
	    released = false;
      }

      //copy
      if (e.isControlDown() && e.getKeyCode()==COPY_KEY){
        cb = getToolkit().getSystemClipboard();
        // The selection is read once, and copy does nothing when there is no selection, leaving
        // the clipboard as it was.
        String selected = getSelectedText();
        if (selected != null) cb.setContents(new StringSelection(selected), this);
      }
      //paste
      else if (e.isControlDown() && e.getKeyCode()==PASTE_KEY){
        Transferable content = cb.getContents(this);
        String text = "";
        
        try {
          // A clipboard that cannot supply a String leaves text empty, so the paste just deletes
          // the selection.
          text = (String) content.getTransferData(new DataFlavor(String.class,null));
          
        }catch (Exception ex){}
        
        replaceSelection(text);
      }
      //cut
      else if (e.isControlDown() && e.getKeyCode()==CUT_KEY ){
        cb = getToolkit().getSystemClipboard();
        cb.setContents(new StringSelection(getSelectedText()), this);
        replaceSelection("");
      }
      else super.processKeyEvent(e);
    }
    else super.processKeyEvent(e);
  }

  public void lostOwnership(Clipboard clipboard, Transferable contents){}

  private void init(){
  	setCaret(new DefaultCaret());

    cb = this.getToolkit().getSystemClipboard();
    
    // Re-enables shortcut handling once any key is let go.
    addKeyListener( new KeyAdapter(){ public void keyReleased(KeyEvent e){ released = true; }});
  }
}
