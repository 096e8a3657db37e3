/*
 * Checked exception for command list loading errors; its text shows only through toString, on a
 * new line after the default text.
 */
package info.zendevio.android.raspi.options;

@SuppressWarnings("serial")
public class CommandException extends Exception {

	private String message;
	
	CommandException(String pMsg) { 
		message = pMsg; 
	}
	
	@Override
	public String toString() {
		return super.toString() + System.getProperty("line.separator") + message;
	}
}
