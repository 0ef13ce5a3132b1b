/*
 * Lists the groups the user belongs to in a RecyclerView and opens a RongIM group chat when a row
 * is tapped. onCreate sets up the shared image loader and display options before calling
 * initViews, which attaches the adapter and then starts the request. The response replaces
 * mMyGroupBeanList on the UI thread and notifies the adapter. Until then the list is null and the
 * adapter reports zero items. Each row loads its group avatar through the image loader, using the
 * placeholder image while loading, for an empty URI and on failure.
 */
package com.quarero.chamahushi.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.MyGroupBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;

import java.util.List;

public class MyGroupActivity extends BaseActivity {

    /**
     * Null until the first response arrives; getItemCount treats null as an empty list, so binding
     * is never asked for a row before the data exists.
     */
    private List<MyGroupBean> mMyGroupBeanList;
    private MyGroupAdapter mMyGroupAdapter;
    private ImageLoader loader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_my_group);

        loader = ImageLoader.getInstance();
        // Built once and reused for every row, so each avatar shares the same placeholder and the
        // same memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.tx_caise) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.tx_caise) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();

        initViews();
    }

    private void initViews(){
        ((TextView) findViewById(R.id.tv_title)).setText("群组");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached before the request starts, so the response only has to notify
        // it.
        recycler.setAdapter(mMyGroupAdapter = new MyGroupAdapter());
        getMyGroup();
    }

    private void getMyGroup(){
        HttpRequestHelper.getMyGroup(new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                MyGroupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new list replaces the field rather than refilling an old one; this
                        // works because the adapter reads the field on every call.
                        mMyGroupBeanList = new Gson().fromJson(data,new TypeToken<List<MyGroupBean>>(){}.getType());
                        mMyGroupAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }


    /**
     * An inner, non-static class, so it reads the activity's list, loader and options directly.
     */
    class MyGroupAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(MyGroupActivity.this).inflate(R.layout.item_my_group,null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            ChildViewHolder holder = (ChildViewHolder) h;
            // Held in a final local so the click listener opens this row's group; the listener is
            // replaced on each bind, so a recycled holder never keeps an old group.
            final MyGroupBean myGroupBean = mMyGroupBeanList.get(position);
            loader.displayImage(myGroupBean.group_avatar,holder.mGroupIcon,options);
            holder.mGroupName.setText(myGroupBean.group_name);
            holder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the conversation with the group's id as the target and its name as the
                    // title.
                    RongIM.getInstance().startGroupChat(MyGroupActivity.this, myGroupBean.id,myGroupBean.group_name);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mMyGroupBeanList==null?0:mMyGroupBeanList.size();
        }

        /**
         * Looks up the row's three child views once per inflated row, so binding does not search
         * the view tree again.
         */
        class ChildViewHolder extends RecyclerView.ViewHolder{
            LinearLayout mItem;
            ImageView mGroupIcon;
            TextView mGroupName;
            public ChildViewHolder(View itemView) {
                super(itemView);
                mItem = (LinearLayout) itemView.findViewById(R.id.item);
                mGroupIcon = (ImageView) itemView.findViewById(R.id.group_head);
                mGroupName = (TextView) itemView.findViewById(R.id.group_name);
            }
        }
    }
}
