/*
 * Shows one key as a FlexibleAdapter row, with its name and a type label that has a matching
 * left-side icon and acts as a group header. Whether the header shows depends on the item one
 * position above in the adapter, so keys of the same type must sit next to each other for the
 * grouping to read correctly. Selection state comes from the adapter: the ViewHolder's
 * toggleActivation swaps the select icon. Taps on the go arrow are forwarded to the adapter's
 * sub-item click listener.
 */
package com.rm.lpsj.Item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.rm.lpsj.model.KeyManagerModel;
import com.dradabex.baselibrary.control.Define;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class KeyManagerItem extends AbstractFlexibleItem<KeyManagerItem.ViewHolder> {

    public KeyManagerModel getMode() {
        return mode;
    }

    private KeyManagerModel mode;

    public KeyManagerItem(KeyManagerModel mode) {
        this.mode = mode;
    }

    /**
     * Returns false for every argument, even this same item, so no two items ever compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_key_manager;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {


        holder.tvName.setText(mode.getName());

        // Types "1", "2" and "3" pick their own label and drawable, and any other type string
        // keeps these fallbacks. A null type makes the String switch throw NullPointerException.
        String text = "其它";
        int resId = R.drawable.peiyaoshi_yaoshi;
        String keyTypeIdString = mode.getType();
        switch (keyTypeIdString) {
            case "1":
                text = "蓝牙";
                resId = R.drawable.peiyaoshi_lanyasuo;
                break;
            case "2":
                text = "GPS";
                resId = R.drawable.peiyaoshi_gpssuo;
                break;
            case "3":
                text = "机械锁";
                resId = R.drawable.peiyaoshi_jixiesuo;
                break;
        }
        holder.tvType.setText(text);
        Define.setCompoundDrawables(holder.itemView.getContext(), holder.tvType, resId, Define.CompoundDrawablesDirection.Left);


        // show the type header only on the first item of each type group
        if (position == 0) {
            holder.tvType.setVisibility(View.VISIBLE);
        } else {
            holder.tvType.setVisibility(View.GONE);
            // Example: types "1", "1", "3" give headers at positions 0 and 2 only. If the row
            // above is not a KeyManagerItem, or getItem returns null, the header stays hidden. The
            // comparison calls equals on this row's type, so a null type on the row above simply
            // counts as different.
            AbstractFlexibleItem before = (AbstractFlexibleItem) adapter.getItem(position - 1);
            if (before != null && before instanceof KeyManagerItem) {
                KeyManagerItem kItem = (KeyManagerItem) before;
                KeyManagerModel km = kItem.getMode();
                if (!keyTypeIdString.equals(km.getType())) {
                    holder.tvType.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    class ViewHolder extends FlexibleViewHolder {


        private TextView tvName;
        private TextView tvType;
        private ImageView ivSelect;
        private ImageView ivGo;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            tvName = view.findViewById(R.id.tvName);
            tvType = view.findViewById(R.id.tvType);
            ivSelect = view.findViewById(R.id.ivSelect);
            ivGo = view.findViewById(R.id.ivGo);
            ivGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });
        }

        /**
         * Runs the library's activation toggle first, then reads the adapter's selection for the
         * current position so the icon mirrors it: one drawable when selected, another otherwise.
         */
        @Override
        public void toggleActivation() {
            super.toggleActivation();
            boolean selected = mAdapter.isSelected(getFlexibleAdapterPosition());
            if (selected)
                ivSelect.setImageResource(R.drawable.yaoshiguanli_dagou);
            else
                ivSelect.setImageResource(R.drawable.yaoshiguanli_yuanquan);
        }
    }
}
