package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Screens that nothing in the app starts open when started. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void theTestAndMyPostsScreensOpen() {
        TestApp.login("甲");
        TextView text = open(TestActivity.class).findViewById(R.id.tv_text);
        assertTrue(text.getText().toString().startsWith("[A]"));
        MyFoundActivity found = open(MyFoundActivity.class);
        assertEquals("我的发现", ((TextView) found.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void bothCategoryPickersListTheCategories() {
        TestApp.login("乙");
        for (Class<? extends Activity> screen : new Class[]{DialogForClassActivity.class, DialogForClassActivityt.class}) {
            ViewGroup labels = open(screen).findViewById(R.id.lv_business);
            TestApp.waitUntil(() -> labels.getChildCount() > 0);
        }
    }
}
