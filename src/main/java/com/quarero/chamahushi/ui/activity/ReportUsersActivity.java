/*
 * Shows a list of users fetched from the first page of the reportusers request; each row can slide
 * open to reveal a delete button. The adapter shares mContacts, so rows change by clearing or
 * filling that list and calling notifyDataSetChanged. Each resume clears the list and calls
 * initData, whose response replaces its contents. Delete asks for confirmation in GeneralDialog,
 * calls delReportuser with the row's id and then reloads. A tap elsewhere on a row opens
 * DataInfoActivity for that user's id.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solo.library.ISlide;
import com.solo.library.OnClickSlideItemListener;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.ReporUserAdapter;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReportUsersActivity extends BaseActivity {
    private ListView mListView;
    private ReporUserAdapter adapter;
    private List<PersonBean> mContacts = new ArrayList<>(10);
    /**
     * Never changes in this class, so only the first page is ever requested.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
    }

    /**
     * Runs after onCreate has built the adapter; clearing first shows an empty list while the
     * request is in flight.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mContacts.clear();
        adapter.notifyDataSetChanged();
        initData();

    }

    public void initData() {
        showLoadingDialog(this);
        HttpRequestHelper.reportusers(mPage + "", new OKHttpCallBack() {
            @Override
            public void onSucess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each response replaces the list rather than appending, so a reload never
                        // repeats rows.
                        mContacts.clear();
                        loading_dialog.dismiss();
                        Type type = new TypeToken<ArrayList<PersonBean>>() {
                        }.getType();
                        List<PersonBean> persons = new Gson().fromJson(json, type);
                        // A null parse result, such as from an empty body, leaves the list empty
                        // instead of failing.
                        if (persons != null) {
                            mContacts.addAll(persons);
                        }
                        adapter.notifyDataSetChanged();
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
                            Toast.makeText(ReportUsersActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });


    }


    private void initView() {
        setContentView(R.layout.activity_report);
        ((TextView) findViewById(R.id.tv_title)).setText("成员数据统计");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.mListView);
        adapter = new ReporUserAdapter(this, mContacts);
        mListView.setAdapter(adapter);
        adapter.setupListView(mListView);
        adapter.setOnClickSlideItemListener(new OnClickSlideItemListener() {
            @Override
            public void onItemClick(ISlide slideView, View v, int position) {

            }

            @Override
            public void onClick(ISlide slideView, View v, final int position) {
                // Only the delete button gets special handling; a click on any other view in the
                // row opens the detail screen.
                switch (v.getId()) {
                    case R.id.btn_del:
                        // The row slides shut before the confirmation dialog appears.
                        slideView.close();
                        GeneralDialog dialog = new GeneralDialog(ReportUsersActivity.this, "确认删除吗？", true);
                        dialog.setOnConfim(new GeneralDialog.OnConfim() {
                            @Override
                            public void onConfim() {
                                // The id is read when the user confirms, using the row position
                                // captured when the delete button was tapped.
                                HttpRequestHelper.delReportuser(mContacts.get(position).getId() + "", new OKHttpCallBack() {
                                    @Override
                                    public void onSucess(String json) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(ReportUsersActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                                                mContacts.clear();
                                                adapter.notifyDataSetChanged();
                                                // The list is reloaded from the server instead of
                                                // removing the row locally, so it shows what the
                                                // server now holds.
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
                                                    Toast.makeText(ReportUsersActivity.this, msg, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        dialog.show();
                        break;
                    default:
                        // The user's id is passed under the "id" extra.
                        startActivity(new Intent(ReportUsersActivity.this, DataInfoActivity.class).putExtra("id", mContacts.get(position).getId()));
                        break;
                }
            }
        });

    }
}
