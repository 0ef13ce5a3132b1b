/*
 * Shows one user's detailed profile, loaded by the id passed in the launching intent. onCreate
 * builds the layout and wires every click handler in initView before initData sends the profile
 * request, so all view fields exist when the response arrives. On success the JSON is parsed into
 * mInfoBean on the UI thread and spread over the views; most handlers return early while mInfoBean
 * is still null, so taps before loading finishes do nothing. The screen also reads and flips the
 * pinned state of the private RongIM conversation, keeping mIsTop in step with its toggle, and
 * sends the visibility switch to the server, reverting it when the request fails.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.PhoneAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.MobilesBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.zcw.togglebutton.ToggleButton;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

/**
 * 个人详细资料
 */

public class DataInfoActivity extends BaseActivity {
	private TextView tv_name, tv_cpname, tv_mobile, tv_address, tv_business, tv_num, tv_content;
	private ImageView iv_pic;
	private Button btn_chat, btn_offer;
	private CircleImageView civ_head;
	private LinearLayout ll_call, ll_cp, ll_new, ll_order, ll_data;
	/**
	 * Mirrors whether the private conversation with mId is pinned: set from getConversation, then
	 * flipped after each successful setConversationToTop.
	 */
	private boolean mIsTop;
	/**
	 * Profile user id from the intent, used for the info and hideUser requests, as the
	 * conversation target and as an extra for other screens.
	 */
	private int mId;
	/**
	 * Stays null until the info request succeeds, and also when it fails.
	 */
	private InfoBean mInfoBean;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ToggleButton tb_dynamic;
	private AlertDialog mAlertDlg;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		// Falls back to -1 when the intent carries no "id" extra.
		mId = getIntent().getIntExtra("id", -1);
		imageLoader = ImageLoader.getInstance();
		// One placeholder serves for loading, an empty URI and a failed load; images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.tx_caise) // resource
															// or
															// drawable
				.showImageForEmptyUri(R.mipmap.tx_caise) // resource or
															// drawable
				.showImageOnFail(R.mipmap.tx_caise) // resource or
													// drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// initView must run first because the response callback writes straight into the fields it
		// assigns.
		initView();
		initData();
	}

	private void initData() {
		showLoadingDialog(this);
		HttpRequestHelper.info(mId, new OKHttpCallBack() {

			@Override
			public void onSucess(final String data) {
				loading_dialog.dismiss();
				// View updates are posted to the UI thread because the parsing and setText calls
				// must run there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mInfoBean = new Gson().fromJson(data, InfoBean.class);
						tv_name.setText(mInfoBean.getName());
						tv_cpname.setText(mInfoBean.getCp_name());
						String mobile = mInfoBean.getMobile();
						// Masks the middle four of eleven consecutive digits, e.g. 13812345678
						// becomes 138****5678; a number with no run of eleven digits is shown
						// unchanged.
						String regix = "(\\d{3})\\d{4}(\\d{4})";
						// 替换
						mobile = mobile.replaceAll(regix, "$1****$2");

						tv_mobile.setText(mobile);
						tv_address.setText(mInfoBean.getAddress());

						imageLoader.displayImage(mInfoBean.getAvatar(), civ_head, options);
						// Appending an empty string turns the count into text for setText.
						tv_num.setText(mInfoBean.getNum_order() + "");

						String title = mInfoBean.getFirst_discovery().getTitle();
						tv_content.setText(title);

						final String picname = mInfoBean.getFirst_discovery().getImage();

						// is_qy 为 "1" 时显示标记，否则隐藏
						findViewById(R.id.iv_zhuchang).setVisibility(mInfoBean.is_qy.equals("1") ? View.VISIBLE : View.GONE);

						// With a picture URL the image loads through Glide; without one the image
						// is hidden, and the whole ll_new row is hidden too when the title is also
						// empty.
						if (!TextUtils.isEmpty(picname)) {
							Glide.with(DataInfoActivity.this).load(picname).placeholder(R.mipmap.default_error).error(R.mipmap.default_error).centerCrop()
									.crossFade().into(iv_pic);
						} else {
							iv_pic.setVisibility(View.GONE);
							if (TextUtils.isEmpty(title)) {
								ll_new.setVisibility(View.GONE);
							}
						}

						// Joins tag names with single spaces and no trailing space, e.g. A, B, C
						// gives "A B C"; when tags are null the field keeps its layout text.
						if (mInfoBean.getTags() != null) {
							int size = mInfoBean.getTags().size();
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < size; i++) {
								if (i != size - 1) {
									sb.append(mInfoBean.getTags().get(i).getName() + " ");
								} else {
									sb.append(mInfoBean.getTags().get(i).getName());
								}
							}
							tv_business.setText(sb.toString());
						}

						// Only an on_off of 1 turns the switch on; any other value turns it off.
						if (mInfoBean.getOn_off() == 1)
							tb_dynamic.setToggleOn();
						else
							tb_dynamic.setToggleOff();
					}

				});

			}

			// Only a non-empty message is toasted; mInfoBean stays null, so the guarded handlers
			// stay inactive.
			@Override
			public void onFail(int errorcode, final String msg) {
				loading_dialog.dismiss();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!TextUtils.isEmpty(msg))
							Toast.makeText(DataInfoActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	private void initView() {
		setContentView(R.layout.activity_detainfo);

		((TextView) findViewById(R.id.tv_title)).setText("详细资料");
		findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_cpname = (TextView) findViewById(R.id.tv_cpname);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_address = (TextView) findViewById(R.id.tv_address);
		btn_chat = (Button) findViewById(R.id.btn_chat);
		btn_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a RongIM private chat whose target is the profile id and whose title is
				// the profile name.
				if (mInfoBean == null)
					return;
				UserBean bean = CMHSApplication.getInstances().getUserBean();
				UserInfo info = new UserInfo(bean.getId() + "", bean.getName(), Uri.parse(bean.getAvatar()));

				RongIM.getInstance().startPrivateChat(DataInfoActivity.this, String.valueOf(mInfoBean.getId()), mInfoBean.getName());

			}
		});
		civ_head = (CircleImageView) findViewById(R.id.civ_head);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_cp = (LinearLayout) findViewById(R.id.ll_cp);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		ll_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoBean == null)
					return;
				ArrayList<MobilesBean> mobiles = mInfoBean.getMobiles();
				// Two or more numbers open a choice dialog; with none or one, ACTION_DIAL opens
				// the dialer prefilled with the main mobile without placing the call.
				if (mobiles != null && mobiles.size() >= 2) {
					showPhoneDialog();
				}else{
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mInfoBean.getMobile()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}
		});
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		btn_offer = (Button) findViewById(R.id.btn_offer);
		btn_offer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoBean == null)
					return;
				UserBean bean = CMHSApplication.getInstances().getUserBean();
				UserInfo info = new UserInfo(bean.getId() + "", bean.getName(), Uri.parse(bean.getAvatar()));

				// The offer screen gets the signed-in user's id and UserInfo plus this profile's
				// name, avatar and id; ids travel as strings and type is fixed at 1.
				startActivity(new Intent(DataInfoActivity.this, OfferOrderActivity.class).putExtra("uid", "" + bean.getId())
						.putExtra("userinfo", info).putExtra("buyerName", mInfoBean.getName()).putExtra("shouHead", mInfoBean.getAvatar()).putExtra("type", 1)

						.putExtra("id", "" + mInfoBean.getId()));

			}
		});
		ll_new.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoBean == null)
					return;
				// Passes mId rather than the id parsed from the profile.
				startActivity(new Intent(DataInfoActivity.this, PeopleFoundActivity.class).putExtra("id", "" + mId).putExtra("name", mInfoBean.getName()));
			}
		});
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		ll_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not guarded by mInfoBean, since it needs only mId.
				startActivity(new Intent(DataInfoActivity.this, OrderManagerUserActivity.class).putExtra("id", "" + mId));
			}
		});
		tb_dynamic = (ToggleButton) findViewById(R.id.tb_dynamic);
		tb_dynamic.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(final boolean on) {
				// The server receives "1" for on and "0" for off.
				final String onof = on ? "1" : "0";
				showLoadingDialog(DataInfoActivity.this);
				HttpRequestHelper.hideUser(mId + "", onof, new OKHttpCallBack() {

					@Override
					public void onSucess(String data) {
						loading_dialog.dismiss();

					}

					@Override
					public void onFail(int errorcode, final String msg) {
						loading_dialog.dismiss();
						// A failed request sets the switch back to the state it had before the
						// tap.
						if (on) {
							tb_dynamic.setToggleOff();
						} else {
							tb_dynamic.setToggleOn();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (!TextUtils.isEmpty(msg))
									Toast.makeText(DataInfoActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						});
					}
				});

			}
		});
		ll_data = (LinearLayout) findViewById(R.id.ll_data);
		ll_data.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoBean == null)
					return;
				startActivity(new Intent(DataInfoActivity.this, ApplyDataInfoActivity.class).putExtra("mobile", mInfoBean.getMobile())
						.putExtra("id", "" + mInfoBean.getId()).putExtra("name", mInfoBean.getName()));
			}
		});

		tv_business = (TextView) findViewById(R.id.tv_business);

		// Reads the current pinned state; with no existing conversation the toggle is left as laid
		// out and mIsTop stays false, and errors are ignored.
		RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, String.valueOf(mId), new RongIMClient.ResultCallback<Conversation>() {
			@Override
			public void onSuccess(Conversation conversation) {
				if (conversation != null) {
					if (conversation.isTop()) {
						((ToggleButton) findViewById(R.id.setting_top)).setToggleOn();
						mIsTop = true;
					} else {
						((ToggleButton) findViewById(R.id.setting_top)).setToggleOff();
						mIsTop = false;
					}
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
			}
		});

		findViewById(R.id.setting_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the opposite of mIsTop; only on success are the flag and toggle flipped
				// together, so an error leaves both unchanged.
				RongIM.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, String.valueOf(mId), !mIsTop,
						new RongIMClient.ResultCallback<Boolean>() {
							@Override
							public void onSuccess(Boolean aBoolean) {
								if (mIsTop) {
									((ToggleButton) findViewById(R.id.setting_top)).setToggleOff();
									mIsTop = false;
								} else {
									((ToggleButton) findViewById(R.id.setting_top)).setToggleOn();
									mIsTop = true;
								}
							}

							@Override
							public void onError(RongIMClient.ErrorCode e) {
							}
						});
			}
		});
		// Opens the avatar URL in a separate image viewer.
		findViewById(R.id.civ_head).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoBean == null)
					return;
				startActivity(new Intent(DataInfoActivity.this, ShowImageActivity.class).putExtra("image_url", mInfoBean.getAvatar()));
			}
		});
	}

	/**
	 * 显示打电话的dialog
	 */
	private void showPhoneDialog() {
		// A new dialog is built on each call and shown at the bottom of the screen; its content is
		// set after show(), once the dialog window exists.
		mAlertDlg = new AlertDialog.Builder(this, R.style.dialog).create();
		mAlertDlg.setCanceledOnTouchOutside(true);
		mAlertDlg.show();
		Window window = mAlertDlg.getWindow();
		window.setGravity(Gravity.BOTTOM);// 底部显示
		window.setContentView(R.layout.dialog_phone);

		ListView listView = (ListView) window.findViewById(R.id.lv_phone);
		ArrayList<MobilesBean> mobiles = mInfoBean.getMobiles();
		// The adapter lists the profile's mobiles, which hold at least two entries whenever this
		// dialog is opened from the call row.
		PhoneAdapter phoneAdapter = new PhoneAdapter(this, mobiles);
		listView.setAdapter(phoneAdapter);

		window.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() // 取消按钮
		{
			@Override
			public void onClick(View view) {
				// The cancel row only closes the dialog; it can also be closed by touching outside
				// it.
				mAlertDlg.dismiss();
			}
		});
	}


}
