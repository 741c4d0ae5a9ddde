// Stand-in for eu.davidea:flexible-adapter's FlexibleAdapter (the maker's modified 5.0.0-rc2 copy,
// not served). Only the members the app calls. Rows are, in order: scrollable headers, the main
// items, scrollable footers, then the endless progress item while more may come. Positions are
// global (headers included). Each item's layout res is its view type.
package eu.davidea.flexibleadapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FlexibleAdapter<T extends AbstractFlexibleItem> extends SelectableAdapter {

    public interface OnItemClickListener {
        /**
         * @return true if the click changed the selection, so the row redraws its state
         */
        boolean onItemClick(int position);
    }

    public interface OnItemSubClickListener {
        boolean onItemSubClick(int position, View view);
    }

    public interface OnUpdateListener {
        void onUpdateEmptyView(int size);
    }

    public interface EndlessScrollListener {
        void noMoreLoad(int newItemsSize);

        void onLoadMore(int lastPosition, int currentPage);
    }

    public OnItemClickListener mItemClickListener;
    public OnItemSubClickListener mItemSubClickListener;
    protected OnUpdateListener mUpdateListener;
    protected EndlessScrollListener mEndlessScrollListener;

    private final List<T> mItems = new ArrayList<>();
    private final List<T> mHeaders = new ArrayList<>();
    private final List<T> mFooters = new ArrayList<>();
    private final SparseArray<T> mItemsByType = new SparseArray<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private T mProgressItem;
    private boolean mProgressShown;
    private boolean mEndlessLoading;
    private int mEndlessPageSize;
    private Runnable mPendingComplete;

    /**
     * @param listeners registered for every listener interface it implements
     */
    public FlexibleAdapter(List<T> items, Object listeners) {
        if (items != null) {
            mItems.addAll(items);
        }
        if (listeners instanceof OnItemClickListener) {
            mItemClickListener = (OnItemClickListener) listeners;
        }
        if (listeners instanceof OnItemSubClickListener) {
            mItemSubClickListener = (OnItemSubClickListener) listeners;
        }
        if (listeners instanceof OnUpdateListener) {
            mUpdateListener = (OnUpdateListener) listeners;
        }
        if (listeners instanceof EndlessScrollListener) {
            mEndlessScrollListener = (EndlessScrollListener) listeners;
        }
    }

    // ---- animations: no-ops ----

    public FlexibleAdapter<T> setAnimationOnScrolling(boolean enabled) {
        // No animation ever runs in this stub; in FlexibleAdapter this turns on item animations
        // while the list scrolls.
        return this;
    }

    public FlexibleAdapter<T> setAnimationOnReverseScrolling(boolean enabled) {
        // Also a no-op here, unlike FlexibleAdapter, where it lets items animate when the list
        // scrolls back up.
        return this;
    }

    // ---- items ----

    public T getItem(int position) {
        if (position < 0) {
            return null;
        }
        if (position < mHeaders.size()) {
            return mHeaders.get(position);
        }
        position -= mHeaders.size();
        if (position < mItems.size()) {
            return mItems.get(position);
        }
        position -= mItems.size();
        if (position < mFooters.size()) {
            return mFooters.get(position);
        }
        position -= mFooters.size();
        return position == 0 && mProgressShown ? mProgressItem : null;
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mItems.size() + mFooters.size() + (mProgressShown ? 1 : 0);
    }

    /**
     * Replaces the main items (headers and footers stay), clears the selection and drops the
     * endless progress item; setEndlessProgressItem shows it again.
     */
    public void updateDataSet(List<T> items) {
        cancelPendingComplete();
        mEndlessLoading = false;
        mProgressItem = null;
        syncProgress();
        mSelectedPositions.clear();
        int oldCount = mItems.size();
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        int newCount = mItems.size();
        int start = mHeaders.size();
        int common = Math.min(oldCount, newCount);
        if (common > 0) {
            notifyItemRangeChanged(start, common);
        }
        if (oldCount > newCount) {
            notifyItemRangeRemoved(start + newCount, oldCount - newCount);
        } else if (newCount > oldCount) {
            notifyItemRangeInserted(start + oldCount, newCount - oldCount);
        }
        notifyUpdate();
    }

    public void removeItem(int position) {
        int index = position - mHeaders.size();
        if (index < 0 || index >= mItems.size()) {
            return;
        }
        mItems.remove(index);
        List<Integer> selected = new ArrayList<>(mSelectedPositions);
        mSelectedPositions.clear();
        for (Integer p : selected) {
            if (p < position) {
                mSelectedPositions.add(p);
            } else if (p > position) {
                mSelectedPositions.add(p - 1);
            }
        }
        notifyItemRemoved(position);
        syncProgress();
        notifyUpdate();
    }

    // ---- scrollable headers and footers ----

    public boolean addScrollableHeader(T headerItem) {
        if (indexOf(mHeaders, headerItem) >= 0) {
            return false;
        }
        mHeaders.add(headerItem);
        notifyItemInserted(mHeaders.size() - 1);
        return true;
    }

    public void removeAllScrollableHeaders() {
        int count = mHeaders.size();
        mHeaders.clear();
        if (count > 0) {
            notifyItemRangeRemoved(0, count);
        }
    }

    /**
     * A footer already shown (the same instance) is not added twice.
     */
    public boolean addScrollableFooter(T footerItem) {
        if (indexOf(mFooters, footerItem) >= 0) {
            return false;
        }
        mFooters.add(footerItem);
        notifyItemInserted(mHeaders.size() + mItems.size() + mFooters.size() - 1);
        return true;
    }

    public void removeAllScrollableFooters() {
        int count = mFooters.size();
        mFooters.clear();
        if (count > 0) {
            notifyItemRangeRemoved(mHeaders.size() + mItems.size(), count);
        }
    }

    // ---- endless scroll ----

    public FlexibleAdapter<T> setEndlessScrollListener(EndlessScrollListener listener, T progressItem) {
        mEndlessScrollListener = listener;
        return setEndlessProgressItem(progressItem);
    }

    /**
     * Turns endless loading on again (or off with null). The progress item shows at the end while
     * there are main items; when it is bound, onLoadMore is called.
     */
    public FlexibleAdapter<T> setEndlessProgressItem(T progressItem) {
        if (mProgressShown && mProgressItem != progressItem) {
            mProgressItem = null;
            syncProgress();
        }
        mProgressItem = progressItem;
        mEndlessLoading = false;
        syncProgress();
        return this;
    }

    public FlexibleAdapter<T> setEndlessPageSize(int endlessPageSize) {
        mEndlessPageSize = endlessPageSize;
        return this;
    }

    public void onLoadMoreComplete(List<T> newItems) {
        onLoadMoreComplete(newItems, 0);
    }

    /**
     * Appends the new items after the delay. A list that is empty, null or shorter than the page
     * size ends endless loading: the progress item goes and noMoreLoad is called.
     */
    public void onLoadMoreComplete(final List<T> newItems, long delay) {
        cancelPendingComplete();
        if (delay <= 0) {
            completeLoadMore(newItems);
            return;
        }
        mPendingComplete = new Runnable() {
            @Override
            public void run() {
                mPendingComplete = null;
                completeLoadMore(newItems);
            }
        };
        mHandler.postDelayed(mPendingComplete, delay);
    }

    private void completeLoadMore(List<T> newItems) {
        mEndlessLoading = false;
        int size = newItems == null ? 0 : newItems.size();
        if (size > 0) {
            int start = mHeaders.size() + mItems.size();
            mItems.addAll(newItems);
            notifyItemRangeInserted(start, size);
        }
        if (size == 0 || (mEndlessPageSize > 0 && size < mEndlessPageSize)) {
            mProgressItem = null;
            syncProgress();
            if (mEndlessScrollListener != null) {
                mEndlessScrollListener.noMoreLoad(size);
            }
        } else if (mProgressShown) {
            // Binds the progress row again, so a list that still ends on screen loads on.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private void cancelPendingComplete() {
        if (mPendingComplete != null) {
            mHandler.removeCallbacks(mPendingComplete);
            mPendingComplete = null;
        }
    }

    private void syncProgress() {
        boolean show = mProgressItem != null && !mItems.isEmpty();
        int position = mHeaders.size() + mItems.size() + mFooters.size();
        if (show && !mProgressShown) {
            mProgressShown = true;
            notifyItemInserted(position);
        } else if (!show && mProgressShown) {
            mProgressShown = false;
            notifyItemRemoved(position);
        }
    }

    private void requestLoadMore() {
        if (mEndlessLoading || mEndlessScrollListener == null) {
            return;
        }
        mEndlessLoading = true;
        // Posted: the listener may change the list, which is not allowed during a bind.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mProgressShown || !mEndlessLoading) {
                    mEndlessLoading = false;
                    return;
                }
                int count = mItems.size();
                int page = mEndlessPageSize > 0 ? (int) Math.ceil((double) count / mEndlessPageSize) : 0;
                mEndlessScrollListener.onLoadMore(count, page);
            }
        });
    }

    private void notifyUpdate() {
        if (mUpdateListener != null) {
            mUpdateListener.onUpdateEmptyView(mItems.size());
        }
    }

    private static <I> int indexOf(List<I> list, I item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        int type = item.getLayoutRes();
        mItemsByType.put(type, item);
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return mItemsByType.get(viewType).createViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        T item = getItem(position);
        if (item == null) {
            return;
        }
        FlexibleViewHolder flexibleHolder = (FlexibleViewHolder) holder;
        item.bindViewHolder(this, flexibleHolder, position, payloads);
        flexibleHolder.toggleActivation();
        if (mProgressShown && item == mProgressItem) {
            requestLoadMore();
        }
    }
}
