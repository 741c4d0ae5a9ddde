/*
 * Form screen that creates a new shipping address or edits an existing one, depending on whether a
 * consignee id arrived in the launch intent. actionStart packs four strings into extras, and
 * iniIntent reads them back under the same keys. iniView then sets the title and, in edit mode
 * only, fills in the three fields. Tapping save runs save, which checks the form and sends either
 * the add or the edit request. When a request succeeds, both address-list refresh events go out on
 * EventBus and the screen finishes, which is how the list screen learns to reload.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.rm.lpsj.event.RushAddressManagerList;
import com.rm.lpsj.event.RushOrderAddressManagerList;
import com.rm.lpsj.model.LoginMode;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.StringFormatCheckUtils;
import com.dradabex.baselibrary.control.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 添加地址活动类
 */
public class AddAddressActivity extends BaseLpActivity implements View.OnClickListener {


    /**
     * These are the extra keys that iniIntent reads. They must match the literal keys that
     * actionStart writes, or every value arrives as null.
     */
    private String CONSIGNEE_ID = "CONSIGNEE_ID";
    private String CONSIGNEE = "CONSIGNEE";
    private String CONSIGNEE_PHONE = "CONSIGNEE_PHONE";
    private String CONSIGNEE_ADDRESS = "CONSIGNEE_ADDRESS";

    /**
     * Copies of the launch extras. consignee_id is the add/edit switch that iniView and save test,
     * and only the edit request sends it, as "id".
     */
    private String consignee_id;
    private String consignee;
    private String consignee_phone;
    private String consignee_address;

    private EditText et_Consignee;
    private EditText et_Consignee_Phone;
    private EditText et_Consignee_Address;
    private TextView tvSave;


    /**
     * The manager's add button passes ("", "", "", ""); the empty consignee_id opens the screen in
     * add mode with blank fields. A real id opens it in edit mode, filled with the other three
     * values.
     */
    public static void actionStart(Context context, String consignee, String consignee_id, String phone, String address) {
        Intent starter = new Intent(context, AddAddressActivity.class);
        starter.putExtra("CONSIGNEE_ID", consignee_id);
        starter.putExtra("CONSIGNEE", consignee);
        starter.putExtra("CONSIGNEE_PHONE", phone);
        starter.putExtra("CONSIGNEE_ADDRESS", address);
        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {
        // A missing extra yields null, which TextUtils.isEmpty treats like "", so an intent
        // without the id also means add mode.
        consignee_id = intent.getStringExtra(CONSIGNEE_ID);
        consignee = intent.getStringExtra(CONSIGNEE);
        consignee_phone = intent.getStringExtra(CONSIGNEE_PHONE);
        consignee_address = intent.getStringExtra(CONSIGNEE_ADDRESS);


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_address;
    }

    @Override
    public void iniView() {
        //判断是添加还是编辑地址 "" 添加   非"" 编辑
        if (TextUtils.isEmpty(consignee_id)) {
            generalHead.setTitle("添加新地址");
        } else {
            generalHead.setTitle("编辑地址");
        }
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        et_Consignee = (EditText) findViewById(R.id.et_add_consignee);
        et_Consignee_Address = (EditText) findViewById(R.id.et_add_consignee_address);
        et_Consignee_Phone = (EditText) findViewById(R.id.et_add_consignee_phone);
        tvSave = (TextView) findViewById(R.id.tvSave);


        //判断是添加还是编辑地址 "" 添加   非"" 编辑
        if (!TextUtils.isEmpty(consignee_id)) {
            et_Consignee.setText(consignee);
            et_Consignee_Address.setText(consignee_address);
            et_Consignee_Phone.setText(consignee_phone);

        }
    }

    @Override
    public void iniListener() {
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSave:
                save();
                break;
        }
    }

    @Override
    public void iniData() {

    }


    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(AddAddressActivity.this, R.color.white);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存内容 判断修改或者添加
     */
    private void save() {
        // These locals shadow the fields of the same names, so the checks read what the user typed
        // now, while consignee_id is still the field set from the intent.
        String consignee = et_Consignee.getText().toString().trim();
        String consignee_phone = et_Consignee_Phone.getText().toString().trim();
        String consignee_address = et_Consignee_Address.getText().toString().trim();
        //判断收货人是否为空
        if (TextUtils.isEmpty(consignee)) {
            ToastUtils.toast(AddAddressActivity.this, "请输入收货人");
            return;
        }
        //判断联系电话是否为空
        if (TextUtils.isEmpty(consignee_phone)) {
            ToastUtils.toast(AddAddressActivity.this, "请输入联系电话");
            return;
        }
        //判断手机号码是否填写正确
        if (!StringFormatCheckUtils.checkPhoneNumber(AddAddressActivity.this, consignee_phone)) {
            return;
        }
        //判断收货地址是否为空
        if (TextUtils.isEmpty(consignee_address)) {
            ToastUtils.toast(AddAddressActivity.this, "请输入地址");
            return;
        }
        //判断是添加还是编辑地址 "" 添加   非"" 编辑
        if (TextUtils.isEmpty(consignee_id)) {
            addAddresstoNet();
        } else {
            updateAddresstoNet();
        }

    }

    /**
     * 保存地址
     */
    private void addAddresstoNet() {
        // The fields are read again with the same trim as in save, so the values sent equal the
        // ones just checked.
        String name = et_Consignee.getText().toString().trim();
        String address = et_Consignee_Address.getText().toString().trim();
        String phone = et_Consignee_Phone.getText().toString().trim();
        String url = "httpif/shippingAddress/addAddress";
        Map<String, String> map = new HashMap<>();
        map.put("consignee", name);
        map.put("consigneePhone", phone);
        map.put("consigneeAddress", address);
        // No "id" is sent here, unlike the edit request; the server gets only the owner's userId
        // and the three typed values.
        map.put("userId", mUser.getUserId());
        post(true, true, "", url, map, new OkHttpCallBack<LoginMode>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(LoginMode data) {
                // runOnUiThread runs the block at once when already on the main thread and queues
                // it there otherwise. Either way the dialog and finish() calls run on the main
                // thread, whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        // AddressManagerActivity subscribes to RushAddressManagerList and reloads
                        // its list. RushOrderAddressManagerList goes to any screen that tracks the
                        // order's address. Both events are posted before finish().
                        EventBus.getDefault().post(new RushAddressManagerList());
                        EventBus.getDefault().post(new RushOrderAddressManagerList());

                        finish();

                    }
                });


            }
        });

    }

    /**
     * 修改地址
     */
    private void updateAddresstoNet() {
        String name = et_Consignee.getText().toString().trim();
        String address = et_Consignee_Address.getText().toString().trim();
        String phone = et_Consignee_Phone.getText().toString().trim();
        String url = "httpif/shippingAddress/editAddress";
        Map<String, String> map = new HashMap<>();
        // The id from the launch intent tells the edit endpoint which stored address to overwrite.
        // The other four entries match the add request.
        map.put("id", consignee_id);
        map.put("consignee", name);
        map.put("consigneePhone", phone);
        map.put("consigneeAddress", address);
        map.put("userId", mUser.getUserId());
        post(true, true, "", url, map, new OkHttpCallBack<LoginMode>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(LoginMode data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        EventBus.getDefault().post(new RushAddressManagerList());
                        EventBus.getDefault().post(new RushOrderAddressManagerList());
                        finish();

                    }
                });
            }
        });

    }

}
