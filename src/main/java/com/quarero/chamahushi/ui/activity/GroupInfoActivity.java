/*
 * Shows a chat group's settings screen and lets the user pin the group, change its notification
 * mode, rename it, replace its avatar or quit it. onResume calls getGroupInfo every time the
 * screen returns. That request loads the group bean and then chains getGroupUsers, which fills the
 * member grid, the title count and the transfer row. Avatar changes run in this order:
 * showImgDialog, then takePhoto or gallery, then onActivityResult, then uploadImg, then
 * updateGroupName. Renames enter at updateGroupName directly. Pin and notification switches go
 * straight to RongIM and mirror its results in mIsTop and mIsDisable.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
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
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.GroupPerAdapter;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.GroupInfoBean;
import com.quarero.chamahushi.bean.GroupUserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;
import com.quarero.chamahushi.ui.weight.switchbutton.SwitchButton;
import com.quarero.chamahushi.utils.BitmapUtils;
import com.quarero.chamahushi.utils.CustomGridLayoutManager;
import com.quarero.chamahushi.utils.ImageUtil;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the camera, album and cancel rows of the avatar-source
 * dialog; every other view gets its own anonymous listener.
 */
public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These rows are looked up again each time showImgDialog builds a new dialog window.
     */
    private RelativeLayout camera, phone, cancel;
    /**
     * MediaStore entry created in takePhoto for the camera to write into. onActivityResult reads
     * it when the camera returns no data Uri.
     */
    private Uri photoUri;
    /**
     * Shared by every avatar load on this screen, in both getGroupInfo and updateGroupName.
     */
    private DisplayImageOptions options;
    private ImageLoader loader;
    private GroupPerAdapter mGroupPerAdapter;
    /**
     * Stays null until the first getGroupInfo succeeds. It is then replaced by each group-info or
     * refresh response, and the owner checks compare its uid with the signed-in user's id.
     */
    private GroupInfoBean mGroupInfoBean;
    private String mGroupId;

    private Dialog mModifierDialog;

    /**
     * Starts empty, so size() is 0 until getGroupUsers succeeds. Its size decides the owner's quit
     * path and the title count.
     */
    private List<GroupUserBean> mGroupUserBeanList = new ArrayList<>();
    /**
     * Set by takePhoto to a timestamp string that becomes the MediaStore title.
     */
    String imageName = "";
    /**
     * Request codes that onActivityResult uses to tell a camera result from an album result.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private AlertDialog alertDlg;

    private String mGroupTitle;
    /**
     * Mirrors the conversation's pinned state in RongIM. The pin switch requests the opposite of
     * this value.
     */
    boolean mIsTop;
    /**
     * True when notifications are on (status NOTIFY), despite the name. The notification switch is
     * checked in that case.
     */
    boolean mIsDisable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_group_info);
        loader = ImageLoader.getInstance();
        // One placeholder covers loading, an empty Uri and failure. RGB_565 stores 2 bytes per
        // pixel instead of 4, with memory and disk caching enabled.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.tx_caise)
                .showImageForEmptyUri(R.mipmap.tx_caise).showImageOnFail(R.mipmap.tx_caise)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        initViews();
    }

    private void initViews() {
        // Both extras are read from the launching intent. The title is only a first label until
        // the group info arrives.
        mGroupId = getIntent().getStringExtra("group_id");
        mGroupTitle = getIntent().getStringExtra("group_title");

        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(mGroupTitle);
        ((TextView) findViewById(R.id.group_name)).setText(mGroupTitle);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A five-column grid with its own scrolling turned off.
        CustomGridLayoutManager manager = new CustomGridLayoutManager(this, 5);
        manager.setScrollEnabled(false);
        recyclerView.setLayoutManager(manager);
        // The adapter starts without members; getGroupUsers hands it the list and the group bean
        // later.
        recyclerView.setAdapter(mGroupPerAdapter=new GroupPerAdapter(this,mGroupId));

        // Reads local conversation state to set both switches. A null conversation or an error
        // leaves both flags false.
        RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, mGroupId,new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if (conversation != null) {
                    if (conversation.isTop()) {
                        ((SwitchButton) findViewById(R.id.is_top)).setChecked(true);
                        mIsTop = true;
                    } else {
                        ((SwitchButton) findViewById(R.id.is_top)).setChecked(false);
                        mIsTop = false;
                    }

                    // Any status other than NOTIFY counts as notifications off and unchecks the
                    // switch.
                    if (conversation.getNotificationStatus() ==
                            Conversation.ConversationNotificationStatus.NOTIFY) {
                        ((SwitchButton) findViewById(R.id.is_disable)).setChecked(true);
                        mIsDisable = true;
                    } else {
                        ((SwitchButton) findViewById(R.id.is_disable)).setChecked(false);
                        mIsDisable = false;
                    }

                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });




        findViewById(R.id.quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is known of the group until its info has loaded.
                if (mGroupInfoBean == null) return;

                // The current user owns the group when the group's uid matches the signed-in
                // user's id.
                if(mGroupInfoBean.uid==CMHSApplication.getInstances().getUserBean().getId()){
                    //群主
                    if(mGroupUserBeanList.size()<2){
                        //直接提示退出群
                        GeneralDialog generalDialog = new GeneralDialog(GroupInfoActivity.this,"确定退出群组?");
                        generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                            @Override
                            public void onConfim() {
                                delGroupMeb(String.valueOf(CMHSApplication.getInstances().getUserBean().getId()));
                            }
                        });
                        generalDialog.show();
                    }else{
                        // An owner of a group with 2 or more members goes to GroupOwnerActivity
                        // instead of quitting from here.
                        startActivity(new Intent(GroupInfoActivity.this, GroupOwnerActivity.class).putExtra("group_id",mGroupId));
                    }
                }else {
                    // A member who is not the owner only has to confirm before delGroupMeb sends
                    // their own id.
                    GeneralDialog generalDialog = new GeneralDialog(GroupInfoActivity.this,"确定退出群组?");
                    generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                        @Override
                        public void onConfim() {
                            delGroupMeb(String.valueOf(CMHSApplication.getInstances().getUserBean().getId()));
                        }
                    });
                    generalDialog.show();
                }

            }
        });
        // Only the owner may open the avatar-source dialog. Anyone else gets a one-button notice
        // that only dismisses itself.
        findViewById(R.id.group_head_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGroupInfoBean == null) return;

                if(mGroupInfoBean.uid==CMHSApplication.getInstances().getUserBean().getId()){
                    showImgDialog();
                }else{
                    final GeneralDialog generalDialog = new GeneralDialog(GroupInfoActivity.this,"只有群主可以修改群组头像",false);
                    generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                        @Override
                        public void onConfim() {
                            generalDialog.dismiss();
                        }
                    });
                    generalDialog.show();
                }
            }
        });


        // Renaming follows the same owner check as the avatar; others get the same kind of
        // one-button notice.
        findViewById(R.id.group_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGroupInfoBean == null) return;
                if(mGroupInfoBean.uid==CMHSApplication.getInstances().getUserBean().getId()){
                    modifierGroupNameDialog();
                }else{

                    final GeneralDialog generalDialog = new GeneralDialog(GroupInfoActivity.this,"只有群主可以修改群组名称",false);
                    generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                        @Override
                        public void onConfim() {
                            generalDialog.dismiss();
                        }
                    });
                    generalDialog.show();

                }



            }
        });

        // getGroupUsers shows this row only to an owner whose group has 2 or more members.
        findViewById(R.id.transfer_group_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupInfoActivity.this, GroupOwnerActivity.class).
                        putExtra("group_id",mGroupId));
            }
        });

        findViewById(R.id.more_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupInfoActivity.this, GroupMemberActivity.class).putExtra("group_id",mGroupId));

            }
        });

        // The flag flips only in onSuccess, so a failed request leaves mIsTop at its old value.
        findViewById(R.id.is_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This requests the opposite of mIsTop, which follows each change made.
                RongIM.getInstance().setConversationToTop(Conversation.ConversationType.GROUP, mGroupId, !mIsTop, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        mIsTop = !mIsTop;

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        });

        findViewById(R.id.is_disable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While notifications are on (mIsDisable true), this requests DO_NOT_DISTURB;
                // otherwise it requests NOTIFY.
                Conversation.ConversationNotificationStatus nStatus = mIsDisable ?
                        Conversation.ConversationNotificationStatus.DO_NOT_DISTURB :
                        Conversation.ConversationNotificationStatus.NOTIFY;

                RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, mGroupId, nStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        // The flag is set from the returned status rather than toggled. For
                        // example, a DO_NOT_DISTURB result sets it to false, so the next click
                        // requests NOTIFY.
                        mIsDisable = conversationNotificationStatus == Conversation.ConversationNotificationStatus.NOTIFY;

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first show and again after GroupOwnerActivity or GroupMemberActivity returns, so
        // changes made there show up here.
        getGroupInfo();
    }

    /**
     * 选择群头像来源(拍照/相册)
     */
    private void showImgDialog() {
        // Builds a new bottom-anchored dialog on each call. Its three rows are wired to this
        // activity's onClick, which dismisses it.
        alertDlg = new AlertDialog.Builder(this, R.style.dialog).create();
        alertDlg.setCanceledOnTouchOutside(true);
        alertDlg.show();
        Window window = alertDlg.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_uploadpic);
        camera = (RelativeLayout) window.findViewById(R.id.camera);
        phone = (RelativeLayout) window.findViewById(R.id.phone);
        cancel = (RelativeLayout) window.findViewById(R.id.cancel);
        camera.setOnClickListener(this);
        phone.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * Prefills the current name. Confirm sends the edited name with the current avatar, so only
     * the name changes; updateGroupName's callbacks close the dialog.
     */
    private void modifierGroupNameDialog() {
        mModifierDialog = new Dialog(this);
        mModifierDialog.setContentView(R.layout.dialog_modifier_group_name);
        final EditText editText = (EditText) mModifierDialog.findViewById(R.id.group_name_edit);
        editText.setText(mGroupInfoBean.group_name);

        mModifierDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mModifierDialog.dismiss();
            }
        });
        mModifierDialog.findViewById(R.id.tv_confim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGroupInfoBean != null) {
                    updateGroupName(editText.getText().toString(),mGroupInfoBean.group_avatar);
                }
            }
        });
        mModifierDialog.show();
    }

    /**
     * 拍照上传群头像
     */
    private void takePhoto() {
        // The camera is launched only when external storage reports MEDIA_MOUNTED; any other state
        // shows a toast.
        String status = Environment.getExternalStorageState();
        if (!TextUtils.isEmpty(status) && status.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The pattern yields underscore-separated date and time fields down to seconds.
            imageName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.Media.TITLE, imageName);
            // Creates an empty MediaStore image entry. Its Uri is passed as EXTRA_OUTPUT so the
            // camera writes the photo there.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
        } else {
            Toast.makeText(getApplicationContext(), "内存卡不存在", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                if (data == null) {
                    return;
                }
                // 得到图片的全路径
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Resolves the picked Uri to a file path. A null or empty path shows the
                        // image error toast and nothing is uploaded.
                        String path = ImageUtil.getFileUrl(this, uri);
                        if (path != null && !path.equals("")) {
                            // The upload starts first, then a downscaled bitmap previews the new
                            // avatar until the server response reloads it.
                            uploadImg(path);
                            Bitmap bitmap = ImageUtil.getSmallBitmap(path);
                            ((ImageView) findViewById(R.id.group_head)).setImageBitmap(bitmap);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getText(R.string.imgResError),
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                }

            } else if (requestCode == PHOTO_REQUEST_CAREMA) {
                // Some cameras return the picture Uri in the result intent; that Uri takes
                // precedence over photoUri.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = ImageUtil.getFileUrl(this, uri);
                        if (path != null && !path.equals("")) {
                            uploadImg(path);
                            Bitmap bitmap = ImageUtil.getSmallBitmap(path);
                            ((ImageView) findViewById(R.id.group_head)).setImageBitmap(bitmap);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getText(R.string.imgResError),
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                } else {
                    // Without a returned Uri, the entry created in takePhoto is read back instead.
                    if (photoUri != null) {
                        String path = ImageUtil.getFileUrl(this, photoUri);
                        if (TextUtils.isEmpty(path)) {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.imgResError), Toast.LENGTH_SHORT).show();
                            return;
                        }
                         uploadImg(path);
                        Bitmap bitmap = ImageUtil.getSmallBitmap(path);
                        ((ImageView) findViewById(R.id.group_head)).setImageBitmap(bitmap);
                    }
                }
            }
        }
    }


    /**
     * 从相册选择图片
     */
    public void gallery() {
        // Opens any app that can pick an image; the result comes back with PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    private void getGroupInfo() {
        HttpRequestHelper.getGroupInfo(mGroupId, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bean must be assigned before getGroupUsers runs, because that
                        // callback reads its group_name and uid.
                        mGroupInfoBean = new Gson().fromJson(data, GroupInfoBean.class);
                        getGroupUsers();
                        mGroupTitle = mGroupInfoBean.group_name;
                        loader.displayImage(mGroupInfoBean.group_avatar,
                                ((ImageView) findViewById(R.id.group_head)),options);
                        ((TextView) findViewById(R.id.group_name)).setText(mGroupInfoBean.group_name);
                    }
                });
            }

            @Override
            public void onFail(int code, String error) {

            }
        });
    }


    private void getGroupUsers() {
        HttpRequestHelper.usersGroup(mGroupId,new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the list object rather than editing it. The title then shows
                        // the name and count; for example, "Team" with 3 members reads "Team(3)".
                        mGroupUserBeanList = new Gson().fromJson(data, new TypeToken<List<GroupUserBean>>(){}.getType());
                        ((TextView)findViewById(R.id.tv_title)).setText(mGroupInfoBean.group_name+"("+mGroupUserBeanList.size()+")");
                        mGroupPerAdapter.setGroupUserBeanList(mGroupUserBeanList,mGroupInfoBean);

                        // Non-owners never see the transfer row, and owners see it only with 2 or
                        // more members.
                        if(mGroupInfoBean.uid==CMHSApplication.getInstances().getUserBean().getId()){
                            //群主
                            if(mGroupUserBeanList.size()<2){
                                findViewById(R.id.transfer_group_layout).setVisibility(View.GONE);
                            }else{
                                findViewById(R.id.transfer_group_layout).setVisibility(View.VISIBLE);
                            }
                        }else{
                            findViewById(R.id.transfer_group_layout).setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String error) {

            }
        });
    }


    private void updateGroupName(String name,String url){
        // Sends the token, group id, name and avatar together. Callers pass the current value for
        // whichever of name or avatar they are not changing.
        HashMap<String,Object> map = new HashMap<>();
        map.put("token",CMHSApplication.getInstances().getUserBean().getToken());
        map.put("group_id",mGroupId);
        map.put("group_name",name);
        map.put("group_avatar",url);
        HttpRequestHelper.refreshGroup(map,new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response replaces the stored bean, and the name, avatar and title
                        // are all redrawn from it.
                        mGroupInfoBean = new Gson().fromJson(data, GroupInfoBean.class);
                        ((TextView)findViewById(R.id.group_name)).setText(mGroupInfoBean.group_name);
                        loader.displayImage(mGroupInfoBean.group_avatar,
                                ((ImageView) findViewById(R.id.group_head)),options);
                        if(mModifierDialog!=null){
                            mModifierDialog.dismiss();
                        }
                        ((TextView)findViewById(R.id.tv_title)).setText(mGroupInfoBean.group_name+"("+mGroupUserBeanList.size()+")");
                    }
                });
            }

            // The rename dialog also closes on failure, and no message is shown.
            @Override
            public void onFail(int code, String error) {
                if(mModifierDialog!=null){
                    mModifierDialog.dismiss();
                }
            }
        });

    }

    /**
     * Removes the given user from the group on the server. The caller passes the signed-in user's
     * id.
     */
    private void delGroupMeb(String uid){
        HashMap<String,Object> map = new HashMap<>();
        map.put("user_id",uid);
        map.put("group_id",mGroupId);
        HttpRequestHelper.quitGroup(map, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Called on the UI thread before the local conversation is removed.
                        ActivityTask.removeGroup();
                        // The screen closes only after RongIM confirms the conversation was
                        // removed; an error leaves it open.
                        RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, mGroupId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                                // Sends a local broadcast with the action "HomeFragment" before
                                // finishing.
                                LocalBroadcastManager.getInstance(GroupInfoActivity.this).sendBroadcast(new Intent("HomeFragment"));
                                finish();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(int code, String error) {

            }
        });
    }

    private void uploadImg(final String path){

        // The loading dialog appears before the image is compressed, so it also covers that work.
        showLoadingDialog(this);
        // The image is downscaled, then compressed to a file, and that file is uploaded.
        java.io.File file = BitmapUtils.compressImage(BitmapUtils.getSmallBitmap(path));
        HttpRequestHelper.upload(file, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // optString does not throw when "url" is missing. Only malformed JSON
                            // reaches the catch, and then the loading dialog stays up.
                            String url = jsonObject.optString("url");
                            // Reuses the rename request with the unchanged name, so that only the
                            // avatar changes.
                            updateGroupName(mGroupInfoBean.group_name,url);
                            loading_dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                // Dismissed in the callback itself; the toast is posted to the UI thread and shown
                // only when the message is non-empty.
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }




    @Override
    public void onClick(View v) {
        // Each row first dismisses the source dialog. Camera and album then start their pickers,
        // whose results come back through onActivityResult.
        switch (v.getId()) {
            case R.id.camera:
                alertDlg.dismiss();
                takePhoto();
                break;
            case R.id.phone:
                alertDlg.dismiss();
                gallery();
                break;
            case R.id.cancel:
                alertDlg.dismiss();
                break;
        }
    }
}
