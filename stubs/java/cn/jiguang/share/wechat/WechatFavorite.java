// Stand-in for JShare (cn.jiguang.share.wechat): name of the WeChat favourites platform.
package cn.jiguang.share.wechat;

public class WechatFavorite {
    public static final String Name = "WechatFavorite";
}
