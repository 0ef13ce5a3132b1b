/*
 * Records a repayment against an order: the order number and amount from the intent are shown as
 * read-only text, and the user enters the repaid amount and an optional remark. Confirm requires a
 * non-empty amount, then sends order_sn, the entered amount and the remark through
 * remarkreturnamount. Success shows a toast and finishes; failure dismisses the loading dialog if
 * it is showing and shows the server message when there is one.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

public class TagReimbursementActivity extends BaseActivity {
	private EditText et_moeny;
	private TextView tv_money;
	private TextView tv_ordersn;
	private String order_sn,money;
	private Button btn_confim;
	private EditText et_remark;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		// Both extras are shown unchanged; a missing extra is null, and setText(null) leaves the
		// text view empty.
		money = getIntent().getStringExtra("money");
		order_sn= getIntent().getStringExtra("order_sn");
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_tagreimbursement);
		((TextView) findViewById(R.id.tv_title)).setText("标记还款");
		findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_ordersn = (TextView) findViewById(R.id.tv_ordersn);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_ordersn = (TextView) findViewById(R.id.tv_ordersn);
		et_moeny = (EditText) findViewById(R.id.et_moeny);
		et_remark = (EditText) findViewById(R.id.et_remark);

		// order_sn is also the order key sent with the request, so the number shown is the one
		// that gets marked.
		tv_ordersn.setText(order_sn);
		tv_money.setText(money);
		btn_confim =(Button)findViewById(R.id.btn_confim);
		btn_confim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String moeny=et_moeny.getText().toString();
				String remark=et_remark.getText().toString();
				// Only the amount is checked, and only for emptiness; its format is not validated
				// here, and an empty remark is sent as an empty string.
				if(TextUtils.isEmpty(moeny)){
					Toast.makeText(TagReimbursementActivity.this, "请输入还款金额", Toast.LENGTH_LONG).show();
					return;
				}
				showLoadingDialog(TagReimbursementActivity.this);
				HttpRequestHelper.remarkreturnamount(order_sn, moeny,remark, new OKHttpCallBack() {

					@Override
					public void onSucess(String data) {
						// The toast and finish are posted to the UI thread because the callback
						// may arrive on a network thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(TagReimbursementActivity.this, "白条还款成功", Toast.LENGTH_LONG).show();
								finish();
							}
						});
					}

					@Override
					public void onFail(int code, final String msg) {
						// Dismisses only when the dialog exists and is still showing.
						if(null!=loading_dialog&&loading_dialog.isShowing()){
							loading_dialog.dismiss();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (!TextUtils.isEmpty(msg)) {
									Toast.makeText(TagReimbursementActivity.this, msg, Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				});
			}
		});
	}
}
