/*
 * Backs a one-row table in which each column shows and edits one expression of a node's model, as
 * text. Edits go through mapOperators to fix the case of function names, are parsed with
 * Expression.stringToExpression and stored with setExpression. Text that fails to parse is stored
 * anyway, wrapped in an if-expression placeholder marked by SYNTAX_ID, whose shape depends on
 * whether the node is a UtilityNode or FunctionNode. Reading reverses this, unwrapping
 * placeholders to give back the typed text. With dataMode off, every cell becomes a read-only
 * fixed label.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanExpression;
import COM.garveren.HAPI.EqualsExpression;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IfExpression;
import COM.garveren.HAPI.LabelExpression;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberExpression;

import java.util.HashMap;
import java.util.Vector;

/**
 * Model used for Expressions Each column represents an Expression
 *
 */
public class ExpressionTableModel extends NodeTableModel
{
	/**
	 * Null until setNode is called; while it is null the table has no rows or columns and edits
	 * are ignored.
	 */
	private COM.garveren.HAPI.Node node;
	private boolean dataMode = true;
	/**
	 * Marker stored as a quoted label inside placeholder expressions; isValidExpression and
	 * extractInvalidExpression recognize placeholders by it.
	 */
	protected static final String SYNTAX_ID = "HR_Syntax_Error:";

	public void setNode(COM.garveren.HAPI.Node n)
	{
		node = n;
		try
		{
			// A node without a model gets one over an empty NodeList so later getModel calls have
			// something to read; a failure is reported, but the node is still kept and the
			// structure change still fired.
			if (n.getModel() == null)
				new Model(n, new NodeList());
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
		}
		fireTableStructureChanged();
	}

	public void setDataMode(boolean b)
	{
		dataMode = b;
	}

	public Object getValueAt(int row, int col)
	{
		if (node == null)
			return "-";
		if (!dataMode)
			return GarverenGUIConstants.get("str_expression");
		// Negative columns get a fixed marker and never touch the model.
		if (col < 0)
			return "...";
		try
		{
			Expression exp = node.getModel().getExpression(col);
			if (exp != null)
			{
				String s;
				try
				{
					// Unwrap stored syntax-error placeholders until the original text is reached
					while (!isValidExpression(exp))
					{
						// The placeholder shape differs by node kind, so the extractor must match
						// the form createValidExpression built for that kind.
						if (node instanceof COM.garveren.HAPI.UtilityNode || node instanceof COM.garveren.HAPI.FunctionNode)
							s = extractInvalidExpression(exp, true);
						else
							s = extractInvalidExpression(exp);
						// Text without the marker is the original input; text still holding it is
						// a nested placeholder, so it is parsed again and the loop unwraps once
						// more.
						if (s.indexOf(SYNTAX_ID) < 0)
							return GarverenGUIUtils.convertOctals(s);
						exp = Expression.stringToExpression(s,node.getModel(),null);
					}
					return GarverenGUIUtils.convertOctals(exp.expressionToString());
				}
				catch (Exception e)
				{
					// If the placeholder lacks the expected operands or re-parsing fails, the
					// stored expression is shown as it is.
					return GarverenGUIUtils.convertOctals(exp.expressionToString());
				}
			}
			else
				return GarverenGUIConstants.get("str_undefined");
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
			return "?";
		}
	}

