// Stand-in for eu.davidea:flexible-adapter's SmoothScrollLinearLayoutManager (not served in the
// form the app needs): a vertical LinearLayoutManager.
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
    }
}
