/*
 * Turns an OptionGroup into a horizontally scrolling row of option columns, each made of a check
 * box, a divider and a spinner. The row starts with an enable-all check box and a prev button and
 * ends with a next button. Subclasses assign params and then call buildLayout, setupParamLayouts
 * and setGroups in that order: buildLayout creates the views and listeners, setupParamLayouts
 * fills them from each option, and setGroups picks which columns show on each page. Check box and
 * spinner changes are written back into the SpinnerOption objects. A selection the option refuses
 * snaps back and opens a donation dialog that can lead to RaspiBillingActivity.
 */
package info.zendevio.android.raspi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import info.zendevio.android.raspi.options.OptionGroup;
import info.zendevio.android.raspi.options.PurchaseRights;
import info.zendevio.android.raspi.options.SpinnerOption;

public class ParamSpinnerActivity extends RaspiSshCheckActivity
{

  /**
   * Must be set by the subclass before buildLayout, which sizes paramLayouts from its option
   * count.
   */
  protected OptionGroup params;

  LinearLayout addonLayout;
  CheckBox enableAllCheck;
  Button prevButton;
  Button nextButton;
  /**
   * One column per option, indexed like params. Each column holds the check box at child 0, the
   * divider at child 1 and the spinner at child 2, and every getChildAt call depends on that
   * order.
   */
  LinearLayout[] paramLayouts;

  /**
   * Index into groups of the page being shown, or -1 after setGroups(null), when every column is
   * shown.
   */
  int currentGroup;
  /**
   * Each row lists the option indices shown together on one page.
   */
  int[][] groups;
  /**
   * True for a group that holds at least one visible option; these flags decide whether the prev
   * and next buttons appear.
   */
  boolean[] groupActive;

  protected void onParamSelected(AdapterView<?> parent, SpinnerOption option)
  {
    // nothing to do
  }

