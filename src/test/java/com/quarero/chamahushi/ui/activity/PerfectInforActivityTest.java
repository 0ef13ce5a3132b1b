/*
 * Drives the profile-completion screen that a newly registered mobile number reaches, under
 * Robolectric. The open helper builds the screen from an intent and waits until the business-scope
 * labels exist, because the tests click and compare labels by index. The first test fills the form
 * in the order its validation toasts demand, then reads the login info saved in SharedPreferences.
 * The second names an existing company and follows the join dialog through to the review notice
 * shown at login. The third passes through RegTypeActivity and RegBusinessActivity first and
 * checks that the chosen scope carries over to the profile.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerfectInforActivityTest {

    /**
     * Returns only once lv_business has at least one child, so callers can index labels straight
     * away.
     */
    private PerfectInforActivity open(Intent intent) {
        PerfectInforActivity screen = Robolectric.buildActivity(PerfectInforActivity.class, intent).setup().get();
        LabelsView labels = screen.findViewById(R.id.lv_business);
        TestApp.waitUntil(() -> labels.getChildCount() > 0);
        return screen;
    }

    /**
     * Text of the i-th label view, read straight from the LabelsView's children, for comparison
     * with the tag name the server saved.
     */
    private String label(PerfectInforActivity screen, int i) {
        return ((TextView) ((LabelsView) screen.findViewById(R.id.lv_business)).getChildAt(i)).getText().toString();
    }

    @Test
    public void aNewUserCompletesTheProfileAndFoundsACompany() {
        UserBean user = Company.user("", 0);
        PerfectInforActivity screen = open(new Intent().putExtra("phone", user.getMobile()));
        // With only a phone extra in the intent, ll_title is expected to be hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_title).getVisibility());
        // The commit checks the name first and the address second, so each toast names the first
        // empty field.
        assertEquals("请填写联系人姓名", toastAfter(() -> click(screen, R.id.btn_commit)));
        type(screen, R.id.et_name, "赵六");
        assertEquals("请填写联系地址", toastAfter(() -> click(screen, R.id.btn_commit)));
        type(screen, R.id.et_address, "成都市武侯区");
        // The mobile number is appended so the company name can't match an existing one, which
        // would open the join dialog tested next.
        type(screen, R.id.et_com, "赵记牛业" + user.getMobile());
        ((LabelsView) screen.findViewById(R.id.lv_business)).getChildAt(1).performClick();
        click(screen, R.id.btn_commit);
        // Waiting for the screen to finish before reading preferences makes the saved login info
        // reflect the commit.
        TestApp.waitUntil(screen::isFinishing);

        UserBean saved = new Gson().fromJson(SharedPreferencesHelper.getLoginInfo(), UserBean.class);
        // The saved user keeps the registration token and gets state 1 and is_master 1 once the
        // company is created.
        assertEquals(1, saved.getState());
        assertEquals("赵六", saved.getName());
        assertEquals(1, saved.getIs_master());
        assertEquals("赵记牛业" + user.getMobile(), saved.getCp_name());
        // Tag 0 must be label 1, the one clicked above.
        assertEquals(label(screen, 1), saved.getTags().get(0).getName());
        assertEquals(user.getToken(), saved.getToken());
    }

    @Test
    public void namingAnExistingCompanyAsksToJoinItAndTheUserWaitsForReview() {
        UserBean founder = Company.founder("孙大");
        UserBean user = Company.user("", 0);
        PerfectInforActivity screen = open(new Intent().putExtra("phone", user.getMobile()));
        type(screen, R.id.et_name, "周七");
        type(screen, R.id.et_address, "重庆市");
        type(screen, R.id.et_com, founder.getCp_name());
        click(screen, R.id.btn_commit);
        // Waits for a dialog that contains tv_com, not just whatever dialog is latest.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_com) != null);
        Dialog join = ShadowDialog.getLatestDialog();
        assertEquals(founder.getCp_name(), text(join, R.id.tv_com));
        // The founder's two-character name shows with its second character masked, and the mobile
        // keeps digits 0–2 and 7 onward, so 13800001111 would read 138****1111.
        assertEquals("孙*", text(join, R.id.tv_name));
        assertEquals(founder.getMobile().substring(0, 3) + "****" + founder.getMobile().substring(7), text(join, R.id.tv_mobile));
        assertEquals("信息已提交审核，审核结果将通过短信发送到注册手机！",
                toastAfter(() -> join.findViewById(R.id.tv_join).performClick()));
        // Asking to join finishes the profile screen at once.
        assertTrue(screen.isFinishing());

        // Clears the recorded dialogs so the wait below can't match the join dialog.
        ShadowDialog.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, user.getMobile());
        type(login, R.id.et_pwd, "pw");
        click(login, R.id.btn_login);
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_txt) != null);
        // A pending join request stops login with this notice in tv_txt.
        assertEquals("信息审核中，请耐心等待", text(ShadowDialog.getLatestDialog(), R.id.tv_txt));
    }

    /**
     * Reads a TextView inside a dialog; an id the dialog lacks ends in a NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theTypeScreenHandsTheChosenScopeOnToTheProfile() {
        UserBean user = Company.user("", 0);
        RegTypeActivity regType = Robolectric.buildActivity(RegTypeActivity.class,
                new Intent().putExtra("phone", user.getMobile())).setup().get();
        assertEquals("用户" + user.getMobile() + ",请完善以下信息", ((TextView) regType.findViewById(R.id.tv_hint)).getText().toString());
        // Pressing next without a scope is refused.
        assertEquals("请选择经营范围", toastAfter(() -> click(regType, R.id.btn_next)));

        click(regType, R.id.ll_business);
        // The picker is started for a result; the test builds it from that same intent and later
        // hands its result back with receiveResult, because Robolectric doesn't run the round trip
        // itself.
        Intent pick = shadowOf(regType).getNextStartedActivityForResult().intent;
        RegBusinessActivity business = Robolectric.buildActivity(RegBusinessActivity.class, pick).setup().get();
        LabelsView labels = business.findViewById(R.id.lv_business);
        // More than two labels are needed so index 2 exists.
        TestApp.waitUntil(() -> labels.getChildCount() > 2);
        labels.getChildAt(2).performClick();
        String scope = ((TextView) labels.getChildAt(2)).getText().toString();
        click(business, R.id.btn_confirm);
        TestApp.waitUntil(business::isFinishing);
        shadowOf(regType).receiveResult(pick, shadowOf(business).getResultCode(), shadowOf(business).getResultIntent());
        assertEquals(scope, ((TextView) regType.findViewById(R.id.tv_business)).getText().toString());

        click(regType, R.id.ll_com);
        click(regType, R.id.btn_next);
        Intent next = shadowOf(regType).getNextStartedActivity();
        // After ll_com is tapped, the intent for the next screen carries type 3.
        assertEquals(3, next.getIntExtra("type", 0));
        PerfectInforActivity screen = open(next);
        // The scope chosen in RegBusinessActivity arrives preselected at the same label index.
        assertTrue(((LabelsView) screen.findViewById(R.id.lv_business)).getChildAt(2).isSelected());
        type(screen, R.id.et_name, "吴八");
        type(screen, R.id.et_address, "昆明市");
        click(screen, R.id.btn_commit);
        TestApp.waitUntil(screen::isFinishing);
        // No label was clicked on this screen, so the saved tag comes from that preselection.
        assertEquals(scope, new Gson().fromJson(SharedPreferencesHelper.getLoginInfo(), UserBean.class).getTags().get(0).getName());
    }
}
