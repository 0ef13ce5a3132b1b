/*
 * Lists the payment records of one order. onCreate reads order_sn, builds the ListView around the
 * shared mData list, and then requests the records with HttpRequestHelper.orderbill. On the UI
 * thread, the JSON array in the response is parsed into PayRecordBean objects, appended to mData,
 * and shown by notifying the adapter.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.PayRecordAdapter;
import com.quarero.chamahushi.bean.PayRecordBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PayRecordActivity extends BaseActivity {

    private ListView mLv_payrecord;
    /**
     * The adapter holds this same list instance, so rows change by mutating mData and calling
     * notifyDataSetChanged, never by replacing the reference.
     */
    private List<PayRecordBean> mData = new ArrayList<>();
    private PayRecordAdapter payRecordAdapter;
    private String orderSn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        orderSn = getIntent().getStringExtra("order_sn");
        // initView must run before initDate, because the success callback uses payRecordAdapter,
        // which initView creates.
        initView();
        initDate();
    }

    private void initView() {
        setContentView(R.layout.activity_payrecord);
        ((TextView) findViewById(R.id.tv_title)).setText("支付记录");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mLv_payrecord = (ListView) findViewById(R.id.lv_payrecord);
        payRecordAdapter = new PayRecordAdapter(this, mData);
        mLv_payrecord.setAdapter(payRecordAdapter);
    }

    private void initDate() {
        // The dialog shown here is the one that both callbacks dismiss.
        showLoadingDialog(this);
        HttpRequestHelper.orderbill(orderSn, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        // The TypeToken keeps the generic element type, so Gson builds
                        // PayRecordBean objects rather than generic maps.
                        Type type = new TypeToken<ArrayList<PayRecordBean>>() {
                        }.getType();
                        List<PayRecordBean> records = new Gson().fromJson(data, type);
                        // A null result or an empty array leaves mData unchanged; the adapter is
                        // still notified, so the list simply stays empty.
                        if (records != null && !records.isEmpty()) {
                            mData.addAll(records);
                        }
                        payRecordAdapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onFail(int code, final String msg) {
                if (loading_dialog != null && loading_dialog.isShowing()) {
                    loading_dialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(PayRecordActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });
    }
}
