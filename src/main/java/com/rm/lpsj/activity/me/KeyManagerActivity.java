/*
 * Shows the user's car keys in a single-selection list, fetched from findCarLinkList. The data
 * path is: network reply, then JSON parsing, then on the UI thread a sort by type, then wrapping
 * into list items, then replacing the adapter's contents. The top-right menu opens MakeKeyActivity
 * for the selected key. The add button opens AddKeyActivity empty, and a row's sub-view opens it
 * with that key's id. Posting a RushKeyManagerList event on EventBus fetches the list again; the
 * subscription is registered in iniListener and removed in onDestroy.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.rm.lpsj.Item.KeyManagerItem;
import com.rm.lpsj.R;
import com.rm.lpsj.event.RushKeyManagerList;
import com.rm.lpsj.model.KeyManagerModel;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.helpers.ActionModeHelper;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeyManagerActivity extends BaseLpActivity implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemSubClickListener, View.OnClickListener {

    public static void actionStart(Context context) {
        Intent starter = new Intent(context, KeyManagerActivity.class);
        context.startActivity(starter);
    }

    private RecyclerView mRecyclerView;
    /**
     * Starts empty and is filled only through updateDataSet.
     */
    private FlexibleAdapter<AbstractFlexibleItem> mAdapter;
    private ActionModeHelper mActionModeHelper;
    private TextView tvAdd;

    @Override
    public void iniIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_key_manager;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("钥匙管理");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is in single mode, so at most one position is selected and the first entry
        // is the chosen key. With nothing selected, a dialog is shown instead of navigating.
        generalHead.setRight1(R.string.key_manager_top_menu, R.drawable.wode_yaoshi, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> select = mAdapter.getSelectedPositions();
                if (select.size() < 1) {
                    showNoSelectDialog();
                } else {
                    AbstractFlexibleItem item = mAdapter.getItem(select.get(0));
                    KeyManagerItem keyManagerItem = (KeyManagerItem) item;
                    Intent intent = new Intent(KeyManagerActivity.this, MakeKeyActivity.class);
                    // The key's id is the only data passed; MakeKeyActivity reads it under
                    // "SELECT_KEY_ID".
                    intent.putExtra("SELECT_KEY_ID", keyManagerItem.getMode().getId());
                    startActivity(intent);
                }

            }
        });
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Define LayoutManager
        SmoothScrollLinearLayoutManager linearLayoutManager = new SmoothScrollLinearLayoutManager(KeyManagerActivity.this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // --- ANIMATOR AND DECORATION ---
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });

        // Inner divider
        mRecyclerView.addItemDecoration(new FlexibleItemDecoration(this).withDivider(R.drawable.divider).withDrawOver(true));

        // --- ADAPTER ---
        mAdapter = new FlexibleAdapter<>(new ArrayList<AbstractFlexibleItem>(), this);
        mAdapter.setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true);

        // Single selection mode
        mAdapter.setMode(FlexibleAdapter.MODE_SINGLE);

        // The adapter mode and the helper's default mode are both single, so a plain click selects a
        // row without starting an action mode.
        mActionModeHelper = new ActionModeHelper(mAdapter, 0);
        mActionModeHelper.withDefaultMode(FlexibleAdapter.MODE_SINGLE);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void iniListener() {
        // Registration happens here and unregistration in onDestroy; each register needs its
        // matching unregister to avoid a double-registration error or a leaked subscriber.
        EventBus.getDefault().register(this);
        tvAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAdd:
                // An empty id opens AddKeyActivity to create a new key, unlike onItemSubClick,
                // which passes an existing id.
                AddKeyActivity.actionStart(this, "");
                break;
        }
    }

    @Override
    public void iniData() {
        refresh();
    }

    private void refresh() {
        getDatFromNet();
    }

    /**
     * The reply is parsed on the callback's thread and only the UI work is moved to the main
     * thread. A JSON error or a null result leaves the current list unchanged.
     */
    private void getDatFromNet() {
        String url = "httpif/carLink/findCarLinkList";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mUser.getUserId());
        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(String data) {
                List<KeyManagerModel> values = null;
                try {
                    values = JSON.parseArray(data, KeyManagerModel.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (values != null) {
                    final List<KeyManagerModel> finalValues = values;
                    KeyManagerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshToUI(finalValues);
                        }
                    });
                }
            }
        });
    }

    /**
     * The order matters: sorting must happen before the models are wrapped, because the items keep
     * the list's order.
     */
    private void refreshToUI(List<KeyManagerModel> values) {
        sort(values);
        List<AbstractFlexibleItem> items = makeUpItems(values);
        addToListView(items);
    }

    private void sort(List<KeyManagerModel> values) {
        Collections.sort(values, new SortByType());
    }

    /**
     * Orders keys by ascending natural order of getType(). Collections.sort is stable, so keys
     * with equal types keep the server's order. Every type must be non-null, or compareTo throws.
     */
    class SortByType implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            KeyManagerModel s1 = (KeyManagerModel) o1;
            KeyManagerModel s2 = (KeyManagerModel) o2;
            return s1.getType().compareTo(s2.getType());
        }
    }

    /**
     * An empty or null list returns no rows, so deleting the last key clears the list.
     */
    private List<AbstractFlexibleItem> makeUpItems(List<KeyManagerModel> datas) {
        if (datas == null || datas.size() <= 0) {
            return new ArrayList<>();
        } else {
            List<AbstractFlexibleItem> items = new ArrayList<>();
            for (KeyManagerModel model : datas) {
                KeyManagerItem item = new KeyManagerItem(model);
                items.add(item);
            }
            return items;
        }
    }

    /**
     * Because this is already on the main thread, runOnUiThread runs the dismissal right away.
     * updateDataSet replaces the whole list, so deleted keys disappear.
     */
    private void addToListView(List<AbstractFlexibleItem> items) {
        if (items == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                }
            });
        } else {
            mAdapter.updateDataSet(items);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                }
            });
        }
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(KeyManagerActivity.this, R.color.white);
    }

    @Override
    public boolean onItemClick(int position) {
        final AbstractFlexibleItem item = mAdapter.getItem(position);
        if (item != null && item instanceof KeyManagerItem) {
            // In single mode the helper toggles this row's selection and returns its own answer.
            // Non-key rows are ignored and report that the click was not handled.
            return mActionModeHelper.onClick(position);
        }
        return false;
    }

    @Override
    public boolean onItemSubClick(int position, View view) {
        AbstractFlexibleItem item = mAdapter.getItem(position);
        if (item != null && item instanceof KeyManagerItem) {
            KeyManagerItem keyManagerItem = (KeyManagerItem) item;
            // A tap on a row's sub-view opens the edit screen for that key; returning false leaves
            // the selection unchanged.
            AddKeyActivity.actionStart(this, keyManagerItem.getMode().getId());
        }
        return false;
    }

    /**
     * Delivered on the main thread, so a refresh started from elsewhere can safely reach the
     * adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenRushKeyManagerList(RushKeyManagerList event) {
        refresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A non-cancelable notice whose only button just dismisses it, so the user must tap it before
     * choosing a key.
     */
    private void showNoSelectDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

// set title
        alertDialogBuilder.setTitle("提醒");

// set dialog message
        alertDialogBuilder
                .setMessage("未选择钥匙")
                .setPositiveButton("请选择", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

// set cancelable to false
        alertDialogBuilder.setCancelable(false);

// create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

// show alert dialog
        alertDialog.show();

    }
}
