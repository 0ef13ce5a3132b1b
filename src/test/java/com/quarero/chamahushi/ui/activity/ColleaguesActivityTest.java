/*
 * Checks that the address book's colleagues entry appears only once the current user has reviewed
 * staff, and that it leads to a list of them. A company is built through the app's own requests: a
 * founder, one member moved to state 1 and one applicant left pending. Only the state-1 member is
 * listed, and tapping that row opens a screen carrying the member's id.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.ui.fragment.AddressBookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quarero.chamahushi.TestApp.waitUntil;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.row;
import static com.quarero.chamahushi.ui.activity.ContactRequestTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My colleagues, from the address book's header. */
@RunWith(RobolectricTestRunner.class)
public class ColleaguesActivityTest {

    /**
     * Each call adds a new fragment and commits it at once, so its view exists on return and
     * reflects the user's state at that moment.
     */
    private static View colleaguesEntry(FragmentActivity host) {
        AddressBookFragment book = AddressBookFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, book).commitNow();
        return book.getView().findViewById(R.id.ll_colleagues);
    }

    @Test
    public void aCompanysFounderReachesTheReviewedColleaguesFromTheAddressBook() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A user with no company has no colleagues, so the entry starts hidden.
        TestApp.login("Ma");
        assertEquals(View.GONE, colleaguesEntry(host).getVisibility());

        UserBean founder = Company.founder("Qi");
        UserBean member = Company.applicant(founder, "Lu");
        Company.setState(member, 1);
        // Wei stays a pending applicant and must not be listed.
        Company.applicant(founder, "Wei");
        // A second fragment is built so it reads the state as it is after the company exists.
        View entry = colleaguesEntry(host);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        ColleaguesActivity screen = Robolectric.buildActivity(ColleaguesActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.mListView);
        // The count of 1 shows the pending applicant is filtered out and only Lu, in state 1, is
        // shown.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("Lu", text(row, R.id.tv_name));
        row.findViewById(R.id.ll_root).performClick();
        assertEquals(member.getId(), shadowOf(screen).getNextStartedActivity().getIntExtra("id", -1));
    }
}
