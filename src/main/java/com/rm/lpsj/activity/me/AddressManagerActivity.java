/*
 * Shows the signed-in user's shipping addresses in a single-selection list. It handles add, edit,
 * delete and set-default, and in pick mode returns a tapped address to the caller. Loading runs
 * from getDatFromNet, which parses a JSON array into AddressMode objects, through makeUpItems,
 * which wraps each one in an AddressManagerItem, to addToListView, which replaces the adapter's
 * data set. The activity registers with EventBus in iniListener and unregisters in onDestroy; a
 * RushAddressManagerList event, which AddAddressActivity posts after a save, reloads the list.
 * Taps on views inside a row arrive in onItemSubClick and taps on the row itself in onItemClick.
 * The delete and set-default requests both end by reloading.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.rm.lpsj.Item.AddressManagerItem;
import com.rm.lpsj.R;
import com.rm.lpsj.event.RushAddressManagerList;
import com.rm.lpsj.event.RushOrderAddressManagerList;
import com.rm.lpsj.model.AddressMode;
import com.rm.lpsj.model.LoginMode;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.helpers.ActionModeHelper;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 地址管理活动类
 */
public class AddressManagerActivity extends BaseLpActivity implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemSubClickListener, View.OnClickListener {
    private ActionModeHelper mActionModeHelper;
    private RecyclerView mRecyclerView;
    private TextView tvAdd;

    private FlexibleAdapter<AbstractFlexibleItem> mAdapter;
    private boolean is_Exist_Default=false;

    /**
     * true means management mode, where row taps do nothing. false means pick mode, where a row
     * tap returns that address as the activity result.
     */
    private  boolean is_show_edit=true;

    public static final String IS_SHOW_EDIT="IS_SHOW_EDIT";
    public static int REQUEST_ADDRESS_PHONE_NAME = 1005;

    /**
     * This launches with startActivity, so a result set in pick mode reaches a caller only if that
     * caller starts the screen itself with startActivityForResult and sets this extra to false.
     */
    public static void actionStart(Context context, boolean is_edit) {
        Intent starter = new Intent(context, AddressManagerActivity.class);
        starter.putExtra(IS_SHOW_EDIT,is_edit);
        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {
        // The default is true when the extra is absent, so pick mode needs the extra to be
        // explicitly false.
        is_show_edit=intent.getBooleanExtra(IS_SHOW_EDIT,true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_manager;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("地址管理");
        generalHead.setBackButton(R.drawable.denglu_fanhui,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        tvAdd = (TextView) findViewById(R.id.tvAdd);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        SmoothScrollLinearLayoutManager linearLayoutManager = new SmoothScrollLinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true); //Size of RV will not change
        // Returning true lets the animator reuse the same ViewHolder for change animations instead
        // of creating a second one for the changed row.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });

        //Initialize ItemList
        List<AbstractFlexibleItem> mItems = new ArrayList<>();


        // The list starts empty; rows appear only once getDatFromNet's response replaces the data
        // set.
        mAdapter = new FlexibleAdapter<>(mItems, this);
        mAdapter.setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true);

        //Initialize single selection mode
        mAdapter.setMode(FlexibleAdapter.MODE_SINGLE);

        //Initialize ActionMode Helper (Selection by Click)
        mActionModeHelper = new ActionModeHelper(mAdapter, 0);
        mActionModeHelper.withDefaultMode(FlexibleAdapter.MODE_SINGLE);

        //Update recyclerView container
        mRecyclerView.setAdapter(mAdapter);


    }

    @Override
    public void iniListener() {
        // The activity is registered here and unregistered in onDestroy, so the refresh subscriber
        // stays active for the activity's whole life, including while AddAddressActivity is on
        // top.
        EventBus.getDefault().register(this);
        tvAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAdd:
                // Four empty strings open AddAddressActivity in add mode. After saving, it posts
                // RushAddressManagerList, which makes this list refresh.
                AddAddressActivity.actionStart(AddressManagerActivity.this,"","","","");
                break;
        }
    }

    @Override
    public void iniData() {
        refresh();
    }

    /**
     * 刷新列表从网络加载
     */
    private void refresh() {
        getDatFromNet();
    }

