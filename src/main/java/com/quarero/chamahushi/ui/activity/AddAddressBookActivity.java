/*
 * Shows another user's profile card, passed in as the "userBean" extra, and lets the viewer send a
 * contact request with a note. onCreate reads the UserBean first, since initView already uses it
 * to hide the company row. Then initView binds the views and listeners and initData fills them;
 * running initData earlier would find the text views still null. The add button opens an
 * AddNoteDialog whose confirmed text goes to addContact, which posts the request and reports the
 * outcome. The activity registers itself with ActivityTask and removes itself when closed by back
 * or the back arrow.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.bean.BusinessBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.AddNoteDialog;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;

import de.hdodenhof.circleimageview.CircleImageView;

/*
* 添加通讯录联系人
* */
public class AddAddressBookActivity extends BaseActivity {

    private String mRole;
    private TextView mTv_name;
    private TextView mTv_cpname;
    private TextView mTv_phone;
    private CircleImageView civ_head;
    private LinearLayout mLl_cp;
    private Button mBtn_add;
    private AddNoteDialog mANd;
    private TextView tv_address;
    private TextView tv_class;

    private UserBean mUserBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        mUserBean = (UserBean) getIntent().getSerializableExtra("userBean");
        initView();
        initData();
        ActivityTask.add(this);
    }


    private void initData() {
        View iv_zhuchang = findViewById(R.id.iv_zhuchang);
        // The iv_zhuchang badge is shown only when is_qy is exactly "1"; any other value hides it.
        iv_zhuchang.setVisibility(mUserBean.is_qy.equals("1") ? View.VISIBLE : View.GONE);
        mTv_name.setText(mUserBean.getName());
        mTv_cpname.setText(mUserBean.getCp_name());
        // Masks the middle four digits of a run of eleven digits, so "12345678901" becomes
        // "123****8901". A number with no run of eleven digits is shown unchanged.
        String phoneString = mUserBean.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        mTv_phone.setText(phoneString);
        com.bumptech.glide.Glide.with(this)
                .load(mUserBean.getAvatar())
                .placeholder(R.mipmap.tx_caise)
                .error(R.mipmap.tx_caise)
                .centerCrop()
                .crossFade()
                .into(civ_head);
        tv_address.setText(mUserBean.getAddress());
        //拼接标签
        if (mUserBean.getTags() != null) {
            int size = mUserBean.getTags().size();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < size; i++) {
                if (i != size - 1) {
                    sb.append(((BusinessBean) mUserBean.getTags().get(i)).getName() + " ");
                } else {
                    sb.append(((BusinessBean) mUserBean.getTags().get(i)).getName());
                }
            }
            tv_class.setText(sb.toString());
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTask.remove(this);
    }

    private void initView() {

        setContentView(R.layout.activity_addaddressbook);
        ((TextView) findViewById(R.id.tv_title)).setText("");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTask.remove(AddAddressBookActivity.this);
                finish();
            }
        });
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mTv_cpname = (TextView) findViewById(R.id.tv_cpname);
        mTv_phone = (TextView) findViewById(R.id.tv_phone);
        civ_head = (CircleImageView) findViewById(R.id.civ_head);
        mLl_cp = (LinearLayout) findViewById(R.id.ll_cp);

        mBtn_add = (Button) findViewById(R.id.btn_add);
        mBtn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mANd = new AddNoteDialog(AddAddressBookActivity.this);
                mANd.show();
                mANd.setOnConfim(new AddNoteDialog.OnConfim() {
                    @Override
                    public void onConfim(String msg) {
                        addContact(msg);
                    }
                });
            }
        });
        // When is_cp is 0 the company row is hidden; any other value leaves it visible.
        if (mUserBean.getIs_cp() == 0) {
            mLl_cp.setVisibility(View.GONE);
        }
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_class = (TextView) findViewById(R.id.tv_class);
    }

    /**
     * Sends the target user's id as a string together with the note text. On success the note
     * dialog closes, a toast confirms the request was sent, and ActivityTask.finish() is called.
     * On failure the dialog closes and the server message appears in a GeneralDialog.
     */
    private void addContact(String msg) {
        HttpRequestHelper.contact(mUserBean.getId() + "", msg, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mANd.dismiss();
                        Toast.makeText(AddAddressBookActivity.this, "消息已发送，对方验证通过后，即可加入通讯录", Toast.LENGTH_LONG).show();
                        ActivityTask.finish();
                    }
                });
            }

            @Override
            public void onFail(int errno, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mANd.dismiss();
                        // The dialog is skipped while the activity is finishing, since a dialog
                        // cannot be attached to a window that is going away.
                        if (!isFinishing())
                            new GeneralDialog(AddAddressBookActivity.this, msg).show();
                    }
                });
            }
        });
    }
}
