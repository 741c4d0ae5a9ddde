/*
 * Screen for creating or editing a key record. With a keyId it loads the record and offers delete;
 * without one it only offers save. Each picture is chosen from the album, uploaded on its own, and
 * the returned model is appended to pics together with a thumbnail. Saving sends the picture ids
 * with the name and type. A successful save or delete posts RushKeyManagerList and closes the
 * page. Network callbacks switch to the UI thread before touching any view.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.event.RushKeyManagerList;
import com.rm.lpsj.model.AddKeyUploadFileModel;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.Constants;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.PhotoUtils;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加或编辑钥匙：名称、类型（1蓝牙锁 2GPS锁 3机械锁）和图片。keyId 为空时添加，否则编辑。
 */
public class AddKeyActivity extends BaseLpActivity implements View.OnClickListener {
    /**
     * Request code for the album picker. onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_ALBUM = 160;

    /**
     * Null and "" both mean add mode, because every mode check goes through TextUtils.isEmpty.
     */
    private String keyId;
    private EditText etName;
    private RadioGroup rgType;
    private LinearLayout llPics;
    private TextView tvAddPic;
    private TextView tvSave;
    private TextView tvDelete;
    /**
     * Loaded and uploaded pictures in display order. addPic appends to this list and to llPics
     * together, so entry i matches thumbnail i. Nothing removes entries, so both only grow while
     * the screen is open.
     */
    private List<AddKeyUploadFileModel> pics = new ArrayList<>();

