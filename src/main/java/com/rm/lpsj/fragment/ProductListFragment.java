/*
 * Shows a paged two-column grid of products loaded from the server, with pull-to-refresh and
 * endless scrolling. newInstance stores a category, a type and an origin value, and the origin
 * decides the endpoint, whether the cart icon is shown and what a tap does. refresh sets curPage
 * to 0 and onLoadMore raises it; both call getProductDetailFromNet. Its callbacks parse the JSON
 * and post every UI change through handler, ending in addToListView. A failed load-more lowers
 * curPage again so the next scroll asks for the same page. Tapping the buy icon posts an
 * add-to-cart request and publishes the returned cart count on EventBus.
 */
package com.rm.lpsj.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.rm.lpsj.Item.ProductItem;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.login.LoginActivity;
import com.rm.lpsj.activity.product.ProductDetailActivity;
import com.rm.lpsj.event.RushCartNumberEvent;
import com.rm.lpsj.model.AddToCartModel;
import com.rm.lpsj.model.ProductMode;
import com.dradabex.baselibrary.base.BaseLpFragment;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.UserUtils;
import com.dradabex.baselibrary.item.FooterItem;
import com.dradabex.baselibrary.item.ProgressItem;
import com.dradabex.baselibrary.listener.SwipeRefreshLayoutUpdateState;
import com.dradabex.baselibrary.model.UserModel;
import com.dradabex.baselibrary.view.EmptyView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment is passed as the listener to the adapter constructor and to
 * setEndlessScrollListener, so it receives item taps and load-more requests for its own list.
 */
public class ProductListFragment extends BaseLpFragment implements FlexibleAdapter.EndlessScrollListener, FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemSubClickListener{

    /**
     * Bundle keys written by newInstance and read back in iniBundle; both sides must use the same
     * keys for the arguments to arrive.
     */
    private final static String ARG_PARAM1 = "CATEGARY_VALUE";   //分类值
    private final static String ARG_PARAM2 = "TYPE_VALUE";      //类型值
    private final static String ARG_PARAM3 = "FROM_VALUE";      //表示从哪里来   3：未登录情况

    /**
     * Zero-based page index, turned into an offset in getProductDetailFromNet: with perPage 10,
     * page 2 sends startPosition 20.
     */
    private int curPage        = 0;
    /**
     * Page size, also used as the adapter's endless page size and as the threshold in onLoadMore
     * and onUpdateEmptyView.
     */
    private int perPage        = 10;

    private   int typeValue;                                                            //类型值
    /**
     * Origins 0 and 2 take the logged-in path and 3 the not-logged-in path; any other value leaves
     * the request url empty.
     */
    private   int fromValue;                                                            //表示从哪里来   3：未登录情况
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    private EmptyView emptyView;
    /**
     * Shown at the end of the list while a further page loads; it is set on the adapter again
     * after each refresh.
     */
    private ProgressItem progressItem = new ProgressItem();
    /**
     * Added after a page shorter than perPage to mark the end of the list; the span lookup makes
     * it fill both columns.
     */
    private FooterItem footerItem = new FooterItem();


    private String categoryVaule;                                                  //分类值


