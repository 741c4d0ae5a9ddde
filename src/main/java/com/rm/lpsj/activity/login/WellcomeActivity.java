/*
 * Shows four welcome pages in a ViewPager, with a separate ImageView whose picture follows the
 * page being scrolled. When the user drags on the last page and the pager comes to rest without
 * settling, it leaves for the no-login main screen. The mIsScrolled flag carries state between the
 * scroll-state callbacks to tell that gesture apart from an ordinary page change.
 */
package com.rm.lpsj.activity.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.rm.lpsj.R;
import com.rm.lpsj.activity.NoLoginMainActivity;
import com.rm.lpsj.control.MainFragmentAdapter;
import com.rm.lpsj.fragment.WellcomeFragment;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.listener.NoNeedLoginListener;

import java.util.ArrayList;
import java.util.List;

public class WellcomeActivity extends BaseLpActivity implements NoNeedLoginListener, ViewPager.OnPageChangeListener {
    public static void actionStart(Context context) {
        Intent starter = new Intent(context, WellcomeActivity.class);
        context.startActivity(starter);
    }
    private ViewPager viewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private MainFragmentAdapter adatper;
    private ImageView welcome;
    /**
     * False only between the start of a drag and the next settle or idle state; read when the
     * pager goes idle to detect a drag that moved no page.
     */
    private boolean mIsScrolled;

    @Override
    public void iniIntent(Intent intent) {

    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }
    @Override
    public void iniView() {
        viewPager = findViewById(R.id.viewPager);
        welcome = findViewById(R.id.welcome);
    }
    @Override
    public void iniListener() {

    }
    @Override
    public void iniData() {
        // Clearing first keeps the list at exactly four pages if iniData runs more than once.
        mFragments.clear();
        mFragments.add(WellcomeFragment.newInstance(0));
        mFragments.add(WellcomeFragment.newInstance(1));
        mFragments.add(WellcomeFragment.newInstance(2));
        mFragments.add(WellcomeFragment.newInstance(3));
        viewPager.setCurrentItem(0);
        // With four pages, a limit of 3 keeps every page alive, so no welcome fragment is
        // recreated while swiping.
        viewPager.setOffscreenPageLimit(3);
        adatper = new MainFragmentAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(adatper);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimaryDark);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position is the page at the left of the current scroll offset, so the picture switches
        // as soon as a drag passes a page boundary; positions outside 0 to 3 leave the image
        // unchanged.
        switch (position) {
            case 0:
                welcome.setImageResource(R.drawable.welcome1);
                break;
            case 1:
                welcome.setImageResource(R.drawable.welcome2);
                break;
            case 2:
                welcome.setImageResource(R.drawable.welcome3);
                break;
            case 3:
                welcome.setImageResource(R.drawable.welcome4);
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Example: on page 3 of 0 to 3, a drag sets mIsScrolled false. No next page
                // exists, so nothing settles, and idle arrives with the flag still false, which
                // triggers JumpToNext. Arriving on page 3 by a swipe passes through settling
                // first, so no jump happens.
                if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !mIsScrolled) {
                    JumpToNext();
                }
                // Set after the check, so a later idle without a new drag cannot jump again.
                mIsScrolled = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                mIsScrolled = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                mIsScrolled = true;
                break;
        }
    }
    private void JumpToNext() {
        NoLoginMainActivity.actionStart(this);
        finish();
    }
}
