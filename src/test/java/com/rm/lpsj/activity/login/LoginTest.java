/*
 * Robolectric tests of the password login, SMS-code login, registration and two-step password
 * reset screens, run against the in-test server. Results are checked through toasts, started
 * activities, stored preferences and server user records. sendCode taps the send-code button,
 * waits until the button shows a seconds countdown and reads the code the server issued, which the
 * tests then type in. started, imported from ProfileTest, asserts the next started activity's
 * class and returns its intent.
 */
package com.rm.lpsj.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;

import com.dradabex.baselibrary.control.UserUtils;
import com.rm.lpsj.AppTest;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.rm.lpsj.activity.me.ProfileTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /** Taps send-code and waits for the countdown to start; returns the code the server sent. */
    private String sendCode(android.app.Activity screen, String phone) throws Exception {
        // Waiting until the button is disabled, rather than waiting for a toast, shows the request
        // was accepted. The label then reads as digits followed by s, such as 60s.
        click(screen, R.id.tvSendCode);
        waitUntil(() -> !screen.findViewById(R.id.tvSendCode).isEnabled());
        assertTrue(text(screen.getWindow().getDecorView(), R.id.tvSendCode).matches("\\d+s"));
        return server.lastCode(phone);
    }

    @Test
    public void passwordLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // Discards anything started while the screen opened, so the later null check sees only
        // what the failed login did.
        shadowOf(login).getNextStartedActivity();
        // A 10-digit number is rejected by the screen with a toast right away.
        type(login, R.id.etPhone, "1380000000");
        type(login, R.id.etPwd, "123456");
        click(login, R.id.tvLogin);
        assertEquals("请输入正确的手机号", toast());

        type(login, R.id.etPhone, "13800000001");
        type(login, R.id.etPwd, "");
        click(login, R.id.tvLogin);
        assertEquals("请输入密码", toast());

        type(login, R.id.etPwd, "654321");
        click(login, R.id.tvLogin);
        // A wrong password shows the server's error and starts no screen.
        waitForToast("手机号或密码错误");
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.etPwd, "123456");
        click(login, R.id.tvLogin);
        started(login, MainActivity.class.getName());
        SharedPreferences sp = app().getSharedPreferences("Leipai", 0);
        assertEquals("13800000001", sp.getString("phone", ""));
        assertEquals("1", sp.getString("id", ""));
        assertEquals(server.user("13800000001").getString("token"), sp.getString("token", ""));
        assertEquals("13800000001", UserUtils.getUser(login).getUsername());
        assertEquals("1", UserUtils.getUser(login).getUserId());
        // A freshly opened login screen is prefilled with the phone saved at login.
        assertEquals("13800000001", text(open(LoginActivity.class).getWindow().getDecorView(), R.id.etPhone));
    }

    @Test
    public void smsCodeLogin() throws Exception {
        // Guest screens open login on the SMS tab.
        LoginActivity login = open(LoginActivity.class,
                new Intent(app(), LoginActivity.class).putExtra("isQuickLogin", true));
        assertEquals(1, ((TabLayout) login.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutType2).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layoutType1).getVisibility());

        // An unregistered number gets an error, and the send-code button stays usable.
        type(login, R.id.etPhone, "13900000000");
        click(login, R.id.tvSendCode);
        waitForToast("该手机号未注册");
        assertTrue(login.findViewById(R.id.tvSendCode).isEnabled());

        type(login, R.id.etPhone, "13800000002");
        String code = sendCode(login, "13800000002");
        // A second login screen also opens with its button disabled, so the countdown outlives the
        // screen that started it. After 61 s of looper time the button is enabled again, and the
        // first screen shows its original label.
        LoginActivity reopened = open(LoginActivity.class);
        assertFalse(reopened.findViewById(R.id.tvSendCode).isEnabled());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(reopened.findViewById(R.id.tvSendCode).isEnabled());
        assertEquals("获取验证码", text(login.getWindow().getDecorView(), R.id.tvSendCode));
        click(login, R.id.tvLogin);
        assertEquals("请输入验证码", toast());

        // Types any six-digit code other than the real one, so the wrong-code case cannot match by
        // chance.
        type(login, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.tvLogin);
        waitForToast("验证码错误");

        type(login, R.id.etCode, code);
        click(login, R.id.tvLogin);
        started(login, MainActivity.class.getName());
        // The SMS login for 13800000002 stores identity 2 and the server's id for that user.
        assertEquals("2", UserUtils.getUser(login).getIdentity());
        assertEquals(server.user("13800000002").getString("id"),
                app().getSharedPreferences("Leipai", 0).getString("id", ""));
    }

    @Test
    public void register() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tvRegisit);
        RegisitActivity reg = follow(started(login, RegisitActivity.class.getName()));
        // The disclaimer link opens DeclareDetailActivity and the login link returns to
        // LoginActivity, both before any form checks.
        click(reg, R.id.tvDeclare);
        DeclareDetailActivity declare = follow(nextStarted(reg));
        assertEquals("免责声明", text(declare.getWindow().getDecorView(), R.id.tv_title));
        click(reg, R.id.tvLogin);
        started(reg, LoginActivity.class.getName());

        type(reg, R.id.etPhone, "13900000009");
        click(reg, R.id.tvConfirm);
        // The confirm checks run in this order: disclaimer accepted, password length 4 to 6, code
        // entered, then the referrer on the server.
        assertEquals("请阅读并同意免责声明", toast());
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);

        String code = sendCode(reg, "13900000009");
        type(reg, R.id.etPwd, "123");
        click(reg, R.id.tvConfirm);
        assertEquals("密码长度为4到6位", toast());

        type(reg, R.id.etPwd, "1234");
        click(reg, R.id.tvConfirm);
        assertEquals("请输入验证码", toast());
        type(reg, R.id.etCode, code);
        type(reg, R.id.etPhone2, "13900000001");
        click(reg, R.id.tvConfirm);
        // A referrer number unknown to the server blocks registration, and no user is created.
        waitForToast("推荐人不存在");
        assertNull(server.user("13900000009"));

        type(reg, R.id.etPhone2, "13800000001");
        click(reg, R.id.tvConfirm);
        // With an existing referrer, the new user is stored with its password and with the
        // referrer's phone as shareName.
        started(reg, LoginActivity.class.getName());
        assertEquals("1234", server.user("13900000009").getString("password"));
        assertEquals("13800000001", server.user("13900000009").getString("shareName"));
    }

    @Test
    public void forgottenPasswordInTwoSteps() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tvForgetPwd);
        ForgetPwdActivity forget = follow(started(login, ForgetPwdActivity.class.getName()));
        type(forget, R.id.etPhone, "13800000001");
        String code = sendCode(forget, "13800000001");

        type(forget, R.id.etCode, code);
        // Changing the phone after requesting a code is caught by the screen before the code is
        // checked.
        type(forget, R.id.etPhone, "13800000002");
        click(forget, R.id.tvNext);
        assertEquals("手机号与获取验证码的手机号不一致", toast());

        type(forget, R.id.etPhone, "13800000001");
        type(forget, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.tvNext);
        waitForToast("验证码错误");
        // A wrong code keeps step one, layoutCode, visible.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.layoutCode).getVisibility());

        type(forget, R.id.etCode, code);
        click(forget, R.id.tvNext);
        // A correct code hides the code step, relabels the button to save and shows the
        // new-password fields.
        waitUntil(() -> forget.findViewById(R.id.layoutCode).getVisibility() == View.GONE);
        assertEquals("保存", text(forget.getWindow().getDecorView(), R.id.tvNext));
        assertEquals(View.VISIBLE, forget.findViewById(R.id.etPwd1).getVisibility());

        // Step two checks, in order: second field empty, fields differ, then length 4 to 6 on
        // matching values.
        type(forget, R.id.etPwd1, "4321");
        click(forget, R.id.tvNext);
        assertEquals("请再次输入新密码", toast());
        type(forget, R.id.etPwd2, "4322");
        click(forget, R.id.tvNext);
        assertEquals("两次新密码输入不一致，请重新输入", toast());
        type(forget, R.id.etPwd1, "43");
        type(forget, R.id.etPwd2, "43");
        click(forget, R.id.tvNext);
        assertEquals("密码长度为4到6位", toast());

        type(forget, R.id.etPwd1, "4321");
        type(forget, R.id.etPwd2, "4321");
        click(forget, R.id.tvNext);
        // Saving returns to login, and the server now holds the new password.
        started(forget, LoginActivity.class.getName());
        assertEquals("4321", server.user("13800000001").getString("password"));
    }
}
