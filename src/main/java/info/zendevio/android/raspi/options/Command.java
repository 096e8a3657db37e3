/*
 * Models one shell command taken from a command list: a label, a comma-separated command line, a
 * numeric type and optional argument arrays. The type sorts the command into group, plain,
 * monitor, check or file kinds and decides whether sudo starts on. buildCommand joins an optional
 * sudo pipe, the command line and the arguments into one line of shell text, reading the sudo
 * password from a HostConfig.
 */
package info.zendevio.android.raspi.options;

import android.text.Html;

import java.util.StringTokenizer;

public class Command {
	
	protected static final String degreeSign = Html.fromHtml("&#0176;").toString();
	protected static final String bulletSign = Html.fromHtml("&#0149;").toString();

	private String commandLine;
	private String label;
	private int type;
	private String arguments[];
	private String extraArguments[];
	
	private boolean sudo;
	
	public Command(String pLabel, String pCommandLine, int pType) {
		label = pLabel;
		commandLine = pCommandLine;
		type = pType;
		// Sudo starts on only for types 1, 3, 6 and 8; setSudo can change it later.
		sudo = isSudoRequired();
	}
	
	/**
	 * Appends each non-null, non-empty argument after a space, quoted when asked, so {"a", "",
	 * "b"} unquoted gives " a b"; a null array gives empty text.
	 */
	private String joinArguments(boolean pQuoted) {
		if (arguments == null) {
			return "";
		}
		else {
			StringBuffer buffer = new StringBuffer();
			for (int i=0; i<arguments.length; i++) {
				if (arguments[i] != null && !arguments[i].equals("")) {
					if (pQuoted) {
						buffer.append(" ");
						buffer.append('"');
						buffer.append(arguments[i]);
						buffer.append('"');
					}
					else {
						buffer.append(" ");
						buffer.append(arguments[i]);
					}
				}
			}
			return buffer.toString();
		}
	}
	
	private String rawCommandLine() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(commandLine);
		return buffer.toString();
	}
	
	protected String getPrefix() {
		return "";
	}
	
	public String getLabel() {
		return label;
	}
	
	public String buildCommand(HostConfig pConfig) {
		StringBuffer buffer = new StringBuffer();
		
		// The condition holds exactly when isSudo() is true; the result then reads like echo
		// 'secret' | sudo -S df -h, so sudo reads the password from standard input.
		if ((isSudoRequired() && isSudo()) || (isSudo())) {
			buffer.append("echo '");
			// quotes in the password must not end the shell quoting
			buffer.append(pConfig.decodeSudoPassword().replace("'", "'\\''"));
			buffer.append("' | sudo -S ");
		}
		
		buffer.append(getCommandLine());
		// The argument text brings its own leading space, so nothing is added between the command
		// line and the arguments.
		buffer.append(getArgumentText());
		
		return buffer.toString();
	}
	
	public void setSudo(boolean pSudo) {
		sudo = pSudo;
	}
	
	public void setArguments(String[] pArguments) {
		arguments = pArguments;
	}

	public String getCommandLine() {
		return rawCommandLine();
	}

	
	
	public void setExtraArguments(String[] pExtraArguments) {
		extraArguments = pExtraArguments;
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isGroupType() {
		return (getType() == 5) || (getType() == 6) || (getType() == 7) || (getType() == 8);
	}
	
	public boolean isPlainType() {
		return (getType() == 4);
	}
	
	public boolean isMonitorType() {
		return (getType() == 9);
	}

	public boolean isCheckType() {
		return (getType() == 10);
	}
	
	public boolean isFileType() {
		return (getType() == 11);
	}

	/**
	 * @return the type counted from the first group type (5)
	 */
	public int getTypeOffset() {
		// Group types 5 to 8 map to offsets 0 to 3; type 7 gives 2.
		final int offset = 5;
		return (type - offset);
	}
	
	public boolean isSudo() {
		return sudo;
	}
	
	public boolean isSudoRequired() {
		return ((getType() == 1) || (getType() == 3) || (getType() == 6) || (getType() == 8));
	}
	
	public String getBinary() {
		// The delimiter trims to a single comma, so "python,script.py" gives "python"; a command
		// line with no text besides commas throws NoSuchElementException.
		StringTokenizer tokenizer = new StringTokenizer(commandLine, ", ".trim());
		return tokenizer.nextToken().trim();
	}

	public String getBinaryArgument() {
		StringTokenizer tokenizer = new StringTokenizer(commandLine, ", ".trim());
		// The first token is skipped; the second is returned, or empty text when there is none.
		tokenizer.nextToken().trim();
		if (tokenizer.hasMoreTokens()) {
			return tokenizer.nextToken().trim();
		}
		else {
			return "";
		}
	}

	public String[] getArguments() {
		return arguments;
	}

	public String getSudoPrefix() {
		String sudoOn = "sudo ";
		String sudoOff = "nosudo ";
		if (isSudo()) {
			return sudoOn;
		}
		else {
			return sudoOff;
		}
	}

	public String getArgumentText() {
		return joinArguments(false);
	}

	public String[] getExtraArguments() {
		return extraArguments;
	}

	public boolean isPythonScript() {
		// Matches ".py" anywhere in the command line, not only as a file ending.
		return getCommandLine().contains(".py");
	}

}
