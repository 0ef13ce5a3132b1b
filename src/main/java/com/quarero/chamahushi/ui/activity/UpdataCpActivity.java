/*
 * Collects a company name plus three images (ID front, ID back, business license) and submits them
 * as a certification change. Tapping an image records it in mCurrentImageView and opens a bottom
 * dialog offering camera, gallery or cancel. The chosen photo comes back through onActivityResult,
 * is resolved to a file path and sent by uploadImg, whose success callback shows the picture in
 * the recorded view and keeps the server URL in that view's tag. The commit button reads those
 * tags, refuses to submit while any is null, and posts everything through
 * HttpRequestHelper.company.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;
import com.quarero.chamahushi.utils.BitmapUtils;
import com.quarero.chamahushi.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataCpActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIv_positive;
    private ImageView mIv_reverse;
    private ImageView mIv_license;
    /**
     * Target of the next upload; it is set before the picker dialog opens and read only when the
     * upload response arrives, so it must still point at the tapped image then.
     */
    private ImageView mCurrentImageView;
    private Button mBtn_commit;
    private AlertDialog mAlertDlg;
    private RelativeLayout mRl_Camera,mRl_Phone,mRl_Cancel;
    /* 请求码 */
    private final static int PHOTO_REQUEST_CAREMA = 1;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final static int PHOTO_REQUEST_GALLERY = 2;
    /**
     * MediaStore entry the camera was told to write into; used when the camera returns no Intent
     * data.
     */
    private Uri mPhotoUri;
    private String mImageName = "";
    private EditText mEt_com;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
    }

    /**
     * 显示图片编辑dialog
     */
    private void showImgDialog() {
        // A new dialog is built on every tap; its content view is set on the window after show(),
        // so the custom layout replaces what the dialog installs when shown, and the three rows
        // are looked up from that window.
        mAlertDlg = new AlertDialog.Builder(this, R.style.dialog).create();
        mAlertDlg.setCanceledOnTouchOutside(true);
        mAlertDlg.show();

        Window window = mAlertDlg.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_uploadpic);

        mRl_Camera = (RelativeLayout) window.findViewById(R.id.camera);
        mRl_Phone = (RelativeLayout) window.findViewById(R.id.phone);
        mRl_Cancel = (RelativeLayout) window.findViewById(R.id.cancel);

        mRl_Camera.setOnClickListener(this);
        mRl_Phone.setOnClickListener(this);
        mRl_Cancel.setOnClickListener(this);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initView() {
        setContentView(R.layout.activity_updatacp);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("认证变更");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                ActivityTask.remove(UpdataCpActivity.this);
            }
        });
        mIv_positive = (ImageView) findViewById(R.id.iv_positive);
        mIv_positive.setOnClickListener(this);
        mIv_reverse = (ImageView) findViewById(R.id.iv_reverse);
        mIv_reverse.setOnClickListener(this);
        mIv_license = (ImageView) findViewById(R.id.iv_license);
        mIv_license.setOnClickListener(this);
        mBtn_commit = (Button) findViewById(R.id.btn_commit);
        mBtn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order: name, license, ID front, ID back; the first missing
                // one shows a toast and stops. An image counts as present once its tag is not
                // null, which only uploadImg sets.
                HashMap<String,Object> map= new HashMap<String,Object>();
                String cp_name = mEt_com.getText().toString();
                Object license =mIv_license.getTag();
                if(TextUtils.isEmpty(cp_name)){
                    Toast.makeText(UpdataCpActivity.this,"请填写企业名称",Toast.LENGTH_LONG).show();
                    return;
                }else if(license==null){
                    Toast.makeText(UpdataCpActivity.this,"请上传营业执照",Toast.LENGTH_LONG).show();
                    return;
                }else {
                    map.put("cp_name",cp_name);
                    map.put("cp_license",license);
                    Object idCardP=mIv_positive.getTag();
                    Object idCardN=mIv_reverse.getTag();
                    if(idCardP ==null){
                        Toast.makeText(UpdataCpActivity.this,"请上传身份证正面",Toast.LENGTH_LONG).show();
                        return;
                    }else if(idCardN==null){
                        Toast.makeText(UpdataCpActivity.this,"请上传身份证背",Toast.LENGTH_LONG).show();
                        return;
                    }else {
                        // id1 and id2 are the tags read just above, i.e. the uploaded URLs of the
                        // front and back ID images.
                        map.put("id1",mIv_positive.getTag());
                        map.put("id2",mIv_reverse.getTag());
                        showLoadingDialog(UpdataCpActivity.this);
                        HttpRequestHelper.company(map, new OKHttpCallBack() {
                            @Override
                            public void onSucess(String data) {
                                loading_dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success a dialog reports that the data awaits review,
                                        // and the activity closes only after the user confirms it.
                                        GeneralDialog generalDialog = new GeneralDialog(UpdataCpActivity.this,"信息已提交等待平台业务管理员审核，审核结果将通过短信发送到注册手机！");
                                        generalDialog.show();
                                        generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                                            @Override
                                            public void onConfim() {
                                                finish();
                                            }
                                        });
                                    }
                                });
                            }
                            @Override
                            public void onFail(int code, String msg) {
                                loading_dialog.dismiss();
                                if (!TextUtils.isEmpty(msg)) Toast.makeText(UpdataCpActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });
        // Looked up after the commit listener is attached; the listener reads it only on click,
        // when initView has finished.
        mEt_com = (EditText) findViewById(R.id.et_com);
    }
    private void takePhoto() {
        // 执行拍照前，应该先判断SD卡是否存在
        String SDState = Environment.getExternalStorageState();
        if (SDState.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // Timestamp to the second in the pattern year_month_day_hour_minute_second, used as
            // the MediaStore title of the new image.
            mImageName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());

            // 指定调用相机拍照后照片的储存路径
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.TITLE, mImageName);
            // Creates an empty image record whose Uri is handed to the camera as EXTRA_OUTPUT, so
            // the photo is written there; the Uri is kept in a field because the camera result may
            // not carry it.
            mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, PHOTO_REQUEST_CAREMA);

        } else {
            Toast.makeText(getApplicationContext(), "内存卡不存在", Toast.LENGTH_SHORT).show();
        }

    }
    public void gallery() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any image MIME type may be picked; the chosen item's Uri comes back in the result
        // Intent.
        intent.setType("image/*");
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }
    @Override
    public void onClick(View view) {
        // Image views only choose the target and open the dialog; dialog rows dismiss the dialog
        // first, and camera and gallery then start the picker.
        switch (view.getId()){
            case R.id.iv_positive:
                mCurrentImageView = mIv_positive;
                showImgDialog();
                break;
            case R.id.iv_reverse:
                mCurrentImageView = mIv_reverse;
                showImgDialog();
                break;
            case R.id.iv_license:
                mCurrentImageView = mIv_license;
                showImgDialog();
                break;
            case R.id.camera:
                mAlertDlg.dismiss();
                takePhoto();
                break;
            case R.id.phone:
                mAlertDlg.dismiss();
                gallery();
                break;
            case R.id.cancel:
                mAlertDlg.dismiss();
                break;
        }
    }
    private void uploadImg(final String urlpath) {
        showLoadingDialog(UpdataCpActivity.this);
        // The bitmap from getSmallBitmap is turned into a file by compressImage, and that file is
        // what gets uploaded.
        Bitmap samllbitmap  = BitmapUtils.getSmallBitmap(urlpath);
        java.io.File imageFile = BitmapUtils.compressImage(samllbitmap);
        HttpRequestHelper.upload(imageFile, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(data);
                            // optString returns "" when the response has no "url", so the tag then
                            // holds an empty string rather than null.
                            String url = object.optString("url");
                            loading_dialog.dismiss();
                            // The preview is decoded again from the local path, not from the
                            // server URL.
                            mCurrentImageView.setImageBitmap(ImageUtil.getSmallBitmap(urlpath));
                            mCurrentImageView.setTag(url);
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
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored; nothing is uploaded and no message is shown.
        if (resultCode == RESULT_OK) {
            // 判断请求码，是否是图库请求码
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                if (data == null) {
                    return;
                }
                if (data != null) {
                    Uri originalUri = data.getData(); // 获得图片的uri
                    if (originalUri != null) {

                        // The content Uri is turned into a file path; null or empty means the
                        // image could not be read, and the user sees imgResError.
                        String photoPath = ImageUtil.getFileUrl(UpdataCpActivity.this, originalUri);
                        if (photoPath != null && !photoPath.equals("")) {
                            uploadImg(photoPath);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.imgResError), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } else if (requestCode == PHOTO_REQUEST_CAREMA) {
                // 获取拍照得到的图片路径并上传
                if (data != null && data.getData() != null) {
                    Uri originalUri = data.getData(); // 获得图片的uri
                    if (originalUri != null) {
                        String photoPath = ImageUtil.getFileUrl(UpdataCpActivity.this, originalUri);
                        if (photoPath != null && !photoPath.equals("")) {
                            uploadImg(photoPath);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.imgResError), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (mPhotoUri != null) {
                        String photoPath = ImageUtil.getFileUrl(UpdataCpActivity.this, mPhotoUri);
                        uploadImg(photoPath);
                    }
                }
            }
        }
    }
}
