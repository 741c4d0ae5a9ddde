/*
 * Lets the user withdraw part of their 雷币 balance: the balance arrives as an Intent extra, the
 * typed amount is checked against it, and a valid amount is posted with the user's id to the
 * pointsToMoney endpoint. The save button's click runs the checks in order (empty, zero, over
 * balance) and only then makes the network call. A non-null server reply closes the screen with
 * RESULT_OK, and a null reply just hides the progress dialog.
 */
package com.rm.lpsj.activity.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class CoinExtractActivity extends BaseLpActivity implements View.OnClickListener {
    private EditText etValue;
    private TextView tvSave;
    /**
     * Upper limit for a withdrawal, read from the "totalPoints" extra; it stays 0 if the extra is
     * missing, so every positive amount is then refused.
     */
    private int totalPoints = 0;

    @Override
    public void iniIntent(Intent intent) {
        totalPoints = intent.getIntExtra("totalPoints", 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_coin_extract;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("雷币提现");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etValue = (EditText) findViewById(R.id.etValue);
        tvSave = (TextView) findViewById(R.id.tvSave);
    }

    @Override
    public void iniListener() {
        tvSave.setOnClickListener(this);
    }

    @Override
    public void iniData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvSave:
                String value = etValue.getText().toString().trim();
                if(TextUtils.isEmpty(value)){
                    ToastUtils.toast(this,"请输入雷币额");
                }else if(Double.parseDouble(value)==0){
                    ToastUtils.toast(this,"提现雷币必须大于0");
                }else if(totalPoints<Double.parseDouble(value)){
                    ToastUtils.toast(this,"提现雷币额不能大于您的总雷币额");
                }else{
                    coinExtractToNet(value);
                }
                break;
        }
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(CoinExtractActivity.this, R.color.white);
    }

    /**
     * The trimmed text is posted as it was entered, not the parsed number, so the server gets
     * exactly what the user typed.
     */
    private void coinExtractToNet(String points) {
        String url = "httpif/points/pointsToMoney";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mUser.getUserId());
        map.put("points", points);
        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(String data) {
                // A null reply only dismisses the progress dialog, which leaves the screen open so
                // the user can try again.
                if (data == null) {
                    CoinExtractActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                        }
                    });
                } else {
                    CoinExtractActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // Setting RESULT_OK before finishing lets an activity that started
                            // this one for a result see that the withdrawal succeeded.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        });
    }
}
