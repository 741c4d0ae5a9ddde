/*
 * A LinearLayout whose only content is layout_empty_view, inflated into itself whether it is built
 * from code or from XML.
 */
package com.dradabex.baselibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dradabex.baselibrary.R;

/**
 * The "no data" block shown where a list is empty.
 */
public class EmptyView extends LinearLayout {

    public EmptyView(Context context) {
        super(context);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated views as children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, this);
    }
}
