/*
 * Turns a byte count into a short size label, and checks for root access by asking su to run a
 * test write. The two static helpers share no state and can be called in any order.
 */
package gloom.notepad;

import java.io.DataOutputStream;
import java.io.IOException;

public class Api {
	  /**
	   * The unit is picked by the count's decimal digits, not by powers of 1024: 1536 has 4 digits
	   * and gives "1.50Kb", while 1000 gives "0.98Kb". A null argument throws on unboxing.
	   */
	  public static String SizeFile(Long lx) {
	        float l=lx;
	        float l2=l/(1024);
	        float l3=l/(1024*1024);
	        float l4=l/(1024*1024*1024);
	        String tmp;
	        if (String.valueOf(lx).length() >= 10)
	            tmp = String.format("%2.2fGb",l4);
	        else if (String.valueOf(lx).length() >= 7)    
	            tmp=String.format("%2.2fMb",l3);
	        else if (String.valueOf(lx).length() >= 4)    
	            tmp=String.format("%2.2fKb",l2);
	        else
	            tmp=String.format("%4.2fb",l);
	                       
	        return tmp;
	    }

	    /**
	     * Returns true only when su runs the test write and exits with 0.
	     */
	    public static boolean isRoot(){
	        boolean haveRoot = false;    
	        try {
	            // If su cannot be started, the IOException is caught and false is returned.
	            Process process = Runtime.getRuntime().exec("su");
	              DataOutputStream os = new DataOutputStream(process.getOutputStream());
	              os.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\n");

	              // Close the terminal
	              os.writeBytes("exit\n");
	              os.flush();
	              try {
	                  // Blocks until the su shell exits; an interrupt is swallowed and leaves the
	                  // result false.
	                  process.waitFor();
	                  if (process.exitValue() == 0) {
	                      // A refused su, or a failed write, exits with another code
	                      haveRoot = true;
	                  }
	              } catch (InterruptedException e) {
	              }
	          } catch (IOException e) {
	          }
	        return haveRoot;
	    }

}
