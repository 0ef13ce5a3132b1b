/*
 * Asks for an SMS code before making a bank card the default collection account; the card's id
 * comes in the "id" intent extra. Tapping the get-code view requests a code for the stored mobile
 * and starts a 60-second countdown that keeps the view disabled. The confirm button sends the
 * typed code to HttpRequestHelper.check. Only if that succeeds does it call bankcarddef with the
 * id, then toast and close the screen. Each failure shows the server's message, if any, as a
 * toast.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.StatusTextView;

/**
 * 收款账号验证
 */
public class CollectionAccountAcivity extends BaseActivity{
	private TextView tv_topHint;
	private EditText et_code;
	private StatusTextView mTv_getCode;
	private Button btn_confim;
	/**
	 * Bank card id read from the launching intent. It is null when the extra is absent and is
	 * passed unchanged to bankcarddef.
	 */
	private String id;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		id = getIntent().getStringExtra("id");
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.activity_collectionaccount);
		((TextView)findViewById(R.id.tv_title)).setText("修改默认收款账号");
		
		findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		mTv_getCode = (StatusTextView) findViewById(R.id.tv_getCode);
		tv_topHint = (TextView) findViewById(R.id.tv_topHint);
		
		String mobile = CMHSApplication.getInstances().getUserBean().getMobile();
		// Keeps the last four characters for the hint; for example, a mobile of 13812345678 gives
		// 5678.
		String lastMobile = mobile.substring(mobile.length()-4, mobile.length());
		tv_topHint.setText("您正在更改默认的收款账号,为了安全,请输入尾号为"+lastMobile+"的验证码");

		mTv_getCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCode();
			}
		});
		
		et_code = (EditText) findViewById(R.id.et_code);
		
		btn_confim = (Button) findViewById(R.id.btn_confim);
		btn_confim.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = et_code.getText().toString();
				// Only emptiness is checked here; the code's format is left to the server.
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(CollectionAccountAcivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
					return;
				}
				
				showLoadingDialog(CollectionAccountAcivity.this);
				String mobile = CMHSApplication.getInstances().getUserBean().getMobile();
				// Sends the same stored mobile and the same "3" value that getCode used when
				// requesting the code.
				HttpRequestHelper.check(mobile, code, "3", new OKHttpCallBack() {
					@Override
					public void onSucess(String data) {
						loading_dialog.dismiss();
						CollectionAccountAcivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The card change starts only from inside the check's success
								// callback, so bankcarddef is never called without a passed check.
								showLoadingDialog(CollectionAccountAcivity.this);
								HttpRequestHelper.bankcarddef(id, new OKHttpCallBack() {
									
									@Override
									public void onSucess(String data) {
										CollectionAccountAcivity.this.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												// Closing the screen takes the user back to whatever
												// launched it.
												Toast.makeText(CollectionAccountAcivity.this, "绑定成功", Toast.LENGTH_LONG).show();
												finish();
											}
										});
									}
									
									@Override
									public void onFail(int code, final String msg) {
										loading_dialog.dismiss();
										CollectionAccountAcivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
								                if(!TextUtils.isEmpty(msg)){
								                    Toast.makeText(CollectionAccountAcivity.this, msg, Toast.LENGTH_LONG).show();
								                }
											}
										});
									}
								});
							}
						});
					}
					
					@Override
					public void onFail(int code, final String msg) {
						loading_dialog.dismiss();
						CollectionAccountAcivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
				                if(!TextUtils.isEmpty(msg)){
				                    Toast.makeText(CollectionAccountAcivity.this, msg, Toast.LENGTH_LONG).show();
				                }
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * 获取验证码
	 */
	private void getCode() {
		String mobile = CMHSApplication.getInstances().getUserBean().getMobile();
		// The mobile comes from the stored user, not from an input field, so this guards only
		// against a missing stored number.
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(CollectionAccountAcivity.this, "请填写手机号码", Toast.LENGTH_LONG).show();
			return;
		}
		
		// 设置不可点击，设置样式为点击后的效果
		mTv_getCode.setEnabled(false);
		mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_false);
		
		// The view stays disabled while the request runs, so repeated taps cannot send a second
		// request while one is pending.
		showLoadingDialog(CollectionAccountAcivity.this);
		HttpRequestHelper.getCode(mobile, "3", new OKHttpCallBack() {
			@Override
			public void onSucess(String data) {
				loading_dialog.dismiss();
				CollectionAccountAcivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 60,000 ms in steps of 1,000 ms, so the label counts down about once per
						// second until onFinish re-enables the view.
						GetCodeCountDownTimer timer = new GetCodeCountDownTimer(60*1000, 1000);
						timer.start();
					}
				});
			}

			@Override
			public void onFail(int code, final String msg) {
				loading_dialog.dismiss();
				CollectionAccountAcivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
		                if(!TextUtils.isEmpty(msg)){
		                    Toast.makeText(CollectionAccountAcivity.this, msg, Toast.LENGTH_LONG).show();
		                }
						// No code was sent, so another can be asked for at once.
						mTv_getCode.setEnabled(true);
						mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_true);
					}
				});
			}
		});
	}
	
	/**
	 * 获取验证码 倒计时
	 */
	public class GetCodeCountDownTimer extends CountDownTimer {

	    public GetCodeCountDownTimer(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }

	    @Override
	    public void onTick(long millisUntilFinished) {
	        // Integer division truncates; for example, 59,400 ms left shows "59s".
	        mTv_getCode.setText(millisUntilFinished / 1000 + "s");

	    }

	    @Override
	    public void onFinish() {
	        // Apart from a failed request, this is the only place where the view becomes clickable
	        // again after a code was requested.
	        mTv_getCode.setText("重新获取");
	        mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_true);
	        mTv_getCode.setEnabled(true);
	    }
	}

}
