package com.rm.lpsj.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.dradabex.baselibrary.item.FooterItem;
import com.rm.lpsj.R;
import com.rm.lpsj.ShopTest;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.activity.NoLoginMainActivity;
import com.rm.lpsj.activity.login.LoginActivity;
import com.rm.lpsj.activity.me.ShoppingCartActivity;
import com.rm.lpsj.activity.product.ProductDetailActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductsTabTest extends ShopTest {

    private MainProductsFragment productsTab(FragmentActivity main) throws Exception {
        return productsTab(main, 3);
    }

    private MainProductsFragment productsTab(FragmentActivity main, int index) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        final Fragment[] f = new Fragment[1];
        await(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                instanceof MainProductsFragment && f[0].getView() != null);
        return (MainProductsFragment) f[0];
    }

    private RecyclerView grid(MainProductsFragment tab) throws Exception {
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.viewpager);
        await(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        final RecyclerView[] list = new RecyclerView[1];
        await(() -> {
            Fragment page = ((com.rm.lpsj.control.MainFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            return page.getView() != null
                    && (list[0] = (RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    /** Adds on-sale products to the backend's catalogue, as the back office would. */
    @SuppressWarnings("unchecked")
    private void addProducts(String category, int count) throws Exception {
        Field f = server.getClass().getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(server);
        Field p = store.getClass().getDeclaredField("products");
        p.setAccessible(true);
        Map<String, JSONObject> products = (Map<String, JSONObject>) p.get(store);
        for (int i = 0; i < count; i++) {
            JSONObject o = new JSONObject();
            o.put("id", "9" + i);
            o.put("type", "0");
            o.put("category", category);
            o.put("productName", "加购商品" + i);
            o.put("price", "10.00");
            o.put("expressCost", "1.00");
            o.put("image", "/img/x" + i + ".png");
            o.put("onSale", "1");
            products.put("9" + i, o);
        }
    }

    private boolean endsWithFooter(RecyclerView grid) {
        FlexibleAdapter<?> a = (FlexibleAdapter<?>) grid.getAdapter();
        return a.getItem(a.getItemCount() - 1) instanceof FooterItem;
    }

    @Test
    public void productsTabShowsBannerCategoriesPagedGridAndCartBadge() throws Exception {
        addProducts("11", 10);
        loginAs("13800000001");
        MainActivity main = open(MainActivity.class);
        MainProductsFragment tab = productsTab(main);
        View root = tab.getView();

        ViewGroup banner = (ViewGroup) root.findViewById(R.id.banner);
        await(() -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        TabLayout cates = (TabLayout) root.findViewById(R.id.tablayoutCate);
        await(() -> cates.getTabCount() == 3);
        assertEquals("热销", cates.getTabAt(0).getText().toString());
        assertEquals("配件", cates.getTabAt(2).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivBuys).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tvBuyTotals).getVisibility());

        // First page of 10 of the 12 hot goods, no footer; scrolling to its end loads the rest.
        RecyclerView grid = grid(tab);
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) grid.getAdapter();
        assertNotNull(row(grid, "摩托车机油 1L"));
        await(() -> {
            grid.scrollToPosition(adapter.getItemCount() - 1);
            row(grid, "");
            return endsWithFooter(grid);
        });
        assertEquals(13, adapter.getItemCount());

        // Quick add from the grid updates the badge and the backend's cart.
        View oil = row(grid, "摩托车机油 1L");
        grid.scrollToPosition(0);
        oil = row(grid, "摩托车机油 1L");
        tap(oil, R.id.ivBuy);
        await(() -> "1".equals(text(root, R.id.tvBuyTotals)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tvBuyTotals).getVisibility());
        assertEquals("1", call("httpif/orders/getCartCount", "token", server.user("13800000001").getString("token")));

        // A tap on a product opens its detail; the cart icon opens the cart.
        row(grid, "摩托车机油 1L").performClick();
        assertEquals(ProductDetailActivity.class.getName(), started(main));
        root.findViewById(R.id.ivBuys).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), started(main));
    }

    @Test
    public void shopOwnerBrandTabShowsBrandGoods() throws Exception {
        loginAs("13800000002");
        MainActivity main = open(MainActivity.class);
        assertEquals("雷牌产品", ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(4).getText().toString());
        MainProductsFragment tab = productsTab(main, 4);
        View root = tab.getView();
        ViewGroup banner = (ViewGroup) root.findViewById(R.id.banner);
        await(() -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        TabLayout cates = (TabLayout) root.findViewById(R.id.tablayoutCate);
        await(() -> cates.getTabCount() == 2);
        assertEquals("雷牌电池", cates.getTabAt(0).getText().toString());
        RecyclerView grid = grid(tab);
        assertNotNull(row(grid, "雷牌 60V 电池组"));
        assertEquals(null, row(grid, "摩托车机油 1L"));
    }

    @Test
    public void removedProductReloadsTheTabAndBadgeFollowsTheDetailsCart() throws Exception {
        loginAs("13800000001");
        MainActivity main = open(MainActivity.class);
        MainProductsFragment tab = productsTab(main);
        View root = tab.getView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
        assertNotNull(row(grid(tab), "摩托车机油 1L"));

        ProductDetailActivity detail = detail("102", "电动车头盔");
        tap(head(detail, "电动车头盔"), R.id.ivAddNum);
        click(detail, R.id.tvAddTo);
        await(() -> "2".equals(text(root, R.id.tvBuyTotals)));

        ProductDetailActivity oil = detail("101", "摩托车机油 1L");
        click(oil, R.id.tvBuy);
        com.rm.lpsj.activity.product.PlaceOrderActivity place = follow(shadowOf(oil).getNextStartedActivity());
        await(() -> "王先生".equals(text(place.getWindow().getDecorView(), R.id.tvUserName)));
        server.setProductOnSale("101", false);
        Object before = pager.getAdapter();
        click(place, R.id.tvCommit);
        press(alert("该商品已下架，请选择其它商品"));
        assertTrue(oil.isFinishing() && place.isFinishing());
        await(() -> pager.getAdapter() != before);
        await(() -> row(grid(tab), "电动车头盔") != null);
        assertEquals(null, row(grid(tab), "摩托车机油 1L"));
        assertEquals(3, ((TabLayout) root.findViewById(R.id.tablayoutCate)).getTabCount());
    }

    @Test
    public void guestSeesGridWithoutCartAndTapGoesToLogin() throws Exception {
        app().getSharedPreferences("Leipai", 0).edit().putBoolean("firstOpenApp", false).commit();
        NoLoginMainActivity main = open(NoLoginMainActivity.class);
        MainProductsFragment tab = productsTab(main);
        RecyclerView grid = grid(tab);
        View helmet = row(grid, "电动车头盔");
        assertNotNull(helmet);
        assertEquals(View.GONE, helmet.findViewById(R.id.ivBuy).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.ivBuys).getVisibility());
        await(() -> row(grid, "电动车头盔") != null && endsWithFooter(grid));
        helmet.performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
    }
}
