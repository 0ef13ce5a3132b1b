/*
 * Robolectric tests that seed messages through TestApp's backend and check how MessageActivity
 * pages, refreshes and splits unread from read messages, and how MessageDetailsActivity shows a
 * message and opens the screen its type points to. The static helpers read rows straight from the
 * list's adapter, and pull fires the pull-to-refresh listener, advances the main looper and then
 * waits for the loading dialog to close. Each test logs in first, because the backend files
 * messages under the logged-in user's mobile number.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshListView;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * The adapter belongs to the inner ListView with the platform list id, not to the
     * PullToRefreshListView itself, so counts reflect only the loaded data rows.
     */
    private static ListAdapter rows(MessageActivity list) {
        return ((ListView) list.findViewById(android.R.id.list)).getAdapter();
    }

    /**
     * Passing no convertView makes the adapter inflate a fresh row, so each call shows that
     * position's current data.
     */
    private static View row(MessageActivity list, int position) {
        return rows(list).getView(position, null, null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * down true reloads the first page and false asks for the next one, as the test below shows.
     * The 10 ms idle lets the posted refresh start before waiting for its loading dialog to close.
     */
    private static void pull(MessageActivity list, boolean down) {
        ((PullToRefreshListView) list.findViewById(R.id.lv_message)).callRefreshListener(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitUntil(() -> !list.loading_dialog.isShowing());
    }

    @Test
    public void unreadMessagesComeTenAPageNewestFirstAndAPullDownReloadsTheFirstPage() {
        UserBean me = TestApp.login("我");
        for (int i = 1; i <= 12; i++) {
            TestApp.backend().addMessage(me.getMobile(), 2, "消息" + i, "内容" + i, 0);
        }
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Twelve unread messages fill only the first page of ten, newest first: row 0 is message
        // 12 and row 9 is message 12 − 9 = 3.
        waitUntil(() -> rows(list).getCount() == 10);
        assertEquals("消息12", text(row(list, 0), R.id.tv_title));
        assertEquals("内容3", text(row(list, 9), R.id.tv_content));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.v_dot).getVisibility());
        // The stored login info records 10 unread, the number on the loaded page rather than all
        // 12 seeded.
        assertTrue(SharedPreferencesHelper.getLoginInfo().contains("\"num_unread\":10"));

        // The first pull-up appends the last two messages (10 + 2 = 12). The second finds no more,
        // so the count stays at 12.
        pull(list, false);
        assertEquals(12, rows(list).getCount());
        pull(list, false);
        assertEquals(12, rows(list).getCount());
        // A pull-down replaces the list instead of appending. Ten distinct titles over ten rows
        // shows the first page is not duplicated.
        pull(list, true);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            titles.add(text(row(list, i), R.id.tv_title));
        }
        assertEquals(10, titles.size());
        assertEquals(10, rows(list).getCount());

        // Nothing has been opened yet, so the read tab is empty.
        click(list, R.id.ll_seen);
        waitUntil(() -> !list.loading_dialog.isShowing());
        assertEquals(0, rows(list).getCount());
    }

    @Test
    public void openingAMessageMarksItReadAndItsLinkOpensTheScreenItsTypeNames() {
        UserBean me = TestApp.login("我");
        TestApp.backend().addMessage(me.getMobile(), 1, "新成员", "张三申请加入公司", 0);
        TestApp.backend().addMessage(me.getMobile(), 3, "审核结果", "李四通过了你的申请", 0);
        TestApp.backend().addMessage(me.getMobile(), 4, "订单变更", "订单已确认", 20240001);
        TestApp.backend().addMessage(me.getMobile(), 8, "银行卡", "已添加银行卡", 0);
        // Ordered newest first to match the rows: the type-8 message is row 0, and the type-1
        // message is row 3.
        Class<?>[] screens = {MyBankActivity.class, OrderDetailActivity.class, NewContactActivity.class,
                AccountManagerActivity.class};
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity list = controller.get();
        waitUntil(() -> rows(list).getCount() == 4);

        for (int i = 0; i < 4; i++) {
            row(list, i).findViewById(R.id.ll_root).performClick();
            MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            // Details load asynchronously, so the content text is empty until the response
            // arrives.
            waitUntil(() -> text(details.getWindow().getDecorView(), R.id.tv_content).length() > 0);
            if (i == 0) {
                assertEquals("银行卡", text(details.getWindow().getDecorView(), R.id.tv_messageTitle));
                assertEquals(new SimpleDateFormat("MM-dd").format(new Date()),
                        text(details.getWindow().getDecorView(), R.id.tv_date));
            }
            click(details, R.id.tv_detailas);
            Intent next = shadowOf(details).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == OrderDetailActivity.class) {
                assertEquals("20240001", next.getStringExtra("order_sn"));
            }
        }

        // Pausing and resuming reloads the unread list, which is empty now because each of the
        // four messages has been opened. The read tab then holds all four with their unread dots
        // gone.
        controller.pause().resume();
        waitUntil(() -> !list.loading_dialog.isShowing());
        assertEquals(0, rows(list).getCount());
        click(list, R.id.ll_seen);
        waitUntil(() -> rows(list).getCount() == 4);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.v_dot).getVisibility());
    }

    @Test
    public void aMessageThatCannotBeFoundShowsTheServersMessageAndItsLinkOpensNothing() {
        TestApp.login("我");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailsActivity.class)
                .putExtra("id", "999999").putExtra("type", "2");
        MessageDetailsActivity[] details = new MessageDetailsActivity[1];
        // toastAfter returns the toast raised while the activity is built. The one-element array
        // carries the activity out of the lambda.
        assertEquals("消息不存在", TestApp.toastAfter(
                () -> details[0] = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get()));
        click(details[0], R.id.tv_detailas);
        assertNull(shadowOf(details[0]).getNextStartedActivity());
    }
}
