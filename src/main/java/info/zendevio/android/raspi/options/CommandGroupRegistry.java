/*
 * Process-wide singleton that builds and caches one CommandGroupSet per function id, kept in
 * creation order and found by a linear scan. The context from the first getInstance call is kept
 * and used for every later build.
 */
package info.zendevio.android.raspi.options;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CommandGroupRegistry {
	
	private static CommandGroupRegistry instance;
	private Context context;
	private List<CommandGroupSet> catalogs;

	private CommandGroupRegistry(Context pContext) {
		context = pContext;
		catalogs = new ArrayList<CommandGroupSet>();
	}
	
	public static CommandGroupRegistry getInstance(Context pContext) {
		if (instance == null) {
			instance = new CommandGroupRegistry(pContext);
		}
		return instance;
	}
	
	public void ensureCatalog(int pCmdFunctionId) throws CommandException {
		// A set is built only once per id; a failed build throws and adds nothing to the list.
		if (findCatalog(pCmdFunctionId) == null) {
			catalogs.add(new CommandGroupSet(context, pCmdFunctionId));
		}
	}
	
	public CommandGroupSet findCatalog(int pCmdFunctionId) {
		CommandGroupSet found = null;
		for (int i=0; ((found == null) && (i<catalogs.size())); i++) {
			if (catalogs.get(i).getFunctionId() == pCmdFunctionId) {
				found = catalogs.get(i);
			}
		}
		return found;
	}

}
