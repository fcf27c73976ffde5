/*
 * Runs a fixed list of JUnit test classes from main, printing each failure with its trace and then
 * the number of failures. printOut and errOut write only when the HUGINDEBUG system property is
 * "1".
 */
package COM.garveren.DataTool;

import COM.garveren.DataTool.Analysis.AnalysisPanelTest;
import COM.garveren.DataTool.ClassifierEvaluation.MultistateConfusionMatrixModelTest;


import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class DataToolTestRunner {

	/**
	 * Read once at class load; any other value, or no property at all, means quiet output.
	 */
	final static boolean ISDEBUGMODE = System.getProperty("HUGINDEBUG", "0").equals("1") ? true : false;
	public static boolean isVerbose(){
		return ISDEBUGMODE;
	}

	public static void printOut(Object o){
		String s = "null";
		// A null argument prints the word "null" instead of failing.
		if (o!=null) s = o.toString(); 
		if (isVerbose()) System.out.println(s);
	}

	public static void errOut(Object o){
		String s = "null";
		if (o!=null) s = o.toString(); 
		if (isVerbose()) System.err.println(s);
	}

	public static void main(String[] args) {
		Class<?>[] cc = {DataMatrixTest.class,
				ConfigureBatchPropagationDialogTest.class,
				MultistateConfusionMatrixModelTest.class,
				MultistateConfusionMatrixModelTest.class,
				SkippingWriterTest.class,
				AnalysisPanelTest.class};
		Result r = JUnitCore.runClasses(cc);
		int failcount = 0;
		for (Failure f : r.getFailures()) {
			System.out.println("ERROR: "+f.toString());
			System.out.println("TRACE: "+f.getTrace());
			failcount++;
		}
		System.out.println("Finished testing with " + failcount + " failing tests.");
	}
}
