// Stand-in for eu.davidea:flexible-adapter's ActionModeHelper (the maker's modified 5.0.0-rc2
// copy, not served). Only click selection is used by the app; no action mode is started.
package eu.davidea.flexibleadapter.helpers;

import android.support.v7.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.SelectableAdapter;

public class ActionModeHelper {

    private final FlexibleAdapter mAdapter;

    public ActionModeHelper(FlexibleAdapter adapter, int cabMenu) {
        mAdapter = adapter;
    }

    public ActionModeHelper withDefaultMode(int defaultMode) {
        if (defaultMode == SelectableAdapter.MODE_SINGLE || defaultMode == SelectableAdapter.MODE_MULTI) {
            mAdapter.setMode(defaultMode);
        }
        return this;
    }

    /**
     * Returns true when the click was taken as a selection.
     */
    public boolean onClick(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        toggleSelection(position);
        return true;
    }

    /**
     * In single mode a click selects the row (unselecting the others) and a click on the
     * selected row keeps it selected; in multi mode it toggles the row.
     */
    public void toggleSelection(int position) {
        int mode = mAdapter.getMode();
        if (position >= 0 && ((mode == SelectableAdapter.MODE_SINGLE && !mAdapter.isSelected(position))
                || mode == SelectableAdapter.MODE_MULTI)) {
            mAdapter.toggleSelection(position);
        }
    }
}
