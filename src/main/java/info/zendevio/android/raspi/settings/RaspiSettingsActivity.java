/*
 * Hosts the settings screen from API 11 on by placing a PreferenceFragment in the activity
 * content. The fragment loads the preferences XML and fills the start-function list from
 * FunctionMenuRegistry's display and canonical names. It walks the preference tree so that each
 * summary shows the current value. While it is resumed, a shared-preference listener refreshes the
 * summary of whichever key changes.
 */
package info.zendevio.android.raspi.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.util.Log;

import info.zendevio.android.raspi.R;
import info.zendevio.android.raspi.mainmenu.FunctionMenuRegistry;

/**
 * Settings are done in separate activity using Preferences
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RaspiSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("RaspiSettingsActivity", "onCreate");
        // Replacing android.R.id.content makes the fragment the whole screen, with no layout file
        // of its own.
        getFragmentManager().beginTransaction().replace(
                android.R.id.content,
                new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Taken once from the system property, so the log lines use the platform's line ending.
         */
        private static final String lineSeparator = System.getProperty("line.separator");
        /**
         * Gathers the title and resulting summary of each list preference that is processed; it
         * only grows.
         */
        StringBuffer summaryLog = new StringBuffer();

        /**
         * Recurses through the screen and its categories so that only leaf preferences reach
         * updateSummary.
         */
        private void updateSummaries(Preference pref) {
            if (pref instanceof PreferenceGroup) {
                PreferenceGroup pGrp = (PreferenceGroup) pref;
                for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                    updateSummaries(pGrp.getPreference(i));
                }
            } else {
                updateSummary(pref);
            }
        } // end updateSummaries

        /**
         * The list rule keeps the summary text up to the first colon as a label and appends the
         * chosen entry: "Start function: none" with entry "Linux" becomes "Start function: Linux".
         * Because the new summary still contains a colon, later updates work the same way. A
         * summary with no colon, or one that starts with a colon, is left as is.
         */
        private void updateSummary(Preference pref) {

            if (pref instanceof ListPreference) {   // set summary to show actual value
                ListPreference pListPref = (ListPreference) pref;
                if (pref.getSummary() != null) {
                    String entry = pref.getSummary().toString();   // from strings.xml
                    summaryLog.append(pref.getTitle());
                    Log.d("SettingsFragment", pref.getTitle().toString());
                    Log.d("SettingsFragment", " - summ: " + entry);
                    int colonPos = entry.indexOf(":");
                    if (colonPos > 0) {
                        CharSequence selectedValue = pListPref.getEntry();
                        // With no value selected yet, getEntry is null and the resource summary
                        // stays unchanged.
                        if (selectedValue != null) {
                            String summaryUpdated = entry.subSequence(0, colonPos).toString() + ": " +
                                    selectedValue.toString();

                            Log.d("SettingsFragment", "     to: " + summaryUpdated);
                            summaryLog.append(" - ").append(summaryUpdated).append(lineSeparator);
                            pref.setSummary(summaryUpdated);
                        } else {
                            Log.d("SettingsFragment", "     **: NO ENTRY SET");
                            summaryLog.append(" - ").append(entry).append(lineSeparator);
                        }
                    }
                } else {
                    Log.d("SettingsFragment", "ListPreference has no summary: " + pref.getTitle());
                }
            }
            // Any title containing "assword" shows six asterisks in place of the stored text;
            // other edit fields show their text as the summary.
            if (pref instanceof EditTextPreference) {
                EditTextPreference pEditTextPref = (EditTextPreference) pref;
                pref.setSummary(pref.getTitle().toString().contains("assword") ? "******" : pEditTextPref.getText());
            }
            if (pref instanceof MultiSelectListPreference) {
                // The selected values appear in Set.toString form, for example "[a, b]".
                pref.setSummary(((MultiSelectListPreference) pref).getValues().toString());
            }
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);  // Load preferences from xml

            // Custom list preference with dynamic entries
            ListPreference startupFunctions = (ListPreference) findPreference("pref_key_start_function");
            // Entries and entry values are matched by index: the user sees a display name, and the
            // stored value is the canonical class name at the same position. The display names
            // must therefore be set in the registry before this screen opens.
            startupFunctions.setEntries(FunctionMenuRegistry.getInstance().getEntryNames());
            startupFunctions.setEntryValues(FunctionMenuRegistry.getInstance().getCanonicalNames());

            // Sets the first summaries for the whole tree; later changes go through the listener
            // instead.
            updateSummaries(getPreferenceScreen());
        }

        @Override
        public void onPause() {
            super.onPause();
            // The listener is only registered between onResume and onPause, so it is never left
            // attached to a fragment that is no longer visible.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.d("SettingsFragment", "onSharedPreferenceChanged: key=" + key);
            // findPreference returns null for a key that is not on this screen; every instanceof
            // check in updateSummary is then false, so nothing happens.
            updateSummary(findPreference(key));
        }
    } // end SettingsFragment

} // end RaspiSettingsActivity
