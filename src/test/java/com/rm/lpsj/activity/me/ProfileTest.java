/*
 * Exercises the profile screen reached from the home page: avatar from album or camera followed by
 * crop and upload, nickname and sharer through the shared text editor, changing the bound phone
 * with a code, binding a payout account, and changing the password by old password or by code.
 * Child screens are driven through Robolectric shadows. started() waits for an intent, follow()
 * opens it, and deliver() hands the child's result back to the parent. After that, the server
 * record, the stored user and both screens are checked. Each test begins with openProfile(), which
 * fills in the home and info fields that the helpers read.
 */
package com.rm.lpsj.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.GenericRequest;

import com.dradabex.baselibrary.control.Constants;
import com.dradabex.baselibrary.control.PermissionsManager;
import com.dradabex.baselibrary.control.UserUtils;
import com.rm.lpsj.AppTest;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.EditTextActivity;
import com.rm.lpsj.activity.login.LoginActivity;
import com.rm.lpsj.dialog.PhotographoralbumDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {
    /**
     * Both fields are set by openProfile() and read by cropAndUpload() and the assertions; they
     * are null until openProfile() runs.
     */
    private MyHomePageActivity home;
    private MyInfoActivity info;

    /** Logs in, opens the home page and from it the profile. */
    private void openProfile() throws Exception {
        loginAs("13800000001");
        home = open(MyHomePageActivity.class,
                new Intent(app(), MyHomePageActivity.class).putExtra("redpoint", false));
        click(home, R.id.ivHead);
        info = follow(started(home, MyInfoActivity.class.getName()));
    }

    /** Waits for the screen to start an activity of that class or action, passing over others. */
    public static Intent started(Activity from, String classOrAction) throws Exception {
        Intent[] found = new Intent[1];
        // Gives up after ten seconds and then throws an AssertionError that names what it was
        // looking for.
        long end = System.currentTimeMillis() + 10000;
        while (found[0] == null && System.currentTimeMillis() < end) {
            // Runs pending main-thread work on each round, so that a start posted from a callback
            // shows up among the started intents.
            ShadowLooper.idleMainLooper();
            Intent i;
            // Drains the started intents one by one. Any intent that does not match is dropped
            // here, so a later call cannot find it.
            while (found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
                // Explicit intents are matched on their component class name and implicit ones on
                // their action, so the crop action or ACTION_PICK can be waited for just like an
                // activity class.
                String key = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
                if (classOrAction.equals(key)) found[0] = i;
            }
            Thread.sleep(20);
        }
        if (found[0] == null) throw new AssertionError("not started: " + classOrAction);
        return found[0];
    }

    /**
     * Clicks the item with the given id in the first PhotographoralbumDialog fragment on the
     * screen, and does nothing if there is none. The looper is idled before, so the dialog shown
     * by the previous click has been added, and after, so the click's effects have run.
     */
    static void choose(AppCompatActivity screen, int item) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhotographoralbumDialog) {
                f.getView().findViewById(item).performClick();
                break;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void deliver(Activity parent, Intent request, Activity child) {
        // Passes the child's own result code and intent to the parent as if the child had
        // returned. The request must be the intent that started this child.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes a 16 by 16 JPEG whose top-left pixel has the given colour, creating parent
     * directories first; different colours give files with different contents.
     */
    private static File jpeg(File file, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Waits until Glide has put the picture at url into the view. */
    private void shows(ImageView view, String url) throws Exception {
        // The model field of GenericRequest holds what the request loads, and it is read by
        // reflection to compare with url.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        // Passes only when the view's tag is a completed GenericRequest whose model equals url, so
        // a finished load of another picture does not count.
        waitUntil(() -> view.getTag() instanceof GenericRequest && ((GenericRequest) view.getTag()).isComplete()
                && url.equals(model.get(view.getTag())));
    }

    /** Answers the crop request as the crop app would: the picture written to its output. */
    private String cropAndUpload(String oldAvatar) throws Exception {
        Intent crop = started(info, "com.android.camera.action.CROP");
        // EXTRA_OUTPUT is where the screen reads the cropped picture from, so a JPEG is written
        // there before RESULT_OK is returned with no data.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(out.getPath()), 0xff0000);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload counts as done once the server avatar differs from the one given. The new
        // avatar must then lie under the picture host's upload path, be in the stored user and be
        // shown on both the profile and home screens.
        waitUntil(() -> !server.user("13800000001").getString("avatar").equals(oldAvatar));
        settle();
        String avatar = server.user("13800000001").getString("avatar");
        assertTrue(avatar, avatar.startsWith(server.hostPic() + "/upload/"));
        assertEquals(avatar, UserUtils.getUser(info).getAvatar());
        shows((ImageView) info.findViewById(R.id.ivHead), avatar);
        shows((ImageView) home.findViewById(R.id.ivHead), avatar);
        return avatar;
    }

    @Test
    public void avatarFromAlbumAndFromCamera() throws Exception {
        openProfile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(info, R.id.layoutAvatar);
        choose(info, R.id.tv_item2);
        Intent pick = started(info, Intent.ACTION_PICK);
        File picked = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 0x00ff00);
        // The album picture comes back as a file URI in the result data, and the screen then asks
        // for a crop.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String fromAlbum = cropAndUpload(server.user("13800000001").getString("avatar"));
        // The avatar picture itself opens the viewer with what it shows.
        ImageView head = (ImageView) info.findViewById(R.id.ivHead);
        // Clicking the head passes its bitmap through the static PhotoViewActivity.bitmap, so the
        // viewer shows that same instance at the head's width.
        click(info, R.id.ivHead);
        PhotoViewActivity viewer = follow(started(info, PhotoViewActivity.class.getName()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.photoview)).getDrawable()).getBitmap();
        assertSame(PhotoViewActivity.bitmap, shown);
        assertEquals(head.getWidth(), shown.getWidth());
        click(viewer, R.id.tv_back);
        assertTrue(viewer.isFinishing());

        String[] perms = PermissionsManager.PERMISSION_CAMERA;
        // There is one answer per camera permission. With all of them denied the screen shows a
        // toast; the permissions are then granted and the same callback is replayed with every
        // answer granted.
        int[] answers = new int[perms.length];
        click(info, R.id.layoutAvatar);
        choose(info, R.id.tv_item1);
        started(info, "android.content.pm.action.REQUEST_PERMISSIONS");
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        // 2004 is passed back as the request code, and the same code is used in both replays.
        info.onRequestPermissionsResult(2004, perms, answers);
        assertEquals("请开启相机和存储权限", toast());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(perms);
        Arrays.fill(answers, PackageManager.PERMISSION_GRANTED);
        info.onRequestPermissionsResult(2004, perms, answers);
        Intent camera = started(info, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera result carries no data, so the photo is written to photo.jpg in external
        // storage first; the crop and upload that follow must give an avatar different from the
        // album one.
        jpeg(new File(Environment.getExternalStorageDirectory(), "photo.jpg"), 0x0000ff);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        assertNotEquals(fromAlbum, cropAndUpload(fromAlbum));
    }

    @Test
    public void nicknameAndSharerThroughEditText() throws Exception {
        openProfile();
        click(info, R.id.layoutName);
        Intent request = started(info, EditTextActivity.class.getName());
        EditTextActivity edit = follow(request);
        assertEquals("车主小王", text(edit.getWindow().getDecorView(), R.id.etValue));
        // Two spaces count as an empty nickname, so the save is refused with a toast and the
        // editor stays open.
        type(edit, R.id.etValue, "  ");
        click(edit, R.id.tvSave);
        assertEquals("请输入昵称", toast());
        type(edit, R.id.etValue, "小王二号");
        click(edit, R.id.tvSave);
        assertTrue(edit.isFinishing());
        // The editor finishing does not change the profile by itself. Its result has to be
        // delivered to info before the server and both screens show the new name.
        deliver(info, request, edit);
        waitUntil(() -> "小王二号".equals(server.user("13800000001").getString("nickname")));
        settle();
        assertEquals("小王二号", text(info.getWindow().getDecorView(), R.id.tvName));
        assertEquals("小王二号", text(home.getWindow().getDecorView(), R.id.tvUserName));

        click(info, R.id.layoutShareUser);
        request = started(info, EditTextActivity.class.getName());
        edit = follow(request);
        // A seven-digit number is refused inside the editor. An eleven-digit number with no user
        // behind it passes the editor but is refused by the server, which leaves the sharer field
        // empty.
        type(edit, R.id.etValue, "1390000");
        click(edit, R.id.tvSave);
        assertEquals("请输入正确的手机号", toast());
        type(edit, R.id.etValue, "13900000001");
        click(edit, R.id.tvSave);
        deliver(info, request, edit);
        waitForToast("推荐人不存在");
        assertEquals("", text(info.getWindow().getDecorView(), R.id.tvShareUser));

        click(info, R.id.layoutShareUser);
        request = started(info, EditTextActivity.class.getName());
        edit = follow(request);
        type(edit, R.id.etValue, "13800000002");
        click(edit, R.id.tvSave);
        deliver(info, request, edit);
        waitUntil(() -> "13800000002".equals(server.user("13800000001").getString("shareName")));
        settle();
        assertEquals("13800000002", text(info.getWindow().getDecorView(), R.id.tvShareUser));
        // Once set, the sharer can't be changed.
        click(info, R.id.layoutShareUser);
        settle();
        // Every intent started after the click must be implicit, so no screen such as the editor
        // was opened.
        for (Intent next; (next = shadowOf(info).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }

    @Test
    public void changeBoundPhoneWithCode() throws Exception {
        openProfile();
        click(info, R.id.layoutPhone);
        Intent request = started(info, ChangeMobileActivity.class.getName());
        ChangeMobileActivity change = follow(request);
        View root = change.getWindow().getDecorView();
        assertEquals("13800000001", text(root, R.id.etMobile));
        type(change, R.id.etIdentifyingCode, "123456");
        // The number field starts filled with the current number, and saving it unchanged is
        // refused at once, since toast() is read without waiting.
        click(change, R.id.tvSave);
        assertEquals("请输入换绑手机号", toast());

        type(change, R.id.etMobile, "13800000002");
        click(change, R.id.tvSendCode);
        waitForToast("该手机号已注册");
        // A number that is already registered is refused and the send button stays enabled; a new
        // number disables the button while the code is sent.
        assertTrue(change.findViewById(R.id.tvSendCode).isEnabled());

        type(change, R.id.etMobile, "13900000005");
        click(change, R.id.tvSendCode);
        waitUntil(() -> !change.findViewById(R.id.tvSendCode).isEnabled());
        String code = server.lastCode("13900000005");
        // Tries a code sure to differ from the one issued: 111111 if the server issued 000000,
        // otherwise 000000.
        type(change, R.id.etIdentifyingCode, code.equals("000000") ? "111111" : "000000");
        click(change, R.id.tvSave);
        waitForToast("验证码错误");

        type(change, R.id.etIdentifyingCode, code);
        click(change, R.id.tvSave);
        waitUntil(change::isFinishing);
        deliver(info, request, change);
        // The server moves the record to the new number under the same id 1, so the old number no
        // longer finds a user, and the stored username follows the change.
        assertEquals("13900000005", text(info.getWindow().getDecorView(), R.id.tvPhone));
        assertEquals("1", server.user("13900000005").getString("id"));
        assertNull(server.user("13800000001"));
        assertEquals("13900000005", UserUtils.getUser(info).getUsername());
    }

    @Test
    public void bindPayoutAccountAndReset() throws Exception {
        openProfile();
        click(info, R.id.layoutAccount);
        AccountBindingActivity bind = follow(started(info, AccountBindingActivity.class.getName()));
        // Saving with nothing filled in is refused with the account name toast before any type is
        // asked for.
        click(bind, R.id.tvSave);
        assertEquals("请输入账户名", toast());
        click(bind, R.id.ivAli);
        type(bind, R.id.etAccount, "wang@alipay.example");
        click(bind, R.id.tvSave);
        waitUntil(bind::isFinishing);
        assertEquals("1", server.user("13800000001").getString("accountType"));
        assertEquals("wang@alipay.example", server.user("13800000001").getString("accountId"));

        click(info, R.id.layoutAccount);
        AccountBindingActivity again = follow(started(info, AccountBindingActivity.class.getName()));
        assertEquals("wang@alipay.example", text(again.getWindow().getDecorView(), R.id.etAccount));
        // After tv_text1 empties the field, saving a new name with no type chosen on this screen
        // is refused. Choosing ivWx then stores type 2 on the server and the new id in the stored
        // user.
        click(again, R.id.tv_text1);
        assertEquals("", text(again.getWindow().getDecorView(), R.id.etAccount));
        type(again, R.id.etAccount, "wx_wang");
        click(again, R.id.tvSave);
        assertEquals("请选择账户类型", toast());
        click(again, R.id.ivWx);
        click(again, R.id.tvSave);
        waitUntil(again::isFinishing);
        assertEquals("2", server.user("13800000001").getString("accountType"));
        assertEquals("wx_wang", UserUtils.getUser(info).getAccountId());
    }

    @Test
    public void changePasswordWithOldPasswordLogsOut() throws Exception {
        openProfile();
        click(info, R.id.layoutPwd);
        choose(info, R.id.tv_item1);
        EditPswActivity edit = follow(started(info, EditPswActivity.class.getName()));
        View root = edit.getWindow().getDecorView();
        assertEquals("旧密码", text(root, R.id.tv_old_psw));
        // The first dialog item gives the old-password form with the send-code button hidden; the
        // second item turns the same field into a code field.
        assertEquals(View.GONE, edit.findViewById(R.id.tv_send_code).getVisibility());

        // The match check comes before the length check: "6543" against "6544" gives the mismatch
        // toast, and "65" twice gives the length toast. Both are read at once, whereas a wrong old
        // password is only known after the server answers.
        type(edit, R.id.et_new_psw, "6543");
        type(edit, R.id.et_new_psw_again, "6544");
        type(edit, R.id.et_old_psw, "123456");
        click(edit, R.id.tv_save);
        assertEquals("两次新密码输入不一致，请重新输入", toast());
        type(edit, R.id.et_new_psw, "65");
        type(edit, R.id.et_new_psw_again, "65");
        click(edit, R.id.tv_save);
        assertEquals("密码长度为4到6位", toast());

        type(edit, R.id.et_new_psw, "6543");
        type(edit, R.id.et_new_psw_again, "6543");
        type(edit, R.id.et_old_psw, "000000");
        click(edit, R.id.tv_save);
        waitForToast("原密码错误");
        type(edit, R.id.et_old_psw, "123456");
        click(edit, R.id.tv_save);
        // Success opens login. The server password changes, the static user is cleared, the "id"
        // preference is gone, and both the profile and home screens are finishing.
        started(edit, LoginActivity.class.getName());
        assertEquals("6543", server.user("13800000001").getString("password"));
        assertNull(UserUtils.user);
        assertNull(app().getSharedPreferences("Leipai", 0).getString("id", null));
        assertTrue(info.isFinishing() && home.isFinishing());
    }

    @Test
    public void changePasswordWithCodeLogsOut() throws Exception {
        openProfile();
        click(info, R.id.layoutPwd);
        choose(info, R.id.tv_item2);
        EditPswActivity edit = follow(started(info, EditPswActivity.class.getName()));
        View root = edit.getWindow().getDecorView();
        assertEquals("验证码", text(root, R.id.tv_old_psw));
        click(edit, R.id.tv_send_code);
        waitUntil(() -> !edit.findViewById(R.id.tv_send_code).isEnabled());
        assertEquals("验证码已发送手机：13800000001", text(root, R.id.tv_code_sended));
        String code = server.lastCode("13800000001");

        type(edit, R.id.et_new_psw, "7777");
        type(edit, R.id.et_new_psw_again, "7777");
        click(edit, R.id.tv_save);
        assertEquals("请输入验证码", toast());
        // As in the phone change, a code sure to differ from the issued one is tried first.
        type(edit, R.id.et_old_psw, code.equals("000000") ? "111111" : "000000");
        click(edit, R.id.tv_save);
        waitForToast("验证码错误");
        type(edit, R.id.et_old_psw, code);
        click(edit, R.id.tv_save);
        started(edit, LoginActivity.class.getName());
        assertEquals("7777", server.user("13800000001").getString("password"));
        assertNull(UserUtils.user);
    }

    @Test
    public void failedAvatarUploadShowsTheOldAvatarAgain() throws Exception {
        openProfile();
        String old = UserUtils.getUser(info).getAvatar();
        ImageView head = (ImageView) info.findViewById(R.id.ivHead);
        shows(head, old);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(info, R.id.layoutAvatar);
        choose(info, R.id.tv_item2);
        Intent pick = started(info, Intent.ACTION_PICK);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(new File(Environment.getExternalStorageDirectory(), "b.jpg"), 0xff))));
        Intent crop = started(info, "com.android.camera.action.CROP");
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xff0000);
        // Pointing Constants.HOST at port 1 on localhost makes the upload fail to connect. HOST is
        // static, so it stays changed for the rest of this test.
        Constants.HOST = "http://127.0.0.1:1/lp-app"; // the upload finds no server
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // The drawable shown right after the crop is kept so that the wait can see the view change
        // away from it. The old avatar must then be shown again and still be in the stored user
        // and on the server.
        Object picked = head.getDrawable();
        waitForToast("网络连接失败");
        waitUntil(() -> head.getDrawable() != picked);
        shows(head, old);
        assertEquals(old, UserUtils.getUser(info).getAvatar());
        assertEquals("/img/avatar1.png", server.user("13800000001").getString("avatar"));
    }
}
