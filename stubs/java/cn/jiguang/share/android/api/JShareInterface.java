// Stand-in for JShare (cn.jiguang.share.android.api): WeChat can't be reached here, so share()
// keeps what it was given (lastShareParams, lastSharePlatform) and reports completion to the
// listener on the main thread; an unknown platform name is reported as an error.
package cn.jiguang.share.android.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;

public class JShareInterface {

    /** The last share handed in, readable by tests. */
    public static volatile ShareParams lastShareParams;
    public static volatile String lastSharePlatform;

    /** Action code JShare reports for a share. */
    private static final int ACTION_SHARE = 9;

    public static List<String> getPlatformList() {
        return Arrays.asList(Wechat.Name, WechatMoments.Name, WechatFavorite.Name);
    }

    public static void share(String platformName, ShareParams params, final PlatActionListener listener) {
        lastSharePlatform = platformName;
        lastShareParams = params;
        final Platform platform = new Platform(platformName);
        final boolean known = getPlatformList().contains(platformName);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (known) {
                    listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    listener.onError(platform, ACTION_SHARE, -1,
                            new IllegalArgumentException("unknown platform " + platform.getName()));
                }
            }
        });
    }
}
