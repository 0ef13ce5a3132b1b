/*
 * Shows one order, chosen by the order_sn intent extra, and lets the current user act on it.
 * onCreate binds the views and listeners once in initView, and every onResume calls initData,
 * which requests the order, parses the JSON with Gson into orderDetailBean on the UI thread, and
 * fills in the text, the goods list and the action bars. Which of the pay, audit (ll_bt) and
 * cancel bars is visible depends on whether the user is the seller and on the order's is_bt,
 * bt_state and state values. Cancel and the two audit buttons send a request only after a
 * GeneralDialog confirmation, and a success calls initData again so the screen follows the
 * server's new state. PayActivity, BTActivity and OrderLogsActivity are started with the same
 * order_sn.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.OrderDetailAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.GoodsDetailBean;
import com.quarero.chamahushi.bean.LogsBean;
import com.quarero.chamahushi.bean.OrderDetailBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;
import com.quarero.chamahushi.utils.ListViewUtils;
import com.quarero.chamahushi.utils.MathExtend;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mRl_Camera;
    private RelativeLayout mRl_Phone;
    private RelativeLayout mRl_Cancel;
    private AlertDialog mAlertDlg;
    /**
     * Read from the intent in onCreate and passed unchanged to the detail, cancel and audit
     * requests and to every screen started from here.
     */
    private String mOrderSN;
    private TextView tv_ordersn;
    private TextView tv_createdate;
    private TextView tv_buyer;
    private TextView tv_seller;
    private TextView tv_countPrice;
    private TextView tv_countPrice2;
    private Button btn_pay;
    private ListView lv_goods;
    /**
     * Replaced by a new adapter on each load that returns at least one goods entry.
     */
    private OrderDetailAdapter mOda;
    private LinearLayout ll_close;
    private TextView tv_clickTitle;
    private TextView tv_bankInfo;
    private TextView tv_statue;
    private TextView tv_log;
    private LinearLayout ll_log;
    /**
     * Null until the first successful load, which is why the log row's click checks it. Each later
     * load replaces it.
     */
    private OrderDetailBean orderDetailBean;
    private Button btn_baitiap;
    private LinearLayout ll_pay;
    private LinearLayout ll_bt;
    private Button btn_no;
    private Button btn_ok;
    private LinearLayout ll_cancel;
    private Button btn_cancel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        mOrderSN = getIntent().getStringExtra("order_sn");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Fetches the order and rebuilds the screen from it. Besides onResume, it is called after a
     * successful cancel and after a successful audit.
     */
    private void initData() {

        showLoadingDialog(this);

        // The callbacks post all view work through runOnUiThread before touching any widget.
        HttpRequestHelper.orderdetail(mOrderSN, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        Gson gson = new Gson();
                        orderDetailBean = gson.fromJson(data, OrderDetailBean.class);
                        tv_ordersn.setText(orderDetailBean.getOrder_no());
                        tv_createdate.setText(orderDetailBean.getCreated_at());
                        tv_buyer.setText(orderDetailBean.getBuyer_name());
                        tv_seller.setText(orderDetailBean.getSeller_name());

                        tv_bankInfo.setText(orderDetailBean.getSeller_bank_card());

                        List<GoodsDetailBean> goods = orderDetailBean.getGoods();
                        // When the goods list is null or empty, the total, the goods list and the
                        // expand bar keep whatever they showed before, but the log and visibility
                        // steps below still run.
                        if (goods != null && !goods.isEmpty()) {
                            for (int i = 0; i < goods.size(); i++) {
                                goods.get(i).getNum();
                                Double.valueOf(goods.get(i).getUnit_price()).doubleValue();
                            }
                            new DecimalFormat(".00");

                            // The total comes from the order's amount field, formatted by
                            // MathExtend.retain2, and not from summing the goods. The same text is
                            // later passed as money to PayActivity and BTActivity.
                            tv_countPrice2.setText(MathExtend.retain2(String.valueOf(orderDetailBean.getAmount())));

                            mOda = new OrderDetailAdapter(OrderDetailActivity.this, goods);
                            lv_goods.setAdapter(mOda);
                            // Runs after setAdapter, because the list height is computed from the
                            // rows the adapter supplies.
                            ListViewUtils.setListViewHeightBasedOnChildren(lv_goods);
                            // The expand/collapse bar only appears with more than 10 goods. It is
                            // only ever shown here, after mOda has been created.
                            if (goods.size() > 10) {
                                ll_close.setVisibility(View.VISIBLE);
                            }

                        }

                        List<LogsBean> logs = orderDetailBean.getLogs();
                        // The row shows only the newest log entry, the first, as the timeline in
                        // OrderLogsActivity does. The full list opens there.
                        tv_log.setText(logs.get(0).getContent());

                        // The bars are set in two passes. This role pass compares the order's
                        // seller with the logged-in user's id, and the state switch below may then
                        // override it. Example: a seller viewing state 0, is_bt 1 and bt_state 11
                        // gets ll_pay hidden and ll_bt shown, and the status reads 待审核.
                        if (orderDetailBean.getSeller() == CMHSApplication.getInstances().getUserBean().getId()) {

                            ll_pay.setVisibility(View.GONE);

                            if (orderDetailBean.getIs_bt() == 1 && orderDetailBean.getBt_state() == 11) {
                                ll_bt.setVisibility(View.VISIBLE);
                            } else {
                                // In the seller branch, ll_cancel is shown only when bt_state is
                                // 0. Any other bt_state outside the is_bt 1 / bt_state 11 case
                                // leaves ll_bt and ll_cancel with the visibility they already had.
                                if(orderDetailBean.getBt_state() == 0){
                                    ll_cancel.setVisibility(View.VISIBLE);
                                    ll_bt.setVisibility(View.GONE);
                                }
                            }
                        } else {

                            // A user who is not the seller never gets the audit bar. They get the
                            // pay bar unless is_bt is 1.
                            ll_bt.setVisibility(View.GONE);
                            if(orderDetailBean.getIs_bt() == 1) {
                                ll_pay.setVisibility(View.GONE);
                            }else {
                                ll_pay.setVisibility(View.VISIBLE);
                            }
                        }

                        //状态 0待支付 1交易成功 4交易取消

                        switch (orderDetailBean.getState()) {
                            case 0:
                                if (orderDetailBean.getIs_bt() == 1 && orderDetailBean.getBt_state() == 11) {
                                    tv_statue.setText("待审核");
                                } else {
                                    tv_statue.setText("待支付");
                                }

                                // bt_state 2 overrides the role pass. Example: a buyer with state
                                // 0, is_bt 1 and bt_state 2 first has ll_pay hidden by the role
                                // pass, then gets it shown again here, and the status reads 待支付. A
                                // seller in the same case sees neither bar.
                                if (orderDetailBean.getBt_state() == 2) {
                                    if (orderDetailBean.getSeller() == CMHSApplication.getInstances().getUserBean().getId()) {
                                        ll_bt.setVisibility(View.GONE);
                                        ll_pay.setVisibility(View.GONE);
                                    } else {
                                        ll_bt.setVisibility(View.GONE);
                                        ll_pay.setVisibility(View.VISIBLE);
                                    }
                                }

                                break;
                            // A successful order hides all three bars, whatever the user's role.
                            case 1:
                                ll_pay.setVisibility(View.GONE);
                                ll_cancel.setVisibility(View.GONE);
                                ll_bt.setVisibility(View.GONE);
                                tv_statue.setText("交易成功");
                                break;
                            case 4:
                                ll_cancel.setVisibility(View.GONE);
                                ll_bt.setVisibility(View.GONE);
                                ll_pay.setVisibility(View.GONE);
                                tv_statue.setText("交易取消");
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                // On failure, only the server message is shown, and only if it is non-empty. The
                // fields, list and bars from the last successful load stay as they were.
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });


    }

    /**
     * Runs once, from onCreate. The listeners it attaches read orderDetailBean, mOda and the total
     * text at click time, so they act on whatever the latest load produced.
     */
    private void initView() {
        setContentView(R.layout.activity_orderdetail);

        ((TextView) findViewById(R.id.tv_title)).setText("订单详情");

        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_ordersn = (TextView) findViewById(R.id.tv_ordersn);
        tv_createdate = (TextView) findViewById(R.id.tv_createdate);
        tv_buyer = (TextView) findViewById(R.id.tv_buyer);
        tv_seller = (TextView) findViewById(R.id.tv_seller);
        tv_countPrice = (TextView) findViewById(R.id.tv_countPrice);
        tv_countPrice2 = (TextView) findViewById(R.id.tv_countPrice2);

        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The money extra is the formatted total text that the latest load put in
                // tv_countPrice2.
                startActivity(new Intent(OrderDetailActivity.this, PayActivity.class)
                        .putExtra("order_sn", mOrderSN)
                        .putExtra("money", tv_countPrice2.getText().toString()));
            }
        });

        lv_goods = (ListView) findViewById(R.id.lv_goods);
        ll_close = (LinearLayout) findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeState's return value picks the label: OPNE shows 点击收起, and any other value
                // shows 点击展开. notifyDataSetChanged then makes the list redraw in the adapter's new
                // mode.
                int state = mOda.changeState();
                if (state == OrderDetailAdapter.OPNE) {
                    tv_clickTitle.setText("点击收起");
                } else {
                    tv_clickTitle.setText("点击展开");
                }
                mOda.notifyDataSetChanged();
            }
        });
        tv_clickTitle = (TextView) findViewById(R.id.tv_clickTitle);
        tv_bankInfo = (TextView) findViewById(R.id.tv_bankInfo);
        tv_statue = (TextView) findViewById(R.id.tv_statue);

        tv_log = (TextView) findViewById(R.id.tv_log);
        ll_log = (LinearLayout) findViewById(R.id.ll_log);
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to open until the order has loaded.
                if (orderDetailBean == null) {
                    return;
                }
                // The whole logs list goes across as a Serializable extra. OrderLogsActivity reads
                // it back under the same logs key as an ArrayList, so the list here must come back
                // as one.
                startActivity(new Intent(OrderDetailActivity.this, OrderLogsActivity.class)
                        .putExtra("order_sn", mOrderSN)
                        .putExtra("logs", (Serializable) orderDetailBean.getLogs()));
            }
        });


        btn_baitiap = (Button) findViewById(R.id.btn_baitiap);
        btn_baitiap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The BT flow receives the same order number and formatted total as the pay flow.
                startActivity(new Intent(OrderDetailActivity.this, BTActivity.class)
                        .putExtra("order_sn", mOrderSN)
                        .putExtra("money", tv_countPrice2.getText().toString())
                );
            }
        });
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
        btn_no = (Button) findViewById(R.id.btn_no);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //2=拒绝
                btaudit("确认拒绝白条支付？", "2");
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1=通过
                btaudit("确认同意白条支付？", "1");
            }
        });

        //撤销订单
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent until the user confirms. Only then do the loading dialog and the
                // cancel request start.
                GeneralDialog generalDialog = new GeneralDialog(OrderDetailActivity.this, "是否确认取消该订单？", true);
                generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                    @Override
                    public void onConfim() {
                        showLoadingDialog(OrderDetailActivity.this);
                        HttpRequestHelper.cancel(mOrderSN, new OKHttpCallBack() {
                            @Override
                            public void onSucess(String s) {
                                loading_dialog.dismiss();
                                //成功
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(OrderDetailActivity.this, "取消成功", Toast.LENGTH_LONG).show();
                                        // Reloading lets the status text and the bars follow the
                                        // order state the server now reports.
                                        initData();
                                    }
                                });
                            }

                            @Override
                            public void onFail(int i, final String msg) {
                                if (loading_dialog != null && loading_dialog.isShowing()) {
                                    loading_dialog.dismiss();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                generalDialog.show();


            }
        });


    }


    /**
     * Asks for confirmation with the given title. After confirmation, it sends the audit decision
     * for this order: "1" to approve and "2" to reject, as the two button handlers pass. On
     * success it reloads, so ll_bt follows the new bt_state. On failure it toasts the server
     * message, if there is one.
     */
    private void btaudit(String title, final String state) {
        GeneralDialog generalDialog = new GeneralDialog(this, title, true);
        generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
            @Override
            public void onConfim() {
                showLoadingDialog(OrderDetailActivity.this);

                HttpRequestHelper.btaudit(mOrderSN, state, new OKHttpCallBack() {
                    @Override
                    public void onSucess(String s) {
                        loading_dialog.dismiss();
                        //成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        });
                    }

                    @Override
                    public void onFail(int i, final String msg) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
        generalDialog.show();
    }

    /**
     * 显示选择图片dialog
     */
    private void showImgDialog() {
        mAlertDlg = new AlertDialog.Builder(this, R.style.dialog).create();
        mAlertDlg.setCanceledOnTouchOutside(true);
        mAlertDlg.show();

        // The content is set on the window after show(), so it replaces the layout the AlertDialog
        // installs when it is first shown. Gravity BOTTOM anchors the sheet to the bottom of the
        // screen.
        Window window = mAlertDlg.getWindow();
        //设置显示位置
        window.setGravity(Gravity.BOTTOM);

        window.setContentView(R.layout.dialog_uploadpic);
        mRl_Camera = (RelativeLayout) window.findViewById(R.id.camera);
        mRl_Phone = (RelativeLayout) window.findViewById(R.id.phone);
        mRl_Cancel = (RelativeLayout) window.findViewById(R.id.cancel);

        mRl_Camera.setOnClickListener(this);
        mRl_Phone.setOnClickListener(this);
        mRl_Cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
}
