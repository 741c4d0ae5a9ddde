/*
 * Shows an about screen whose header title comes from the extra passed to actionStart. The header
 * has a back button, and a text view shows the app's version name with a "V" prefix.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.StatusBarUtil;

public class AboutLeipaiActivity extends BaseLpActivity {
    /**
     * Extra key shared by actionStart and iniIntent; both must use it for the title to arrive.
     */
    public static final String HEAD_TITLE = "HEAD_TITLE";

    public static void actionStart(Context context, String title) {
        Intent starter = new Intent(context, AboutLeipaiActivity.class);
        starter.putExtra(HEAD_TITLE, title);
        context.startActivity(starter);
    }


    private String title;
    private TextView tvversion;

    @Override
    public void iniIntent(Intent intent) {
        // Null when the activity is started without the extra, so the header then gets a null
        // title.
        title = intent.getStringExtra(HEAD_TITLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_leipai;
    }

    @Override
    public void iniView() {
        generalHead.setTitle(title);
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvversion = findViewById(R.id.tvversion);
        // The version name comes from AppUtil at display time and is shown with only the letter V
        // added in front.
        tvversion.setText("V" + AppUtil.getVersionName(this));
    }

    @Override
    public void iniListener() {

    }

    @Override
    public void iniData() {

    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }
}
