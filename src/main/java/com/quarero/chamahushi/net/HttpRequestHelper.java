/*
 * Gives the app one static call per server operation. Each method packs its arguments into form
 * parameters or a query string, prefixes the path with the server base address, and hands the
 * request and the caller's OKHttpCallBack to OKHttpHelper. Nothing is returned to the caller. All
 * methods share one OkHttpClient and one base address, both fixed when the class is first loaded.
 * POST and DELETE calls put their values in a HashMap, GET calls concatenate them onto the
 * address, and the image upload goes through post_file. Many methods read the session token from
 * CMHSApplication's user bean at the moment of the call, while registration, code, login, password
 * reset, article and group pass-through calls read none.
 */
package com.quarero.chamahushi.net;

import android.text.TextUtils;

import com.quarero.chamahushi.app.CMHSApplication;

import java.io.File;
import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * Holds only static state and static methods. Each request method returns before any response
 * exists, so callers get the outcome only through the callback they pass in.
 */
public class HttpRequestHelper {

    /**
     * Public application key. Within this class it is read only by getToken, which passes it
     * together with APP_SECRET to OKHttpHelper.getToken.
     */
    public final static String APP_KEY = "YOUR_APP_KEY";
    /**
     * Private, so getToken is the only method here that hands this value on.
     */
    private final static String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Built once during class initialisation and shared by every method, so all requests reuse the
     * same OkHttp connection pool and dispatcher. The null passed to build is handed on unchanged,
     * and its meaning is decided inside OKHttpHelper.
     */
    private static OkHttpClient okHttpClient = new OKHttpHelper().build(null);

    /**
     * Read once when the class loads, from the system property chamahushi.server, falling back to
     * the literal default; setting the property later has no effect. Every path is appended by
     * plain concatenation with no separator, so the value must end in a slash: a base ending in
     * v1/ plus user/login gives v1/user/login, while a base without the slash would give
     * v1user/login.
     */
    static final String URL = System.getProperty("chamahushi.server", "http://api.backend.example/v1/");


    /**
     * 注册用户
     *
     * @param mobile   手机号
     * @param code     验证码
     * @param password 密码
     */
    public static void reg(String mobile, String code, String password, OKHttpCallBack callBack) {
        // A fresh map is built on each call, so concurrent calls never share parameter state.
        // Registration does not touch CMHSApplication, so it does not depend on a user bean being
        // present.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        OKHttpHelper.post(okHttpClient, URL + "user/register", params, callBack);
    }

    /**
     * 获取验证码
     *
     * @param mobile 手机号
     * @param type   修改手机号/注册/重置 0、1、2 的1个数
     */
    public static void getCode(String mobile, String type, OKHttpCallBack callBack) {
        // type is forwarded as a string without any check. The two-argument check always sends
        // type "2", so a code requested with another type can only be matched through the
        // four-argument check.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        OKHttpHelper.post(okHttpClient, URL + "sms/send", params, callBack);
    }

    /**
     * 用户登陆
     *
     * @param mobile   手机号
     * @param password 密码
     */
    public static void login(String mobile, String password, OKHttpCallBack callBack) {
        // No token is read here, so login does not depend on CMHSApplication holding a user bean.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        OKHttpHelper.post(okHttpClient, URL + "user/login", params, callBack);
    }

