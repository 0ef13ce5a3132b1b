/*
 * Gathers the server endpoint addresses into one set of string constants, each formed by appending
 * a versioned path under /v1/ to the shared HOST base. The class holds no state and no methods;
 * callers read a constant and pass it to whatever sends the request. Several pairs resolve to
 * exactly the same address: URL_DISCOVERY and URL_DELDISCOVERY, URL_ORDER and URL_ORDERDETAIL, and
 * URL_DELREPORTUSER and URL_REPORTUSER. Editing one constant of such a pair leaves its partner
 * unchanged, so both must be updated if the path moves.
 */
package com.quarero.chamahushi.net;

/**
 * Has only public static final fields and no instance members, so it is used purely through static
 * access. Every field is a constant expression built from string literals, so the compiler folds
 * each one into a single literal and no concatenation happens at run time.
 */
public class HttpURL {
	/**
	 * Base address shared by every endpoint below; each constant is HOST followed by a path, for
	 * example URL_LOGIN becomes this string plus /v1/user/login. Because HOST and the derived
	 * fields are compile-time constants, Java copies their values into any class that reads them,
	 * so after changing HOST every class using these fields must be recompiled or it keeps the old
	 * address. The paths begin with a slash, so HOST must not end with one or the addresses get a
	 * double slash.
	 */
	public static final String HOST = "https://api.appservice.example";
	/**发送验证码*/
	public static final String URL_GETCODE = HOST + "/v1/sms/send";
	/**短信验证码验证*/
	public static final String URL_CHECK = HOST + "/v1/sms/check";
	/**注册*/
	public static final String URL_REG = HOST + "/v1/user/register";
	/**登陆*/
	public static final String URL_LOGIN = HOST + "/v1/user/login";
	/**查询联系人*/
	public static final String URL_CONTACT = HOST + "/v1/contact";
	/**查询其他联系人*/
	public static final String URL_CONTACTOTHER = HOST + "/v1/contact/other";
	/**修改订单返还金额*/
	public static final String URL_REMARKRETURNAMOUNT = HOST + "/v1/order/remarkReturnAmount";
	/**陪同审核*/
	public static final String URL_BTAUDIT = HOST + "/v1/order/btAudit";
	/**加入公司*/
	public static final String URL_JOINCOMPANY = HOST + "/v1/user/joinCompany";
	/**获取主页联系人列表*/
	public static final String URL_CONTACTS = HOST + "/v1/my/contacts";
	/**修改联系人的分组名称（修改和重命名）*/
	public static final String URL_GROUP = HOST + "/v1/contact/group";
	/**设置联系人的备注*/
	public static final String URL_INFO = HOST + "/v1/contact/info";
	/**审核联系人请求*/
	public static final String URL_AUDIT = HOST + "/v1/contact/audit";

    /**
     * 获取推荐联系人最新5个
     */
    public static final String CONTACT_5 = HOST + "/v1/contact/recommend_5";
	/**
	 * 获取推荐联系人列表
	 */
	public static final String URL_RECOMMEND = HOST + "/v1/contact/recommend";
	/**
	 * 查询联系人
	 */
	public static final String URL_SEARCH = HOST + "/v1/contact/search";
	/**
	 * 置我的联系人为无效
	 */
	public static final String URL_DELREPORTUSER = HOST + "/v1/my/reportUser";
	/**
	 * 用户角色
	 */
	public static final String URL_ROLE = HOST + "/v1/user/role";
	
