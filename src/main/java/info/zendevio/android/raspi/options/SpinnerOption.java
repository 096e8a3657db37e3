/*
 * Models one drop-down setting: parallel display and stored string arrays loaded from resources, a
 * flag prefix, and a selected index restored from the default shared preferences at construction.
 * An optional free cap ties the highest selectable index to a product code in PurchaseRights.
 * applyFreeLimit sets the cap and selectIndex enforces it. The active, visible and user-enabled
 * flags all start true.
 */
package info.zendevio.android.raspi.options;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import info.zendevio.android.raspi.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerOption
{
    private Activity activity;
    private int labelRes;
    private String prefix;

    private String prefKey;
    private List<String> displayValues;
    private List<String> storedValues;
    private String currentValue;
    private int defaultValueRes;
    private int selectedIndex;

    /**
     * freeLimit holds a product code for PurchaseRights.isOwned, not a count; it is 0 until
     * applyFreeLimit runs.
     */
    private int freeLimit;
    private String freeValue;
    /**
     * Integer.MAX_VALUE means no cap, since no index can exceed it.
     */
    private int maxAllowedIndex = Integer.MAX_VALUE;

    private boolean userEnabled;
    private boolean active;
    private boolean visible;

    public SpinnerOption(final Activity activity, final int labelRes, final int prefixRes,
                         final int dispValueRes, final int storeValueRes, final int defaultValueRes, final String prefKey)
    {
        this.activity = activity;
        this.labelRes = labelRes;
        // A prefixRes of -1 gives an empty prefix, so OptionGroup.getValues emits " value" with a
        // leading space.
        this.prefix = prefixRes > -1 ? activity.getResources().getText(prefixRes).toString() : "";

        this.active = true;
        this.userEnabled = true;
        this.visible = true;

        displayValues = loadStringArray(dispValueRes);
        storedValues = loadStringArray(storeValueRes);

        this.defaultValueRes = defaultValueRes;

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.prefKey = prefKey;
        // A saved preference wins over the default resource. A value missing from the stored list
        // gives indexOf -1, which Math.max turns into index 0.
        currentValue = preferences.getString(prefKey, activity.getResources().getText(defaultValueRes).toString());
        // maxAllowedIndex is still Integer.MAX_VALUE here, so the restored index is never capped
        // at construction; a later applyFreeLimit only shows a warning.
        selectIndex(Math.max(storedValues.indexOf(currentValue), 0));
    }

    /**
     * Each call also resets selectedIndex, to -1 or to 0 for a non-empty array; the constructor's
     * selectIndex then overwrites it.
     */
    private ArrayList<String> loadStringArray(final int resId)
    {
        final String[] array = activity.getResources().getStringArray(resId);
        selectedIndex = -1;

        final ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length; i++)
        {
            list.add(array[i]);
        }
        if (!list.isEmpty()) selectedIndex = 0;

        return list;
    }

    public int getLabelRes()
    {
        return labelRes;
    }

    /**
     * Must run after construction, because it searches storedValues and currentValue. With stored
     * values a, b, c and freeValue b, maxAllowedIndex becomes 1. An empty freeValue gives 0. An
     * unknown one lifts the cap and shows an error toast.
     */
    public void applyFreeLimit(final String freeValue, final int freeLimit)
    {
        this.freeValue = freeValue;
        this.freeLimit = freeLimit;

        // Limit is based on stored values.
        if (storedValues.contains(freeValue))
        {
            maxAllowedIndex = storedValues.indexOf(freeValue);
        }
        else if (freeValue.length() == 0)
        {
            maxAllowedIndex = 0;
        }
        else
        {
            maxAllowedIndex = Integer.MAX_VALUE;

            Toast.makeText(activity, R.string.in_app_free_value_error, Toast.LENGTH_LONG).show();
        }

        // Warn when the stored value lies beyond the free limit.
        if ((storedValues.indexOf(currentValue) > maxAllowedIndex))
        {
            // displayValues is read at the stored index, so the two arrays must line up entry for
            // entry.
            final String display = (maxAllowedIndex != Integer.MAX_VALUE) ? displayValues.get(maxAllowedIndex) : "N/A";
            final String msg = activity.getResources().getString(R.string.in_app_no_donate_toast,
                    activity.getResources().getText(labelRes).toString(), display);

            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void setUserEnabled(boolean enabled)
    {
        userEnabled = enabled;
    }

    public List<String> getDisplayValues() { return displayValues; }

    public List<String> getStoredValues() { return storedValues; }

    public boolean matchesLabel(final int labelRes)
    {
        return (this.labelRes == labelRes);
    }

    public int getSelectedIndex() { return selectedIndex; }

    /**
     * Reads from storedValues, so getValues emits the stored text, not the label.
     */
    public String getSelectedValue() { return storedValues.get(selectedIndex); }

    /**
     * Clamps only when the index exceeds the cap and the product is not owned. For example, cap 3
     * and index 5 give 3 without product 1, and 5 with it.
     */
    public int selectIndex(final int index)
    {
        selectedIndex = (index > maxAllowedIndex && !PurchaseRights.isOwned(freeLimit))
                ? Math.min(index, maxAllowedIndex)
                : index;

        return selectedIndex;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public int getMaxAllowedIndex()
    {
        return maxAllowedIndex;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public int getFreeLimit()
    {
        return freeLimit;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public boolean isUserEnabled()
    {
        return userEnabled;
    }

    public boolean isActive()
    {
        return active;
    }

    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Maps the visible flag to the View constants that setVisibility accepts.
     */
    public int getVisibility()
    {
        return isVisible() ? View.VISIBLE : View.GONE;
    }
}
