// Stand-in for the IM SDK's bundled image loader: hands every call on to universal-image-loader's
// singleton, so the one init of com.nostra13...ImageLoader serves both.
package io.rong.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Every call goes to universal-image-loader's own singleton, so only that loader's init is
     * needed here. The SDK's bundled loader is a separate copy with its own singleton, which must
     * be initialised on its own before displayImage.
     */
    private static com.nostra13.universalimageloader.core.ImageLoader uil() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public void displayImage(String uri, ImageView imageView) {
        uil().displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        uil().displayImage(uri, imageView, options == null ? null : options.options);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                             final ImageLoadingListener listener) {
        uil().displayImage(uri, imageView, options == null ? null : options.options, listener == null ? null
                : new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }
}
