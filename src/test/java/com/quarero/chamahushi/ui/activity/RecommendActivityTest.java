/*
 * Exercises the recommendation screen. Thirteen users are registered under one role through
 * updatTags, and two of them are made contacts. The list is then read through its first row while
 * the role tabs are switched. Paging is driven by pull-up refreshes, including one forced failure.
 * A row's add button leads to the add-request screen. The helpers below hide the setup call, the
 * empty-list case and the lookup of a tab by its label.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshListView;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.RecommendListBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.quarero.chamahushi.TestApp.waitUntil;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.befriend;
import static com.quarero.chamahushi.TestApp.call;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.row;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Recommended business partners by role, ten a page, and adding one. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    /**
     * Logs a user in and sets that account's tags to the single role, asserting that the backend
     * answers with an empty JSON object. The returned bean is the logged-in user.
     */
    private static UserBean wholesaler(String name) {
        UserBean user = TestApp.login(name);
        assertEquals("{}", call(cb -> HttpRequestHelper.updatTags("[{\"name\":\"批发商\"}]", cb)));
        return user;
    }

    /**
     * Gives an empty string for an empty adapter, so the waits below can poll before any data
     * arrives without failing on a missing row.
     */
    private static String first(ListView list) {
        return list.getAdapter().getCount() == 0 ? "" : text(row(list, 0), R.id.tv_name);
    }

    /**
     * Selects every tab whose label matches. A label with no tab selects nothing, so the wait that
     * follows would time out rather than fail here.
     */
    private static void select(TabLayout tabs, String role) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (role.equals(tabs.getTabAt(i).getText().toString())) tabs.getTabAt(i).select();
        }
    }

    @Test
    public void partnersOfTheChosenRoleComeTenAPageWithoutMeOrMyContacts() {
        wholesaler("Lao");
        for (int i = 0; i < 10; i++) wholesaler("P" + i);
        UserBean friend = wholesaler("You");
        UserBean me = wholesaler("Ma");
        befriend(friend, me);

        RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tl_top);
        waitUntil(() -> tabs.getTabCount() > 1);
        assertEquals("全部", tabs.getTabAt(0).getText().toString());
        PullToRefreshListView pull = screen.findViewById(R.id.lv_contact);
        ListView list = pull.findViewById(android.R.id.list);
        // On the default tab, P9 comes first. P9 is the last account registered before You and Ma,
        // and those two are left out as me and my contact.
        waitUntil(() -> first(list).equals("P9"));
        select(tabs, "养殖户");
        waitUntil(() -> !first(list).equals("P9"));
        select(tabs, "批发商");
        // Back on the wholesaler tab, the first page holds exactly ten rows, P9 down to P0,
        // leaving Lao for the second page.
        waitUntil(() -> list.getAdapter().getCount() == 10 && first(list).equals("P9"));
        assertEquals("P0", text(row(list, 9), R.id.tv_name));
        Runnable pullUp = () -> {
            // With false, the pull appends the next page instead of reloading, as the growth past
            // ten rows below shows. The 10 ms idle lets the posted request and its callback run.
            pull.callRefreshListener(false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        };
        // A page that fails is asked for again by the next pull.
        TestApp.failNext("contact/recommend");
        assertEquals("服务器繁忙", TestApp.toastAfter(pullUp));
        pullUp.run();
        waitUntil(() -> list.getAdapter().getCount() > 10);
        // Row 10 shows that the retried page was appended, and tv_class shows that partner's role.
        assertEquals("Lao", text(row(list, 10), R.id.tv_name));
        assertEquals("批发商", text(row(list, 10), R.id.tv_class));

        // The add button inside the row, not a click on the row itself, starts the add-request
        // screen with that row's bean.
        row(list, 0).findViewById(R.id.tv_add).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals("P9", ((RecommendListBean) add.getSerializableExtra("data")).getName());
        AddContactForRecommendActivity request = Robolectric.buildActivity(AddContactForRecommendActivity.class, add).setup().get();
        assertEquals("消息已发送，对方验证通过后，即可加入通讯录", TestApp.toastAfter(() -> ContactRequestTest.confirmNote(request, "你好")));
    }
}
