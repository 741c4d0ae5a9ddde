/*
 * Robolectric tests of the products tab on the main screens, for a car owner, a shop owner and a
 * guest. productsTab selects a bottom tab and waits for a MainProductsFragment with a view,
 * storing that view in root. grid, banners and cate read from root, so productsTab must run first,
 * and root must be read again after the tab's view is rebuilt. The helpers poll through await
 * until the banner, categories and paged grid are filled. addTenProducts writes extra goods
 * straight into the server's store by reflection.
 */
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
import com.rm.lpsj.activity.product.PlaceOrderActivity;
import com.rm.lpsj.activity.product.ProductDetailActivity;
import com.rm.lpsj.control.MainFragmentAdapter;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductsTabTest extends ShopTest {
    private View root;

    private MainProductsFragment productsTab(FragmentActivity main, int index) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // The one-element array lets the lambda record the fragment it found, since a lambda can
        // only capture effectively final locals.
        Fragment[] f = new Fragment[1];
        await(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                instanceof MainProductsFragment && f[0].getView() != null);
        root = f[0].getView();
        return (MainProductsFragment) f[0];
    }

    private RecyclerView grid() throws Exception {
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
        RecyclerView[] list = new RecyclerView[1];
        await(() -> {
            if (pager.getAdapter() == null) return false;
            // Takes the page the pager is showing and waits until its list has an item, keeping
            // that list in list[0].
            Fragment page = ((MainFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            return page.getView() != null && (list[0] = (RecyclerView) page.getView()
                    .findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    private int banners() throws Exception {
        // The banner's first child is its ViewPager, and the page count is read once its adapter
        // exists.
        ViewPager pages = (ViewPager) ((ViewGroup) root.findViewById(R.id.banner)).getChildAt(0);
        await(() -> pages.getAdapter() != null);
        return pages.getAdapter().getCount();
    }

    private String cate(int tabs, int index) throws Exception {
        TabLayout cates = (TabLayout) root.findViewById(R.id.tablayoutCate);
        // Waits for exactly the expected number of category tabs before reading the index.
        await(() -> cates.getTabCount() == tabs);
        return cates.getTabAt(index).getText().toString();
    }

    private boolean endsWithFooter(RecyclerView grid, String name) {
        row(grid, name);
        FlexibleAdapter<?> a = (FlexibleAdapter<?>) grid.getAdapter();
        // The grid counts as complete when its last adapter item is the footer.
        return a.getItem(a.getItemCount() - 1) instanceof FooterItem;
    }

    /** Puts ten more goods on sale in category 11, as the back office would. */
    @SuppressWarnings("unchecked")
    private void addTenProducts() throws Exception {
        // Reflection reaches the server's store field and then its products map; the loop adds
        // keys 90 to 99, each in category 11 at 10.00 and on sale.
        Field f = server.getClass().getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(server);
        Field p = store.getClass().getDeclaredField("products");
        p.setAccessible(true);
        for (int i = 0; i < 10; i++) {
            ((Map<String, JSONObject>) p.get(store)).put("9" + i, JSONObject.parseObject("{id:'9" + i + "',type:'0',"
                    + "category:'11',productName:'商品" + i + "',price:'10.00',expressCost:'1.00',image:'/img/x.png',onSale:'1'}"));
        }
    }

    @Test
    public void productsTabShowsBannerCategoriesPagedGridAndCartBadge() throws Exception {
        // Runs before login and before the main screen opens, so the first load already sees the
        // extra goods.
        addTenProducts();
        loginAs("13800000001");
        MainActivity main = open(MainActivity.class);
        // For this account the products fragment is at tab index 3.
        MainProductsFragment tab = productsTab(main, 3);
        assertEquals(3, banners());
        assertEquals("配件", cate(3, 2));
        // The cart badge stays hidden while the cart is empty.
        await(() -> root.findViewById(R.id.tvBuyTotals).getVisibility() == View.GONE);

        // 12 goods need two pages of 10; the short second one ends the grid with the footer.
        RecyclerView grid = grid();
        await(() -> {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            return endsWithFooter(grid, "");
        });
        // The 13 items are the 12 goods plus the footer.
        assertEquals(13, grid.getAdapter().getItemCount());

        grid.scrollToPosition(0);
        // The buy icon on a grid row adds one unit, and both the badge and the server's cart count
        // then read 1.
        tap(row(grid, "摩托车机油 1L"), R.id.ivBuy);
        await(() -> "1".equals(text(root, R.id.tvBuyTotals)));
        assertEquals("1", call("httpif/orders/getCartCount", "token", server.user("13800000001").getString("token")));
        row(grid, "摩托车机油 1L").performClick();
        assertEquals(ProductDetailActivity.class.getName(), started(main));
        root.findViewById(R.id.ivBuys).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), started(main));

        // The tab's view made again (as a pager or the back stack does) shows the badge again.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // Detaching destroys the fragment's view, so root has to be taken from the tab again.
        root = tab.getView();
        await(() -> "1".equals(text(root, R.id.tvBuyTotals)));
    }

    @Test
    public void shopOwnerBrandTabShowsBrandGoods() throws Exception {
        loginAs("13800000002");
        // For this account the products fragment is at tab index 4; its grid holds the brand's
        // goods and not the oil.
        productsTab(open(MainActivity.class), 4);
        assertEquals(2, banners());
        assertEquals("雷牌电池", cate(2, 0));
        assertNotNull(row(grid(), "雷牌 60V 电池组"));
        assertNull(row(grid(), "摩托车机油 1L"));
    }

    @Test
    public void removedProductReloadsTheTabAndBadgeFollowsTheDetailsCart() throws Exception {
        loginAs("13800000001");
        productsTab(open(MainActivity.class), 3);
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
        assertNotNull(row(grid(), "摩托车机油 1L"));
        ProductDetailActivity helmet = detail("102", "电动车头盔");
        tap(head(helmet, "电动车头盔"), R.id.ivAddNum);
        click(helmet, R.id.tvAddTo);
        // Adding two helmets from a detail screen opened on top updates the tab's badge to 2
        // without reopening the tab.
        await(() -> "2".equals(text(root, R.id.tvBuyTotals)));

        ProductDetailActivity oil = detail("101", "摩托车机油 1L");
        click(oil, R.id.tvBuy);
        PlaceOrderActivity place = follow(shadowOf(oil).getNextStartedActivity());
        await(() -> "王先生".equals(text(place, R.id.tvUserName)));
        // The oil is taken off sale after the order screen has loaded, so the refusal comes only
        // when the order is submitted.
        server.setProductOnSale("101", false);
        // The old adapter is kept so the reload shows up as a different adapter instance.
        Object before = pager.getAdapter();
        click(place, R.id.tvCommit);
        press("该商品已下架，请选择其它商品");
        // Answering the prompt closes the oil's detail and order screens but not the helmet's, and
        // creates no order; the tab then reloads without the oil and keeps its categories.
        assertTrue(oil.isFinishing() && place.isFinishing() && !helmet.isFinishing());
        assertEquals("[]", call("httpif/orders/getOrderList", "token", server.user("13800000001").getString("token"), "orderStatus", ""));
        await(() -> pager.getAdapter() != before && row(grid(), "电动车头盔") != null);
        assertNull(row(grid(), "摩托车机油 1L"));
        assertEquals("配件", cate(3, 2));
    }

    @Test
    public void guestSeesGridWithoutCartAndTapGoesToLogin() throws Exception {
        // The flag is written with commit before the guest screen opens, so it is already stored
        // when the activity is created.
        app().getSharedPreferences("Leipai", 0).edit().putBoolean("firstOpenApp", false).commit();
        NoLoginMainActivity main = open(NoLoginMainActivity.class);
        productsTab(main, 3);
        RecyclerView grid = grid();
        // Guests get no buy icon on rows and no cart icon, and tapping a product starts login.
        assertEquals(View.GONE, row(grid, "电动车头盔").findViewById(R.id.ivBuy).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ivBuys).getVisibility());
        await(() -> endsWithFooter(grid, ""));
        row(grid, "电动车头盔").performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
    }
}
