/*
 * Form for applying to register a service station of the type the caller passes in. An optional
 * photo is uploaded first, and the URL it returns is kept. Submit checks name, address and phone,
 * takes the current location fix, and posts everything with the user's id. On success it shows a
 * toast and closes. Only type "0" shows and sends a repair type; other types send an empty
 * repairType.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.control.LocationUtils;
import com.rm.lpsj.model.UploadModel;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.Constants;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.PhotoUtils;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.StringFormatCheckUtils;
import com.dradabex.baselibrary.control.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请成为修理店 / 充电站：提交后等待审核。
 * type "0" is a repair shop (with a repair type), "1" a charging station.
 */
public class AddServiceStationActivity extends BaseLpActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by actionStart and iniIntent.
     */
    private static final String HEAD_TITLE = "HEAD_TITLE";
    private static final String TYPE = "TYPE";
    /**
     * Request code that the picker result must carry.
     */
    private static final int REQUEST_PIC = 160;

    private String title;
    private String type;
    /**
     * Starts as "", so a submission without a photo sends an empty pic rather than null. It is
     * replaced only when an upload returns a non-empty URL.
     */
    private String picUrl = "";

    private EditText etName;
    private EditText etAddress;
    private EditText etPhone;
    private LinearLayout layoutRepairType;
    private RadioGroup rgRepairType;
    private ImageView ivPic;
    private TextView tvSubmit;

    /**
     * @param type "0" 修理店  "1" 充电站
     */
    public static void actionStart(Context context, String title, String type) {
        Intent starter = new Intent(context, AddServiceStationActivity.class);
        starter.putExtra(HEAD_TITLE, title);
        starter.putExtra(TYPE, type);
        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {
        title = intent.getStringExtra(HEAD_TITLE);
        type = intent.getStringExtra(TYPE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_service_station;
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
        etName = (EditText) findViewById(R.id.etName);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etPhone = (EditText) findViewById(R.id.etPhone);
        layoutRepairType = (LinearLayout) findViewById(R.id.layoutRepairType);
        rgRepairType = (RadioGroup) findViewById(R.id.rgRepairType);
        ivPic = (ImageView) findViewById(R.id.ivPic);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        // Only a repair shop chooses what it repairs.
        if ("0".equals(type)) {
            layoutRepairType.setVisibility(View.VISIBLE);
        } else {
            layoutRepairType.setVisibility(View.GONE);
        }
    }

    @Override
    public void iniListener() {
        ivPic.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    /**
     * Nothing to load: the form starts empty.
     */
    @Override
    public void iniData() {

    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPic:
                PhotoUtils.openPic(this, REQUEST_PIC);
                break;
            case R.id.tvSubmit:
                save();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PIC && resultCode == RESULT_OK && data != null) {
            String path = PhotoUtils.getPath(this, data.getData());
            // Here an unresolved path shows a toast, whereas AddKeyActivity drops it silently.
            if (TextUtils.isEmpty(path)) {
                ToastUtils.toast(this, "图片选择失败");
                return;
            }
            postFileToNet(new File(path));
        }
    }

    /**
     * 上传图片，成功后记下图片地址并显示
     */
    private void postFileToNet(File file) {
        Map<String, String> map = new HashMap<>();
        // Both the error and the success path close the progress dialog on the UI thread.
        postFile(true, true, "", "httpif/upload/uploadImg", file, map, new OkHttpCallBack<UploadModel>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                    }
                });
            }

            @Override
            public void onResponse(final UploadModel data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        // A null answer or an empty URL leaves the earlier picUrl and image in
                        // place.
                        if (data != null && !TextUtils.isEmpty(data.getUrl())) {
                            picUrl = data.getUrl();
                            Glide.with(AddServiceStationActivity.this)
                                    .load(picUrl)
                                    .placeholder(R.drawable.ic_item_downloading)
                                    .into(ivPic);
                        }
                    }
                });
            }
        });
    }

    private void save() {
        String name = etName.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        // The checks run in this order, and the first one that fails shows its toast and stops the
        // submission.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.toast(this, "请输入名称");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtils.toast(this, "请输入地址");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toast(this, "请输入联系电话");
            return;
        }
        // checkPhoneNumber shows its own tip.
        if (!StringFormatCheckUtils.checkPhoneNumber(this, phone)) {
            return;
        }
        // The station is placed at the last location fix LocationUtils holds.
        Location location = LocationUtils.Instance(this).getLocation();
        // With no fix yet, a location request is started and the user must tap submit again; the
        // submission is not queued.
        if (location == null) {
            LocationUtils.Instance(this).startLocation(this);
            ToastUtils.toast(this, "定位中，稍后再试...");
            return;
        }
        String repairType = "";
        if ("0".equals(type)) {
            // 1 摩托车  2 电动车
            repairType = rgRepairType.getCheckedRadioButtonId() == R.id.rbElectric ? "2" : "1";
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", mUser.getUserId());
        map.put("type", type);
        map.put("name", name);
        map.put("address", address);
        map.put("contactPhone", phone);
        // Coordinates are sent as String.valueOf of a double, so 30.5 becomes "30.5".
        map.put("latitude", String.valueOf(location.getLatitude()));
        map.put("longitude", String.valueOf(location.getLongitude()));
        map.put("repairType", repairType);
        // Still "" if no photo was uploaded.
        map.put("pic", picUrl);
        post(true, true, "", Constants.API_SERVICE_STATION_ADD, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        // Success shows a toast and closes the page without posting any event.
                        ToastUtils.toast(AddServiceStationActivity.this, "提交成功，等待审核");
                        finish();
                    }
                });
            }
        });
    }
}
