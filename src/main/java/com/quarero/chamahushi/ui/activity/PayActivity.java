/*
 * Shows one order's number and amount, both read from the launching Intent, and starts paying it.
 * Tapping the confirm text sends the order number to HttpRequestHelper.pay. On the UI thread, the
 * response is parsed into a PayBean, and its tn is handed to doStartUnionPayPlugin before the
 * screen closes. On failure, the server's message is shown as a toast. The three option rows only
 * swap their icons through onClick; the request is built without reading that choice.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.PayBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLl_ali;
    private LinearLayout mLl_wx;
    private LinearLayout mLl_yl;
    private ImageView mIv_yl;
    private ImageView mIv_ali;
    private ImageView mIv_wx;
    private Button mBtn_pay;
    private TextView tv_countPrice;
    private TextView tv_money;
    /**
     * order_sn and money are read once in onCreate and are never reassigned; the views and the pay
     * request use them as they came in.
     */
    private String order_sn;
    private String money;
    private Button btn_pay;
    private TextView tv_confim;
    private TextView tv_ordersn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // The extras must be read before initView runs, because initView writes them straight into
        // the views.
        Intent intent = getIntent();
        order_sn = intent.getStringExtra("order_sn");
        money = intent.getStringExtra("money");
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_pay);
        ((TextView) findViewById(R.id.tv_title)).setText("支付");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //选择支付方式
        mLl_ali = (LinearLayout) findViewById(R.id.ll_ali);
        mLl_wx = (LinearLayout) findViewById(R.id.ll_wx);
        mLl_yl = (LinearLayout) findViewById(R.id.ll_yl);
        mLl_ali.setOnClickListener(this);
        mLl_wx.setOnClickListener(this);
        mLl_yl.setOnClickListener(this);
        mIv_yl = (ImageView) findViewById(R.id.iv_yl);
        mIv_ali = (ImageView) findViewById(R.id.iv_ali);
        mIv_wx = (ImageView) findViewById(R.id.iv_wx);
        // This button only closes the screen; the payment itself is started from tv_confim below.
        mBtn_pay = (Button) findViewById(R.id.btn_pay);
        mBtn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_countPrice = (TextView) findViewById(R.id.tv_countPrice);
        tv_money = (TextView) findViewById(R.id.tv_money);
        // The amount is shown as the raw extra text, with no parsing or rounding; tv_money only
        // adds the currency sign in front.
        tv_countPrice.setText(money);
        tv_money.setText("¥" + money);
        tv_confim = (TextView) findViewById(R.id.tv_confim);
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request returns through a callback. Both paths post their view work through
                // runOnUiThread before touching any widget.
                HttpRequestHelper.pay(order_sn, "3", new OKHttpCallBack() {


                    @Override
                    public void onSucess(final String data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the tn field of the parsed response is used. finish() runs
                                // right after the hand-off, so the screen closes whatever the
                                // payment's outcome.
                                PayBean bean = new Gson().fromJson(data, PayBean.class);
                                doStartUnionPayPlugin(PayActivity.this, bean.getTn(), "00");
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, final String msg) {
                        // This click path never calls showLoadingDialog itself, so the dialog is
                        // only dismissed if it exists and is visible.
                        if (loading_dialog != null && loading_dialog.isShowing()) {
                            loading_dialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty message shows no toast, so such a failure leaves
                                // the screen unchanged.
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(PayActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                });
            }
        });
        tv_ordersn = (TextView) findViewById(R.id.tv_ordersn);
        tv_ordersn.setText(order_sn);
    }


    @Override
    public void onClick(View v) {
        // Each case marks its own icon with zhifu_yx and the other two with zhifu_wx, so after a
        // tap exactly one row looks selected; clicks from other views match no case and change
        // nothing.
        switch (v.getId()) {
            case R.id.ll_yl:
                mIv_yl.setImageResource(R.mipmap.zhifu_yx);
                mIv_ali.setImageResource(R.mipmap.zhifu_wx);
                mIv_wx.setImageResource(R.mipmap.zhifu_wx);

                break;
            case R.id.ll_ali:
                mIv_yl.setImageResource(R.mipmap.zhifu_wx);
                mIv_ali.setImageResource(R.mipmap.zhifu_yx);
                mIv_wx.setImageResource(R.mipmap.zhifu_wx);
                break;
            case R.id.ll_wx:
                mIv_yl.setImageResource(R.mipmap.zhifu_wx);
                mIv_ali.setImageResource(R.mipmap.zhifu_wx);
                mIv_wx.setImageResource(R.mipmap.zhifu_yx);
                break;
        }
    }

}
