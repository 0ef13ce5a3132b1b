package com.quarero.chamahushi.ui.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.ui.fragment.AddressBookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** jobs-2 J11: my colleagues, from the address book's header. */
@RunWith(RobolectricTestRunner.class)
public class ColleaguesActivityTest {

    private static View colleaguesEntry(FragmentActivity host) {
        AddressBookFragment book = AddressBookFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, book).commitNow();
        return book.getView().findViewById(R.id.ll_colleagues);
    }

    @Test
    public void onlyACompanyAccountHasTheColleaguesEntry() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestApp.login("Ma");
        assertEquals(View.GONE, colleaguesEntry(host).getVisibility());

        JsonObject company = new Gson().toJsonTree(TestApp.login("Qi")).getAsJsonObject();
        company.addProperty("is_cp", 1);
        ContactRequestTest.as(new Gson().fromJson(company, UserBean.class));
        View entry = colleaguesEntry(host);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        assertEquals(ColleaguesActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
