/*
 * Robolectric tests drive the order screens from end to end against the test backend: drafting an
 * offer, sending it to a chat as a card, listing orders by state and side a page at a time,
 * showing details, cancelling, paying and reviewing credit. Orders are placed directly through
 * HttpRequestHelper, and screens are built with Robolectric and read through their views. Before
 * each screen or request, the test calls as(...) with the user meant to act. Asynchronous answers
 * are awaited with waitUntil, or with a later blocking call, before any assertion.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.adapter.GoodsAdapter;
import com.quarero.chamahushi.adapter.OrderDetailAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.GoodsBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;
import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshListView;
import com.quarero.chamahushi.ui.dialog.DemandlDialog;
import com.quarero.chamahushi.ui.dialog.OrderCommitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import io.rong.imlib.model.UserInfo;

import static com.quarero.chamahushi.TestApp.as;
import static com.quarero.chamahushi.TestApp.call;
import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own buyer and
     * seller.
     */
    private final UserBean buyer = TestApp.login("买家王");
    private final UserBean seller = TestApp.login("卖家李");

    /**
     * Returns the newest dialog of the given type that is still showing, and fails the test if
     * there is none.
     */
    static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The walk runs from the end of the shown-dialog list, so a dialog opened later wins over
        // an older one of the same type.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A list row as the adapter draws it; its listeners act on the row's item. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row on every call, so two calls for
        // one position give two separate views bound to the same item.
        return list.getAdapter().getView(position, null, list);
    }

    static void text(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pick(View labels, int position) {
        // The label groups fill asynchronously, so the click waits until the view has more than
        // `position` children. For example, position 2 needs at least three.
        waitUntil(() -> ((ViewGroup) labels).getChildCount() > position);
        ((ViewGroup) labels).getChildAt(position).performClick();
    }

    /** The seller's order of one line for the buyer, as OfferOrderActivity sends it; its number. */
    static String placeOrder(UserBean seller, UserBean buyer, String amount) {
        as(seller);
        // One goods line with a quantity of 1.00, so the unit price and the line amount both equal
        // `amount`. For example, "20.00" gives unit_price 20.00 and amount 20.00.
        String goods = "[{\"name\":\"牦牛\",\"num\":\"1.00\",\"unit\":\"头\",\"unit_price\":\"" + amount
                + "\",\"amount\":\"" + amount + "\",\"category\":\"活牛\"}]";
        // `call` blocks until the callback answers and returns its data string, which holds the
        // new order's number.
        String data = call(cb -> HttpRequestHelper.order("" + buyer.getId(), "" + seller.getId(), amount, goods, "", cb));
        return new Gson().fromJson(data, JsonObject.class).get("order_no").getAsString();
    }

    static void loaded(BaseActivity screen) {
        // A screen counts as loaded when it never created its loading dialog or when that dialog
        // is no longer showing.
        waitUntil(() -> screen.loading_dialog == null || !screen.loading_dialog.isShowing());
    }

    static void confirm() {
        // Presses the confirm button of the newest GeneralDialog that is showing.
        dialog(GeneralDialog.class).findViewById(R.id.tv_confim).performClick();
    }

    static ListView pullList(Activity screen) {
        // Returns the ListView inside the pull-to-refresh widget, which holds the adapter of order
        // rows.
        return screen.findViewById(R.id.lv_order).findViewById(android.R.id.list);
    }

    private static void addLine(OfferOrderActivity offer, String name, String num, String price) {
        click(offer, R.id.tv_addgoods);
        DemandlDialog line = dialog(DemandlDialog.class);
        View form = line.getWindow().getDecorView();
        // The category field is filled once the form's categories have arrived, so entering the
        // name, quantity and price before that point could race the form's setup.
        waitUntil(() -> !text(form, R.id.et_class).isEmpty());
        text(form, R.id.et_name, name);
        text(form, R.id.et_num, num);
        text(form, R.id.et_unit_price, price);
        form.findViewById(R.id.tv_confim).performClick();
    }

    private static String commit(OfferOrderActivity offer) {
        click(offer, R.id.btn_commit);
        dialog(OrderCommitDialog.class).findViewById(R.id.tv_confim).performClick();
        // Waits for result code 4, the code the chat later receives with the order data when the
        // offer comes back to it.
        waitUntil(() -> shadowOf(offer).getResultCode() == 4);
        return shadowOf(offer).getResultIntent().getStringExtra("data");
    }

    /**
     * Makes `me` active and connects it to messaging, then builds the chat intent with `me` as uid
     * and `other` as the peer.
     */
    private static Intent chat(UserBean me, UserBean other) {
        as(me);
        TestApp.connectIm(me);
        return new Intent().putExtra("uid", "" + me.getId()).putExtra("shou", "" + other.getId())
                .putExtra("buyerName", other.getName()).putExtra("userinfo", new UserInfo("" + me.getId(), me.getName(), Uri.parse("")));
    }

    /** The buyer's chat with the seller shows the order card last; it opens the order. */
    private void buyerOpensTheCard(String orderNo) {
        // Opens the conversation from the buyer's side, so the seller's card appears as an
        // incoming message.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chat(buyer, seller)).setup().get();
        ListView messages = chat.findViewById(R.id.lv_list);
        // Messages arrive asynchronously, so the test waits until the adapter has at least one row
        // before reading the last one.
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() > 0);
        View card = row(messages, messages.getAdapter().getCount() - 1).findViewById(R.id.image_left_offer);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        // Clicking the card has to start the order detail screen, keyed by the same order number
        // that the offer returned.
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderNo, detail.getStringExtra("order_sn"));
    }

    private static String orderNo(String data) {
        return new Gson().fromJson(data, JsonObject.class).get("order_no").getAsString();
    }

    /**
     * The intent carries the seller's name and the buyer's id, so the offer is drafted by the
     * seller for this buyer.
     */
    private OfferOrderActivity offer() {
        return Robolectric.buildActivity(OfferOrderActivity.class, new Intent()
                .putExtra("name", seller.getName()).putExtra("id", "" + buyer.getId())
                .putExtra("buyerName", buyer.getName())).setup().get();
    }

    @Test
    public void drawUpAnOrderFromPickedProductsAndEditedLines() {
        OfferOrderActivity offer = offer();
        assertEquals(buyer.getName(), text(offer.getWindow().getDecorView(), R.id.tv_buyer));
        // Opening the product picker starts it for a result, and the same intent is used later to
        // hand the result back.
        click(offer, R.id.tv_product);
        Intent pickIntent = shadowOf(offer).getNextStartedActivity();
        ProductListActivity picker = Robolectric.buildActivity(ProductListActivity.class, pickIntent).setup().get();

        pick(picker.findViewById(R.id.lv_one), 2);
        pick(picker.findViewById(R.id.lv_two), 0);
        pick(picker.findViewById(R.id.lv_three), 1);
        waitUntil(() -> picker.findViewById(R.id.ll_four).getVisibility() == View.VISIBLE);
        // Confirming is refused while the fourth category level is still unpicked, even though the
        // first three levels are chosen.
        assertEquals("至少选择四级分类", toastAfter(() -> click(picker, R.id.tv_confim)));
        pick(picker.findViewById(R.id.lv_four), 0);
        click(picker, R.id.tv_confim);
        ListView products = picker.findViewById(R.id.lv_contact);
        waitUntil(() -> products.getAdapter().getCount() == 2);
        assertEquals("西冷", text(row(products, 0), R.id.tv_name));
        // Row 0 is added twice and removed once, leaving a quantity of 1, and row 1 is added once.
        // The counter therefore shows two picked products.
        row(products, 0).findViewById(R.id.iv_add).performClick();
        row(products, 0).findViewById(R.id.iv_add).performClick();
        row(products, 0).findViewById(R.id.iv_jian).performClick();
        row(products, 1).findViewById(R.id.iv_add).performClick();
        assertEquals("(2)", text(picker.findViewById(R.id.ll_list), R.id.tv_num));
        click(picker, R.id.ll_return);
        shadowOf(offer).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ListView goods = offer.findViewById(R.id.lv_goods);
        assertEquals(2, goods.getAdapter().getCount());
        // Each line still has no amount at this point, so committing is refused.
        assertEquals("请填写产品金额", toastAfter(() -> click(offer, R.id.btn_commit)));
        row(goods, 0).performClick();
        DemandlDialog line = dialog(DemandlDialog.class);
        waitUntil(() -> !text(line.getWindow().getDecorView(), R.id.et_class).isEmpty());
        View form = line.getWindow().getDecorView();
        // A new line picked from the product list starts with a quantity of 1.
        assertEquals("1", text(form, R.id.et_num));
        text(form, R.id.et_unit_price, "12.5");
        text(form, R.id.et_num, "4");
        text(form, R.id.et_discount_rate, "0.9");
        text(form, R.id.et_discount_amount, "5");
        // Worked trace: 12.5 × 4 = 50, and the 0.9 discount rate brings it to 45.00 in the origin
        // amount. Taking off the discount amount of 5 leaves a price of 40.00.
        assertEquals("45.00", text(form, R.id.et_origin_amount));
        assertEquals("40.00", text(form, R.id.et_price));
        form.findViewById(R.id.tv_confim).performClick();
        assertEquals("¥40.00", text(offer.getWindow().getDecorView(), R.id.tv_count));
        row(goods, 0).performClick();
        // Reopening a saved line may show the loading dialog, so the form is read only after it
        // closes.
        loaded(offer);
        View again = dialog(DemandlDialog.class).getWindow().getDecorView();
        text(again, R.id.et_num, "4");
        // The reopened line keeps the entered unit price of 12.5 and the discounted total, not a
        // recomputed one.
        assertEquals("12.5 40.00", text(again, R.id.et_unit_price) + " " + text(again, R.id.et_price));
        again.findViewById(R.id.tv_confim).performClick();

        // Deleting the second line leaves one line, so the order amount equals that line's 40.00.
        row(goods, 1).findViewById(R.id.btn_del).performClick();
        assertEquals(1, goods.getAdapter().getCount());
        click(offer, R.id.btn_commit);
        dialog(OrderCommitDialog.class).findViewById(R.id.tv_confim).performClick();
        waitUntil(() -> shadowOf(offer).getResultCode() == 4);
        JsonObject order = new Gson().fromJson(shadowOf(offer).getResultIntent().getStringExtra("data"), JsonObject.class);
        assertEquals("40.00", order.get("amount").getAsString());
        JsonObject good = order.getAsJsonArray("goods").get(0).getAsJsonObject();
        // The posted unit price is 10, which is 40.00 / 4. The posted line also carries all four
        // category levels picked earlier.
        assertEquals("西冷 4.00 公斤 10 45.00 鲜肉 牛 牛排 特级", good.get("name").getAsString() + " " + good.get("num").getAsString()
                + " " + good.get("unit").getAsString() + " " + good.get("unit_price").getAsString() + " " + good.get("origin_amount").getAsString()
                + " " + good.get("category").getAsString() + " " + good.get("category_sub").getAsString()
                + " " + good.get("category3").getAsString() + " " + good.get("category4").getAsString());
        // A successful commit finishes the offer screen after it sets its result.
        assertTrue(offer.isFinishing());
    }

    @Test
    public void theGoodsLineFormChecksItsFieldsInOrder() {
        OfferOrderActivity offer = offer();
        click(offer, R.id.tv_addgoods);
        DemandlDialog line = dialog(DemandlDialog.class);
        View form = line.getWindow().getDecorView();
        waitUntil(() -> !text(form, R.id.et_class).isEmpty());
        View save = form.findViewById(R.id.tv_confim);
        // Each save below fixes only the previous error, which shows that the checks run in order:
        // discount rate empty, malformed, above 1, then a total of zero, a missing quantity and a
        // quantity of zero.
        text(form, R.id.et_discount_rate, "");
        assertEquals("折扣率不能为空", toastAfter(save::performClick));
        text(form, R.id.et_discount_rate, ".5");
        assertEquals("请输入正确数值", toastAfter(save::performClick));
        text(form, R.id.et_discount_rate, "1.5");
        assertEquals("折扣率不能大于1", toastAfter(save::performClick));
        text(form, R.id.et_discount_rate, "1");
        assertEquals("总金额应大于0", toastAfter(save::performClick));
        text(form, R.id.et_price, "10");
        assertEquals("请输入数量", toastAfter(save::performClick));
        text(form, R.id.et_num, "0");
        text(form, R.id.et_price, "10");
        assertEquals("请输入正确数值", toastAfter(save::performClick));
        // A failed save leaves the form open.
        assertTrue(line.isShowing());

        ((android.widget.Spinner) form.findViewById(R.id.sp_list)).setSelection(2);
        // Changing the spinner selection refills the category field, and the test waits until it
        // shows the new class.
        waitUntil(() -> text(form, R.id.et_class).equals("鲜肉"));
        text(form, R.id.et_num, "3");
        text(form, R.id.et_unit_price, "8.5");
        text(form, R.id.et_discount_amount, "2");
        // Clearing the discount amount restores the undiscounted price: 3 × 8.5 = 25.50 at a rate
        // of 1.
        text(form, R.id.et_discount_amount, "");
        assertEquals("25.50", text(form, R.id.et_price));
        // This second save button keeps the dialog open and clears the quantity, ready for the
        // next line, while the saved line already counts toward the total.
        form.findViewById(R.id.tv_confimnew).performClick();
        assertTrue(line.isShowing());
        assertEquals("", text(form, R.id.et_num));
        assertEquals("¥25.50", text(offer.getWindow().getDecorView(), R.id.tv_count));
        ListView goods = offer.findViewById(R.id.lv_goods);
        // The row shows the unit price per unit and the quantity with two decimals.
        assertEquals("8.5元/公斤", text(row(goods, 0), R.id.tv_class2));
        assertEquals("x3.00", text(row(goods, 0), R.id.tv_class1));
    }

    @Test
    public void theOrderGoesBackToTheChatAsACardAndTheBuyerOpensIt() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chat(seller, buyer)).setup().get();
        // The order button in the seller's chat starts the offer screen with the chat's own intent
        // data.
        click(chat, R.id.iv_order);
        Intent offerIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(OfferOrderActivity.class.getName(), offerIntent.getComponent().getClassName());
        OfferOrderActivity offer = Robolectric.buildActivity(OfferOrderActivity.class, offerIntent).setup().get();
        addLine(offer, "西门塔尔牛", "2", "8000");
        String data = commit(offer);
        // Handing the offer's result back to the chat with code 4 makes the chat send the order
        // card.
        shadowOf(chat).receiveResult(offerIntent, 4, shadowOf(offer).getResultIntent());
        buyerOpensTheCard(orderNo(data));
    }

    @Test
    public void fromAContactsProfileTheOrderOpensTheChatWhichSendsIt() {
        // This intent imitates the one a contact's profile sends: type 1 and the buyer's id. After
        // the commit, the offer screen opens the chat itself instead of returning to one.
        Intent fromProfile = new Intent().putExtra("uid", "" + seller.getId())
                .putExtra("userinfo", new UserInfo("" + seller.getId(), seller.getName(), Uri.parse("")))
                .putExtra("buyerName", buyer.getName()).putExtra("shouHead", "").putExtra("type", 1).putExtra("id", "" + buyer.getId());
        OfferOrderActivity offer = Robolectric.buildActivity(OfferOrderActivity.class, fromProfile).setup().get();
        addLine(offer, "滩羊", "10", "900");
        String data = commit(offer);
        Intent next = shadowOf(offer).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        // The seller has to be connected to messaging before the started chat is built, so that
        // the chat can send the card.
        TestApp.connectIm(seller);
        Robolectric.buildActivity(ChatActivity.class, next).setup();
        buyerOpensTheCard(orderNo(data));
    }

    @Test
    public void myOrdersByStateAndSideAPageAtATime() {
        // Thirteen orders of 1.00 to 13.00 stay unpaid. The order of 20.00 is paid and then
        // confirmed by the backend's pay notification, and the order of 30.00 is cancelled, still
        // as the seller that placed it.
        for (int i = 1; i <= 13; i++) placeOrder(seller, buyer, i + ".00");
        String paid = placeOrder(seller, buyer, "20.00");
        as(buyer);
        call(cb -> HttpRequestHelper.pay(paid, "3", cb));
        TestApp.backend().payNotify(paid);
        String cancelled = placeOrder(seller, buyer, "30.00");
        call(cb -> HttpRequestHelper.cancel(cancelled, cb));

        as(buyer);
        OrderManagerActivity screen = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        ListView rows = pullList(screen);
        // The first page holds 10 rows, and its first row is the 13.00 order, the newest unpaid
        // one.
        waitUntil(() -> rows.getAdapter().getCount() == 10);
        View first = row(rows, 0);
        assertEquals("待支付 卖家:卖家李 ¥13.00", text(first, R.id.tv_statue) + " " + text(first, R.id.tv_name) + " " + text(first, R.id.tv_money));
        assertEquals(View.GONE, first.findViewById(R.id.btn_cancel).getVisibility());
        ((PullToRefreshListView) screen.findViewById(R.id.lv_order)).callRefreshListener(true);
        // Runs the main looper for a short while so that queued refresh work takes place before
        // the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitUntil(() -> rows.getAdapter().getCount() == 13);

        click(screen, R.id.ll_success);
        loaded(screen);
        assertEquals("交易成功 ¥20.00", text(row(rows, 0), R.id.tv_statue) + " " + text(row(rows, 0), R.id.tv_money));
        click(screen, R.id.ll_wait);
        // Switching tabs twice in quick succession leaves two list requests in flight, and only
        // the one for the last tab may fill the rows.
        click(screen, R.id.ll_error);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        // The blocking call returns only after both earlier answers are handled, so the rows read
        // next show whether the late answer for the unpaid tab replaced the cancelled list.
        call(cb -> HttpRequestHelper.category(cb)); // answered after both lists
        assertEquals("交易取消 ¥30.00", text(row(rows, 0), R.id.tv_statue) + " " + text(row(rows, 0), R.id.tv_money));
        assertEquals(1, rows.getAdapter().getCount());
        click(screen, R.id.ll_sell);
        loaded(screen);
        // The buyer sold nothing, so the sell tab is empty.
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void ordersWithOneContactAndCancellingFromTheList() {
        UserBean other = TestApp.login("买家赵");
        // An order to a different buyer must not appear on the screen for this one contact.
        placeOrder(seller, other, "5.00");
        String order = placeOrder(seller, buyer, "6.00");
        as(seller);
        OrderManagerUserActivity screen = Robolectric.buildActivity(OrderManagerUserActivity.class,
                new Intent().putExtra("id", "" + buyer.getId())).setup().get();
        ListView rows = pullList(screen);
        loaded(screen);
        // The tab that opens first shows nothing here, because the seller bought nothing from this
        // buyer.
        assertEquals(0, rows.getAdapter().getCount());
        click(screen, R.id.ll_sell);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        View row = row(rows, 0);
        assertEquals("订单编号:" + order + " 买家:买家王", text(row, R.id.tv_ordersn) + " " + text(row, R.id.tv_name));
        // The agree button stays hidden for an order that is only waiting for payment.
        assertEquals(View.GONE, row.findViewById(R.id.btn_agree).getVisibility());
        row.findViewById(R.id.btn_cancel).performClick();
        // The cancel button asks for confirmation first, and the toast follows the confirm.
        assertEquals("取消成功", toastAfter(OrdersTest::confirm));
        loaded(screen);
        assertEquals(0, rows.getAdapter().getCount());
        // The cancelled order moves to the cancelled tab.
        click(screen, R.id.ll_error);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        click(screen, R.id.ll_error);
        // Pressing the cancelled tab again before switching to the buy tab leaves a late answer in
        // flight. The blocking call below makes sure that answer has been handled before the empty
        // count is checked.
        click(screen, R.id.ll_buy);
        loaded(screen);
        call(cb -> HttpRequestHelper.category(cb));
        assertEquals(0, rows.getAdapter().getCount());
    }

    /** A pull that fails ends, and the next pull asks for the page that failed. */
    private static void pullFailsOnce(BaseActivity screen, UserBean me) {
        ListView rows = pullList(screen);
        // Eleven orders are placed, so the first page shows 10 and one order remains for the next
        // page.
        waitUntil(() -> rows.getAdapter().getCount() == 10);
        PullToRefreshListView pull = screen.findViewById(R.id.lv_order);
        String token = me.getToken();
        // An invalid token makes the next request fail with the expired-login toast.
        me.setToken("过期");
        assertEquals("登录已失效，请重新登录", toastAfter(() -> {
            pull.callRefreshListener(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }));
        // The pull header is hidden again, which shows that the refresh ended despite the failure.
        assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
        me.setToken(token);
        pull.callRefreshListener(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Reaching 11 rows shows that the retry asked again for the page that failed instead of
        // skipping it.
        waitUntil(() -> rows.getAdapter().getCount() == 11);
    }

    @Test
    public void aFailedPullEndsAndTheNextAsksForItsPageAgain() {
        for (int i = 1; i <= 11; i++) placeOrder(seller, buyer, i + ".00");
        as(buyer);
        // The same failure and retry are checked on both the all-orders screen and the one-contact
        // screen.
        pullFailsOnce(Robolectric.buildActivity(OrderManagerActivity.class).setup().get(), buyer);
        pullFailsOnce(Robolectric.buildActivity(OrderManagerUserActivity.class,
                new Intent().putExtra("id", "" + seller.getId())).setup().get(), buyer);
    }

    private OrderDetailActivity detail(UserBean me, String orderNo) {
        as(me);
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("order_sn", orderNo)).setup().get();
        // Returns only once the detail request has been answered and the loading dialog is gone.
        loaded(screen);
        return screen;
    }

    @Test
    public void theLogRowOpensNothingBeforeTheOrderHasLoaded() {
        // No order has this number, so the screen never receives an order to show.
        OrderDetailActivity screen = detail(buyer, "000");
        click(screen, R.id.ll_log);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aGoodsLineTotalShowsWhereTheLocaleWritesACommaForDecimals() {
        String order = placeOrder(seller, buyer, "88.50");
        Locale locale = Locale.getDefault();
        // The default locale is global to the JVM, so it is restored in `finally` to keep it from
        // leaking into later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            ListView goods = detail(buyer, order).findViewById(R.id.lv_goods);
            // With a decimal comma, 88.50 is shown as 88,5 without a trailing zero.
            assertEquals("¥88,5", text(goods.getAdapter().getView(0, null, goods), R.id.tv_sum));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aCollapsedGoodsListHasAtMostItsOwnRows() {
        GoodsAdapter lines = new GoodsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList(new GoodsBean())));
        lines.changeState();
        OrderDetailAdapter goods = new OrderDetailAdapter(RuntimeEnvironment.getApplication(), null);
        goods.changeState();
        // A collapsed adapter never counts more rows than its data has: one line stays 1, and a
        // null list counts 0.
        assertEquals("1 0", lines.getCount() + " " + goods.getCount());
    }

    @Test
    public void theProductPickerLeftBeforeItsCategoriesArriveStaysQuiet() {
        as(seller);
        // The picker is torn down while the answer is held back. The blocking call that follows
        // then lets the late answer arrive and be handled. The test passes if nothing fails when
        // that answer comes after the picker is destroyed.
        synchronized (TestApp.backend()) { // the server answers once the picker is gone
            Robolectric.buildActivity(ProductListActivity.class).setup().pause().stop().destroy();
        }
        call(cb -> HttpRequestHelper.category(cb));
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theDetailsShowTheGoodsTotalAndLogAndTheSellerCancels() {
        String order = placeOrder(seller, buyer, "88.50");
        OrderDetailActivity mine = detail(buyer, order);
        View page = mine.getWindow().getDecorView();
        // A newly placed order shows its parties and amount, the unpaid state, and the creation
        // entry as its latest log line.
        assertEquals(order + " 买家王 卖家李 88.50 待支付 创建订单", text(page, R.id.tv_ordersn) + " " + text(page, R.id.tv_buyer) + " "
                + text(page, R.id.tv_seller) + " " + text(page, R.id.tv_countPrice2) + " " + text(page, R.id.tv_statue) + " " + text(page, R.id.tv_log));
        assertEquals(1, ((ListView) mine.findViewById(R.id.lv_goods)).getAdapter().getCount());
        assertTrue(shown(mine, R.id.ll_pay));
        assertFalse(shown(mine, R.id.ll_cancel));
        // The server also refuses a cancel from the buyer, so the missing button in the interface
        // is not the only guard.
        assertEquals("fail: 只有卖家可以取消订单", call(cb -> HttpRequestHelper.cancel(order, cb)));

        OrderDetailActivity sellers = detail(seller, order);
        assertFalse(shown(sellers, R.id.ll_pay));
        click(sellers, R.id.btn_cancel);
        assertEquals("取消成功", toastAfter(OrdersTest::confirm));
        loaded(sellers);
        assertEquals("交易取消 卖家取消了订单", text(sellers.getWindow().getDecorView(), R.id.tv_statue) + " " + text(sellers.getWindow().getDecorView(), R.id.tv_log));
        assertFalse(shown(sellers, R.id.ll_cancel));
        // Once an order is cancelled, a second cancel is refused.
        assertEquals("fail: 该订单不能取消", call(cb -> HttpRequestHelper.cancel(order, cb)));

        click(sellers, R.id.ll_log);
        OrderLogsActivity logs = Robolectric.buildActivity(OrderLogsActivity.class, shadowOf(sellers).getNextStartedActivity()).setup().get();
        ListView lines = logs.findViewById(R.id.lv_logs);
        assertEquals(2, lines.getAdapter().getCount());
        // The log lists two entries, newest first: the cancellation comes before the creation.
        assertEquals("卖家取消了订单", text(row(lines, 0), R.id.tv_title));
        as(buyer);
        assertEquals("fail: 该订单不是待支付状态", call(cb -> HttpRequestHelper.pay(order, "3", cb)));
    }

    @Test
    public void payingLeavesTheOrderUnpaidUntilTheBankConfirms() {
        String order = placeOrder(seller, buyer, "40.00");
        OrderDetailActivity mine = detail(buyer, order);
        click(mine, R.id.btn_pay);
        Intent payIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals("40.00", payIntent.getStringExtra("money"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        click(pay, R.id.tv_confim);
        // The pay screen finishes after confirming, but the order stays unpaid until the backend's
        // pay notification arrives.
        waitUntil(pay::isFinishing);
        mine = detail(buyer, order);
        assertEquals("待支付", text(mine.getWindow().getDecorView(), R.id.tv_statue));

        TestApp.backend().payNotify(order);
        mine = detail(buyer, order);
        assertEquals("交易成功 买家已支付40.00元", text(mine.getWindow().getDecorView(), R.id.tv_statue) + " " + text(mine.getWindow().getDecorView(), R.id.tv_log));
        assertFalse(shown(mine, R.id.ll_pay));
        as(seller);
        // The server refuses a payment by the seller.
        assertEquals("fail: 只有买家可以支付订单", call(cb -> HttpRequestHelper.pay(order, "3", cb)));
    }

    private void askCredit(String order) {
        OrderDetailActivity mine = detail(buyer, order);
        click(mine, R.id.btn_baitiap);
        BTActivity bt = Robolectric.buildActivity(BTActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // Submitting without a last repayment date is refused.
        assertEquals("请选择最后还款日期", toastAfter(() -> click(bt, R.id.tv_confim)));
        click(bt, R.id.ll_date);
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Pressing OK in the date popup picks the date it opened on.
        popup.findViewById(R.id.tv_ok).performClick();
        click(bt, R.id.tv_confim);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GeneralDialog);
        // After the submit, the newest dialog is a GeneralDialog with the submitted-credit
        // message, and confirming it closes the credit screen.
        assertEquals("白条订单已提交，等待买家审核", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_txt));
        confirm();
        assertTrue(bt.isFinishing());
    }

    @Test
    public void creditIsAskedWithADateAndOnlyTheSellerApprovesOrRefusesIt() {
        String order = placeOrder(seller, buyer, "300.00");
        askCredit(order);
        OrderDetailActivity mine = detail(buyer, order);
        assertEquals("待审核", text(mine.getWindow().getDecorView(), R.id.tv_statue));
        assertTrue(text(mine.getWindow().getDecorView(), R.id.tv_log).startsWith("买家申请白条支付，最后还款日"));
        assertFalse(shown(mine, R.id.ll_pay));
        // While a request is under review, the buyer can neither approve it nor pay.
        assertEquals("fail: 只有卖家可以审核白条", call(cb -> HttpRequestHelper.btaudit(order, "1", cb)));
        assertEquals("fail: 白条申请审核中，不能支付", call(cb -> HttpRequestHelper.pay(order, "3", cb)));

        OrderDetailActivity sellers = detail(seller, order);
        assertTrue(shown(sellers, R.id.ll_bt));
        click(sellers, R.id.btn_no);
        confirm();
        loaded(sellers);
        // Refusing returns the order to unpaid and adds the refusal as its latest log line. The
        // buyer's pay area then shows again.
        assertEquals("待支付 卖家拒绝白条支付", text(sellers.getWindow().getDecorView(), R.id.tv_statue) + " " + text(sellers.getWindow().getDecorView(), R.id.tv_log));
        assertFalse(shown(sellers, R.id.ll_bt));
        assertTrue(shown(detail(buyer, order), R.id.ll_pay));

        askCredit(order);
        as(seller);
        OrderManagerActivity list = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        loaded(list);
        click(list, R.id.ll_sell);
        ListView rows = pullList(list);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("待审核", text(row(rows, 0), R.id.tv_statue));
        row(rows, 0).findViewById(R.id.btn_agree).performClick();
        confirm();
        loaded(list);
        // Approving moves the order out of the under-review list, and for the buyer the order
        // becomes a successful deal.
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals("交易成功 卖家同意白条支付", text(detail(buyer, order).getWindow().getDecorView(), R.id.tv_statue) + " "
                + text(detail(buyer, order).getWindow().getDecorView(), R.id.tv_log));
    }
}
