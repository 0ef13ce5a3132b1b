/*
 * Scans a user's QR code from a gallery picture and opens that user. The pick button starts the
 * system picker, and onActivityResult passes the returned Uri to decode. decode loads a
 * downsampled bitmap in two passes and runs ZXing on it; the text must parse as an integer user
 * id. info then asks the server about that id: a friend opens DataInfoActivity, and anyone else is
 * looked up by mobile in search, which opens AddAddressBookActivity. Each request shows the shared
 * loading dialog and dismisses it on the UI thread in both callbacks.
 */
package com.quarero.chamahushi.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.AddAddressBookActivity;
import com.quarero.chamahushi.ui.activity.DataInfoActivity;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫: reads a user's QR code (made by QRCodeActivity from the user id) from a picture and opens
 * that user: the profile for a friend, otherwise the add-contact screen.
 */
public class CaptureActivity extends BaseActivity {

    /**
     * Lets onActivityResult tell the picker's result apart from any other result.
     */
    private static final int REQUEST_PICTURE = 1;
    /**
     * Longest side in pixels allowed after sampling. It bounds the memory used by the bitmap and
     * by the int pixel array built from it.
     */
    private static final int MAX_SIZE = 1024;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_capture);
        ((TextView) findViewById(R.id.tv_title)).setText("扫一扫");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK over external media images returns the chosen content Uri in
                // data.getData().
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing Uri ends quietly, with no toast.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = decode(data.getData());
        // Covers decode returning null: a picture that could not be read, or one with no QR code.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_LONG).show();
            return;
        }
        int id;
        try {
            // trim strips surrounding whitespace, so " 42\n" gives 42. Letters, decimals or
            // numbers beyond int range end in the catch.
            id = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "无效的二维码", Toast.LENGTH_LONG).show();
            return;
        }
        info(id);
    }

    /**
     * Returns the QR code's text, or null when the picture can't be read or holds none.
     */
    private String decode(Uri uri) {
        // inJustDecodeBounds makes the first decode read only the image size, without allocating
        // pixels, so the sample size can be chosen first.
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample until the longest side fits. Example: 4000x3000 tests 4000 at 1
            // and 2000 at 2, then stops at 4 with 1000. When the first pass cannot read the size,
            // outWidth is -1 and sampling stays at 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            // A second stream is opened because the first pass consumed the first one.
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException | SecurityException e) {
            // SecurityException covers a Uri the activity may not read; like an IOException, it
            // becomes a null result, which the caller shows as no code found.
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // getPixels gives ARGB ints, which RGBLuminanceSource turns into grey levels for the
        // binarizer.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer sets black and white thresholds locally, which suits photos with uneven
        // light.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER trades speed for a better chance of finding the code. This whole decode runs
        // on the UI thread inside onActivityResult.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // ReaderException covers a code not found, a failed checksum and bad formatting alike.
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * Opens the user the way a found user is opened elsewhere: a friend's profile, or for anyone
     * else the add-contact screen with the user found by mobile.
     */
    private void info(final int id) {
        // The dialog shown here is dismissed in both onSucess and onFail.
        showLoadingDialog(this);
        HttpRequestHelper.info(id, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                // Dialog and activity work is posted to the main thread whatever thread the
                // callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        InfoBean bean = new Gson().fromJson(data, InfoBean.class);
                        // is_friend 1 opens the profile by id. Any other value needs a second
                        // request by mobile to get the UserBean that the add screen expects.
                        if (bean.getIs_friend() == 1) {
                            startActivity(new Intent(CaptureActivity.this, DataInfoActivity.class).putExtra("id", id));
                            // Finishing removes the scanner, so Back from the opened screen skips
                            // it.
                            finish();
                        } else {
                            // The dialog was just dismissed, and search shows it again for its own
                            // request.
                            search(bean.getMobile());
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        // A failure with an empty message only closes the dialog and leaves the
                        // user on the scanner.
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(CaptureActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the full user by mobile and hands it to AddAddressBookActivity; the second step
     * after info for users who are not friends.
     */
    private void search(String mobile) {
        showLoadingDialog(this);
        HttpRequestHelper.search(mobile, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        UserBean userBean = new Gson().fromJson(data, UserBean.class);
                        // The whole UserBean travels as an intent extra, so it must stay
                        // Serializable or Parcelable.
                        startActivity(new Intent(CaptureActivity.this, AddAddressBookActivity.class).putExtra("userBean", userBean));
                        finish();
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(CaptureActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
