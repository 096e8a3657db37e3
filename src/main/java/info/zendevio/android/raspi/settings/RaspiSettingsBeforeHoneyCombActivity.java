/*
 * Provides the same settings screen for devices before Honeycomb, using the PreferenceActivity
 * methods that take the place of a fragment. It loads the same preferences XML, fills the
 * start-function list from FunctionMenuRegistry by position, and sets each summary from its
 * current value. The rules for list and text-field summaries match the fragment version, but this
 * one has no branch for multi-select lists.
 */
package info.zendevio.android.raspi.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.util.Log;

import info.zendevio.android.raspi.R;
import info.zendevio.android.raspi.mainmenu.FunctionMenuRegistry;

/**
 * Settings - version before Honeycomb (API 11) - using deprecated interface
 */
public class RaspiSettingsBeforeHoneyCombActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Receives each list preference's title and resulting summary as the summaries are built; it
     * only grows.
     */
    StringBuffer summaryLog = new StringBuffer();

    /**
     * Walks groups recursively so that each leaf preference gets its summary set once at start-up.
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
     * Turns a summary such as "Theme: default" into "Theme: Dark" by keeping the text before the
     * first colon and adding the selected entry. If there is no colon, the colon is the first
     * character, or no value is selected, the summary is left unchanged.
     */
    private void updateSummary(Preference pref) {

        if (pref instanceof ListPreference) {   // set summary to show actual value
            ListPreference pListPref = (ListPreference) pref;
            if (pref.getSummary() != null) {
                String entry = pref.getSummary().toString();   // from strings.xml
                summaryLog.append(pref.getTitle());
                Log.d("RaspiSettingsBeforeHoneyCombActivity", pref.getTitle().toString());
                Log.d("RaspiSettingsBeforeHoneyCombActivity", " - summ: " + entry);
                int colonPos = entry.indexOf(":");
                if (colonPos > 0) {
                    CharSequence selectedValue = pListPref.getEntry();
                    if (selectedValue != null) {
                        String summaryUpdated = entry.subSequence(0, colonPos).toString() + ": " +
                                selectedValue.toString();

                        Log.d("RaspiSettingsBeforeHoneyCombActivity", "     to: " + summaryUpdated);
                        summaryLog.append(" - ").append(summaryUpdated).append(lineSeparator);
                        pref.setSummary(summaryUpdated);
                    } else {
                        Log.d("RaspiSettingsBeforeHoneyCombActivity", "     **: NO ENTRY SET");
                        summaryLog.append(" - ").append(entry).append(lineSeparator);
                    }
                }
            } else {
                Log.d("RaspiSettingsBeforeHoneyCombActivity", "ListPreference has no summary: " + pref.getTitle());
            }
        }
        // A title containing "assword" hides the value behind six asterisks; any other text
        // preference shows its raw text.
        if (pref instanceof EditTextPreference) {
            EditTextPreference pEditTextPref = (EditTextPreference) pref;
            pref.setSummary(pref.getTitle().toString().contains("assword") ? "******" : pEditTextPref.getText());
            return;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Custom list preference with dynamic entries
        ListPreference startupFunctions = (ListPreference) findPreference("pref_key_start_function");
        // The display names and canonical class names must line up by index, because the list
        // stores the canonical name of the entry the user picks.
        startupFunctions.setEntries(FunctionMenuRegistry.getInstance().getEntryNames());
        startupFunctions.setEntryValues(FunctionMenuRegistry.getInstance().getCanonicalNames());

        // Builds the starting summaries; after that, each change is handled by
        // onSharedPreferenceChanged.
        updateSummaries(getPreferenceScreen());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration is paired with onResume, so summaries only refresh while the screen is in
        // front.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    private final static String TAG = "RaspiSettingsBeforeHoneyCombActivity";

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged: key=" + key);
        // A key with no matching preference on this screen gives null, and updateSummary then
        // matches no type and changes nothing.
        updateSummary(findPreference(key));
    }

} // end RaspiSettingsBeforeHoneyCombActivity
