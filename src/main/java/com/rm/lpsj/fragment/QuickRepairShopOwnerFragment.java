/*
 * Hosts the shop owner's quick-repair screens and swaps a list fragment and a detail fragment
 * inside R.id.fragment_container through the child fragment manager. The detail fragment reaches
 * this instance through MainActivity to return to the list and to open route planning in the Amap
 * app.
 */
package com.rm.lpsj.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rm.lpsj.R;
import com.rm.lpsj.model.QuickRepairShopOwnerMode;
import com.dradabex.baselibrary.base.BaseLpFragment;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.ToastUtils;

public class QuickRepairShopOwnerFragment extends BaseLpFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Kept so showListFragment can reuse the same list instance. It is null after the fragment is
     * recreated with a restored child, in which case showListFragment makes a new one.
     */
    private QuickRepairShopOwnerListFragment listFragment;

    public static QuickRepairShopOwnerFragment newInstance(String param1, String param2) {
        QuickRepairShopOwnerFragment fragment = new QuickRepairShopOwnerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void iniBundle(Bundle bundle) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quick_repair_shop_owner, container, false);
        // Adds the list fragment only when the container holds none: a view made again keeps the
        // child fragments that are still there or restored.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            initFragments();
        }
        return view;
    }

    private void initFragments() {
        listFragment = QuickRepairShopOwnerListFragment.newInstance("", "");
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, listFragment, QuickRepairShopOwnerListFragment.class.getSimpleName());
        ft.commit();
    }

    /**
     * Uses commitAllowingStateLoss because it is reached from network replies and dialog buttons,
     * which may run after the state is saved; a plain commit would then throw
     * IllegalStateException.
     */
    public void showListFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (listFragment == null) {
            listFragment = QuickRepairShopOwnerListFragment.newInstance("", "");
        }
        ft.replace(R.id.fragment_container, listFragment, listFragment.getClass().getName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Each call builds a new detail fragment for the given order and replaces whatever the
     * container holds. No back stack entry is added, so returning goes through showListFragment.
     */
    public void showDetailFragment(QuickRepairShopOwnerMode mode) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        QuickRepairShopOwnerDetailFragment detailFragment = QuickRepairShopOwnerDetailFragment.newInstance(mode, "");
        ft.replace(R.id.fragment_container, detailFragment, detailFragment.getClass().getName());
        ft.commit();
    }

    /**
     * 用高德地图规划到指定坐标的路线，未安装高德地图时提示
     */
    public void toAmapApp(String lat, String lon) {
        String packageAmap = "com.autonavi.minimap";
        // The installed check comes first, so a missing app gives its toast even when the
        // coordinates are empty. Empty latitude or longitude then returns without any message.
        boolean isInstalled = AppUtil.isAppInstalled(getContext(), packageAmap);
        if (!isInstalled) {
            ToastUtils.toast(getContext(), "您未安装高德地图，暂时无法启用该功能");
            return;
        }
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            return;
        }
        // The destination coordinates are concatenated into the route-plan URI as given, and
        // setPackage limits the intent to the Amap package checked above.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?sid=&did=BGVIS2&dlat=" + lat + "&dlon=" + lon + "&dname=车主位置&dev=0&t=3"));
        intent.setPackage(packageAmap);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
