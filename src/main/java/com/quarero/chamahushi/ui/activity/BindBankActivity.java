/*
 * Form for adding a bank card with holder name, card number and ID number. The next button
 * validates the form, then calls HttpRequestHelper.bankCard; on success it toasts and closes the
 * screen. The bank-name row runs a separate HttpRequestHelper.verifybankcard call with only the
 * name and card number, and its success callback just dismisses the loading dialog. Each request
 * shows the loading dialog before the call and dismisses it in both callbacks. Any non-empty
 * failure message is toasted.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.util.regex.Pattern;

public class BindBankActivity extends BaseActivity {
    private Button btn_next;
    private EditText et_name;
    private EditText et_cardnum;
    /**
     * Pattern for an 18-character ID. It needs a first digit from 1 to 9, then five digits, then a
     * century of 18, 19 or 20–39. After that come two year digits and a month from 01 to 12. The
     * day is 01–09, 11–19, 21–29, 10, 20, 30 or 31. It ends with three digits and a final digit, X
     * or x. For example 1, 00000, 19, 90, 03, 07, 000, X matches.
     */
    private String id_reg = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";//身份证正则比对表达式
    private LinearLayout ll_bankName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();

        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initView() {
        setContentView(R.layout.activity_bindbank);
        ((TextView) findViewById(R.id.tv_title)).setText("添加银行卡");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // finish is called before ActivityTask.remove; finish only schedules the close, so
                // the removal still runs.
                ActivityTask.remove(BindBankActivity.this);
            }
        });
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time; final so the values can be captured by the anonymous
                // callback.
                final String name = et_name.getText().toString();
                final String cardNum = et_cardnum.getText().toString();
                // The ID field is looked up on each click rather than being stored in a field.
                EditText id_card = (EditText) findViewById(R.id.id_card);
                final String idCard = id_card.getText().toString();
                // Validation order: name, then card number, then ID; the first failing check
                // toasts and returns.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(BindBankActivity.this, "请输入持卡人姓名", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(cardNum)) {
                    Toast.makeText(BindBankActivity.this, "请输入银行卡号", Toast.LENGTH_LONG).show();
                    return;
                }
                // Pattern.matches requires the whole string to match, so an empty ID, extra spaces
                // or 17 characters all fail here.
                if (!Pattern.matches(id_reg, idCard)) {
                    Toast.makeText(BindBankActivity.this, "身份证输入有误", Toast.LENGTH_LONG).show();
                    return;
                }
                showLoadingDialog(BindBankActivity.this);
                // The three empty strings fill the remaining bankCard parameters.
                HttpRequestHelper.bankCard(name, cardNum, idCard, "", "", "", new OKHttpCallBack() {
                    @Override
                    public void onSucess(String data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissing before finish closes the loading dialog before the
                                // activity goes away.
                                loading_dialog.dismiss();
                                Toast.makeText(BindBankActivity.this,"添加成功",Toast.LENGTH_LONG).show();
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
                                    Toast.makeText(BindBankActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
        // Assigned after the next button listener is registered; the listener only reads these
        // fields when clicked.
        et_name = (EditText) findViewById(R.id.et_name);
        et_cardnum = (EditText) findViewById(R.id.et_cardnum);
        ll_bankName = (LinearLayout) findViewById(R.id.ll_bankName);
        ll_bankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et_name.getText().toString();
                String cardnum = et_cardnum.getText().toString();
                // The same name and card-number checks as the next button, but ID is not required
                // for verification.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(BindBankActivity.this,"请填写持卡人名称",Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(cardnum)) {
                    Toast.makeText(BindBankActivity.this,"请填写卡号",Toast.LENGTH_LONG).show();
                    return;
                }
                showLoadingDialog(BindBankActivity.this);
                // Only name and card number are sent; the success result is not parsed or shown.
                HttpRequestHelper.verifybankcard(name, cardnum, new OKHttpCallBack() {
                    @Override
                    public void onSucess(String data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading_dialog.dismiss();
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
                                    Toast.makeText(BindBankActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
