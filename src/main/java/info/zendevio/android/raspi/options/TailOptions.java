/*
 * Builds an option group of two spinners for tail settings, follow mode and line count, each
 * backed by label and value arrays, a default string and a preference key, marked user-enabled and
 * given a free limit from a string resource with 0.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import info.zendevio.android.raspi.R;

public class TailOptions extends OptionGroup {

	public TailOptions(Activity pActivity) {
		super(pActivity);

		addOption(new SpinnerOption(pActivity, R.string.option_spinner_tail_follow, -1, R.array.tail_follow, R.array.tail_follow_value, R.string.pref_default_tail_follow, "pref_key_tail_follow"));
		getLastOption().setUserEnabled(true);
		getLastOption().applyFreeLimit(pActivity.getResources().getString(R.string.max_free_tail_follow), 0);
		
		// The line count uses the same array for labels and values and passes a prefix string
		// where the follow option passes -1.
		addOption(new SpinnerOption(pActivity, R.string.option_spinner_tail_lines, R.string.tail_lines_prefix, R.array.tail_lines_value, R.array.tail_lines_value, R.string.pref_default_tail_lines, "pref_key_tail_lines"));
		getLastOption().setUserEnabled(true);
		getLastOption().applyFreeLimit(pActivity.getResources().getString(R.string.max_free_tail_lines), 0);
	}
}