	public void setValueAt(Object o, int row, int col)
	{
		if (col < 0 || node == null || !dataMode)
			return;
		try
		{
			// Function names are normalized before parsing, e.g. "normal(0,1)" becomes
			// "Normal(0,1)"; blank input is replaced by a single space before parsing.
			String s = mapOperators(o.toString());
			if (s.trim().length() == 0)
				s = " ";
			Expression exp = Expression.stringToExpression(s, node.getModel(), null);
			// Events fire only when nothing was stored before or the normalized text differs from
			// the stored expression's text; the expression is replaced either way.
			boolean doUpdate = (node.getModel().getExpression(col) == null || !s.equals(node.getModel().getExpression(col).expressionToString()));
			node.getModel().setExpression(col, exp);
			if (doUpdate)
			{
				fireTableCellUpdated(row, col);
				fireModelDataChanged();
			}
		}
		catch (ExceptionParse e)
		{
			// Text that fails to parse is still kept, wrapped as a placeholder so getValueAt can
			// give it back; the raw input, not the mapped text, is wrapped.
			try
			{
				Expression eexp=null;
				if(node instanceof COM.garveren.HAPI.UtilityNode || node instanceof COM.garveren.HAPI.FunctionNode)
					eexp = createValidExpression(o.toString(),true);
				else
					eexp = createValidExpression(o.toString());
				node.getModel().setExpression(col, eexp);
				fireTableCellUpdated(row, col);
				fireModelDataChanged();
			}
			catch (Exception ee)
			{
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_store_expression_lb") + o.toString() + "\n" + GarverenGUIConstants.get("str_due_to_a_syntax_error"));
			}
		}
		catch (ExceptionSyntax es)
		{
			try
			{
				Expression eexp=null;
				if(node instanceof COM.garveren.HAPI.UtilityNode || node instanceof COM.garveren.HAPI.FunctionNode)
					eexp = createValidExpression(o.toString(),true);
				else
					eexp = createValidExpression(o.toString());
				node.getModel().setExpression(col, eexp);
				fireTableCellUpdated(row, col);
				fireModelDataChanged();
			}
			catch (Exception ee)
			{
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_store_expression_lb") + o.toString() + "\n" + GarverenGUIConstants.get("str_due_to_a_syntax_error"));
			}
		}
	    catch(ExceptionInvalidExpression exp)
		{
			// Same placeholder storage as above, with a different message if even wrapping fails.
			try
			{
				Expression e1;
				if(node instanceof COM.garveren.HAPI.UtilityNode || node instanceof COM.garveren.HAPI.FunctionNode)
					e1 = createValidExpression(o.toString(),true);
				else
					e1 = createValidExpression(o.toString());
				node.getModel().setExpression(col, e1);
				fireTableCellUpdated(row, col);
				fireModelDataChanged();
			}
			catch (Exception ee)
			{
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_store_expression_lb") + o.toString() + "\n" + GarverenGUIConstants.get("str_the_expression_is_invalid"));
			}
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
			return;
		}
}

