/*
 * Checks the followed-posts screen. A post is published and followed through HttpRequestHelper
 * calls made after both logins, with the two users made contacts first. The screen must list the
 * post with its author's name and no delete control, and open the author by id. Unfollowing must
 * drop the row and leave the server's follows list empty.
 */
package com.quarero.chamahushi.ui.activity;

import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.FoundBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quarero.chamahushi.TestApp.waitUntil;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.befriend;
import static com.quarero.chamahushi.TestApp.call;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.row;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.text;
import static org.junit.Assert.assertEquals;

/** The posts I follow; open an author, unfollow. */
@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

    @Test
    public void aFollowedPostOpensItsAuthorAndIsUnfollowedFromTheList() {
        UserBean me = TestApp.login("Ma");
        UserBean author = TestApp.login("Tang");
        call(cb -> HttpRequestHelper.discovery("收购冻品", "买卖", "[]", cb));
        // Page "1" of my posts is parsed as a FoundBean array, and its first entry is taken as the
        // post just published; its id is what gets followed.
        FoundBean post = new Gson().fromJson(call(cb -> HttpRequestHelper.myDiscoveries("1", cb)), FoundBean[].class)[0];
        befriend(author, me);
        call(cb -> HttpRequestHelper.follow(post.getId() + "", cb));

        AttentionActivity screen = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View item = row(list, 0);
        assertEquals("收购冻品", text(item, R.id.tv_content));
        assertEquals("Tang", text(item, R.id.tv_name));
        // On this screen the delete control of a row stays hidden.
        assertEquals(View.GONE, item.findViewById(R.id.ll_del).getVisibility());
        item.findViewById(R.id.civ_head).performClick();
        // Clicking the avatar must start a screen whose "id" extra is the author's id; the -1
        // default would fail the check.
        assertEquals(author.getId(), TestApp.waitForStarted(screen).getIntExtra("id", -1));

        item.findViewById(R.id.ll_follow).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        // After unfollowing, the list empties and page "1" of follows from the server is an empty
        // JSON array.
        assertEquals("[]", call(cb -> HttpRequestHelper.follows("1", cb)));
    }
}
