package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Superclass of painters used in BeliefBarTree.
 */
public abstract class BeliefBarNodePainter extends JPanel
{
	/**
	 * When true, convertValue(value, fieldWidth, decimals) prints scientific notation regardless
	 * of decimals.
	 */
	static boolean forceScientific=false;
	static int width;
	int height;
	int totalWidth;
	int initialSpace;
	int numberWidth;
	int expandedWidth=0;
	static int space;
	static int toExp=100000;
	static final int nodeWidth=16;
	static final int nodeHeight=14;

	Color color;
	Color back;
	Color fore;
	boolean selected;

	BeliefBarTree theTree;
	JViewport theView;

	/**
	 * A flag signalling that this BeliefBarNodePainter represents a Belief
	 * node.
	 */
	static final int BELIEF_BAR=0;

	/**
	 * A flag signalling that this BeliefBarNodePainter represents a Finding
	 * node.
	 */
	static final int FINDING_BAR=1;

	/**
	 * A flag signalling that this BeliefBarNodePainter represents a
	 * Inconsistent node.
	 */
	static final int INCONSISTENT_BAR=2;

	/**
	 * A flag signalling that this BeliefBarNodePainter represents a Likelihood
	 * node.
	 */
	static final int LIKELIHOOD_BAR=3;

	/**
	 * A flag signalling that this BeliefBarNodePainter represents a
	 * LockedEvidence node.
	 */
	static final int LOCKED_EVIDENCE_BAR=4;

	/**
	 * A flag signalling that this BeliefBarNodePainter represents a Utility
	 * Value node.
	 */
	static final int UTILITY_BAR=5;

	public BeliefBarNodePainter()
	{
		super();

		totalWidth=0;
		// width and space are static, so every new painter resets them to 50 for all painters.
		width=50;
		initialSpace=width;
		space=initialSpace;
		numberWidth=7;
		height=16;

		back=Color.white;
		fore=Color.black;
		setOpaque(true);
		selected=false;
		Dimension size=new Dimension(width,height);
		setSize(size);
		setPreferredSize(size);
	}

	public int getWidth()
	{
		// Overrides JComponent.getWidth(). getGraphics() returns null while the panel is not
		// displayable, and that null is passed on as is.
		return getWidth(getGraphics());
	}

	public abstract int getWidth(Graphics g);

	/**
	 * Returns the owner of this bar.
	 */
	public abstract BeliefBarNode getOwner();

	public void setSelected(boolean b)
	{
		selected=b;
		back=selected?new Color(0,0,150):Color.white;
		fore=selected?Color.white:Color.black;
	}

	/**
	 * Converts the double value of a node to a string.
	 * Uses 2 decimals.
	 *
	 * @param	value	The value to convert.
	 */
	public static String convertValue(double value)
	{
		return GarverenGUIUtils.printDouble(value,2,true,true);
	}

	/**
	 * Converts the double value of a node to a string.
	 *
	 * @param	value		The value to convert.
	 * @param	fieldWidth	The with of the field.
	 * @param	decimals	The numbers of decimals.
	 */
	public static String convertValue(
		double value,int fieldWidth,int decimals)
	{
		// A negative field width or decimal count yields an empty string.
		if (fieldWidth<0||decimals<0) return "";
		if (forceScientific)
			return GarverenGUIUtils.printDoubleScientific(value);
		else
			return GarverenGUIUtils.printDouble(value,decimals,true,true);
	}

	/**
	 * Computes the clip and sets it for the graphics context.
	 */
	void setClip(Graphics g)
	{
		// get dimentions for clipping
		if (theView==null)
			theView=(JViewport)theTree.getParent();
		Rectangle r=theView.getViewRect();

		// clip the height according to limits in view
		int y=0,h=getHeight();
		if (getY()<r.getY())
		{
			// only draw in lower part
			y=(int)(r.getY()-getY());

		} // if (getY()<r.getY())
		if (h+getY()>r.getHeight()+r.getY())
		{
			// only draw in upper part
			h=(int)r.getHeight()+(int)r.getY()-getY();
		}
		// Coordinates are in this painter's space. With the view at y=100, height 200 and the
		// painter at y=90, height 16, this gives y=10 and h=16, so the clip height is 6.
		g.setClip((int)r.getX()-getX(),y,(int)r.getWidth(),h-y);
	}

