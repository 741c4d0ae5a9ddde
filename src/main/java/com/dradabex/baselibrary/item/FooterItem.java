package com.dradabex.baselibrary.item;

import android.view.View;

import com.dradabex.baselibrary.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * The "没有更多了" row put under the last page of a list as a scrollable footer.
 */
public class FooterItem extends AbstractFlexibleItem<FooterItem.FooterViewHolder> {

    /**
     * Identity only: the adapter finds an added footer by the instance, so it is never added
     * twice.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_footer;
    }

    @Override
    public FooterViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new FooterViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FooterViewHolder holder, int position, List payloads) {
    }

    static class FooterViewHolder extends FlexibleViewHolder {

        FooterViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
