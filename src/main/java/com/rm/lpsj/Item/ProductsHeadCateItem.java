/*
 * Shows a row of category tabs and reports the id of the tab the user picks. bindViewHolder turns
 * the ProductCategoryMode list, given to the constructor or to setCategoryModeList, into tabs,
 * each tagged with its category's id. The holder's tab listener reads that tag and passes it to
 * the CategoryTabSelectListener. Tabs are rebuilt only when the item holds a different list object
 * than the one last bound.
 */
package com.rm.lpsj.Item;

import android.annotation.SuppressLint;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.rm.lpsj.R;
import com.rm.lpsj.model.ProductCategoryMode;
import com.youth.banner.Banner;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductsHeadCateItem extends AbstractFlexibleItem<ProductsHeadCateItem.ViewHolder>{
    /**
     * Starts as an empty list and is never set to null, because the constructor and the setter
     * both ignore null; bindViewHolder can therefore loop over it without a check.
     */
    private List<ProductCategoryMode> categoryModeList = new ArrayList<>();
    private CategoryTabSelectListener listener;

    public ProductsHeadCateItem(List<ProductCategoryMode> categoryModeList, CategoryTabSelectListener listener) {
        if(categoryModeList != null){
            this.categoryModeList = categoryModeList;
        }
        this.listener = listener;
    }

    public List<ProductCategoryMode> getCategoryModeList() {
        return categoryModeList;
    }

    /**
     * Adding to or removing from the current list in place leaves the tabs as they are, since
     * bindViewHolder compares the list by reference; pass a new list object to get new tabs.
     */
    public void setCategoryModeList(List<ProductCategoryMode> categoryModeList) {
       if(categoryModeList != null){
           this.categoryModeList = categoryModeList;
       }
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_head_products_cate;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        // Bound again with the list it already shows (after scrolling or a change notice), the
        // holder keeps its tabs and the chosen one; a new list replaces the old tabs.
        if(holder.tabLayoutCate.getTag() == categoryModeList){
            return;
        }
        holder.tabLayoutCate.setTag(categoryModeList);
        // Clearing first means the first addTab below lands in an empty TabLayout. That makes the
        // first tab the selected one and fires onTabSelected, so the listener hears the first
        // category's id after every rebuild.
        holder.tabLayoutCate.removeAllTabs();
        for(int i = 0;i<categoryModeList.size();i++){
            ProductCategoryMode cate = categoryModeList.get(i);
            TabLayout.Tab tab = holder.tabLayoutCate.newTab();
            tab.setText(cate.getName());
            tab.setTag(cate.getId());
            holder.tabLayoutCate.addTab(tab);
            //添加第一项时将TabLayout设为选中状态
            if(i == 0){
                // This sets the View selected state of the whole TabLayout; which tab is chosen
                // comes from addTab.
                holder.tabLayoutCate.setSelected(true);
            }
        }
    }

    @SuppressLint("WrongViewCast")
    class ViewHolder extends FlexibleViewHolder {
        private Banner banner;
        private TabLayout tabLayoutCate;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            tabLayoutCate = (TabLayout) view.findViewById(R.id.tabLayoutType);
            tabLayoutCate.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // instanceof is false for a null listener, so with no listener the selections
                    // are ignored. The tag read here is the category id set in bindViewHolder.
                    if(listener instanceof CategoryTabSelectListener){
                        listener.onCategoryTabSelected(tab.getTag().toString());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

    }

    public interface CategoryTabSelectListener{
        public void onCategoryTabSelected(String id);
    }
}
