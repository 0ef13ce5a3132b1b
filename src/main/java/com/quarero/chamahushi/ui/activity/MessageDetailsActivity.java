/*
 * Shows one message, fetched by the id passed in the launching intent. A tap on the details link
 * then jumps to a screen chosen by the message's type. onCreate reads the "id" and "type" extras,
 * builds the views and then requests the message. The network callback parses the JSON into
 * messageDetailsBean on the UI thread and fills in the title, date and content. For type 7 the tap
 * chains two requests: info decides whether to open the user's profile or call search, which finds
 * the user by phone number and opens the add-contact screen.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.MessageDetailsBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDetailsActivity extends BaseActivity {
    private String mId;
    /**
     * Stays null until the message request succeeds; the details click handler returns early while
     * it is null.
     */
    private MessageDetailsBean messageDetailsBean;
    private TextView tv_messageTitle, tv_date, tv_content, tv_detailas;
    /**
     * Intent extra that picks which timestamp is shown: "0" selects updated_at and any other value
     * selects created_at.
     */
    private String mType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        mId = getIntent().getStringExtra("id");
        mType = getIntent().getStringExtra("type");
        // initView must run before initData, because the response handler writes into the
        // TextViews that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        HttpRequestHelper.messagesinfo(mId, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                // The callback is not assumed to run on the main thread, so every view update is
                // posted through runOnUiThread.
                MessageDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageDetailsBean = new Gson().fromJson(data, MessageDetailsBean.class);
                        tv_messageTitle.setText(messageDetailsBean.getTitle());
                        Date date = null;
                        try {
                            if (mType.equals("0")) {
                                // Both timestamps are expected in the yyyy-MM-dd HH:mm:ss pattern.
                                // A value that does not match throws ParseException, which leaves
                                // date null, so the date field keeps its layout text.
                                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(messageDetailsBean.getUpdated_at());
                            } else {
                                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(messageDetailsBean.getCreated_at());
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (date != null) {
                            // Only month and day are shown: the hour, minutes, seconds and year
                            // parsed above are dropped by the MM-dd pattern.
                            tv_date.setText(new SimpleDateFormat("MM-dd").format(date));
                        }
                        tv_content.setText(messageDetailsBean.getContent());
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                MessageDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty failure message is dropped rather than shown as a blank
                        // toast.
                        if(!TextUtils.isEmpty(msg)){
                            Toast.makeText(MessageDetailsActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_messagedetails);
        ((TextView) findViewById(R.id.tv_title)).setText("消息详情");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_messageTitle = (TextView) findViewById(R.id.tv_messageTitle);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_detailas = (TextView) findViewById(R.id.tv_detailas);
        tv_detailas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes by message type. 1 opens account management, 2 and 3 open new contacts, 4
                // opens an order, 7 looks up a user, and 8 opens bank cards. Other types do
                // nothing, as does a tap before the message has loaded.
                if (messageDetailsBean == null) return;
                switch (messageDetailsBean.getType()) {
                    case 1:
                        Intent intent_accountmanger = new Intent(MessageDetailsActivity.this, AccountManagerActivity.class);
                        // CLEAR_TOP makes an AccountManagerActivity already in the task come
                        // forward with the activities above it finished, instead of a second copy
                        // being stacked.
                        intent_accountmanger.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent_accountmanger);
                        break;
                    case 2:
                        Intent intent_new = new Intent(MessageDetailsActivity.this, NewContactActivity.class);
                        startActivity(intent_new);
                        break;
                    case 3:
                        Intent intent_new01 = new Intent(MessageDetailsActivity.this, NewContactActivity.class);
                        startActivity(intent_new01);

                        break;
                    case 4:
                        // Concatenating with "" turns the numeric jump id into the string that is
                        // put under the "order_sn" extra.
                        String order_sn = "" + messageDetailsBean.getJump_id();
                        Intent intent_order = new Intent(MessageDetailsActivity.this, OrderDetailActivity.class);
                        intent_order.putExtra("order_sn", order_sn);
                        startActivity(intent_order);

                        break;
                    case 7:
                        // For this type the jump id is a user id; it is cast because info takes an
                        // int.
                        info((int) messageDetailsBean.getJump_id());
                        break;
                    case 8:
                        Intent intent_bankcard = new Intent(MessageDetailsActivity.this, MyBankActivity.class);
                        startActivity(intent_bankcard);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Fetches the user with this id. If the response has is_friend == 1, the profile screen opens
     * with the same id as an int extra; otherwise the user's mobile number is passed to search. A
     * failed request leaves the screen unchanged.
     */
    private void info(final int id) {
        HttpRequestHelper.info(id, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                MessageDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InfoBean infoBean = new Gson().fromJson(data, InfoBean.class);
                        if (infoBean.getIs_friend() == 1) {
                            // id is captured from the final parameter, so the profile opens for
                            // the user who was looked up.
                            Intent intent_datainfo = new Intent(MessageDetailsActivity.this, DataInfoActivity.class).putExtra("id", id);
                            startActivity(intent_datainfo);
                        } else {
                            search(infoBean.getMobile());
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Searches by phone number and opens the add-contact screen with the parsed UserBean as an
     * extra. Passing the bean through putExtra requires UserBean to be Serializable or Parcelable.
     * A failed search opens nothing.
     */
    private void search(String phone) {
        HttpRequestHelper.search(phone, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                MessageDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserBean userBean = new Gson().fromJson(data, UserBean.class);
                        Intent intent_addaddress = new Intent(MessageDetailsActivity.this, AddAddressBookActivity.class).putExtra("userBean", userBean);
                        startActivity(intent_addaddress);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }
}