  private boolean contains(int[] array, int value)
  {
    for (int i = 0; i < array.length; i++)
    {
      if (value == array[i])
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Make prev / next button visible depending on group status
   */
  private void updateNavButtons()
  {
    boolean b = false;
    // Example: with groupActive {true, false, true} and currentGroup 1, both buttons show, but at
    // currentGroup 2 only prev does. With currentGroup -1 and groups null, both loops run zero
    // times and both buttons are hidden.
    for (int i = 0; i < currentGroup; i++)
    {
      b = b || groupActive[i];
    }
    if (b)
    {
      prevButton.setVisibility(View.VISIBLE);
    }
    else
    {
      prevButton.setVisibility(View.GONE);
    }
    b = false;
    if (groups != null)
    {
      for (int i = currentGroup + 1; i < groups.length; i++)
      {
        b = b || groupActive[i];
      }
    }
    if (b)
    {
      nextButton.setVisibility(View.VISIBLE);
    }
    else
    {
      nextButton.setVisibility(View.GONE);
    }
  }

  protected void setSpinnerValue(int id, String value)
  {
    // A value missing from the stored values makes indexOf return -1, which max turns into index
    // 0.
    int index = Math.max(
        params.getOption(id).getStoredValues()
            .indexOf(value), 0);
    // the spinner shows the index the option accepted
    index = params.getOption(id).selectIndex(index);
    ((Spinner) paramLayouts[id].getChildAt(2)).setSelection(
        index, true);
  }

  /**
   * Reads the value from prefs under key instead of taking it as an argument, then selects it as
   * setSpinnerValue does.
   */
  protected void loadSpinnerValue(int id, String key, String def)
  {
    String v = prefs.getString(key, def);
    int i = Math.max(
        params.getOption(id).getStoredValues()
            .indexOf(v), 0);
    int selected =
        params.getOption(id).selectIndex(i);
    ((Spinner) paramLayouts[id].getChildAt(2)).setSelection(
        selected, true);
    // Example: if the stored value sits at index 5 and selectIndex returns a different index, the
    // spinner shows the accepted index and def overwrites the preference.
    if (selected != i)
    {
      // reset to default
      prefs.edit().putString(key, def).commit();
    }
  }

  /**
   * Non-null groups start at page 0. Each listed column takes its visibility, check box state and
   * spinner enabled state from its option, and a group is marked active when it holds a visible
   * option.
   */
  protected void setGroups(int[][] newGroups)
  {
    if (newGroups != null)
    {
      groups = newGroups;
      groupActive = new boolean[groups.length];
      currentGroup = 0;
      int total = 0;
      for (int i = 0; i < groups.length; i++)
      {
        groupActive[i] = false;
        for (int j = 0; j < groups[i].length; j++)
        {
          SpinnerOption o =
              params.getOption(groups[i][j]);
          paramLayouts[groups[i][j]]
              .setVisibility(o.getVisibility());
          ((CheckBox) paramLayouts[groups[i][j]].getChildAt(0))
              .setChecked(o.isActive());
          ((Spinner) paramLayouts[groups[i][j]].getChildAt(2))
              .setEnabled(o.isActive());
          groupActive[i] = groupActive[i] || o.isVisible();
          total++;
        }
      }
      // Counts listed entries, duplicates included. Example: 8 options grouped as {0,1,2},{3,4}
      // give total 5, so a toast reports 8 and 5.
      if (total != params.getOptionCount())
      {
        Toast.makeText(
            this,
            getResources().getString(
                R.string.raspi_spinner_groups_not_all_shown,
                Integer.toString(params.getOptionCount()),
                Integer.toString(total)), Toast.LENGTH_LONG)
            .show();
      }
    }
    else
    {
      // Without groups, every column is shown and both navigation buttons are hidden.
      currentGroup = -1;
      groups = null;
      groupActive = new boolean[0];
    }
    // Overrides the per-option visibility set above for every column outside the current group.
    showCurrentGroup();
  }

  /**
   * Copies each option's active state, label, visibility and choices into its column; paramLayouts
   * must already exist, so buildLayout comes first.
   */
  protected void setupParamLayouts()
  {
    for (int i = 0; i < params.getOptionCount(); i++)
    {
      SpinnerOption o = params.getOption(i);
      ((CheckBox) paramLayouts[i].getChildAt(0)).setChecked(o
          .isActive());
      ((CheckBox) paramLayouts[i].getChildAt(0)).setText(o
          .getLabelRes());
      if (o.isVisible())
      {
        paramLayouts[i].setVisibility(View.VISIBLE);
      }
      else
      {
        paramLayouts[i].setVisibility(View.GONE);
      }
      // display and stored values must match one to one
      if (o.getDisplayValues().size() != o.getStoredValues()
          .size())
      {
        // The option's index i is appended to the error text to identify the bad option.
        Toast.makeText(
            this,
            getResources().getText(
                R.string.raspi_spinner_param_error).toString()
                + i, Toast.LENGTH_LONG).show();
      }
      ((Spinner) paramLayouts[i].getChildAt(2))
          .setAdapter(new ArrayAdapter<String>(this,
              android.R.layout.simple_spinner_dropdown_item, o
                  .getDisplayValues()));
      ((Spinner) paramLayouts[i].getChildAt(2)).setSelection(o
          .getSelectedIndex(), true);
    }
  }

  /**
   * Shows the option layouts of the current group
   */
  protected void showCurrentGroup()
  {
    // make layouts visible
    for (int i = 0; i < params.getOptionCount(); i++)
    {
      LinearLayout l = null;
      // At -1, every column is shown, including options whose isVisible is false.
      if (currentGroup == -1)
      {
        // no group active => all options visible
        l = paramLayouts[i];
      }
      else
      if (groups == null || //
          (contains(groups[currentGroup], i) && params
              .getOption(i).isVisible()))
      {
        // selected group or all groups selected => all elements of group
        // that are defined to be visible (runtime)
        l = paramLayouts[i];
      }
      else
      {
        paramLayouts[i].setVisibility(View.GONE);
      }
      if (l != null)
      {
        l.setVisibility(View.VISIBLE);
      }
    }
    updateNavButtons();
  }

  /**
   * initVisible decides whether the addon container starts out shown. Views are added in order:
   * scroller, row, left column (enable-all box, rule, prev button), one column per option, then
   * the next button.
   */
  protected void buildLayout(boolean initVisible)
  {
    // container of the spinner addon
    addonLayout =
        (LinearLayout) findViewById(
            R.id.raspi_ssh_params_addon);
    if (initVisible)
    {
      addonLayout.setVisibility(View.VISIBLE);
    }
    else
    {
      addonLayout.setVisibility(View.GONE);
    }
    LinearLayout row;

    LinearLayout col;

    // scroller
    HorizontalScrollView hScroller =
        new HorizontalScrollView(this);
    hScroller.setLayoutParams(new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    addonLayout.addView(hScroller);
    row = new LinearLayout(this);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setLayoutParams(new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    row.setPadding(
        (int) getResources().getDimension(
            R.dimen.padding_small), 0,
        (int) getResources().getDimension(
            R.dimen.padding_small), 0);
    hScroller.addView(row);

    // insert vertical bar on the left
    col = new LinearLayout(this);
    col.setOrientation(LinearLayout.VERTICAL);
    col.setLayoutParams(new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    col.setGravity(Gravity.CENTER_HORIZONTAL);
    col.setPadding(0, 0, 0, 0);
    row.addView(col);

    // check box on top of vertical bar toggles all options
    enableAllCheck = new CheckBox(this);
    enableAllCheck.setLayoutParams(new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    enableAllCheck.setGravity(Gravity.CENTER_VERTICAL);
    enableAllCheck.setPadding(0, 0, 0, 0);
    enableAllCheck.setText("|");
    // Starts checked from params.isEnabled and can be toggled only when params.isExpandable.
    enableAllCheck.setChecked(params.isEnabled());
    enableAllCheck.setEnabled(params.isExpandable());
    col.addView(enableAllCheck);

    View leftRule = new View(this);
    leftRule.setLayoutParams(new LayoutParams(
        LayoutParams.MATCH_PARENT, (int) getResources()
            .getDimension(R.dimen.line_medium)));
    leftRule.setBackgroundColor(getResources().getColor(
        android.R.color.darker_gray));
    leftRule.setPadding(0, 0, 0, 0);
    col.addView(leftRule);

    // prev button below
    prevButton =
        new Button(this, null, android.R.attr.buttonStyleSmall);
    prevButton.setLayoutParams(new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    prevButton.setPadding(0, 0, 0, 0);
    prevButton.setTextColor(getResources().getColor(
        R.color.dark_blue));
    prevButton.setText(getResources().getText(
        R.string.button_raspi_ssh_param_prev).toString());
    col.addView(prevButton);
    prevButton
        .setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            onClickOptionsPrev(v);
          }
        });

    // insert spinners from options
    paramLayouts = new LinearLayout[params.getOptionCount()];
    for (int i = 0; i < params.getOptionCount(); i++)
    {
      // container for SpinnerOption
      paramLayouts[i] = new LinearLayout(this);
      // The ids 100+i, 200+i, 300+i and 400+i mark column, check box, rule and spinner, and the
      // listeners subtract 200 or 400 to recover i. These ranges stay apart only while there are
      // fewer than 100 options.
      paramLayouts[i].setId(100 + i);
      paramLayouts[i].setOrientation(LinearLayout.VERTICAL);
      paramLayouts[i].setLayoutParams(new LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
      paramLayouts[i].setGravity(Gravity.CENTER_HORIZONTAL);
      paramLayouts[i].setPadding((int) getResources().getDimension(
          R.dimen.padding_small), 0,
          (int) getResources().getDimension(R.dimen.padding_small),
          0);
      // Sets the column's enabled state from option visibility; showCurrentGroup later decides
      // whether it is shown.
      paramLayouts[i].setEnabled(params.getOption(i).isVisible());
      row.addView(paramLayouts[i]);

      // Checkbox
      CheckBox checkBox = new CheckBox(this);
      checkBox.setId(200 + i);
      checkBox.setLayoutParams(new LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      checkBox.setGravity(Gravity.CENTER_VERTICAL);
      checkBox.setTextAppearance(this, android.R.style.TextAppearance_Small);
      checkBox.setTypeface(Typeface.SANS_SERIF);
      checkBox.setChecked(params.getOption(i).isActive());
      // Only user-enabled options let their box be toggled by hand.
      checkBox.setEnabled(params.getOption(i).isUserEnabled());
      paramLayouts[i].addView(checkBox);

      // line below the checkbox
      View checkBoxRule = new View(this);
      checkBoxRule.setId(300 + i);
      checkBoxRule.setLayoutParams(new LayoutParams(
          LayoutParams.MATCH_PARENT, (int) getResources()
              .getDimension(R.dimen.line_medium)));
      checkBoxRule.setBackgroundColor(getResources().getColor(
          android.R.color.darker_gray));
      paramLayouts[i].addView(checkBoxRule);

      // Spinner
      Spinner spinner = new Spinner(this);
      spinner.setId(400 + i);
      spinner.setLayoutParams(new LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      spinner.setPadding(0, 0, 0, 0);
      // The spinner is usable only while its option is active; the check box listener keeps the
      // two in step.
      spinner.setEnabled(params.getOption(i).isActive());
      paramLayouts[i].addView(spinner);

      // store selected spinner values in the options
      ((Spinner) paramLayouts[i].getChildAt(2))
          .setOnItemSelectedListener(new OnItemSelectedListener()
          {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                View view, int position, long id)
            {
              // The option index comes from the spinner id, 400 + i.
              SpinnerOption option =
                  params.getOption(parent.getId() - 400);
              // Example: picking index 4 when the option only accepts up to 2 makes selectIndex
              // return another index, so the donation dialog opens.
              int newPos = option.selectIndex(position);
              if (newPos != position)
              {
                showDonateDialog(option);
              }
              // The spinner is reset to the option's stored index in every case, which undoes a
              // refused pick.
              parent.setSelection(option.getSelectedIndex());

              // The subclass hook runs even after a refused pick, with the option holding its
              // accepted value.
              onParamSelected(parent, option);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
          });

      ((CheckBox) paramLayouts[i].getChildAt(0))
          .setOnCheckedChangeListener(new OnCheckedChangeListener()
          {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked)
            {
              // The check box id minus 200 gives the option index.
              params.getOption(buttonView.getId() - 200)
                  .setActive(isChecked);
              ((Spinner) paramLayouts[buttonView.getId() - 200]
                  .getChildAt(2)).setEnabled(isChecked);
            }

          });
    }
    // next button at the end
    nextButton =
        new Button(this, null, android.R.attr.buttonStyleSmall);
    nextButton.setLayoutParams(new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    nextButton.setPadding(0, 0, 0, 0);
    nextButton.setTextColor(getResources().getColor(
        R.color.dark_blue));
    nextButton.setText(getResources().getText(
        R.string.button_raspi_ssh_param_next).toString());
    row.addView(nextButton);
    nextButton
        .setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            onClickOptionsNext(v);
          }
        });
    // Attached after all columns exist, because it reaches every column's check box.
    enableAllCheck
        .setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
          @Override
          public void onCheckedChanged(CompoundButton buttonView,
              boolean isChecked)
          {
            for (int i = 0; i < params.getOptionCount(); i++)
            {
              // Only user-enabled options follow the master box. setChecked fires each box's own
              // listener when its state changes, and that listener updates the option and its
              // spinner.
              if (params.getOption(i).isUserEnabled())
              {
                ((CheckBox) paramLayouts[i].getChildAt(0))
                    .setChecked(isChecked);
              }
            }
          }
        });
  }

  private void showDonateDialog(final SpinnerOption o)
  {
    // The outer context, captured for the positive button's Intent.
    final Context c = this;
    // donation request?
    new AlertDialog.Builder(this)
        .setTitle(R.string.in_app_donate_warning_title)

        .setMessage(getResources().getString(
            R.string.in_app_donate_warning_message,
            getResources().getString(o.getLabelRes()),
            o.getMaxAllowedIndex() != Integer.MAX_VALUE ? //
                o.getDisplayValues().get(
                    o.getMaxAllowedIndex())
                    : "N/A",
            getResources().getString(
                PurchaseRights.getDonateStringRes(o.getFreeLimit()))))
        .setCancelable(false)
        .setNegativeButton(R.string.button_no_thanks,
            new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int id)
              {
                // nothing;
              }
            })
        .setPositiveButton(android.R.string.yes,
            new DialogInterface.OnClickListener()
            {

              @Override
              public void onClick(DialogInterface dialog, int which)
              {

                // If starting the billing screen throws, the exception is swallowed and the dialog
                // simply closes.
                try
                {
                  startActivity(new Intent(c, RaspiBillingActivity.class));
                }
                catch (Exception e)
                {
                  // nothing;
                }
              }

            }).create().show();
  }

  public void onClickOptionsNext(View view)
  {
    // nextButton is shown only when some later group is active, which keeps currentGroup + 1
    // inside groups.
    currentGroup++;
    showCurrentGroup();
  }

  public void onClickOptionsPrev(View view)
  {
    // prevButton is shown only when some earlier group is active, so currentGroup stays at 0 or
    // above.
    currentGroup--;
    showCurrentGroup();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }


}