    /**
     * 验证银行卡号
     *
     * @param user_name 姓名
     * @param card_no   银行卡号
     */
    public static void verifybankcard(String user_name, String card_no, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_name", user_name);
        params.put("card_no", card_no);
        // The token is fetched from the application singleton on every call rather than cached, so
        // a token replaced in the user bean is picked up by the next request. As in every method
        // that reads it, getUserBean() must return a bean; otherwise the chained getToken() throws
        // NullPointerException before any request is sent.
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "my/verifyBankCard", params, callBack);
    }

    /**
     * 付预付款
     *
     * @param order_no 订单编号
     * @param amount   付款金额
     * @param pay_type 付款类型支付宝或微信值为（alipay or wxpay）
     */
    public static void paypart(String order_no, String amount, String pay_type, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // amount is forwarded as the caller's string without parsing or range checks, so its
        // formatting, such as decimal places, is set entirely by the caller.
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        params.put("order_no", order_no);
        params.put("amount", amount);
        params.put("pay_type", pay_type);
        OKHttpHelper.post(okHttpClient, URL + "order/payPart", params, callBack);
    }

    /**
     * 搜索（强大搜索）
     *
     * @param q 搜索关键字
     */

    public static void search(String q, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        // The search term goes out under the key "mobile", not "q", so the server receives the
        // keyword in the mobile field.
        params.put("mobile", q);
        OKHttpHelper.post(okHttpClient, URL + "contact/search", params, callBack);
    }

    /**
     * 搜索（其它）
     *
     * @param q 搜索关键字
     */
    public static void otherSearch(String q, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        // Same request shape as search, keyword under "mobile" included; only the path
        // contact/otherSearch differs.
        params.put("mobile", q);
        OKHttpHelper.post(okHttpClient, URL + "contact/otherSearch", params, callBack);
    }

    /**
     * 角色列表
     */
    public static void role(OKHttpCallBack callBack) {
        // GET calls carry the token as a query parameter built by concatenation, with the string
        // appended as is; a token abc yields an address ending in user/role?token=abc.
        OKHttpHelper.get(okHttpClient, URL + "user/role" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), callBack);
    }

    /**
     * 获取最新安卓版本信息
     */
    public static void version_android(OKHttpCallBack callBack) {
        // Same token-only GET shape as role; only the path differs.
        OKHttpHelper.get(okHttpClient, URL + "conf/version_android" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), callBack);
    }

    /**
     * 上传图片
     *
     * @param file 图片文件
     */
    public static void upload(File file, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        // The token is the only form field. The image travels separately as the file argument to
        // post_file, which decides how the two are combined into the upload body.
        OKHttpHelper.post_file(okHttpClient, URL + "image/upload", params, file, callBack);
    }

    /**
     * 图标
     */
    public static void tags(OKHttpCallBack callBack) {
        // Token-only GET, the same as role.
        OKHttpHelper.get(okHttpClient, URL + "discovery/tags" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), callBack);
    }

    /**
     * 验证码验证(手机验证)
     *
     * @param mobile 手机号
     * @param code   验证码
     */
    public static void check(String mobile, String code, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        // The fixed type "2" makes this overload send exactly what the four-argument check would
        // send with type "2". Both go to sms/check, and Java picks the overload by argument count.
        params.put("type", "2");
        OKHttpHelper.post(okHttpClient, URL + "sms/check", params, callBack);
    }


    /**
     * 隐藏用户
     *
     * @param user_id 用户id
     * @param on_off  隐藏值为 1，显示值为 0
     */
    public static void hideUser(String user_id, String on_off, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        // on_off is sent as the caller's string unchanged, so it must already be "1" or "0";
        // nothing here converts a boolean.
        params.put("on_off", on_off);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "hide/user", params, callBack);
    }

    /**
     * 验证码验证(找回密码)
     *
     * @param mobile 手机号
     * @param code   验证码
     */
    public static void check(String mobile, String code, String type, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        // Same endpoint and fields as the two-argument overload, but the caller chooses type. For
        // example, a code obtained by getCode(mobile, "1", cb) would be sent here with type "1".
        params.put("type", type);
        OKHttpHelper.post(okHttpClient, URL + "sms/check", params, callBack);
    }

    /**
     * 更新用户地址
     *
     * @param address 地址
     */
    public static void updataAddress(String address, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // The address is one free-text field sent alongside the token.
        params.put("address", address);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "user/address", params, callBack);
    }

    /**
     * 重置姓名
     *
     * @param name 姓名
     */

    public static void updataName(String name, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "user/name", params, callBack);
    }

    /**
     * 重置密码
     *
     * @param password 密码
     * @param mobile   手机号
     */
    public static void resetPassword(String password, String mobile, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("password", password);
        params.put("mobile", mobile);
        // The account is named by mobile alone and no token is sent, so this call does not depend
        // on a user bean.
        OKHttpHelper.post(okHttpClient, URL + "user/resetPassword", params, callBack);
    }

    /**
     * 修改手机号
     *
     * @param mobile 手机号
     */
    public static void mobile(String mobile, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        // Unlike resetPassword, the token is sent together with the mobile value.
        params.put("mobile", mobile);
        OKHttpHelper.post(okHttpClient, URL + "user/mobile", params, callBack);
    }

    /**
     * 更新用户信息
     */
    public static void user(HashMap<String, Object> params, OKHttpCallBack callBack) {
        // Writes the token into the caller's own map before sending, so the map passed in is
        // changed. Any "token" entry the caller set is overwritten, and the map still holds the
        // token after return. params must be non-null, or put throws NullPointerException.
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "user", params, callBack);
    }

    /**
     * 更新公司信息
     */
    public static void company(HashMap<String, Object> params, OKHttpCallBack callBack) {
        // Same in-place token write as user(), with the same effect on the caller's map.
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "user/company", params, callBack);
    }

    /**
     * 新增联系人
     *
     * @param user_id   被添加的用户ID
     * @param say_hello 向对方的打招呼
     */
    public static void contact(String user_id, String say_hello, OKHttpCallBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        // The greeting text travels as an ordinary form field. delContact later uses the same
        // contact path with DELETE.
        params.put("say_hello", say_hello);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "contact", params, callback);
    }

    /**
     * 加入企业
     *
     * @param cp_id 公司ID
     */
    public static void joincompany(String cp_id, OKHttpCallBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cp_id", cp_id);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        // cp_id is sent as given; nothing here checks whether it is empty.
        OKHttpHelper.post(okHttpClient, URL + "user/joinCompany", params, callback);
    }


    /**
     * 订单取消
     *
     * @param order_no 订单编号
     */
    public static void cancel(String order_no, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_no", order_no);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        // Only the order number and the token are sent.
        OKHttpHelper.post(okHttpClient, URL + "order/cancel", params, callBack);
    }

    /**
     * 举报用户
     *
     * @param user_id 被举报人的ID
     */
    public static void reportuser(String user_id, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        // POST to my/reportUser; delReportuser sends DELETE to the same path.
        OKHttpHelper.post(okHttpClient, URL + "my/reportUser", params, callBack);
    }

    /**
     * 我的联系人
     */
    public static void myContact(OKHttpCallBack callBack) {
        OKHttpHelper.get(okHttpClient, URL + "my/contacts" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), callBack);
    }


    /**
     * 其他用户同事
     */
    public static void colleague(OKHttpCallBack callBack) {
        OKHttpHelper.get(okHttpClient, URL + "my/colleague" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), callBack);
    }


    /**
     * 联系人信息
     *
     * @param id 联系人ID
     */
    public static void info(int id, OKHttpCallBack callBack) {
        // id is an int, so concatenation writes its decimal form, for example 42 gives "&id=42",
        // and a null value is impossible.
        OKHttpHelper.get(okHttpClient, URL + "contact/info" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&id=" + id, callBack);
    }

    /**
     * 用户基本信息
     */
    public static void myInfo(OKHttpCallBack callBack) {
        OKHttpHelper.get(okHttpClient, URL + "my/info" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), callBack);
    }


    /**
     * 会员推荐
     * category_name   profession / material / life
     * page_num
     */
    public static void recommend(String category_name, String page_num, OKHttpCallBack callBack) {
        // Both values are always appended, even when empty: category_name "life" and page_num "2"
        // give "&category_name=life&page_num=2". A null argument becomes the text "null" through
        // string concatenation.
        OKHttpHelper.get(okHttpClient, URL + "contact/recommend" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken()
                + "&category_name=" + category_name + "&page_num=" + page_num, callBack);
    }


    /**
     * 查询联行号列表
     *
     * @param bank_card   ＊银行卡号
     * @param bank_name   ＊银行名称
     * @param province    省份，中文名
     * @param city        市，中文名
     * @param district    区，中文名
     * @param keyword     关键字（支行关键字）
     */

    public static void llh(String bank_card, String bank_name, String province, String city, String district, String keyword, String page, OKHttpCallBack callBack) {
        // The path is my/lhh while the method is llh. All seven values are appended in a fixed
        // order whether filled or not, so an unused filter still appears, as "&district=" when
        // empty or "&district=null" when null.
        OKHttpHelper.get(okHttpClient, URL + "my/lhh" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken()
                + "&bank_card=" + bank_card + "&bank_name=" + bank_name + "&province=" + province + "&city=" + city + "&district=" + district + "&keyword=" + keyword + "&page=" + page, callBack);
    }


    /**
     * 公司成员列表
     * type  创始人（founder）/ 普通成员（normal）参数值同时所包含的（founder , normal）
     */
    public static void members(String type, OKHttpCallBack callBack) {
        // type goes out as given, so asking for both kinds of member depends on the caller
        // building the combined value.
        OKHttpHelper.get(okHttpClient, URL + "user/company/members" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&type=" + type, callBack);

    }

    /**
     * 消息详情
     *
     * @param id 消息id
     */
    public static void messagesinfo(String id, OKHttpCallBack callBack) {
        OKHttpHelper.get(okHttpClient, URL + "my/messagesInfo" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&id=" + id, callBack);

    }

    /**
     * 分类1
     */
    public static void category(OKHttpCallBack callBack) {
        // First of four level-ordered GETs. This one takes no id, category3 takes a first-level
        // id, category4 a second-level id, and products a third-level id. Its path is
        // product/category_new.
        OKHttpHelper.get(okHttpClient, URL + "product/category_new" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), callBack);

    }

    /**
     * 获取分类2
     * category_id 一级产品类别ID
     */
    public static void category3(String category_id, OKHttpCallBack callBack) {
        // category_id is a plain string appended after "&category_id=".
        OKHttpHelper.get(okHttpClient, URL + "product/category3" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&category_id=" + category_id, callBack);
    }

    /**
     * 获取分类3
     * category_id 二级产品类别id
     */
    public static void category4(String category_id, OKHttpCallBack callBack) {
        OKHttpHelper.get(okHttpClient, URL + "product/category4" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&category_id=" + category_id, callBack);
    }

    /**
     * 获取产品信息
     * category_id 三级产品类别ID
     */
    public static void products(String category_id, OKHttpCallBack callBack) {
        // The path is the top-level "products", unlike the product/ paths of the three category
        // calls.
        OKHttpHelper.get(okHttpClient, URL + "products" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&category_id=" + category_id, callBack);

    }

    /**
     * 发布分享
     *
     * @param title  分享标题
     * @param tag    分享图标值
     * @param images 图片（数组）
     */
    public static void discovery(String title, String tag, String images, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("tag", tag);
        // images is a single string, so several images must already be combined by the caller; no
        // joining happens here.
        params.put("images", images);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "discovery", params, callBack);
    }

    /**
     * 发布订单
     *
     * @param buyer   买方ID
     * @param seller  卖方ID
     * @param amount  金额
     * @param goods   产品名称
     * @param remark  备注
     */

    public static void order(String buyer, String seller, String amount, String goods, String remark, OKHttpCallBack callBack) {
        // All five order fields are strings passed through unchanged. A null argument is stored in
        // the map as null, and how it is sent depends on OKHttpHelper.post.
        HashMap<String, Object> params = new HashMap<>();
        params.put("buyer", buyer);
        params.put("seller", seller);
        params.put("amount", amount);
        params.put("goods", goods);
        params.put("remark", remark);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "order", params, callBack);
    }

    public static void getToken(HashMap<String, String> params, OKHttpCallBack callBack) {
        // No path is built here. The key, the secret and the caller's String-typed map go straight
        // to OKHttpHelper.getToken, so the target address is not set in this class. No user token
        // is read, so this call works without a user bean.
        OKHttpHelper.getToken(okHttpClient, APP_KEY, APP_SECRET, params, callBack);
    }


    /**
     * 头像：avatar
     *
     * @param avatar
     */

    public static void avatar(String avatar, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // avatar is a string value, not a file; image bytes are sent only by upload().
        params.put("avatar", avatar);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "user/avatar", params, callBack);
    }

    /**
     * 分享关注
     *
     * @param discovery_id 分享ID
     */
    public static void follow(String discovery_id, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // follow and follow_cancel send the same two fields and differ only in path.
        params.put("discovery_id", discovery_id);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "follow", params, callBack);
    }


    /**
     * 添加银行卡
     *
     * @param user_name   用户名字
     * @param card_no     银行卡号
     * @param id_card     身份证ID
     * @param bank_name   银行名称
     * @param branch_name 支行信息
     * @param number      联行号
     * @param callBack
     */
    public static void bankCard(String user_name, String card_no, String id_card, String bank_name, String branch_name, String number, OKHttpCallBack callBack) {
        // Six card fields plus the token go in one form request. The branch code is sent under the
        // key "number".
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_name", user_name);
        params.put("card_no", card_no);
        params.put("id_card", id_card);
        params.put("bank_name", bank_name);
        params.put("branch_name", branch_name);
        params.put("number", number);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "my/bankCard", params, callBack);
    }

    /**
     * 设置银行卡为默认设置
     *
     * @param bank_id
     * @param callBack
     */
    public static void bankcarddef(String bank_id, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // bank_id picks the card, and the token names the owner.
        params.put("bank_id", bank_id);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "my/bankCardDef", params, callBack);
    }

    /**
     * 取消关注
     *
     * @param discovery_id 分享ID
     */
    public static void follow_cancel(String discovery_id, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("discovery_id", discovery_id);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "follow_cancel", params, callBack);
    }

    /**
     * 审核联系人申请
     *
     * @param apply_id 联系人申请id
     * @param state    审核状态，1：通过；2：不通过
     */
    public static void audit(String apply_id, String state, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("apply_id", apply_id);
        // state goes out unchanged; nothing here restricts it to the two listed values.
        params.put("state", state);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "contact/audit", params, callBack);
    }

    /**
     * 联系人分组
     *
     * @param user_ids 联系人ID
     * @param group_id 分组id
     */
    public static void group(String user_ids, String group_id, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // user_ids is one string, so several ids must be combined by the caller.
        params.put("user_ids", user_ids);
        params.put("group_id", group_id);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "contact/group", params, callBack);
    }

    /**
     * 密码修改
     *
     * @param oldPassword 旧密码
     * @param password    新密码
     */

    public static void modifyPassword(String oldPassword, String password, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // The old and new passwords travel together in the same form, along with the token.
        params.put("oldPassword", oldPassword);
        params.put("password", password);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "user/modifyPassword", params, callBack);
    }

    /**
     * 设置订单分期时间
     *
     * @param order_no    单据编号
     * @param return_time 分期时间
     */
    public static void bt(String order_no, String return_time, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_no", order_no);
        // return_time is forwarded as the caller's string with no date parsing.
        params.put("return_time", return_time);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "order/bt", params, callBack);
    }

    /**
     * 设置手机号
     *
     * @param mobile 手机号
     */

    public static void addMobile(String mobile, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // addMobile and delMobile both use POST. delMobile has its own path rather than using
        // DELETE.
        params.put("mobile", mobile);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "user/addMobile", params, callBack);
    }


    /**
     * 确认支付（保金还预付款）
     *
     * @param order_no 单据id 付款方式
     * @param pay_type alipay 支付宝 , wxpay 微信支付
     */
    public static void pay(String order_no, String pay_type, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_no", order_no);
        // pay_type is sent unchanged.
        params.put("pay_type", pay_type);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "order/pay", params, callBack);
    }

    /**
     * 卖家备注返款信息
     *
     * @param order_no 订单编号
     * @param amount   金额
     * @param remark   备注
     */
    public static void remarkreturnamount(String order_no, String amount, String remark, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_no", order_no);
        // amount and remark are forwarded without checks, as in paypart.
        params.put("amount", amount);
        params.put("remark", remark);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "order/remarkReturnAmount", params, callBack);
    }

    /**
     * 订单账单
     *
     * @param order_no 订单Id
     */
    public static void orderbill(String order_no, OKHttpCallBack callBack) {
        // The path is the top-level "orderBill", and order_no is appended after the token.
        OKHttpHelper.get(okHttpClient, URL + "orderBill" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&order_no=" + order_no, callBack);
    }

    /**
     * 删除联系人
     *
     * @param user_id  联系人ID
     * @param group_id 分组id
     */
    public static void delContact(String user_id, String group_id, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("group_id", group_id);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        // Same path as contact(), but sent through OKHttpHelper.delete, so the HTTP method alone
        // separates adding from removing. The parameters still travel as a map.
        OKHttpHelper.delete(okHttpClient, URL + "contact", params, callBack);
    }

    /**
     * 取消举报用户
     *
     * @param user_id
     * @param callBack
     */
    public static void delReportuser(String user_id, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        // Reverses reportuser on the same my/reportUser path by using DELETE.
        OKHttpHelper.delete(okHttpClient, URL + "my/reportUser", params, callBack);
    }


    /**
     * 更新标签
     *
     * @param tags
     * @param callBack
     */
    public static void updatTags(String tags, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // tags is one string, so a set of tags must be combined by the caller.
        params.put("tags", tags);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "user/tags", params, callBack);
    }

    /**
     * 删除分享
     *
     * @param id
     * @param callBack
     */
    public static void deldiscovery(String id, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        // DELETE on the discovery path that discovery() posts to; id names the item.
        OKHttpHelper.delete(okHttpClient, URL + "discovery", params, callBack);
    }

    /**
     * 1：通过；2：不通过
     *
     * @param order_no
     * @param state
     * @param callBack
     */
    public static void btaudit(String order_no, String state, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_no", order_no);
        // state goes out unchanged, the same way as in audit.
        params.put("state", state);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "order/btAudit", params, callBack);
    }

    /**
     * 1：普通消息 2 关注
     *
     * @param page_num
     * @param state
     * @param callBack
     */
    public static void messages(String page_num, String state, OKHttpCallBack callBack) {
        // page_num and state are always appended, even when empty.
        OKHttpHelper.get(okHttpClient, URL + "my/messages" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&page_num=" + page_num + "&state=" + state, callBack);
    }

    /**
     * 删除手机号
     *
     * @param mobile
     * @param callBack
     */
    public static void delMobile(String mobile, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "user/delMobile", params, callBack);
    }

    /**
     * 加入企业用户状态更新(isLead)
     */
    public static void updatememberstate(String user_id, String state, OKHttpCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        // state is forwarded as the caller's string alongside the member's user_id.
        params.put("state", state);
        params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
        OKHttpHelper.post(okHttpClient, URL + "user/updateMemberState", params, callBack);
    }

    /**
     * 赚保金
     *
     * @param role 角色：卖方（0），买方（1）
     * @param state 订单状态：未认领（0），待申请（1），待审核（2），已同意（3），已拒绝（4）
     * @param callBack
     */
    public static void myBt(String role, String state, OKHttpCallBack callBack) {
        // role and state are digit strings appended unchanged; role "1" and state "3" give
        // "&role=1&state=3".
        OKHttpHelper.get(okHttpClient, URL + "my/bt" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&role=" + role + "&state=" + state, callBack);
    }

    /**
     * q：搜索关键字
     * tag：类别
     * page_num：页码
     * user_id
     *
     * @param q
     * @param tag
     * @param page_num
     * @param userId
     * @param callBack
     */
    public static void discoveries(String q, String tag, String page_num, String userId, OKHttpCallBack callBack) {
        // TextUtils.isEmpty is true for both null and "", so in either case user_id is left out
        // entirely. Only a non-empty userId adds it; for example "7" appends "&user_id=7". q, tag
        // and page_num are appended in both branches, even when empty.
        if (TextUtils.isEmpty(userId)) {
            OKHttpHelper.get(okHttpClient, URL + "discoveries" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&q=" + q + "&tag=" + tag + "&page_num=" + page_num, callBack);
        } else {
            OKHttpHelper.get(okHttpClient, URL + "discoveries" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&q=" + q + "&tag=" + tag + "&page_num=" + page_num + "&user_id=" + userId, callBack);
        }

    }

    /**
     * 订单详情
     *
     * @param order_no
     * @param callBack
     */
    public static void orderdetail(String order_no, OKHttpCallBack callBack) {
        // GET on the same "order" path that order() posts to; order_no selects the order.
        OKHttpHelper.get(okHttpClient, URL + "order" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&order_no=" + order_no, callBack);
    }


    /**
     * 我关注的分享
     *
     * @param page_num
     * @param callBack
     */
    public static void follows(String page_num, OKHttpCallBack callBack) {
        // Paged by page_num only, with the token.
        OKHttpHelper.get(okHttpClient, URL + "my/follows" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&page_num=" + page_num, callBack);
    }

    /**
     * 更多手机号
     *
     * @param callBack
     */
    public static void mobiles(OKHttpCallBack callBack) {
        OKHttpHelper.get(okHttpClient, URL + "my/mobiles" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), callBack);
    }

    /**
     * 分享发布
     *
     * @param page_num
     * @param callBack
     */
    public static void myDiscoveries(String page_num, OKHttpCallBack callBack) {
        OKHttpHelper.get(okHttpClient, URL + "my/discoveries" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&page_num=" + page_num, callBack);
    }

    public static void bankcards(OKHttpCallBack callBack) {
        // Token-only GET with no paging.
        OKHttpHelper.get(okHttpClient, URL + "my/bankCards" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), callBack);
    }

    /**
     * 单据列表
     *
     * @param page_num
     * @param state
     * @param cotype
     */
    public static void orders(String page_num, String state, String cotype, OKHttpCallBack callBack) {
        // cotype is sent under the key "role", not "cotype".
        OKHttpHelper.get(okHttpClient, URL + "my/orders" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken()
                + "&page_num=" + page_num + "&state=" + state + "&role=" + cotype, callBack);
    }

    public static void contactorders(String page_num, String state, String cotype, String id, OKHttpCallBack callBack) {
        // Same query as orders, with id added, on the contact/orders path.
        OKHttpHelper.get(okHttpClient, URL + "contact/orders" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken()
                + "&page_num=" + page_num + "&state=" + state + "&role=" + cotype + "&id=" + id, callBack);
    }

    /**
     * 有新联系人的联系人列表
     */
    public static void newcontacts(OKHttpCallBack callBack) {
        OKHttpHelper.get(okHttpClient, URL + "my/newContacts" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), callBack);
    }

    /**
     * 创建群组
     *
     * @param params
     */
    public static void createGroup(HashMap<String, Object> params, OKHttpCallBack okHttpCallBack) {
        // The caller's map is sent as given. No token is added, so any token must already be in
        // params, unlike user() and company().
        OKHttpHelper.post(okHttpClient, URL + "group/create", params, okHttpCallBack);
    }

    /**
     * 加入聊天群
     *
     * @param params
     */
    public static void joinGroup(HashMap<String, Object> params, OKHttpCallBack okHttpCallBack) {
        // Same pass-through of the caller's map as createGroup.
        OKHttpHelper.post(okHttpClient, URL + "group/join", params, okHttpCallBack);
    }

    /**
     * 退出群
     *
     * @param params
     * @param okHttpCallBack
     */
    public static void quitGroup(HashMap<String, Object> params, OKHttpCallBack okHttpCallBack) {
        // Same pass-through as createGroup.
        OKHttpHelper.post(okHttpClient, URL + "group/quit", params, okHttpCallBack);
    }

    /**
     * 解散群
     *
     * @param params
     * @param okHttpCallBack
     */
    public static void dismissGroup(HashMap<String, Object> params, OKHttpCallBack okHttpCallBack) {
        // Same pass-through as createGroup.
        OKHttpHelper.post(okHttpClient, URL + "group/dismiss", params, okHttpCallBack);
    }

    /**
     * 创建群修改群名
     *
     * @param params
     * @param okHttpCallBack
     */
    public static void refreshGroup(HashMap<String, Object> params, OKHttpCallBack okHttpCallBack) {
        // Same pass-through as createGroup.
        OKHttpHelper.post(okHttpClient, URL + "group/refresh", params, okHttpCallBack);
    }

    /**
     * 获取群内用户列表
     *
     * @param group_id
     * @param okHttpCallBack
     */
    public static void usersGroup(String group_id, OKHttpCallBack okHttpCallBack) {
        // Sends the token and group_id in the query.
        OKHttpHelper.get(okHttpClient, URL + "group/users" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&group_id=" + group_id, okHttpCallBack);
    }

    /**
     * 获取群信息
     *
     * @param group_id
     * @param okHttpCallBack
     */
    public static void getGroupInfo(String group_id, OKHttpCallBack okHttpCallBack) {
        // Only group_id is sent. No token is read, so this call works without a user bean.
        OKHttpHelper.get(okHttpClient, URL + "group/info" + "?group_id=" + group_id, okHttpCallBack);
    }

    /**
     * 移交群主
     *
     * @param params
     * @param callBack
     */
    public static void groupOwner(HashMap<String, Object> params, OKHttpCallBack callBack) {
        // Same pass-through as createGroup.
        OKHttpHelper.post(okHttpClient, URL + "group/owner", params, callBack);
    }

    /**
     * 文章列表
     *
     * @param category_name
     * @param page_num
     */
    public static void getArticles(String category_name, String page_num, OKHttpCallBack okHttpCallBack) {

        // No token; only category_name and page_num are appended.
        OKHttpHelper.get(okHttpClient, URL + "articles" + "?category_name=" + category_name + "&page_num=" + page_num, okHttpCallBack);
    }

    /**
     * 文章推荐5条
     */
    public static void articles5(OKHttpCallBack okHttpCallBack) {
        // A fixed address with no query string at all.
        OKHttpHelper.get(okHttpClient, URL + "articles/recommend_5", okHttpCallBack);
    }

    /**
     * 会员推荐5条
     *
     * @param okHttpCallBack
     */
    public static void contacts5(OKHttpCallBack okHttpCallBack) {
        // A fixed address with no query string, the same as articles5.
        OKHttpHelper.get(okHttpClient, URL + "contact/recommend_5", okHttpCallBack);
    }

    /**
     * 我所在的群
     *
     * @param okHttpCallBack
     */
    public static void getMyGroup(OKHttpCallBack okHttpCallBack) {

        OKHttpHelper.get(okHttpClient, URL + "my/groups" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), okHttpCallBack);
    }

    /**
     * 文章查询
     *
     * @param title
     * @param okHttpCallBack
     */
    public static void articleSearch(String title, OKHttpCallBack okHttpCallBack) {
        // title is appended unchanged, and no token is sent.
        OKHttpHelper.get(okHttpClient, URL + "articles/search" + "?title=" + title, okHttpCallBack);
    }

    /**
     * 其他联系人
     *
     * @param okHttpCallBack
     */
    public static void contactOther(OKHttpCallBack okHttpCallBack) {
        OKHttpHelper.get(okHttpClient, URL + "contact/other" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken(), okHttpCallBack);
    }

    /**
     * 举报用户列表
     *
     * @param okHttpCallBack
     */
    public static void reportusers(String page_num, OKHttpCallBack okHttpCallBack) {
        // Paged by page_num, with the token.
        OKHttpHelper.get(okHttpClient, URL + "my/reportUsers" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&page_num=" + page_num, okHttpCallBack);
    }

    /**
     * 用户单据信息
     *
     * @param user_id
     * @param startDate
     * @param endDate
     * @param okHttpCallBack
     */
    public static void report(String user_id, String startDate, String endDate, OKHttpCallBack okHttpCallBack) {
        // The Java names startDate and endDate go out as start_date and end_date. All four values
        // are always appended.
        OKHttpHelper.get(okHttpClient, URL + "user/report" + "?token=" + CMHSApplication.getInstances().getUserBean().getToken() + "&user_id=" + user_id + "&start_date=" + startDate + "&end_date=" + endDate, okHttpCallBack);
    }

}
