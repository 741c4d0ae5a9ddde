/*
 * Shows one key name as a selectable chip in a FlexibleAdapter list, with the selected key id held
 * in a static field shared by every instance. bindViewHolder styles the chip from that id and adds
 * a matching row to the adapter's selection. The holder's toggleActivation restyles the chip from
 * the adapter's selection whenever activation toggles.
 */
package com.rm.lpsj.Item;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.rm.lpsj.model.KeyManagerModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class SelectKeyItem extends AbstractFlexibleItem<SelectKeyItem.ViewHolder> {
    private KeyManagerModel mode;

    /**
     * Shared by every SelectKeyItem in every list; it must be set before binding for the matching
     * key to show as selected, and it stays null until then.
     */
    public static String selected_id;

    public static String getSelected_id() {
        return selected_id;
    }

    public static void setSelected_id(String selected_id) {
        SelectKeyItem.selected_id = selected_id;
    }

    public SelectKeyItem(KeyManagerModel mode) {
        this.mode = mode;
    }

    public KeyManagerModel getMode() {
        return this.mode;
    }

    /**
     * Returns false for every argument, itself included.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_select_key;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {

        holder.tvKeyName.setText(mode.getName());

        // TextUtils.equals treats two nulls as equal, so while no id is set, a key whose id is
        // null also matches.
        if (TextUtils.equals(getSelected_id(), mode.getId())) {
            holder.tvKeyName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text_light_color));
            holder.tvKeyName.setBackgroundResource(R.drawable.shape_get_identifying_code_bg);
            // Adding the position keeps the adapter's selection in line with the highlight; a
            // non-matching row is only restyled and is not removed from the selection.
            adapter.addSelection(position);
        } else {
            holder.tvKeyName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text_dark_color));
            holder.tvKeyName.setBackgroundResource(R.drawable.shape_select_key_default_bg);
        }

    }


    class ViewHolder extends FlexibleViewHolder {
        private TextView tvKeyName;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            tvKeyName = view.findViewById(R.id.tvKeyName);
        }

        /**
         * The base handling runs first. The chip is then restyled from the adapter's selection at
         * this holder's position, using the same colours and backgrounds as bindViewHolder.
         */
        @Override
        public void toggleActivation() {
            super.toggleActivation();
            //根据是否选中，更改
            boolean isSelected = mAdapter.isSelected(this.getFlexibleAdapterPosition());
            //选中
            if (isSelected) {
                tvKeyName.setTextColor(tvKeyName.getContext().getResources().getColor(R.color.text_light_color));
                tvKeyName.setBackgroundResource(R.drawable.shape_get_identifying_code_bg);
            } else {
                tvKeyName.setTextColor(tvKeyName.getContext().getResources().getColor(R.color.text_dark_color));
                tvKeyName.setBackgroundResource(R.drawable.shape_select_key_default_bg);
            }
        }
    }
}
