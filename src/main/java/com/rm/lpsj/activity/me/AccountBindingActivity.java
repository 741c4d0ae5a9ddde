/*
 * Lets the user pick one of two account types, shown by the ivAli and ivWx icons, and enter an
 * account id, then posts both to the server. ChangeCheck keeps the two icons and account_type in
 * step, with "0" meaning nothing selected, which saving rejects. iniData prefills the type and id
 * from the stored user. A non-null reply updates the stored user and closes the screen.
 */
package com.rm.lpsj.activity.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.UserUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户绑定
 */

public class AccountBindingActivity extends BaseLpActivity implements View.OnClickListener {

    private ImageView ivAli,ivWx;
    private EditText etAccount;
    private TextView tvSave;
    /**
     * Read from the stored user only to prefill the form; never compared with the new values.
     */
    private String old_account_id,old_account_type;
    /**
     * The default "1" is replaced in iniData by whatever ChangeCheck derives from the stored type.
     */
    private String account_type="1";
    @Override
    public void iniIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_binding;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("绑定账号");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivAli = (ImageView) findViewById(R.id.ivAli);
        ivWx = (ImageView) findViewById(R.id.ivWx);
        etAccount = (EditText) findViewById(R.id.etAccount);
        tvSave = (TextView) findViewById(R.id.tvSave);

        generalHead.setRight1Visibility(View.VISIBLE);
        generalHead.setRight1Color(getResources().getColor(R.color.text_dark_color));
        // Reset clears both the selection, giving type "0", and the text, so saving is refused
        // until both are filled again.
        generalHead.setRight1("重置", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeCheck("0");
                etAccount.setText("");
            }
        });

    }

    @Override
    public void iniListener() {
        tvSave.setOnClickListener(this);
        ivAli.setOnClickListener(this);
        ivWx.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAli:
                ChangeCheck("1");
                break;
            case R.id.ivWx:
                ChangeCheck("2");
                break;
            case R.id.tvSave:
                // Trimmed, so an entry of only spaces counts as empty.
                String account = etAccount.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.toast(this, "请输入账户名");
                } else if (TextUtils.equals("0", account_type)) {
                    ToastUtils.toast(this, "请选择账户类型");
                } else {
                    updateAccountToNet(account_type, account);
                }
                break;
        }
    }

    @Override
    public void iniData() {
        old_account_id = UserUtils.getUser(this).getAccountId();
        old_account_type = UserUtils.getUser(this).getAccountType();
        // A stored type other than "1" or "2", null included, falls to the last ChangeCheck branch
        // and shows nothing selected.
        ChangeCheck(old_account_type);
        etAccount.setText(old_account_id);
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this,R.color.white);
    }

    /**
     * The only place that sets account_type; each branch sets both icons, so exactly one or
     * neither shows the tick image.
     */
    public void ChangeCheck(String check){
        if(TextUtils.equals(check,"1")){
            ivAli.setImageResource(R.drawable.yaoshiguanli_dagou);
            ivWx.setImageResource(R.drawable.yaoshiguanli_yuanquan);
            account_type="1";
        }else if (TextUtils.equals(check,"2")){
            ivAli.setImageResource(R.drawable.yaoshiguanli_yuanquan);
            ivWx.setImageResource(R.drawable.yaoshiguanli_dagou);
            account_type="2";
        }else {
            ivAli.setImageResource(R.drawable.yaoshiguanli_yuanquan);
            ivWx.setImageResource(R.drawable.yaoshiguanli_yuanquan);
            account_type="0";
        }
    }

    private void updateAccountToNet(final String accounttype, final String accountid) {
        String url = "httpif/personalInfo/editAccount";
        Map<String, String> map = new HashMap<>();
        // The user id comes from the inherited mUser field, not from the stored user read in
        // iniData.
        map.put("id", mUser.getUserId());
        map.put("accountType", accounttype);
        map.put("accountId", accountid);
        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(String data) {
                // With a null reply the progress dialog is closed but the screen stays open and
                // the stored account is left unchanged.
                if (data == null) {
                    AccountBindingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                        }
                    });
                } else {
                    AccountBindingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // The stored user receives the values the request sent, so the cache
                            // matches the server even if the edit field changes later.
                            UserUtils.getUser(AccountBindingActivity.this).setAccountId(accountid);
                            UserUtils.getUser(AccountBindingActivity.this).setAccountType(accounttype);
                            finish();
                        }
                    });

                }


            }
        });


    }
}
