/*
 * Runs every HGUITest test through JUnitCore, prints each failure, then prints the failure count.
 */
package COM.garveren.HGUI;

import java.util.List;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class HGUITestRunner {
   public static void main(String[] args) {
      Result result = JUnitCore.runClasses(HGUITest.class);
      
      int failingTests = 0;
      List<Failure> failures = result.getFailures();
      for (Failure failure : failures) {
         System.out.println("ERROR: " + failure.toString());
         // The count only affects the printed summary; the process exit status does not reflect
         // failures.
         failingTests++;
      }
      System.out.println("Finished testing with " + failingTests + " failing tests.");
   }
}
