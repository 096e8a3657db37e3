/*
 * Holds an ordered list of spinner options plus enabled and expandable flags, and turns the
 * current selections into command argument fragments. Subclasses fill the list in their
 * constructors with the protected addOption methods. They then adjust the option just added
 * through getLastOption or getOption. Both flags start true.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class OptionGroup
{
    private boolean enabled;
    private boolean expandable;

    protected Activity activity;
    private List<SpinnerOption> options;

    public OptionGroup(final Activity activity)
    {
        this.activity = activity;
        this.options = new ArrayList<>();

        setEnabled(true);
        setExpandable(true);
    }

    /**
     * Inserting shifts the option at index and all later ones up by one; an index past the current
     * size throws IndexOutOfBoundsException.
     */
    protected void addOption(int index, SpinnerOption option)
    {
        options.add(index, option);
    }

    protected void addOption(SpinnerOption option)
    {
        options.add(option);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setExpandable(boolean expandable)
    {
        this.expandable = expandable;
    }

    public int getOptionCount()
    {
        return options.size();
    }

    public SpinnerOption getOption(int index)
    {
        return options.get(index);
    }

    /**
     * The loop does not stop at a match, so with duplicate labels the last index wins; no match
     * gives -1.
     */
    public int indexOfLabel(final int labelRes)
    {
        int index = -1;
        for (int i = 0; i < options.size(); i++)
        {
            if (options.get(i).matchesLabel(labelRes))
            {
                index = i;
            }
        }
        return index;
    }

    /**
     * Only valid after at least one addOption; on an empty list the index is -1 and get throws.
     */
    protected SpinnerOption getLastOption()
    {
        return getOption(getOptionCount() - 1);
    }

    /**
     * Returns the stored value whatever the visibility or active state, unlike getValues.
     */
    public String getValue(int index)
    {
        return options.get(index).getSelectedValue();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isExpandable()
    {
        return expandable;
    }

    /**
     * Returns one entry per option, in list order. Hidden or inactive options give "" instead of
     * being dropped, so positions stay aligned. "-iso" or "-ss" set to "auto" also give "", which
     * leaves that flag out. These literals must match the prefix resource text exactly.
     */
    public String[] getValues()
    {
        final String[] values = new String[getOptionCount()];
        for (int i = 0; i < getOptionCount(); i++)
        {
            if (options.get(i).isVisible()) //VISIBLE
            {
                // An inactive option yields "" whatever its value; the two auto checks only matter
                // for active options.
                if (!options.get(i).isActive() || ((options.get(i).getPrefix().equals("-iso")) && (options.get(i).getSelectedValue().equals("auto")))
                        || ((options.get(i).getPrefix().equals("-ss")) && (options.get(i).getSelectedValue().equals("auto"))))
                {
                    values[i] = "";
                }
                else
                {
                    values[i] = options.get(i).getPrefix() + " " + options.get(i).getSelectedValue();
                }
            }
            else //GONE --> NOT VISIBLE
            {
                values[i] = "";
            }
        }

        return values;
    }
}
