/*
 * Edits the stored Raspberry Pi host configurations. A spinner lists the entries of the shared
 * HostConfigStore, and picking one copies its fields into the edit texts. New, Save and Delete
 * add, replace or remove entries. The store is fetched in onResume, so refreshView and every
 * handler that touches storage depend on onResume having run after onCreate found the views. The
 * creatingNew flag switches the form between editing the selected entry and typing a new one, and
 * decides whether Save adds or replaces. A background HostCheckTask resolves and pings the typed
 * host and shows the outcome in a dialog, while the menu shares the serialized store or sorts it.
 */
package info.zendevio.android.raspi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import info.zendevio.android.raspi.base.SuperActivity;
import info.zendevio.android.raspi.options.HostConfig;
import info.zendevio.android.raspi.options.HostConfigStore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Acts as its own spinner selection listener and receives shared preference changes for the
 * share-password setting.
 */
public class RaspberryPisActivity extends SuperActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		AdapterView.OnItemSelectedListener {

	TextView countLabel;
	Spinner raspiSpinner;
	EditText nameField;
	EditText ipField;
	EditText userField;
	EditText passField;
	EditText sudoField;
	EditText webPortField;
	EditText sshPortField;
	EditText motionPortField;
	TextView errorView;

	Button checkHostButton;

	ProgressBar progressBar;

	Button newButton;

	Button deleteButton;

	/**
	 * True while the form holds an unsaved new entry; Save then adds rather than replaces, and the
	 * New button shows its cancel text.
	 */
	boolean creatingNew = false;
	/**
	 * Handed to storage.serialize when sharing; read from "pref_key_share_pass" in onCreate and
	 * again whenever that preference changes.
	 */
	boolean sharePassword = false;
	boolean unusedFlag = false;

	/**
	 * Assigned in onResume, not onCreate, so it is null until the first onResume.
	 */
	private HostConfigStore storage;

	/**
	 * Brings the buttons, label and spinner in line with the store. An empty store forces
	 * new-entry mode and disables both Delete and New, since there is nothing to delete or cancel
	 * back to. Otherwise the New button text follows creatingNew. It always ends by rebinding the
	 * spinner.
	 */
	private void refreshView() {
		errorView.setVisibility(View.GONE);
		if (storage.isEmpty()) {
			clearFields();
			creatingNew = true;
			deleteButton.setEnabled(false);
			newButton.setEnabled(false);
			newButton.setText(getResources().getText(
					R.string.raspi_new_button_cancel_text));
			countLabel.setText(getResources().getText(
					R.string.raspi_empty_tekst));
		} else {
			newButton.setEnabled(true);
			if (creatingNew) {
				newButton.setText(getResources().getText(
						R.string.raspi_new_button_cancel_text));
			} else {
				newButton.setText(getResources().getText(
						R.string.raspi_new_button_new_text));
			}
			updateCountLabel();
		}
		bindSpinner();
	}

	/**
	 * Installs a fresh adapter from the store and reselects the store's own selected index, so the
	 * spinner and the store agree on which entry is current.
	 */
	private void bindSpinner() {
		raspiSpinner.setOnItemSelectedListener(this);
		raspiSpinner.setAdapter(storage.getAdapter());
		raspiSpinner.setSelection(storage.getSelectedIndex(), true);
	}

	/**
	 * Shows the one-based position and the total, e.g. selected index 1 of 3 entries gives
	 * "[2|3]".
	 */
	private void updateCountLabel() {
		countLabel.setText("[" + (storage.getSelectedIndex() + 1) + "|"
				+ storage.getCount() + "]");
	}

	private void clearFields() {
		nameField.setText("");
		ipField.setText("");
		userField.setText("");
		passField.setText("");
		sudoField.setText("");
		sshPortField.setText("");
		webPortField.setText("");
		motionPortField.setText("");
	}

