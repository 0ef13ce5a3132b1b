package com.quarero.chamahushi.ui.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.unionpay.UPPayAssistEx;

/**
 * Base of the app's screens: the translucent status bar, the loading dialog and the UnionPay
 * start.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * The dialog of the last showLoadingDialog call; null until then.
	 */
	public Dialog loading_dialog;

	/**
	 * Called before super.onCreate.
	 */
	public void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void showLoadingDialog(Context context) {
		if (loading_dialog != null && loading_dialog.isShowing()) {
			loading_dialog.dismiss();
		}
		loading_dialog = new Dialog(context, R.style.dialog);
		loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xcc000000);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setTextColor(0xffffffff);
		layout.addView(text);
		loading_dialog.setContentView(layout);
		loading_dialog.setCanceledOnTouchOutside(false);
		loading_dialog.show();
	}

	public void startActivity(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}

	/**
	 * Hands the order's tn to the UnionPay control; mode "00" is the live service.
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}
}
