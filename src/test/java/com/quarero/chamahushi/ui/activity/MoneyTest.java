/*
 * Robolectric tests for credit orders, repayment, sales statistics and bank cards, run against
 * TestApp's backend as two logged-in users, a buyer and a seller. as switches which user later
 * requests and screens act for, and call runs an HttpRequestHelper request and returns its result,
 * with failures coming back as "fail: " plus the server's message. Helpers from OrdersTest place
 * orders, wait for screens to load and read row text. Repayments through the pay screen count only
 * after the test simulates the bank's notification with payNotify.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;

import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshListView;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.type;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static com.quarero.chamahushi.TestApp.as;
import static com.quarero.chamahushi.TestApp.call;
import static com.quarero.chamahushi.ui.activity.OrdersTest.loaded;
import static com.quarero.chamahushi.ui.activity.OrdersTest.placeOrder;
import static com.quarero.chamahushi.ui.activity.OrdersTest.row;
import static com.quarero.chamahushi.ui.activity.OrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private static final String CARD = "6222021000012345673";
    private static final String CARD2 = "6228480000043213";

    /**
     * Each test instance logs both users in. Later calls switch between them with as.
     */
    private final UserBean buyer = TestApp.login("买家孙");
    private final UserBean seller = TestApp.login("卖家周");

    /** An order the seller gave the buyer on credit, due tomorrow. */
    private String creditOrder(String amount) {
        // Steps run in order: the seller places the order, the buyer requests credit due tomorrow,
        // then the seller approves it with "1". Approving before the buyer's request would find no
        // credit to audit.
        String order = placeOrder(seller, buyer, amount);
        as(buyer);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        call(cb -> HttpRequestHelper.bt(order, new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), cb));
        as(seller);
        call(cb -> HttpRequestHelper.btaudit(order, "1", cb));
        return order;
    }

    /**
     * Switches user before building the screen, because the screen loads the current user's
     * credits as soon as it is set up.
     */
    private IousManagerActivity ious(UserBean me) {
        as(me);
        IousManagerActivity screen = Robolectric.buildActivity(IousManagerActivity.class).setup().get();
        loaded(screen);
        return screen;
    }

    /**
     * Returns the amount owed and the number of credits, separated by a space, for example "300.00
     * 1".
     */
    private static String totals(IousManagerActivity screen) {
        View count = screen.findViewById(R.id.ll_count);
        return text(count, R.id.tv_money) + " " + text(count, R.id.tv_num);
    }

    @Test
    public void creditsByRoleWithTheAmountsOwedAndRepayingStaysUnpaidUntilTheBankConfirms() {
        String order = creditOrder("300.00");
        IousManagerActivity mine = ious(buyer);
        ListView rows = mine.findViewById(R.id.lv_order);
        // Due tomorrow, so the row shows one day left.
        assertEquals("300.00 1", totals(mine));
        View row = row(rows, 0);
        assertEquals("订单编号:" + order + " 300.00 还款 1天到期", text(row, R.id.tv_ordersn) + " " + text(row, R.id.tv_money)
                + " " + text(row, R.id.tv_tag) + " " + text(row, R.id.tv_remainingdate));
        row.findViewById(R.id.tv_tag).performClick();
        Intent payIntent = shadowOf(mine).getNextStartedActivity();
        PayBTActivity pay = Robolectric.buildActivity(PayBTActivity.class, payIntent).setup().get();
        // The pay screen starts with the full amount owed. 400 is over 300 and 0 is not a valid
        // amount, so both are rejected before 100 is accepted.
        assertEquals("300.00", text(pay.getWindow().getDecorView(), R.id.et_money));
        type(pay, R.id.et_money, "400");
        assertEquals("必须小于待还金额", toastAfter(() -> click(pay, R.id.tv_confim)));
        type(pay, R.id.et_money, "0");
        assertEquals("请输入正确的金额", toastAfter(() -> click(pay, R.id.tv_confim)));
        type(pay, R.id.et_money, "100");
        click(pay, R.id.tv_confim);
        waitUntil(pay::isFinishing);
        // The submitted 100 has not been confirmed, so 300 is still owed.
        assertEquals("300.00 1", totals(ious(buyer)));

        TestApp.backend().payNotify(order);
        mine = ious(buyer);
        // After confirmation 300 − 100 = 200 is owed, and the row names the payer with the repaid
        // amount.
        assertEquals("200.00 1", totals(mine));
        assertEquals("已还金额:100.0元|买家孙", text(row(mine.findViewById(R.id.lv_order), 0), R.id.tv_alreadymomey));
        IousManagerActivity sellers = ious(seller);
        // The seller's screen opens on credits where they are the buyer, which is none. The sell
        // tab shows the same 200.
        assertEquals(0, ((ListView) sellers.findViewById(R.id.lv_order)).getAdapter().getCount());
        click(sellers, R.id.ll_sell);
        loaded(sellers);
        assertEquals("200.00 1", totals(sellers));
        // Repaying is reserved for the buyer, so the seller's request fails.
        assertEquals("fail: 只有买家可以还款", call(cb -> HttpRequestHelper.paypart(order, "10", "3", cb)));
    }

    @Test
    public void theSellerMarksRepaymentsAndAFullyRepaidCreditIsSettledWithItsRecords() {
        String order = creditOrder("300.00");
        String other = creditOrder("50.00");
        as(buyer);
        call(cb -> HttpRequestHelper.paypart(order, "100", "3", cb));
        TestApp.backend().payNotify(order);

        IousManagerActivity sellers = ious(seller);
        click(sellers, R.id.ll_sell);
        loaded(sellers);
        ListView rows = sellers.findViewById(R.id.lv_order);
        // The seller is owed 200 on the first order (300 − 100) plus 50 on the other, 250 in total
        // over two credits. Row 1 is the first order.
        assertEquals("250.00 2", totals(sellers));
        View row = row(rows, 1);
        assertEquals("标记还款", text(row, R.id.tv_tag));
        row.findViewById(R.id.tv_tag).performClick();
        TagReimbursementActivity mark = Robolectric.buildActivity(TagReimbursementActivity.class,
                shadowOf(sellers).getNextStartedActivity()).setup().get();
        assertEquals("200.00", text(mark.getWindow().getDecorView(), R.id.tv_money));
        // Checks run in order: empty amount, then more than the 200 owed, then an exact 200 with a
        // remark settles the credit.
        assertEquals("请输入还款金额", toastAfter(() -> click(mark, R.id.btn_confim)));
        type(mark, R.id.et_moeny, "250");
        assertEquals("还款金额不能大于待还金额", toastAfter(() -> click(mark, R.id.btn_confim)));
        type(mark, R.id.et_moeny, "200");
        type(mark, R.id.et_remark, "现金");
        assertEquals("白条还款成功", toastAfter(() -> click(mark, R.id.btn_confim)));
        assertTrue(mark.isFinishing());

        sellers = ious(seller);
        click(sellers, R.id.ll_sell);
        loaded(sellers);
        rows = sellers.findViewById(R.id.lv_order);
        // Only the 50 credit is still open. The settled tab holds the first order with its action
        // tag hidden.
        assertEquals("50.00 1", totals(sellers));
        click(sellers, R.id.ll_ok);
        loaded(sellers);
        assertEquals(1, rows.getAdapter().getCount());
        View settled = row(rows, 0);
        assertEquals("订单编号:" + order + " 已结清", text(settled, R.id.tv_ordersn) + " " + text(settled, R.id.tv_money));
        assertEquals(View.GONE, settled.findViewById(R.id.tv_tag).getVisibility());
        settled.findViewById(R.id.ll_payrecord).performClick();
        PayRecordActivity records = Robolectric.buildActivity(PayRecordActivity.class, shadowOf(sellers).getNextStartedActivity()).setup().get();
        loaded(records);
        ListView bills = records.findViewById(R.id.lv_payrecord);
        // Records run newest first: the seller's 200 mark with its remark, then the buyer's
        // confirmed 100 bank payment.
        assertEquals(2, bills.getAdapter().getCount());
        assertEquals("标记还款 200.00元 现金", text(row(bills, 0), R.id.tv_type) + " " + text(row(bills, 0), R.id.tv_money) + " " + text(row(bills, 0), R.id.tv_remark));
        assertEquals("银联支付 100.00元", text(row(bills, 1), R.id.tv_type) + " " + text(row(bills, 1), R.id.tv_money));
        // A settled order has no credit left, so marking a repayment fails.
        assertEquals("fail: 该订单没有待还的白条", call(cb -> HttpRequestHelper.remarkreturnamount(order, "1", "", cb)));

        click(sellers, R.id.ll_no);
        loaded(sellers);
        // Passes the settled row back as convertView, so the adapter must restore the tag's text
        // and visibility on a recycled view.
        View reused = rows.getAdapter().getView(0, settled, rows);
        assertEquals("订单编号:" + other + " 标记还款", text(reused, R.id.tv_ordersn) + " " + text(reused, R.id.tv_tag));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_tag).getVisibility());
    }

    /**
     * Joins the sell and buy totals with each sold product's name, amount and price, for example
     * "340.0 0.0 牦牛2头=340.00".
     */
    private static String sums(DataStatisticalActivity screen) {
        ViewGroup sold = screen.findViewById(R.id.ll_sellproduct);
        StringBuilder s = new StringBuilder(text(screen.getWindow().getDecorView(), R.id.tv_sellPrice) + " "
                + text(screen.getWindow().getDecorView(), R.id.tv_buyPrice));
        for (int i = 0; i < sold.getChildCount(); i++) {
            View item = sold.getChildAt(i);
            s.append(" ").append(text(item, R.id.tv_name)).append(text(item, R.id.tv_amount)).append("=").append(text(item, R.id.tv_price));
        }
        return s.toString();
    }

    /**
     * Clicking a row picks whether the start or end date is being set, and the DatePicker then
     * gets today minus daysAgo.
     */
    private static void pickDay(View popup, int row, int daysAgo) {
        popup.findViewById(row).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        ((DatePicker) popup.findViewById(R.id.dp)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void statisticsForTheDayTheMonthOrAPickedRangeCountCompletedOrders() {
        String paid = placeOrder(seller, buyer, "40.00");
        as(buyer);
        call(cb -> HttpRequestHelper.pay(paid, "3", cb));
        TestApp.backend().payNotify(paid);
        creditOrder("300.00");
        placeOrder(seller, buyer, "7.00");

        as(seller);
        DataStatisticalActivity stats = Robolectric.buildActivity(DataStatisticalActivity.class,
                new Intent().putExtra("id", "" + seller.getId())).setup().get();
        loaded(stats);
        // 340 = the paid 40 order + the approved 300 credit. The unpaid 7 order is not counted.
        assertEquals("340.0 0.0 牦牛2头=340.00", sums(stats));

        click(stats, R.id.tv_startTime);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Confirming before any date is picked is refused with an end-before-start toast.
        assertEquals("结束时间需大于开始时间", toastAfter(() -> popup.findViewById(R.id.tv_ok).performClick()));
        pickDay(popup, R.id.ll_startTime, 10);
        pickDay(popup, R.id.ll_endTime, 5);
        popup.findViewById(R.id.tv_ok).performClick();
        click(stats, R.id.tv_seach);
        loaded(stats);
        // A range from 10 to 5 days ago holds none of today's orders. The end date shown is now
        // minus 5 × 86400000 ms.
        assertEquals("0.0 0.0", sums(stats));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 5 * 86400000L)),
                text(stats.getWindow().getDecorView(), R.id.tv_endTime));

        click(stats, R.id.tv_month);
        loaded(stats);
        assertEquals("340.0 0.0 牦牛2头=340.00", sums(stats));
        click(stats, R.id.tv_day);
        loaded(stats);
        assertEquals("340.0 0.0 牦牛2头=340.00", sums(stats));
        // Asking for another user's statistics is refused.
        assertEquals("fail: 无权查看该用户的数据统计", call(cb -> HttpRequestHelper.report("" + buyer.getId(), "2020-01-01 00:00:00", "2030-01-01 00:00:00", cb)));
    }

    private MyBankActivity banks() {
        as(seller);
        MyBankActivity screen = Robolectric.buildActivity(MyBankActivity.class).setup().get();
        loaded(screen);
        return screen;
    }

    /**
     * Appends " 默认" only when the card's default marker is visible.
     */
    private static String card(MyBankActivity screen, int i) {
        View card = ((ViewGroup) screen.findViewById(R.id.ll_band)).getChildAt(i);
        return text(card, R.id.tv_bankName) + " " + text(card, R.id.tv_bankType) + " " + text(card, R.id.tv_name) + " "
                + text(card, R.id.tv_bankNum) + (card.findViewById(R.id.tv_defult).getVisibility() == View.VISIBLE ? " 默认" : "");
    }

    @Test
    public void addACardAfterCheckingItAndTheFirstCardIsTheDefault() {
        MyBankActivity list = banks();
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.ll_band)).getChildCount());
        click(list, R.id.rl_addBank);
        BindBankActivity add = Robolectric.buildActivity(BindBankActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("请输入持卡人姓名", toastAfter(() -> click(add, R.id.btn_next)));
        // Each field is checked in order, whether the user submits or looks up the bank. A number
        // that differs from CARD only in its last digit is rejected.
        assertEquals("请填写持卡人名称", toastAfter(() -> click(add, R.id.ll_bankName)));
        type(add, R.id.et_name, "周七");
        assertEquals("请输入银行卡号", toastAfter(() -> click(add, R.id.btn_next)));
        assertEquals("请填写卡号", toastAfter(() -> click(add, R.id.ll_bankName)));
        type(add, R.id.et_cardnum, "6222021000012345674");
        assertEquals("银行卡号有误", toastAfter(() -> click(add, R.id.ll_bankName)));
        type(add, R.id.et_cardnum, CARD);
        click(add, R.id.ll_bankName);
        // The bank lookup is asynchronous, so the test waits for it before submitting.
        loaded(add);
        assertEquals("身份证输入有误", toastAfter(() -> click(add, R.id.btn_next)));
        type(add, R.id.id_card, "51010419900101123X");
        assertEquals("添加成功", toastAfter(() -> click(add, R.id.btn_next)));
        assertTrue(add.isFinishing());
        // Adding the same card again fails. The second card is added directly through the API.
        assertEquals("fail: 该银行卡已添加", call(cb -> HttpRequestHelper.bankCard("周七", CARD, "", "", "", "", cb)));
        call(cb -> HttpRequestHelper.bankCard("周七", CARD2, "", "", "", "", cb));

        list = banks();
        // The first card added becomes the default. A new order shows the buyer the seller's
        // default card with CARD's last four digits.
        assertEquals("中国工商银行 借记卡 周七 " + CARD + " 默认", card(list, 0));
        assertEquals("中国农业银行 借记卡 周七 " + CARD2, card(list, 1));
        String order = placeOrder(seller, buyer, "9.00");
        as(buyer);
        assertTrue(call(cb -> HttpRequestHelper.orderdetail(order, cb)).contains("中国工商银行 尾号5673 周七"));
    }

    @Test
    public void theDefaultCardChangesAfterAnSmsCode() {
        as(seller);
        call(cb -> HttpRequestHelper.bankCard("周七", CARD, "", "", "", "", cb));
        call(cb -> HttpRequestHelper.bankCard("周七", CARD2, "", "", "", "", cb));
        MyBankActivity list = banks();
        ((ViewGroup) list.findViewById(R.id.ll_band)).getChildAt(1).findViewById(R.id.tv_set).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Setting the default is refused until the phone number has been verified by SMS.
        assertEquals("fail: 请先验证手机号", call(cb -> HttpRequestHelper.bankcarddef(intent.getStringExtra("id"), cb)));

        CollectionAccountAcivity change = Robolectric.buildActivity(CollectionAccountAcivity.class, intent).setup().get();
        // The hint contains the seller's mobile number from index 7 onward.
        assertTrue(text(change.getWindow().getDecorView(), R.id.tv_topHint).contains(seller.getMobile().substring(7)));
        assertEquals("请输入验证码", toastAfter(() -> click(change, R.id.btn_confim)));
        // failNext makes only the next sms/send request fail, so the second tap sends a real code.
        TestApp.failNext("sms/send");
        assertEquals("服务器繁忙", toastAfter(() -> click(change, R.id.tv_getCode)));
        click(change, R.id.tv_getCode);
        waitUntil(() -> TestApp.backend().smsCode(seller.getMobile(), "3") != null);
        String code = TestApp.backend().smsCode(seller.getMobile(), "3");
        // Types whichever of the two fixed codes differs from the real one, so it is always wrong.
        type(change, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(() -> click(change, R.id.btn_confim)));
        type(change, R.id.et_code, code);
        assertEquals("绑定成功", toastAfter(() -> click(change, R.id.btn_confim)));
        assertTrue(change.isFinishing());
        list = banks();
        // Card order is unchanged. Only the default marker moves to the second card.
        assertEquals("中国农业银行 借记卡 周七 " + CARD2 + " 默认", card(list, 1));
        assertEquals("中国工商银行 借记卡 周七 " + CARD, card(list, 0));
    }

    @Test
    public void theBankBranchAndSecondCardScreensOpenWhenStarted() {
        as(seller);
        SelectAccountAddressActivity branch = Robolectric.buildActivity(SelectAccountAddressActivity.class, new Intent()
                .putExtra("name", "周七").putExtra("cardNum", CARD).putExtra("bankName", "中国工商银行")).setup().get();
        assertEquals("选择开户行", text(branch.getWindow().getDecorView(), R.id.tv_title));
        String rows = call(cb -> HttpRequestHelper.llh(CARD, "中国工商银行", "北京市", "北京市", "", "西单", "1", cb));
        // One branch matches the keyword for this card, bank and city.
        assertEquals("[{\"branchname\":\"中国工商银行北京西单支行\",\"number\":\"102100000101\"}]", rows);

        BindBank2Activity second = Robolectric.buildActivity(BindBank2Activity.class, new Intent()
                .putExtra("name", "周七").putExtra("cardNum", CARD)).setup().get();
        // The second card screen requires a card type before confirming.
        assertEquals("请输入银行卡类型", toastAfter(() -> click(second, R.id.btn_confim)));
    }

    @Test
    public void aBranchSearchListsOnlyItsKeywordAndAFailedPullEnds() {
        as(seller);
        SelectAccountAddressActivity branch = Robolectric.buildActivity(SelectAccountAddressActivity.class, new Intent()
                .putExtra("name", "周七").putExtra("cardNum", CARD).putExtra("bankName", "中国工商银行")).setup().get();
        loaded(branch);
        click(branch, R.id.ll_address);
        ArrayList<View> ok = new ArrayList<>();
        // The region dialog's confirm button is found by its text, since the test has no id for
        // it.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        ListView branches = branch.findViewById(R.id.lv_content).findViewById(android.R.id.list);
        // The default region lists two branches, and the keyword search narrows them to one.
        waitUntil(() -> branches.getAdapter().getCount() == 2);
        type(branch, R.id.et_key, "西单");
        click(branch, R.id.btn_search);
        loaded(branch);
        assertEquals(1, branches.getAdapter().getCount());
        PullToRefreshListView pull = branch.findViewById(R.id.lv_content);
        // An invalid token makes the next refresh fail with the login-expired toast.
        seller.setToken("过期");
        assertEquals("登录已失效，请重新登录", toastAfter(() -> {
            pull.callRefreshListener(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }));
        // The refresh header is hidden again, so the failed pull has ended and the list is not
        // left refreshing.
        assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
    }
}
