/*
 * Drives the contact-phone screen through adding two numbers, refusing an empty entry and a
 * repeated one, and deleting one of the two. After the delete, the count on the in-memory user and
 * the count in the saved login JSON must both drop. A fresh screen must load the remaining number
 * from the server again. Every step waits on the list's adapter count, because the requests finish
 * asynchronously.
 */
package com.quarero.chamahushi.ui.activity;

import android.widget.ListView;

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

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.type;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.row;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.text;
import static org.junit.Assert.assertEquals;

/** My contact phone numbers, added, deleted and counted. */
@RunWith(RobolectricTestRunner.class)
public class ContactPhoneActivityTest {

    /**
     * Reads the count from the login JSON saved in shared preferences rather than from the
     * in-memory user, so the test shows the change was persisted.
     */
    private static int savedCount() {
        return new Gson().fromJson(SharedPreferencesHelper.getLoginInfo(), UserBean.class).getNum_mobile();
    }

    @Test
    public void numbersAreAddedAndDeletedAndTheirCountIsKept() {
        TestApp.login("Ma");
        String first = TestApp.newMobile(), second = TestApp.newMobile();
        // An empty answer lists no number.
        TestApp.backend().answerNext("my/mobiles", 200, "");
        ContactPhoneActivity screen = Robolectric.buildActivity(ContactPhoneActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.mListView);
        // The first load must finish before any tap, or an add could race the initial empty list.
        waitUntil(() -> !screen.loading_dialog.isShowing());
        // With the field empty, the add is refused with a toast and nothing is sent.
        assertEquals("请输入手机号", toastAfter(() -> click(screen, R.id.tv_add)));
        type(screen, R.id.et_phone, first);
        click(screen, R.id.tv_add);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // The first number is still in the field, so tapping add again is refused as a duplicate
        // and the count stays 1.
        assertEquals("该号码已添加", toastAfter(() -> click(screen, R.id.tv_add)));
        type(screen, R.id.et_phone, second);
        click(screen, R.id.tv_add);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // After two adds the saved count is 2.
        assertEquals(2, savedCount());

        // Row 0 holds the first number, so deleting it must leave only the second.
        row(list, 0).findViewById(R.id.btn_del).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(second, text(row(list, 0), R.id.tv_name));
        // The delete must update both copies of the count, here from 2 to 1.
        assertEquals(1, CMHSApplication.getInstances().getUserBean().getNum_mobile());
        assertEquals(1, savedCount());

        // A new screen starts with no cached list, so seeing one row proves the delete reached the
        // server.
        ContactPhoneActivity again = Robolectric.buildActivity(ContactPhoneActivity.class).setup().get();
        ListView reloaded = again.findViewById(R.id.mListView);
        waitUntil(() -> reloaded.getAdapter().getCount() == 1);
        assertEquals(second, text(row(reloaded, 0), R.id.tv_name));
    }
}
