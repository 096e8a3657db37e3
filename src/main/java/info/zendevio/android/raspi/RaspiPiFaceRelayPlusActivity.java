/*
 * Drives eight board outputs from a row of checkboxes built in code, on top of an inherited PiFace
 * settings screen. onCreate builds the row, loads the preset options and restores saved state.
 * Choosing a preset sets all eight boxes at once. Pressing execute turns the board id and the
 * eight box states into a nine-element argument array for the selected command before the base
 * handler runs. outputStates mirrors the boxes and is what onSaveInstanceState and onCreate carry
 * across an orientation change.
 */
package info.zendevio.android.raspi;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.zendevio.android.raspi.options.OptionsRegistry;
import info.zendevio.android.raspi.options.SpinnerOption;

public class RaspiPiFaceRelayPlusActivity extends PifaceSettingsActivity {

    /**
     * Built in onCreate; index i is output i, and the handlers below expect it to exist.
     */
    CheckBox[] checkBoxes;  // display all 8 outputs
    /**
     * Written only when a preset is applied, when execute is pressed and when state is restored,
     * so a box toggled by hand is copied in only at the next of these.
     */
    boolean[] outputStates; // store states of all 8 outputs

    @Override
    protected void onParamSelected(AdapterView<?> parentView, SpinnerOption selectedOption) {

        int labelRes = selectedOption.getLabelRes();

        // Only the presets spinner is handled; other options such as the board id do nothing here.
        // Values are compared case-insensitively, and after any value, even an unmatched one, the
        // spinner goes back to its first entry so the same preset can be picked again and report a
        // new selection.
        if (labelRes == R.string.option_spinner_piface_relay_plus_presets) {
            // check if special presets were selected
            if (params.getOption(params.indexOfLabel(R.string.option_spinner_piface_relay_plus_presets))
                    .getSelectedValue().equalsIgnoreCase("All On") == true) {
                // "All On" checks every box and marks every stored state true.
                for (int i=0; i < 8; i++) {
                    checkBoxes[i].setChecked(true);
                    outputStates[i] = true;
                }
            } else if (params.getOption(params.indexOfLabel(R.string.option_spinner_piface_relay_plus_presets))
                    .getSelectedValue().equalsIgnoreCase("All Off") == true) {
                for (int i=0; i < 8; i++) {
                    checkBoxes[i].setChecked(false);
                    outputStates[i] = false;
                }
            } else if (params.getOption(params.indexOfLabel(R.string.option_spinner_piface_relay_plus_presets))
                    .getSelectedValue().equalsIgnoreCase("invert") == true) {
                for (int i=0; i < 8; i++) {
                    // Each box is flipped and then read back, so outputStates gets the new value;
                    // boxes 1,0,0,0,0,0,0,0 become 0,1,1,1,1,1,1,1.
                    checkBoxes[i].setChecked(!checkBoxes[i].isChecked());
                    outputStates[i] = checkBoxes[i].isChecked();
                }
            } else if (params.getOption(params.indexOfLabel(R.string.option_spinner_piface_relay_plus_presets))
                    .getSelectedValue().equalsIgnoreCase("odd") == true) {
                for (int i=0; i < 8; i++) {
                    // i & 1 is 0 for even indexes, so "odd" clears out0, out2, out4 and out6 and
                    // checks out1, out3, out5 and out7; for i = 3, 3 & 1 = 1 and the box is
                    // checked.
                    if ((i & 1) == 0) {
                        checkBoxes[i].setChecked(false);
                    } else {
                        checkBoxes[i].setChecked(true);
                    }
                    outputStates[i] = checkBoxes[i].isChecked();
                }
            } else if (params.getOption(params.indexOfLabel(R.string.option_spinner_piface_relay_plus_presets))
                    .getSelectedValue().equalsIgnoreCase("even") == true) {
                for (int i=0; i < 8; i++) {
                    // The reverse of "odd": indexes 0, 2, 4 and 6 are checked and 1, 3, 5 and 7
                    // cleared.
                    if ((i & 1) == 0) {
                        checkBoxes[i].setChecked(true);
                    } else {
                        checkBoxes[i].setChecked(false);
                    }
                    outputStates[i] = checkBoxes[i].isChecked();
                }
            } else if (params.getOption(params.indexOfLabel(R.string.option_spinner_piface_relay_plus_presets))
                    .getSelectedValue().equalsIgnoreCase("random") == true) {
                for (int i=0; i < 8; i++) {
                    // Math.random() returns a value in [0, 1), so each box is checked on its own
                    // with a chance of one half.
                    if (Math.random() < 0.5) {
                        checkBoxes[i].setChecked(true);
                    } else {
                        checkBoxes[i].setChecked(false);
                    }
                    outputStates[i] = checkBoxes[i].isChecked();
                }
            }
            // reset the selection to the first entry again
            parentView.setSelection(0);
        }
    }

