/*
 * Drives the potential-friends screen against the test backend. Four users are logged in and
 * linked with befriend. The list is then checked row by row for name, initial letter and add
 * state. The letter sidebar is touched to jump the list. Two rows are clicked: one already added
 * opens the contact's details, one not yet added opens the add-request screen, which is then
 * confirmed with an empty note.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.RecommendListBean;
import com.quarero.chamahushi.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quarero.chamahushi.TestApp.waitUntil;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.befriend;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.row;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Potential friends (my contacts' contacts), by letter; add one or open a contact. */
@RunWith(RobolectricTestRunner.class)
public class PotentialActivityTest {

    @Test
    public void myContactsContactsAreListedByLetterToAddOrOpen() {
        UserBean me = TestApp.login("Ma");
        UserBean bai = TestApp.login("Bai");
        UserBean chen = TestApp.login("Chen");
        UserBean dai = TestApp.login("Dai");
        befriend(bai, me);
        befriend(chen, bai);
        befriend(dai, bai);
        befriend(dai, me);

        PotentialActivity screen = Robolectric.buildActivity(PotentialActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        // The list fills asynchronously, so the test waits for four entries. Rows 1 to 3 hold the
        // three names checked below, and row 0 is left unchecked.
        waitUntil(() -> list.getCount() == 4);
        String[] names = {"Bai", "Chen", "Dai"};
        String[] adds = {"已添加", "添加", "已添加"};
        for (int i = 0; i < 3; i++) {
            View item = row(list, i + 1);
            assertEquals(names[i], text(item, R.id.tv_name));
            // The letter column shows the name's first character, so "Chen" gives "C".
            assertEquals(names[i].substring(0, 1), text(item, R.id.tv_letter));
            assertEquals(adds[i], text(item, R.id.tv_add));
        }

        View sideBar = screen.findViewById(R.id.sidebar);
        // Aims at the middle of the fourth of 27 equal sidebar slots. With a 540-pixel bar, y is
        // 70, and 70 divided by the 20-pixel slot height is 3.5, which is index 3; the next
        // assertion expects that slot to show "D".
        float y = sideBar.getHeight() * 3.5f / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("D", text(screen.getWindow().getDecorView(), R.id.tv_dialog));
        // The same touch also scrolls the list so that position 3, Dai's row, becomes the first
        // visible one.
        waitUntil(() -> list.getFirstVisiblePosition() == 3);

        // Row 1 (Bai, already added) opens the details screen keyed only by the user id, while row
        // 2 below (Chen, not added) opens the add-request screen carrying the whole serializable
        // bean.
        list.performItemClick(row(list, 1), 1, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(DataInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bai.getId(), open.getIntExtra("id", -1));

        list.performItemClick(row(list, 2), 2, 0);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddContactForRecommendActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(chen.getId(), ((RecommendListBean) add.getSerializableExtra("data")).getId());
        AddContactForRecommendActivity request = Robolectric.buildActivity(AddContactForRecommendActivity.class, add).setup().get();
        assertEquals("消息已发送，对方验证通过后，即可加入通讯录", TestApp.toastAfter(() -> ContactRequestTest.confirmNote(request, "")));
    }
}
