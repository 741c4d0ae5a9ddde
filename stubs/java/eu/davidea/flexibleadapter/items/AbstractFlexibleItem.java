// Stand-in for eu.davidea:flexible-adapter's AbstractFlexibleItem (the maker's modified 5.0.0-rc2
// copy, not served). The adapter inflates getLayoutRes and uses it as the view type.
package eu.davidea.flexibleadapter.items;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public abstract class AbstractFlexibleItem<VH extends FlexibleViewHolder> {

    @Override
    public abstract boolean equals(Object o);

    public abstract int getLayoutRes();

    public abstract VH createViewHolder(View view, FlexibleAdapter adapter);

    public abstract void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}