    @Override
    public void onClickExec(View view) {
        // Index 0 holds the board id and indexes 1 to 8 hold "1" or "0" for out0 to out7; with
        // only out0 and out3 checked the array is {id, "1", "0", "0", "1", "0", "0", "0", "0"}.
        String[] cmd_args = new String[9];
        // first argument is the PiFace board id
        cmd_args[0] = params.getValue(params.indexOfLabel(R.string.option_spinner_piface_relay_plus_id));
        for (int i=0; i < 8; i++) {
            cmd_args[i+1] = checkBoxes[i].isChecked() ? "1" : "0";
            // Keeps hand-toggled boxes in outputStates so they survive a later recreation.
            outputStates[i] = checkBoxes[i].isChecked();
        }
        // The arguments are set before the base handler runs the command.
        commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().setArguments(cmd_args);
        super.onClickExec(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set functionId before super.onCreate()
        functionId = R.array.function_piface_relay_plus;
        super.onCreate(savedInstanceState);

        // add admob ad
        displayAdMob(getResources().getText(R.string.admob_piface_keyword).toString(),
                Integer.valueOf(getResources().getText
                        (R.string.admob_piface_percentage).toString()));

        // params is set here because setGroups below looks up the id and preset indexes in it.
        params = OptionsRegistry.getInstance().getPiFaceRelayPlusPresetsSettings(this);
        buildLayout(true);
        setupParamLayouts();
        // One group holding two options, the board id and the presets spinner, given by their
        // indexes in params.
        setGroups(new int[][]
                {
                        new int[]{params.indexOfLabel(R.string.option_spinner_piface_relay_plus_id),
                                params.indexOfLabel(R.string.option_spinner_piface_relay_plus_presets)}
                }
        );

        // No category or command choice is offered; onClickExec uses whatever command is selected
        // in the catalog for functionId.
        executeHint.setVisibility(View.GONE);
        categorySpinner.setVisibility(View.GONE);
        commandSpinner.setVisibility(View.GONE);

        // programmatically created layout with a row of checkboxes for the outputs
        subActivityAddon.setVisibility(View.VISIBLE);
        // create horizontal scroll view
        final HorizontalScrollView frame = new HorizontalScrollView(this);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        subActivityAddon.addView(frame);
        LinearLayout outline = new LinearLayout(this);
        outline.setOrientation(LinearLayout.VERTICAL);
        outline.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        outline.setPadding(0, 0, 0, 12);
        // A HorizontalScrollView takes a single direct child, so everything else goes into this
        // vertical layout, and the row scrolls sideways when it is wider than the screen.
        frame.addView(outline);
        // first add small header to descibe out0, out1 ...
        TextView headline = new TextView(this);
        headline.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        headline.setGravity(Gravity.CENTER_HORIZONTAL);
        headline.setPadding(0, 0, 0, 0);
        headline.setText(getResources().getText(R.string.raspi_piface_out_text).toString());
        headline.setTextAppearance(this, android.R.style.TextAppearance_Small);
        headline.setTypeface(null, Typeface.BOLD_ITALIC);
        outline.addView(headline);
        // create horizontal linear layout for all checkboxes of out0, out1 ..
        LinearLayout line = new LinearLayout(this);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        line.setGravity(Gravity.CENTER_HORIZONTAL);
        outline.addView(line);
        // Boxes are added left to right, so the leftmost box is index 0, out0.
        checkBoxes = new CheckBox[8];
        outputStates = new boolean[8]; // automatically initialized to false
        for (int i=0; i<8; i++) {
            checkBoxes[i] = new CheckBox(this);
            line.addView(checkBoxes[i]);
        }
        // draw very small line for visual separation
        View separator = new View(this);
        // The separator is 2 raw pixels high and as wide as its parent.
        separator.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2));
        separator.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        outline.addView(separator);
        // empty horizontal linear layout below the separator
        LinearLayout emptyRow = new LinearLayout(this);
        emptyRow.setOrientation(LinearLayout.HORIZONTAL);
        emptyRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyRow.setGravity(Gravity.CENTER_HORIZONTAL);
        // emptyRow is left without children.
        outline.addView(emptyRow);


        // retrieve state information for checkBoxes
        if (savedInstanceState != null) {
            // restore outputStates after orientation change
            outputStates = savedInstanceState.getBooleanArray("output_state");
            // restore checkboxes to last status
            for (int i=0; i<8; i++)
                checkBoxes[i].setChecked(outputStates[i]);
            // keep the result text after orientation change
            connectResultText.setText(savedInstanceState.getString("status"));
            // Restoring runs only after the boxes exist, and the keys "output_state", "status" and
            // "result" must match those written in onSaveInstanceState.
            commandResultText.setText(savedInstanceState.getString("result"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The base state is saved first, then the three keys that onCreate reads back are added.
        super.onSaveInstanceState(savedInstanceState);
        // store states of out0 ... out7
        savedInstanceState.putBooleanArray("output_state", outputStates);
        // save connectResultText and commandResultText for orientation change
        savedInstanceState.putString("status",
                connectResultText.getText().toString());
        savedInstanceState.putString("result",
                commandResultText.getText().toString());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
