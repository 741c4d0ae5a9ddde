// Stand-in for eu.davidea:flexible-adapter's SmoothScrollGridLayoutManager (not served in the
// form the app needs): a vertical GridLayoutManager.
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class SmoothScrollGridLayoutManager extends GridLayoutManager {

    public SmoothScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
