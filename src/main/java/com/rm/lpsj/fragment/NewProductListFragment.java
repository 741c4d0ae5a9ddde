/*
 * Shows products in a two-column grid, loaded page by page from the server, with a category tab
 * header on top and a "no more" footer. onCreateView builds the list, then after
 * Define.RUSH_DELAY_TIME loads the categories and the first page. Pull-to-refresh and tab
 * selection both call refresh(), which restarts at page 0, while the adapter's endless scroll
 * calls onLoadMore for the following pages; curPage is shared by both paths and is stepped back
 * when a load-more fails. fromValue picks the endpoints: 0 and 2 send the stored user's id and
 * location, and 3 uses the not-logged-in list, hides the cart button and sends taps to login.
 * Network callbacks post every view change through handler.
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
import com.rm.lpsj.Item.ProductsHeadCateItem;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.login.LoginActivity;
import com.rm.lpsj.activity.product.ProductDetailActivity;
import com.rm.lpsj.event.RushCartNumberEvent;
import com.rm.lpsj.model.AddToCartModel;
import com.rm.lpsj.model.ProductCategoryMode;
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

public class NewProductListFragment extends BaseLpFragment implements FlexibleAdapter.EndlessScrollListener,
        FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemSubClickListener, ProductsHeadCateItem.CategoryTabSelectListener {

    /**
     * Bundle keys written by newInstance and read back in iniBundle.
     */
    private static final String ARG_PARAM1 = "CATEGARY_VALUE";
    private static final String ARG_PARAM2 = "TYPE_VALUE";
    private static final String ARG_PARAM3 = "FROM_VALUE";


    /**
     * Sent as the "category" request parameter and replaced whenever a category tab is selected.
     */
    private String categoryVaule;
    /**
     * Sent unchanged as the "type" request parameter.
     */
    private int typeValue;
    /**
     * Picks the endpoints and behaviour: 0 and 2 are the logged-in modes and 3 is the
     * not-logged-in mode; getCategoryFromNet requests nothing for any other value.
     */
    private int fromValue;//从哪个列表来
    /**
     * Zero-based page index; refresh sets it to 0 and onLoadMore increments it before requesting.
     */
    private int curPage = 0;
    /**
     * Page size sent as maxNumber, given to the adapter as its endless page size, and used as the
     * threshold for showing the footer.
     */
    private int perPage = 10;
    private EmptyView emptyView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    private ProductsHeadCateItem headCateItem;
    /**
     * Placeholder row the adapter shows at the bottom while a further page loads.
     */
    private ProgressItem progressItem = new ProgressItem();
    /**
     * Row shown under the products when a page came back shorter than perPage.
     */
    private FooterItem footerItem = new FooterItem();
    public NewProductListFragment() {
    }

    /**
     * Arguments go in a Bundle rather than fields, so that iniBundle can read them back if the
     * system recreates the fragment.
     */
    public static NewProductListFragment newInstance(String categoryVaule, int typeValue, int fromValue) {
        NewProductListFragment fragment = new NewProductListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, categoryVaule);
        args.putInt(ARG_PARAM2, typeValue);
        args.putInt(ARG_PARAM3, fromValue);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void iniBundle(Bundle bundle) {
        // The category is read from getArguments(), while type and source come from the bundle
        // passed in and default to 0 when absent.
        categoryVaule = getArguments().getString(ARG_PARAM1);
        typeValue = bundle.getInt(ARG_PARAM2, 0);
        fromValue = bundle.getInt(ARG_PARAM3, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // iniView must run first, because the listener and the delayed load both use
        // swipeRefreshLayout and adapter, which it assigns.
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        iniView(view);
        iniListener();
        iniData();
        return view;
    }

    private void iniView(View view) {
        emptyView = (EmptyView) view.findViewById(R.id.list_empty_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        // The span lookup reads adapter only when layout runs, by which time the adapter has been
        // assigned further down this method.
        SmoothScrollGridLayoutManager gridLayoutManagerSimple = new SmoothScrollGridLayoutManager(getContext(), 2);
        gridLayoutManagerSimple.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //Footer and category header span both columns
                return (adapter.getItem(position) instanceof FooterItem ||
                        adapter.getItem(position) instanceof ProductsHeadCateItem) ? 2 : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManagerSimple);
        mRecyclerView.setHasFixedSize(true);
        //始终复用已更新的ViewHolder
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                // Allowing reuse lets a changed row, such as the header updated through
                // notifyItemChanged(0), be rebound in place.
                return true;
            }
        });

        // Passing this registers the fragment for the item click and sub-click callbacks.
        adapter = new FlexibleAdapter<AbstractFlexibleItem>(new ArrayList<AbstractFlexibleItem>(), this);
        // When the user scrolls near the end, the adapter appends progressItem and calls
        // onLoadMore.
        adapter.setEndlessScrollListener(this, progressItem)
                .setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true);
        adapter.setEndlessPageSize(perPage);
        mRecyclerView.setAdapter(adapter);

        // The header starts with no categories and is filled once getCategoryFromNet returns. As a
        // scrollable header it sits at adapter position 0.
        List<ProductCategoryMode> values = new ArrayList<>();
        headCateItem = new ProductsHeadCateItem(values, this);


        adapter.addScrollableHeader(headCateItem);
    }

    private void iniListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void iniData() {
        // The first loads wait Define.RUSH_DELAY_TIME, posted on swipeRefreshLayout's queue.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCategoryFromNet();
                refresh();
            }
        }, Define.RUSH_DELAY_TIME);
    }

    //请求顶部的类型数据
    private void getCategoryFromNet() {
        // For a fromValue other than 0, 2 or 3 the URL stays empty and no category request is
        // sent.
        String url = "";
        switch (fromValue) {
            case 0:
                url = "httpif/goodsCategory/getHotCategory";
                break;
            case 2:
                url = "httpif/goodsCategory/getGoodsCategory";
                break;
            case 3:
                url = "httpif/goodsCategory/getHotCategory";
                break;

        }
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> ipParams = new HashMap<>();
            post(LpAppliction.getInstance().getApplicationContext(), false, true, "", url, ipParams, new OkHttpCallBack<String>(getContext()) {
                @Override
                public void onError(String code, String msg, Throwable e) {

                }

                @Override
                public void onResponse(String data) {
                    List<ProductCategoryMode> values = null;
                    try {
                        // If the JSON does not parse, values stays null and that null is what the
                        // header receives.
                        values = JSON.parseArray(data, ProductCategoryMode.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final List<ProductCategoryMode> categories = values;
                    // The header and adapter are changed only inside handler posts, not directly
                    // in the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            headCateItem.setCategoryModeList(categories);
                            // Position 0 is the category header, so only that row is rebound.
                            adapter.notifyItemChanged(0);
                        }
                    });
                }
            });
        }
    }

    // 刷新数据
    private void refresh() {
        // Page 0 means startPosition 0. refresh is used for the first load, pull-to-refresh and
        // tab changes.
        curPage = 0;
        SwipeRefreshLayoutUpdateState.UpdateState updateState = SwipeRefreshLayoutUpdateState.UpdateState.Refresh;
        getProductDetailFromNet(updateState);
    }

    //请求接口
    private void getProductDetailFromNet(final SwipeRefreshLayoutUpdateState.UpdateState updateState) {
        Map<String, String> ipParams = new HashMap<>();
        // Offset is page times page size: with curPage 3 and perPage 10 the request asks for
        // startPosition "30" and maxNumber "10".
        ipParams.put("startPosition", curPage * perPage + "");
        ipParams.put("maxNumber", perPage + "");
        ipParams.put("type", typeValue + "");
        ipParams.put("category", categoryVaule);
        String url = "";
        // Modes 0 and 2 share one endpoint and add the stored user's id, city and province, with
        // an empty string sent when city or province is empty. Mode 3 uses the not-logged-in
        // endpoint with fixed city and province codes.
        switch (fromValue) {
            case 0:
            case 2:
                ipParams.put("userId", UserUtils.getUser(LpAppliction.getInstance().getApplicationContext()).getUserId());
                url = "httpif/goods/goodsList";
                UserModel user = UserUtils.getUser(LpAppliction.getInstance().getApplicationContext());
                String city = user.getCity();
                if (TextUtils.isEmpty(city)) {
                    ipParams.put("city", "");
                } else {
                    ipParams.put("city", user.getCity());
                }
                String province = user.getProvince();
                if (TextUtils.isEmpty(province)) {
                    ipParams.put("province", "");
                } else {
                    ipParams.put("province", user.getProvince());
                }
                break;

            case 3:
                url = "httpif/goods/goodsListNotLogin";
                //未登录的时候给个默认的
                ipParams.put("city", "330300");
                ipParams.put("province", "330000");
                break;

        }

        post(LpAppliction.getInstance().getApplicationContext(), false, true, "", url, ipParams, new OkHttpCallBack<String>(getContext()) {

            @Override
            public void onError(String code, String msg, Throwable e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed refresh only stops the spinner. A failed load-more closes the
                        // progress row and steps curPage back, so the next scroll asks for the
                        // same page again.
                        if (updateState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                            swipeRefreshLayout.setRefreshing(false);
                        } else if (updateState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                            adapter.onLoadMoreComplete(null);
                            curPage--;
                        }
                    }
                });
            }

            @Override
            public void onResponse(String data) {
                List<ProductMode> values = null;
                try {
                    values = JSON.parseArray(data, ProductMode.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply that does not parse into products is handled exactly like a network
                // error.
                if (values == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (updateState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                                swipeRefreshLayout.setRefreshing(false);
                            } else if (updateState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                                adapter.onLoadMoreComplete(null);
                                curPage--;
                            }
                        }
                    });
                } else {
                    // The items are built in the callback, and only the adapter update is posted.
                    final List<AbstractFlexibleItem> items = makeUpItems(values);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addToListView(updateState, items);
                        }
                    });

                }
            }
        });
    }


    private List<AbstractFlexibleItem> makeUpItems(List<ProductMode> datas) {

        final List<AbstractFlexibleItem> items = new ArrayList<>();
        // Each product becomes its own row; the cart button is hidden only in mode 3, matching
        // onItemSubClick, which ignores cart taps in that mode.
        for (ProductMode mo : datas) {
            ProductItem item = new ProductItem(mo);
            if (fromValue == 3) {
                item.setIs_Show_Shopping_Cart(false);
            } else {
                item.setIs_Show_Shopping_Cart(true);
            }
            items.add(item);
        }
        return items;
    }

    // 设置数据和接口调用的前后关系
    private void addToListView(SwipeRefreshLayoutUpdateState.UpdateState updateState, List<AbstractFlexibleItem> items) {
        if (items != null) {
            // Any "no more" footer is removed first, and onUpdateEmptyView then decides again from
            // this page's size.
            adapter.removeAllScrollableFooters();
            if (updateState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                // Refresh replaces the product rows. Setting the progress item again turns endless
                // loading back on, since the previous list may have reached its end.
                adapter.updateDataSet(items);
                adapter.setEndlessProgressItem(progressItem);

                // The spinner is stopped after Define.RUSH_DELAY_TIME rather than at once.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, Define.RUSH_DELAY_TIME);

            } else if (updateState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                // Load-more appends the new page after Define.RUSH_DELAY_TIME and removes the
                // progress row.
                adapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);
            }
            // Only the size of this page counts, so a 10-item page hides the footer and a 4-item
            // page shows it.
            onUpdateEmptyView(items.size());
        }
    }


    @Override
    public boolean onItemClick(int position) {
        AbstractFlexibleItem flexibleItem = adapter.getItem(position);
        // Taps on the header, footer or progress row do nothing. In mode 3 a product tap opens
        // quick login instead of the detail screen.
        if (null != flexibleItem && flexibleItem instanceof ProductItem) {
            if (fromValue == 3) {
                //点击跳转登录
                LoginActivity.actionStartForQuickLogin(getContext());
            } else {
                ProductItem productItem = (ProductItem) flexibleItem;
                ProductDetailActivity.actionStart(getContext(), "", productItem.getMode(), true);
            }

        }
        // Returning false does not ask the adapter to activate the tapped item.
        return false;
    }

    @Override
    public boolean onItemSubClick(int position, View view) {
        // Only the ivBuy view on a product row triggers an add to cart, and never in mode 3.
        if (fromValue != 3) {
            AbstractFlexibleItem flexibleItem = adapter.getItem(position);
            if (null != flexibleItem && flexibleItem instanceof ProductItem && view.getId() == R.id.ivBuy) {
                ProductItem productItem = (ProductItem) flexibleItem;
                //添加到购物车
                addCartToNet(productItem.getMode());
            }
        }
        return false;
    }

    /**
     * Adds one unit of the product for the stored user. Error and empty replies close the progress
     * dialog; a reply with a non-empty goodsNum posts that number as a RushCartNumberEvent so
     * other screens can update their cart count.
     */
    private void addCartToNet(final ProductMode productsMode) {
        String url = "httpif/orders/addCart";
        Map<String, String> ipParams = new HashMap<>();
        ipParams.put("userId", UserUtils.getUser(LpAppliction.getInstance().getApplicationContext()).getUserId());
        ipParams.put("goodsId", productsMode.getId());
        ipParams.put("goodsCount", "1");
        post(LpAppliction.getInstance().getApplicationContext(), true, true, "", url, ipParams, new OkHttpCallBack<AddToCartModel>(getContext()) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                    }
                });
            }

            @Override
            public void onResponse(final AddToCartModel data) {
                if (data == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(data.getGoodsNum())) {
                                EventBus.getDefault().post(new RushCartNumberEvent(Integer.valueOf(data.getGoodsNum())));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void noMoreLoad(int newItemsSize) {
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // A last position below one page means the list never held a full page (for example 6 with
        // perPage 10), so loading ends without a request. Otherwise the next page is requested,
        // and curPage is stepped back if that request fails.
        if (lastPosition < perPage) {
            adapter.onLoadMoreComplete(null);
        } else {
            curPage++;
            SwipeRefreshLayoutUpdateState.UpdateState updateState = SwipeRefreshLayoutUpdateState.UpdateState.LoadMore;
            getProductDetailFromNet(updateState);
        }
    }


    public void onUpdateEmptyView(int size) {
        // The footer is removed only for a full page; any shorter page, including an empty one,
        // shows it.
        if (size >= perPage && size != 0) {
            adapter.removeAllScrollableFooters();
        } else {
            // 显示没有更多内容
            if (adapter != null) {
                adapter.addScrollableFooter(footerItem);
            }
        }
    }


    @Override
    public void onCategoryTabSelected(String category) {
        // The selected category replaces the current one, and the list reloads from page 0.
        categoryVaule = category;
        refresh();
    }


}
