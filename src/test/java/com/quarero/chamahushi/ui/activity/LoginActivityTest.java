/*
 * Drives LoginActivity under Robolectric through its privacy agreement dialog and its login form,
 * and checks where each account state leads. Every test builds a fresh activity through start(),
 * and the agreement is read as the latest AlertDialog that Robolectric recorded. The login tests
 * first seed a user on the TestApp backend and type the credentials through logIn. They then wait
 * for the next started activity, dialog or toast, and check what ended up in
 * SharedPreferencesHelper and CMHSApplication. The agreement tests rely on the shadow dialog
 * registry, so ShadowDialog.reset has to run before a second start, or the old dialog would be
 * read as a new one.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * setup() runs create, start and resume, so anything the activity shows on startup, such as
     * the agreement, is already up when this returns.
     */
    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * This returns the newest recorded dialog, so it only means the agreement while no other
     * dialog has been shown since.
     */
    private AlertDialog agreement() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void agreeingClosesTheAgreementAndItIsNotAskedAgain() {
        LoginActivity login = start();
        assertTrue(agreement().isShowing());
        agreement().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button handler posts its dismissal to the main looper, and idling the looper runs it
        // before isShowing is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(agreement().isShowing());
        assertFalse(login.isFinishing());

        // With the recorded dialogs cleared, a null latest dialog after the second start proves
        // the agreement was not shown again, rather than finding the first one.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningTheAgreementLeavesAndAsksAgainNextTime() {
        LoginActivity login = start();
        agreement().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        // The test treats 0 under "privacy" as not agreed, which is what makes the next start ask
        // again.
        assertEquals(0, SharedPreferencesHelper.getInt("privacy"));
    }

    @Test
    public void theAgreementLinksOpenTheServiceAndPrivacyPages() {
        LoginActivity login = start();
        Spanned text = (Spanned) ((TextView) agreement().findViewById(R.id.tv_privacy)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The agreement text must carry exactly two clickable spans, in order: the service terms
        // first, then the privacy page.
        assertEquals(2, links.length);

        // onClick is given a null view, so neither span may use its view argument.
        links[0].onClick(null);
        assertPage(shadowOf(login).getNextStartedActivity(), ServiceActivity.class,
                "https://api.service.example/v1/register/agreement");
        links[1].onClick(null);
        assertPage(shadowOf(login).getNextStartedActivity(), PrivacyActivity.class,
                "https://api.service.example/v1/register/privacy");
    }

    /**
     * Besides the target class, this starts the target screen from the same intent and reads the
     * URL its WebView last loaded, so the page the screen derives from the intent is checked too.
     */
    private void assertPage(Intent intent, Class<?> screen, String url) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), intent)
                .setup().get().findViewById(R.id.wv_service);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    private LoginActivity logIn(String mobile, String password) {
        LoginActivity login = start();
        type(login, R.id.et_mobile, mobile);
        // With only the mobile typed, the button must still be disabled, so the form needs both
        // fields before it enables.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void aReviewedAccountIsSavedAndOpensTheMainScreen() {
        String mobile = TestApp.newMobile();
        // The last argument is the account state: 1 leads to MainActivity here, 0 and 10 lead to
        // the profile screen, and 2 and 11 lead to a dialog in the tests below.
        TestApp.backend().addUser(mobile, "secret1", "张三", 1);
        LoginActivity login = logIn(mobile, "secret1");
        Intent next = TestApp.waitForStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The stored login info contains the mobile, and the application holds the parsed user
        // bean with its name.
        assertTrue(SharedPreferencesHelper.getLoginInfo().contains(mobile));
        assertEquals("张三", CMHSApplication.getInstances().getUserBean().getName());
    }

    @Test
    public void unfinishedOrRejectedProfilesGoToCompleteTheProfile() {
        // Each state gets a fresh mobile, so every pass logs in as a separate backend user.
        for (int state : new int[]{0, 10}) {
            String mobile = TestApp.newMobile();
            TestApp.backend().addUser(mobile, "pw", "", state);
            LoginActivity login = logIn(mobile, "pw");
            Intent next = TestApp.waitForStarted(login);
            assertEquals(PerfectInforActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(mobile, next.getStringExtra("phone"));
            // Unlike a state 1 account, the login screen is not finished.
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void disabledAndPendingAccountsShowTheirDialog() {
        String[] messages = {"帐号状态不正确，请联系管理员", "信息审核中，请耐心等待"};
        int[] states = {2, 11};
        for (int i = 0; i < 2; i++) {
            String mobile = TestApp.newMobile();
            TestApp.backend().addUser(mobile, "pw", "", states[i]);
            // The reset is done on each pass so that the wait below cannot be met by the previous
            // pass's dialog.
            ShadowDialog.reset();
            LoginActivity login = logIn(mobile, "pw");
            // The agreement from start() is still the latest dialog until the state dialog
            // appears, so the wait looks for the tv_txt view rather than for any dialog.
            TestApp.waitUntil(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.findViewById(R.id.tv_txt) != null;
            });
            assertEquals(messages[i], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_txt)).getText().toString());
            // Neither state may start another screen.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        String mobile = TestApp.newMobile();
        TestApp.backend().addUser(mobile, "right", "", 1);
        // toastAfter runs the login and returns the toast that follows, here the server's message
        // for a bad password.
        String toast = TestApp.toastAfter(() -> logIn(mobile, "wrong"));
        assertEquals("手机号或密码错误", toast);
        // A failed login leaves the stored login info empty.
        assertEquals("", SharedPreferencesHelper.getLoginInfo());
    }
}
