/*
 * Renders one saved consignee address as a FlexibleAdapter row. The item holds an AddressMode and
 * an edit-visibility flag, createViewHolder builds a ViewHolder that caches the row's views, and
 * bindViewHolder copies the model into them on every bind. The default marker, the edit row and
 * the divider are set in both branches, so a recycled holder never keeps another row's state. Taps
 * on the select icon, edit and delete are not handled here: each passes the current adapter
 * position and the tapped view to the adapter's sub-item click listener.
 */
package com.rm.lpsj.Item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.rm.lpsj.model.AddressMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class AddressManagerItem extends AbstractFlexibleItem<AddressManagerItem.ViewHolder> {


    private AddressMode model;

    /**
     * Defaults to true, so the edit row and divider show unless a caller turns them off. A change
     * only reaches the screen the next time this item is bound.
     */
    private boolean is_show_edit = true;

    public boolean getIs_show_edit() {
        return is_show_edit;
    }

    public void setIs_show_edit(boolean is_show_edit) {
        this.is_show_edit = is_show_edit;
    }


    public AddressManagerItem(AddressMode model) {
        this.model = model;
    }

    public AddressMode getModel() {
        return model;
    }

    public void setModel(AddressMode model) {
        this.model = model;
    }

    /**
     * Returns false for every argument, including this same item, so no two AddressManagerItem
     * instances ever compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_address_manager;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {

        holder.tv_Consignee_Name.setText(model.getConsignee());
        holder.tv_Consignee_Phone.setText(model.getConsigneePhone());
        holder.tv_Consignee_Address.setText(model.getConsigneeAddress());
        // TextUtils.equals is null-safe, so a null isDefault, or any value other than "1", takes
        // the non-default branch. The default branch uses the same drawable that KeyManagerItem
        // shows for a selected row.
        if(TextUtils.equals(model.getIsDefault(), "1")){
            holder.iv_Select.setImageResource(R.drawable.yaoshiguanli_dagou);
            holder.tv_Is_Default.setText("默认地址");
        }else{
            holder.iv_Select.setImageResource(R.drawable.gerenxinxi_yuanquan);
            holder.tv_Is_Default.setText("设为默认");
        }

        if(getIs_show_edit()){
            holder.rl_Edit.setVisibility(View.VISIBLE);
            holder.view_Line.setVisibility(View.VISIBLE);

        }else{
            holder.rl_Edit.setVisibility(View.GONE);
            holder.view_Line.setVisibility(View.GONE);
        }


    }

    class ViewHolder extends FlexibleViewHolder {

        private View view;
        private TextView tv_Consignee_Name,tv_Consignee_Phone,tv_Consignee_Address,tv_Consignee_Edit,tv_Consignee_Delete,tv_Is_Default;
        private ImageView iv_Select;
        private View view_Line;
        private RelativeLayout rl_Edit;

        /**
         * Looks up each child view once, so bindViewHolder can reuse them when the holder is
         * recycled.
         */
        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            this.view = view;
            tv_Is_Default = view.findViewById(R.id.tv_is_default);
            tv_Consignee_Name = view.findViewById(R.id.tv_consignee_name);
            tv_Consignee_Phone = view.findViewById(R.id.tv_consignee_phone);
            tv_Consignee_Address = view.findViewById(R.id.tv_consignee_address);
            iv_Select = view.findViewById(R.id.iv_select);
            tv_Consignee_Edit = view.findViewById(R.id.tv_consignee_edit);
            tv_Consignee_Delete = view.findViewById(R.id.tv_consignee_delete);
            view_Line = view.findViewById(R.id.view_line);
            rl_Edit = view.findViewById(R.id.rl_edit);

            // The three listeners are identical. The receiver tells select, edit and delete taps
            // apart by the view passed in. The position is read when the tap happens, not when the
            // row was bound.
            iv_Select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });

            tv_Consignee_Edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });

            tv_Consignee_Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });





        }
    }
}
