/*
 * Extends the tail options with a third spinner that picks a system log file from resource arrays,
 * stored under its own preference key and marked not user-enabled.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class SystemLogOptions extends TailOptions {

	public SystemLogOptions(Activity pActivity) {
		super(pActivity);
		addOption(new SpinnerOption(pActivity, R.string.option_spinner_system_log_files, -1, R.array.system_log_files, R.array.system_log_files_value, R.string.pref_default_system_log_files, "pref_key_system_log_files"));
		// getLastOption refers to the option just added, so this call must directly follow
		// addOption.
		getLastOption().setUserEnabled(false);
	}}
