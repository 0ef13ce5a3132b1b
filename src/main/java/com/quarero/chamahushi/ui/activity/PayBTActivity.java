/*
 * Lets the user pay part of an order. The amount field is pre-filled with the outstanding sum from
 * the Intent. Tapping confirm checks the typed amount against that sum, then sends the order
 * number and the amount to HttpRequestHelper.paypart. A successful response is parsed into a
 * PayBean, and its tn goes to doStartUnionPayPlugin before the screen closes. A failure shows the
 * server's message. The option rows only change their icons.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class PayBTActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLl_ali;
    private LinearLayout mLl_wx;
    private LinearLayout mLl_yl;
    private ImageView mIv_yl;
    private ImageView mIv_ali;
    private ImageView mIv_wx;
    private Button mBtn_pay;
    private String order_sn;
    /**
     * money holds the outstanding amount as text; it both pre-fills et_money and acts as the upper
     * bound in the confirm check.
     */
    private String money;
    private Button btn_pay;
    private TextView tv_confim;
    private TextView tv_ordersn;
    private EditText et_money;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        Intent intent = getIntent();
        order_sn = intent.getStringExtra("order_sn");
        money = intent.getStringExtra("money");
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_paybt);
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
        mBtn_pay = (Button) findViewById(R.id.btn_pay);
        mBtn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_money = (EditText) findViewById(R.id.et_money);
        // The field starts with the full outstanding amount, so confirming without editing asks to
        // pay all of it.
        et_money.setText(money);
        tv_confim = (TextView) findViewById(R.id.tv_confim);
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field stops the tap here, before any parsing is tried.
                if (TextUtils.isEmpty(et_money.getText())) {
                    Toast.makeText(PayBTActivity.this, "请输入还款金额", Toast.LENGTH_LONG).show();
                    return;
                }
                // Both strings are parsed on every tap. If either fails to parse, including a
                // missing money extra (parseDouble throws on null), the catch shows the
                // invalid-amount toast. Example: with money "500", typing "600" gives 500 < 600
                // and is rejected, while "200" passes.
                try {
                    if (Double.parseDouble(money) < Double.parseDouble(et_money.getText().toString())) {
                        Toast.makeText(PayBTActivity.this, "必须小于待还金额", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(PayBTActivity.this, "请输入正确的金额", Toast.LENGTH_LONG).show();
                    return;
                }

                // The typed text is sent exactly as entered, not the parsed double, so "200.50"
                // stays "200.50" in the request.
                HttpRequestHelper.paypart(order_sn, et_money.getText().toString(), "3", new OKHttpCallBack() {


                    @Override
                    public void onSucess(final String data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only tn is taken from the response. The screen closes right
                                // after the hand-off, whatever the payment's result.
                                PayBean bean = new Gson().fromJson(data, PayBean.class);
                                doStartUnionPayPlugin(PayBTActivity.this, bean.getTn(), "00");
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, final String msg) {
                        // Nothing on this path shows the loading dialog, so it is dismissed only
                        // if it exists and is visible.
                        if (loading_dialog != null && loading_dialog.isShowing()) {
                            loading_dialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty server message produces no toast.
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(PayBTActivity.this, msg, Toast.LENGTH_LONG).show();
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
        // The tapped row gets zhifu_yx and the other two get zhifu_wx, so exactly one row looks
        // selected; no field records which one.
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
