/*
 * Loads one named group of commands from a string-array resource and keeps the commands, a spinner
 * adapter of their display names and the selected index. Each entry is split on "^" into type,
 * command line and label, and a Command is built from it; the adapter lists names in the same
 * order, so a spinner position is a command index. describe renders the list as text, marking the
 * selected command and optionally showing type, command line and arguments.
 */
package info.zendevio.android.raspi.options;

import android.content.Context;
import android.widget.ArrayAdapter;

import info.zendevio.android.raspi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CommandGroup {
	
	private static final String lineSeparator = System.getProperty("line.separator");

	private List<Command> commands;
	private String name;
	
	private ArrayAdapter<String> adapter;
	
	private Context context;

	private int selectedIndex = -1;
	
	protected CommandGroup(Context pContext, String pName) throws CommandException {
		context = pContext;
		name = pName;
		// getIdentifier returns 0 when no array has this name, and getStringArray then throws
		// Resources.NotFoundException.
		int resourceId = context.getResources().getIdentifier(pName, "array", context.getPackageName());
		String[] commandRegistry = context.getResources().getStringArray(resourceId);
		parseCommands(commandRegistry);
	}

	private void parseCommands(String[] pCommands)  throws CommandException { 
		final String separator = "^ ";
		commands = new ArrayList<Command>();
		List<String> commandNames = new ArrayList<String>();
		StringTokenizer tokenizer;
		String type;
		String commandLine;
		String label;
		selectedIndex = -1;
		for (int i=0; i<pCommands.length; i++) {
			// The separator trims to "^", so "4^df -h^Disk" gives type 4, command line "df -h" and
			// label "Disk"; fewer than three tokens throws NoSuchElementException, and a
			// non-numeric type throws NumberFormatException from Integer.valueOf.
			tokenizer = new StringTokenizer(pCommands[i], separator.trim());
			type = tokenizer.nextToken().trim();
			commandLine = tokenizer.nextToken().trim();
			label = tokenizer.nextToken().trim();
			// A label starting with "-" is replaced by the command line cut before any "2>&1", so
			// "df -h 2>&1" becomes "df -h " with its trailing space.
			if (label.startsWith("-")) {
				if (commandLine.contains("2>&1")) {
					label = commandLine.substring(0, commandLine.indexOf("2>&1"));
				}
				else {
					label = commandLine;
				}
			}
			Command command = new Command(label, commandLine, Integer.valueOf(type));
			commands.add(command);
 			commandNames.add(command.getPrefix() + command.getLabel());
		}
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, commandNames);
		// The adapter is built even for an empty list; the exception then leaves selectedIndex at
		// -1.
		if (commands.isEmpty()) {
			throw new CommandException("No Commands");
		}
		selectedIndex = 0;
	}
	
	public Command getCommand(int pIndex) {
		return commands.get(pIndex);
	}
	
	public String getName() {
		return name;
	}
	
	public String describe(boolean pActive, boolean pDetail) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(lineSeparator);
		buffer.append(context.getResources().getText(R.string.raspi_ssh_avalable_commands));
		buffer.append(" [");
		buffer.append(name);
		buffer.append("]");
		buffer.append(lineSeparator);

		for (int i=0; i<commands.size(); i++) {
			// Only a group rendered as active marks its selected command.
			if ((i == selectedIndex) && (pActive)) {
				buffer.append(" ");
				buffer.append(context.getResources().getString(R.string.raspi_command_list_active_prefix));
			}
			else {
				buffer.append(" ");
				buffer.append(context.getResources().getString(R.string.raspi_command_list_prefix));
			}
			buffer.append(commands.get(i).getPrefix());
			buffer.append(commands.get(i).getLabel());
			buffer.append(lineSeparator);
			if (pDetail) {
				buffer.append("    {");
				buffer.append(commands.get(i).getType());
				buffer.append("}$ ");
				buffer.append(commands.get(i).getCommandLine());
				buffer.append(" ");
				buffer.append(commands.get(i).getArgumentText());
				buffer.append(lineSeparator);
			}
		}
		
		return buffer.toString();
	}

	public ArrayAdapter<String> getAdapter() {
		return adapter;
	}

	public void setSelectedIndex(int pIndex) {
		selectedIndex = pIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public Command getSelectedCommand() {
		return getCommand(getSelectedIndex());
	}
}
