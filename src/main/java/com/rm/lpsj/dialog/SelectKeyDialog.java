/*
 * Bottom sheet that loads the user's keys from the server and lets one be picked in a two-column
 * grid. iniData posts the user id to the findCarLinkList endpoint; the response is parsed into
 * KeyManagerModel objects, wrapped as SelectKeyItem rows with the preset id from the arguments,
 * and loaded into a FlexibleAdapter in single-selection mode. Item taps toggle selection through
 * ActionModeHelper, confirm reports the selected row's id and closes, and close just dismisses.
 */
package com.rm.lpsj.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.rm.lpsj.Item.SelectKeyItem;
import com.rm.lpsj.R;
import com.rm.lpsj.model.KeyManagerModel;
import com.dradabex.baselibrary.base.BaseLpDilaog;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.UserUtils;
import com.dradabex.baselibrary.view.DividerGridItemDecoration;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.SelectableAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.helpers.ActionModeHelper;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectKeyDialog extends BaseLpDilaog implements FlexibleAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Holds the SelectKeyItem rows shown in the grid.
     */
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    private RecyclerView mRecyclerView;
    /**
     * Turns item taps into selection toggles on the adapter.
     */
    private ActionModeHelper mActionModeHelper;
    private OnChooseKeyClickListener listener;

    ImageView ivClose;
    TextView tvConfirm;
    /**
     * Id of the key to preselect, read from the arguments.
     */
    String select_Key_Id;

    /**
     * Last parsed server list; stays null until a response parses.
     */
    public List<KeyManagerModel> key_values = null;

    /**
     * @param listener 选择回调
     * @param keyid    默认选中的key的id
     * @return
     */
    public static SelectKeyDialog newInstance(OnChooseKeyClickListener listener, String keyid) {
        SelectKeyDialog fragment = new SelectKeyDialog();
        fragment.setListener(listener);
        Bundle mBundle = new Bundle();
        mBundle.putString("SELECTKEYID", keyid);
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void iniBundle(Bundle bundle) {
        select_Key_Id = getArguments().getString("SELECTKEYID");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_select_key;
    }

    @Override
    public void iniListener() {
        tvConfirm.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void iniView(View view) {
        tvConfirm = view.findViewById(R.id.tvConfirm);
        ivClose = view.findViewById(R.id.ivClose);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        // Two columns; the divider decoration is built with the same count of 2.
        mRecyclerView.setLayoutManager(new SmoothScrollGridLayoutManager(getContext(), 2));
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                // Returning true lets change animations reuse the same holder, so toggling a
                // selection redraws the row in place.
                return true;
            }
        });
        mRecyclerView.addItemDecoration(
                new DividerGridItemDecoration(getContext(), 2, R.dimen.padding_h));
        // Starts empty with this dialog as the click listener; rows arrive later through
        // addToListView.
        adapter = new FlexibleAdapter<>(new ArrayList<AbstractFlexibleItem>(), this);
        adapter.setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true);
        // Single mode keeps at most one selected position, which onClick reads as index 0.
        adapter.setMode(SelectableAdapter.Mode.SINGLE);

        mActionModeHelper = new ActionModeHelper(adapter, 0);
        // Single mode
        mActionModeHelper.withDefaultMode(SelectableAdapter.Mode.SINGLE);

        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Window mWindow = getDialog().getWindow();
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        // requestFeature has to precede super.onActivityCreated, where DialogFragment sets the
        // content view.
        super.onActivityCreated(savedInstanceState);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(mLayoutParams);
    }

    @Override
    public void iniData() {
        // The grid stays empty until the request answers.
        getSelectDatFromNet();
    }

    /**
     * 生成列表数据
     *
     * @param datas
     * @return
     */
    private List<AbstractFlexibleItem> makeUpItems(List<KeyManagerModel> datas) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (KeyManagerModel keyManagerModel : datas) {
            // The preset id is set through a class-level call, not on keyItem, so every row gets
            // the same id.
            SelectKeyItem keyItem = new SelectKeyItem(keyManagerModel);
            // 设置默认
            SelectKeyItem.setSelected_id(select_Key_Id);
            items.add(keyItem);
        }
        return items;
    }

    /**
     * 将数据填充到列表里面去
     *
     * @param items
     */
    private void addToListView(List<AbstractFlexibleItem> items) {
        if (items != null) {
            // updateDataSet replaces the whole list; a null list leaves it as it was.
            adapter.updateDataSet(items);
        }
    }

    /**
     * 列表项点击事件
     *
     * @param position 位置
     * @return
     */
    @Override
    public boolean onItemClick(int position) {
        final AbstractFlexibleItem item = adapter.getItem(position);
        // No item at that position: the tap is not handled.
        if (item == null) return false;
        if (item instanceof SelectKeyItem) {// 如果是普通项目,执行点击事件交互
            // Only SelectKeyItem rows take part in selection; the helper's result tells the
            // adapter whether the tap was handled.
            return mActionModeHelper.onClick(position);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvConfirm://确定
                List<Integer> postion = adapter.getSelectedPositions();
                // Nothing is chosen yet (or the keys have not loaded): the dialog stays open.
                if (postion.isEmpty()) {
                    break;
                }
                // Only SelectKeyItem rows are ever added, so the cast holds.
                AbstractFlexibleItem selectitem = adapter.getItem(postion.get(0));
                SelectKeyItem keyItem = (SelectKeyItem) selectitem;
                if (listener != null) {
                    // Reports the id of the chosen row's KeyManagerModel.
                    listener.onChoose(keyItem.getMode().getId());
                }
                dismiss();
                break;
            case R.id.ivClose://关闭弹窗
                dismiss();
                break;
        }
    }

    /**
     * 查询列表数据
     */
    private void getSelectDatFromNet() {
        String requestUrl = "httpif/carLink/findCarLinkList";
        Map<String, String> mapData = new HashMap<String, String>();
        // The request carries only the current user's id.
        mapData.put("userId", UserUtils.getUser(getContext()).getUserId());
        post(true, true, "", requestUrl, mapData, new OkHttpCallBack<String>(getContext()) {

            // Errors are ignored; the grid stays as it was and the dialog stays open.
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(String data) {
                // On a parse error key_values keeps its earlier value, null on first load, so
                // nothing is added.
                try {
                    key_values = JSON.parseArray(data, KeyManagerModel.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (key_values != null) {
                    List<AbstractFlexibleItem> items = makeUpItems(key_values);
                    // Rows are built in the callback; only the adapter update is posted through
                    // the base class handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addToListView(items);
                        }
                    });
                }
            }
        });

    }

    /**
     * Set by newInstance; not stored in the bundle.
     */
    public void setListener(OnChooseKeyClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by callers that want the chosen key's id.
     */
    public interface OnChooseKeyClickListener {
        /**
         * 拿到选中key的id
         *
         * @param keyId
         */
        void onChoose(String keyId);
    }
}
