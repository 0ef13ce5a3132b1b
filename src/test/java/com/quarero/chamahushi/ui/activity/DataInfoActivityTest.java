/*
 * Robolectric tests that drive the contact profile screen against the test backend. Each test logs
 * users in through TestApp, makes them contacts, opens DataInfoActivity for one of them, and
 * checks what the screen shows and which Intent each tap starts. The static helpers open a profile
 * and wait for its name to load, tap a view and return the Intent it started, read the contact's
 * info through the app's own request, and ask the IM client whether the private conversation is
 * pinned. One test follows the SMS code from the profile into the statistics-grant screen and the
 * reported-users list, including failed reloads and deletion. Another checks that a profile whose
 * load failed starts only the orders screen.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.type;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.befriend;
import static com.quarero.chamahushi.TestApp.call;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.row;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A contact's profile and its actions; the data-statistics grants. */
@RunWith(RobolectricTestRunner.class)
public class DataInfoActivityTest {

    /**
     * Builds the profile with the user's id as the "id" extra. It then blocks until tv_name shows
     * the user's name, so callers assert only after the profile request has come back.
     */
    private static DataInfoActivity profile(UserBean user) {
        DataInfoActivity screen = Robolectric.buildActivity(DataInfoActivity.class,
                new Intent().putExtra("id", user.getId())).setup().get();
        waitUntil(() -> text(screen.getWindow().getDecorView(), R.id.tv_name).equals(user.getName()));
        return screen;
    }

