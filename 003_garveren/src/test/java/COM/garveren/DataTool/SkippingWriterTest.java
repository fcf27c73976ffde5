package COM.garveren.DataTool;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Test;

/**
 * SkippingWriter tests
 */
public class SkippingWriterTest {

	/**
	 * Simulates writing the contents of a file into a SkippingWriter backed by
	 * a StringWriter. Comment lines are skipped and trailing blanks removed.
	 */
	@Test
	public void testWrite_OkWithCommentsAndEndingBlanks_OkSkippedCommentsAndEndingBlanks()
			throws IOException {
		// create clean target test output
		StringWriter sw = new StringWriter();

		// initialise arguments
		ArrayList<String> triggers = new ArrayList<String>();
		ArrayList<Pattern> matchers = new ArrayList<Pattern>();

		// Only lines containing "%" or a space are passed through the matchers.
		triggers.add("%");
		triggers.add(" ");

		// The first pattern empties comment lines and the second strips trailing blanks. The
		// emptied comment lines precede any output, so they are dropped.
		matchers.add(Pattern.compile("^%.*"));
		matchers.add(Pattern.compile("[ ]+$"));

		SkippingWriter instance = new SkippingWriter(sw, triggers, matchers);

		// define local calling arguments
		String refinput = "% comment\n"
			    + "% comment\n"
					+ "A B C \n"
			    + "1 2 3 \n";
		String refoutput = "A B C\n" + "1 2 3\n";

		// run test code on character based instance
		char[] charinput = refinput.toCharArray();
		for (char ci : charinput) {
			// Writer.write(int) delivers one character per call, so lines are assembled across
			// many calls.
			instance.write(ci);
		}
		
		// The input ends with "\n", so flush finds no partial line left to process.
		instance.flush();
		instance.close();

		// then compare entire output
		Assert.assertEquals(refoutput, sw.toString());
	}
}
