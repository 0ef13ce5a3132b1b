/*
 * Menu screen listing ways to add a contact, where each row only starts another screen. The search
 * row opens AddContact2Activity, the QR row opens CaptureActivity, and the share row sends a text
 * through the system chooser. The last two rows open RecommendActivity and PotentialActivity. The
 * role extra received here is read once in onCreate and passed unchanged to the search screen.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.zxing.activity.CaptureActivity;

/*
* 添加联系人
* */
public class AddContactActivity extends BaseActivity {

    private LinearLayout mLl_search;
    private LinearLayout ll_qr;
    private LinearLayout ll_share;
    private LinearLayout ll_recommend;
    private LinearLayout ll_latent;
    private String mRole;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();

        // This is null if the caller did not set "role"; it is forwarded as is either way.
        mRole = getIntent().getStringExtra("role");
        initView();

    }


    private void initView() {
        setContentView(R.layout.activity_addcontact);
        ((TextView) findViewById(R.id.tv_title)).setText("添加联系人");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLl_search = (LinearLayout) findViewById(R.id.ll_search);
        mLl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddContactActivity.this, AddContact2Activity.class).putExtra("role", mRole));
            }
        });
        ll_qr = (LinearLayout) findViewById(R.id.ll_qr);
        ll_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //扫二维码
                Intent intent = new Intent(AddContactActivity.this, CaptureActivity.class);
                startActivity(intent);
            }
        });
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An implicit ACTION_SEND of plain text lets any app that accepts text receive the
                // share string resource. createChooser makes the system show the app picker each
                // time instead of using a saved default.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareContent));
                startActivity(Intent.createChooser(shareIntent, "茶马互市"));

            }
        });
        ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
        ll_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddContactActivity.this, RecommendActivity.class));
            }
        });
        ll_latent = (LinearLayout) findViewById(R.id.ll_latent);
        ll_latent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //潜在联系人
                startActivity(new Intent(AddContactActivity.this, PotentialActivity.class));
            }
        });
    }
}
