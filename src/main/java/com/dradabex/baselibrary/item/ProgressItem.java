package com.dradabex.baselibrary.item;

import android.view.View;

import com.dradabex.baselibrary.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * The loading row shown at the end of an endless list; binding it asks the listener for the next
 * page.
 */
public class ProgressItem extends AbstractFlexibleItem<ProgressItem.ProgressViewHolder> {

    /**
     * Identity only: the adapter finds its progress row by the instance.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_progress;
    }

    @Override
    public ProgressViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ProgressViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ProgressViewHolder holder, int position, List payloads) {
    }

    static class ProgressViewHolder extends FlexibleViewHolder {

        ProgressViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