	/**
	 * Checks for an active network connection and shows a toast if there is none.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network and counts as unavailable, the same
		// as a network that is not connected.
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		Toast.makeText(this,
				getResources().getText(R.string.raspi_no_network).toString(),
				Toast.LENGTH_SHORT).show();

		return false;
	}

	/**
	 * Shares the stored configuration as plain text.
	 */
	public boolean shareConfig() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, storage.serialize(sharePassword));

		// Asking the package manager first avoids opening a chooser with no targets. With none, a
		// long toast is shown and false is returned, which onOptionsItemSelected passes back as
		// the menu result.
		List<ResolveInfo> shareIntents = getPackageManager()
				.queryIntentActivities(shareIntent, 0);
		if (shareIntents.size() > 0) {
			CharSequence title = getResources().getText(R.string.config_to_export);
			startActivity(Intent.createChooser(shareIntent, title));
			return true;
		} else {
			String noShareToasTekst = getResources().getString(
					R.string.no_apps_to_share_to);
			showLongToast(noShareToasTekst);
		}
		return false;
	}

	/**
	 * Hides the keyboard, logs the event, removes the selected entry and toasts its name. Any
	 * exception from the removal or from reading the name is sent to analytics and shown in
	 * errorView instead of crashing. refreshView runs in both cases so the spinner and count
	 * follow the store.
	 */
	public void onClickDelete(View view) {
		errorView.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		AnalyticsApplication.getInstance(RaspberryPisActivity.this).trackEvent(
				"Raspi", "Delete", tag);
		try {
			HostConfig removedConfig = storage.removeSelected();
			String toastText = getResources().getString(
					R.string.raspi_remove_succes, removedConfig.getName());
			Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception nre) {
			AnalyticsApplication.getInstance(RaspberryPisActivity.this)
					.trackException(nre);
			errorView.setVisibility(View.VISIBLE);
			errorView.setText(nre.toString());
		}
		refreshView();
	}

	/**
	 * Toggles new-entry mode. Cancelling re-enables Delete and rebinds the spinner, which restores
	 * the selected entry's values that clearFields wiped. Entering the mode clears the fields and
	 * disables Delete, so the entry still selected in the store cannot be removed from a blank
	 * form.
	 */
	public void onClickNew(View view) {
		if (creatingNew) {
			deleteButton.setEnabled(true);
			newButton.setText(getResources().getText(
					R.string.raspi_new_button_new_text));
			raspiSpinner.setAdapter(storage.getAdapter());
			raspiSpinner.setSelection(storage.getSelectedIndex());
			creatingNew = false;

		} else {
			clearFields();
			deleteButton.setEnabled(false);
			newButton.setText(getResources().getText(
					R.string.raspi_new_button_cancel_text));
			creatingNew = true;
		}
	}

	/**
	 * Builds a HostConfig from all eight fields. Any exception, including one from the
	 * constructor, is logged and shown in errorView after the raspi_toast_name_ip text. The store
	 * is changed in one of three ways: an empty store always gets an add, editing replaces the
	 * selected entry, and new-entry mode adds.
	 */
	public void onClickSave(View view) {
		errorView.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		AnalyticsApplication.getInstance(RaspberryPisActivity.this).trackEvent(
				"Raspi", "Save", tag);
		String toastText;
		HostConfig config;
		try {
			config = new HostConfig(nameField.getText().toString(), ipField
					.getText().toString(), userField.getText().toString(),
					passField.getText().toString(), sudoField.getText()
							.toString(), webPortField.getText().toString(),
					sshPortField.getText().toString(), motionPortField
							.getText().toString());

			if (storage.isEmpty()) {
				storage.addConfig(config);
			} else if (!creatingNew) {
				// When replacing, the replaced entry's session is disconnected before the new
				// config takes the selected slot.
				storage.selectConfig(storage.getSelectedIndex()).getSession().disconnect();
				storage.updateSelected(config);
			} else {
				storage.addConfig(config);
			}
			// After a successful save the form returns to editing mode, and refreshView rebinds
			// the spinner to the store's selection.
			creatingNew = false;
			toastText = getResources().getString(
					R.string.raspi_save_succes, config.getName());
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
			refreshView();
		} catch (Exception iae) {
			AnalyticsApplication.getInstance(RaspberryPisActivity.this)
					.trackException(iae);
			errorView.setVisibility(View.VISIBLE);
			toastText = getResources().getText(R.string.raspi_toast_name_ip)
					.toString()
					+ lineSeparator + iae.toString();
			errorView.setText(toastText);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raspberry_pis);
		onSetupActionBar();
		String admobKeyword = getResources().getText(
				R.string.admob_raspberry_keyword).toString();
		int admobPct = Integer.valueOf(getResources().getText(
				R.string.admob_raspberry_percentage).toString());
		displayAdMob(admobKeyword, admobPct);

		countLabel = (TextView) findViewById(R.id.raspi_count);
		newButton = (Button) findViewById(R.id.button_raspi_new);
		deleteButton = (Button) findViewById(R.id.button_raspi_delete);
		errorView = (TextView) findViewById(R.id.exception);
		errorView.setVisibility(View.GONE);
		raspiSpinner = (Spinner) findViewById(R.id.spinner_rapspberry_pis);
		nameField = (EditText) findViewById(R.id.raspi_name);
		ipField = (EditText) findViewById(R.id.raspi_ip);
		userField = (EditText) findViewById(R.id.raspi_user);
		passField = (EditText) findViewById(R.id.raspi_pass);
		sudoField = (EditText) findViewById(R.id.raspi_sudo);
		webPortField = (EditText) findViewById(R.id.raspi_web_port_edit);
		sshPortField = (EditText) findViewById(R.id.raspi_ssh_port_edit);
		motionPortField = (EditText) findViewById(R.id.raspi_motion_port_edit);

		checkHostButton = (Button) findViewById(R.id.button_host_check);
		progressBar = (ProgressBar) findViewById(R.id.progresbsBar_check_host);
		progressBar.setVisibility(View.GONE);

		sharePassword = prefs.getBoolean("pref_key_share_pass", false);

		// Only a fresh start resets the flag here.
		if (savedInstanceState == null) {
			creatingNew = false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the share item and the sort items after whatever the superclass menu adds.
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.general_share, menu);
		getMenuInflater().inflate(R.menu.raspi_sort, menu);
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		errorView.setVisibility(View.GONE);
		HostConfig config = storage.selectConfig(position);
		nameField.setText(config.getName());
		ipField.setText(config.getHost());
		userField.setText(config.getUser());
		passField.setText(config.decodePassword());
		sudoField.setText(config.decodeSudoPassword());
		sshPortField
				.setText(config.getSshPort() == 22 ? "" : String.valueOf(config
						.getSshPort()));
		webPortField
				.setText(config.getWebPort() == 80 ? "" : String.valueOf(config
						.getWebPort()));
		motionPortField
				.setText(config.getMotionPort() == 8081 ? "" : String
						.valueOf(config.getMotionPort()));

		deleteButton.setEnabled(true);
		updateCountLabel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_general_item_share) {
			return shareConfig();
		} else if (id == R.id.menu_raspi_sort_on_name) {
			storage.sortByName();
		} else if (id == R.id.menu_raspi_sort_on_host) {
			storage.sortByHost();
		} else if (id == R.id.menu_raspi_sort_on_user) {
			storage.sortByUser();
		} else {
			return super.onOptionsItemSelected(item);
		}
		refreshView();
		return true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.storage = HostConfigStore.getInstance(this);
		refreshView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The stpes to take if some preference has changed
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		super.onSharedPreferenceChanged(sharedPreferences,key);
		if (key.equals("pref_key_share_pass")) {
			sharePassword = prefs.getBoolean("pref_key_share_pass", true);
		}
	}

	/**
	 * Do a connectivity check
	 * 
	 * @param view
	 *            the clicked view.
	 */
	public void onclickCheckHost(View view) {
		if (isNetworkAvailable()) {
			HostCheckTask hostCheckTask = new HostCheckTask();
			hostCheckTask.execute(ipField.getText().toString());
			AnalyticsApplication.getInstance(RaspberryPisActivity.this)
					.trackEvent("Raspi", "Check Host", tag);
		}
	}

	/**
	 * A seperate thread to check if the host exists.
	 * 
	 */
	private class HostCheckTask extends AsyncTask<String, Void, String> {

		/**
		 * Resolves the first argument and tests reachability. The timeout comes from
		 * "pref_key_ssh_connect_timeout" in milliseconds, defaulting to 10000, i.e. 10 s. The
		 * result is a report of host name, IP and a reachable or not-reachable line.
		 * UnknownHostException and IOException are turned into an error text naming the host
		 * instead of being thrown.
		 */
		protected String checkHost(String... host) {
			String errorMessage = "";
			try {
				boolean reachable = InetAddress.getByName(host[0])
						.isReachable(
								Integer.valueOf(prefs.getString(
										"pref_key_ssh_connect_timeout",
										Integer.toString(10000))));

				StringBuffer resultText = new StringBuffer();
				String host_name = InetAddress.getByName(host[0]).getHostName();
				String host_ip = InetAddress.getByName(host[0])
						.getHostAddress();
				resultText.append(getResources().getText(R.string.raspi_host_text));
				resultText.append(": ");
				resultText.append(host_name);

				if (!host_ip.equals(host_name)) {
					resultText.append(lineSeparator);
					resultText.append(getResources().getText(R.string.raspi_ip_text));
					resultText.append(": ");
					resultText.append(host_ip);
				}

				// Two separators leave a blank line before the reachability verdict.
				resultText.append(lineSeparator);
				resultText.append(lineSeparator);
				if (reachable) {
					resultText.append(getResources().getString(R.string.host_reachable_text));
				} else {
					resultText.append(getResources().getText(R.string.host_not_reachable_text));
				}
				return resultText.toString();
			} catch (UnknownHostException e) {
				errorMessage = getResources().getString(
						R.string.host_reachable_error_text, host[0])
						+ lineSeparator + e.toString();
			} catch (IOException e) {
				errorMessage = getResources().getString(
						R.string.host_reachable_error_text, host[0])
						+ lineSeparator + e.toString();
			}
			return errorMessage;
		}

		protected void showResult(String show_this) {
			progressBar.setVisibility(View.GONE);
			checkHostButton.setEnabled(true);
			showAlertDialog(show_this);
		}

		@Override
		protected String doInBackground(String... params) {
			return checkHost(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			checkHostButton.setEnabled(false);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			updateProgress(progress);
		}

		protected void updateProgress(Void... progress) {
			super.onProgressUpdate(progress);
		}
	}

}
