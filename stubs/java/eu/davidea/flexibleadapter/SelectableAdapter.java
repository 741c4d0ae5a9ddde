// Stand-in for eu.davidea:flexible-adapter's SelectableAdapter (the maker's modified 5.0.0-rc2
// copy, not served). Only what the app calls: the selection modes and the selected positions.
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;

import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int MODE_IDLE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    public interface Mode {
        int IDLE = MODE_IDLE;
        int SINGLE = MODE_SINGLE;
        int MULTI = MODE_MULTI;
    }

    protected final TreeSet<Integer> mSelectedPositions = new TreeSet<>();
    protected RecyclerView mRecyclerView;
    private int mMode = MODE_IDLE;

    public void setMode(int mode) {
        if (mode == MODE_IDLE) {
            clearSelection();
        }
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public boolean isSelected(int position) {
        return mSelectedPositions.contains(position);
    }

    /**
     * Marks a position without redrawing anything, so items may call it while being bound.
     */
    public boolean addSelection(int position) {
        return position >= 0 && mSelectedPositions.add(position);
    }

    /**
     * In single mode any other selected position is cleared first.
     */
    public void toggleSelection(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        if (mMode == MODE_SINGLE) {
            for (Integer selected : new ArrayList<>(mSelectedPositions)) {
                if (selected != position) {
                    mSelectedPositions.remove(selected);
                    refreshActivation(selected);
                }
            }
        }
        if (!mSelectedPositions.remove(position)) {
            mSelectedPositions.add(position);
        }
        refreshActivation(position);
    }

    public void clearSelection() {
        List<Integer> old = new ArrayList<>(mSelectedPositions);
        mSelectedPositions.clear();
        for (Integer position : old) {
            refreshActivation(position);
        }
    }

    /**
     * Sorted ascending.
     */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(mSelectedPositions);
    }

    /**
     * Lets the row on screen show its new selection state without being bound again; rows not on
     * screen show it when they are next bound.
     */
    protected void refreshActivation(int position) {
        if (mRecyclerView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof FlexibleViewHolder) {
            ((FlexibleViewHolder) holder).toggleActivation();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mRecyclerView == recyclerView) {
            mRecyclerView = null;
        }
    }
}
