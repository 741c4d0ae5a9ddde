/*
 * Shows one full-page welcome image. newInstance puts the page index into the fragment's
 * arguments. iniBundle reads it back into the index field. onCreateView inflates the layout and
 * uses that index to pick a drawable from IMAGES, so index must already be read by the time the
 * view is created.
 */
package com.rm.lpsj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradabex.baselibrary.base.BaseLpFragment;
import com.rm.lpsj.R;

/**
 * One page of the welcome pager: shows welcome1 to welcome4 for index 0 to 3.
 */
public class WellcomeFragment extends BaseLpFragment {
    private static final String ARG_INDEX = "index";
    private static final int[] IMAGES = {R.drawable.welcome1, R.drawable.welcome2,
            R.drawable.welcome3, R.drawable.welcome4};

    private int index;

    public static WellcomeFragment newInstance(int index) {
        WellcomeFragment fragment = new WellcomeFragment();
        Bundle args = new Bundle();
        // Keeping the index in the arguments bundle, not only in a field, lets it survive when the
        // system recreates the fragment.
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void iniBundle(Bundle bundle) {
        index = bundle.getInt(ARG_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        ImageView ivWelcome = (ImageView) view.findViewById(R.id.ivWelcome);
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException; if iniBundle has not run,
        // index is still 0 and the first image is shown.
        ivWelcome.setImageResource(IMAGES[index]);
        return view;
    }
}
