/*
 * Shows the logged-in user's profile, read from the application-wide UserBean, and opens separate
 * screens to edit the name, address, business tags, contact phone and registered mobile. After an
 * edit, the fields are reread from that same shared bean: when an editor returns result 10 to
 * request 9, or when a broadcast reports a new mobile. Tapping the avatar opens a bottom dialog
 * whose rows go through onClick to the camera or the gallery. The chosen image path goes to
 * uploadImg, which uploads a compressed copy, sends the returned url as the new avatar, and only
 * then shows the local file in the round view. Each onResume fetches the user's info from the
 * server and shows its mer_id.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.BusinessBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.BitmapUtils;
import com.quarero.chamahushi.utils.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PerInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Timestamp title given to the media entry made for the last camera shot; it is set in
     * takePhoto.
     */
    String imageName = "";
    /**
     * Request codes that onActivityResult uses to tell camera and gallery results apart; both
     * differ from 9, the code the profile editors share.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;

    private CircleImageView riv_head;
    private LinearLayout ll_head, ll_contactmobile, ll_qr, ll_name, ll_class, ll_address;
    private LinearLayout ll_cp;
    /**
     * Rows of the picture-source dialog, looked up again each time showImgDialog builds a new
     * dialog.
     */
    private RelativeLayout camera, phone, cancel;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * The most recent picture-source dialog. onClick dismisses it, and those clicks can only come
     * from a dialog that showImgDialog has already assigned here.
     */
    private AlertDialog alertDlg;
    /**
     * MediaStore entry the camera was told to write into. onActivityResult falls back to it when
     * the camera result carries no data Uri; it is not cleared afterwards, so it keeps the last
     * shot's entry.
     */
    private Uri photoUri;
    private TextView tv_name, tv_account, tv_mobile, tv_cpname, tv_address, tv_class;
    /**
     * Shows the new registered mobile once ResetMobileActivity has changed it.
     */
    private BroadcastReceiver mMobileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Masks the first run of eleven digits down to its first three and last four, e.g.
            // 13812345678 becomes 138****5678; a number with no eleven-digit run is shown
            // unchanged.
            tv_account.setText(CMHSApplication.getInstances().getUserBean().getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        imageLoader = ImageLoader.getInstance();
        // Loading, empty-uri and failure states all fall back to the same default avatar. RGB_565
        // uses two bytes per pixel instead of four, giving up alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise)
                .showImageForEmptyUri(R.mipmap.tx_caise)
                .showImageOnFail(R.mipmap.tx_caise)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
        // initView reads the shared UserBean right away, so that bean must already be set when
        // this activity starts.
        initView();
        // Only broadcasts carrying exactly this action string reach mMobileReceiver.
        registerReceiver(mMobileReceiver, new IntentFilter("a long-distance updatareg"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(mMobileReceiver);
    }

    private void initView() {
        setContentView(R.layout.activity_perinfo);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("个人信息");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_qr = (LinearLayout) findViewById(R.id.ll_qr);
        ll_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PerInfoActivity.this, QRCodeActivity.class));
            }
        });
        riv_head = (CircleImageView) findViewById(R.id.riv_head);
        riv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImgDialog();
            }
        });
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        ll_contactmobile = (LinearLayout) findViewById(R.id.ll_contactmobile);
        ll_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ll_cp = (LinearLayout) findViewById(R.id.ll_cp);

        // Read once and captured by the click listeners below, which hand its name, address and
        // tags to the editors at click time.
        final UserBean userBean= CMHSApplication.getInstances().getUserBean();
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_cpname = (TextView) findViewById(R.id.tv_cpname);
        String myPhoneNo=userBean.getMobile();
        String phoneNo=myPhoneNo.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        tv_name.setText(userBean.getName());
        tv_account.setText(phoneNo);
        // Concatenating with an empty string turns the value into its text form, whatever type
        // getNum_mobile returns.
        tv_mobile.setText(""+userBean.getNum_mobile());

        // An is_cp of 0 hides the whole company row; any other value shows cp_name in it.
        if (userBean.getIs_cp()==0){
            ll_cp.setVisibility(View.GONE);
        }else{
            tv_cpname.setText(userBean.getCp_name());
        }
        tv_address.setText(userBean.getAddress());
        //头像展示
        imageLoader.displayImage(CMHSApplication.getInstances().getUserBean().getAvatar(),riv_head,options);
        /*联系电话*/
        ll_contactmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PerInfoActivity.this, ContactPhoneActivity.class));
            }
        });

        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        ll_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 9 is shared by the name, address and tag editors. onActivityResult
                // treats them alike and rereads all three fields when the result code is 10. The
                // type extra is 1 here and 2 for the address editor.
                startActivityForResult(new Intent(PerInfoActivity.this, UpdataInfoActivity.class)
                        .putExtra("title", "修改姓名")
                        .putExtra("content", userBean.getName())
                        .putExtra("type", 1), 9);//更新联系人信息
            }
        });
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PerInfoActivity.this, UpdataInfoActivity.class)
                        .putExtra("title", "联系地址")
                        .putExtra("content", userBean.getAddress())
                        .putExtra("type", 2), 9);
            }
        });

        ll_class = (LinearLayout) findViewById(R.id.ll_class);
        tv_class = (TextView) findViewById(R.id.tv_class);
        ll_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag list is cast to Serializable to travel in the intent, so getTags must
                // return a serializable list type or this cast throws.
                startActivityForResult(new Intent(PerInfoActivity.this, RegBusinessActivity.class).putExtra("data", (Serializable) userBean.getTags()), 9);

            }
        });
        // Tag names are joined by single spaces with no trailing space, e.g. tags A, B, C give "A
        // B C". An empty list gives "", and a null list leaves whatever text the layout holds.
        if (userBean.getTags()!=null){
            int size = userBean.getTags().size();
            StringBuffer tagNames = new StringBuffer();
            for (int i = 0; i <size ; i++) {
                if (i!=size - 1){
                    tagNames.append(userBean.getTags().get(i).getName() + " ");
                }else{
                    tagNames.append(userBean.getTags().get(i).getName());
                }
            }
            tv_class.setText(tagNames.toString());
        }

        findViewById(R.id.register_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so no result comes back here; the new mobile
                // arrives through mMobileReceiver instead.
                startActivity(new Intent(PerInfoActivity.this, ResetMobileActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including just after onCreate.
        getMyInfo();

    }

    private void getMyInfo() {
        // Views are touched only inside runOnUiThread, since the callback need not arrive on the
        // main thread. A failure is ignored and leaves mer_id showing its previous text.
        HttpRequestHelper.myInfo(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only mer_id is taken from the reply; the shared UserBean is not replaced
                        // or updated.
                        UserBean userbean = new Gson().fromJson(data, UserBean.class);
                        TextView mer_id = (TextView) findViewById(R.id.mer_id);
                        mer_id.setText(userbean.mer_id);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void showImgDialog() {
        // Builds a new dialog on every tap and replaces the stored reference. The custom layout is
        // set on the window after show(), because AlertDialog installs its own content when first
        // shown, which would overwrite content set earlier.
        alertDlg = new AlertDialog.Builder(this, R.style.dialog).create();
        alertDlg.setCanceledOnTouchOutside(true);
        alertDlg.show();
        Window window = alertDlg.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_uploadpic);

        camera = (RelativeLayout) window.findViewById(R.id.camera);
        phone = (RelativeLayout) window.findViewById(R.id.phone);
        cancel = (RelativeLayout) window.findViewById(R.id.cancel);
        // All three rows use this activity's onClick, which switches on the view id.
        camera.setOnClickListener(this);
        phone.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    /**
     * 调用相机拍照，照片写入媒体库
     */
    private void takePhoto() {
        // 判断是否挂载了SD卡
        String storageState = Environment.getExternalStorageState();

        // Proceeds only when external storage reports MEDIA_MOUNTED. Any other state, including
        // read-only, shows the toast and starts nothing.
        if (!TextUtils.isEmpty(storageState) && storageState.equals(Environment.MEDIA_MOUNTED)) {
            Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Titles have one-second resolution, so two shots in the same second share a title.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            imageName = dateFormat.format(new Date());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, imageName);
            // An empty media entry is created first and its Uri is passed in EXTRA_OUTPUT, so the
            // camera writes the full-size image there rather than returning a thumbnail.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            takePictureFromCameraIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(takePictureFromCameraIntent, PHOTO_REQUEST_CAREMA);

        } else {
            Toast.makeText(getApplicationContext(), "内存卡不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开本地相册
     */
    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Editors signal a save with result code 10, and any other code leaves the fields alone.
        // The values are reread from the shared bean, not from data, so an editor must update that
        // bean before returning.
        if ((requestCode == 9 && resultCode == 10)){
            UserBean userBean= CMHSApplication.getInstances().getUserBean();
            tv_name.setText(userBean.getName());
            tv_address.setText(userBean.getAddress());
            if (userBean.getTags()!=null){
                int size = userBean.getTags().size();
                StringBuffer tagNames = new StringBuffer();
                for (int i = 0; i <size ; i++) {
                    if (i!=size - 1){
                        tagNames.append(userBean.getTags().get(i).getName() + " ");
                    }else{
                        tagNames.append(userBean.getTags().get(i).getName());
                    }
                }
                tv_class.setText(tagNames.toString());
            }
        }
        // Cancelled picks and shots upload nothing.
        if (resultCode == RESULT_OK) {
            // Each branch turns a content Uri into a file path with ImageUtil.getFileUrl; a null
            // or empty path shows imgResError instead of uploading.
            if (requestCode == PHOTO_REQUEST_GALLERY) // 从相册返回的数据
            {
                if (data == null) {
                    return;
                }
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String urlpath = ImageUtil.getFileUrl(this, uri);
                        if (urlpath == null || urlpath.equals("")) {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.imgResError), Toast.LENGTH_SHORT).show();
                        } else {
                            uploadImg(urlpath);
                        }

                    }
                }
            } else if (requestCode == PHOTO_REQUEST_CAREMA) // 从相机返回的数据
            {
                // When EXTRA_OUTPUT was given, the camera app may return no data Uri, so the entry
                // made in takePhoto is used instead.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String iamgePath = ImageUtil.getFileUrl(this, uri);
                        if (iamgePath == null || iamgePath.equals("")) {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.imgResError), Toast.LENGTH_SHORT).show();
                        } else {
                            uploadImg(iamgePath);
                        }
                    }
                } else if (photoUri != null) {
                    uploadImg(ImageUtil.getFileUrl(this, photoUri));
                }
            }

        }
    }

    /**
     * Uploads in two steps: the shrunk, compressed image goes up first and the reply's url is
     * read, then that url is sent as the avatar. The loading dialog opened here is dismissed on
     * each ending path: avatar success or failure, upload failure, or a reply that is not JSON.
     */
    private void uploadImg(final String urlpath) {
        showLoadingDialog(this);
        HttpRequestHelper.upload(BitmapUtils.compressImage(BitmapUtils.getSmallBitmap(urlpath)), new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A reply that lacks url gives an empty string rather than an
                            // exception; only text that is not valid JSON reaches the catch.
                            final String _url = new JSONObject(data).optString("url");

                            HttpRequestHelper.avatar(_url, new OKHttpCallBack() {
                                @Override
                                public void onSucess(String data) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loading_dialog.dismiss();
                                            // The view shows the local file decoded at reduced
                                            // size instead of loading the url, and the url is kept
                                            // in the view's tag.
                                            riv_head.setImageBitmap(ImageUtil.getSmallBitmap(urlpath));
                                            riv_head.setTag(_url);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int code, final String msg) {
                                    loading_dialog.dismiss();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(msg)){
                                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading_dialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)){
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row dismisses the dialog first, so it is not left on screen behind the camera or
        // gallery.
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
