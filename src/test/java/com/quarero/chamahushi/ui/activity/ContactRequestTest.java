/*
 * Exercises the contact-request flow between two logged-in users. A user is found by phone, the
 * request is sent with a note, and the recipient sees it among new contacts and approves it on the
 * verify screen. After approval, neither user can ask the other again. The static helpers are
 * shared with the other tests: they build list rows, read text views, wait for an error dialog and
 * send requests. Which user is current decides which side each screen and request acts for, so the
 * order of login and as calls matters.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.NewContactBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Consumer;

import static com.quarero.chamahushi.TestApp.as;
import static com.quarero.chamahushi.TestApp.call;
import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.type;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One user's request reaches the other, whose approval makes them contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactRequestTest {

    /** Row i of a list, built by its adapter. */
    static View row(ListView list, int i) {
        // Passing a null convertView makes the adapter inflate a fresh row, so calling this again
        // after a reload shows the current data.
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(i, null, list);
    }

    static String text(View parent, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the GeneralDialog a failure opens and returns its text. */
    static String dialogText() {
        // Requests finish asynchronously, so this polls until the latest dialog is showing and has
        // a tv_txt view.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_txt) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_txt)).getText().toString();
    }

    /** Opens the add screen for the user and sends the request with the note. */
    static AddAddressBookActivity sendRequest(Intent intent, String note) {
        // setup runs the activity through create, start and resume, so the user from the intent is
        // bound before the tap.
        AddAddressBookActivity add = Robolectric.buildActivity(AddAddressBookActivity.class, intent).setup().get();
        confirmNote(add, note);
        return add;
    }

    /** Taps 添加 and sends the note. */
    static void confirmNote(Activity screen, String note) {
        click(screen, R.id.btn_add);
        // The dialog opened by the add tap is taken to be the latest one, and the note is typed
        // into it before confirming.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_note)).setText(note);
        dialog.findViewById(R.id.tv_confim).performClick();
    }

    /** Makes two users contacts of each other: a asks, b approves (b stays the current user). */
    static void befriend(UserBean a, UserBean b) {
        as(a);
        // a sends b a request with an empty note.
        call(cb -> HttpRequestHelper.contact(b.getId() + "", "", cb));
        as(b);
        // Switching to b makes the new-contacts list b's incoming requests.
        List<NewContactBean> requests = new Gson().fromJson(call(HttpRequestHelper::newcontacts),
                new TypeToken<List<NewContactBean>>() {
                }.getType());
        // Approves the first request, which assumes b has only the one from a pending; "1" is the
        // approve value, and an empty JSON object is the expected success reply.
        assertEquals("{}", call(cb -> HttpRequestHelper.audit(requests.get(0).getId() + "", "1", cb)));
    }

    @Test
    public void aRequestFoundByPhoneIsApprovedAndMakesBothContacts() {
        UserBean li = TestApp.login("李四");
        // Logging in as Zhang last leaves Zhang as the current user, who sends the request.
        UserBean zhang = TestApp.login("张三");

        AddContact2Activity search = Robolectric.buildActivity(AddContact2Activity.class).setup().get();
        type(search, R.id.et_phone, li.getMobile());
        click(search, R.id.ll_search);
        ListView found = search.findViewById(R.id.lv_contact);
        waitUntil(() -> found.getAdapter().getCount() == 1);
        View user = row(found, 0);
        assertEquals("李四", text(user, R.id.tv_name));
        user.findViewById(R.id.ll_root).performClick();
        Intent addIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(AddAddressBookActivity.class.getName(), addIntent.getComponent().getClassName());

        String toast = toastAfter(() -> {
            AddAddressBookActivity add = sendRequest(addIntent, "我是张三");
            // The phone shown is masked, keeping the first three and last four digits; for
            // example, 13812345678 becomes 138****5678.
            assertEquals(li.getMobile().substring(0, 3) + "****" + li.getMobile().substring(7), text(add.getWindow().getDecorView(), R.id.tv_phone));
        });
        assertEquals("消息已发送，对方验证通过后，即可加入通讯录", toast);
        // Sending the request also finishes the search screen it came from.
        assertTrue(search.isFinishing());

        as(li);
        ActivityController<NewContactActivity> screen = Robolectric.buildActivity(NewContactActivity.class).setup();
        NewContactActivity requests = screen.get();
        ListView list = requests.findViewById(R.id.lv_newcontact);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View request = row(list, 0);
        assertEquals("张三", text(request, R.id.tv_name));
        assertEquals("我是张三", text(request, R.id.tv_remark));
        // An unanswered request shows the view label.
        assertEquals("查看", text(request, R.id.tv_state));
        request.findViewById(R.id.ll_root).performClick();
        Intent verify = shadowOf(requests).getNextStartedActivity();
        // The verify screen receives the sender's id, not the recipient's.
        assertEquals(zhang.getId(), verify.getIntExtra("id", -1));

        DetaInfoVerActivity ver = Robolectric.buildActivity(DetaInfoVerActivity.class, verify).setup().get();
        waitUntil(() -> text(ver.getWindow().getDecorView(), R.id.tv_name).equals("张三"));
        assertEquals("我是张三", text(ver.getWindow().getDecorView(), R.id.tv_remark));
        assertEquals("验证通过", toastAfter(() -> click(ver, R.id.btn_pass)));
        Intent profile = shadowOf(ver).getNextStartedActivity();
        assertEquals(DataInfoActivity.class.getName(), profile.getComponent().getClassName());
        // After approval, the sender's profile is opened with the same id.
        assertEquals(zhang.getId(), profile.getIntExtra("id", -1));

        // Pausing and resuming makes the list reload, so the row now shows the added label.
        screen.pause().resume();
        waitUntil(() -> text(row(list, 0), R.id.tv_state).equals("已添加"));

        // Contacts of each other: neither may ask again.
        sendRequest(new Intent().putExtra("userBean", zhang), "");
        assertEquals("对方已经是您的联系人", dialogText());
        as(zhang);
        sendRequest(new Intent().putExtra("userBean", li), "");
        assertEquals("对方已经是您的联系人", dialogText());
    }

    /**
     * A repeated request to someone who has not yet answered, and a request to oneself, are both
     * refused with a dialog. The second add screen stays open.
     */
    @Test
    public void aSecondPendingRequestAndOneToMyselfAreRefused() {
        UserBean wang = TestApp.login("王五");
        UserBean zhao = TestApp.login("赵六");
        assertEquals("消息已发送，对方验证通过后，即可加入通讯录",
                toastAfter(() -> sendRequest(new Intent().putExtra("userBean", wang), "你好")));
        AddAddressBookActivity again = sendRequest(new Intent().putExtra("userBean", wang), "你好");
        assertEquals("已发送过申请，请等待对方验证", dialogText());
        assertTrue(!again.isFinishing());
        // Zhao logged in last and is the current user, so this request targets oneself.
        sendRequest(new Intent().putExtra("userBean", zhao), "");
        assertEquals("不能添加自己为联系人", dialogText());
    }

    /**
     * When the sender's details fail to load, the verify screen shows a toast and its head picture
     * opens nothing. Approval still works, using the id from the intent.
     */
    @Test
    public void aRequestIsApprovedWhenTheSendersDetailsFailedToLoad() {
        UserBean wu = TestApp.login("吴九");
        UserBean zhou = TestApp.login("周八");
        call(cb -> HttpRequestHelper.contact(wu.getId() + "", "", cb));
        as(wu);
        NewContactActivity requests = Robolectric.buildActivity(NewContactActivity.class).setup().get();
        ListView list = requests.findViewById(R.id.lv_newcontact);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.ll_root).performClick();
        // The failure is armed only after the list has loaded, so just the verify screen's own
        // details request fails.
        TestApp.failNext("contact/info");
        ActivityController<DetaInfoVerActivity> ver = Robolectric.buildActivity(DetaInfoVerActivity.class,
                shadowOf(requests).getNextStartedActivity());
        assertEquals("服务器繁忙", toastAfter(ver::setup));
        ver.get().findViewById(R.id.civ_head).performClick();
        // With no details loaded, tapping the head starts no activity.
        assertNull(shadowOf(ver.get()).getNextStartedActivity());
        assertEquals("验证通过", toastAfter(() -> click(ver.get(), R.id.btn_pass)));
        // The profile opened after approval still carries Zhou's id, taken from the intent.
        assertEquals(zhou.getId(), shadowOf(ver.get()).getNextStartedActivity().getIntExtra("id", -1));
    }

    @Test
    public void anUnknownNumberFindsNobody() {
        TestApp.login("孙七");
        AddContact2Activity search = Robolectric.buildActivity(AddContact2Activity.class).setup().get();
        type(search, R.id.et_phone, "10000000000");
        // A number with no account toasts an error and leaves the result list empty.
        assertEquals("用户不存在", toastAfter(() -> click(search, R.id.ll_search)));
        assertEquals(0, ((ListView) search.findViewById(R.id.lv_contact)).getAdapter().getCount());
    }
}
