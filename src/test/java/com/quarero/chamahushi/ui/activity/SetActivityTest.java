/*
 * Walks the settings screen and the screens it opens: password change, company certification
 * change, logout, the hotline and the about page. Helpers read a TextView by id and follow the
 * last started intent into a set-up activity, checking its class first. Certification pictures are
 * fed in through a faked picker result. A company founder and a member are built through Company.
 * Logout is checked against both SharedPreferencesHelper and the app's config preferences.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    /**
     * Reads a TextView on the screen by id. If the id belongs to another kind of view, the cast
     * fails.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the last started intent targets the given class, then builds and sets up that
     * activity with the same intent so its extras reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void thePasswordIsChangedWithTheOldOneAndTheNewOneTwice() {
        UserBean user = TestApp.login("蒋一");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(set, R.id.ll_resetPwd);
        RePasswordActivity pwd = next(set, RePasswordActivity.class);
        type(pwd, R.id.et_oldPwd, "wrong");
        type(pwd, R.id.et_newPwd, "new-pw");
        // With the repeat field empty, and then with a repeat that differs, commit stays disabled;
        // only matching new passwords enable it.
        assertFalse(pwd.findViewById(R.id.btn_commit).isEnabled());
        type(pwd, R.id.et_rePwd, "new-pw2");
        assertFalse(pwd.findViewById(R.id.btn_commit).isEnabled());
        type(pwd, R.id.et_rePwd, "new-pw");
        assertEquals("旧密码错误", toastAfter(() -> click(pwd, R.id.btn_commit)));
        // The server accepts "123456" as the old password, so the change goes through.
        type(pwd, R.id.et_oldPwd, "123456");
        assertEquals("修改成功", toastAfter(() -> click(pwd, R.id.btn_commit)));
        assertTrue(pwd.isFinishing());
        // The saved login must keep the same token and name after the change, so the user stays
        // signed in.
        UserBean saved = new Gson().fromJson(SharedPreferencesHelper.getLoginInfo(), UserBean.class);
        assertEquals(user.getToken(), saved.getToken());
        assertEquals("蒋一", saved.getName());

        // Logging in with the new password and reaching the main screen shows the server stored
        // it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, user.getMobile());
        type(login, R.id.et_pwd, "new-pw");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), TestApp.waitForStarted(login).getComponent().getClassName());
    }

    /**
     * Taps an image slot, chooses the dialog's R.id.phone option, and answers the resulting
     * for-result intent with a generated JPEG in the cache directory. The slot's tag becoming
     * non-null marks the upload as finished.
     */
    private static void upload(UpdataCpActivity screen, int id) throws Exception {
        click(screen, id);
        ShadowDialog.getLatestDialog().findViewById(R.id.phone).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File picture = Company.picture(new File(screen.getCacheDir(), "certificate.jpg"));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestApp.waitUntil(() -> screen.findViewById(id).getTag() != null);
    }

    @Test
    public void aCertificationChangeNeedsTheNameAndAllThreePictures() throws Exception {
        UserBean user = TestApp.login("沈二");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(set, R.id.ll_updataup);
        UpdataCpActivity cp = next(set, UpdataCpActivity.class);
        assertEquals("请填写企业名称", toastAfter(() -> click(cp, R.id.btn_commit)));
        // Appending the mobile number keeps the company name distinct for each logged-in user.
        type(cp, R.id.et_com, "沈记冻品" + user.getMobile());
        assertEquals("请上传营业执照", toastAfter(() -> click(cp, R.id.btn_commit)));
        upload(cp, R.id.iv_license);
        // Commit names the first missing item, in the order name, licence, ID front, ID back.
        assertEquals("请上传身份证正面", toastAfter(() -> click(cp, R.id.btn_commit)));
        upload(cp, R.id.iv_positive);
        assertEquals("请上传身份证背", toastAfter(() -> click(cp, R.id.btn_commit)));
        upload(cp, R.id.iv_reverse);
        click(cp, R.id.btn_commit);
        // Submission is asynchronous, so the test polls until the latest dialog contains tv_txt.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_txt) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("信息已提交等待平台业务管理员审核，审核结果将通过短信发送到注册手机！",
                ((TextView) done.findViewById(R.id.tv_txt)).getText().toString());
        done.findViewById(R.id.tv_confim).performClick();
        assertTrue(cp.isFinishing());
        // Company.myInfo reads the company name back, showing that the change took effect.
        assertEquals("沈记冻品" + user.getMobile(), Company.myInfo().getCp_name());

        // A staff member may not change the company's certification.
        UserBean founder = Company.founder("韩三");
        UserBean member = Company.applicant(founder, "杨四");
        Company.setState(member, 1);
        // Switching the application's current user to the member makes the screen built next act
        // for them.
        CMHSApplication.getInstances().setUserBean(member);
        UpdataCpActivity staff = Robolectric.buildActivity(UpdataCpActivity.class).setup().get();
        type(staff, R.id.et_com, "杨记" + member.getMobile());
        for (int id : new int[]{R.id.iv_license, R.id.iv_positive, R.id.iv_reverse}) upload(staff, id);
        assertEquals("只有企业创建者可以变更认证", toastAfter(() -> click(staff, R.id.btn_commit)));
        assertFalse(staff.isFinishing());
    }

    @Test
    public void loggingOutClearsTheSavedLoginAndLeadsToTheLoginScreen() {
        UserBean user = TestApp.login("秦五");
        SharedPreferencesHelper.saveLoginInfo(new Gson().toJson(user));
        // Also stores the token under loginToken in the config preferences, so the test can show
        // that logout clears both stores.
        CMHSApplication.getInstances().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("loginToken", user.getRong_token()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ll_set);
        SetActivity set = next(main, SetActivity.class);
        click(set, R.id.tv_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否确认退出？", ((TextView) confirm.findViewById(R.id.tv_txt)).getText().toString());
        confirm.findViewById(R.id.tv_confim).performClick();
        // Confirming closes both the main and the settings screens, and login is started from
        // settings.
        assertTrue(main.isFinishing());
        assertTrue(set.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPreferencesHelper.getLoginInfo());
        assertEquals("", CMHSApplication.getInstances().getSharedPreferences("config", Context.MODE_PRIVATE).getString("loginToken", ""));

        // With both stores empty, the splash opens login after two seconds instead of main.
        SpashActivity splash = Robolectric.buildActivity(SpashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsDialTheHotlineAndShowTheVersionAndTheAboutScreen() {
        TestApp.login("尤六");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The version label must read the same on settings and on the about screen.
        assertEquals("V1.0", text(set, R.id.tv_version));
        click(set, R.id.ll_call);
        Intent dial = shadowOf(set).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call by
        // itself.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-5550100", dial.getData().toString());
        click(set, R.id.ll_about);
        AboutActivity about = next(set, AboutActivity.class);
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertEquals("V1.0", text(about, R.id.tv_version));
    }
}
