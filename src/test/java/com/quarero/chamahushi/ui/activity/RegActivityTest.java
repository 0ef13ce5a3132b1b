/*
 * Covers phone registration: the SMS code button and its countdown, the order of validation on the
 * register button, a failed code request, a wrong code, and a successful sign-up that opens
 * profile completion. Each test gets a freshly set-up activity through the field below. Issued
 * codes are read back from the test backend.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.app.CMHSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

    /**
     * Built once per test, because JUnit creates a new instance for every test method, so no typed
     * text carries over between tests.
     */
    private final RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();

    private TextView getCode() {
        return reg.findViewById(R.id.tv_getCode);
    }

    @Test
    public void registerWithAnSmsCodeThenCompleteTheProfile() {
        String mobile = TestApp.newMobile();
        // Dropping the first digit leaves a number one digit short, which must keep the code
        // button disabled.
        type(reg, R.id.et_phone, mobile.substring(1));
        assertFalse(getCode().isEnabled());
        type(reg, R.id.et_phone, mobile);
        click(reg, R.id.tv_getCode);
        // A label ending in "s" means the countdown has started after the code request.
        TestApp.waitUntil(() -> getCode().getText().toString().endsWith("s"));
        assertFalse(getCode().isEnabled());
        // Idling 61 simulated seconds runs out the whole countdown. After that the label resets
        // and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", getCode().getText().toString());
        assertTrue(getCode().isEnabled());

        // Reads the code the backend issued for this number, so the form submits the real one.
        type(reg, R.id.et_code, TestApp.backend().smsCode(mobile, "1"));
        type(reg, R.id.et_pwd, "pw123");
        assertEquals("注册成功", toastAfter(() -> click(reg, R.id.btn_reg)));
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(PerfectInforActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("phone"));
        assertEquals(mobile, CMHSApplication.getInstances().getUserBean().getMobile());
        assertTrue(reg.isFinishing());
    }

    @Test
    public void emptyFieldsAreNamedInOrder() {
        // Each click names only the first empty field, in the order phone, code, password.
        assertEquals("请填写手机号码", toastAfter(() -> click(reg, R.id.btn_reg)));
        type(reg, R.id.et_phone, TestApp.newMobile());
        assertEquals("请填写验证码", toastAfter(() -> click(reg, R.id.btn_reg)));
        type(reg, R.id.et_code, "123456");
        assertEquals("请填写密码", toastAfter(() -> click(reg, R.id.btn_reg)));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        String mobile = TestApp.newMobile();
        type(reg, R.id.et_phone, mobile);
        TestApp.failNext("sms/send");
        assertEquals("服务器繁忙", TestApp.toastAfter(() -> click(reg, R.id.tv_getCode)));
        click(reg, R.id.tv_getCode);
        TestApp.waitUntil(() -> TestApp.backend().smsCode(mobile, "1") != null);
        // Picks a code that cannot match: if the real code is "000000" it uses "111111", otherwise
        // it uses "000000".
        String wrong = TestApp.backend().smsCode(mobile, "1").equals("000000") ? "111111" : "000000";
        type(reg, R.id.et_code, wrong);
        type(reg, R.id.et_pwd, "pw");
        assertEquals("验证码错误", toastAfter(() -> click(reg, R.id.btn_reg)));
        assertFalse(reg.isFinishing());
    }
}
