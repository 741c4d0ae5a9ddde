/*
 * Builds the home product screen: a rotating picture banner, a row of category tabs backed by a
 * pager of ProductListFragment pages, and a shopping-cart icon with a count badge. The int passed
 * to newInstance as fromValue picks which server endpoints are called and whether cart features
 * run; 3 is treated as not logged in, so cart views, the cart count request and the event
 * handlers' work are skipped for it. onCreateView binds views, registers with EventBus and fires
 * the requests in that order; each network callback parses the body with fastjson and posts view
 * changes through the inherited handler. Cart-count and product-deleted events arriving later
 * reuse the same badge and category refresh paths.
 */
package com.rm.lpsj.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.me.ShoppingCartActivity;
import com.rm.lpsj.control.MainFragmentAdapter;
import com.rm.lpsj.event.ProductDeletedEvent;
import com.rm.lpsj.event.RushCartNumberEvent;
import com.rm.lpsj.glide.CommonBannermageLoader;
import com.rm.lpsj.model.BannerModel;
import com.rm.lpsj.model.ProductCategoryMode;
import com.dradabex.baselibrary.base.BaseLpFragment;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.UserUtils;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页产品
 */

public class MainProductsFragment extends BaseLpFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";//fragment标签
    /**
     * Key for fromValue; iniBundle falls back to 0 when it is absent, so a fragment built without
     * arguments behaves as source 0.
     */
    private static final String ARG_PARAM2 = "FROM_VALUE";//来源

    private ImageView ivBuyLogo;
    private ImageView ivBuys;
    private TextView tvBuyTotals;
    private Banner banner;
    private TabLayout tabLayoutCate;
    private ViewPager viewpager;
    /**
     * Pages for the pager; cleared and refilled on each category load so each new adapter gets
     * only the newest categories.
     */
    private List<ProductListFragment> fragments = new ArrayList<ProductListFragment>();

    private MainFragmentAdapter adapter;
    /**
     * Selects endpoints and features: 0 and 3 load hot categories, 2 loads the full category list,
     * and 3 also turns off cart views and requests.
     */
    private int fromValue;//来源


    /**
     * Factory that packs both values into the arguments Bundle, which is kept across fragment
     * recreation; the source value comes back through iniBundle.
     */
    public static MainProductsFragment newInstance(String param1, int fromValue) {
        MainProductsFragment fragment = new MainProductsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, fromValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void iniBundle(Bundle bundle) {
        fromValue = bundle.getInt(ARG_PARAM2, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: views must be bound before the listener setup and the data loads, since
        // both dereference them.
        View view = inflater.inflate(R.layout.fragment_products_main, container, false);
        iniView(view);
        iniListener();
        iniData();
        return view;
    }

    private void iniView(View view) {
        ivBuyLogo = (ImageView) view.findViewById(R.id.ivBuyLogo);
        ivBuys = (ImageView) view.findViewById(R.id.ivBuys);
        tvBuyTotals = (TextView) view.findViewById(R.id.tvBuyTotals);
        banner = (Banner) view.findViewById(R.id.banner);
        // Cart logo, icon and badge are made visible only for logged-in sources; for 3 they keep
        // whatever visibility the layout gives them.
        if (fromValue != 3) {
            ivBuyLogo.setVisibility(View.VISIBLE);
            ivBuys.setVisibility(View.VISIBLE);
            tvBuyTotals.setVisibility(View.VISIBLE);
        }
        initBanner();
        tabLayoutCate = (TabLayout) view.findViewById(R.id.tablayoutCate);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // categories does not rebuild their lists.
        viewpager.setOffscreenPageLimit(3);

    }


    /**
     * Configures the banner once per created view, before any images arrive; images are set and
     * playback started later in getBannerDataFromNet.
     */
    private void initBanner() {
        //设置banner样式
        banner.setBannerStyle(1);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //设置图片加载器
        banner.setImageLoader(new CommonBannermageLoader());
        // 设置动画效果
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置是否允许自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(5000);
    }

    private void iniListener() {
        // From here until onDestroy this fragment receives cart-count and product-deleted events.
        // Guarded because the view can be made again before onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ivBuys.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBuys:
                // Opens the cart screen; the listener is set for every source, though for 3 the
                // icon is not made visible here.
                ShoppingCartActivity.actionStart(getContext());
                break;
        }
    }

    /**
     * getBannerDataFromNet is called for every source; hot categories load for 0 and 3, the other
     * list otherwise, and the cart count only when fromValue is not 3.
     */
    private void iniData() {
        getBannerDataFromNet();
        //3是未登录
        if (fromValue == 0 || fromValue == 3) {//获取热点筛选产品
            getHotCategoryFromNet();

        } else {
            getCategoryFromNet();
        }
        if (fromValue != 3) {
            getCartProductNumberFromNet();
        }
    }


    /**
     * 获取轮播图数据
     */
    private void getBannerDataFromNet() {
        // Sources other than 0, 2 and 3 leave url empty, so no banner request is made and the
        // banner gets no images.
        String url = "";
        switch (fromValue) {
            case 0:
                url = "httpif/product/getBaoPinIndexPicture";
                break;
            case 2:
                url = "httpif/product/getIndexPicture";
                break;
            case 3:
                url = "httpif/product/getBaoPinIndexPictureNotLogin";
                break;
        }
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> map = new HashMap<String, String>();
            post(LpAppliction.getInstance().getApplicationContext(), false, true, "", url, map, new OkHttpCallBack<String>(getContext()) {
                @Override
                public void onError(String code, String msg, Throwable e) {

                }

                @Override
                public void onResponse(String data) {
                    List<BannerModel> values = null;
                    try {
                        // A malformed body leaves values null and the banner untouched; an empty
                        // JSON array gets through but yields no images.
                        values = JSON.parseArray(data, BannerModel.class);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    final List<BannerModel> banners = values;
                    if (banners != null) {
                        // Views are touched only inside the runnable posted to the handler, never
                        // directly in the network callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<String> urls = new ArrayList<>();
                                for (BannerModel bannerdata : banners) {
                                    String url = bannerdata.getPicDic();
                                    // Entries with empty picture text are dropped; for example
                                    // three banners with one blank address give two slides.
                                    if (!TextUtils.isEmpty(url))
                                        urls.add(url);
                                }
                                // With no usable picture the banner is neither given images nor
                                // started.
                                if (urls.size() > 0) {
                                    banner.setImages(urls);
                                    banner.start();
                                }
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Reached from iniData for source 2 and from product-deleted events for any source except 3;
     * for 0 it fetches the hot list through post(), unlike getHotCategoryFromNet which uses get().
     */
    private void getCategoryFromNet() {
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
            Map<String, String> map = new HashMap<String, String>();
            post(LpAppliction.getInstance().getApplicationContext(), false, true, "", url, map, new OkHttpCallBack<String>(getContext()) {
                @Override
                public void onError(String code, String msg, Throwable e) {

                }

                @Override
                public void onResponse(String data) {
                    List<ProductCategoryMode> values = null;
                    try {
                        values = JSON.parseArray(data, ProductCategoryMode.class);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    final List<ProductCategoryMode> cateList = values;
                    if (cateList == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first makes a reload replace the pages rather than append
                            // to those from the previous load.
                            fragments.clear();
                            List<String> pageTitles = new ArrayList<String>();
                            for (int i = 0; i < cateList.size(); i++) {
                                ProductCategoryMode cate = cateList.get(i);
                                TabLayout.Tab tab = tabLayoutCate.newTab();
                                tab.setText(cate.getName());
                                tab.setTag(cate.getId());
                                tabLayoutCate.addTab(tab);
                                if (i == 0) {
                                    tabLayoutCate.setSelected(true);
                                }
                                pageTitles.add(cate.getName());
                                // The second argument to ProductListFragment is 2 for source 2 and
                                // 0 for sources 0 and 3; the source itself is always passed as the
                                // third.
                                switch (fromValue) {
                                    case 0:
                                        fragments.add(ProductListFragment.newInstance(cate.getId(), 0, fromValue));
                                        break;
                                    case 2:
                                        fragments.add(ProductListFragment.newInstance(cate.getId(), 2, fromValue));
                                        break;
                                    case 3:
                                        fragments.add(ProductListFragment.newInstance(cate.getId(), 0, fromValue));
                                        break;

                                }
                            }
                            String[] titles = pageTitles.toArray(new String[pageTitles.size()]);
                            // A new adapter is built on every load over the shared fragments list,
                            // using the child fragment manager because the pages live inside this
                            // fragment.
                            adapter = new MainFragmentAdapter(getChildFragmentManager(), fragments, titles);
                            viewpager.setAdapter(adapter);
                            // setupWithViewPager repopulates the tab row from the adapter's page
                            // titles, so the tab names shown come from titles.
                            tabLayoutCate.setupWithViewPager(viewpager);
                        }
                    });
                }
            });
        }
    }

    //热点产品
    private void getHotCategoryFromNet() {
        // Same parsing and page building as getCategoryFromNet, but requested with get() on the
        // hot endpoint whatever the source; iniData uses it for sources 0 and 3.
        Map<String, String> map = new HashMap<String, String>();
        get(true, true, "", "httpif/goodsCategory/getHotCategory", map, new OkHttpCallBack<String>(getContext()) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(String data) {
                List<ProductCategoryMode> values = null;
                try {
                    values = JSON.parseArray(data, ProductCategoryMode.class);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                final List<ProductCategoryMode> cateList = values;
                if (cateList == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragments.clear();
                        List<String> pageTitles = new ArrayList<String>();
                        for (int i = 0; i < cateList.size(); i++) {
                            ProductCategoryMode cate = cateList.get(i);
                            TabLayout.Tab tab = tabLayoutCate.newTab();
                            tab.setText(cate.getName());
                            tab.setTag(cate.getId());
                            tabLayoutCate.addTab(tab);
                            if (i == 0) {
                                tabLayoutCate.setSelected(true);
                            }
                            pageTitles.add(cate.getName());
                            switch (fromValue) {
                                case 0:
                                    fragments.add(ProductListFragment.newInstance(cate.getId(), 0, fromValue));
                                    break;
                                case 2:
                                    fragments.add(ProductListFragment.newInstance(cate.getId(), 2, fromValue));
                                    break;
                                case 3:
                                    fragments.add(ProductListFragment.newInstance(cate.getId(), 0, fromValue));
                                    break;

                            }
                        }
                        String[] titles = pageTitles.toArray(new String[pageTitles.size()]);
                        adapter = new MainFragmentAdapter(getChildFragmentManager(), fragments, titles);
                        viewpager.setAdapter(adapter);
                        tabLayoutCate.setupWithViewPager(viewpager);
                    }
                });
            }
        });
    }

    /**
     * 刷新购物车数量
     */
    private void rushTotalBuys(int newNmber) {
        // Hidden first so a count of zero or less clears an old badge; for example 4 shows "4"
        // with the tag holding 4, while 0 leaves it hidden.
        tvBuyTotals.setVisibility(View.GONE);
        if (newNmber > 0) {
            tvBuyTotals.setVisibility(View.VISIBLE);
            tvBuyTotals.setTag(newNmber);
            tvBuyTotals.setText(String.valueOf(newNmber));
        }
    }

    /**
     * 刷新购物车数量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRushCartNumber(RushCartNumberEvent event) {
        // Source 3 ignores the event, since it has no cart.
        if (fromValue != 3) {
            int num = event.getCartNumber();
            // Zero is read as an unknown count and triggers a server request instead of a direct
            // update; an event carrying 5 shows "5" at once, one carrying 0 asks getCartCount and
            // shows its answer.
            if (num == 0) {//重新获取
                getCartProductNumberFromNet();
            } else {
                rushTotalBuys(num);
            }
        }
    }

    /**
     * 当一款产品被删除之后重新请求界面数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenProductDeletedEvent(ProductDeletedEvent event) {
        // Events without a goods id are ignored; otherwise categories and cart count are both
        // reloaded, the categories through getCategoryFromNet for every logged-in source.
        if (fromValue != 3 && !TextUtils.isEmpty(event.getGoodsId())) {
            getCategoryFromNet();
            getCartProductNumberFromNet();
        }
    }

    /**
     * 获取购物车内产品数量
     */
    private void getCartProductNumberFromNet() {
        String url = "httpif/orders/getCartCount";
        Map<String, String> map = new HashMap<String, String>();
        // The user id comes from the stored user, so this needs a saved user; iniData and both
        // event handlers skip the call for source 3.
        map.put("userId", UserUtils.getUser(LpAppliction.getInstance().getApplicationContext()).getUserId());
        post(LpAppliction.getInstance().getApplicationContext(), false, true, "", url, map, new OkHttpCallBack<String>(getContext()) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(final String data) {
                // A null body does nothing; an empty body becomes 0, which hides the badge.
                if (data != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int num = 0;
                            if (!TextUtils.isEmpty(data)) {
                                // The body is expected to be a plain decimal integer, for example
                                // "3" shows a badge of 3.
                                num = Integer.valueOf(data);
                            }
                            rushTotalBuys(num);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in iniListener; after this no cart or product events reach
        // the fragment.
        EventBus.getDefault().unregister(this);
    }
}
