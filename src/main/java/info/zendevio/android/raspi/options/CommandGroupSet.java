/*
 * Loads the command groups named in a string-array resource, building one CommandGroup per name,
 * and keeps them with a spinner adapter and a selected group index. describe lists every group
 * name, marking the selected one, then each group's commands, and ends with a remark string;
 * describeSelectedGroup lists the names and then only the selected group's commands.
 */
package info.zendevio.android.raspi.options;

import android.content.Context;
import android.widget.ArrayAdapter;

import info.zendevio.android.raspi.R;

import java.util.ArrayList;
import java.util.List;

public class CommandGroupSet {
	private static final String lineSeparator = System.getProperty("line.separator");
	
	private List<CommandGroup> groups;

	private Context context;
	private ArrayAdapter<String> adapter;
	private int functionId; // array resource listing the names of the command groups
	private int selectedIndex;
	
	CommandGroupSet(Context pContext, int pFunctionId) throws CommandException {
		functionId = pFunctionId;
		// Ids of zero or below are rejected before any resource is read.
		if (functionId <= 0) throw new CommandException("cmdFunctionId not valid: " + functionId);
		context = pContext;
		loadGroups(pFunctionId);
	}

	private void loadGroups(int pFunctionId) throws CommandException {
		String[] registryNames = context.getResources().getStringArray(pFunctionId);
		groups = new ArrayList<CommandGroup>();
		List<String> groupNames = new ArrayList<String>();
		selectedIndex = -1;
		// The first group that fails stops the whole load; its message is rewrapped with the
		// failing name, ending like " for Category: tools".
		for (int i=0; i<registryNames.length; i++) {
			try {
				CommandGroup group = new CommandGroup(context, registryNames[i]);
				groups.add(group);
				groupNames.add(group.getName());
			}
			catch (CommandException pExc) {
				throw new CommandException(pExc.toString() + " for Category: " + registryNames[i]);
			}
		}
		
		// An empty name array throws here, leaving selectedIndex at -1 and the adapter unset.
		if (groups.isEmpty()) {
			throw new CommandException("No CommandCategories");
		}
		selectedIndex = 0;
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, groupNames);
	}
	
	
	public int getFunctionId() {
		return functionId;
	}
	
	public String describe(boolean pDetail) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(context.getResources().getText(R.string.raspi_ssh_avalable_commands_types));
		buffer.append(lineSeparator);

		for (int i=0; i<groups.size(); i++) {
			if (i == selectedIndex) {
				buffer.append(" ");
				buffer.append(context.getResources().getString(R.string.raspi_command_list_active_prefix));
			}
			else {
				buffer.append(" ");
				buffer.append(context.getResources().getString(R.string.raspi_command_list_prefix));
			}
			buffer.append(groups.get(i).getName());
			buffer.append(lineSeparator);
		}

		for (int i=0; i<groups.size(); i++) {
			// Only the selected group gets pActive true, so only its selected command is marked.
			buffer.append(getGroup(i).describe((i==selectedIndex) , pDetail));
		}
		
		buffer.append(lineSeparator);
		buffer.append(lineSeparator);
		buffer.append(context.getResources().getString(R.string.raspi_comamnd_list_remark));
		
		return buffer.toString();
	}
	
	public CommandGroup getGroup(int pIndex) {
		return groups.get(pIndex);
	}
	
	public CommandGroup getSelectedGroup() {
		// setSelectedIndex has no range check, so an index outside the list throws
		// IndexOutOfBoundsException here.
		return groups.get(selectedIndex);
	}

	public void setSelectedIndex(int pIndex) {
		selectedIndex = pIndex;
	}

	public ArrayAdapter<String> getAdapter() {
		return adapter;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public String describeSelectedGroup() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(context.getResources().getText(R.string.raspi_ssh_avalable_commands_types));
		buffer.append(lineSeparator);

		for (int i=0; i<groups.size(); i++) {
			if (i == selectedIndex) {
				buffer.append(" ");
				buffer.append(context.getResources().getString(R.string.raspi_command_list_active_prefix));
			}
			else {
				buffer.append(" ");
				buffer.append(context.getResources().getString(R.string.raspi_command_list_prefix));
			}
			buffer.append(groups.get(i).getName());
			buffer.append(lineSeparator);
		}
		
		// The selected group is rendered as active and without the detail lines.
		buffer.append(getSelectedGroup().describe(true , false));
		return buffer.toString();
	}

}
