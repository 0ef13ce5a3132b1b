/*
 * Exercises MainActivity and its four tab fragments under Robolectric, against the TestApp backend
 * and the RongIM client. It covers tab and pager syncing, IM token handling, Home conversations
 * and counts, the address book, the feed, the My tab and the version update. Tests seed data
 * through TestApp.backend and through the app's own HttpRequestHelper calls, switching the acting
 * user with TestApp.as when posting or requesting as someone else. They then build the activity
 * and poll with waitUntil, because answers arrive asynchronously. The helpers read views by id and
 * turn started intents into class names, so most assertions compare screen names or view texts.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.adapter.HomeAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.HomeArticleBean;
import com.quarero.chamahushi.bean.HomeChatBean;
import com.quarero.chamahushi.bean.NewContactBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.ui.fragment.AddressBookFragment;
import com.quarero.chamahushi.ui.fragment.FoundFragment;
import com.quarero.chamahushi.ui.fragment.HomeFragment;
import com.quarero.chamahushi.ui.fragment.MyFragment;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;
import com.quarero.chamahushi.utils.VersionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: tabs and header, the IM connection, Home, the address
 * book, the feed, My tab and the version update.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each test is a new process: no receiver of an earlier test's screens is left. */
    @Before
    @After
    public void newBroadcastManager() throws ReflectiveOperationException {
        // mInstance is the static singleton of the support LocalBroadcastManager. Nulling it makes
        // the next getInstance build a new manager with no registered receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static UserBean user(String name) {
        // addUser answers with the new user as JSON, which is parsed here. Every user made this
        // way has password 123456 and state 1.
        return new Gson().fromJson(TestApp.backend().addUser(TestApp.newMobile(), "123456", name, 1), UserBean.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String title(MainActivity main) {
        TextView title = main.findViewById(R.id.tv_title);
        // A hidden title reads as empty, which is how the Home tab, showing iv_title instead, is
        // recognised.
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : "";
    }

    private static String opened(MainActivity main, int id) {
        click(main, id);
        // This pops the next started intent. If the click started nothing, the call chain throws
        // instead of returning a name.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static String opened(MainActivity main, View tab, int id) {
        tab.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static SharedPreferences config() {
        return CMHSApplication.getInstances().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Starts the main screen and waits until it connects to the IM as this user, named as the current user. */
    private static void connectsAs(UserBean user) {
        // The name is captured from the current bean before the screen starts. When the bean is
        // swapped, as in the token test, the wait then expects that new name.
        String name = CMHSApplication.getInstances().getUserBean().getName();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> {
            // The cache is looked up by this user's id but compared with the current bean's name,
            // so the check proves the connection was made under this id with the bean's name.
            UserInfo info = RongIM.getInstance().getUserInfoFromCache(user.getId() + "");
            return info != null && name.equals(info.getName());
        });
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-empty stored IM token marks that the screen has finished its connect step.
        waitUntil(() -> !SharedPreferencesHelper.getRYToken().isEmpty());
        return main;
    }

    /** Row i of a RecyclerView, bound by its adapter. */
    private static View row(RecyclerView list, int i) {
        // The holder is created and bound by hand outside any layout, assuming view type 0 for
        // every row.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Posts as the author through the app's own request. */
    private static void publish(UserBean author, String title, String tag, String images) {
        UserBean current = CMHSApplication.getInstances().getUserBean();
        TestApp.as(author);
        // The post must answer an empty JSON object. Afterwards the earlier user is restored, so
        // later requests go out as them again.
        assertEquals("{}", TestApp.call(cb -> HttpRequestHelper.discovery(title, tag, images, cb)));
        TestApp.as(current);
    }

    /** A pull from the start (refresh) or the end (more) of the feed. */
    private static void pull(MainActivity main, boolean fromStart) {
        ((PullToRefreshListView) main.findViewById(R.id.lv_found)).callRefreshListener(fromStart);
        // Advancing the main looper by 10 ms lets the posted refresh work start before the wait
        // for loading_dialog to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitUntil(() -> !main.loading_dialog.isShowing());
    }

    private static List<String> titles(ListView feed) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with no convert view, so the titles come from the data,
            // not from recycled views.
            titles.add(text(feed.getAdapter().getView(i, null, feed), R.id.tv_content));
        }
        return titles;
    }

    private static View myTab(MainActivity main) {
        // The tab is found among the attached fragments rather than through the pager, and the
        // method throws if none is attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no My tab");
    }

    /** The row shows a loaded avatar (the 64 pixel wide picture), not the placeholder. */
    private static boolean avatarShown(View row) {
        Drawable head = ((ImageView) row.findViewById(R.id.civ_head)).getDrawable();
        return head instanceof BitmapDrawable && ((BitmapDrawable) head).getBitmap().getWidth() == 64;
    }

    @Test
    public void theBottomBarAndThePagesMoveTogetherAndEachHeaderOpensItsScreens() {
        // The tabs are walked in both directions: bar selection moves the pager, and paging checks
        // the bar item.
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
        // The add screen gets the role "0" from the address book header.
        assertEquals("0", add.getStringExtra("role"));

        pager.setCurrentItem(2);
        assertTrue(bar.getMenu().getItem(2).isChecked());
        assertEquals("生意圈", title(main));
        assertTrue(shown(main, R.id.rel_fx));
        click(main, R.id.tv_send);
        ShadowActivity.IntentForResult send = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ReleaseActivity.class.getName(), send.intent.getComponent().getClassName());
        // The release screen is started for a result with request code 7.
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

        // A back press as a down and up pair starts a HOME category intent and leaves the screen
        // unfinished.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theImConnectsWithTheLoginsTokenOrFetchesOneAndKeepsItForTheNextStart() {
        UserBean me = TestApp.login("连接");
        // The token is kept under loginToken in config, which the screen connects with directly.
        config().edit().putString("loginToken", me.getRong_token()).commit();
        connectsAs(me);
        assertEquals(me.getRong_token(), SharedPreferencesHelper.getRYToken());

        UserBean other = TestApp.login("另一个");
        // Clearing all data and the loginToken entry leaves no token, so the screen has to fetch
        // one.
        SharedPreferencesHelper.cleanAllData();
        config().edit().remove("loginToken").commit();
        connectsAs(other);
        assertEquals(other.getRong_token(), SharedPreferencesHelper.getRYToken());
        // The next start connects with the kept token without asking for one (a request would fail for this id).
        JsonObject unknown = new Gson().toJsonTree(other).getAsJsonObject();
        // A copy of the bean with id 0 and a new name is made current, so the wait now needs that
        // new name under other's id.
        unknown.addProperty("id", 0);
        unknown.addProperty("name", "再次启动");
        CMHSApplication.getInstances().setUserBean(new Gson().fromJson(unknown, UserBean.class));
        connectsAs(other);
    }

    @Test
    public void anImTokenThatIsRefusedIsDroppedAndTheNextStartFetchesANewOne() {
        UserBean me = TestApp.login("过期");
        // The screen must drop a token the IM refuses from config; after that, a new start fetches
        // a token and connects.
        config().edit().putString("loginToken", "过期的令牌").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> !config().contains("loginToken"));
        connectsAs(me);
    }

    @Test
    public void homeListsTheRecentConversationsWithTheirUnreadCountsAndOpensTheChat() {
        UserBean me = TestApp.login("首页");
        UserBean li = user("李经理");
        MainActivity main = home();
        // Two messages from Li should give one conversation row, with the latest text as its
        // preview and a count of 2.
        TestApp.send(li, me, TextMessage.obtain("你好"));
        TestApp.send(li, me, TextMessage.obtain("在吗"));
        RecyclerView conversations = main.findViewById(R.id.home_recycler);
        waitUntil(() -> conversations.getAdapter().getItemCount() == 1);
        View row = row(conversations, 0);
        waitUntil(() -> text(row, R.id.tv_name).equals("李经理"));
        assertEquals("在吗", text(row, R.id.tv_msg));
        assertEquals("2", text(row, R.id.tv_bubblesCount));
        ListView saved = main.findViewById(R.id.lv_message);
        // The lv_message list on Home must show the same count of 2 as the recycler row.
        assertEquals("2", text(saved.getAdapter().getView(0, null, saved), R.id.tv_bubblesCount));

        row.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the partner's id as a string under "shou", and the name under
        // "buyerName".
        assertEquals(li.getId() + "", chat.getStringExtra("shou"));
        assertEquals("李经理", chat.getStringExtra("buyerName"));
    }

    @Test
    public void aMessageIsCountedOnceAfterTheMainScreenWasOpenedAgain() {
        UserBean me = TestApp.login("再登录");
        UserBean li = user("李一次");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = first.get();
        // Once its Home and feed have loaded, the first screen is left, as on logging out, from
        // its My tab before the profile has answered.
        waitUntil(() -> !text(old.getWindow().getDecorView(), R.id.tv_missRead).isEmpty()
                && ((ViewGroup) old.findViewById(R.id.contact_layout)).getChildCount() > 0
                && !old.loading_dialog.isShowing());
        ((BottomNavigationView) old.findViewById(R.id.bnv_bottom)).setSelectedItemId(R.id.navigation_person);
        // After its My tab was chosen, the first screen is destroyed and a second is opened. A
        // count of 2 below would mean the first screen still handled the message.
        first.pause().stop().destroy();
        MainActivity main = home();
        TestApp.send(li, me, TextMessage.obtain("只发一次"));
        ListView saved = main.findViewById(R.id.lv_message);
        waitUntil(() -> saved.getAdapter().getCount() == 1);
        assertEquals("1", text(saved.getAdapter().getView(0, null, saved), R.id.tv_bubblesCount));
    }

    @Test
    public void aHomeRowBoundToAnotherConversationKeepsTheAvatarOfThatOne() {
        UserBean me = TestApp.login("换行");
        UserBean li = user("李头像");
        TestApp.as(li);
        TestApp.call(cb -> HttpRequestHelper.avatar(TestApp.backend().base + "uploads/article1.jpg", cb));
        TestApp.as(me);
        // Li's chat, and the chat of a group that has ended since.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Two entries are built from JSON with the current time: Li's, and one with id 999999 and
        // chatType 1.
        ArrayList<HomeChatBean> chats = new Gson().fromJson("[{id:'" + li.getId() + "',time:'" + time
                + "'},{id:'999999',chatType:'1',time:'" + time + "'}]", new TypeToken<ArrayList<HomeChatBean>>() {
        }.getType());
        HomeAdapter adapter = new HomeAdapter(Robolectric.buildActivity(Activity.class).setup().get(), chats);
        // One view is bound to Li and then reused for the second entry, so Li's avatar, if it
        // loads late, must not land on the reused row.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        // A fresh view for Li must get the 64 pixel avatar, which shows the load itself works.
        View liRow = adapter.getView(0, null, null);
        waitUntil(() -> avatarShown(liRow));
        assertFalse(avatarShown(row));
    }

    @Test
    public void answersThatComeAfterATabHasLeftItsScreenAreDropped() {
        TestApp.login("早离开");
        FragmentManager screens = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
        HomeFragment home = HomeFragment.newInstance();
        // Each tab is attached, made visible so it starts its requests, and removed at once,
        // before the answers come.
        for (Fragment tab : new Fragment[]{home, AddressBookFragment.newInstance(), FoundFragment.newInstance(),
                MyFragment.newInstance()}) {
            screens.beginTransaction().add(android.R.id.content, tab).commitNow();
            tab.setUserVisibleHint(true); // shown, as the pager does
            if (tab == home) {
                home.flashList(); // as the main screen does when it resumes
            }
            screens.beginTransaction().remove(tab).commitNow();
        }
        // Waiting two seconds lets late answers reach the fragments, which no longer have a view.
        // The test passes if none of that throws.
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void homeCountsTheUnreadSystemMessagesAndShowsTheRecommendedArticlesAndContacts() {
        UserBean me = TestApp.login("看首页");
        // Two unread messages are seeded, so the header must read "2条未读消息", and after one is read,
        // "1条未读消息".
        TestApp.backend().addMessage(me.getMobile(), 1, "审核通过", "您的资料已审核通过", 0);
        TestApp.backend().addMessage(me.getMobile(), 1, "新订单", "您有一个新订单", 0);
        // Six more users exist, while the contact strip below is expected to hold five.
        for (int i = 0; i < 6; i++) {
            user("伙伴" + i);
        }
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        TextView unread = main.findViewById(R.id.tv_missRead);
        waitUntil(() -> unread.getText().toString().equals("2条未读消息"));
        // The articles are fetched on their own so the flipper's five children can be compared
        // with them in order.
        List<HomeArticleBean> articles = new Gson().fromJson(TestApp.call(HttpRequestHelper::articles5),
                new TypeToken<List<HomeArticleBean>>() {
                }.getType());
        ViewFlipper flipper = main.findViewById(R.id.flipper);
        assertEquals(5, flipper.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(articles.get(i).title, text(flipper.getChildAt(i), R.id.title));
        }
        assertTrue(flipper.isFlipping());
        ViewGroup contacts = main.findViewById(R.id.contact_layout);
        waitUntil(() -> contacts.getChildCount() == 5);
        assertEquals(InformationActivity.class.getName(), opened(main, R.id.flipper_layout));
        assertEquals(RecommendActivity.class.getName(), opened(main, R.id.contact_layout));
        assertEquals(MessageActivity.class.getName(), opened(main, R.id.ll_newMessage));

        JsonArray messages = JsonParser.parseString(TestApp.call(cb -> HttpRequestHelper.messages("1", "0", cb)))
                .getAsJsonArray();
        // Opening the first message through messagesinfo marks it read. Pausing and resuming then
        // make the screen count again.
        String read = messages.get(0).getAsJsonObject().get("id").getAsString();
        TestApp.call(cb -> HttpRequestHelper.messagesinfo(read, cb));
        screen.pause().resume();
        waitUntil(() -> unread.getText().toString().equals("1条未读消息"));
    }

    @Test
    public void theAddressBookListsMyContactsUnderTheirLettersWithTheNewRequestsAndSearchesThem() {
        UserBean me = TestApp.login("通讯录");
        UserBean bob = user("Bob");
        for (UserBean contact : new UserBean[]{user("张三"), bob, user("carl"), user("Alice")}) {
            // Four contacts are befriended, and Dave then sends a pending request.
            ContactRequestTest.befriend(contact, me);
        }
        UserBean dave = user("Dave");
        TestApp.as(dave);
        TestApp.call(cb -> HttpRequestHelper.contact(me.getId() + "", "你好", cb));
        TestApp.as(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bar = main.findViewById(R.id.bnv_bottom);
        bar.setSelectedItemId(R.id.navigation_addressbook);
        ListView book = main.findViewById(R.id.list_view);
        // Five entries are one leading entry plus the four contacts.
        waitUntil(() -> book.getAdapter().getCount() == 5);
        String[] names = {"Alice", "Bob", "carl", "张三"};
        // The rows sort by letter regardless of case, so "carl" falls under C, and the Chinese
        // name goes under "#".
        String[] letters = {"A", "B", "C", "#"};
        for (int i = 0; i < 4; i++) {
            // i + 1 skips the leading entry.
            View row = book.getAdapter().getView(i + 1, null, book);
            assertEquals(names[i], text(row, R.id.list_item_tv_name));
            assertEquals(letters[i], text(row, R.id.tv_letter));
        }
        waitUntil(() -> shown(main, R.id.tv_bubblesCountContact));
        assertEquals("(0)", text(main.getWindow().getDecorView(), R.id.tv_groupNum));
        // Position 2 is Bob, after the leading entry and Alice.
        book.performItemClick(book.getAdapter().getView(2, null, book), 2, 0);
        assertEquals(bob.getId(), shadowOf(main).getNextStartedActivity().getIntExtra("id", -1));

        // The request answered, the badge goes when the tab is shown again.
        List<NewContactBean> requests = new Gson().fromJson(TestApp.call(HttpRequestHelper::newcontacts),
                new TypeToken<List<NewContactBean>>() {
                }.getType());
        // Accepting Dave's request adds him. Once the tab is shown again, the count grows to 6 and
        // the request badge hides.
        TestApp.call(cb -> HttpRequestHelper.audit(requests.get(0).getId() + "", "1", cb));
        bar.setSelectedItemId(R.id.navigation_home);
        bar.setSelectedItemId(R.id.navigation_addressbook);
        waitUntil(() -> book.getAdapter().getCount() == 6);
        waitUntil(() -> !shown(main, R.id.tv_bubblesCountContact));

        click(main, R.id.ll_search);
        SearchContactActivity search = Robolectric.buildActivity(SearchContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView found = search.findViewById(R.id.lv_contact);
        // The search screen starts with all five contacts listed, then filters by Bob's mobile
        // without its first three characters.
        assertEquals(5, found.getAdapter().getCount());
        TestApp.type(search, R.id.et_phone, bob.getMobile().substring(3));
        click(search, R.id.ll_search);
        assertEquals(1, found.getAdapter().getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("Bob", text(row, R.id.tv_name));
        row.findViewById(R.id.ll_root).performClick();
        assertEquals(bob.getId(), shadowOf(search).getNextStartedActivity().getIntExtra("id", -1));
    }

    @Test
    public void theAddressBookLeftBeforeItsAnswersCameDropsThem() {
        TestApp.login("早走");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().<BottomNavigationView>findViewById(R.id.bnv_bottom).setSelectedItemId(R.id.navigation_addressbook);
        // The screen is destroyed right after the address book tab has started its requests.
        screen.pause().stop().destroy();
        // The server answers in turn, so the address book's answers have come before this one.
        TestApp.call(HttpRequestHelper::getMyGroup);
    }

    @Test
    public void theFeedShowsPostsWithPicturesByTagLoadsMoreFromTheEndAndRefreshesFromTheStart() {
        UserBean poster = user("车老板");
        // The nanoTime part keeps these titles apart from posts made by other tests on the same
        // backend.
        String key = "车源" + System.nanoTime() + " ";
        String pictures = "[{\"url\":\"" + TestApp.backend().base + "uploads/article1.jpg\"},{\"url\":\""
                + TestApp.backend().base + "uploads/article2.jpg\"}]";
        // Eleven posts share one tag, and only the last has two pictures. One more post has
        // another tag, and the feed shows pages of ten.
        for (int i = 0; i < 11; i++) {
            publish(poster, key + i, "找车", i == 10 ? pictures : "[]");
        }
        publish(poster, key + "卖货", "买卖", "[]");
        TestApp.login("看生意圈");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(2);
        ListView feed = (ListView) main.findViewById(R.id.lv_found).findViewById(android.R.id.list);
        waitUntil(() -> feed.getAdapter().getCount() == 10);
        // The newest post is listed first, so the other tag's post is on top before filtering.
        assertEquals(key + "卖货", titles(feed).get(0));

        // tv_lookcar narrows the feed to the first tag: ten items, with key+10 first and its
        // two-picture grid.
        click(main, R.id.tv_lookcar);
        waitUntil(() -> !main.loading_dialog.isShowing());
        assertEquals(10, feed.getAdapter().getCount());
        assertEquals(key + 10, titles(feed).get(0));
        assertFalse(titles(feed).contains(key + "卖货"));
        ViewGroup grid = feed.getAdapter().getView(0, null, feed).findViewById(R.id.layout_nine_grid);
        assertEquals(2, grid.getChildCount());

        // Pulling from the end appends the oldest post, key+0, at index 10.
        pull(main, false);
        assertEquals(key + 0, titles(feed).get(10));
        publish(poster, key + "新到", "找车", "[]");
        // Pulling from the start after a new post reloads a first page of ten, with the new post
        // on top.
        pull(main, true);
        assertEquals(10, feed.getAdapter().getCount());
        assertEquals(key + "新到", titles(feed).get(0));
    }

    @Test
    public void myTabShowsMyNameAndAvatarFromTheServerOpensItsScreensAndSharesTheApp() {
        UserBean me = TestApp.login("我的");
        String avatar = TestApp.backend().base + "uploads/article3.jpg";
        // The avatar is set on the server before the screen starts. The My tab must store it in
        // the current bean and in the saved login info.
        TestApp.call(cb -> HttpRequestHelper.avatar(avatar, cb));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bnv_bottom)).setSelectedItemId(R.id.navigation_person);
        View tab = myTab(main);
        assertEquals("我的", text(tab, R.id.tv_name));
        waitUntil(() -> avatar.equals(CMHSApplication.getInstances().getUserBean().getAvatar()));
        assertEquals(avatar, new Gson().fromJson(SharedPreferencesHelper.getLoginInfo(), UserBean.class).getAvatar());
        tab.findViewById(R.id.iv_head).performClick();
        // Clicking the head passes that avatar URL as image_url.
        assertEquals(avatar, shadowOf(main).getNextStartedActivity().getStringExtra("image_url"));

        assertEquals(PerInfoActivity.class.getName(), opened(main, tab, R.id.ll_info));
        assertEquals(OrderManagerActivity.class.getName(), opened(main, tab, R.id.ll_ordermanager));
        assertEquals(IFoundActivity.class.getName(), opened(main, tab, R.id.ll_ifound));
        assertEquals(AttentionActivity.class.getName(), opened(main, tab, R.id.ll_attention));
        assertEquals(MyBankActivity.class.getName(), opened(main, tab, R.id.ll_bank));
        assertEquals(IousManagerActivity.class.getName(), opened(main, tab, R.id.ll_ious));
        assertEquals(ReportUsersActivity.class.getName(), opened(main, tab, R.id.ll_contactdata));
        assertEquals(SetActivity.class.getName(), opened(main, tab, R.id.ll_set));
        tab.findViewById(R.id.ll_data).performClick();
        // ll_data passes the user's own id as a string.
        assertEquals(me.getId() + "", shadowOf(main).getNextStartedActivity().getStringExtra("id"));

        tab.findViewById(R.id.ll_share).performClick();
        // Sharing wraps an ACTION_SEND text intent in a chooser whose title is the app's name.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("茶马互市", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.shareContent), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMainScreenStaysWhenAContactRequestIsSentAfterAVisitToTheSettings() {
        TestApp.login("看设置");
        UserBean li = user("李被加");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        myTab(main).findViewById(R.id.ll_set).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        SetActivity set = Robolectric.buildActivity(SetActivity.class, settings).setup().get();
        // This mirrors opening settings and coming back: the main screen pauses, settings goes
        // back, and the main screen resumes.
        screen.pause();
        set.onBackPressed();
        screen.resume();

        UserBean found = new Gson().fromJson(TestApp.call(cb -> HttpRequestHelper.otherSearch(li.getMobile(), cb)),
                UserBean.class);
        Intent add = new Intent(main, AddAddressBookActivity.class).putExtra("userBean", found);
        assertEquals("消息已发送，对方验证通过后，即可加入通讯录",
                TestApp.toastAfter(() -> ContactRequestTest.sendRequest(add, "你好")));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedWithItsProgressAndInstalledTheSameOneIsNot() throws Exception {
        TestApp.login("升级");
        // Random bytes stand for the package, so the installed file can be compared byte for byte.
        byte[] apk = new byte[200000];
        new Random().nextBytes(apk);
        Application app = RuntimeEnvironment.getApplication();
        try {
            TestApp.backend().offerVersion("1.0", "当前版本", apk);
            // With update set to -1, the check for a matching 1.0 offer must end at 0 without
            // showing a dialog.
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
            // A one-slot array keeps the intent the lambda popped, because popping again would
            // return the next one or null.
            Intent[] service = new Intent[1];
            waitUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
            Intent started = service[0];
            assertEquals(VersionService.class.getName(), started.getComponent().getClassName());
            // The service is only recorded as started, so it is built and created here to run the
            // download.
            Robolectric.buildService(VersionService.class, started).create();
            Intent[] install = new Intent[1];
            waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification with id 0 is read back, and its remote view is inflated to check
            // the title, the progress text and a bar at 100.
            Notification done = shadowOf(notifications).getNotification(0);
            View shown = done.contentView.apply(app, new FrameLayout(app));
            assertEquals("升级提示", ((TextView) shown.findViewById(R.id.n_title)).getText().toString());
            assertEquals("当前进度：100% ", ((TextView) shown.findViewById(R.id.n_text)).getText().toString());
            assertEquals(100, ((ProgressBar) shown.findViewById(R.id.n_progress)).getProgress());
            assertEquals(install[0].getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
        } finally {
            // The offer is reset to 1.0 with no package, so tests that run later see no update.
            TestApp.backend().offerVersion("1.0", "", new byte[0]);
        }
    }
}
