package COM.garveren.HGUI;

import java.util.HashMap;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 *
 * Uses the JavaScript script engine to evaluate simple mathematical expressions.
 * Expressions can include numbers, variables, a set of Math functions and , . ( ) + - / * .
 * Expressions have to be sanitized to avoid interference from the rest of the
 * Javascript language.
 */
public class SimpleExpression{
    
    
    
//    -------------------------------- Classes ------------------------------------
    
    public static class VariableMap extends HashMap<String, Object> implements Bindings{
        /**
         * Lists only entries whose value is a Number, one "name = value" per line. Other entries
         * are left out of error messages.
         */
        private String printVariables(){
            String toReturn = "";
            for (Map.Entry<String,Object> entry : this.entrySet()) {
                if ( entry.getValue() instanceof Number ) toReturn += entry.getKey() + " = " + entry.getValue() + "\n";
            }
            return toReturn;
        }
    }
    
    
    
    /**
     * The message includes the expression and the numeric variables, so a failure can be
     * reproduced.
     */
    public static class Error extends Exception{
        public Error(String message, String expression, SimpleExpression.VariableMap vars){
            super(message + "\nExpression: '" + expression + "'\nVariables:\n" + vars.printVariables());
        }
    }
    
    
    
//    ---------------------------- Static ------------------------------------------
    
    private static final ScriptEngineManager mgr = new ScriptEngineManager();   //javascript engine
    /**
     * getEngineByName returns null when no JavaScript engine is installed. eval then fails, and
     * evaluateExpression reports a generic evaluation error.
     */
    private static final ScriptEngine jsengine = mgr.getEngineByName("JavaScript");    
    
    //to allow certain Math methods
    private static final String[] MATH_KEYWORDS = {"abs","ceil","exp","floor","log","max","min","pow","random","round","sqrt"};
    private static final String[] MATH_FUNCTIONS = {"abs\\(", "ceil\\(", "exp\\(", "floor\\(", "log\\(", "max\\(", "min\\(", "pow\\(", "random\\(", "round\\(", "sqrt\\("};
    private static final char[] ALLOWED_SYMBOLS = {',','.','(',')','+','-','/','*'};
    
//    -----------------------------------------------------------------------
    
    
    private static String prepareJavaScriptString(String expression, VariableMap vars){
        // Spaces are removed first so the "++"/"--" check sees the compact form. For example, "a +
        // +b" becomes "a++b" and is rejected.
        expression = expression.replace(" ","");
        // This also rejects valid arithmetic such as "2--1".
        if( expression.indexOf("++") != -1 || expression.indexOf("--") != -1 ) return null;   //-- and ++ are not allowed
        String expr = expression;
        
        //replace the allowed symbols with spaces
        for(char c : ALLOWED_SYMBOLS){
            // Turning every allowed symbol into a space leaves only words and numbers for the
            // token check. For example, "1.5" splits into "1" and "5".
            expr = expr.replace(c,' ');
        }
        
        //make sure all remaining string are accepted (accepted means numbers, variables or allowed math keywords)
        String[] vals = expr.split(" ");
        for(String s : vals){
            // Adjacent symbols produce empty tokens, which are skipped.
            if(s.length()==0) continue;

            boolean ok = false;

            //allowed?
            for(String ss : MATH_KEYWORDS) if(s.equals(ss)) ok = true;
            if(ok) continue;

            //variable?
            if(vars.get(s) instanceof Number) ok = true;
            if(ok) continue;

            //number?
            try{
                // Double.parseDouble also accepts tokens such as "1e5", "NaN" and "Infinity".
                Double.parseDouble(s);
                ok = true;
            }catch(NumberFormatException e){}
            if(ok) continue;

            //not ok...
            return null;
        }

        //allow math functions
        for(String s : MATH_FUNCTIONS){
            // Every match gets a "Math." prefix, so "max(a,b)" is evaluated as "Math.max(a,b)".
            expression = expression.replaceAll(s, "Math."+s);
        }
        
        //return the sanitized javascript expression
        return expression;
    }
    
    
    /**
     * Throws Error for a rejected expression, a NaN result or any engine failure. Infinity is
     * returned as is, so "1/0" gives positive infinity.
     */
    public static double evaluateExpression(String expression, SimpleExpression.VariableMap variableMap) throws SimpleExpression.Error{

        String javaScriptString = prepareJavaScriptString(expression, variableMap);
        if( javaScriptString == null ) throw new SimpleExpression.Error("Expression error", expression,variableMap);
        try {
            // variableMap is passed as the bindings, so variables resolve by name inside the
            // script.
            double res = Double.parseDouble(jsengine.eval(javaScriptString,variableMap).toString());      //calculate result
            if( Double.isNaN(res) ) throw new SimpleExpression.Error("Error: Expression produced NaN", expression,variableMap);
            return res;
        }catch(SimpleExpression.Error e){
            // Rethrown unchanged so the NaN message is not replaced by the generic one below.
            throw e;
        }catch(Exception e){
            throw new SimpleExpression.Error("Error: Could not evaluate expression", expression,variableMap);
        }
        
    }

}