    /**
     * Arguments go through setArguments so they are kept with the fragment rather than in fields.
     */
    public static ProductListFragment newInstance(String categoryValue, int typeValue,int fromValue) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1,categoryValue);
        args.putInt(ARG_PARAM2, typeValue);
        args.putInt(ARG_PARAM3, fromValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void iniBundle(Bundle bundle) {
        categoryVaule=getArguments().getString(ARG_PARAM1);
        typeValue   = bundle.getInt(ARG_PARAM2, 0);
        fromValue   = bundle.getInt(ARG_PARAM3, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        iniView(view);
        iniListener();
        iniData();
        return  view;
    }

    private void iniView(View view) {

        emptyView = view.findViewById(R.id.list_empty_view);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);

        // Two columns per row; most items take one cell each.
        SmoothScrollGridLayoutManager gridLayoutManagerSimple = new SmoothScrollGridLayoutManager(getContext(), 2);
        gridLayoutManagerSimple.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //页脚占满整行
                if(adapter.getItem(position) instanceof FooterItem){
                    return  2;
                }else{
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManagerSimple);
        mRecyclerView.setHasFixedSize(true);
        // Returning true lets change animations reuse the same ViewHolder instead of cross-fading
        // between two holders.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });

        // Starts with an empty list; the first page arrives through the delayed refresh in
        // iniData.
        adapter = new FlexibleAdapter<AbstractFlexibleItem>(new ArrayList<AbstractFlexibleItem>(),this);
        adapter.setEndlessScrollListener(this, progressItem)
                .setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true);
        adapter.setEndlessPageSize(perPage);
        mRecyclerView.setAdapter(adapter);
    }

    private void iniListener() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                refresh();
            }
        });
    }

    private void iniData(){
        // The first load waits Define.RUSH_DELAY_TIME after the view is created.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        },Define.RUSH_DELAY_TIME);
    }

    private void refresh()
    {
        // Any refresh restarts from the first page, whatever curPage was before.
        curPage = 0;
        SwipeRefreshLayoutUpdateState.UpdateState rushState = SwipeRefreshLayoutUpdateState.UpdateState.Refresh;
        getProductDetailFromNet(rushState);
    }


    /**
     * rushState tells the callbacks whether to replace the list (Refresh) or append to it
     * (LoadMore), and how to undo the UI state on failure.
     */
    private void getProductDetailFromNet(final SwipeRefreshLayoutUpdateState.UpdateState rushState) {

        Map<String, String> map = new HashMap<>();
        map.put("startPosition", String.valueOf(curPage * perPage));
        map.put("maxNumber", String.valueOf(perPage));
        map.put("type",String.valueOf(typeValue));
        map.put("category",categoryVaule);
        String url="";

        switch (fromValue){

            case 0:
            case 2:
                // A null or empty city or province is sent as an empty string, since
                // TextUtils.isEmpty treats null as empty.
                map.put("userId", UserUtils.getUser(LpAppliction.getInstance().getApplicationContext()).getUserId());
                //取出城市与省份
                UserModel user = UserUtils.getUser(LpAppliction.getInstance().getApplicationContext());
                if(TextUtils.isEmpty(user.getCity())){
                    map.put("city", "");
                }else{
                    map.put("city", user.getCity());
                }
                if(TextUtils.isEmpty(user.getProvince())){
                    map.put("province", "");
                }else {
                    map.put("province", user.getProvince());
                }
                url= "httpif/goods/goodsList";
                break;
            case 3:
                //代表数据是从未登陆状态过来的
                map.put("city", "330300");
                map.put("province", "330000");
                url= "httpif/goods/goodsListNotLogin";
                break;
        }

        // Neither callback changes views directly; every UI update is posted to handler.
        post(LpAppliction.getInstance().getApplicationContext(), false, true, "", url, map, new OkHttpCallBack<String>(getContext()) {
            @Override
            public void onError(String errCode, String msg, Throwable e) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure a refresh only stops the spinner, while a load-more closes
                        // the progress item and lowers curPage so the next onLoadMore requests
                        // that page again.
                        if(rushState== SwipeRefreshLayoutUpdateState.UpdateState.Refresh){
                           swipeRefreshLayout.setRefreshing(false);
                        }else if(rushState== SwipeRefreshLayoutUpdateState.UpdateState.LoadMore){
                            adapter.onLoadMoreComplete(null);
                            curPage--;
                        }
                    }
                });

            }

            @Override
            public void onResponse(String response) {

                List<ProductMode> values=null;
                try {
                    // A response that is not a JSON array of products leaves values null and is
                    // handled like a network error below.
                    values = JSON.parseArray(response, ProductMode.class);
                }catch (JSONException e) {
                    e.printStackTrace();;
                }

                if(values==null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(rushState== SwipeRefreshLayoutUpdateState.UpdateState.Refresh){
                                swipeRefreshLayout.setRefreshing(false);
                            }else if(rushState== SwipeRefreshLayoutUpdateState.UpdateState.LoadMore){
                                adapter.onLoadMoreComplete(null);
                                curPage--;
                            }
                        }
                    });
                    return;
                }

                // Items are built before posting, so the posted task only touches the adapter.
                final List<AbstractFlexibleItem> items = makeUpItems(values);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addToListView(rushState,items);
                    }
                });

            }
        });
    }


    /**
     * Wraps each product in a ProductItem; the cart icon is hidden only for the not-logged-in
     * origin 3.
     */
    private List<AbstractFlexibleItem> makeUpItems(List<ProductMode> datas){

        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (ProductMode pm : datas) {
            ProductItem item = new ProductItem(pm);
            if(fromValue!=3){
                item.setIs_Show_Shopping_Cart(true);
            }else{
                item.setIs_Show_Shopping_Cart(false);
            }
            items.add(item);
        }
        return items;
    }


    /**
     * The footer is removed first so an old end marker never stays between the earlier rows and a
     * new page.
     */
    private void addToListView(SwipeRefreshLayoutUpdateState.UpdateState rushState,List<AbstractFlexibleItem> items){

        if (items == null) {
            return;
        }

        adapter.removeAllScrollableFooters();

        if(rushState==SwipeRefreshLayoutUpdateState.UpdateState.Refresh){
            // Refresh replaces the whole data set and sets the progress item again so endless
            // loading works for the new list; the spinner is stopped after Define.RUSH_DELAY_TIME.
            adapter.updateDataSet(items);
            adapter.setEndlessProgressItem(progressItem);
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            },Define.RUSH_DELAY_TIME);
        }else  if(rushState== SwipeRefreshLayoutUpdateState.UpdateState.LoadMore){
            // Load-more appends the page to the existing rows after a delay of
            // Define.RUSH_DELAY_TIME.
            adapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);
        }
        // The footer decision uses only this page's size, not the whole list.
        onUpdateEmptyView(items.size());
    }

    /**
     * Non-product rows such as the footer or progress item are ignored; without login a product
     * tap opens quick login instead of the detail screen.
     */
    @Override
    public boolean onItemClick(int position) {

        AbstractFlexibleItem flexibleItem = adapter.getItem(position);
        if(flexibleItem !=null && flexibleItem instanceof ProductItem){

            if(fromValue==3){

                LoginActivity.actionStartForQuickLogin(getContext());

            }else{
                ProductItem item = (ProductItem) flexibleItem;
                ProductDetailActivity.actionStart(getContext(), "", item.getMode(), true);
            }
        }
        return false;
    }

    /**
     * Handles only the buy icon, and only when logged in; other sub-views and origin 3 do nothing.
     */
    @Override
    public boolean onItemSubClick(int position, View view) {

        if(fromValue!=3){
            //此时是已登陆
            AbstractFlexibleItem flexibleItem = adapter.getItem(position);
            if(flexibleItem !=null && flexibleItem instanceof ProductItem) {
                if (view.getId() == R.id.ivBuy) {
                    ProductItem item = (ProductItem) flexibleItem;
                    addCartToNet(item.getMode());
                }
            }
        }
        return false;
    }


    @Override
    public void noMoreLoad(int newItemsSize) {

    }

    /**
     * A short first page means there is nothing more: with 7 rows and perPage 10, lastPosition is
     * below 10 and loading ends without a request. Otherwise curPage goes up before the fetch, and
     * a failed fetch lowers it again.
     */
    @Override
    public void onLoadMore(int lastPosition, int currentPage) {

        if(lastPosition<perPage){
            adapter.onLoadMoreComplete(null);
        }else{
            curPage++;
            SwipeRefreshLayoutUpdateState.UpdateState rushState = SwipeRefreshLayoutUpdateState.UpdateState.LoadMore;
            getProductDetailFromNet(rushState);
        }

    }

    /**
     * Removes or adds the scrollable footer according to the number of items just loaded.
     */
    public void onUpdateEmptyView(int size) {
        // Example with perPage 10: a page of 10 removes the footer, a page of 4 or 0 adds it.
        if (size >= perPage  && size != 0) {
            adapter.removeAllScrollableFooters();
        } else if (adapter != null) {
            adapter.addScrollableFooter(footerItem);
        }
    }

    /**
     * Each tap adds one unit of the product for the current user.
     */
    private void addCartToNet(ProductMode mode){

        String url="httpif/orders/addCart";
        Map<String, String> map = new HashMap<>();
        map.put("userId",UserUtils.getUser(LpAppliction.getInstance().getApplicationContext()).getUserId());
        map.put("goodsId",mode.getId());
        map.put("goodsCount","1");

        post(LpAppliction.getInstance().getApplicationContext(), true, true, "", url,map, new OkHttpCallBack<AddToCartModel>(getContext()) {
            @Override
            public void onError(String errCode, String msg, Throwable e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                    }
                });
            }

            @Override
            public void onResponse(final AddToCartModel data) {
                // A null result only closes the progress dialog, with no count published.
                if(data==null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty goods count is parsed as an integer and posted as a
                        // RushCartNumberEvent for any subscriber that shows the cart count.
                        if(!TextUtils.isEmpty(data.getGoodsNum())) {
                            EventBus.getDefault().post(new RushCartNumberEvent(Integer.valueOf(data.getGoodsNum())));
                        }
                    }
                });
            }
        });
    }

}
