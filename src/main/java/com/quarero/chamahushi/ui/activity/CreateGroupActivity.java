/*
 * Lets the user name a new chat group and optionally pick a portrait, then drives a chain of
 * server and RongIM calls. Confirming creates the group, and its reply fills mCreateGroupBean,
 * whose id every later step reads, so the create call must succeed first. Each id in the
 * comma-separated "users" extra is then joined, and a creation notice is posted to the group. When
 * every join has answered, a chosen portrait is compressed, uploaded and saved as the group avatar
 * before the group chat opens. Without a portrait, the chat opens right after the joins.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.CreateGroupBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.BitmapUtils;
import com.quarero.chamahushi.utils.ImageUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes handed to startActivityForResult, so onActivityResult can tell a camera result
     * from a gallery pick.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;

    /**
     * Picker dialog rebuilt on each showImgDialog call; the camera, gallery and cancel clicks
     * dismiss it, and those rows can only be clicked while it is shown.
     */
    private AlertDialog alertDlg;
    private RelativeLayout camera;
    private RelativeLayout phone;
    private RelativeLayout cancel;
    /**
     * MediaStore entry created before the camera starts; it is the camera's output target and is
     * read back when the result carries no data URI.
     */
    private Uri photoUri;
    String imageName = "";
    /**
     * Number of join requests that have answered, successes and failures alike; joinGroup compares
     * it with the number of listed users.
     */
    int count;
    /**
     * Local file path of the chosen portrait; when it is empty or null, nothing is uploaded and
     * the chat opens straight after the joins.
     */
    private String mUrlPath;
    /**
     * Comma-separated user ids from the "users" extra; for example "7,9" gives two join requests.
     */
    private String mUsers;
    /**
     * Server reply to the create call; its id is the group id used for the joins, the notice and
     * the avatar update.
     */
    private CreateGroupBean mCreateGroupBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        ActivityTask.addGroup(this);
        setContentView(R.layout.activity_create_group);
        initViews();
    }

    private void initViews() {
        mUsers = getIntent().getStringExtra("users");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("创建群组");
        ((TextView) findViewById(R.id.tv_text)).setText("确定");
        ((TextView) findViewById(R.id.tv_text)).setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.rel_print).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty checks only the length, so a name made of spaces still reaches
                // createGroup.
                if (TextUtils.isEmpty(((EditText) findViewById(R.id.create_groupname)).getText().toString())) {
                    Toast.makeText(CreateGroupActivity.this, "群组昵称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                createGroup();
            }
        });

        findViewById(R.id.img_Group_portrait).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity listens to the portrait image and to the three rows of the picker dialog,
        // and tells them apart by view id.
        switch (v.getId()) {

            case R.id.img_Group_portrait:
                showImgDialog();
                break;

            case R.id.camera:// 拍照
                alertDlg.dismiss();
                takePhoto();
                break;

            case R.id.phone:// 相册
                alertDlg.dismiss();
                gallery();
                break;

            case R.id.cancel:// 取消
                alertDlg.dismiss();
                break;
        }
    }

    private void showImgDialog() {
        // A new dialog is built on every call, replacing the one held in alertDlg.
        alertDlg = new AlertDialog.Builder(this, R.style.dialog).create();
        alertDlg.setCanceledOnTouchOutside(true);
        alertDlg.show();
        Window window = alertDlg.getWindow();
        // The content is set after show(), and the custom layout is docked at the bottom of the
        // screen.
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_uploadpic);

        // 弹窗中的拍照、相册、取消按钮
        camera = (RelativeLayout) window.findViewById(R.id.camera);
        phone = (RelativeLayout) window.findViewById(R.id.phone);
        cancel = (RelativeLayout) window.findViewById(R.id.cancel);

        // The rows are looked up in the dialog's window rather than in the activity layout,
        // because that is where the dialog layout was inflated.
        camera.setOnClickListener(this);
        phone.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void takePhoto() {
        String state = Environment.getExternalStorageState();
        if (!TextUtils.isEmpty(state) && state.equals(Environment.MEDIA_MOUNTED)) {// 判断是否存在内存卡
            Intent intent_takePhote = new Intent("android.media.action.IMAGE_CAPTURE");
            // The second-precision timestamp gives each photo its own title.
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            imageName = df.format(new Date());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, imageName);
            // Inserting an empty row yields a content URI, and EXTRA_OUTPUT tells the camera to
            // write the full-size photo into it.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent_takePhote.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent_takePhote.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent_takePhote, PHOTO_REQUEST_CAREMA);// 启动照相程序

        } else {
            Toast.makeText(getApplicationContext(), "内存卡不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {// 返回才会执行以下方法

            // Both branches turn a content URI into a file path with ImageUtil.getFileUrl, show a
            // downscaled preview in the portrait view and keep the path in mUrlPath for uploadImg.
            if (requestCode == PHOTO_REQUEST_GALLERY) {// 相册
                if (data == null) {
                    return;
                }
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        mUrlPath = ImageUtil.getFileUrl(this, uri);
                        if (null != mUrlPath && !mUrlPath.equals("")) {
                            ((ImageView) findViewById(R.id.img_Group_portrait)).setImageBitmap(ImageUtil.getSmallBitmap(mUrlPath));
                        } else {
                            Toast.makeText(getApplicationContext(), this.getResources().getText(R.string.imgResError), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (requestCode == PHOTO_REQUEST_CAREMA) {
                // A data URI returned by the camera app is used when present; otherwise the photo
                // is read from photoUri, prepared in takePhoto.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        mUrlPath = ImageUtil.getFileUrl(this, uri);
                        if (null != mUrlPath && !mUrlPath.equals("")) {
                            ((ImageView) findViewById(R.id.img_Group_portrait)).setImageBitmap(ImageUtil.getSmallBitmap(mUrlPath));
                        } else {
                            Toast.makeText(getApplicationContext(), this.getResources().getText(R.string.imgResError), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (photoUri != null) {
                        mUrlPath = ImageUtil.getFileUrl(this, photoUri);
                        ((ImageView) findViewById(R.id.img_Group_portrait)).setImageBitmap(ImageUtil.getSmallBitmap(mUrlPath));
                    }
                }
            }
        }
    }

    public void gallery() {
        // ACTION_PICK with an image MIME type lets the user choose any stored image, whose URI
        // comes back in onActivityResult.
        Intent innerIntent = new Intent(Intent.ACTION_PICK);
        innerIntent.setType("image/*");
        startActivityForResult(innerIntent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 创建群组
     */
    private void createGroup() {
        // Only the token and the typed name are sent; members are added one at a time after the
        // reply.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        params.put("group_name", ((EditText) findViewById(R.id.create_groupname)).getText().toString());
        HttpRequestHelper.createGroup(params, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                CreateGroupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bean is set before anything else runs, because joinGroup and
                        // sendNotificationMessage read its id.
                        mCreateGroupBean = new Gson().fromJson(data, CreateGroupBean.class);
                        //设置融云当前用户信息
                        UserBean userBean = CMHSApplication.getInstances().getUserBean();
                        // Registering the current user and attaching user info to messages lets
                        // the notice and later messages carry the sender's name and avatar.
                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(String.valueOf(userBean.getId()), userBean.getName(), Uri.parse(userBean.getAvatar())));
                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                        // All joins are sent at once without waiting for each other; the counter
                        // in joinGroup decides when every one has answered.
                        for (String user : mUsers.split(",")) {
                            joinGroup(user);
                        }
                        sendNotificationMessage(CMHSApplication.getInstances().getUserBean().getName() + "创建了群组");
                    }
                });
            }

            // A failed create is ignored, so the screen stays open and the user can confirm again.
            @Override
            public void onFail(final int errorCode, final String msg) {
            }
        });
    }


    /**
     * 加入群组
     */
    private void joinGroup(String user) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", user);
        // The group id comes from the create reply, so this runs only after createGroup has
        // succeeded.
        params.put("group_id", String.valueOf(mCreateGroupBean.id));
        HttpRequestHelper.joinGroup(params, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                CreateGroupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        count++;
                        // The next step runs once every listed user's join has answered, failed
                        // ones included. For example, with "a,b,c" the third answer triggers the
                        // upload or the chat.
                        if (count == mUsers.split(",").length) {
                            if (!TextUtils.isEmpty(mUrlPath)) {
                                uploadImg(mUrlPath);
                            } else {
                                RongIM.getInstance().startGroupChat(CreateGroupActivity.this, String.valueOf(mCreateGroupBean.id), mCreateGroupBean.group_name);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // The group exists already, so it opens with the members who joined.
                if (!TextUtils.isEmpty(msg))
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                // Calling onSucess goes through runOnUiThread, so a failed answer still advances
                // count on the main thread.
                onSucess(msg);
            }
        });
    }

    /**
     * 上传头像
     *
     * @param urlPath 图片路径
     */
    private void uploadImg(String urlPath) {
        // The loading dialog stays up for the upload; the failure path dismisses it.
        showLoadingDialog(this);
        //加载缩小后的图片
        Bitmap bitmap = BitmapUtils.getSmallBitmap(urlPath);
        //压缩后的文件
        File file = BitmapUtils.compressImage(bitmap);
        HttpRequestHelper.upload(file, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(data);
                            // optString returns an empty string when the reply has no url key, and
                            // that value is still passed on as the avatar.
                            String url = object.optString("url");
                            updateGroupName(url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFail(int errorCode, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void updateGroupName(String imgUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        params.put("group_id", String.valueOf(mCreateGroupBean.id));
        // The name comes from the server reply, not from the text field, so the update keeps the
        // created group's name while adding the avatar.
        params.put("group_name", mCreateGroupBean.group_name);
        params.put("group_avatar", imgUrl);
        HttpRequestHelper.refreshGroup(params, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                CreateGroupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //进入到群聊对话界面
                        RongIM.getInstance().startGroupChat(CreateGroupActivity.this, String.valueOf(mCreateGroupBean.id), mCreateGroupBean.group_name);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }


    /**
     * 发送群组通知消息
     */
    private void sendNotificationMessage(String content) {
        // The notice is addressed to the new group's conversation by the id from the create reply.
        InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(content);
        Message message = Message.obtain(String.valueOf(mCreateGroupBean.id), Conversation.ConversationType.GROUP, informationNotificationMessage);
        // The two empty strings are the push content and the push data; every send callback is
        // empty, so the result of the notice does not affect the rest of the flow.
        RongIM.getInstance().sendMessage(message, "", "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
    }


}
