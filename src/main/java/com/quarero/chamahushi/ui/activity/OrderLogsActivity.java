/*
 * Lists an order's log entries handed over in the intent by OrderDetailActivity. The order_sn
 * extra labels the header, and the logs extra, cast to an ArrayList of LogsBean, feeds
 * OrderLogsAdapter. Nothing is fetched here, so the list shows the logs as they were when the
 * detail screen last loaded.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.OrderLogsAdapter;
import com.quarero.chamahushi.bean.LogsBean;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.ListViewUtils;

import java.util.ArrayList;

public class OrderLogsActivity extends BaseActivity {
    private String ordersn;
    private TextView tv_ordersn;
    private ArrayList<LogsBean> logsBeen;
    private ListView lv_logs;
    private OrderLogsAdapter mOla;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        ordersn = getIntent().getStringExtra("order_sn");
        // The cast expects the list stored under logs to come back as an ArrayList.
        logsBeen = (ArrayList<LogsBean>) getIntent().getSerializableExtra("logs");
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_orderlogs);

        ((TextView) findViewById(R.id.tv_title)).setText("订单日志");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_ordersn = (TextView) findViewById(R.id.tv_ordersn);
        tv_ordersn.setText("订单"+ordersn);

        lv_logs = (ListView) findViewById(R.id.lv_logs);
        mOla = new OrderLogsAdapter(OrderLogsActivity.this,logsBeen);
        lv_logs.setAdapter(mOla);
        // Called after setAdapter so the height can be measured from the rows.
        ListViewUtils.setListViewHeightBasedOnChildren(lv_logs);
    }
}