    /**
     * Robolectric's getNextStartedActivity takes the Intent off the shadow's queue, so consecutive
     * calls each see only the Intent of their own tap, or null if the tap started nothing.
     */
    private static Intent next(DataInfoActivity screen, int id) {
        click(screen, id);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Reads the contact's info straight from the server and parses the raw JSON into InfoBean, so
     * the test checks what was stored rather than what the screen shows.
     */
    private static InfoBean info(UserBean user) {
        return new Gson().fromJson(call(cb -> HttpRequestHelper.info(user.getId(), cb)), InfoBean.class);
    }

    private static boolean pinned(UserBean user) {
        // A one-element array lets the anonymous callback hand its result back, since it cannot
        // assign a local variable.
        Conversation[] c = new Conversation[1];
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, user.getId() + "",
                new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        c[0] = conversation;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        // If the callback takes the onError path, c[0] stays null and the wait goes on until
        // waitUntil gives up.
        waitUntil(() -> c[0] != null);
        return c[0].isTop();
    }

    @Test
    public void aContactsProfileShowsThemAndLeadsToChatCallOrdersAndAvatar() {
        UserBean me = TestApp.login("Ma");
        UserBean liu = TestApp.login("Liu");
        // The post made here is the text that tv_content must show on the contact's profile below.
        call(cb -> HttpRequestHelper.discovery("出售牛肉", "买卖", "[]", cb));
        befriend(liu, me);
        // Connects the IM client as the viewer before the profile opens, because the pin toggle at
        // the end is checked through the IM client's conversation store.
        TestApp.connectIm(me);
        DataInfoActivity screen = profile(liu);
        View page = screen.getWindow().getDecorView();
        String mobile = liu.getMobile();
        // The mobile is masked as its first three digits, four stars, then everything from index
        // 7. For example, 13812345678 becomes 138****5678.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(page, R.id.tv_mobile));
        assertEquals("0", text(page, R.id.tv_num));
        assertEquals("出售牛肉", text(page, R.id.tv_content));
        assertEquals(View.GONE, page.findViewById(R.id.iv_pic).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv_zhuchang).getVisibility());

        // The chat Intent carries the contact's id and name as the targetId and title query
        // parameters of its data URI.
        Intent chat = next(screen, R.id.btn_chat);
        assertEquals(liu.getId() + "", chat.getData().getQueryParameter("targetId"));
        assertEquals("Liu", chat.getData().getQueryParameter("title"));
        // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in, so the
        // screen needs no call permission.
        Intent dial = next(screen, R.id.ll_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + mobile, dial.getDataString());
        Intent posts = next(screen, R.id.ll_new);
        assertEquals(PeopleFoundActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(liu.getId() + "", posts.getStringExtra("id"));
        Intent orders = next(screen, R.id.ll_order);
        assertEquals(OrderManagerUserActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(liu.getId() + "", orders.getStringExtra("id"));
        assertEquals(ShowImageActivity.class.getName(), next(screen, R.id.civ_head).getComponent().getClassName());

        // Each tap flips the pin on the private conversation, and each state is awaited before the
        // next tap.
        click(screen, R.id.setting_top);
        waitUntil(() -> pinned(liu));
        click(screen, R.id.setting_top);
        waitUntil(() -> !pinned(liu));
    }

    @Test
    public void aContactWithSeveralNumbersIsCalledOnThePickedOne() {
        UserBean me = TestApp.login("Ma");
        UserBean zhu = TestApp.login("Zhu");
        // The extra number is added to the account logged in last, so the contact ends up with two
        // numbers and the call tap opens a picker instead of dialing.
        String extra = TestApp.newMobile();
        call(cb -> HttpRequestHelper.addMobile(extra, cb));
        befriend(zhu, me);
        DataInfoActivity screen = profile(zhu);
        click(screen, R.id.ll_call);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView numbers = picker.getWindow().findViewById(R.id.lv_phone);
        assertEquals(2, numbers.getAdapter().getCount());
        // The first row is the account's own mobile and the second is the added one. Tapping the
        // second must dial the added number.
        assertEquals(zhu.getMobile(), text(row(numbers, 0), R.id.tv_mobile));
        row(numbers, 1).findViewById(R.id.tv_mobile).performClick();
        assertEquals("tel:" + extra, shadowOf(screen).getNextStartedActivity().getDataString());
        // Cancel must dismiss the picker without dialing again.
        picker.getWindow().findViewById(R.id.rl_cancel).performClick();
        assertTrue(!picker.isShowing());
    }

    @Test
    public void hidingAUserIsKeptUntilShownAgain() {
        UserBean me = TestApp.login("Ma");
        UserBean he = TestApp.login("He");
        befriend(he, me);
        DataInfoActivity screen = profile(he);
        click(screen, R.id.tb_dynamic);
        // The toggle's request runs behind the loading dialog, so the test waits for it to close
        // before reading the server's on_off value back.
        waitUntil(() -> !screen.loading_dialog.isShowing());
        assertEquals(1, info(he).getOn_off());
        click(screen, R.id.tb_dynamic);
        waitUntil(() -> !screen.loading_dialog.isShowing());
        assertEquals(0, info(he).getOn_off());
        // Hiding the contact and showing them again leaves the contact relation in place.
        assertEquals(1, info(he).getIs_friend());
    }

    @Test
    public void theContactsSmsCodeGrantsTheirStatisticsUntilDeleted() {
        UserBean me = TestApp.login("Ma");
        UserBean sun = TestApp.login("Sun");
        befriend(sun, me);
        Intent intent = next(profile(sun), R.id.ll_data);
        ApplyDataInfoActivity apply = Robolectric.buildActivity(ApplyDataInfoActivity.class, intent).setup().get();
        // The hint holds the contact's mobile from index 7 on, which is the last four digits of an
        // 11-digit number.
        assertTrue(text(apply.getWindow().getDecorView(), R.id.tv_topHint).contains(sun.getMobile().substring(7)));
        // Makes the first code request fail, so the first tap must show the failure toast and only
        // the second tap gets a code sent.
        TestApp.failNext("sms/send");
        assertEquals("服务器繁忙", toastAfter(() -> click(apply, R.id.tv_getCode)));
        click(apply, R.id.tv_getCode);
        waitUntil(() -> TestApp.backend().smsCode(sun.getMobile(), "4") != null);
        String code = TestApp.backend().smsCode(sun.getMobile(), "4");
        // Chooses a code that surely differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(apply, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(() -> click(apply, R.id.btn_confim)));
        type(apply, R.id.et_code, code);
        assertEquals("验证成功", toastAfter(() -> click(apply, R.id.btn_confim)));
        // A successful check moves straight on to ReportUsersActivity.
        Intent reports = shadowOf(apply).getNextStartedActivity();
        assertEquals(ReportUsersActivity.class.getName(), reports.getComponent().getClassName());

        // The controller is kept so pause and resume can force the list to reload from the server.
        ActivityController<ReportUsersActivity> controller = Robolectric.buildActivity(ReportUsersActivity.class, reports).setup();
        ReportUsersActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.mListView);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // A reload that fails leaves the list view with no row of the emptied list.
        TestApp.failNext("my/reportUsers");
        assertEquals("服务器繁忙", toastAfter(() -> controller.pause().resume()));
        assertEquals(0, list.getCount());
        controller.pause().resume();
        waitUntil(() -> list.getCount() == 1);
        assertEquals("Sun", text(row(list, 0), R.id.tv_name));
        // Tapping a row opens that user's profile with the id as an int extra.
        row(list, 0).findViewById(R.id.ll_root).performClick();
        assertEquals(sun.getId(), shadowOf(screen).getNextStartedActivity().getIntExtra("id", -1));
        // Delete asks for confirmation first. The reload that follows the confirm is set to fail
        // before the confirm is tapped.
        row(list, 0).findViewById(R.id.btn_del).performClick();
        TestApp.failNext("my/reportUsers");
        // The old dialog is kept so the wait below passes only once a new loading dialog has been
        // made and closed, not on the one already hidden.
        Dialog loading = screen.loading_dialog;
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confim).performClick();
        waitUntil(() -> screen.loading_dialog != loading && !screen.loading_dialog.isShowing());
        assertTrue(ShadowToast.showedToast("删除成功"));
        // The deleted row is gone from the list even though the reload after deletion failed.
        assertEquals(0, list.getCount());
        controller.pause().resume();
        waitUntil(() -> !screen.loading_dialog.isShowing());
        // A later successful reload also comes back empty, which shows the deletion was stored on
        // the server.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aProfileThatFailedToLoadOpensNothingButTheOrders() {
        UserBean wu = TestApp.login("Wu");
        // The viewer is the account logged in last, and the profile being opened belongs to the
        // first.
        TestApp.login("Ma");
        TestApp.failNext("contact/info");
        ActivityController<DataInfoActivity> controller = Robolectric.buildActivity(DataInfoActivity.class,
                new Intent().putExtra("id", wu.getId()));
        assertEquals("服务器繁忙", toastAfter(controller::setup));
        DataInfoActivity screen = controller.get();
        // With no profile data loaded, every one of these taps must start nothing.
        for (int id : new int[]{R.id.btn_chat, R.id.ll_call, R.id.btn_offer, R.id.ll_new, R.id.ll_data, R.id.civ_head}) {
            click(screen, id);
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The orders tap still works, using only the id taken from the launching Intent.
        assertEquals(wu.getId() + "", next(screen, R.id.ll_order).getStringExtra("id"));
    }
}
