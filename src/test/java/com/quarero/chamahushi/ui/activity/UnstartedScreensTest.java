/*
 * Builds screens directly, asserting each one stays open. It checks the text of the test and
 * my-posts screens, and that both category pickers fill their label group. Both pickers must also
 * hand the choice back through their static selectClass callback after being recreated.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.ClassProductBean;
import com.quarero.chamahushi.ui.dialog.DemandlDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Screens that nothing in the app starts open when started. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    /**
     * Builds and sets up the activity with no intent, and fails at once if the activity finished
     * itself during setup.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void theTestAndMyPostsScreensOpen() {
        TestApp.login("甲");
        TextView text = open(TestActivity.class).findViewById(R.id.tv_text);
        // Only the "[A]" prefix of the text is checked; the rest can vary.
        assertTrue(text.getText().toString().startsWith("[A]"));
        MyFoundActivity found = open(MyFoundActivity.class);
        assertEquals("我的发现", ((TextView) found.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void bothCategoryPickersListTheCategories() {
        TestApp.login("乙");
        for (Class<? extends Activity> screen : new Class[]{DialogForClassActivity.class, DialogForClassActivityt.class}) {
            ViewGroup labels = open(screen).findViewById(R.id.lv_business);
            // Labels arrive asynchronously, so each picker is polled until its label group has at
            // least one child.
            TestApp.waitUntil(() -> labels.getChildCount() > 0);
        }
    }

    @Test
    public void aCategoryPickerTurnedOnItsSideStillHandsBackTheChoice() {
        TestApp.login("丙");
        String[] picked = new String[1];
        // The anonymous subclass of the inner SelectClass needs an enclosing DemandlDialog. That
        // dialog is made with a null first argument, and the subclass only records the picked
        // name.
        DemandlDialog.SelectClass back = new DemandlDialog(null, RuntimeEnvironment.getApplication()).new SelectClass() {
            @Override
            public void onSelectClass(ClassProductBean classProductBean) {
                picked[0] = classProductBean.getName();
            }
        };
        // The callback sits in static fields, which outlive the activity instance that recreate()
        // below destroys and replaces.
        DialogForClassActivity.selectClass = back;
        DialogForClassActivityt.selectClass = back;
        for (Class<? extends Activity> screen : new Class[]{DialogForClassActivity.class, DialogForClassActivityt.class}) {
            Activity turned = Robolectric.buildActivity(screen).setup().recreate().get();
            ViewGroup labels = turned.findViewById(R.id.lv_business);
            TestApp.waitUntil(() -> labels.getChildCount() > 0);
            labels.getChildAt(0).performClick();
            // Clearing the result after the label click shows that the confirm button, not the
            // label, hands back the choice.
            picked[0] = null;
            turned.findViewById(R.id.btn_confirm).performClick();
            assertEquals("活牛", picked[0]);
        }
    }
}
