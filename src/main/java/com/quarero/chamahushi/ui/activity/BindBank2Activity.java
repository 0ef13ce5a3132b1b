/*
 * Second step of bank-card binding: it receives the holder name and card number as the "name" and
 * "cardNum" extras and asks for the bank card type and the mobile number tied to the card. The
 * activity registers itself with ActivityTask when created and removes itself on both system back
 * and the toolbar back button. The confirm button checks the card type first, then the mobile
 * number, and then shows the loading dialog.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

public class BindBank2Activity extends BaseActivity {
    private String name;
    private String cardNum;
    private Button btn_confim;
    private EditText et_mobile;
    private String bankName;
    private EditText et_bankType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // Paired with ActivityTask.remove in onBackPressed and in the back button listener, so
        // either exit path unregisters this screen.
        ActivityTask.add(this);
        // Both extras are read without a null check on getIntent; either value is null when its
        // extra is absent.
        name = getIntent().getStringExtra("name");
        cardNum = getIntent().getStringExtra("cardNum");
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTask.remove(this);
    }

    private void initView() {
        setContentView(R.layout.activity_bindbank2);
        btn_confim = (Button) findViewById(R.id.btn_confim);
        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field values are read at click time, so they reflect what the user has typed at
                // that moment.
                String bankType=et_bankType.getText().toString();
                String mobile=et_mobile.getText().toString();
                // Checks run in order, so only the first empty field is reported: card type before
                // mobile.
                if (TextUtils.isEmpty(bankType)) {
                    Toast.makeText(BindBank2Activity.this, "请输入银行卡类型", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(BindBank2Activity.this, "请输入银行卡绑定的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                showLoadingDialog(BindBank2Activity.this);
            }
        });
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remove from ActivityTask before finish, matching the onBackPressed path.
                ActivityTask.remove(BindBank2Activity.this);
                finish();
            }
        });
        // The EditTexts are looked up after the click listener is registered; this works because
        // the listener only reads them later, on a click.
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_bankType = (EditText) findViewById(R.id.et_bankType);
    }
}
