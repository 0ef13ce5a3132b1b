/*
 * Shows a list of suggested contacts loaded from the server, with a search header on top and a
 * letter sidebar for moving through the list. onCreate runs initView, which builds the adapter and
 * header and then calls initData to start the request and initEvent to attach the sidebar and
 * item-click listeners. A successful response replaces the contents of mDatas, the list the
 * adapter was built on, on the UI thread. Tapping a data row opens either the add-contact screen
 * or the contact's profile, depending on that row's is_add value.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.PotentialAdapter;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.bean.RecommendListBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.ListViewUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo.zzletterssidebar.ZzLetterSideBar;
import me.zhouzhuo.zzletterssidebar.interf.OnLetterTouchListener;

public class PotentialActivity extends BaseActivity {

    private TextView dialog;
    private PotentialAdapter adapter;
    private ZzLetterSideBar sideBar;
    private ListView listView;
    /**
     * Backing list passed to the adapter in initView. It is cleared and refilled in place on each
     * successful load, so the adapter and the item-click handler index the same data.
     */
    private List<RecommendListBean> mDatas;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
    }

    public void initView() {
        setContentView(R.layout.activity_potential);
        ((TextView)findViewById(R.id.tv_title)).setText("潜在好友");
        findViewById(R.id.line_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes this activity from ActivityTask before finishing it.
                        ActivityTask.remove(PotentialActivity.this);
                        finish();
                    }
                }
        );
        sideBar = (ZzLetterSideBar)findViewById(R.id.sidebar);
        dialog = (TextView)findViewById(R.id.tv_dialog);
        listView = (ListView)findViewById(R.id.list_view);
        mDatas = new ArrayList<>();
        adapter = new PotentialAdapter(this,mDatas);
        listView.setAdapter(adapter);
        // The header is inflated without a parent. The cast to LinearLayout.LayoutParams below
        // needs the search row's parent inside this header layout to be a LinearLayout.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_potentialtitle, null);
        LinearLayout ll_search = (LinearLayout) header.findViewById(R.id.ll_search);
        ll_search.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(PotentialActivity.this, AddContact2Activity.class));
                    }
                }
        );

        // These margins are raw pixels, not dp: 30 on the left and top, 20 on the right and
        // bottom.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_search.getLayoutParams();
        layoutParams.setMargins(30, 30, 20, 20);
        ll_search.setLayoutParams(layoutParams);

        // As a header this view takes list position 0, which moves every data row down by one
        // position.
        listView.addHeaderView(header);
        // initData needs the adapter and list built above, and initEvent needs sideBar, listView
        // and adapter to be set.
        initData();
        initEvent();
    }

    public void initData(){
        // The loading dialog opened here is dismissed in both the success and the failure
        // callback.
        showLoadingDialog(this);
        HttpRequestHelper.contactOther(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared before parsing so a reload never appends to old
                        // rows. If the body parses to null or an empty array, the list stays
                        // cleared.
                        mDatas.clear();
                        loading_dialog.dismiss();
                        Type type= new TypeToken<ArrayList<RecommendListBean>>(){}.getType();
                        Gson gson = new Gson();
                        // Gson maps the JSON array body to RecommendListBean objects. An empty
                        // body gives null, which the check below handles.
                        ArrayList<RecommendListBean> users = gson.fromJson(data,type);
                        if (users != null && !users.isEmpty()){
                            mDatas.addAll(users);
                            adapter.updateListView(mDatas);
                            // Resizes the ListView to the total height of its rows after the data
                            // changes.
                            ListViewUtils.setListViewHeightBasedOnChildren(listView);
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)){
                            Toast.makeText(PotentialActivity.this,msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    public void initEvent(){
        // The sidebar is given the list, the adapter and the overlay TextView. Both callback
        // methods are left empty here.
        sideBar.setLetterTouchListener(listView,adapter,dialog,new OnLetterTouchListener() {
            @Override
            public void onLetterTouch(String letter, int position) {
            }

            @Override
            public void onActionUp() {

            }
        });

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Taps on the header row at position 0 are ignored. Data rows map to
                        // mDatas index position - 1, so position 3 reads mDatas.get(2).
                        if(position >= listView.getHeaderViewsCount()){
                            // An is_add of 1 opens the profile by id. Any other value opens the
                            // add screen with the whole bean passed as a Serializable extra.
                            if (mDatas.get(position - 1).getIs_add() != 1) {
                                startActivity(new Intent(PotentialActivity.this, AddContactForRecommendActivity.class)
                                        .putExtra("data", (Serializable) mDatas.get(position - 1)));
                            } else {
                                startActivity(new Intent(PotentialActivity.this,DataInfoActivity.class)
                                        .putExtra("id",mDatas.get(position - 1).getId()));
                            }
                        }

                    }
                }
        );
    }

}
