/*
 * Robolectric tests of the password reset flow. ForgetActivity checks an SMS code for a mobile
 * seeded straight into the test backend and hands the mobile to SetPasswordActivity. A login with
 * the new password must then reach MainActivity. The second test shows that a wrong code is
 * refused, and that SetPasswordActivity refuses a reset for a mobile whose code was never checked,
 * even when the mobile extra is present.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        String mobile = TestApp.newMobile();
        // The account is seeded directly in the backend with the password "old", so only the reset
        // can make "new1" work.
        TestApp.backend().addUser(mobile, "old", "李四", 1);
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.et_phone, mobile);
        // The first send fails with the toast, and the second tap actually sends a code.
        TestApp.failNext("sms/send");
        assertEquals("服务器繁忙", TestApp.toastAfter(() -> click(forget, R.id.tv_getCode)));
        click(forget, R.id.tv_getCode);
        // Waits until the backend has recorded a code for this mobile under the key "2", then
        // types that exact code.
        TestApp.waitUntil(() -> TestApp.backend().smsCode(mobile, "2") != null);
        type(forget, R.id.et_code, TestApp.backend().smsCode(mobile, "2"));
        click(forget, R.id.btn_next);
        // A passed check starts the next screen with the mobile as an extra and finishes the
        // forget screen.
        Intent next = TestApp.waitForStarted(forget);
        assertEquals(mobile, next.getStringExtra("mobile"));
        assertTrue(forget.isFinishing());

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        // The checks run in order: empty new password, empty repeat, mismatch, then success. Each
        // step fills one more field so the next toast can be reached.
        assertEquals("请输入新密码", toastAfter(() -> click(set, R.id.btn_commit)));
        type(set, R.id.et_newPwd, "new1");
        assertEquals("请再输入一次新密码", toastAfter(() -> click(set, R.id.btn_commit)));
        type(set, R.id.et_rePwd, "new2");
        assertEquals("两次密码不一致", toastAfter(() -> click(set, R.id.btn_commit)));
        type(set, R.id.et_rePwd, "new1");
        assertEquals("修改成功", toastAfter(() -> click(set, R.id.btn_commit)));
        assertTrue(set.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pwd, "new1");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), TestApp.waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheResetNeedsACheckedCode() {
        String mobile = TestApp.newMobile();
        TestApp.backend().addUser(mobile, "old", "", 1);
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.et_phone, mobile);
        // No code was requested for this mobile in this test, so any entry must be refused.
        type(forget, R.id.et_code, "999999x");
        assertEquals("验证码错误", toastAfter(() -> click(forget, R.id.btn_next)));

        // Opens the reset screen directly with the mobile extra, skipping a successful code check,
        // to show the server still refuses the change.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent().putExtra("mobile", mobile)).setup().get();
        type(set, R.id.et_newPwd, "x");
        type(set, R.id.et_rePwd, "x");
        assertEquals("请先验证手机号", toastAfter(() -> click(set, R.id.btn_commit)));
    }
}
