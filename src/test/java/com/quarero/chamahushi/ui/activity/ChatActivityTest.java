/*
 * Tests private chat over the IM client between the logged-in user and users created directly on
 * the backend. Other users send through TestApp.send, and what they received is read by connecting
 * as them and fetching history. The tests cover the Home list on the main screen and its saved
 * copy, the chat screen's history, and sending text, voice, gallery pictures, contact cards and
 * order offers. They also cover when time labels appear. Adapter rows are drawn with getView
 * rather than by scrolling, and each asynchronous step is awaited with waitUntil.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidong.photopicker.PhotoPreviewActivity;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.adapter.HomeAdapter;
import com.quarero.chamahushi.bean.HomeChatBean;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** Each test is a new process: no receiver of an earlier test's screens is left. */
    @Before
    @After
    public void newBroadcastManager() throws ReflectiveOperationException {
        // LocalBroadcastManager holds its singleton in the static mInstance field; nulling it
        // through reflection drops every receiver registered on the old instance.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static UserBean user(String name) {
        // Creates the user on the backend with a fresh mobile number and a fixed password, without
        // going through TestApp.login.
        return new Gson().fromJson(TestApp.backend().addUser(TestApp.newMobile(), "123456", name, 1), UserBean.class);
    }

    /** What user sees of the conversation with the other, newest first. */
    private static List<Message> history(UserBean user, UserBean other) {
        TestApp.connectIm(user);
        List<List<Message>> answer = new ArrayList<>();
        // Fetches from the newest message (-1), at most 25. onError records nothing, so a failed
        // fetch leaves waitUntil waiting.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, other.getId() + "", -1,
                25, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        // The answer goes into a holder list because a lambda or inner class can
                        // only capture effectively final locals.
                        answer.add(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        waitUntil(() -> !answer.isEmpty());
        return answer.get(0);
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen saves the IM token after setup; waiting for it makes sure the connection
        // is made before messages are sent to this user.
        waitUntil(() -> !SharedPreferencesHelper.getRYToken().isEmpty());
        return main;
    }

    /** The chat as a Home row opens it. */
    private static ChatActivity openChat(UserBean me, UserBean peer, Intent extra) {
        // Sets the extras a Home row passes (uid and userinfo for me, buyerName and shou for the
        // peer). setClass keeps any extras the caller already put on the intent, such as type and
        // data.
        Intent intent = extra.setClass(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("uid", me.getId() + "")
                .putExtra("userinfo", new UserInfo(me.getId() + "", me.getName(), Uri.parse(me.getAvatar())))
                .putExtra("buyerName", peer.getName())
                .putExtra("shou", peer.getId() + "");
        return open(intent);
    }

    private static ChatActivity open(Intent intent) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Both a set adapter and a closed loading dialog are needed to know that the history has
        // loaded.
        waitUntil(() -> chat.adapter != null && !chat.loading_dialog.isShowing());
        return chat;
    }

    private static View row(ChatActivity chat, int position) {
        chat.adapter.getCount();
        // Each call draws a new row without recycling, so it reflects the adapter's current state.
        return chat.adapter.getView(position, null, (ListView) chat.findViewById(R.id.lv_list));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The row of the Home list with this name, as its adapter draws it. */
    private static View homeRow(ListAdapter adapter, String name) {
        // Returns null when no row has the name, which is what the waitUntil checks poll on.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            if (text(row, R.id.tv_name).equals(name)) {
                return row;
            }
        }
        return null;
    }

    private static View homeRow(MainActivity main, String name) {
        return homeRow(((ListView) main.findViewById(R.id.lv_message)).getAdapter(), name);
    }

    /** The saved Home list as HomeAdapter shows it. */
    private static View homeRow(Activity activity, String name) {
        // Reads the Home list JSON from shared preferences, so a chat screen can check the Home
        // row without a main screen.
        ArrayList<HomeChatBean> list = new Gson().fromJson(SharedPreferencesHelper.getHomeMessage(),
                new TypeToken<ArrayList<HomeChatBean>>() {
                }.getType());
        return homeRow(new HomeAdapter(activity, list), name);
    }

    /** A picture on the device (Robolectric's MediaStore reads any picture as a blank 100x100 one). */
    private static Uri picture() throws IOException {
        // A real 300x200 JPEG; every call writes the same pic.jpg file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static void pickFromGallery(ChatActivity chat, Uri picture) {
        click(chat, R.id.line_1);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Opens the picture in this row full size; returns the one photo shown. */
    private static String preview(ChatActivity chat, int position) {
        // A click on the picture of a sent row must start PhotoPreviewActivity with exactly one
        // photo path.
        row(chat, position).findViewById(R.id.image_icon_right).performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<String> photos = preview.getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS);
        assertEquals(1, photos.size());
        return photos.get(0);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One MotionEvent at (0, 0) whose down time and event time are both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    private static void record(View button, long millis) {
        touch(button, MotionEvent.ACTION_DOWN);
        // Advances the main looper clock between down and up, so the screen measures a recording
        // of that length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(button, MotionEvent.ACTION_UP);
    }

    @Test
    public void aChatOpensFromTheHomeListWithItsHistoryAndReceivesTheOtherUsersMessages() {
        UserBean me = TestApp.login("我");
        UserBean li = user("李四");
        MainActivity main = home();
        // Two messages arrive before the chat is opened, so the Home row shows the later text and
        // a bubble count of 2.
        TestApp.send(li, me, TextMessage.obtain("你好"));
        waitUntil(() -> homeRow(main, "李四") != null);
        TestApp.send(li, me, TextMessage.obtain("在吗"));
        View row = homeRow(main, "李四");
        assertEquals("在吗", text(row, R.id.tv_msg));
        assertEquals("2", text(row, R.id.tv_bubblesCount));
        assertTrue(shown(row, R.id.tv_bubblesCount));

        row.findViewById(R.id.ll_root).performClick();
        // The chat is built from the intent the Home row started, so the extras under test are the
        // row's own.
        ChatActivity chat = open(shadowOf(main).getNextStartedActivity());
        assertEquals("李四", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        // Opening the chat clears the unread bubble on the Home row.
        assertFalse(shown(homeRow(main, "李四"), R.id.tv_bubblesCount));
        assertEquals(2, chat.adapter.getCount());
        assertEquals("你好", text(row(chat, 0), R.id.tv_from_chatcontent));
        assertTrue(shown(row(chat, 0), R.id.line_from));
        // The first row is labelled with its sent time as HH:mm:ss; the second is close in time
        // from the same sender and gets no label.
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(chat.adapter.sourceList.get(0).getSentTime()),
                text(row(chat, 0), R.id.tv_time));
        assertFalse(shown(row(chat, 1), R.id.tv_time));

        TestApp.send(li, me, TextMessage.obtain("报价多少"));
        // A new message for the open chat is appended as row 2.
        waitUntil(() -> chat.adapter.getCount() == 3);
        assertEquals("报价多少", text(row(chat, 2), R.id.tv_from_chatcontent));
        UserBean wang = user("王五");
        TestApp.send(wang, me, TextMessage.obtain("我是王五"));
        waitUntil(() -> homeRow(main, "王五") != null);
        // A message from a third user adds a Home row with count 1 but no row to this chat, which
        // stays at 3.
        assertEquals(3, chat.adapter.getCount());
        assertEquals("1", text(homeRow(main, "王五"), R.id.tv_bubblesCount));
    }

    @Test
    public void aTextIsSentOnlyWhenTypedAndReachesTheChatTheHomeListAndTheOtherUser() {
        UserBean me = TestApp.login("我");
        UserBean li = user("李四");
        MainActivity main = home();
        ChatActivity chat = openChat(me, li, new Intent());
        // The send button appears only once text is typed, and the menu is hidden while it shows.
        assertFalse(shown(chat.getWindow().getDecorView(), R.id.tv_send));
        TestApp.type(chat, R.id.et_sendmessage, "你好，在吗");
        assertTrue(shown(chat.getWindow().getDecorView(), R.id.tv_send));
        assertFalse(shown(chat.getWindow().getDecorView(), R.id.ll_menu));
        click(chat, R.id.tv_send);
        // After sending, the field is cleared and the send button hides again.
        assertEquals("", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        assertFalse(shown(chat.getWindow().getDecorView(), R.id.tv_send));
        waitUntil(() -> chat.adapter.getCount() == 1);
        assertTrue(shown(row(chat, 0), R.id.line_to));
        assertEquals("你好，在吗", text(row(chat, 0), R.id.tv_to_chatcontent));
        TestApp.type(chat, R.id.et_sendmessage, "有货吗");
        click(chat, R.id.tv_send);
        waitUntil(() -> chat.adapter.getCount() == 2);
        // Going back, the Home row shows the last text sent and no bubble, since the user sent it.
        click(chat, R.id.line_back);
        waitUntil(() -> homeRow(main, "李四") != null);
        assertEquals("有货吗", text(homeRow(main, "李四"), R.id.tv_msg));
        assertFalse(shown(homeRow(main, "李四"), R.id.tv_bubblesCount));

        // Read as the other user, newest first: the second text comes before the first.
        List<Message> seen = history(li, me);
        assertEquals("有货吗", ((TextMessage) seen.get(0).getContent()).getContent());
        assertEquals("你好，在吗", ((TextMessage) seen.get(1).getContent()).getContent());
        TestApp.send(li, me, TextMessage.obtain("有"));
        // A reply from the other user raises the bubble to 1.
        waitUntil(() -> "有".equals(text(homeRow(main, "李四"), R.id.tv_msg)));
        assertEquals("1", text(homeRow(main, "李四"), R.id.tv_bubblesCount));
    }

    @Test
    public void aChatOpenedBeforeTheImHasConnectedShowsWhatIsSentOnceItHas() {
        UserBean me = TestApp.login("我");
        UserBean li = user("李四");
        // Logging out first opens the chat with no connection. A message sent after
        // TestApp.connectIm must still reach the adapter.
        RongIMClient.getInstance().logout();
        ChatActivity chat = openChat(me, li, new Intent());
        TestApp.connectIm(me);
        TestApp.type(chat, R.id.et_sendmessage, "你好");
        click(chat, R.id.tv_send);
        waitUntil(() -> chat.adapter.getCount() == 1);
    }

    @Test
    public void aVoiceRecordingIsSentWithItsSecondsAndAShortOneIsNot() {
        UserBean me = TestApp.login("我");
        UserBean li = user("李四");
        TestApp.connectIm(me);
        ChatActivity chat = openChat(me, li, new Intent());
        // The voice toggle shows the record button and hides the text field.
        click(chat, R.id.tv_voice);
        View button = chat.findViewById(R.id.arb_record);
        assertTrue(shown(chat.getWindow().getDecorView(), R.id.arb_record));
        assertFalse(shown(chat.getWindow().getDecorView(), R.id.et_sendmessage));

        // A 500 ms hold gives the too-short toast; a 2500 ms hold is sent and shown as 2 seconds.
        record(button, 500);
        waitUntil(() -> ShadowToast.showedToast("录音时间太短"));
        record(button, 2500);
        waitUntil(() -> chat.adapter.getCount() == 1);
        assertEquals("2''", text(row(chat, 0), R.id.tv_rightSeconds));
        assertTrue(shown(row(chat, 0), R.id.image_right_voice));
        assertEquals("[语音消息]", text(homeRow(chat, "李四"), R.id.tv_msg));
        List<Message> seen = history(li, me);
        // The other user received exactly one message, so the short recording was never sent.
        assertEquals(1, seen.size());
        assertEquals(2, ((VoiceMessage) seen.get(0).getContent()).getDuration());
    }

    @Test
    public void aPictureFromTheGalleryIsSentToTheOtherUser() throws IOException {
        UserBean me = TestApp.login("我");
        UserBean li = user("李四");
        TestApp.connectIm(me);
        ChatActivity chat = openChat(me, li, new Intent());
        click(chat, R.id.iv_pic);
        // iv_pic opens the ll_pic panel holding the picture sources.
        assertTrue(shown(chat.getWindow().getDecorView(), R.id.ll_pic));
        pickFromGallery(chat, picture());
        waitUntil(() -> chat.adapter.getCount() == 1);
        assertTrue(shown(row(chat, 0), R.id.image_icon_right));
        assertEquals("[图片]", text(homeRow(chat, "李四"), R.id.tv_msg));
        ImageMessage image = (ImageMessage) history(li, me).get(0).getContent();
        // The received message's remote path decodes as a bitmap, so the picture file reached the
        // other user.
        assertNotNull(BitmapFactory.decodeFile(image.getRemoteUri().getPath()));
    }

    @Test
    public void aPictureIsNotSentWithoutStorageOrAFile() {
        UserBean me = TestApp.login("我");
        UserBean li = user("李四");
        TestApp.connectIm(me);
        ChatActivity chat = openChat(me, li, new Intent());
        // With storage removed, line_2 only toasts and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(chat, R.id.line_2);
        assertTrue(ShadowToast.showedToast("内存卡不存在"));
        assertNull(shadowOf(chat).getNextStartedActivity());
        // A content Uri with no media behind it gives a toast and sends no message.
        pickFromGallery(chat, Uri.parse("content://media/external/images/media/404"));
        assertTrue(ShadowToast.showedToast("无法获取图片资源"));
        assertEquals(0, chat.adapter.getCount());
    }

    @Test
    public void aContactCardPickedIsSentToTheOtherUser() {
        UserBean me = TestApp.login("我");
        UserBean li = user("李四");
        UserBean wang = user("王五");
        TestApp.connectIm(me);
        ChatActivity chat = openChat(me, li, new Intent());
        click(chat, R.id.line_3);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CardContactActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The other user is turned into a PersonBean through a JSON round trip and returned with
        // result code 6 and the person extra.
        PersonBean person = new Gson().fromJson(new Gson().toJson(wang), PersonBean.class);
        shadowOf(chat).receiveResult(pick.intent, 6, new Intent().putExtra("person", person));
        waitUntil(() -> chat.adapter.getCount() == 1);
        assertTrue(shown(row(chat, 0), R.id.ll_contact_right));
        assertEquals("王五", text(row(chat, 0), R.id.tv_contact_right));
        assertEquals("[个人名片]", text(homeRow(chat, "李四"), R.id.tv_msg));
        ContactMessage card = (ContactMessage) history(li, me).get(0).getContent();
        assertEquals("王五", card.getName());
        // The card's extra JSON carries the person's id as well as the name.
        assertEquals(wang.getId(), new Gson().fromJson(card.getExtra(), PersonBean.class).getId());
    }

    @Test
    public void aPictureOpensFullSizeAVoicePlaysAndAnOrderCardOpensTheOrder() throws IOException {
        UserBean me = TestApp.login("我");
        UserBean li = user("李四");
        // The voice file is empty; only its 3-second duration is sent.
        File voice = new File(RuntimeEnvironment.getApplication().getFilesDir(), "li.amr");
        new FileOutputStream(voice).close();
        TestApp.send(li, me, VoiceMessage.obtain(Uri.fromFile(voice), 3));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected, and every source reports 3000 ms, so the empty
        // file can still play.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatActivity chat = openChat(me, li, new Intent());
        View voiceRow = row(chat, 0);
        assertEquals("3''", text(voiceRow, R.id.tv_leftSeconds));
        assertTrue(shown(voiceRow, R.id.iv_left_xiaohong));
        voiceRow.findViewById(R.id.image_left_voice).performClick();
        // The iv_left_xiaohong view is shown before the first play and hidden by the click.
        assertFalse(shown(voiceRow, R.id.iv_left_xiaohong));
        waitUntil(() -> players.get(0).isPlaying());

        pickFromGallery(chat, picture());
        waitUntil(() -> chat.adapter.getCount() == 2);
        pickFromGallery(chat, picture());
        waitUntil(() -> chat.adapter.getCount() == 3);
        // Both sends use the same pic.jpg, yet the previews and thumbnails must differ, so each
        // sent picture keeps its own file.
        String first = preview(chat, 1);
        assertNotEquals(first, preview(chat, 2));
        assertNotEquals(((ImageMessage) chat.adapter.sourceList.get(1).getContent()).getThumUri(),
                ((ImageMessage) chat.adapter.sourceList.get(2).getContent()).getThumUri());
        assertNotNull(BitmapFactory.decodeFile(Uri.parse(first).getPath()));

        // Opening the chat with type 1 and a data JSON holding order_no sends an offer as the
        // fourth message. Its card opens OrderDetailActivity with that number as order_sn.
        ChatActivity offer = openChat(me, li, new Intent().putExtra("type", 1).putExtra("data", "{\"order_no\":\"20240001\"}"));
        waitUntil(() -> offer.adapter.getCount() == 4);
        View card = row(offer, 3);
        assertTrue(shown(card, R.id.image_right_offer));
        assertEquals("[报价消息]", text(homeRow(offer, "李四"), R.id.tv_msg));
        card.findViewById(R.id.image_right_offer).performClick();
        Intent order = shadowOf(offer).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("20240001", order.getStringExtra("order_sn"));
    }

    @Test
    public void theHomeListShowsEachKindOfMessageReceivedAndCountsThem() throws IOException {
        UserBean me = TestApp.login("我");
        UserBean li = user("李四");
        MainActivity main = home();
        // An offer is an ImageMessage whose extra holds an order_no; the Home list labels it apart
        // from a plain picture.
        ImageMessage offer = ImageMessage.obtain(picture(), picture());
        offer.setExtra("{\"order_no\":\"20240002\"}");
        MessageContent[] contents = {TextMessage.obtain("你好"), ImageMessage.obtain(picture(), picture()),
                VoiceMessage.obtain(Uri.parse("file:///voice.amr"), 2),
                ContactMessage.obtain("9", "王五", "", li.getId() + "", "李四", "{\"id\":9,\"name\":\"王五\"}"), offer};
        String[] shown = {"你好", "[图片]", "[语音消息]", "[个人名片]", "[报价消息]"};
        for (int i = 0; i < contents.length; i++) {
            TestApp.send(li, me, contents[i]);
            // The count is copied into a local for the lambda; after message i the bubble must
            // read i + 1.
            int count = i + 1;
            waitUntil(() -> homeRow(main, "李四") != null
                    && text(homeRow(main, "李四"), R.id.tv_bubblesCount).equals(count + ""));
            assertEquals(shown[i], text(homeRow(main, "李四"), R.id.tv_msg));
        }
    }

    @Test
    public void chatTimeLabelsShowTheTimeTodayYesterdayOrTheDateAndOnlyAfterAGapOrATurn() {
        UserBean me = TestApp.login("我");
        UserBean li = user("李四");
        TestApp.connectIm(me);
        ChatActivity chat = openChat(me, li, new Intent());
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 1);
        long today = midnight.getTimeInMillis();
        // Sent times: over a year ago, yesterday, one second after today's midnight, then today
        // plus 30, 35 and 40 seconds. Only the last two are sent by the user.
        long[] times = {now.getTimeInMillis() - 366L * 24 * 3600 * 1000, yesterday.getTimeInMillis(), today,
                today + 30000, today + 35000, today + 40000};
        boolean[] mine = {false, false, false, false, true, true};
        for (int i = 0; i < times.length; i++) {
            String sender = mine[i] ? me.getId() + "" : li.getId() + "";
            TextMessage text = TextMessage.obtain("第" + i + "条");
            text.setUserInfo(new UserInfo(sender, mine[i] ? "我" : "李四", null));
            Message message = Message.obtain(li.getId() + "", Conversation.ConversationType.PRIVATE, text);
            message.setSentTime(times[i]);
            message.setMessageDirection(mine[i] ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            chat.adapter.addChild(message);
        }
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(times[0]), text(row(chat, 0), R.id.tv_time));
        // Yesterday gets its own format only when it falls in the same week and year as now;
        // otherwise the full date is shown.
        boolean sameWeek = yesterday.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)
                && yesterday.get(Calendar.YEAR) == now.get(Calendar.YEAR);
        assertEquals(new SimpleDateFormat(sameWeek ? "昨天 HH:mm:ss" : "yyyy-MM-dd HH:mm:ss").format(times[1]),
                text(row(chat, 1), R.id.tv_time));
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(times[2]), text(row(chat, 2), R.id.tv_time));
        // Rows 0 to 2 fall on different days, so each is labelled. Row 3 is the same sender 30 s
        // later, so it gets no label. Row 4 is the first row sent by the user, so it is labelled.
        // Row 5 is the same sender 5 s later, so it gets none.
        boolean[] labelled = {true, true, true, false, true, false};
        for (int i = 0; i < times.length; i++) {
            assertEquals("row " + i, labelled[i], shown(row(chat, i), R.id.tv_time));
        }
    }
}
