/*
 * Exercises the discovery feed end to end under Robolectric: posting with pictures and a tag, the
 * feed's tabs and paging, search, following, sharing, deleting, and the server's own rules.
 * Pictures is a content provider registered under the media authority so the photo picker sees the
 * files that picture writes; its static paths list is cleared before each test, and its order
 * gives the picker's row positions. Posts by other users go through publish, which sends the app's
 * own request with the author swapped in as the current user. Activities started for a result are
 * built by hand and their results passed back with receiveResult, while list and row read each
 * PullToRefreshListView's inner list through its adapter.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidong.photopicker.PhotoPickerActivity;
import com.lidong.photopicker.PhotoPreviewActivity;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /** The device's pictures as the photo picker finds them in MediaStore. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so it is shared by every test in the JVM; query returns one row per entry in
         * insertion order, which makes an entry's index the row position the picker sees.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column, holding the file path, is offered, whatever projection,
            // selection or order the caller asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void pictures() {
        // Runs before each test: empties the shared list, then registers the provider again.
        Pictures.paths.clear();
        // Registers the provider under the authority media, the one MediaStore URIs use, so the
        // picker's queries reach Pictures.
        Robolectric.buildContentProvider(Pictures.class).create("media");
    }

    /** A JPEG of this size on the device. */
    private static String picture(int width, int height) throws Exception {
        // Files are named by size, so two calls with the same size write one file but add its path
        // twice; the tests use distinct sizes, which size() later reads back to tell the uploads
        // apart.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), width + "x" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB_8888 bitmap compressed as JPEG at quality 90; only its dimensions
            // matter.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Pictures.paths.add(file.getPath());
        return file.getPath();
    }

    /** Size of the picture behind a URL, which tells the uploads apart. */
    private static String size(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream returns null for data it can't decode, which would end in a
            // NullPointerException on the next line.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getWidth() + "x" + bitmap.getHeight();
        }
    }

    private static UserBean user(String name) {
        // Adds an account with password 123456 on the test backend and parses the returned JSON as
        // a UserBean.
        return new Gson().fromJson(TestApp.backend().addUser(TestApp.newMobile(), "123456", name, 1), UserBean.class);
    }

    /** Posts as the author through the app's own request. */
    private static void publish(UserBean author, String title, String tag, String images) {
        // The author is the application's user only while discovery is called, and the previous
        // user is restored before the answer is awaited, so the viewer's session is back by the
        // time the test continues.
        UserBean current = CMHSApplication.getInstances().getUserBean();
        CMHSApplication.getInstances().setUserBean(author);
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals.
        final boolean[] done = new boolean[1];
        HttpRequestHelper.discovery(title, tag, images, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                done[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                // A refused post fails the test from inside the callback.
                throw new AssertionError(msg);
            }
        });
        CMHSApplication.getInstances().setUserBean(current);
        waitUntil(() -> done[0]);
    }

    private static int myNewestPostId() {
        // Page 1 of the current user's posts; element 0 is taken as the newest.
        JsonArray mine = JsonParser.parseString(TestApp.call(cb -> HttpRequestHelper.myDiscoveries("1", cb))).getAsJsonArray();
        return mine.get(0).getAsJsonObject().get("id").getAsInt();
    }

    private static ListView list(Activity screen) {
        // PullToRefreshListView wraps the real ListView, which is found by android.R.id.list.
        return (ListView) ((PullToRefreshListView) screen.findViewById(R.id.lv_found)).findViewById(android.R.id.list);
    }

    /** A pull from the list's end, which asks for the next page. */
    private static void pull(BaseActivity screen) {
        ((PullToRefreshListView) screen.findViewById(R.id.lv_found)).callRefreshListener(false);
        // Idling the main looper for 10 ms first runs what the pull posted, so the wait below sees
        // the page load instead of passing before it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitUntil(() -> !screen.loading_dialog.isShowing());
    }

    private static SearchFoundActivity search(String key) {
        SearchFoundActivity search = Robolectric.buildActivity(SearchFoundActivity.class).setup().get();
        EditText et_key = search.findViewById(R.id.et_key);
        et_key.setText(key);
        // Fires the keyboard's search action, which is how the screen starts a search, then waits
        // for loading_dialog to close.
        et_key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> !search.loading_dialog.isShowing());
        return search;
    }

    private static ListView list(View screen) {
        return (ListView) ((PullToRefreshListView) screen.findViewById(R.id.lv_found)).findViewById(android.R.id.list);
    }

    /** The row showing this text, bound by the list's adapter, or null. */
    private static View row(ListView list, String title) {
        // Scans every position and returns the first row whose tv_content equals the text exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is bound fresh with no recycled view, so this works whether or not the
            // ListView has been laid out.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_content)).getText().toString().equals(title)) return row;
        }
        return null;
    }

    private static View cell(ReleaseActivity release, int i) {
        GridView grid = release.findViewById(R.id.gridView);
        // Binds grid cell i fresh, the same way row does.
        return grid.getAdapter().getView(i, null, grid);
    }

    /** Opens the picker from the grid's add tile, ticks these pictures and confirms. */
    private static void pick(ReleaseActivity release, String... paths) {
        GridView grid = release.findViewById(R.id.gridView);
        // The last cell is the add tile; in the publishing test, five pictures make six cells.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ShadowActivity.IntentForResult sent = shadowOf(release).getNextStartedActivityForResult();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, sent.intent).setup().get();
        // The picker's layout is reached by position: the first child of the content root, whose
        // own first child is the photo list.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView photos = (ListView) root.getChildAt(0);
        // Each picture is ticked at its index in Pictures.paths, which relies on the picker
        // listing rows in the provider's order.
        for (String path : paths) photos.performItemClick(null, Pictures.paths.indexOf(path), 0);
        press(root, "完成");
        // The picker's result is delivered by hand with RESULT_OK, and the wait covers the release
        // screen's handling of the picks.
        shadowOf(release).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil(() -> !release.loading_dialog.isShowing());
    }

    private static void press(View view, String button) {
        // Depth-first: this view is clicked if it is a Button with exactly this text, then every
        // child is searched, so every matching button gets clicked, not just the first.
        if (view instanceof Button && ((Button) view).getText().toString().equals(button)) view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) press(((ViewGroup) view).getChildAt(i), button);
    }

    /** Taps the share-board entry with this text. */
    private static void shareTo(String platform) {
        // The share board is the first child of the latest dialog's content root; each of its
        // children must be a TextView, or the cast throws.
        ViewGroup board = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < board.getChildCount(); i++) {
            // Clicks every entry whose text equals the platform name.
            if (((TextView) board.getChildAt(i)).getText().toString().equals(platform)) board.getChildAt(i).performClick();
        }
    }

    @Test
    public void publishingAPostWithPicturesAndATagShowsItInTheFeed() throws Exception {
        UserBean me = TestApp.login("王发布");
        // Five distinct sizes, so each upload can be recognised later by size().
        String a = picture(60, 40), b = picture(50, 50), c = picture(40, 60), d = picture(30, 30), e = picture(20, 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_send);
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        // MainActivity starts ReleaseActivity with request code 7; the same intent is reused at
        // the end to hand the result back.
        assertEquals(7, sent.requestCode);
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class, sent.intent).setup().get();
        waitUntil(() -> !release.loading_dialog.isShowing());
        // Sending with no text is refused.
        assertEquals("请输入你想发布的内容", toastAfter(() -> click(release, R.id.tv_send)));

        // the session runs out during the first upload: the picture is marked for a retry
        CMHSApplication.getInstances().setUserBean(new Gson().fromJson("{\"token\":\"expired\"}", UserBean.class));
        pick(release, a);
        // Cell 0 shows iv_error for the failed upload; once the real user is restored, tapping it
        // retries the upload.
        assertEquals(View.VISIBLE, cell(release, 0).findViewById(R.id.iv_error).getVisibility());
        CMHSApplication.getInstances().setUserBean(me);
        cell(release, 0).findViewById(R.id.iv_error).performClick();
        waitUntil(() -> !release.loading_dialog.isShowing());
        assertEquals(View.GONE, cell(release, 0).findViewById(R.id.iv_error).getVisibility());

        pick(release, b, c, d, e);
        GridView grid = release.findViewById(R.id.gridView);
        // Four more pictures make five plus the add tile: 6 cells.
        assertEquals(6, grid.getCount());
        // Position 4 is the fifth picture, e (20x20); the preview deletes it and confirms, leaving
        // 4 pictures and the tile.
        grid.performItemClick(null, 4, 0);
        ShadowActivity.IntentForResult preview = shadowOf(release).getNextStartedActivityForResult();
        PhotoPreviewActivity shown = Robolectric.buildActivity(PhotoPreviewActivity.class, preview.intent).setup().get();
        press(shown.getWindow().getDecorView(), "删除");
        press(shown.getWindow().getDecorView(), "完成");
        shadowOf(release).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(shown).getResultIntent());
        waitUntil(() -> !release.loading_dialog.isShowing());
        assertEquals(5, grid.getCount());
        // The first close removes b from cell 1; c then moves into cell 1 and the second close
        // removes it, leaving a, d and the tile: 3 cells.
        cell(release, 1).findViewById(R.id.iv_close).performClick();
        cell(release, 1).findViewById(R.id.iv_close).performClick();
        assertEquals(3, grid.getCount());

        ViewGroup labels = release.findViewById(R.id.lv_business);
        assertEquals("买卖", ((TextView) labels.getChildAt(0)).getText().toString());
        // Label 0 is 买卖 and label 1 is chosen; the tab checks below expect the post under
        // tv_lookcar but not under tv_sales.
        labels.getChildAt(1).performClick();
        // nanoTime makes the title unique, so row() can't match an earlier post with the same
        // text.
        String title = "找一辆冷藏车 " + System.nanoTime();
        ((EditText) release.findViewById(R.id.et_context)).setText(title);
        assertEquals("发表成功", toastAfter(() -> click(release, R.id.tv_send)));
        assertTrue(release.isFinishing());

        // The result goes back to main with release's result code and no data, after which the
        // feed is expected to show the new post.
        shadowOf(main).receiveResult(sent.intent, shadowOf(release).getResultCode(), null);
        ListView feed = list(main.findViewById(R.id.vp_main));
        waitUntil(() -> row(feed, title) != null);
        ViewGroup pictures = row(feed, title).findViewById(R.id.layout_nine_grid);
        // Two pictures remain, a and d, in pick order: 60x40 and then 30x30.
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(0).performClick();
        // Tapping the first picture starts the preview; its photo list holds the uploaded URLs,
        // which are downloaded here to check their sizes.
        ArrayList<String> urls = shadowOf(main).getNextStartedActivity().getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS);
        assertEquals("60x40", size(urls.get(0)));
        assertEquals("30x30", size(urls.get(1)));

        click(main, R.id.tv_lookcar);
        waitUntil(() -> row(feed, title) != null);
        click(main, R.id.tv_sales);
        waitUntil(() -> !main.loading_dialog.isShowing());
        assertNull(row(feed, title));
    }

    @Test
    public void theFeedLeftBeforeItsPageArrivesDropsThePage() {
        TestApp.login("早退者");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Waits until the unread count, the contacts and the first page have all loaded, so the
        // request started by the tab is the one left pending.
        waitUntil(() -> ((TextView) main.findViewById(R.id.tv_missRead)).length() > 0
                && ((ViewGroup) main.findViewById(R.id.contact_layout)).getChildCount() > 0
                && !main.loading_dialog.isShowing());
        click(main, R.id.tv_lookcar);
        // The activity is torn down before that page arrives; the test passes as long as nothing
        // fails while the late page is handled.
        screen.pause().stop().destroy();
        // answered after the feed's request
        TestApp.call(cb -> HttpRequestHelper.discoveries("", "找车", "1", "", cb));
    }

    @Test
    public void searchingFindsPostsByTheirTextTenAPageNewestFirst() {
        UserBean poster = user("李四");
        String key = "牛腩" + System.nanoTime();
        // Eleven matching posts, 第0批 through 第10批, plus one post that doesn't contain the key.
        for (int i = 0; i < 11; i++) publish(poster, key + " 第" + i + "批", "买卖", "[]");
        publish(poster, "别的内容", "买卖", "[]");
        TestApp.login("搜索者");
        SearchFoundActivity search = search(key);
        ListView found = list(search);
        // Ten a page, newest first: 第10批 sits at position 0.
        assertEquals(10, found.getAdapter().getCount());
        assertEquals(key + " 第10批", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.tv_content)).getText().toString());
        // The next page adds the one remaining post, 第0批, at position 10.
        pull(search);
        assertEquals(11, found.getAdapter().getCount());
        assertEquals(key + " 第0批", ((TextView) found.getAdapter().getView(10, null, found).findViewById(R.id.tv_content)).getText().toString());
        // Pulling past the end adds nothing, so the count stays at 11.
        pull(search);
        pull(search);
        assertEquals(11, found.getAdapter().getCount());
    }

    @Test
    public void followingAPostCountsItForAllAndListsItAmongMyFollowsUntilUnfollowed() {
        String title = "出售牛腱 " + System.nanoTime();
        publish(user("赵五"), title, "买卖", "[]");
        UserBean me = TestApp.login("关注者");
        View row = row(list(search(title)), title);
        // Following updates this same row view: its count becomes 1 and its icon fx_hongxin.
        row.findViewById(R.id.ll_follow).performClick();
        waitUntil(() -> ((TextView) row.findViewById(R.id.tv_followNum)).getText().toString().equals("1"));
        assertEquals(R.mipmap.fx_hongxin, shadowOf(row.findViewById(R.id.iv_isFollow).getBackground()).getCreatedFromResId());
        AttentionActivity follows = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        waitUntil(() -> row(list(follows), title) != null);

        TestApp.login("路人");
        // Another viewer sees the count of 1 but the fx_huixin icon.
        View seen = row(list(search(title)), title);
        assertEquals("1", ((TextView) seen.findViewById(R.id.tv_followNum)).getText().toString());
        assertEquals(R.mipmap.fx_huixin, shadowOf(seen.findViewById(R.id.iv_isFollow).getBackground()).getCreatedFromResId());

        CMHSApplication.getInstances().setUserBean(me);
        // Back as the follower, the first row view is tapped again to unfollow; the count drops to
        // 0 and a fresh AttentionActivity no longer lists the post.
        row.findViewById(R.id.ll_follow).performClick();
        waitUntil(() -> ((TextView) row.findViewById(R.id.tv_followNum)).getText().toString().equals("0"));
        AttentionActivity after = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        waitUntil(() -> !after.loading_dialog.isShowing());
        assertNull(row(list(after), title));
    }

    @Test
    public void myOwnPostInTheFeedSharesThroughTheShareBoard() {
        UserBean me = TestApp.login("分享者");
        String mine = "我的冻品清单 " + System.nanoTime(), theirs = "别人的清单 " + System.nanoTime();
        publish(me, mine, "买卖", "[]");
        publish(user("别人"), theirs, "买卖", "[]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = list(main.findViewById(R.id.vp_main));
        waitUntil(() -> row(feed, mine) != null);
        // ll_share is hidden on another user's post.
        assertEquals(View.GONE, row(feed, theirs).findViewById(R.id.ll_share).getVisibility());
        row(feed, mine).findViewById(R.id.ll_share).performClick();
        assertEquals("分享成功", toastAfter(() -> shareTo("微信")));
        assertEquals(Wechat.Name, JShareInterface.lastSharePlatform);
        assertEquals(mine, JShareInterface.lastShareParams.getText());
        // The recorded share names the platform and carries the post text and a link ending in the
        // viewer's newest post id, which is mine because theirs was posted by another user.
        assertEquals("http://wx.share-host.example/share?id=" + myNewestPostId(), JShareInterface.lastShareParams.getUrl());
    }

    @Test
    public void tappingAStrangersAvatarOffersToAddHim() {
        UserBean poster = user("钱六");
        String title = "收购牛骨 " + System.nanoTime();
        publish(poster, title, "买卖", "[]");
        TestApp.login("看客");
        SearchFoundActivity search = search(title);
        row(list(search), title).findViewById(R.id.civ_head).performClick();
        // The tap starts AddAddressBookActivity with the poster as its serialized userBean extra.
        Intent next = TestApp.waitForStarted(search);
        assertEquals(AddAddressBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(poster.getId(), ((UserBean) next.getSerializableExtra("userBean")).getId());
    }

    @Test
    public void tappingAPictureShowsThatPostsPicturesFullSize() {
        // Image URLs point at the test backend's uploads path; they are compared as strings and
        // never fetched.
        String base = TestApp.backend().base + "uploads/";
        String key = "图片" + System.nanoTime();
        UserBean poster = user("孙七");
        publish(poster, key + " 两张", "买卖", "[{\"url\":\"" + base + "article1.jpg\"},{\"url\":\"" + base + "article2.jpg\"}]");
        publish(poster, key + " 一张", "买卖", "[{\"url\":\"" + base + "article3.jpg\"}]");
        TestApp.login("看图者");
        SearchFoundActivity search = search(key);
        ViewGroup two = row(list(search), key + " 两张").findViewById(R.id.layout_nine_grid);
        ViewGroup one = row(list(search), key + " 一张").findViewById(R.id.layout_nine_grid);

        two.getChildAt(1).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        // Tapping the second picture of the two-picture post opens the preview at index 1 with
        // that post's URLs in order; the one-picture post gives index 0 and a single URL.
        assertEquals(1, preview.intent.getIntExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, -1));
        assertEquals(Arrays.asList(base + "article1.jpg", base + "article2.jpg"), preview.intent.getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS));
        one.getChildAt(0).performClick();
        preview = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(0, preview.intent.getIntExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, -1));
        assertEquals(Arrays.asList(base + "article3.jpg"), preview.intent.getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS));
    }

    @Test
    public void myPostsCanBeDeletedWhichTakesThemOffTheFeedAndShared() {
        UserBean me = TestApp.login("管理者");
        String first = "第一条 " + System.nanoTime(), second = "第二条 " + System.nanoTime();
        publish(me, first, "买卖", "[]");
        publish(me, second, "找车", "[]");
        IFoundActivity mine = Robolectric.buildActivity(IFoundActivity.class).setup().get();
        ListView list = list(mine);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        row(list, second).findViewById(R.id.ll_del).performClick();
        // Deleting asks first, and tapping tv_confim confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否确认删除？", ((TextView) confirm.findViewById(R.id.tv_txt)).getText().toString());
        assertEquals("删除成功", toastAfter(() -> confirm.findViewById(R.id.tv_confim).performClick()));
        waitUntil(() -> !mine.loading_dialog.isShowing());
        // A pull reloads the list, which then holds only the first post.
        pull(mine);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(first, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content)).getText().toString());

        row(list, first).findViewById(R.id.ll_share).performClick();
        assertEquals("分享成功", toastAfter(() -> shareTo("朋友圈")));
        assertEquals(WechatMoments.Name, JShareInterface.lastSharePlatform);
        // The moments share link ends with the id of my newest remaining post.
        assertEquals("http://wx.teamarket.example/share?id=" + myNewestPostId(), JShareInterface.lastShareParams.getUrl());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = list(main.findViewById(R.id.vp_main));
        waitUntil(() -> row(feed, first) != null);
        // The deleted post is gone from the main feed as well.
        assertNull(row(feed, second));
    }

    @Test
    public void aContactsPostsShowUnderHisNameByTag() {
        UserBean poster = user("周八");
        publish(poster, "周八的车", "找车", "[]");
        publish(poster, "周八的货", "买卖", "[]");
        publish(user("吴九"), "吴九的车", "找车", "[]");
        TestApp.login("朋友");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeopleFoundActivity.class)
                .putExtra("id", "" + poster.getId()).putExtra("name", "周八");
        PeopleFoundActivity people = Robolectric.buildActivity(PeopleFoundActivity.class, intent).setup().get();
        assertEquals("周八", ((TextView) people.findViewById(R.id.tv_title)).getText().toString());
        ListView list = list(people);
        // Both of the poster's posts show, but not the other user's; the tv_lookcar tab narrows
        // the list to the one tagged 找车.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        click(people, R.id.tv_lookcar);
        waitUntil(() -> !people.loading_dialog.isShowing());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("周八的车", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void theServerRefusesEmptyOrUntaggedPostsForeignDeletesAndDoubleFollows() {
        String key = "规则" + System.nanoTime();
        // Of the two images, the one with an empty url is dropped, leaving the 1 checked below.
        publish(user("他人"), key, "买卖", "[{\"url\":\"\"},{\"url\":\"http://127.0.0.1/a.jpg\"}]");
        TestApp.login("检查者");
        // TestApp.call yields the response data, or fail: followed by the server's message, as
        // these comparisons read it.
        assertEquals("fail: 请输入你想发布的内容", TestApp.call(cb -> HttpRequestHelper.discovery("", "买卖", "[]", cb)));
        assertEquals("fail: 请选择标签", TestApp.call(cb -> HttpRequestHelper.discovery("内容", null, "[]", cb)));
        JsonObject theirs = JsonParser.parseString(TestApp.call(cb -> HttpRequestHelper.discoveries(key, "全部", "1", "", cb)))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, theirs.getAsJsonArray("images").size());
        String id = theirs.get("id").getAsString();
        // Deleting another user's post is refused.
        assertEquals("fail: 只能删除自己发布的内容", TestApp.call(cb -> HttpRequestHelper.deldiscovery(id, cb)));
        // Following returns {} once and is refused the second time; unfollowing likewise succeeds
        // once and is then refused.
        assertEquals("{}", TestApp.call(cb -> HttpRequestHelper.follow(id, cb)));
        assertEquals("fail: 已关注", TestApp.call(cb -> HttpRequestHelper.follow(id, cb)));
        assertEquals("{}", TestApp.call(cb -> HttpRequestHelper.follow_cancel(id, cb)));
        assertEquals("fail: 未关注", TestApp.call(cb -> HttpRequestHelper.follow_cancel(id, cb)));
    }
}
