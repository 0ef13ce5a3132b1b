/*
 * Grid of images that loads each URL through ImageLoaderUtil and opens a photo preview when an
 * image is tapped. A single image is sized only after its bitmap loads. Its height-to-width
 * relation picks one of three shapes, and the resulting size goes to setOneImageLayoutParams.
 * Images in a multi-image grid load without any resizing.
 */
package com.quarero.chamahushi.ui.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.quarero.chamahushi.utils.ImageLoaderUtil;

import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class NineGridTestLayout extends NineGridLayout {
    private static final int REQUEST_CAMERA_CODE = 10;
    public static final int REQUEST_PREVIEW_CODE = 20;

    /**
     * Multiple of the width past which a bitmap counts as very tall and gets a fixed shape instead
     * of its own proportions.
     */
    protected static final int MAX_W_H_RATIO = 3;

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineGridTestLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean displayOneImage(final RatioImageView imageView, String url, final int parentWidth) {
        ImageLoaderUtil.displayImage(mContext, imageView, url, ImageLoaderUtil.getPhotoImageOption(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        int newW;
                        int newH;

                        if (h > w * MAX_W_H_RATIO) {//h:w = 5:3
                            newW = parentWidth / 2;
                            newH = newW * 5 / 3;
                        } else if (h < w) {//h:w = 2:3
                            newW = parentWidth * 2 / 3;
                            newH = newW * 2 / 3;
                        } else {//newH:h=newW:w
                            newW = parentWidth / 2;
                            // Multiplying before dividing leaves integer truncation to the final
                            // step.
                            newH = newW * h / w;
                        }
                        setOneImageLayoutParams(imageView, newW, newH);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
        return false;
    }

    @Override
    protected void displayImage(RatioImageView imageView, String url) {

        ImageLoaderUtil.getImageLoader(mContext).displayImage(url, imageView, ImageLoaderUtil.getPhotoImageOption());
    }

    @Override
    protected void onClickImage(int position, String url, List<String> urlList) {
        PhotoPreviewIntent intent = new PhotoPreviewIntent(getContext());
        intent.setCurrentItem(position);
        // The cast needs urlList to be an ArrayList, and the next line needs the view's context to
        // be an Activity.
        intent.setPhotoPaths((ArrayList<String>) urlList);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_PREVIEW_CODE);
    }
}
