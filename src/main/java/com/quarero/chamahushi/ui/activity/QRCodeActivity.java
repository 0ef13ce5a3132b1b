/*
 * Shows the signed-in user's QR code screen: the user's name, an avatar fetched through the shared
 * image loader, and a QR image built from the user's id. The QR bitmap is generated inside a post
 * to the image view so that it runs after layout, when the view's width and height are known and
 * non-zero.
 */
package com.quarero.chamahushi.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.ZXingUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

public class QRCodeActivity extends BaseActivity {

    private ImageView iv_qr;
    private CircleImageView iv_head;
    private TextView tv_name;

    private ImageLoader loader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        loader = ImageLoader.getInstance();
        // Loading, empty-URI and failure states all show the same placeholder avatar. RGB_565
        // stores two bytes per pixel instead of four, and fetched images are cached both in memory
        // and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise)
                .showImageForEmptyUri(R.mipmap.tx_caise)
                .showImageOnFail(R.mipmap.tx_caise)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // initView must come after loader and options are set, because it passes both to
        // displayImage.
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_qrcode);
        ((TextView) findViewById(R.id.tv_title)).setText("我的二维码");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_qr = (ImageView) findViewById(R.id.iv_qr);
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(CMHSApplication.getInstances().getUserBean().getName());
        iv_qr.post(new Runnable() {
            @Override
            public void run() {
                // The numeric id becomes the QR text by concatenation with an empty string. The
                // bitmap is sized to the view's measured pixels, so a 600×600 view gets a 600×600
                // image.
                Bitmap bitmap = ZXingUtils.createQRImage(CMHSApplication.getInstances().getUserBean().getId()+"", iv_qr.getWidth(), iv_qr.getHeight());
                iv_qr.setImageBitmap(bitmap);
            }
        });
        loader.displayImage(CMHSApplication.getInstances().getUserBean().getAvatar(), iv_head, options);
    }
}
