package COM.garveren.HGUI;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * This class is an extension of the JTextField class that can be used to enter
 * numbers.
 */
public class NumberField extends JTextField {

    private static final int NEGATIVE_INFINITY = 0;
    private static final int POSITIVE_INFINITY = 1;
    private static final int NOT_INFINITY      = 2;

    /**
     * Creates a field without checking of typed characters.
     */
    public NumberField(int columns) {
	super(columns);
    }

    public NumberField() {
	super(8);
	addKeyListener(new EnsureNumberListener());
    }

    public NumberField(Double val){
        super(8);
        setText(val.toString());
        addKeyListener(new EnsureNumberListener());
    }

    /**
     * Returns the number that is entered in the TextField.
     * @return The numeric value of the text in the field
     */
    public double getNumber(){
	double val = Double.NaN;
	try{
	    switch(isInfinity()){
	    case NEGATIVE_INFINITY: 
		return Double.NEGATIVE_INFINITY;
	    case POSITIVE_INFINITY: 
		return Double.POSITIVE_INFINITY;
	    default:
	    }
	    val = Double.parseDouble(getText());
	} catch (NumberFormatException e){
	}
	return val;
    }

    /**
     * Checks that the text in the field is a valid number.
     * @return The boolean value true if the text in the field is a valid 
     * number; false otherwise.
     */
    public boolean isNumber(){
	try{
	    if(isInfinity()!=NOT_INFINITY) return true;
	    Double.parseDouble(getText());
	} catch (NumberFormatException e){
	    return false;
	}
	return true;
    }

    protected boolean canBeInfinity(String str){
	String infinity = "inf".toLowerCase();
	String check = str.toLowerCase();
	if(check.length()>infinity.length()) return "Infinity".startsWith(str);
	for(int i=0;i<Math.min(infinity.length(),check.length());i++){
	    if(check.charAt(i)!=infinity.charAt(i)){
		return false;
	    }
	}
	return true;
    }

    private int isInfinity(){
	String sign = "";
	String number = null;
	String positive = "inf".toLowerCase();
	String infinity = getText().toLowerCase();
	if(infinity.length()==0) return NOT_INFINITY;
	if(infinity.charAt(0)=='-'){
	    sign = "-";
	    infinity = infinity.substring(1);
	}
	if(infinity.length()==0) return NOT_INFINITY;
	if(infinity.charAt(0)=='+'){
	    infinity = infinity.substring(1);
	}
	if(infinity.equals(positive) ||
	   infinity.equals("inf")){
	    return (sign.equals("-")?NEGATIVE_INFINITY:POSITIVE_INFINITY);
	}
	return NOT_INFINITY;
    }

    /**
     * Used internally by <code>NumberField</code> to check typed characters.
     * If a key cannot lead to a valid number it is consumed.
     */
    private class EnsureNumberListener extends KeyAdapter {

	public void keyTyped(KeyEvent ev){
	    JTextField txt = (JTextField)ev.getSource();
	    String text = txt.getText();

	    if (ev.getKeyChar() == '\u0008' &&
		txt.getCaretPosition() > 0) { // Backspace
		return;
	    }

	    if(ev.getKeyChar()=='E' && txt.getCaretPosition()==text.length()){
		if (text.indexOf("E") >= 0) 
		    ev.consume();
		return;
	    }

	    if(ev.getKeyChar()=='-' && 
	       text.indexOf("E")==txt.getCaretPosition()-1){
		return;
	    }

	    text = text.substring(0,txt.getCaretPosition()) +
		ev.getKeyChar() +
		text.substring(txt.getCaretPosition());

	    try{
		char firstChar = text.charAt(0);
		if (firstChar == '+' || firstChar == '-') 
		    text = text.substring(1);
		if (text.length() == 0) return; // only sign or something like
						// that so far....
		if (canBeInfinity(text)) return; // not bad
		if (text.charAt(0) == '.' && text.length() == 1) return; 
		if (text.length()>0) {
		    Double.parseDouble(text);
		}
	    }catch(NumberFormatException e){
		ev.consume();
	    }
	}
    } 
}
