/*
 * Tests the buyers and sellers lists, which show contacts put into group type "1" and "2".
 * Contacts are added on the group contact screen that the add button opens. A pause and resume
 * reloads a list, and a delete asks for confirmation and then reloads. TestApp.failNext makes the
 * next "my/contacts" request fail, so the tests can check that a failed reload empties the list
 * view instead of leaving old rows on screen.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.quarero.chamahushi.TestApp.call;
import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.befriend;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.row;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My buyers and my sellers. */
@RunWith(RobolectricTestRunner.class)
public class BuyersActivityTest {

    private static ListView loaded(BaseActivity screen) {
        // A closed loading dialog means the load has finished, whether it succeeded or failed;
        // only then is the list read.
        waitUntil(() -> !screen.loading_dialog.isShowing());
        return screen.findViewById(R.id.mListView);
    }

    private static GroupContactActivity pick(BaseActivity screen, String type) {
        // The add button must start the group contact screen with the expected type extra; that
        // screen is built from the very intent started.
        click(screen, R.id.iv_add);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type, intent.getStringExtra("type"));
        return Robolectric.buildActivity(GroupContactActivity.class, intent).setup().get();
    }

    /** Deletes the first row while the reload after it fails: the list view keeps no row of the emptied list. */
    private static void deleteFirstAndFailReload(BaseActivity screen) {
        ListView list = loaded(screen);
        row(list, 0).findViewById(R.id.btn_del).performClick();
        // Set just before confirming, so the failing request is the reload after the delete and
        // not the delete itself.
        TestApp.failNext("my/contacts");
        // Kept to tell the reload's own loading dialog apart from the one shown earlier.
        Dialog loading = screen.loading_dialog;
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confim).performClick();
        // The reload after the delete shows a loading dialog of its own, which its failure closes.
        waitUntil(() -> screen.loading_dialog != loading && !screen.loading_dialog.isShowing());
        // getCount on the ListView counts the rows the view shows, which is what must drop to 0
        // after the failure.
        assertEquals(0, list.getCount());
    }

    @Test
    public void contactsPutIntoMyBuyersAreListedThereOnlyAndCanBeDeleted() {
        UserBean me = TestApp.login("Ma");
        // Two contacts, with Bai expected first in the picker below.
        befriend(TestApp.login("Bai"), me);
        befriend(TestApp.login("Cao"), me);

        ActivityController<BuyersActivity> screen = Robolectric.buildActivity(BuyersActivity.class).setup();
        BuyersActivity buyers = screen.get();
        assertEquals(0, loaded(buyers).getAdapter().getCount());
        GroupContactActivity add = pick(buyers, "1");
        ListView contacts = add.findViewById(R.id.mListView);
        // Both contacts are offered, and confirming with none picked gives the toast instead of
        // finishing.
        assertEquals(2, contacts.getAdapter().getCount());
        assertEquals("请先添加联系人", toastAfter(() -> click(add, R.id.rel_right)));
        assertEquals("Bai", text(row(contacts, 0), R.id.list_item_tv_name));
        row(contacts, 0).findViewById(R.id.ll_root).performClick();
        // Picking one row puts the picked count into the confirm button's text.
        assertEquals("完成(1)", text(add.getWindow().getDecorView(), R.id.tv_text));
        assertEquals("添加成功", toastAfter(() -> click(add, R.id.rel_right)));
        assertTrue(add.isFinishing());

        // A pause and resume makes the buyers screen reload and pick up the newly added contact.
        screen.pause().resume();
        ListView list = loaded(buyers);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bai", text(row(list, 0), R.id.tv_name));
        // A contact already among the buyers is no longer offered, so only 1 of the 2 remains.
        assertEquals(1, pick(buyers, "1").<ListView>findViewById(R.id.mListView).getAdapter().getCount());

        // The sellers list is separate: it is still empty and offers both contacts.
        SellerActivity sellers = Robolectric.buildActivity(SellerActivity.class).setup().get();
        assertEquals(0, loaded(sellers).getAdapter().getCount());
        assertEquals(2, pick(sellers, "2").<ListView>findViewById(R.id.mListView).getAdapter().getCount());

        // A row click opens the contact's details; the delete button asks first, and only the
        // confirm button deletes.
        row(list, 0).findViewById(R.id.ll_root).performClick();
        assertEquals(DataInfoActivity.class.getName(), shadowOf(buyers).getNextStartedActivity().getComponent().getClassName());
        row(list, 0).findViewById(R.id.btn_del).performClick();
        String toast = toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_confim).performClick());
        assertEquals("删除成功", toast);
        waitUntil(() -> list.getAdapter().getCount() == 0 && !buyers.loading_dialog.isShowing());
    }

    @Test
    public void aFailedReloadLeavesNoRowOnScreen() {
        UserBean me = TestApp.login("Ma");
        UserBean bai = TestApp.login("Bai");
        befriend(bai, me);
        // Bai is put into both groups directly, so each list starts with one row for the failure
        // checks.
        call(cb -> HttpRequestHelper.group(bai.getId() + "", "1", cb));
        call(cb -> HttpRequestHelper.group(bai.getId() + "", "2", cb));

        ActivityController<BuyersActivity> screen = Robolectric.buildActivity(BuyersActivity.class).setup();
        assertEquals(1, loaded(screen.get()).getCount());
        // One failed reload shows no row, and the next normal resume brings the row back.
        TestApp.failNext("my/contacts");
        screen.pause().resume();
        assertEquals(0, loaded(screen.get()).getCount());
        screen.pause().resume();
        assertEquals(1, loaded(screen.get()).getCount());
        deleteFirstAndFailReload(screen.get());
        // The same delete-then-failed-reload check runs on the sellers screen.
        deleteFirstAndFailReload(Robolectric.buildActivity(SellerActivity.class).setup().get());
    }
}
