/*
 * Runs a one-to-one chat screen over a RongIMClient private conversation whose target id arrives
 * as the "shou" extra. On creation it reads the intent extras, builds the views, loads up to 25
 * stored history messages into a LiaoTianListAdapter, clears unread status and fetches the peer's
 * profile over HTTP for the avatar. Text, voice, image and contact-card messages go out through
 * separate send methods. On success these append the message to the adapter, save a HomeChatBean
 * summary through MessageSaveUtils and broadcast "HomeFragment" locally. Incoming messages arrive
 * as local broadcasts with action ChatActivity. The history load and the profile request both run
 * asynchronously, so either may finish first, and the adapter stays null until the history
 * callback has run.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.LiaoTianListAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.HomeChatBean;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.AudioRecordButton;
import com.quarero.chamahushi.utils.MessageSaveUtils;
import com.quarero.chamahushi.utils.MyImageUtil2;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面
 */

public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Input field. Its text watcher shows tv_send while there is text and ll_menu while it is
     * empty.
     */
    private EditText et_sendmessage;
    private TextView tv_send;
    private ListView lv_list;
    /**
     * Built only inside the getLocalMessages callback and null before that. Every send callback
     * and the receiver append messages through it.
     */
    LiaoTianListAdapter adapter;

    /**
     * One player for the whole screen. It is passed to the adapter for voice playback and stopped
     * and released in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Action that MessageReceiver filters on. MESSAGE below is the extra key that holds the
     * incoming parcelable Message.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "ChatActivity";
    public static final String MESSAGE = "message";
    /**
     * Static so other classes can read it without a reference. It is set true in onCreate and
     * onResume and false in onDestroy. onStop sets it false only when the app process is no longer
     * in the foreground.
     */
    public static boolean isForeground; //当前聊天窗口是否处于栈顶位置
    private MessageReceiver mMessageReceiver; //监听新消息到来

    private LinearLayout ll_menu;
    private LinearLayout ll_pic;
    /**
     * The onclick listener maps line_1 to gallery, line_2 to the camera and line_3 to the
     * contact-card picker.
     */
    private LinearLayout line_1, line_2, line_3, line_4, line_5;
    private ImageView iv_pic, iv_order;
    private AudioRecordButton arb_record;
    private TextView tv_voice;
    /**
     * shou is the conversation target id used in every RongIMClient call, and it is parsed as an
     * int for the profile request. uid is handed to the adapter.
     */
    private String uid, shou;
    /**
     * Avatar string copied into each saved HomeChatBean summary.
     */
    private String shouHead;

    /**
     * MediaStore entry created by takePhoto. onActivityResult reads it back when the camera
     * returns no data Uri.
     */
    private Uri photoUri;//原图Uri
    /**
     * Profile parsed in info(). Whichever of info() and getLocalMessages finishes second applies
     * its avatar to the adapter.
     */
    private InfoBean mInfoBean;
    /**
     * Only used to check that a resolved image path exists before the image is encoded.
     */
    File localFile;
    /**
     * Horizontal bar that shows image upload progress in sendImageMessage.
     */
    private ProgressDialog mProgressDialog;//上传图片显示进度
    /**
     * 选择图片用的请求码
     */
    private static final int PHOTO_REQUEST_CAREMA = 0x01;
    /**
     * Request codes for the gallery and camera results. The order and contact-card flows use the
     * literal codes 3 and 5 instead.
     */
    private static final int PHOTO_REQUEST_GALLERY = 0x02;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 0x03;// 结果
    private final static String TAG = "ChatActivity";
    /**
     * When the "type" extra is 1, onCreate sends an order image immediately. Other values send
     * nothing on start.
     */
    private int type;
    /**
     * Attached to the content of every outgoing message before it is sent.
     */
    private UserInfo userinfo;
    /**
     * Shown as the screen title, stored as the name in saved summaries and passed to
     * OfferOrderActivity.
     */
    private String mBuyerName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // Registered before anything else and unregistered in onDestroy, so the receiver lives
        // exactly as long as the activity.
        registerMessageReceiver();  // 用于接收消息的intent-filter

        isForeground = true;
        // The extras must be read before initView, because initView sets the title from mBuyerName
        // at that moment.
        uid = getIntent().getStringExtra("uid");
        shou = getIntent().getStringExtra("shou");
        mBuyerName = getIntent().getStringExtra("buyerName");
        shouHead = getIntent().getStringExtra("shouHead");
        userinfo = getIntent().getParcelableExtra("userinfo");

        type = getIntent().getIntExtra("type", 0);

        initView();
        // Runs after initView because its callback installs the adapter on lv_list, which must
        // already exist.
        getLocalMessages();
        // The dialog has to exist before any image send reports progress, including the send that
        // type 1 triggers a few lines below.
        initProgressDialog();
        clearMessagesUnreadStatus();
        ((NotificationManager) getSystemService(ChatActivity.this.NOTIFICATION_SERVICE)).cancelAll();

        // Type 1 sends the bundled peijian_zuo drawable as an image whose extra carries the "data"
        // string. When that string is non-empty, the saved summary gets type 3 instead of 1.
        if (type == 1) {
            Resources res = getResources();
            ImageMessage content = imageClean(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + res.getResourcePackageName(R.mipmap.peijian_zuo) + "/" + res.getResourceTypeName(R.mipmap.peijian_zuo) + "/" + res.getResourceEntryName(R.mipmap.peijian_zuo)));
            content.setUserInfo(userinfo);
            content.setExtra(getIntent().getStringExtra("data"));
            sendImageMessage(content);
        }

        info();
    }

    private void info() {
        showLoadingDialog(this);
        // shou must be a decimal integer string, or parseInt throws before the request is made.
        HttpRequestHelper.info(Integer.parseInt(shou), new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                // The loading dialog opened by showLoadingDialog is dismissed on both success and
                // failure.
                loading_dialog.dismiss();
                // Parsing and the adapter update run on the UI thread, the same thread as the
                // history runnable, so the mInfoBean/adapter handoff between the two cannot
                // interleave.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mInfoBean = new Gson().fromJson(data, InfoBean.class);
                        // Until the history has made the list, the avatar waits in mInfoBean.
                        if (adapter != null)
                            adapter.setFormHeadImg(mInfoBean.getAvatar());
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure with an empty or null message closes the dialog without
                        // showing anything.
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void initView() {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_liaotian);

        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message bean = adapter.sourceList.get(position);
            }
        });

        ((TextView) findViewById(R.id.tv_text)).setText("建群");
        ((TextView) findViewById(R.id.tv_text)).setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.rel_print).setVisibility(View.VISIBLE);
        // Opens SelectContactsActivity with the current target id as "id".
        findViewById(R.id.rel_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ChatActivity.this, SelectContactsActivity.class).putExtra("id", shou));
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(mBuyerName);
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        // The watcher refers to ll_menu and tv_send, which are only assigned further down. This
        // works because onTextChanged fires only once the user types, after initView has returned.
        et_sendmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For example, typing "a" gives length 1 and shows the send button. Clearing the
                // field after sending gives length 0 and brings the menu back.
                if (charSequence.length() > 0) {
                    ll_menu.setVisibility(View.GONE);
                    tv_send.setVisibility(View.VISIBLE);
                } else {
                    ll_menu.setVisibility(View.VISIBLE);
                    tv_send.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is built from the current text before the field is cleared. The send
                // button is only visible while the text is non-empty.
                TextMessage content = TextMessage.obtain(et_sendmessage.getText().toString());
                content.setUserInfo(userinfo);
                // Clearing the field fires the watcher, which hides tv_send and shows ll_menu
                // again.
                et_sendmessage.setText("");
                sendTextMessage(content);
            }
        });

        line_1 = (LinearLayout) findViewById(R.id.line_1);
        line_1.setOnClickListener(onclick);

        line_2 = (LinearLayout) findViewById(R.id.line_2);
        line_2.setOnClickListener(onclick);

        line_3 = (LinearLayout) findViewById(R.id.line_3);
        line_3.setOnClickListener(onclick);

        line_4 = (LinearLayout) findViewById(R.id.line_4);
        line_4.setOnClickListener(onclick);

        line_5 = (LinearLayout) findViewById(R.id.line_5);
        line_5.setOnClickListener(onclick);

        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the attachment panel that holds the line_* entries.
                if (ll_pic.getVisibility() == View.VISIBLE)
                    ll_pic.setVisibility(View.GONE);
                else
                    ll_pic.setVisibility(View.VISIBLE);
            }
        });

        // Touching the list closes the attachment panel. Returning false still lets the ListView
        // scroll and handle clicks.
        lv_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ll_pic.getVisibility() == View.VISIBLE)
                    ll_pic.setVisibility(View.GONE);
                return false;
            }
        });

        iv_order = (ImageView) findViewById(R.id.iv_order);
        iv_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3. onActivityResult treats result code 4 as a finished order and
                // sends the order image. userinfo must be non-null here for getName.
                startActivityForResult(new Intent(ChatActivity.this, OfferOrderActivity.class).putExtra("name", userinfo.getName()).putExtra("id", shou).putExtra("buyerName", mBuyerName), 3);
            }
        });

        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);

        arb_record = (AudioRecordButton) findViewById(R.id.arb_record);
        arb_record.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, String filePath) {
                // A recording is sent only with a path and a positive length. The length is
                // truncated to whole seconds, so 3.9 s becomes 3 and 0.6 s passes the check but is
                // sent as 0.
                if (!TextUtils.isEmpty(filePath) && seconds > 0) {
                    VoiceMessage content = VoiceMessage.obtain(Uri.fromFile(new File(filePath)), (int) seconds);
                    content.setUserInfo(userinfo);
                    sendVoidMessage(content);
                }
            }
        });

        tv_voice = (TextView) findViewById(R.id.tv_voice);
        tv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps between voice and keyboard input: only one of arb_record and
                // et_sendmessage is visible, and the icon shows the other mode.
                if (arb_record.getVisibility() == View.VISIBLE) {
                    arb_record.setVisibility(View.GONE);
                    et_sendmessage.setVisibility(View.VISIBLE);
                    tv_voice.setBackgroundResource(R.mipmap.yuyinx);
                } else {
                    arb_record.setVisibility(View.VISIBLE);
                    et_sendmessage.setVisibility(View.GONE);
                    tv_voice.setBackgroundResource(R.mipmap.keyboard);
                }
            }
        });

    }

    private AlertDialog mAlertDlg;
    private RelativeLayout mRl_Camera, mRl_Phone, mRl_Cancel;

    private void showImgDialog() {
        // The dialog is shown before its window content is set, so the layout replaces the default
        // one the dialog installs when shown.
        mAlertDlg = new AlertDialog.Builder(this, R.style.dialog).create();
        mAlertDlg.setCanceledOnTouchOutside(true);
        mAlertDlg.show();
        final Window window = mAlertDlg.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_uploadpic);
        mRl_Camera = (RelativeLayout) window.findViewById(R.id.camera);
        mRl_Phone = (RelativeLayout) window.findViewById(R.id.phone);
        mRl_Cancel = (RelativeLayout) window.findViewById(R.id.cancel);
        // All three rows route to the activity's own onClick, which dismisses mAlertDlg before
        // acting.
        mRl_Camera.setOnClickListener(this);
        mRl_Phone.setOnClickListener(this);
        mRl_Cancel.setOnClickListener(this);
    }

    /**
     * Set by takePhoto to a timestamp with one-second resolution and used as the MediaStore TITLE
     * of the new photo entry.
     */
    private String imageName = "";//记录拍照图片的名字

    View.OnClickListener onclick = new View.OnClickListener() {//点击弹框的话
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // line_1 and line_2 launch the picker directly. line_3 starts CardContactActivity
                // with request code 5 to choose a contact card.
                case R.id.line_1:
                    gallery();
                    break;
                case R.id.line_2:
                    takePhoto();
                    break;
                case R.id.line_3:
                    startActivityForResult(new Intent(ChatActivity.this, CardContactActivity.class), 5);
                    break;
            }
        }
    };

    /**
     * Writes the picture twice into the app cache: a full-size JPEG at quality 100 as source_*.jpg
     * and a thumbnail at quality 60 as thumb_*.jpg. Each call writes files of its own, so an
     * earlier picture still being sent is not overwritten. The returned message only refers to
     * these files by Uri.
     * Returns null when reading or writing throws IOException.
     */
    private ImageMessage imageClean(Uri uri) {
        FileOutputStream sourceFileStream = null;
        BufferedOutputStream sourceBufferedOutputStream = null;
        FileOutputStream thumbFileStream = null;
        BufferedOutputStream thumbBufferedOutputStream = null;

        // One stamp names both files of a pair, for example source_123.jpg and thumb_123.jpg, so
        // the two files of one picture match.
        long stamp = System.nanoTime();
        File sourceImageFile = new File(getCacheDir(), "source_" + stamp + ".jpg");
        File thumbImageFile = new File(getCacheDir(), "thumb_" + stamp + ".jpg");
        try {
            //原图
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            sourceImageFile.createNewFile();
            sourceFileStream = new FileOutputStream(sourceImageFile);
            sourceBufferedOutputStream = new BufferedOutputStream(sourceFileStream);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, sourceBufferedOutputStream);

            //原图压缩一下作为缩略图
            Matrix matrix = new Matrix();
            // CENTER scales uniformly to fit inside 240x240. A 1200x800 picture gets scale 0.2 and
            // a 240x160 thumbnail; a 600x1200 one gets 120x240.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, 240, 240), Matrix.ScaleToFit.CENTER);
            // createBitmap applies the scale matrix to the whole source, with filtering on for a
            // smoother downscale.
            Bitmap thumbBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            thumbImageFile.createNewFile();
            thumbFileStream = new FileOutputStream(thumbImageFile);
            thumbBufferedOutputStream = new BufferedOutputStream(thumbFileStream);
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 60, thumbBufferedOutputStream);

            // The finally block still runs after this return, so both streams are closed and
            // flushed before the caller sends the files.
            return ImageMessage.obtain(Uri.fromFile(thumbImageFile), Uri.fromFile(sourceImageFile));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 先关闭缓冲流，保证缓冲中的数据写入文件
            if (sourceBufferedOutputStream != null) {
                try {
                    sourceBufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (sourceFileStream != null) {
                try {
                    sourceFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (thumbBufferedOutputStream != null) {
                try {
                    thumbBufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (thumbFileStream != null) {
                try {
                    thumbFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException. Other exceptions, such as runtime errors from
        // decoding, propagate to the caller.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_REQUEST_GALLERY) {// 从相册中获取图片
            if (data == null) {
                return;
            }
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The path is only used to check that the file exists. imageClean reads the
                    // picture through the Uri itself.
                    String imgPath = MyImageUtil2.getFileUrl(this, uri);

                    if (imgPath != null && !imgPath.equals("")) {
                        Log.d("得到图片的全路径", imgPath);
                        localFile = new File(imgPath);
                        if (localFile.exists()) {
                            ImageMessage content = imageClean(uri);
                            if (content != null) {
                                content.setUserInfo(userinfo);
                                sendImageMessage(content);
                            } else {
                                Log.d("ChatActivity", "图片消息不存在");
                            }
                        }
                    } else {
                        Toast.makeText(this, "无法获取图片资源", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA) {// 这里是拿到相机返回的data
            // Some camera apps return the photo Uri in data. Otherwise the else branch falls back
            // to photoUri, the entry takePhoto passed as EXTRA_OUTPUT.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String imgPath = MyImageUtil2.getFileUrl(this, uri);
                    if (imgPath != null && !imgPath.equals("")) {
                        Log.d("得到图片的全路径", imgPath);
                        localFile = new File(imgPath);
                        if (localFile.exists()) {
                            ImageMessage content = imageClean(uri);
                            if (content != null) {
                                content.setUserInfo(userinfo);
                                sendImageMessage(content);
                            } else {
                                Log.d("ChatActivity", "图片消息不存在");
                            }
                        }
                    } else {
                        Toast.makeText(this, "无法获取图片资源", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // photoUri stays null if takePhoto did not run or its MediaStore insert failed,
                // and then nothing is sent.
                if (photoUri != null) {
                    String imgPath = MyImageUtil2.getFileUrl(this, photoUri);
                    if (TextUtils.isEmpty(imgPath)) {
                        Toast.makeText(this, "无法获取图片资源", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.d("得到图片的全路径", imgPath);
                    localFile = new File(imgPath);
                    if (localFile.exists()) {
                        ImageMessage content = imageClean(photoUri);
                        if (content != null) {
                            content.setUserInfo(userinfo);
                            sendImageMessage(content);
                        } else {
                            Log.d("ChatActivity", "图片消息不存在");
                        }
                    }
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == 4) {
                Resources res = getResources();
                ImageMessage content = imageClean(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + res.getResourcePackageName(R.mipmap.peijian_zuo) + "/" + res.getResourceTypeName(R.mipmap.peijian_zuo) + "/" + res.getResourceEntryName(R.mipmap.peijian_zuo)));
                content.setUserInfo(userinfo);
                content.setExtra(data.getStringExtra("data"));
                sendImageMessage(content);
            }
        } else if (requestCode == 5) {
            // Result code 6 carries the chosen PersonBean. The card holds that person's id, name
            // and avatar, the logged-in user's id and name, and the whole bean as JSON.
            if (resultCode == 6) {
                PersonBean bean = (PersonBean) data.getSerializableExtra("person");
                ContactMessage content = ContactMessage.obtain("" + bean.getId(), bean.getName(), bean.getAvatar(), String.valueOf(CMHSApplication.getInstances().getUserBean().getId()), CMHSApplication.getInstances().getUserBean().getName(), new Gson().toJson(bean));
                content.setUserInfo(userinfo);
                sendContactMessage(content);
            }
        }
        // The base class sees every result after this screen has handled its own codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // If MainActivity is the root of a running task, closing this screen returns there.
        // Otherwise MainActivity is started first, so going back still lands on it.
        if (isMainActivityRunning()) {
            finish();
        } else {
            startActivity(this, MainActivity.class);
            finish();
        }
    }

    /**
     * 判断mainActivity是否开启
     */
    private boolean isMainActivityRunning() {
        // Checks whether MainActivity is at the base of any of up to 10 running tasks.
        boolean result = false;
        Intent intent = new Intent(this, MainActivity.class);
        final ActivityManager am = (ActivityManager) getSystemService(this.ACTIVITY_SERVICE);
        ComponentName cn = intent.resolveActivity(getPackageManager());
        if (cn != null) {
            // 获得当前正在运行的任务
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
                    .getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                // 找到task的栈底activity
                if (taskInfo.baseActivity.equals(cn)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 从相册选择
     */
    public void gallery() {
        // Opens any image picker. The chosen Uri comes back under PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    private void takePhoto() {
        String state = Environment.getExternalStorageState();
        //判断是否有SD卡
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //为了确保开启相机不是上次照的照片，这里通过时间来保存照片的名字
            SimpleDateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            imageName = simpleDateFormat.format(new Date());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, imageName);
            // Inserts an empty image entry whose Uri the camera fills through EXTRA_OUTPUT. It is
            // kept in photoUri for onActivityResult.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            //指定照片的保存路径,照片
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
        }
    }


    private void deleteMessage(final Message bean) {//单挑消息删除
        int[] messageIds = new int[1];
        messageIds[0] = bean.getMessageId();
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.d("ChatActivity", "删除成功");
                adapter.sourceList.remove(bean);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                Log.d("ChatActivity", "删除失败");
            }
        });

    }

    /**
     * 发送图片消息
     *
     * @param content
     */
    private void sendImageMessage(final ImageMessage content) {
        // The image API uploads the picture and then sends it, reporting progress and calling
        // onAttached once the message is stored locally. Push content and push data are passed as
        // null.
        RongIMClient.getInstance().sendImageMessage(Conversation.ConversationType.PRIVATE, shou, content, null, null, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
                Log.d("ChatActivity", "发送的图片消息已保存至本地数据库中");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                Log.d("ChatActivity", "发送消息失败，错误码: " + code.getValue() + "\n");
                // The failure toast is posted with runOnUiThread, whatever thread the callback
                // arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(Message bean) {
                // Only image results are summarised and appended. The unread clear and the
                // broadcast below run on every success.
                if (bean.getContent() instanceof ImageMessage) {
                    MessageContent messageContent = bean.getContent();
                    HomeChatBean chatbean = new HomeChatBean();
                    // The saved preview is the local Uri of the image, the cache file written for
                    // this picture by imageClean.
                    chatbean.setContent(((ImageMessage) messageContent).getLocalUri().toString());
                    chatbean.setId(shou);
                    chatbean.setAvatar(shouHead);
                    chatbean.setName(mBuyerName);
                    // A plain picture is saved as type 1. Order images, which carry an extra, are
                    // saved as type 3.
                    if (TextUtils.isEmpty(((ImageMessage) bean.getContent()).getExtra()))
                        chatbean.setType(1);
                    else
                        chatbean.setType(3);
                    // The summary time is the local time at success, formatted to the second, not
                    // a time taken from the message.
                    chatbean.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    chatbean.setSendId("" + CMHSApplication.getInstances().getUserBean().getId());
                    MessageSaveUtils.saveMessage(chatbean);
                    adapter.addChild(bean);
                    Log.d(TAG, "成功发送图片消息, Uri --> " + ((ImageMessage) bean.getContent()).getThumUri() + "\n");
                }
                // Marks everything up to now as read and broadcasts action "HomeFragment" through
                // LocalBroadcastManager to receivers in this app.
                clearMessagesUnreadStatus();
                LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(new Intent("HomeFragment"));
            }

            @Override
            public void onProgress(Message message, int progress) {
                // The dialog opens on the first progress report and follows it. For example, 40
                // shows 40%, and 100 or more dismisses it.
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                mProgressDialog.setProgress(progress);
                if (progress >= 100) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 发送个人名片消息
     *
     * @param content
     */
    private void sendContactMessage(final ContactMessage content) {
        // The card is wrapped in a Message addressed to shou in a private conversation and sent
        // with no push content or push data.
        Message contactMessage = Message.obtain(shou, Conversation.ConversationType.PRIVATE, content);
        RongIMClient.getInstance().sendMessage(contactMessage, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                Log.d("ChatActivity", "发送个人名片已保存至本地数据库中");
            }

            @Override
            public void onSuccess(Message bean) {
                if (bean.getContent() instanceof ContactMessage) {
                    HomeChatBean chatbean = new HomeChatBean();
                    // Card summaries store a fixed label instead of the card data, with type 4.
                    chatbean.setContent("个人名片");
                    chatbean.setId(shou);
                    chatbean.setAvatar(shouHead);
                    chatbean.setName(mBuyerName);
                    chatbean.setType(4);
                    chatbean.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    chatbean.setSendId("" + CMHSApplication.getInstances().getUserBean().getId());
                    MessageSaveUtils.saveMessage(chatbean);
                    adapter.addChild(bean);
                    Log.d(TAG, "成功发送名片消息 ");
                }
                clearMessagesUnreadStatus();
                LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(new Intent("HomeFragment"));
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                Log.d("ChatActivity", "发送消息失败，错误码: " + code.getValue() + "\n");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * 发送语音消息
     *
     * @param content
     */
    private void sendVoidMessage(final VoiceMessage content) {
        Message voiceMessage = Message.obtain(shou, Conversation.ConversationType.PRIVATE, content);

        // Voice messages pass empty strings where the other sends pass null for push content and
        // push data.
        RongIMClient.getInstance().sendMessage(voiceMessage, "", "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                Log.d("ChatActivity", "发送的语音消息已保存至本地数据库中");
            }

            @Override
            public void onSuccess(Message bean) {
                if (bean.getContent() instanceof VoiceMessage) {

                    MessageContent messageContent = bean.getContent();
                    HomeChatBean chatbean = new HomeChatBean();
                    // The summary content is the Uri string of the recorded file, saved with type
                    // 2.
                    chatbean.setContent(((VoiceMessage) messageContent).getUri().toString());
                    chatbean.setId(shou);
                    chatbean.setAvatar(shouHead);
                    chatbean.setName(mBuyerName);
                    chatbean.setType(2);
                    chatbean.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    chatbean.setSendId("" + CMHSApplication.getInstances().getUserBean().getId());
                    MessageSaveUtils.saveMessage(chatbean);
                    adapter.addChild(bean);
                    Log.d(TAG, "成功发送语音消息 ");
                }
                clearMessagesUnreadStatus();
                LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(new Intent("HomeFragment"));
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                Log.d("ChatActivity", "发送消息失败，错误码: " + code.getValue() + "\n");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        // Horizontal style with a determinate bar, so onProgress can set percentage values. Users
        // may cancel it with back.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle("进度");
        mProgressDialog.setProgress(100);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
    }

    /**
     * 发送文本消息
     *
     * @param content
     */
    private void sendTextMessage(final MessageContent content) {
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, shou, content, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                Log.d("ChatActivity", "发送的文本消息已保存至本地数据库中");
            }

            @Override
            public void onSuccess(Message bean) {
                // Text results are appended before the summary is saved, and unlike the other
                // sends this happens without a type check.
                adapter.addChild(bean);
                MessageContent messageContent = bean.getContent();
                HomeChatBean chatbean = new HomeChatBean();
                chatbean.setContent(((TextMessage) messageContent).getContent());
                chatbean.setId(shou);
                chatbean.setAvatar(shouHead);
                chatbean.setName(mBuyerName);
                chatbean.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                // Text typed into et_sendmessage carries no extra and is saved as type 0. Content
                // with an extra is saved as type 3.
                if (TextUtils.isEmpty(((TextMessage) messageContent).getExtra()))
                    chatbean.setType(0);
                else
                    chatbean.setType(3);
                chatbean.setSendId("" + CMHSApplication.getInstances().getUserBean().getId());
                MessageSaveUtils.saveMessage(chatbean);

                if (bean.getContent() instanceof TextMessage) {
                    Log.d("ChatActivity", "成功发送文本消息: " + ((TextMessage) bean.getContent()).getContent());
                    Log.d("ChatActivity", "文本消息的附加信息: " + ((TextMessage) bean.getContent()).getExtra() + "\n");
                }
                clearMessagesUnreadStatus();
                LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(new Intent("HomeFragment"));
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                Log.d("ChatActivity", "发送消息失败，错误码: " + code.getValue() + "\n");
            }
        });
    }

    private void sendCustomMessage(final MessageContent content) {
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, shou, content, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                Log.d("ChatActivity", "发送的文本消息已保存至本地数据库中");
            }

            @Override
            public void onSuccess(Message bean) {
                adapter.addChild(bean);
                if (bean.getContent() instanceof TextMessage) {
                    Log.d("ChatActivity", "成功发送文本消息: " + ((TextMessage) bean.getContent()).getContent());
                    Log.d("ChatActivity", "文本消息的附加信息: " + ((TextMessage) bean.getContent()).getExtra() + "\n");
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                Log.d("ChatActivity", "发送消息失败，错误码: " + code.getValue() + "\n");
            }
        });
    }

    /**
     * 获取本地存储的历史消息
     */
    private void getLocalMessages() {
        // Loads at most 25 messages, with -1 as the oldest id. Reversing the result puts the
        // oldest first and the newest at the bottom.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, shou, -1, 25, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(final List<Message> messages) {
                if (messages != null) {
                    Log.d("ChatActivity", "本地存储的历史消息个数为 " + messages.size());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Collections.reverse(messages);
                            // The adapter is created only here, from the history result (empty
                            // when there is none or it could not be read).
                            // mediaPlayer is handed over so the list can play voice messages with
                            // the activity's player.
                            adapter = new LiaoTianListAdapter(ChatActivity.this, messages, uid, shou, mediaPlayer);
                            if (mInfoBean != null)
                                adapter.setFormHeadImg(mInfoBean.getAvatar());
                            lv_list.setAdapter(adapter);
                            // Scrolls to the last row. With 25 messages that is position 24.
                            lv_list.setSelection(messages.size() - 1);
                        }
                    });
                } else {
                    Log.d("ChatActivity", "本地存储的历史消息个数为 " + 0 + "\n");
                    // A null result goes through onSuccess again with an empty list, so the
                    // adapter and list are still set up.
                    onSuccess(new ArrayList<Message>());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                Log.d("ChatActivity", "读取本地存储的历史消息失败，错误码: " + e.getValue() + "\n");
                // A read failure is treated the same way: the screen opens with an empty
                // conversation that new messages can be appended to.
                onSuccess(new ArrayList<Message>());
            }
        });
    }

    private void setMessageRead(Message bean) {
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every received broadcast marks the conversation read and notifies "HomeFragment",
            // before the action and the message are checked.
            clearMessagesUnreadStatus();
            LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(new Intent("HomeFragment"));
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    Message bean = intent.getParcelableExtra(MESSAGE);
                    // Only private messages whose target is this conversation's shou are appended.
                    // Any other message is ignored.
                    if (bean != null && bean.getConversationType() == Conversation.ConversationType.PRIVATE && shou.equals(bean.getTargetId())) {
                        setMessageRead(bean);
                        adapter.addChild(bean);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the three rows of the dialog built in showImgDialog. Each one dismisses the
        // dialog first.
        switch (v.getId()) {

            case R.id.camera: //拍照
                mAlertDlg.dismiss();
                takePhoto();
                break;
            case R.id.phone: //从相册选择
                mAlertDlg.dismiss();
                gallery();
                break;
            case R.id.cancel: //取消
                mAlertDlg.dismiss();
                break;

            default:
                break;
        }
    }

    //忽略指定会话的未读消息
    private void clearMessagesUnreadStatus() {
        // Passes the current time, so every message in this conversation up to now is marked read.
        // It runs on create, on each successful send, on each received broadcast and in finish.
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, shou, (new Date().getTime()), new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Log.d("111", "当前时间之前的消息已设置为已读成功");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("111", "当前时间之前的消息已设置为已读失败");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If another screen of this app covers this one, the process is still in the foreground
        // and the flag stays true.
        if (!isAppOnForeground()) {
            isForeground = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the flag each time the screen comes back to the front, for example after onStop
        // cleared it.
        isForeground = true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate, so no broadcast reaches a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        isForeground = false;

        // The player is shared with the adapter, so any voice playback stops once the screen is
        // gone.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager =
                (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        // Returns true only when the process named after the package reports
        // IMPORTANCE_FOREGROUND. A null process list counts as not foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finish() {
        // Every way of closing this screen, whether the back arrow, the back key or onBackPressed,
        // goes through here. Each one clears unread status and notifies "HomeFragment" once more.
        super.finish();

        clearMessagesUnreadStatus();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("HomeFragment"));
    }
}
