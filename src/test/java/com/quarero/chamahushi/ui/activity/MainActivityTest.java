package com.quarero.chamahushi.ui.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;
import com.quarero.chamahushi.utils.VersionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** jobs-1 J30: the main screen's tabs and header. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String title(MainActivity main) {
        TextView title = main.findViewById(R.id.tv_title);
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : "";
    }

    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String opened(MainActivity main, int id) {
        click(main, id);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static SharedPreferences config() {
        return CMHSApplication.getInstances().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Starts the main screen and waits until it is connected to the IM as this user, under the current user's name. */
    private static void connectsAs(UserBean user) {
        String name = CMHSApplication.getInstances().getUserBean().getName();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> {
            UserInfo info = RongIM.getInstance().getUserInfoFromCache(user.getId() + "");
            return info != null && name.equals(info.getName());
        });
    }

    @Test
    public void theImConnectsWithTheLoginsTokenOrFetchesOneAndKeepsItForTheNextStart() {
        UserBean me = TestApp.login("连接");
        config().edit().putString("loginToken", me.getRong_token()).commit();
        connectsAs(me);
        assertEquals(me.getRong_token(), SharedPreferencesHelper.getRYToken());

        UserBean other = TestApp.login("另一个");
        SharedPreferencesHelper.cleanAllData();
        config().edit().remove("loginToken").commit();
        connectsAs(other);
        assertEquals(other.getRong_token(), SharedPreferencesHelper.getRYToken());
        // The next start connects with the kept token without asking for one (a request would fail for this id).
        JsonObject unknown = new Gson().toJsonTree(other).getAsJsonObject();
        unknown.addProperty("id", 0);
        unknown.addProperty("name", "再次启动");
        CMHSApplication.getInstances().setUserBean(new Gson().fromJson(unknown, UserBean.class));
        connectsAs(other);
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedDownloadedWithItsProgressAndInstalledTheSameOneIsNot() throws Exception {
        TestApp.login("升级");
        byte[] apk = new byte[200000];
        new Random().nextBytes(apk);
        Application app = RuntimeEnvironment.getApplication();
        try {
            TestApp.backend().offerVersion("1.0", "当前版本", apk);
            CMHSApplication.getInstances().setUpdate(-1);
            Robolectric.buildActivity(MainActivity.class).setup();
            waitUntil(() -> CMHSApplication.getInstances().getUpdate() == 0);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            TestApp.backend().offerVersion("1.1", "修复了若干问题", apk);
            Robolectric.buildActivity(MainActivity.class).setup();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本1.1", shadowOf(offer).getTitle().toString());
            assertEquals("修复了若干问题", shadowOf(offer).getMessage().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent[] service = new Intent[1];
            waitUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
            Intent started = service[0];
            assertEquals(VersionService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(VersionService.class, started).create();
            Intent[] install = new Intent[1];
            waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
            Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
            View shown = done.contentView.apply(app, new FrameLayout(app));
            assertEquals("升级提示", ((TextView) shown.findViewById(R.id.n_title)).getText().toString());
            assertEquals("当前进度：100% ", ((TextView) shown.findViewById(R.id.n_text)).getText().toString());
            assertEquals(100, ((ProgressBar) shown.findViewById(R.id.n_progress)).getProgress());
            assertEquals(install[0].getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
        } finally {
            TestApp.backend().offerVersion("1.0", "", new byte[0]);
        }
    }

    @Test
    public void theBottomBarAndThePagesMoveTogetherAndEachHeaderOpensItsScreens() {
        TestApp.login("主页");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bar = main.findViewById(R.id.bnv_bottom);
        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals("", title(main));
        assertTrue(shown(main, R.id.iv_title));
        assertEquals(InformationActivity.class.getName(), opened(main, R.id.tv_user_guide));
        assertEquals(SelectContactsActivity.class.getName(), opened(main, R.id.tv_create_group));

        bar.setSelectedItemId(R.id.navigation_addressbook);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("通讯录", title(main));
        assertFalse(shown(main, R.id.tv_user_guide));
        click(main, R.id.iv_right);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("0", add.getStringExtra("role"));

        pager.setCurrentItem(2);
        assertTrue(bar.getMenu().getItem(2).isChecked());
        assertEquals("生意圈", title(main));
        assertTrue(shown(main, R.id.rel_fx));
        click(main, R.id.tv_send);
        ShadowActivity.IntentForResult send = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ReleaseActivity.class.getName(), send.intent.getComponent().getClassName());
        assertEquals(7, send.requestCode);
        assertEquals(SearchFoundActivity.class.getName(), opened(main, R.id.tv_seach));

        pager.setCurrentItem(3);
        assertTrue(bar.getMenu().getItem(3).isChecked());
        assertFalse(bar.getMenu().getItem(2).isChecked());
        assertEquals("我的", title(main));
        assertFalse(shown(main, R.id.rel_fx));
        bar.setSelectedItemId(R.id.navigation_home);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shown(main, R.id.tv_create_group));

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
