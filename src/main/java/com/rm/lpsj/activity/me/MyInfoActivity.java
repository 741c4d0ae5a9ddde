/*
 * Shows the user's profile from mUser (nickname, phone, share-person name and a round avatar) and
 * turns taps on each row into a dialog or another screen. Edited values come back through
 * onActivityResult and are posted to the server. On success they are written to the user from
 * UserUtils. Nickname and avatar changes then post a RushMyAvatarOrName event, whose handler
 * redraws both from mUser. The avatar path runs from camera or album, through a crop into a fixed
 * file, then an upload, then an edit call with the returned URL. Choose_flag is shared state that
 * tells onChoose which of the two dialogs a choice came from.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.EditTextActivity;
import com.rm.lpsj.dialog.PhotographoralbumDialog;
import com.rm.lpsj.event.RushMyAvatarOrName;
import com.rm.lpsj.model.UploadModel;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.PermissionsManager;
import com.dradabex.baselibrary.control.PhotoUtils;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.UserUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyInfoActivity extends BaseLpActivity implements View.OnClickListener, PhotographoralbumDialog.OnChooseClickListener{


    private ImageView ivHead;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvShareUser;

    /**
     * Starts the screen with no extras; iniIntent reads nothing from the intent.
     */
    public static void actionStart(Context context) {
        Intent starter = new Intent(context, MyInfoActivity.class);

        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_info;
    }

    @Override
    public void iniView() {

        generalHead.setTitle("个人信息");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivHead = (ImageView) findViewById(R.id.ivHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvShareUser = (TextView) findViewById(R.id.tvShareUser);

    }

    @Override
    public void iniListener() {

        // This registration pairs with the unregister in onDestroy. Without it, neither this
        // screen's own events nor outside ones would refresh the name and avatar.
        EventBus.getDefault().register(this);
        // The avatar row opens the picker dialog, while ivHead itself opens the full-size view.
        // Both share this listener and are told apart by view id in onClick.
        findViewById(R.id.layoutAvatar).setOnClickListener(this);
        ivHead.setOnClickListener(this);
        findViewById(R.id.layoutName).setOnClickListener(this);
        findViewById(R.id.layoutPhone).setOnClickListener(this);
        findViewById(R.id.layoutAccount).setOnClickListener(this);
        findViewById(R.id.layoutAddress).setOnClickListener(this);
        findViewById(R.id.layoutPwd).setOnClickListener(this);
        findViewById(R.id.layoutShareUser).setOnClickListener(this);
        findViewById(R.id.layoutScanCode).setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutScanCode:
                AboutUsActivity.actionStart(MyInfoActivity.this,"分享有奖");
                break;
            case R.id.layoutShareUser:
                // The share-person row is editable only while no share name is set. Once one
                // exists, a tap does nothing.
                if ( TextUtils.isEmpty(mUser.getShareName())){

                    startEditTextActivity(1);
                }
                break;
            case R.id.layoutPwd:
                //密码修改
                Choose_flag = 1;
                // The flag must be set before the dialog is shown, because onChoose reads it to
                // send the choice to the password screen instead of the camera or album.
                showSelectPasswordDialog();
                break;
            case R.id.layoutAddress:
                //地址管理
                startAddressManagerActivity();
                break;
            case R.id.layoutAccount:
                //账户管理
                startAccountBindingActivity();
                break;
            case R.id.layoutPhone:
                //手机号
                startChangeMobileActivity();
                break;
            case R.id.layoutName:
                //昵称
                startEditTextActivity(0);

                break;
            case R.id.ivHead:
                //头像大图: 把显示的头像画成 bitmap 交给 PhotoViewActivity
                PhotoViewActivity.bitmap = Bitmap.createBitmap(ivHead.getWidth(), ivHead.getHeight(), Bitmap.Config.ARGB_8888);
                ivHead.draw(new Canvas(PhotoViewActivity.bitmap));
                PhotoViewActivity.actionStart(this);
                break;
            case R.id.layoutAvatar:
                //头像
                Choose_flag = 0;
                // Flag 0 makes onChoose treat which as camera or album.
                showSelectPicDialog();
                break;
            default:break;
        }
    }

    private void startAddressManagerActivity() {
        Intent starter = new Intent(MyInfoActivity.this, AddressManagerActivity.class);
        MyInfoActivity.this.startActivity(starter);
    }

    private void startChangeMobileActivity() {
        Intent starter = new Intent(MyInfoActivity.this, ChangeMobileActivity.class);
        // Started for a result so the new phone number can be shown when the user returns; the
        // REQUEST_CODE_MOBILE branch in onActivityResult handles it.
        MyInfoActivity.this.startActivityForResult(starter,ChangeMobileActivity.REQUEST_CODE_MOBILE);
    }

    /**
     * type 0 edits the nickname and type 1 the share-person name; any other value starts nothing.
     * The edited text is read back in onActivityResult under the same string passed here as
     * HEAD_TITLE, and the "0" extra carries the type as a string.
     */
    private void startEditTextActivity(int type) {
        Intent starter = new Intent(this, EditTextActivity.class);
        if (type == 0){


            starter.putExtra("HEAD_TITLE","昵称");
            starter.putExtra("OLD_VALUE",mUser.getNickname());
            starter.putExtra("0",""+0);
            startActivityForResult(starter,EditTextActivity.REQUEST_CODE_USER_NAME);

        }else if (type == 1) {
            starter.putExtra("HEAD_TITLE","分享人信息");
            starter.putExtra("OLD_VALUE",mUser.getShareName());
            starter.putExtra("0",""+1);
            startActivityForResult(starter,EditTextActivity.REQUEST_CODE_SHARE_NAME);
        }
    }

    private void startAccountBindingActivity() {
        Intent starter = new Intent(MyInfoActivity.this, AccountBindingActivity.class);
        MyInfoActivity.this.startActivity(starter);
    }

    @Override
    public void iniData() {

        // The phone row shows getUsername. Glide crops the avatar URL to a circle and shows the
        // default avatar until the image arrives.
        tvName.setText(mUser.getNickname());
        tvPhone.setText(mUser.getUsername());

        tvShareUser.setText(mUser.getShareName());
        Glide.with(this)
                .load(mUser.getAvatar())
                .bitmapTransform(new CropCircleTransformation(this))
                .placeholder(R.drawable.ic_default_avatar)
                .into(ivHead);


    }

    @Override
    public void initSatusBar() {

        StatusBarUtil.setStatusBarColor(this, R.color.white);

    }

    /************************************ 相机相册   ***********************************************/

    private Uri imageUri;//原图的Uri
    /**
     * Set to a file Uri for fileCropUri before each crop starts; the crop-done case reads the
     * cropped image back from it.
     */
    private Uri cropImageUri;//剪切之后的Uri
    /**
     * Both paths are fixed in the external storage root. The camera writes the full photo to
     * fileUri and the crop writes to fileCropUri, so each new pick overwrites the previous files,
     * and the upload always reads fileCropUri.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");//原图
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");//剪切过后的图片


    /**
     * 0 while the avatar dialog is in use, 1 while the password dialog is. onChoose reads it to
     * decide what which means.
     */
    private int Choose_flag = 0 ;
    /**
     * Not cancelable by back or an outside tap, so it closes only through its own buttons.
     * onChoose treats which 0 as camera and 1 as album.
     */
    private void showSelectPicDialog(){
        PhotographoralbumDialog dialog = PhotographoralbumDialog.newInstance(this,"选择头像","拍照","相册","取消");
        dialog.show(getSupportFragmentManager(), "");
        dialog.setCancelable(false);

    }

    private void showSelectPasswordDialog(){
        // The same dialog class is reused for the password choice. Here which is passed unchanged
        // to EditPswActivity.actionStart.
        PhotographoralbumDialog dialog = PhotographoralbumDialog.newInstance(this,"选择修改密码","通过旧密码方式","通过手机验证方式","取消");
        dialog.show(getSupportFragmentManager(), "");
        dialog.setCancelable(false);

    }

    @Override
    public void onChoose(int which) {
        // Under flag 0, which 0 goes through the camera permission check and 1 opens the album
        // with request code 160. Both answers come back to onActivityResult, and other values do
        // nothing.
        if (Choose_flag == 0) {
            if (which == 0) {
                //拍照
                OpenCamera();
            } else if (which == 1) {
                PhotoUtils.openPic(this, 160);
            }
        }else if (Choose_flag == 1){

            EditPswActivity.actionStart(MyInfoActivity.this,which);

        }
    }

    //处理照片
    private void dealWithPic() {
        // Three guards, each ending in the same failure toast: a file reference must be set, the
        // crop file must exist, and its path must be non-empty. Only then is it uploaded.
        if (fileCropUri == null) {
            ToastUtils.toast(MyInfoActivity.this, "设置头像失败");
            return;
        }
        if (!fileCropUri.exists()){
            ToastUtils.toast(MyInfoActivity.this, "设置头像失败");
            return;
        }

        String path = fileCropUri.getAbsolutePath();
        if (TextUtils.isEmpty(path)){
            ToastUtils.toast(MyInfoActivity.this, "设置头像失败");
            return;

        }
        postFileToNet();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Nothing is done unless resultCode is RESULT_OK, so a cancelled edit, pick, photo or crop
        // leaves the screen unchanged. The edit screens' codes are checked first, and any other
        // code falls through to the photo switch.
        if (resultCode == RESULT_OK) {
            if (requestCode == EditTextActivity.REQUEST_CODE_USER_NAME){

                if (data != null){
                    // The nickname label is not set here. It is redrawn by the event posted after
                    // the server accepts the new name.
                    String result = data.getStringExtra("昵称");
                    updateUserNameToNet(result);
                }
            }else if (requestCode == EditTextActivity.REQUEST_CODE_SHARE_NAME){
                if (data != null){
                    String result = data.getStringExtra("分享人信息");
                    updateShareToNet(result);

                }
            }else if (requestCode == ChangeMobileActivity.REQUEST_CODE_MOBILE){
                if (data != null){
                    String result = data.getStringExtra("phone");
                    // Only the label is updated here, straight from the returned extra, with no
                    // server call.
                    tvPhone.setText(result);
                }
            } else {
                switch (requestCode) {
                    case 160://相册,直接进行剪切操作
                        // The album result is turned into a file path. On Android N and above it
                        // is wrapped in a FileProvider content Uri, since passing a file Uri to
                        // another app there is rejected. The crop writes to fileCropUri and
                        // returns with 162.
                        if (PhotoUtils.hasSdcard()) {
                            cropImageUri = Uri.fromFile(fileCropUri);
                            Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                newUri = FileProvider.getUriForFile(this,
                                        "com.zz.fileprovider", new File(newUri.getPath()));
                            }
                            PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, 480, 480, 162);
                        } else {
                            ToastUtils.toast(this, "设备没有SD卡！");
                        }

                        break;

                    case 161://拍照

                        // imageUri was set in OpenCamera before the photo was taken, so the crop
                        // reads from the same Uri the camera wrote to.
                        cropImageUri = Uri.fromFile(fileCropUri);
                        PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480, 162);
                        break;

                    case 162://剪切完成

                        // The cropped image is shown as a preview before the upload starts. A null
                        // bitmap skips both the preview and the upload. If a later network step
                        // fails, the posted event redraws the avatar from mUser, which this screen
                        // has not changed.
                        Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                        if (bitmap != null) {
                            ivHead.setImageBitmap(bitmap);
                            dealWithPic();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    // 用注解方式 传类
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenRushMyAvatarOrName(RushMyAvatarOrName event) {

        // Runs on the main thread for each RushMyAvatarOrName event, including those this screen
        // posts itself. It redraws name and avatar from mUser, so new values appear only if mUser
        // already returns them.
        tvName.setText(mUser.getNickname());
        Glide.with(this)
                .load(mUser.getAvatar())
                .bitmapTransform(new CropCircleTransformation(this))
                .placeholder(R.drawable.ic_default_avatar)
                .into(ivHead);
    }

    private void postFileToNet() {
        Map<String, String> map = new HashMap<>();
        // Uploads fileCropUri with an empty form map. The avatar is changed on the server only
        // when this upload and the later edit call both succeed.
        postFile(true, true,
                "",
                "httpif/upload/uploadImg",
                fileCropUri,
                map, new OkHttpCallBack<UploadModel>(MyInfoActivity.this) {

                    @Override
                    public void onError(String code, String msg, Throwable e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                                // An upload failure redraws from mUser, replacing the cropped
                                // preview shown earlier.
                                EventBus.getDefault().post(new RushMyAvatarOrName());// 失败时恢复原头像
                            }
                        });
                    }

                    @Override
                    public void onResponse(final UploadModel data) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                            }
                        });

                        // A null upload result only closes the progress dialog and leaves the
                        // cropped preview on screen. Otherwise the returned URL is sent as the new
                        // avatar.
                        if (data != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateAvatarToNet(data.getUrl());
                                }
                            });
                        }
                    }

                });

    }

    private void updateShareToNet(final String share) {
        // Sends the user id with the new share text under the sharePhone key.
        String url = "httpif/personalInfo/editShare";
        Map<String, String> map = new HashMap<>();
        map.put("id", mUser.getUserId());
        map.put("sharePhone", share);

        post(true, true,
                "",
                url,
                map, new OkHttpCallBack<String>(MyInfoActivity.this) {

                    @Override
                    public void onError(String code, String msg, Throwable e) {

                    }

                    @Override
                    public void onResponse(final String data) {

                        // A null response only closes the progress dialog. A non-null one also
                        // stores the share name and updates its row directly, since the event
                        // handler does not redraw that row.
                        if (data == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    UserUtils.getUser(MyInfoActivity.this).setShareName(share);
                                    tvShareUser.setText(share);

                                }
                            });
                        }
                    }
                });


    }


    private void updateUserNameToNet(final String name) {
        // Sends the user id with the new name under nickName. On a non-null response the name is
        // stored and the event redraws the label. Errors leave the old name shown.
        String url = "httpif/personalInfo/editUserName";
        Map<String, String> map = new HashMap<>();
        map.put("id", mUser.getUserId());
        map.put("nickName", name);

        post(true, true,
                "",
                url,
                map, new OkHttpCallBack<String>(MyInfoActivity.this) {

                    @Override
                    public void onError(String code, String msg, Throwable e) {

                    }

                    @Override
                    public void onResponse(final String data) {

                        if (data == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    UserUtils.getUser(MyInfoActivity.this).setNickname(name);
                                    EventBus.getDefault().post(new RushMyAvatarOrName());
                                }
                            });
                        }
                    }
                });

    }



    private void updateAvatarToNet(final String avatar) {
        // Called with the URL returned by the upload. Success stores it as the user's avatar and
        // posts the event; an error also posts the event so the old avatar is redrawn.
        String url = "httpif/personalInfo/editAvatar";
        Map<String, String> map = new HashMap<>();
        map.put("id", mUser.getUserId());
        map.put("avatar", avatar);

        post(true, true,
                        "",
                url,
                        map, new OkHttpCallBack<String>(MyInfoActivity.this) {

                    @Override
                    public void onError(String code, String msg, Throwable e) {
                        EventBus.getDefault().post(new RushMyAvatarOrName());// 失败时恢复原头像
                    }

                    @Override
                    public void onResponse(final String data) {

                        if (data == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    UserUtils.getUser(MyInfoActivity.this).setAvatar(avatar);

                                    EventBus.getDefault().post(new RushMyAvatarOrName());

                                }
                            });
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops EventBus from delivering to, or holding on to, a
        // destroyed activity. It pairs with the register in iniListener.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /******************************** 相机权限   ****************************************/

    private void OpenCamera() {

        // Without camera permission, a request is made instead. Its result flows through
        // onRequestPermissionsResult and MPermissions to requestCameraSuccess, which calls this
        // method again now that permission is held.
        if (PermissionsManager.Instance(this).lacksPermissions(PermissionsManager.PERMISSION_CAMERA)) {
            MPermissions.requestPermissions(this, PermissionsManager.PERMISSION_REQUEST_CAMERA, PermissionsManager.PERMISSION_CAMERA);

        } else {

            if (PhotoUtils.hasSdcard()) {
                // imageUri is kept in a field because the photo-taken case in onActivityResult
                // needs the same Uri to start the crop. On N and above it becomes a content Uri
                // for the same file.
                imageUri = Uri.fromFile(fileUri);
                //通过FileProvider创建一个content类型的Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this,

                            "com.zz.fileprovider", fileUri);

                }
                PhotoUtils.takePicture(this, imageUri, 161);
            } else {
                ToastUtils.toast(this, "设备没有SD卡！");
            }

        }

    }


    @PermissionGrant(PermissionsManager.PERMISSION_REQUEST_CAMERA)
    public void requestCameraSuccess() {

        // Retrying here starts the capture right after the grant, with no second tap.
        OpenCamera();


    }

    @PermissionDenied(PermissionsManager.PERMISSION_REQUEST_CAMERA)
    public void requestCameraFailed() {

        ToastUtils.toast(this, R.string.permission_video);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding to MPermissions is what dispatches to the annotated grant and denial methods;
        // without it neither would run.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