    /**
     * Gives false on any failure, including a null node.
     */
    protected boolean isValidExpression(int col)
	{
		try
		{
            return isValidExpression(node.getModel().getExpression(col));
		}
		catch(Exception e)
		{
			return false;
		}
	}
    /**
     * Any failure reading the model counts as undefined.
     */
    protected boolean isExpressionUndefined(int col)
    {
        try
        {
            if(node.getModel().getExpression(col)==null)
                return true;
            else
                return false;
        }
        catch(Exception e)
        {
            return true;
        }
    }
	/**
	 * Recognizes both placeholder shapes: the general one has the quoted marker as second operand,
	 * the utility one has the quoted marker on the left of an == condition. Anything else, null
	 * included, counts as valid; a failure while inspecting counts as invalid.
	 */
	protected static boolean isValidExpression(Expression exp)
	{
		try
		{
    		if (exp != null && exp instanceof IfExpression)
    		{
    			if (((IfExpression)exp).getOperands().get(1).expressionToString().equals("\"" + SYNTAX_ID + "\""))
    				return false;
    			Expression e1 = ((IfExpression)exp).getOperands().get(0);
    			if (e1 instanceof EqualsExpression && ((EqualsExpression)e1).getOperands().get(0).expressionToString().equals("\"" + SYNTAX_ID + "\""))
    	    		return false;
    		}
    		return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	private COM.garveren.HAPI.Node getNode()
	{
		return node;
	}

	/**
	 * Builds if(true, "marker", "text") after unwrapping input that already is a placeholder
	 * string, so such text is not wrapped twice; errors are reported and give null.
	 */
	protected static Expression createValidExpression(String invalidExpressionString)
	{
		String exp=extractInvalidExpression(invalidExpressionString,false);
		try
		{
			return new IfExpression(new BooleanExpression(true),new LabelExpression(SYNTAX_ID),new LabelExpression(exp));
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
			return null;
		}
	}
	/**
	 * For utility and function nodes the text sits in the condition instead, shaped as if("marker"
	 * == "text", 0, 0), with both branches the number 0.
	 */
	protected static Expression createValidExpression(String invalidExpressionString,boolean utility)
	{
		if(!utility)
			return createValidExpression(invalidExpressionString);
		try
		{			
			String exp = extractInvalidExpression(invalidExpressionString,true);
			return new IfExpression(new EqualsExpression(new LabelExpression(SYNTAX_ID), new LabelExpression(exp)), new NumberExpression(0), new NumberExpression(0));
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
			return null;
		}
	}

	/**
	 * Works on the textual form: when the marker is present, the if call is split into arguments
	 * and the quotes around the wanted one are cut off, which is the third argument in the general
	 * form, or the right side of the == in the first argument for utility nodes. Text without the
	 * marker, or of another shape, is returned unchanged.
	 */
	protected static String extractInvalidExpression(String stringExp,boolean utility)
	{
		if (stringExp.indexOf(SYNTAX_ID) != -1)
		{
			ExpressionBuilderPanel.InvalidExpression e = new ExpressionBuilderPanel.InvalidExpression(stringExp);
			if (e.getName().equals("if")) 
			{
				Vector vec=e.getArguments();
				if(!utility)
				{					
					if(vec.size()==3)
					{
						stringExp = (String)vec.get(2);
						if(stringExp.length() > 1)
							stringExp = stringExp.substring(1, stringExp.length() - 1);
					}
				}
				else
				{ 
					if(vec.size()>0)
					{
						String valid = (String)vec.get(0);
						e = new ExpressionBuilderPanel.InvalidExpression(valid);
						if(e.getName().equals("=="))
						{
							vec=e.getArguments();
							if(vec.size()==2)
							{
								stringExp=(String)vec.get(1);
								if(stringExp.length()>1)
									stringExp=stringExp.substring(1,stringExp.length()-1);								
							}
						}
					}
				}
			}
		}
		return stringExp;
	}

	/**
	 * Precondition: exp is an IfExpression with at least three operands, the third a quoted label;
	 * otherwise a cast or index exception is thrown. The quotes are cut off, octal escapes
	 * converted and then every backslash dropped.
	 */
	protected static String extractInvalidExpression(Expression exp)
		throws ExceptionGarveren
	{
		String s = ((IfExpression)exp).getOperands().get(2).expressionToString();
		char[] chars = GarverenGUIUtils.convertOctals(s.substring(1, s.length() - 1)).toCharArray();
		s = "";
		for (int i = 0;i < chars.length;i++)
		{
			if (chars[i] == '\\')
			    continue;
			s += chars[i];
		}
		return s;
	}
	protected static String extractInvalidExpression(Expression exp,boolean utility)
			throws ExceptionGarveren
	{
		if(!utility)
			return extractInvalidExpression(exp);
		else
		{			
			// Takes the right operand of the == condition and decodes it the same way.
			String s = ((EqualsExpression)((IfExpression)exp).getOperands().get(0)).getOperands().get(1).expressionToString();
			char[] chars = GarverenGUIUtils.convertOctals(s.substring(1, s.length() - 1)).toCharArray();
			s = "";
			for (int i = 0;i < chars.length;i++)
			{
				if (chars[i] == '\\')
					continue;
				s += chars[i];
			}
			return s;
		}
	}

	public boolean isCellEditable(int row, int col)
	{
		return (col >= 0 && dataMode);
	}

	public int getRowCount()
	{
		// One row while a node is set, none otherwise.
		return node == null ? 0 : 1;
	}

	public int getColumnCount()
	{
		if (node == null)
			return 0;
		try
		{
			// One column per expression in the model.
			return node.getModel() == null ? 0 : node.getModel().getSize();
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
			return 0;
		}
	}

    /**
     * Maps lower-case function names to their canonical spelling; filled lazily by initMap and
     * shared by all instances and by getOperatorMap.
     */
    private static HashMap<String,String> mapping=null;
    /**
     * Splits the text at each '(' and ','; a segment ending in '(' whose trimmed text is exactly a
     * known name, in any case, is replaced by its canonical spelling, while segments ending in ','
     * and the tail after the last '(' stay as typed. Trace for "normal(0,1)": the segment "normal"
     * becomes "Normal(", the loop stops because no '(' remains, and "0,1)" is appended. A segment
     * like "x+max" is not a name and is left alone.
     */
    private String mapOperators(String s)
    {
        if(mapping==null)
            initMap();
        int start=-1;
        int next=s.indexOf("(");
        int next2=s.indexOf(",");
        String result="";
        while(next>=0)
        {
            boolean fn=next2>=0 && next2<next;
            if(fn)
                next=next2;
            String subexp=s.substring(start+1,next);
            if(fn==false)
            {
                String word=subexp.trim();
                String map=mapping.get(word.toLowerCase());
                if(map!=null) //replace
                    subexp=replace(subexp,word,map);
            }
            result=result+subexp+(fn?",":"(");
            start=next;
            next=s.indexOf("(",start+1);
            next2=s.indexOf(",",start+1);
        }
        result=result+s.substring(start+1);
        //true and false are written in lower case
        //outside quoted labels, i.e. where an even number of quotes follows
        result=result.replaceAll("(?i)\\btrue\\b(?=([^\"]*\"[^\"]*\")*[^\"]*$)","true");
        result=result.replaceAll("(?i)\\bfalse\\b(?=([^\"]*\"[^\"]*\")*[^\"]*$)","false");
        return result;
    }

    /**
     * Only the first occurrence is replaced, which is the name itself, since the trimmed segment
     * equals it and only whitespace can come before it.
     */
    private String replace(String s,String word,String map)
    {
        int i=s.indexOf(word);
        return s.substring(0,i)+map+s.substring(i+word.length());
    }

    private static void initMap()
    {
        mapping=new HashMap<String,String>();
        mapping.put("abs","abs");
        mapping.put("and","and");
        mapping.put("beta","Beta");
        mapping.put("binomial","Binomial");
        mapping.put("ceil","ceil");
        mapping.put("cos","cos");
        mapping.put("cosh","cosh");
        mapping.put("distribution","Distribution");
        mapping.put("exp","exp");
        mapping.put("exponential","Exponential");
        mapping.put("floor","floor");
        mapping.put("gamma","Gamma");
        mapping.put("geometric","Geometric");
        mapping.put("if","if");
        mapping.put("log","log");
        mapping.put("log2","log2");
        mapping.put("log10","log10");
        mapping.put("max","max");
        mapping.put("min","min");
        mapping.put("mod","mod");
        mapping.put("negativebinomial","NegativeBinomial");
        mapping.put("noisyor","NoisyOR");
        mapping.put("normal","Normal");
        mapping.put("not","not");
        mapping.put("or","or");
        mapping.put("poisson","Poisson");
        mapping.put("sin","sin");
        mapping.put("sinh","sinh");
        mapping.put("sqrt","sqrt");
        mapping.put("tan","tan");
        mapping.put("tanh","tanh");
        mapping.put("uniform","Uniform");
        mapping.put("weibull","Weibull");
        mapping.put("truncate","truncate");
        mapping.put("lognormal","LogNormal");
        mapping.put("pert","PERT");
        mapping.put("triangular","Triangular");
     
    }
    /**
     * Builds a fresh map on each call, so callers may change it; only ^ is spelled differently, as
     * power.
     */
    public static HashMap<String,String> getOperatorMap2()
    {
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("+","+");
        map.put("-","-");
        map.put("*","*");
        map.put("/","/");
        map.put("^","power");
        map.put("==","==");
        map.put("<","<");
        map.put(">",">");
        map.put("!=","!=");
        map.put("<=","<=");
        map.put(">=",">=");
        return map;
    }    
    /**
     * Returns the shared map itself, so changes to it also affect mapOperators.
     */
    public static HashMap<String,String> getOperatorMap()
    {
        if(mapping==null)
            initMap();
        return mapping;
    }
}
