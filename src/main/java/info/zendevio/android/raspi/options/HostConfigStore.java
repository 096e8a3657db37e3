/*
 * Keeps the list of host configs in static fields behind a singleton, saves it with Java
 * serialization to the app-private file "raspis" and rebuilds a spinner adapter of names after
 * each load or save. Each change (add, replace, remove, import or sort) edits the in-memory list
 * first and then saves the whole list. Import reads the comma-separated records written by
 * HostConfig.toSharedString, one per line. The class also holds the one shared JSch instance that
 * sessions are opened from.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.jcraft.jsch.JSch;

import info.zendevio.android.raspi.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class HostConfigStore implements Serializable {
	private static HostConfigStore instance;
	private static List<HostConfig> configs = new ArrayList<HostConfig>();
	private static List<HostConfig> parsedConfigs;
	private static List<String> names = new ArrayList<String>();
	private static int selectedIndex;
	private static JSch jsch;
	private static final String lineSeparator = System.getProperty("line.separator");
	private static Activity activity;
	private static ArrayAdapter<String> adapter;

	private HostConfigStore(Activity pActivity) {
		activity = pActivity;
		try {
			// selectedIndex stays -1 when the file is missing or empty, and the adapter stays
			// unset until a load or save succeeds.
			selectedIndex = -1;
			load();
			if (!configs.isEmpty()) {
				selectedIndex = 0;
			}
		} catch (Exception exc) {
			// keep the current list if loading fails
		}
	}

	public static JSch getJsch() {
		if (jsch == null) {
			jsch = new JSch();
		}
		return jsch;
	}

	public static HostConfigStore getInstance(Activity pActivity) {
		if (instance == null) {
			instance = new HostConfigStore(pActivity);
		}
		return instance;
	}

	private HostConfig parseConfig(String pRaw) throws Exception {
		final String separator = ", ";
		try {
			// Splits on commas only; each field keeps its leading space, so an empty field still
			// yields a token that trims to empty text.
			StringTokenizer tokenizer = new StringTokenizer(pRaw, separator.trim());
			String name;
			String host;
			String user;
			String password;
			String sudoPassword;
			String sshPort;
			String webPort;
			String motionPort;

			String beginOfRecord = tokenizer.nextToken().trim();
			if (!beginOfRecord.equals("BOR")) {
				throw new Exception(activity.getResources().getText(R.string.raspi_config_from_external_share_error_format_text).toString() + lineSeparator
						+ pRaw);
			}
			name = tokenizer.nextToken().trim();
			host = tokenizer.nextToken().trim();
			user = tokenizer.nextToken().trim();
			password = tokenizer.nextToken().trim();
			sudoPassword = tokenizer.nextToken().trim();
			sshPort = tokenizer.nextToken().trim();
			webPort = tokenizer.nextToken().trim();
			motionPort = tokenizer.nextToken().trim();
			String endOfRecord = tokenizer.nextToken().trim();
			if (!endOfRecord.equals("EOR")) {
				throw new Exception(activity.getResources().getText(R.string.raspi_config_from_external_share_error_format_text).toString() + lineSeparator
						+ pRaw);
			}
			// Passwords are passed empty so the setters do not encode them again, then the encoded
			// text is set directly; the constructor takes the web port before the ssh port.
			HostConfig hostConfig = new HostConfig(name, host, user, "", "", webPort, sshPort, motionPort);
			hostConfig.setEncodedPassword(password);
			hostConfig.setEncodedSudoPassword(sudoPassword);

			return hostConfig;
		} catch (NoSuchElementException exc) {
			throw new Exception(activity.getResources().getText(R.string.raspi_config_from_external_share_error_format_text).toString() + exc.toString() + lineSeparator + pRaw);
		}
	}

	private void updateNames() {
		names.clear();
		for (int i = 0; i < configs.size(); i++) {
			names.add(configs.get(i).getName());
		}
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, names);
	}

	private void load() throws Exception {
		FileInputStream fis = null;
		try {
			fis = activity.openFileInput("raspis");
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The cast holds only if the file contains the ArrayList of HostConfig written by
			// save.
			configs = (ArrayList<HostConfig>) ois.readObject();
			ois.close();
			updateNames();
		} catch (Exception exc) {
			throw new Exception(activity.getResources().getText(R.string.raspi_config_load_read_error) + lineSeparator + exc.toString());
		} finally {
			if (fis != null) fis.close();
		}
	}

	private void save() throws Exception {
		FileOutputStream fos = null;
		// Sessions are taken out before writing because SessionHolder is not Serializable and
		// writeObject would fail on them.
		SessionHolder sessions[] = new SessionHolder[configs.size()];
		try {
			fos = activity.openFileOutput("raspis", Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			for (int i = 0; i < configs.size(); i++) {
				// getSession creates a holder for any config that lacks one, so every slot gets
				// filled.
				sessions[i] = configs.get(i).getSession();
				configs.get(i).clearSession();
			}
			oos.writeObject(configs);
			oos.close();
			updateNames();
		} catch (Exception exc) {
			throw new Exception(activity.getResources().getText(R.string.raspi_config_file_write_error).toString() + lineSeparator + exc.toString());
		} finally {
			// sessions collected before a failed write are handed back as well
			for (int i = 0; i < configs.size(); i++) {
				if (sessions[i] != null) configs.get(i).setSession(sessions[i]);
			}
			if (fos != null) fos.close();
		}
	}

	public String serialize(boolean pExternal) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < configs.size(); i++) {
			buffer.append(configs.get(i).toSharedString(pExternal));
			buffer.append(lineSeparator);
		}
		return buffer.toString();
	}

	public void refreshList(int pActive) {
		// Labels are rebuilt: "[*] " marks pActive and "[c] " a config whose session is connected,
		// as in "[c] pi".
		adapter.clear();
		for (int i = 0; i < getCount(); i++) {
			SessionHolder session = configs.get(i).getSession();
			if (i == pActive) {
				adapter.add("[*] " + selectConfig(i).getName());
			} else if ((session == null) || (!session.isConnected())) {
				adapter.add(selectConfig(i).getName());
			} else {
				adapter.add("[c] " + selectConfig(i).getName());
			}
		}
		// selectConfig inside the loop moves selectedIndex to each index in turn; this call leaves
		// it at pActive.
		selectConfig(pActive);
		adapter.notifyDataSetChanged();
	}

	public void addConfig(HostConfig pConfig) throws Exception {
		configs.add(pConfig);
		// The new entry is selected before saving; if the save throws, it stays in memory anyway.
		selectedIndex = configs.size() - 1;
		save();
	}

	public void importConfigs(String pRawContent) throws Exception {
		// parseConfigs throws before addAll on any bad line, so an import adds all records or
		// none.
		configs.addAll(parseConfigs(pRawContent));
		save();
	}

	public HostConfig selectConfig(int pIndex) {
		selectedIndex = pIndex;
		return configs.get(pIndex);
	}

	public List<HostConfig> parseConfigs(String pRawContent) throws Exception {
		// One record per line; String.split drops trailing empty strings, but an empty line in the
		// middle fails to parse.
		String[] lines = pRawContent.split(lineSeparator);
		parsedConfigs = new ArrayList<HostConfig>();
		for (int i = 0; i < lines.length; i++) {
			parsedConfigs.add(parseConfig(lines[i]));
		}
		return parsedConfigs;
	}

	public void updateSelected(HostConfig pConfig) throws Exception {
		// Replaces in place at the current index; an index of -1 throws IndexOutOfBoundsException.
		configs.set(selectedIndex, pConfig);
		save();
	}

	public boolean isEmpty() {
		return (configs.isEmpty());
	}

	public int getCount() {
		return configs.size();
	}

	public ArrayAdapter<String> getAdapter() {
		return adapter;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public HostConfig removeSelected() throws Exception {
		HostConfig removed = configs.get(selectedIndex);
		configs.remove(selectedIndex);
		// Selection moves to the previous entry, or to 0 when the first was removed and others
		// remain: removing index 0 of three leaves 0, removing index 2 of three leaves 1, and an
		// emptied list leaves -1.
		selectedIndex--;
		if (selectedIndex < 0) {
			if (0 < configs.size()) {
				selectedIndex = 0;
			}
		}
		save();
		return removed;
	}

	public String toStringAll() {
		StringBuffer buffer = new StringBuffer();
		// Lists the records from the last parseConfigs call, not the stored list; parsedConfigs is
		// null until that call.
		for (int i = 0; i < parsedConfigs.size(); i++) {
			buffer.append(parsedConfigs.get(i).toString());
			buffer.append(lineSeparator);
		}
		return buffer.toString();
	}

	private class NameComparator implements Comparator {
		public int compareNames(HostConfig pFirst, HostConfig pSecond) {
			// String.compareTo is case-sensitive, so "Zero" sorts before "alpha".
			return (pFirst.getName().compareTo(pSecond.getName()));
		}

		@Override
		public int compare(Object pFirst, Object pSecond) {
			return compareNames((HostConfig) pFirst, (HostConfig) pSecond);
		}
	}

	public void sortByName() {
		Collections.sort(configs, new NameComparator());
		selectedIndex = 0;
		// A failed save is ignored and the sorted order stays in memory.
		try {
			save();
		} catch (Exception exc) {
		}
	}

	private class HostComparator implements Comparator {
		public int compareHosts(HostConfig pFirst, HostConfig pSecond) {
			return (pFirst.getHost().compareTo(pSecond.getHost()));
		}

		@Override
		public int compare(Object pFirst, Object pSecond) {
			return compareHosts((HostConfig) pFirst, (HostConfig) pSecond);
		}
	}

	public void sortByHost() {
		Collections.sort(configs, new HostComparator());
		selectedIndex = 0;
		try {
			save();
		} catch (Exception exc) {
		}
	}

	private class UserComparator implements Comparator {
		// empty users sort last
		public int compareUsers(HostConfig pFirst, HostConfig pSecond) {
			if (pFirst.getUser().equals(""))
				return pSecond.getUser().equals("") ? 0 : 1;
			if (pSecond.getUser().equals(""))
				return -1;
			return (pFirst.getUser().compareTo(pSecond.getUser()));
		}

		@Override
		public int compare(Object pFirst, Object pSecond) {
			return compareUsers((HostConfig) pFirst, (HostConfig) pSecond);
		}
	}

	public void sortByUser() {
		Collections.sort(configs, new UserComparator());
		// Unlike the other two sorts, the selection index is not reset to 0.
		try {
			save();
		} catch (Exception exc) {
		}
	}

}