	/**发现*/
	public static final String URL_DISCOVERIES = HOST + "/v1/discoveries";
	/**查询标签*/
	public static final String URL_TAGS = HOST + "/v1/discovery/tags";
	/**上传图片*/
	public static final String URL_UPLOAD = HOST + "/v1/image/upload";
	/**发表发现/帖子*/
	public static final String URL_DISCOVERY = HOST + "/v1/discovery";
	/**删帖子*/
	public static final String URL_DELDISCOVERY = HOST + "/v1/discovery";
	/**用户信息*/
	public static final String URL_USER = HOST + "/v1/user";
	/**上传头像*/
	public static final String URL_AVATAR = HOST + "/v1/user/avatar";
	/**更新标签*/
	public static final String URL_UPDATTAGS = HOST + "/v1/user/tags";
	/**用户举报*/
	public static final String URL_REPORT = HOST + "/v1/user/report";
	/**关注*/
	public static final String URL_FOLLOW = HOST + "/v1/follow";
	/**取消关注*/
	public static final String URL_FOLLOW_CANCEL = HOST + "/v1/follow_cancel";
	/**查询商品分类*/
	public static final String URL_CATEGORY = HOST + "/v1/product/category_new";
	/**查询商品*/
	public static final String URL_PRODUCTS = HOST + "/v1/products";
	/**
	 * Order-scoped endpoint under /v1/order, alongside URL_REMARKRETURNAMOUNT, URL_BTAUDIT,
	 * URL_CANCEL, URL_PAYPART and URL_PAY. It adds a bt segment after the order path, so it is a
	 * distinct address from URL_ORDER.
	 */
	public static final String URL_BT = HOST + "/v1/order/bt";
	/**创建订单*/
	public static final String URL_ORDER = HOST + "/v1/order";
	/**订单账单*/
	public static final String URL_ORDERBILL = HOST + "/v1/orderBill";
	/**查询订单详情*/
	public static final String URL_ORDERDETAIL = HOST + "/v1/order";
	/**取消订单*/
	public static final String URL_CANCEL = HOST + "/v1/order/cancel";
	/**添加联系号码*/
	public static final String URL_ADDMOBILE = HOST + "/v1/user/addMobile";
	/**三级分类*/
	public static final String URL_CATEGORY3 = HOST + "/v1/product/category3";
	/**四级分类*/
	public static final String URL_CATEGORY4 = HOST + "/v1/product/category4";
	/**
	 * Per-user endpoint under /v1/my, the same prefix used by the bank card, message and order
	 * list addresses. It ends in the same bt segment as URL_BT but sits under /v1/my instead of
	 * /v1/order.
	 */
	public static final String URL_MYBT = HOST + "/v1/my/bt";
	/**我的银行卡*/
	public static final String URL_BANKCARD = HOST + "/v1/my/bankCard";
	/**设置银行卡默认账号*/
	public static final String URL_BANKCARDDEF = HOST + "/v1/my/bankCardDef";
	/**银行卡列表*/
	public static final String URL_BANKCARDS = HOST + "/v1/my/bankCards";
	/**公司信息**/
	public static final String URL_COMPANY  = HOST + "/v1/user/company";
	/*删除联系号码*/
	public static final String URL_DELMOBILE  = HOST + "/v1/user/delMobile";
	/*同事*/
	public static final String URL_COLLEAGUE  = HOST + "/v1/my/colleague";
	/**创建交易群组*/
    public static final String URL_CREATE_GROUP = HOST + "/v1/group/create";
    /**加入交易群组*/
    public static final String URL_JOIN_GROUP = HOST + "/v1/group/join";
    /**退出交易群组*/
    public static final String URL_QUIT_GROUP = HOST + "/v1/group/quit";
    /**刷新交易群组时间*/
    public static final String URL_REFRESH_GROUP = HOST + "/v1/group/refresh";
    /**解散交易群组*/
    public static final String URL_DISMISS_GROUP = HOST + "/v1/group/dismiss";
    /**查询交易群内人员*/
    public static final String USER_GROUP_USERS = HOST + "/v1/group/users";
    /**查询我的交易群*/
    public static final String MY_GROUP = HOST + "/v1/my/groups";
    /**交易群群主*/
    public static final String GROUP_OWNER = HOST + "/v1/group/owner";
    /**交易群信息*/
    public static final String GROUP_INFO = HOST + "/v1/group/info";

	/**搜索文章*/
	public static final String ARTICLE_SEARCH = HOST + "/v1/articles/search";
	/**获取文章列表*/
	public static final String GET_ARTICLES = HOST + "/v1/articles";

	/**版本更新*/
	public static final String URL_VERSION_ANDROID = HOST + "/v1/conf/version_android";

	/**推荐的5篇文章*/
	public static final String ARTICLES_5 = HOST + "/v1/articles/recommend_5";

	/**获取消息列表*/
	public static final String URL_MESSAGES = HOST + "/v1/my/messages";

	/**设置信息已读*/
	public static final String URL_MESSAGESINFO = HOST + "/v1/my/messagesInfo";

	/**重置登录密码（忘记密码）*/
	public static final String URL_RESETPASSWORD = HOST + "/v1/user/resetPassword";

	/**修改昵称*/
	public static final String URL_UPDATANAME = HOST + "/v1/user/name";

	/**完善地址*/
	public static final String URL_UPDATAADDRESS = HOST + "/v1/user/address";

	/**联系号码*/
	public static final String URL_MOBILE = HOST + "/v1/user/mobile";

	/**获取我的联系号码列表*/
	public static final String URL_MOBILES = HOST + "/v1/my/mobiles";

	/**查询联系人订单*/
	public static final String URL_CONTACTORDERS = HOST + "/v1/contact/orders";

	/**隐藏用户*/
	public static final String URL_HIDEUSER = HOST + "/v1/hide/user";

	/*部分付款申请*/
	public static final String URL_PAYPART = HOST + "/v1/order/payPart";

	/**全部订单*/
	public static final String URL_ORDERS = HOST + "/v1/my/orders";

	/**
	 * Another per-user address under /v1/my, grouped with URL_ORDERS and URL_VERIFYBANKCARD.
	 */
	public static final String URL_LHH = HOST + "/v1/my/lhh";

	/**验证银行卡*/
	public static final String URL_VERIFYBANKCARD = HOST + "/v1/my/verifyBankCard";

    /**
     * Targets /v1/order/pay. URL_PAYPART shares the /v1/order prefix but ends in payPart, so the
     * two payment requests go to separate addresses.
     */
    public static final String URL_PAY = HOST + "/v1/order/pay";

	/**获取新联系人列表*/
	public static final String URL_NEWCONTACTS = HOST + "/v1/my/newContacts";

	/**获取员工列表*/
	public static final String URL_MEMBERS = HOST + "/v1/user/company/members";

	/**更新员工状态*/
	public static final String URL_UPDATEMEMBERSTATE = HOST + "/v1/user/updateMemberState";

	/**举报用户列表*/
	public static final String URL_REPORTUSERS = HOST + "/v1/my/reportUsers";

	/**搜索其他联系人*/
	public static final String URL_OTHERSEARCH = HOST + "/v1/contact/otherSearch";

	/**我的发现*/
	public static final String URL_MYDISCOVERIES = HOST + "/v1/my/discoveries";

	/**举报用户*/
	public static final String URL_REPORTUSER = HOST + "/v1/my/reportUser";

	/**关注列表*/
	public static final String URL_FOLLOWS = HOST + "/v1/my/follows";

	/**修改登陆密码*/
	public static final String URL_MODIFYPASSWORD = HOST + "/v1/user/modifyPassword";

}