	/**
	 * Formats a double value using a fixed number of decimals.
	 *
	 * @param val is the value.
	 * @param maxsiz is the minimum number of characters to return; shorter
	 * strings are padded with leading spaces. Longer strings are returned
	 * without padding.
	 * @param precision is the number of decimals.
	 * @return The formatted number represented as a string.
	 */
	static String fixed_format(double val,int maxsiz,int precision)
	{
		// Non-negative values get a space where the minus sign would go.
		String ret="",pad="",sgn=" ";

		// handle negative numbers
		if (val<0)
		{
			val*=-1.0;
			sgn="-";
		}

		// get the digits before the decimal point
		long nums=(long)val;

		// get the digits after the decimal point
		double decs=val-(double)nums;
		double mul=1;

		// now we loop through to correct the number of decimals
		for (int i=1; i<=precision&&mul<=Long.MAX_VALUE; ++i)
		{
			mul*=10.0;
			// pad holds precision zeros, which supply the leading zeros of the fraction. With 5
			// hundredths, "005" becomes "05".
			pad=pad+"0";
		} // for (int i=1; i<=precision&&mul<=Long.MAX_VALUE; ++i)
		decs*=mul;
		// Example: -2.346 with precision 2 gives nums=2, decs=34.6, real_decs=35, and the result
		// "-2.35".
		long real_decs=(long)(decs+.5);

		// handle rounding past the decimals (ie .9999999 -> 1.00000)
		if ((double)real_decs>=mul)
		{
			real_decs=0;
			// With 2.999 and precision 2, 99.9+0.5 rounds to 100, so the result becomes "3.00".
			nums++;
		} // if ((double)real_decs>=mul)

		// figure out how many leading zeroes are missing (if any)
		String tmp=pad+real_decs;

		// build the actual string without any justification
		// if precision is 0, don't add the superfluous 0.
		if (precision==0)
		{
			// With precision 0 the fraction is empty and only the integer part remains.
			tmp=tmp.substring(tmp.length()-precision,tmp.length());
			tmp=nums+tmp;
		}
		else
		{
			tmp=nums+"."+tmp.substring(tmp.length()-precision,tmp.length());
		}
		ret=sgn+tmp;

		// finally, we add leading spaces
		int tmpsiz=ret.length();
		for (int i=0; i<maxsiz-tmpsiz; ++i)
			ret=" "+ret;

		return ret;
	} // fixed_format

	/**
	 * Formats a double value using floating point (exponential) notation.
	 *
	 * @param val is the value.
	 * @param maxsiz is the minimum number of characters of the mantissa;
	 * shorter mantissas are padded with leading spaces.
	 * @param precision is the number of decimals to display in the mantissa.
	 * @return String representing the indicated number
	 */
	static String exp_format(double val,int maxsiz,int precision)
	{
		String ret="";
		int expon=0;
		double leftover=val;
		double mul=1;

		// get the exponent and shift the decimal point left or right as
		// appropriate, still shifting the correct
		// decimal point in the value at the same time
		if (val!=0)
		{
			// Example: 12345 ends with expon=4 and mul=1e-4, giving mantissa 1.2345. For 0.05,
			// expon is -2.
			while (Math.abs(leftover)>=10)
			{
				++expon;
				leftover/=10;
				mul/=10;
			}

			while (Math.abs(leftover)<1)
			{
				--expon;
				leftover*=10;
				mul*=10;
			}
		} // if val!=0

		// return the mantissa and the exponent
		ret+=fixed_format(val*mul,maxsiz,precision)+"e";
		String digits;
		if (expon>=0)
		{
			ret+="+";
			digits="00"+expon;
		}
		else
		{
			ret+="-";
			digits="00"+(-expon);
		}

		// strip leading zeroes of the exponent, keeping at least two digits
		int offset=digits.length()-2;
		for (int i=0; i<digits.length()-2; ++i)
		{
			if (digits.charAt(i)!='0')
			{
				offset=i;
				break;
			} // if (digits.charAt(i)!='0')
		} // for (int i=0; i<digits.length()-2; ++i)
		return ret+digits.substring(offset,digits.length());
	} // exp_format
}