    /**
     * 加载收货地址数据列表
     */
    private void getDatFromNet() {
        String url = "httpif/shippingAddress/getAddressList";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mUser.getUserId());
        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(final String data) {
                // values stays null if the body is not a JSON array; the block below is then
                // skipped and the list keeps its old rows.
                List<AddressMode> values = null;
                try {
                    values = JSON.parseArray(data,
                            AddressMode.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (values != null) {
                    final List<AddressMode> finalValues = values;
                    // The parsed list is copied into a final local so the Runnable can capture it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            List<AbstractFlexibleItem> items = makeUpItems(finalValues);
                            addToListView(items);
                        }
                    });
                }
            }

        });

    }

    private List<AbstractFlexibleItem> makeUpItems(List<AddressMode> datas) {
        List<AbstractFlexibleItem> mItems;
        // Both null and empty input give null, not an empty list; addToListView reads null as
        // nothing to show.
        if (datas != null && datas.size() > 0) {
            mItems = new ArrayList<>();
            for (AddressMode addressMode : datas) {
                AddressManagerItem item = new AddressManagerItem(addressMode);
                mItems.add(item);
            }
        } else {
            mItems = null;
        }
        return mItems;
    }

    private void addToListView(List<AbstractFlexibleItem> itemList) {
        // On null the adapter is left untouched. For example, deleting the only address:
        // removeItem has already emptied the list, the reload returns an empty array, and the row
        // stays gone because nothing is added back.
        if (itemList == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                }
            });
        } else {
            // All rows are replaced with the newly built items, so a reload shows deletions and
            // the new default without tracking each change.
            mAdapter.updateDataSet(itemList);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                }
            });

        }
    }


    @Override
    public boolean onItemSubClick(int position, View view) {
        // position comes from the adapter at click time, and the instanceof check below skips any
        // item that is not an address row.
        AbstractFlexibleItem abstractFlexibleItem = mAdapter.getItem(position);
        if (abstractFlexibleItem != null) {
            if (abstractFlexibleItem instanceof AddressManagerItem) {
                AddressManagerItem addressManagerItem = (AddressManagerItem) abstractFlexibleItem;
                int id = view.getId();
                switch (id) {
                    case R.id.tv_consignee_delete:
                        //删除收货地址
                        deleteAddresstoNet(addressManagerItem.getModel().getId(),position);
                        break;

                    case R.id.tv_consignee_edit:
                        //编辑收货地址
                        AddAddressActivity.actionStart(AddressManagerActivity.this,addressManagerItem.getModel().getConsignee(),addressManagerItem.getModel().getId(),addressManagerItem.getModel().getConsigneePhone(),addressManagerItem.getModel().getConsigneeAddress());
                        break;

                    case R.id.iv_select:
                        //设为默认地址
                        if (!TextUtils.equals(addressManagerItem.getModel().getIsDefault(),"1")){
                            setDefaultAddresstoNet(addressManagerItem.getModel().getId());
                        }

                        break;

                    default:
                        break;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onItemClick(int position) {
        //当其他活动跳转过来时  默认是处于选择收货地址状态
        if (!is_show_edit){
            AbstractFlexibleItem abstractFlexibleItem;
            abstractFlexibleItem = mAdapter.getItem(position);
            // The cast is unchecked; it holds because makeUpItems only ever adds
            // AddressManagerItem rows.
            AddressManagerItem addressManagerItem = (AddressManagerItem) abstractFlexibleItem;
            // The launch intent is reused as the result, so it carries IS_SHOW_EDIT along with the
            // three address extras, keyed "Consignee", "ConsigneePhone" and "ConsigneeAddress".
            Intent intent=getIntent();
            intent.putExtra("Consignee",addressManagerItem.getModel().getConsignee());
            intent.putExtra("ConsigneePhone",addressManagerItem.getModel().getConsigneePhone());
            intent.putExtra("ConsigneeAddress",addressManagerItem.getModel().getConsigneeAddress());
            setResult(RESULT_OK,intent);
            finish();

        }

        return false;
    }

    /**
     * 设置默认地址
     *
     * @param id
     */
    private void setDefaultAddresstoNet(String id) {
        String url = "httpif/shippingAddress/setDefaultAddress";
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        post(true, true, "", url, map, new OkHttpCallBack<LoginMode>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(LoginMode data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        // The whole list is reloaded, so the old default loses its mark and the
                        // tapped address gains it, as the server now reports.
                        refresh();


                    }
                });
            }
        });

    }



    /**
     * 删除地址
     *
     * @param id
     */
    private void deleteAddresstoNet(String id,final int position) {
        String url = "httpif/shippingAddress/deleteAddress";
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        post(true, true, "", url, map, new OkHttpCallBack<LoginMode>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(LoginMode data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        mAdapter.removeItem(position);
                        // Only the order-address event is posted; this screen refreshes itself
                        // directly rather than through RushAddressManagerList.
                        EventBus.getDefault().post(new RushOrderAddressManagerList());
                        refresh();

                    }
                });
            }
        });

    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(AddressManagerActivity.this, R.color.white);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenRushAddressManagerList(RushAddressManagerList event) {
        refresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
