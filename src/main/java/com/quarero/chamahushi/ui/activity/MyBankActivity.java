/*
 * Lists the user's bank cards for receiving payments and shows the user's merchant id, reloading
 * both each time the screen returns to the foreground. onResume empties mData and the card
 * container before starting the two requests, so coming back from the add-card or
 * collection-account screens rebuilds the list instead of appending duplicates. Each card is
 * inflated from a row layout and added to ll_band by hand rather than through an adapter. The
 * default card gets its own background and a default label; each other card shows a set button
 * that opens the collection-account screen with that card's id.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.MyBankBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyBankActivity extends BaseActivity {
    private RelativeLayout rl_addBank;
    private LinearLayout ll_band;
    /**
     * Holds the cards from the latest response and is emptied in onResume before each reload; the
     * set-button listeners read card ids from it.
     */
    private ArrayList<MyBankBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing happens before the request rather than in the callback, so a failed request
        // leaves the screen with no cards.
        mData.clear();
        ll_band.removeAllViews();
        bankcards();
        getMyInfo();
    }

    /**
     * Shows the loading dialog, requests the card list and, on success, builds one view per card
     * in response order.
     */
    private void bankcards() {
        showLoadingDialog(MyBankActivity.this);
        HttpRequestHelper.bankcards(new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                loading_dialog.dismiss();
                MyBankActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Type type = new TypeToken<ArrayList<MyBankBean>>() {
                        }.getType();
                        ArrayList<MyBankBean> list = new Gson().fromJson(data, type);
                        // A null or empty response adds no rows, so the container stays empty.
                        if (list != null && !list.isEmpty()) {
                            mData.addAll(list);
                            // mData was emptied in onResume, so this loop walks only the cards
                            // from this response.
                            for (int i = 0; i < mData.size(); i++) {
                                View inflate = LayoutInflater.from(MyBankActivity.this).inflate(R.layout.layout_bank, null);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                // The margins are raw pixels, not dp: 30 on the left, top and
                                // right and none at the bottom, so each card has a gap above it.
                                params.setMargins(30, 30, 30, 0);
                                inflate.setLayoutParams(params);
                                TextView tv_bankName = (TextView) inflate.findViewById(R.id.tv_bankName);
                                TextView tv_name = (TextView) inflate.findViewById(R.id.tv_name);
                                TextView tv_bankType = (TextView) inflate.findViewById(R.id.tv_bankType);
                                TextView tv_bankNum = (TextView) inflate.findViewById(R.id.tv_bankNum);
                                TextView tv_defult = (TextView) inflate.findViewById(R.id.tv_defult);
                                ImageView iv_type = (ImageView) inflate.findViewById(R.id.iv_type);
                                TextView tv_set = (TextView) inflate.findViewById(R.id.tv_set);
                                tv_bankNum.setText(mData.get(i).getCard_no());
                                tv_bankName.setText(mData.get(i).getBank_name());
                                tv_name.setText(mData.get(i).getName());
                                // info may be absent from a card; without it the card type text
                                // keeps its layout value.
                                if (mData.get(i).getInfo() != null) {
                                    tv_bankType.setText(mData.get(i).getInfo().getCardtype());
                                }
                                // is_def == 0 marks a non-default card; any other value is treated
                                // as the default.
                                if (mData.get(i).getIs_def() == 0) {
                                    tv_defult.setVisibility(View.GONE);
                                    tv_set.setVisibility(View.VISIBLE);
                                    // The loop index is copied into a final local so the listener
                                    // can capture it; the card id is then read from mData at click
                                    // time.
                                    final int finalI = i;
                                    tv_set.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent_collection = new Intent(MyBankActivity.this, CollectionAccountAcivity.class).putExtra("id", "" + mData.get(finalI).getId());
                                            startActivity(intent_collection);
                                        }
                                    });
                                } else {
                                    tv_defult.setVisibility(View.VISIBLE);
                                    tv_set.setVisibility(View.GONE);
                                    inflate.setBackgroundResource(R.drawable.shape_bank);
                                }
                                ll_band.addView(inflate);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                MyBankActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(msg)){
                            Toast.makeText(MyBankActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the merchant id from the profile response in the mer_id view; a failed request leaves
     * that view unchanged.
     */
    private void getMyInfo() {
        HttpRequestHelper.myInfo(new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                MyBankActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserBean userBean = new Gson().fromJson(data, UserBean.class);
                        ((TextView) findViewById(R.id.mer_id)).setText(userBean.mer_id);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_mybank);
        ((TextView) findViewById(R.id.tv_title)).setText("收款银行卡");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_addBank = (RelativeLayout) findViewById(R.id.rl_addBank);
        rl_addBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is awaited here: a newly bound card appears because onResume reloads
                // the list when this screen returns.
                Intent intent = new Intent(MyBankActivity.this, BindBankActivity.class);
                startActivity(intent);
            }
        });

        ll_band = (LinearLayout) findViewById(R.id.ll_band);


    }
}
