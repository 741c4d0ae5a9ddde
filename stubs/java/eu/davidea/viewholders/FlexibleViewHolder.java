// Stand-in for eu.davidea:flexible-adapter's FlexibleViewHolder (the maker's modified 5.0.0-rc2
// copy, not served). A click on the row goes to the adapter's OnItemClickListener; when that
// returns true the row shows its selection state again.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view);
        mAdapter = adapter;
        itemView.setOnClickListener(this);
    }

    public int getFlexibleAdapterPosition() {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = getLayoutPosition();
        }
        return position;
    }

    /**
     * Called after every bind and whenever the selection of this row changes.
     */
    public void toggleActivation() {
        itemView.setActivated(mAdapter.isSelected(getFlexibleAdapterPosition()));
    }

    @Override
    public void onClick(View view) {
        int position = getFlexibleAdapterPosition();
        if (position == RecyclerView.NO_POSITION || mAdapter.mItemClickListener == null) {
            return;
        }
        if (mAdapter.mItemClickListener.onItemClick(position)) {
            toggleActivation();
        }
    }
}
