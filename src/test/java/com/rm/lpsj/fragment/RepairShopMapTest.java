/*
 * Tests the repair-shop and charging-station screen, both for a logged-in user and for a guest.
 * The list of stations and the map markers are checked against each other. list() waits for the
 * fragment in the container and stores its view in root, and every other helper reads from root,
 * so list() must run after each screen or tab change. map() turns the map view's children into
 * marker titles and "bubble" strings. Tests cover switching by shop type and tab, refreshing,
 * selection between row and marker, routing, calling, navigation, paging and a new location fix.
 */
package com.rm.lpsj.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.rm.lpsj.AppTest;
import com.rm.lpsj.Item.MapRepairShopItem;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.activity.NoLoginMainActivity;
import com.rm.lpsj.activity.login.LoginActivity;
import com.rm.lpsj.control.LocationUtils;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class RepairShopMapTest extends AppTest {
    /**
     * View of the fragment last found by list(); set only there, and read by every helper that
     * looks up the list or the map.
     */
    private View root;

    @Before
    public void grantLocation() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Shows the fragment now in the container and waits for its list to hold n stations. */
    @SuppressWarnings("unchecked")
    private FlexibleAdapter<?> list(AppCompatActivity activity, int n) throws Exception {
        // Each attempt looks the fragment up again, so a fragment replaced after a switch or tab
        // change is picked up before root is read.
        await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            root = f == null ? null : f.getView();
            return root != null && stations().size() == n;
        });
        return adapter();
    }

    private FlexibleAdapter<?> adapter() {
        return (FlexibleAdapter<?>) ((RecyclerView) root.findViewById(R.id.recycler_view)).getAdapter();
    }

    private List<String> stations() {
        List<String> names = new ArrayList<>();
        FlexibleAdapter<?> a = adapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Only station items are counted, so progress or other rows in the adapter do not
            // change the names or the size that list() waits for.
            if (a.getItem(i) instanceof MapRepairShopItem) names.add(((MapRepairShopItem) a.getItem(i)).getModel().getName());
        }
        return names;
    }

    /** Titles of the markers on the map, and the title and snippet of the shown bubble. */
    private List<String> map() {
        List<String> out = new ArrayList<>();
        ViewGroup map = (ViewGroup) root.findViewById(R.id.map);
        for (int i = 0; i < map.getChildCount(); i++) {
            View v = map.getChildAt(i);
            // A child tagged with a Marker counts as a marker and gives its content description.
            // Any other child is read as the info bubble: a title of 龙湾车行 and a snippet of 1 give
            // "bubble 龙湾车行 1", and an empty snippet leaves a trailing space, as in "bubble 终点 ".
            out.add(v.getTag() instanceof Marker ? String.valueOf(v.getContentDescription())
                    : "bubble " + text(v, R.id.title) + " " + text(v, R.id.snippet));
        }
        return out;
    }

    private void tapMarker(String title) throws Exception {
        ViewGroup map = (ViewGroup) root.findViewById(R.id.map);
        for (int i = 0; i < map.getChildCount(); i++) {
            // Markers are found by their content description, which map() also uses as the
            // marker's title.
            if (title.equals(map.getChildAt(i).getContentDescription())) {
                map.getChildAt(i).performClick();
                await(() -> true);
                return;
            }
        }
        // Reached only when no child of the map matches the title.
        fail("no marker " + title);
    }

    private View row(int position) throws Exception {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view);
        rv.scrollToPosition(position);
        // Scrolling alone does not bind the row at once, so the holder is awaited before use.
        await(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(View row, int id) throws Exception {
        row.findViewById(id).performClick();
        await(() -> true);
    }

    private MainActivity main(String phone) throws Exception {
        loginAs(phone);
        return open(MainActivity.class);
    }

    private void pullToRefresh() throws Exception {
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, which runs the same reload as a pull gesture without simulating one.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(root.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    /** Adds electric repair shops 0.1 km apart going north, through an application and its approval. */
    private void addElectricShops(int count) throws Exception {
        // Shops are submitted as user 4, logged in by phone, and each needs an approval before it
        // is listed.
        String token = JSON.parseObject(call("httpif/appUser/userLoad", "phone", "13800000004",
                "password", "123456", "phoneType", "1")).getString("token");
        for (int i = 0; i < count; i++) {
            // The latitude steps by 0.001 per shop, so shop 0 is at 27.9948 and shop 2 at 27.9968,
            // all at the same longitude.
            call("httpif/serviceStation/saveServiceStationAudit", "token", token, "userId", "4",
                    "name", "新店" + i, "address", "新地址" + i, "contactPhone", "0577" + i, "type", "0",
                    "repairType", "2", "latitude", String.valueOf(27.9948 + i * 0.001), "longitude", "120.6994");
        }
        for (int i = 0; i < count; i++) {
            // Each submission is approved by its index in the server's application list, which
            // assumes that no other applications are there.
            server.approveStation(server.stationApplications().getJSONObject(i).getString("id"));
        }
    }

    @Test
    public void listsStationsWithMarkersBySwitchAndTab() throws Exception {
        // With no fix stored, opening the screen first shows the locating toast, and the list
        // still loads one station.
        LocationUtils.Instance(app()).setLocation(null);
        MainActivity main = main("13800000001");
        assertEquals("定位中，稍后再试...", toast());
        list(main, 1);
        assertEquals("[瓯海电动车维修]", stations().toString());
        assertTrue(map().contains("瓯海电动车维修"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layoutFunction).getVisibility());

        // The motorcycle switch replaces the station list and markers; the shop from the first
        // list no longer has a marker.
        tap(root, R.id.tvMotorcycle);
        list(main, 2);
        assertEquals("[鹿城摩托车快修, 龙湾车行]", stations().toString());
        assertTrue(map().containsAll(stations()));
        assertFalse(map().contains("瓯海电动车维修"));

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        // On the second tab the function bar is hidden and charging stations are listed instead.
        tabs.getTabAt(1).select();
        list(main, 2);
        assertEquals("[五马街充电站, 会展中心充电站]", stations().toString());
        assertEquals(View.GONE, root.findViewById(R.id.layoutFunction).getVisibility());

        // After station 601 is disabled, a refresh drops it from both the list and the map.
        server.setShopEnabled("601", false);
        pullToRefresh();
        list(main, 1);
        assertEquals("[会展中心充电站]", map().toString());

        tabs.getTabAt(0).select();
        root = null;
        list(main, 1);
        assertEquals("[瓯海电动车维修]", map().toString());
    }

    @Test
    public void rowAndMarkerSelectEachOther() throws Exception {
        MainActivity main = main("13800000001");
        list(main, 1);
        tap(root, R.id.tvMotorcycle);
        FlexibleAdapter<?> a = list(main, 2);
        // After loading, the first row starts out selected.
        assertTrue(a.isSelected(0));

        // Selecting a row moves the selection and opens that station's bubble; selecting a marker
        // does the same in the other direction.
        row(1).performClick();
        await(() -> true);
        assertTrue(a.isSelected(1));
        assertFalse(a.isSelected(0));
        assertTrue(map().contains("bubble 龙湾车行 1"));

        tapMarker("鹿城摩托车快修");
        assertTrue(a.isSelected(0));
        assertFalse(a.isSelected(1));
        assertTrue(map().contains("bubble 鹿城摩托车快修 0"));
    }

    @Test
    public void goHereCallAndNavigate() throws Exception {
        MainActivity main = main("13800000001");
        list(main, 1);
        tap(root, R.id.tvMotorcycle);
        list(main, 2);
        View first = row(0);

        // The go-here button adds start and end markers next to the station markers, and the end
        // marker's bubble has an empty snippet.
        tap(first, R.id.tGo);
        assertTrue(map().containsAll(java.util.Arrays.asList("起点", "终点", "鹿城摩托车快修", "龙湾车行")));
        tapMarker("终点");
        assertTrue(map().contains("bubble 终点 "));

        tap(first, R.id.tvCall);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057788000001", dial.getDataString());
        // The second station's call button is hidden, while the first one dials with ACTION_DIAL.
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.tvCall).getVisibility());

        tap(first, R.id.tvNavigation);
        assertEquals("您未安装高德地图，暂时无法启用该功能", toast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app().getPackageManager()).installPackage(amap);
        tap(first, R.id.tvNavigation);
        Intent nav = shadowOf(main).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        // Only the start of the URI is checked; it gives the station's latitude and longitude to
        // four decimals and its name.
        assertTrue(nav.getDataString().startsWith("amapuri://route/plan/?sid=&did=BGVIS2&dlat=27.9990&dlon=120.6720&dname=鹿城摩托车快修"));
    }

    @Test
    public void routeErrorsToastAndStationWithoutPlaceHasNoMarker() throws Exception {
        String token = JSON.parseObject(call("httpif/appUser/userLoad", "phone", "13800000004",
                "password", "123456", "phoneType", "1")).getString("token");
        // This shop is submitted without latitude or longitude; it is listed but gets no marker,
        // and routing to it only toasts.
        call("httpif/serviceStation/saveServiceStationAudit", "token", token, "userId", "4", "name", "无坐标店",
                "address", "某处", "contactPhone", "0577", "type", "0", "repairType", "1");
        server.approveStation(server.stationApplications().getJSONObject(0).getString("id"));
        MainActivity main = main("13800000001");
        // The same checks run for the logged-in screen and for the guest screen; list() moves root
        // to each in turn.
        for (AppCompatActivity activity : new AppCompatActivity[]{main, open(NoLoginMainActivity.class)}) {
            list(activity, 1);
            tap(root, R.id.tvMotorcycle);
            list(activity, 3);
            assertEquals("[无坐标店, 鹿城摩托车快修, 龙湾车行]", stations().toString());
            assertFalse(map().contains("无坐标店"));
            tap(row(0), R.id.tGo);
            assertEquals("终点位置不明确", toast());
            assertFalse(map().contains("终点"));

            row(1).performClick();
            await(() -> true);
            // With the coordinate-less shop in row 0, the second station's snippet is 1, the row
            // it now sits in.
            assertTrue(map().contains("bubble 鹿城摩托车快修 1"));
            tapMarker("龙湾车行");
            assertTrue(adapter().isSelected(2));
        }

        RepairShopFragment shops = (RepairShopFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The route callback is called straight with a null result: code 1000 gives the no-data
        // toast, and any other code such as 3003 is shown in the error toast.
        shops.onRideRouteSearched(null, 1000);
        assertEquals("对不起，没有搜索到相关数据！", toast());
        shops.onRideRouteSearched(null, 3003);
        assertEquals("搜索出错了：：3003", toast());
    }

    @Test
    public void secondPageMarkerSelectsItsRowLoggedInAndGuest() throws Exception {
        // 22 added shops plus the one already there make 23 electric shops, so the first page
        // shows 20 and the rest come on a second page.
        addElectricShops(22);
        checkSecondPage(main("13800000001"));
        checkSecondPage(open(NoLoginMainActivity.class));
    }

    private void checkSecondPage(Activity activity) throws Exception {
        FlexibleAdapter<?> a = list((AppCompatActivity) activity, 20);
        // Scrolling to the last row loads the next page, which brings the list to 23.
        row(a.getItemCount() - 1);
        list((AppCompatActivity) activity, 23);
        for (int i = 20; i < 23; i++) {
            String name = stations().get(i);
            // A marker from the second page selects its row, and its bubble carries that row's
            // position as the snippet.
            tapMarker(name);
            assertTrue(name, a.isSelected(i));
            assertTrue(map().contains("bubble " + name + " " + i));
        }
    }

    @Test
    public void mapsOwnPlainFixIsWhereTheNextRequestStarts() throws Exception {
        for (AppCompatActivity activity : new AppCompatActivity[]{main("13800000001"), open(NoLoginMainActivity.class)}) {
            list(activity, 1);
            tap(root, R.id.tvMotorcycle);
            list(activity, 2);
            Location fix = new Location("gps");
            fix.setLatitude(27.9300);
            fix.setLongitude(120.8100);
            ((AMap.OnMyLocationChangeListener) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container)).onMyLocationChange(fix);
            pullToRefresh();
            await(() -> "[龙湾车行, 鹿城摩托车快修]".equals(stations().toString()));
        }
    }

    @Test
    public void guestListSendsCallAndNavigationToLogin() throws Exception {
        NoLoginMainActivity guest = open(NoLoginMainActivity.class);
        list(guest, 1);
        tap(root, R.id.tvMotorcycle);
        list(guest, 2);
        assertEquals("[鹿城摩托车快修, 龙湾车行]", stations().toString());
        View first = row(0);
        // For a guest, both call and navigation open LoginActivity with isQuickLogin set to true,
        // while the go-here route still works without a login.
        for (int id : new int[]{R.id.tvCall, R.id.tvNavigation}) {
            tap(first, id);
            Intent login = shadowOf(guest).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("isQuickLogin", false));
        }
        tap(first, R.id.tGo);
        assertTrue(map().containsAll(java.util.Arrays.asList("起点", "终点")));
        tapMarker("起点");
        assertTrue(map().contains("bubble 起点 "));
    }
}
