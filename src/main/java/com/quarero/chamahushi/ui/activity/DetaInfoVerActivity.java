/*
 * Shows the profile of someone asking to be added as a contact and lets the user approve the
 * request. onCreate reads the id, apply_id and remark extras, builds the image options and lays
 * out the views in initView. initData then fetches the profile for mId and, on the UI thread,
 * fills the name, company, masked phone, avatar, address, tags and company row. The pass button
 * sends an audit for apply_id and, on success, opens DataInfoActivity for the same id and closes
 * this screen. The avatar opens a full-size image, but only once the profile has been parsed into
 * mInfoBean.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.TagBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

public class DetaInfoVerActivity extends BaseActivity {
    private TextView tv_name;
    private TextView tv_mobile;
    private TextView tv_cpname;
    private CircleImageView civ_head;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int mId;
    private int apply_id;
    private TextView tv_address;
    private TextView tv_num;
    private Button btn_pass;
    private LinearLayout ll_cp;
    private LinearLayout ll_call;
    private Button btn_chat;
    private InfoBean mInfoBean;
    private String mRemark;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // Both ids default to -1 when the extra is absent. mId picks the profile to load and is
        // forwarded after approval, while apply_id names the request that the pass button audits.
        mId = getIntent().getIntExtra("id", -1);
        apply_id = getIntent().getIntExtra("apply_id", -1);
        // Read before initView, because initView writes it into tv_remark. A missing or empty
        // remark is shown as an empty string.
        mRemark = getIntent().getStringExtra("remark");
        imageLoader = ImageLoader.getInstance();
        // Built before initData so displayImage has its options when the response arrives. The
        // same placeholder covers loading, an empty URI and a failed load.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise)
                .showImageForEmptyUri(R.mipmap.tx_caise)
                .showImageOnFail(R.mipmap.tx_caise)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // initView must run first because initData's callbacks write to the views it looks up.
        initView();
        initData();
    }

    private void initData() {
        showLoadingDialog(this);
        // Each callback dismisses the loading dialog and then moves any view work onto the UI
        // thread with runOnUiThread.
        HttpRequestHelper.info(mId, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mInfoBean is set only here, on success. The avatar click reads it.
                        mInfoBean = new Gson().fromJson(data, InfoBean.class);
                        tv_name.setText(mInfoBean.getName());
                        tv_cpname.setText(mInfoBean.getCp_name());
                        // Mask the middle four digits of the phone number
                        String mobile = mInfoBean.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                        tv_mobile.setText(mobile);
                        imageLoader.displayImage(mInfoBean.getAvatar(), civ_head, options);
                        ((TextView) findViewById(R.id.tv_address)).setText(mInfoBean.getAddress());

                        // Appends a space after each tag name, so tags A and B give "A B ". An
                        // empty tag list leaves the field empty.
                        String tag = "";
                        for (TagBean tagBean : mInfoBean.getTags()) {
                            tag = tag + tagBean.getName() + " ";
                        }
                        ((TextView) findViewById(R.id.tv_fanwei)).setText(tag);

                        // The company row is hidden only when is_cp is 0, and any other value
                        // shows it.
                        if (mInfoBean.getIs_cp() == 0) {
                            ll_cp.setVisibility(View.GONE);
                        } else {
                            ll_cp.setVisibility(View.VISIBLE);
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
                        // A null or empty message shows no toast, and the fields keep their layout
                        // defaults.
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(DetaInfoVerActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_detainfo_ver);
        ((TextView) findViewById(R.id.tv_title)).setText("添加联系人");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_cpname = (TextView) findViewById(R.id.tv_cpname);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        civ_head = (CircleImageView) findViewById(R.id.civ_head);
        ll_cp = (LinearLayout) findViewById(R.id.ll_cp);
        ((TextView)findViewById(R.id.tv_remark)).setText(TextUtils.isEmpty(mRemark)?"":mRemark);
        findViewById(R.id.civ_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the profile arrives, or after a failed load, does nothing.
                if (mInfoBean == null)
                    return;
                startActivity(new Intent(DetaInfoVerActivity.this, ShowImageActivity.class).putExtra("image_url", mInfoBean.getAvatar()));
            }
        });

        btn_pass = (Button) findViewById(R.id.btn_pass);
        btn_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(DetaInfoVerActivity.this);
                // apply_id is sent as its decimal string, for example 42 becomes "42", and it is
                // "-1" if the extra was missing. The second argument is the string "1".
                HttpRequestHelper.audit("" + apply_id, "1", new OKHttpCallBack() {
                    @Override
                    public void onSucess(String data) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DetaInfoVerActivity.this, "验证通过", Toast.LENGTH_LONG).show();
                                // The next screen gets mId, not apply_id. finish() removes this
                                // screen so Back does not return to the request that was just
                                // approved.
                                startActivity(new Intent(DetaInfoVerActivity.this, DataInfoActivity.class).putExtra("id", mId));
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onFail(int code, final String msg) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(DetaInfoVerActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });

            }
        });
    }
}