    /**
     * Pass a null or empty keyId to open the screen in add mode.
     */
    public static void actionStart(Context context, String keyId) {
        Intent starter = new Intent(context, AddKeyActivity.class);
        starter.putExtra("keyId", keyId);
        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {
        keyId = intent.getStringExtra("keyId");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_key;
    }

    @Override
    public void iniView() {
        generalHead.setTitle(TextUtils.isEmpty(keyId) ? "添加钥匙" : "编辑钥匙");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etName = (EditText) findViewById(R.id.etName);
        rgType = (RadioGroup) findViewById(R.id.rgType);
        llPics = (LinearLayout) findViewById(R.id.llPics);
        tvAddPic = (TextView) findViewById(R.id.tvAddPic);
        tvSave = (TextView) findViewById(R.id.tvSave);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        // Delete is hidden in add mode, because there is no record to delete yet.
        tvDelete.setVisibility(TextUtils.isEmpty(keyId) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void iniListener() {
        tvAddPic.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void iniData() {
        // Only edit mode fetches the record; in add mode the form starts empty.
        if (!TextUtils.isEmpty(keyId)) {
            getKeyFromNet();
        }
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAddPic:
                PhotoUtils.openPic(this, REQUEST_ALBUM);
                break;
            case R.id.tvSave:
                saveToNet();
                break;
            case R.id.tvDelete:
                deleteToNet();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and a missing result Intent are all ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ALBUM && data != null) {
            String path = PhotoUtils.getPath(this, data.getData());
            // If the path can't be resolved, the pick is dropped without a message.
            if (!TextUtils.isEmpty(path)) {
                uploadPicToNet(new File(path));
            }
        }
    }

    /**
     * Maps the checked radio button to the type code sent to the server. With none checked, no
     * case matches and "" is returned, which saveToNet rejects with a toast.
     */
    private String getCheckedType() {
        switch (rgType.getCheckedRadioButtonId()) {
            case R.id.rbBluetooth:
                return "1";
            case R.id.rbGps:
                return "2";
            case R.id.rbMechanical:
                return "3";
        }
        return "";
    }

    /**
     * The reverse of getCheckedType. Any other value, null included, leaves the current selection
     * as it is.
     */
    private void checkType(String type) {
        if ("1".equals(type)) {
            rgType.check(R.id.rbBluetooth);
        } else if ("2".equals(type)) {
            rgType.check(R.id.rbGps);
        } else if ("3".equals(type)) {
            rgType.check(R.id.rbMechanical);
        }
    }

    private void addPic(AddKeyUploadFileModel model) {
        pics.add(model);
        // Converts 80 dp to pixels, so a screen with density 3.0 gets 240-pixel square thumbnails.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = (int) getResources().getDimension(R.dimen.padding_h);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The view is added before the Glide load starts, so its slot in llPics stays in the same
        // order as pics even while images are still loading.
        llPics.addView(imageView, params);
        Glide.with(this).load(model.getPicDic()).placeholder(R.drawable.ic_item_downloading).into(imageView);
    }

    /**
     * Prefixes each id with ";" and then drops the first character. For example, ids 5 and 9 build
     * ";5;9", which becomes "5;9". An empty list gives "".
     */
    private String getPicIds() {
        String picIds = "";
        for (AddKeyUploadFileModel model : pics) {
            picIds += ";" + model.getId();
        }
        if (!TextUtils.isEmpty(picIds)) {
            picIds = picIds.substring(1);
        }
        return picIds;
    }

    private void getKeyFromNet() {
        Map<String, String> map = new HashMap<>();
        map.put("id", keyId);
        // The answer is parsed by hand as a JSON object holding name, type and picList.
        post(true, true, "", Constants.API_CARLINK_DETAIL_BY_ID, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(String data) {
                JSONObject key = null;
                try {
                    // A parse failure is only logged, and the form stays empty.
                    key = JSON.parseObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (key != null) {
                    final JSONObject finalKey = key;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            etName.setText(finalKey.getString("name"));
                            checkType(finalKey.getString("type"));
                            // picList arrives as nested JSON text and is parsed separately; a null
                            // result is skipped. Loaded pictures go through addPic, so their ids
                            // stay in pics and are sent again on save.
                            List<AddKeyUploadFileModel> picList = JSON.parseArray(finalKey.getString("picList"), AddKeyUploadFileModel.class);
                            if (picList != null) {
                                for (AddKeyUploadFileModel model : picList) {
                                    addPic(model);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void uploadPicToNet(File file) {
        Map<String, String> map = new HashMap<>();
        postFile(true, true, "", Constants.API_UPLOAD_PIC, file, map, new OkHttpCallBack<AddKeyUploadFileModel>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(final AddKeyUploadFileModel data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        addPic(data);
                    }
                });
            }
        });
    }

    private void saveToNet() {
        String name = etName.getText().toString().trim();
        String type = getCheckedType();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.toast(this, "请输入钥匙名称");
            return;
        }
        if (TextUtils.isEmpty(type)) {
            ToastUtils.toast(this, "请选择钥匙类型");
            return;
        }
        String url;
        Map<String, String> map = new HashMap<>();
        // Add mode sends the owner's userId and edit mode sends the record id; name, type and
        // picIds go in both.
        if (TextUtils.isEmpty(keyId)) {
            url = Constants.API_CARLINK_ADD;
            map.put("userId", mUser.getUserId());
        } else {
            url = Constants.API_CARLINK_EDIT;
            map.put("id", keyId);
        }
        map.put("name", name);
        map.put("type", type);
        // Sends every picture in pics, loaded ones included, so the saved set is the whole current
        // list.
        map.put("picIds", getPicIds());
        post(true, true, "", url, map, doneCallBack());
    }

    private void deleteToNet() {
        Map<String, String> map = new HashMap<>();
        map.put("id", keyId);
        // tvDelete is visible only when keyId is set, so this request always carries a non-empty
        // id.
        post(true, true, "", Constants.API_CARLINK_DELETE, map, doneCallBack());
    }

    /**
     * 保存或删除成功后刷新钥匙列表并关闭页面
     */
    private OkHttpCallBack<String> doneCallBack() {
        // A new callback is built for each request, and the response data is not read.
        return new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        // The event is posted before finish so the key list can reload its data.
                        EventBus.getDefault().post(new RushKeyManagerList());
                        finish();
                    }
                });
            }
        };
    }
}
