/*
 * Shows a recommended person's profile, passed in the "data" extra as a RecommendListBean, and
 * lets the user send them a contact request with a note. onCreate reads the bean before initView
 * and initData, because both read it to fill the name, masked phone, avatar, address, tag line and
 * the badge shown when is_qy is "1". The add button opens an AddNoteDialog whose confirm callback
 * passes the note to addContact, which posts it with the person's id. Both request callbacks move
 * to the UI thread and dismiss that dialog, then either toast and call ActivityTask.finish or show
 * the server message in a GeneralDialog.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.bean.RecommendListBean;
import com.quarero.chamahushi.bean.TagBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.AddNoteDialog;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;

import de.hdodenhof.circleimageview.CircleImageView;

public class AddContactForRecommendActivity extends BaseActivity {

    private CircleImageView civ_head;

    private TextView mTv_name;
    private TextView mTv_phone;
    private TextView tv_address;
    private Button mBtn_add;
    private AddNoteDialog mANd;
    private String mRole;
    private RecommendListBean mRlb;
    private TextView tv_class;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // The extra must be present, since initView and initData read mRlb directly.
        mRlb = (RecommendListBean) getIntent().getSerializableExtra("data");
        // initView must run first: it sets the layout and binds the TextViews that initData writes
        // to.
        initView();
        initData();
        ActivityTask.add(this);
    }

    private void initData() {
        mTv_name.setText(mRlb.getName());

        // mask the middle four digits of the phone number
        String phone = mRlb.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        // For 12345678901 the regex keeps groups 123 and 8901, giving 123****8901; a string with
        // no run of eleven digits is left unchanged.
        mTv_phone.setText(phone);

        // If the avatar URL fails to load, Glide shows the tx_caise mipmap instead; centerCrop
        // fills the round view.
        Glide.with(this)
                .load(mRlb.getAvatar()).error(R.mipmap.tx_caise)
                .centerCrop()
                .crossFade().into(civ_head);
        // With no tag list the method returns here, so tv_class keeps its layout text.
        if (null == mRlb.getTags()) {
            return;
        }
        // Tag names are joined into one line, each followed by a space, so tags A and B give "A B
        // ".
        int n = mRlb.getTags().size();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            if(i != n){
                sb.append(mRlb.getTags().get(i).getName()+" ");
            }else{
                sb.append(mRlb.getTags().get(i).getName());
            }
        }
        tv_class.setText(sb + "");
    }

    @Override
    public void onBackPressed() {
        // The system back key also calls ActivityTask.remove, matching the title bar's back
        // button.
        super.onBackPressed();
        ActivityTask.remove(AddContactForRecommendActivity.this);
    }

    private void initView() {
        setContentView(R.layout.activity_addaddressbook);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("添加联系人");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTask.remove(AddContactForRecommendActivity.this);
                finish();

            }
        });
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mTv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_class = (TextView) findViewById(R.id.tv_class);
        civ_head = (CircleImageView) findViewById(R.id.civ_head);
        mBtn_add = (Button) findViewById(R.id.btn_add);
        mBtn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made on each tap and kept in mANd, so addContact's callbacks
                // dismiss the dialog that sent the note.
                mANd = new AddNoteDialog(AddContactForRecommendActivity.this);
                mANd.show();
                mANd.setOnConfim(new AddNoteDialog.OnConfim() {
                    @Override
                    public void onConfim(String note) {
                        addContact(note);
                    }
                });
            }
        });
        tv_address.setText(mRlb.getAddress());


        // Tapping the avatar opens ShowImageActivity with the same URL that Glide loaded.
        findViewById(R.id.civ_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(AddContactForRecommendActivity.this, ShowImageActivity.class);
                intent.putExtra("image_url",mRlb.getAvatar());
                startActivity(intent);
            }
        });

        // The badge is shown only when is_qy is exactly the string "1"; any other value hides it.
        findViewById(R.id.iv_zhuchang).setVisibility(mRlb.is_qy.equals("1") ? View.VISIBLE : View.GONE);
    }

    private void addContact(String msg) {
        // Concatenating with an empty string turns the id into the String the request expects.
        HttpRequestHelper.contact(mRlb.getId() + "", msg, new OKHttpCallBack() {

            @Override
            public void onSucess(final String data) {
                // The dialog, toast and finish work is posted to the UI thread through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mANd.dismiss();
                        Toast.makeText(AddContactForRecommendActivity.this, "消息已发送，对方验证通过后，即可加入通讯录", Toast.LENGTH_LONG).show();
                        ActivityTask.finish();
                    }
                });
            }

            @Override
            public void onFail(final int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mANd.dismiss();
                        // The error dialog is shown only while the activity is not finishing,
                        // since a dialog needs a live window.
                        if (!isFinishing()) {
                            GeneralDialog gd = new GeneralDialog(AddContactForRecommendActivity.this, msg);
                            gd.show();
                        }

                    }
                });


            }
        });
    }
}
