/*
 * Base helpers for shop-screen tests that drive Robolectric's main looper and search view trees by
 * their shown text. Both row and press rely on shows, a depth-first match on a TextView's whole
 * text. row first forces a measure and layout so the RecyclerView has children to search, and
 * press scans every dialog Robolectric has shown. detail opens a product detail screen and waits,
 * through head and row, for a row showing the product name, so callers receive a screen whose list
 * is already bound.
 */
package com.rm.lpsj;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rm.lpsj.activity.product.ProductDetailActivity;
import com.rm.lpsj.model.ProductMode;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shop screens: waits that let delayed posts run, and finds rows and dialogs by their text. */
public abstract class ShopTest extends AppTest {

    /**
     * Runs 30 rounds that each advance the main looper clock by 100 ms and then sleep 20 ms of
     * real time. That is about 3 s of simulated time and 0.6 s of wall time, so delayed
     * main-thread posts and work on other threads both get a chance to finish.
     */
    protected void pause() throws Exception {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The laid-out row of the list that shows the text, or null. */
    protected View row(RecyclerView list, String text) {
        // The fixed, exact 1080 x 1920 specs make the RecyclerView lay out and bind the rows that
        // fit on screen. Without this pass getChildCount can be 0, and rows beyond the first
        // screen are never searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Returns true when v, or any view below it, is a TextView whose entire text equals text.
     * Partial matches do not count.
     */
    protected static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The click runs synchronously, and then everything already due on the main looper runs, so
     * handlers posted by the click have finished before the caller asserts. A missing id makes
     * findViewById return null and the click throws.
     */
    protected void tap(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view of the shown dialog fragment with that tag. */
    protected View dialogView(FragmentActivity activity, String tag) throws Exception {
        // The one-element array lets the lambda record the fragment it found. The wait ends only
        // once the fragment exists, has a dialog and that dialog is showing, so the return line
        // can safely dereference all three.
        DialogFragment[] f = new DialogFragment[1];
        await(() -> (f[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getDialog() != null && f[0].getDialog().isShowing());
        return f[0].getDialog().getWindow().getDecorView();
    }

    /** Opens a product's detail as the grid does (ProductDetailActivity.actionStart) and waits for its head row. */
    protected ProductDetailActivity detail(String id, String name) throws Exception {
        // Only the id is set on the mode, so the product name awaited below has to come from the
        // screen's own loading.
        ProductMode mode = new ProductMode();
        mode.setId(id);
        ProductDetailActivity detail = open(ProductDetailActivity.class, new Intent(app(), ProductDetailActivity.class)
                .putExtra("ProductMode", mode).putExtra("isBuyProductNotKey", true).putExtra("SELECT_KEY_ID", ""));
        await(() -> head(detail, name) != null);
        return detail;
    }

    protected View head(Activity detail, String name) {
        return row((RecyclerView) detail.findViewById(R.id.recycler_view), name);
    }

    /** Waits for the alert with that message and presses its positive button. */
    protected void press(String message) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            // Each pass rescans every dialog shown so far, and a later match overwrites an earlier
            // one. The alert pressed is therefore the last matching one in the list.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && shows(d.getWindow().getDecorView(), message)) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        found[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls step through
     * started activities in order. When nothing was started it returns null and getComponent
     * throws.
     */
    protected String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }
}
