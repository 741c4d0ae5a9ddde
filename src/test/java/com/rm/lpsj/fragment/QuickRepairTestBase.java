/*
 * Shared helpers for the quick-repair tests. quickTab() logs in, supplies a location fix and opens
 * the main screen on its quick-repair tab; as() lets a test act for another user by logging that
 * user in for a token. The row helpers force a layout of the RecyclerView so that rows have views
 * to read and click. The dialog helpers read and answer whatever dialog is showing.
 */
package com.rm.lpsj.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.rm.lpsj.AppTest;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.control.LocationUtils;
import com.dradabex.baselibrary.item.ProgressItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Quick-repair screens: a moving clock for delayed loads, a location fix, rows and dialogs. */
public abstract class QuickRepairTestBase extends AppTest {

    /** Grants location and push permissions and gives LocationUtils its fix. */
    protected void located() {
        // Permissions are granted on the application's shadow before any screen asks for them, so
        // no permission prompt stands in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(AMapLocationClient.settingLatitude);
        location.setLongitude(AMapLocationClient.settingLongitude);
        // The fix uses the map client's preset coordinates and is put straight into the shared
        // LocationUtils instance, so screens find a position without a real location request.
        LocationUtils.Instance(app()).setLocation(location);
    }

    /**
     * Logs in with the fixed test password and returns the token from the JSON reply.
     */
    protected String token(String phone) throws Exception {
        return JSON.parseObject(call("httpif/appUser/userLoad", "phone", phone, "password", "123456",
                "phoneType", "1")).getString("token");
    }

    /** Posts as another party, logged in with its own token. */
    protected String as(String phone, String path, String... kv) throws Exception {
        // Copies the key-value pairs and adds a token pair at the end; with 8 strings the array
        // grows to 10, and "token" and its value take indexes 8 and 9.
        String[] all = Arrays.copyOf(kv, kv.length + 2);
        all[kv.length] = "token";
        all[kv.length + 1] = token(phone);
        return call(path, all);
    }

    protected ActivityController<MainActivity> mainController;

    /** Opens the main screen on its quick-repair tab and waits for the push id to be bound. */
    protected MainActivity quickTab(String phone) throws Exception {
        loginAs(phone);
        // The fix is set before the activity is built, so it is there when setup runs.
        located();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // The tab is selected only once the server holds a client id for this user, so push
        // messages sent later in a test can reach the screen.
        await(() -> !server.user(phone).getString("clientId").isEmpty());
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        return main;
    }

    protected RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
    }

    /** Rows in the list, without the endless-loading row. */
    protected int count(RecyclerView rv) {
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) rv.getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!(adapter.getItem(i) instanceof ProgressItem)) n++;
        }
        return n;
    }

    /** The row at position, laid out; null while the list is shorter. */
    protected View row(RecyclerView rv, int position) {
        // A position beyond the adapter's count has no row to lay out, and null lets await() try
        // again.
        if (rv.getAdapter().getItemCount() <= position) return null;
        rv.scrollToPosition(position);
        // An exact 1080x1920 measure and layout make the RecyclerView bind view holders under the
        // test runner; without them findViewHolderForAdapterPosition() finds nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected String rowText(RecyclerView rv, int position, int id) {
        View row = row(rv, position);
        return row == null ? null : text(row, id);
    }

    protected void tap(RecyclerView rv, int position, int id) {
        // The row must exist; a null row here throws instead of waiting.
        row(rv, position).findViewById(id).performClick();
    }

    protected String message() {
        // With no dialog showing, this gives null rather than failing, so it can sit inside an
        // await() condition.
        TextView message = dialog() == null ? null : (TextView) dialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected void answer(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
    }

    protected void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }
}
