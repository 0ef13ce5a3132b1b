// Stand-in for JShare (cn.jiguang.share.wechat): name of the WeChat moments platform.
package cn.jiguang.share.wechat;

public class WechatMoments {
    public static final String Name = "WechatMoments";
}
