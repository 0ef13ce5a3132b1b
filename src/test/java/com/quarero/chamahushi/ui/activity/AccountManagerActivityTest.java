package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.adapter.AccountManagerAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.AccountBean;
import com.quarero.chamahushi.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

    /**
     * Works on a row view or a window's decor view alike; the view must be a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.lv_found);
    }

    /** Waits for the list to hold this many rows and returns them as "name(state)". */
    private static List<String> rows(Activity screen, int count) {
        // The list fills from a server answer, so the count is awaited; an exact count also
        // rejects the rows of a list that has not reloaded yet.
        TestApp.waitUntil(() -> list(screen).getAdapter().getCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Rows come from the adapter with a null convertView, so they can be read whether or
            // not the ListView has laid them out.
            View row = list(screen).getAdapter().getView(i, null, list(screen));
            // Example: "何二" and "(待审核)" join into "何二(待审核)".
            rows.add(text(row, R.id.tv_name) + text(row, R.id.tv_state));
        }
        return rows;
    }

    /** Taps a row and opens the screen it starts. */
    private static <T extends Activity> T open(Activity screen, int position, Class<T> next) {
        // Clicks ll_root on a freshly built row, so it relies on getView attaching the row's click
        // listener.
        list(screen).getAdapter().getView(position, null, list(screen)).findViewById(R.id.ll_root).performClick();
        // getNextStartedActivity removes the intent it returns, so each open sees only the intent
        // its own tap started.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // Built with that intent, so the next screen gets the extras the row put in it.
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserts the question first, so the click below answers the intended dialog and not an
        // older one.
        assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.tv_txt));
        dialog.findViewById(R.id.tv_confim).performClick();
    }

    private static LoginActivity logIn(UserBean user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, user.getMobile());
        // Only fills in and clicks; callers wait for the result themselves, through waitForStarted
        // or a dialog.
        type(login, R.id.et_pwd, "pw");
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void aCompanyMasterSeesTheStaffUnderEachTab() {
        // No login follows, so the screens below run as whichever user these Company calls leave
        // current.
        UserBean founder = Company.founder("许一");
        UserBean waiting = Company.applicant(founder, "何二");
        UserBean enabled = Company.applicant(founder, "吕三");
        UserBean disabled = Company.applicant(founder, "施四");
        Company.setState(enabled, 1);
        Company.setState(disabled, 1);
        // Moving to state 1 before state 2 enables the account before disabling it, giving one
        // applicant per tab: untouched, 1 and 2.
        Company.setState(disabled, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ll_accountManager);
        AccountManagerActivity screen = Robolectric.buildActivity(AccountManagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The unfiltered list shows all three in the order they applied.
        assertEquals(Arrays.asList("何二(待审核)", "吕三(已启用)", "施四(已禁用)"), rows(screen, 3));
        click(screen, R.id.ntv_wait);
        assertEquals(Arrays.asList("何二(待审核)"), rows(screen, 1));
        click(screen, R.id.ntv_open);
        assertEquals(Arrays.asList("吕三(已启用)"), rows(screen, 1));
        click(screen, R.id.ntv_close);
        assertEquals(Arrays.asList("施四(已禁用)"), rows(screen, 1));

        // Staff have no account management.
        CMHSApplication.getInstances().setUserBean(enabled);
        // As a staff member, building the screen ends in a refusal toast, and MainActivity hides
        // the entry.
        assertEquals("只有企业创建者可以管理员工账号",
                toastAfter(() -> Robolectric.buildActivity(AccountManagerActivity.class).setup()));
        MainActivity staff = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, staff.findViewById(R.id.ll_accountManager).getVisibility());
    }

    @Test
    public void anApprovedMemberLogsInAndAReturnedOneSeesTheRejection() {
        UserBean founder = Company.founder("金一");
        UserBean approved = Company.applicant(founder, "金二");
        UserBean returned = Company.applicant(founder, "金三");
        ActivityController<AccountManagerActivity> c = Robolectric.buildActivity(AccountManagerActivity.class).setup();
        // Both applications must be listed before rows 0 and 1 can be tapped.
        rows(c.get(), 2);
        AuditActivity audit = open(c.get(), 0, AuditActivity.class);
        assertEquals("金二", text(audit.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(approved.getMobile(), text(audit.getWindow().getDecorView(), R.id.tv_username));
        click(audit, R.id.tv_join);
        confirm("是否确认通过审核？");
        TestApp.waitUntil(audit::isFinishing);
        // Row 1 is still 金三 because the list has not reloaded since the approval.
        AuditActivity back = open(c.get(), 1, AuditActivity.class);
        click(back, R.id.tv_cancel);
        confirm("是否确认退回审核？");
        TestApp.waitUntil(back::isFinishing);
        // pause and resume make the screen reload. The returned applicant drops out of the list,
        // and only the approved one remains, now enabled.
        c.pause().resume();
        assertEquals(Arrays.asList("金二(已启用)"), rows(c.get(), 1));

        // A request already decided is not decided again.
        AuditActivity again = Robolectric.buildActivity(AuditActivity.class, back.getIntent()).setup().get();
        // Reopens 金三 with the earlier intent; the server rejects a second decision on the same
        // account.
        click(again, R.id.tv_join);
        assertEquals("账号状态不正确", toastAfter(() -> confirm("是否确认通过审核？")));

        // An approved member reaches MainActivity, while a returned one is sent to
        // PerfectInforActivity with the rejection hint shown.
        assertEquals(MainActivity.class.getName(), TestApp.waitForStarted(logIn(approved)).getComponent().getClassName());
        Intent next = TestApp.waitForStarted(logIn(returned));
        PerfectInforActivity profile = Robolectric.buildActivity(PerfectInforActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_title).getVisibility());
        assertEquals(profile.getString(R.string.rejected), text(profile.getWindow().getDecorView(), R.id.tv_hint));
    }

    @Test
    public void aStaffAccountIsDisabledAndEnabledAgain() {
        UserBean founder = Company.founder("孔一");
        UserBean member = Company.applicant(founder, "孔二");
        Company.setState(member, 1);
        ActivityController<AccountManagerActivity> c = Robolectric.buildActivity(AccountManagerActivity.class).setup();
        rows(c.get(), 1);
        // Each round toggles the account once: the first disables it, the second enables it again.
        for (String state : new String[]{"孔二(已禁用)", "孔二(已启用)"}) {
            ManagerUserActivity manage = open(c.get(), 0, ManagerUserActivity.class);
            assertEquals(member.getMobile(), text(manage.getWindow().getDecorView(), R.id.tv_username));
            // tb_username flips the account state, and tv_confim sends the change and closes the
            // screen.
            click(manage, R.id.tb_username);
            click(manage, R.id.tv_confim);
            TestApp.waitUntil(manage::isFinishing);
            c.pause().resume();
            // The list is told at once that its rows were cleared for the reload.
            assertEquals(list(c.get()).getAdapter().getCount(), list(c.get()).getCount());
            assertEquals(Arrays.asList(state), rows(c.get(), 1));
            if (state.endsWith("(已禁用)")) {
                // Reset so that the wait below sees only dialogs opened by this login.
                ShadowDialog.reset();
                LoginActivity login = logIn(member);
                // Waits for a dialog that has tv_txt, skipping any dialog without one that appears
                // first.
                TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_txt) != null);
                assertEquals("帐号状态不正确，请联系管理员", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_txt));
                // Restores the founder as the current user before the next round reopens the
                // management screen.
                CMHSApplication.getInstances().setUserBean(founder);
            }
        }
        // Once re-enabled, the same member logs in and reaches MainActivity.
        assertTrue(TestApp.waitForStarted(logIn(member)).getComponent().getClassName().endsWith("MainActivity"));
    }

    @Test
    public void anAccountWithoutAFullJoinTimeIsListedWithoutADate() {
        // One account has a created_at that holds only a date with no time of day; the other has
        // no created_at and a state of 11, which no tab above uses. Both rows must still show
        // their name and an empty date.
        List<AccountBean> accounts = new Gson().fromJson("[{\"name\":\"贾一\",\"state\":1,\"created_at\":\"2024-05-01\"},"
                + "{\"name\":\"贾二\",\"state\":11}]", new TypeToken<List<AccountBean>>() {
        }.getType());
        AccountManagerAdapter adapter = new AccountManagerAdapter(RuntimeEnvironment.getApplication(), accounts);
        for (int i = 0; i < 2; i++) {
            // A null parent is enough for the adapter to build the row here.
            View row = adapter.getView(i, null, null);
            assertEquals(accounts.get(i).getName(), text(row, R.id.tv_name));
            assertEquals("", text(row, R.id.tv_date));
        }
    }
}
