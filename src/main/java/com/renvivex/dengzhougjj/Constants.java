/*
 * Central table of fixed strings shared across the app: server endpoint URLs, preference keys, a
 * broadcast action, third-party app identifiers and a cipher key. Most endpoints are HOST_URL plus
 * a relative path. Both parts are literals, so each result is a compile-time constant that Java
 * inlines into every class that reads it, and changing HOST_URL means recompiling those classes.
 * Several endpoints already carry a query such as cellphonetype=android, so callers extending them
 * must join further parameters with '&'. Keys such as IS_LOGIN, LOGINID, LOGINNAME and LOGINPSW
 * are what MyReceiver passes to PreferencesUtils to read login state.
 */
package com.renvivex.dengzhougjj;

/**
 * Only static members, all read as Constants.X; the class holds no instance state.
 */
public class Constants {

	/**
	 * Ends with a slash, so each derived endpoint appends a path without a leading slash, e.g.
	 * HOST_URL + "moveApp/login.do". znkfHome spells this same prefix out literally instead of
	 * concatenating it, so it does not follow a change here.
	 */
	public static final String HOST_URL = "http://www.housing-fund.example/cmsly/"; // 现网

	/**
	 * Bare host with neither a path nor a trailing slash, so anything appended to it must begin
	 * with '/'.
	 */
	public static final String HOST_URL1 = "http://www.housing-fund.example";

	/** 登录接口 */
	public static final String loginUrl = HOST_URL + "moveApp/login.do";
	/** 首页接口 */
	public static final String homePage = HOST_URL
			+ "moveApp/moveAppMainHome.do?cellphonetype=android";
	/** 个人中心接口 */
	public static final String personalCenter = HOST_URL
			+ "moveApp/personalCenter.do?cellphonetype=android";
	/** 业务管理接口 */
	public static final String businessManagement = HOST_URL
			+ "moveApp/businessManagement.do?cellphonetype=android";
	/** 与我交流接口 */
	public static final String interactiveCommunication = HOST_URL
			+ "moveApp/interactiveCommunication.do?cellphonetype=android";
	/** 检测更新接口 */
	public static final String checkUpdate = HOST_URL
			+ "moveApp/sysClient.do?productCode=android&cellphonetype=android";

	/** 获取短信验证码 */
	public static final String getVerifyCode = HOST_URL
			+ "moveApp/shortMessage.do";

	/** 获取短信验证码（新接口） */
	public static final String getNewVerifyCode = HOST_URL
			+ "moveApp/getJyShortMessage.do";

	/** 用户名密码判断 */
	public static final String verPassword = HOST_URL
			+ "moveApp/verPassword.do";

	/** 用户忘记密码 */
	public static final String resetPassword = HOST_URL
			+ "moveApp/resetPassword.do";

	/** 用户绑定手机号码接口 */
	public static final String bindPhone = HOST_URL + "moveApp/bindPhone.do";

	/** 用户注册 */
	public static final String newRegistration = HOST_URL
			+ "moveApp/shortMessageRegister.do";

	/** 修改密码 */
	public static final String changePsw = HOST_URL
			+ "moveApp/modifyPassword.do";

	/** 我的公积金账户 */
	public static final String myAccumulationFund = HOST_URL
			+ "moveApp/myAccumulationFund.do";

	/** 消息数量 */
	public static final String getMessageCount = HOST_URL
			+ "moveApp/getMessageCount.do";

	/** 公积金贷款进度查询 */
	public static final String loanProgressQuery = HOST_URL
			+ "moveApp/loanProgressQuery.do";

	/** 证明打印 */
	public static final String proofPrint = HOST_URL
			+ "moveApp/proofPrint.do";

	/**
	 * 邀请好友
	 */
	public static final String inviteFriends = HOST_URL
			+ "moveApp/inviteFriends.do?cellphonetype=android";

	/** 支付宝获取信息 */
	public static final String alipaysUrl = HOST_URL
			+ "moveApp/getUserCertify.do";

	/** 支付宝获取信息 */
	public static final String alipaysUrl1 = HOST_URL
			+ "moveApp/zfbkjLoginGetAuthV2.do?cellphonetype=android";

	/** 支付宝获取信息 */
	public static final String alipaysUrl2 = HOST_URL
			+ "moveApp/zfbkjLoginGetUserInfo.do";

	/** 支付宝获取信息 */
	public static final String alipaysUrl3 = HOST_URL
			+ "moveApp/getUserJm.do";

	/** 我的消息列表 */
	public static final String myNewsList = HOST_URL
			+ "moveApp/myNewsList.do";

	/** 注册协议 */
	public static final String registrationAgreement = HOST_URL
			+ "moveApp/registrationAgreement.do";

	/** 关于我们 */
	public static final String aboutUs = HOST_URL
			+ "moveApp/aboutUs.do?cellphonetype=android";

	// 公共
	/** 已登录标志 */
	public static final String IS_LOGIN = "is_logined";

	/** 个人账号标志 */
	public static final String GRZH = "login_grzh";

	/** 登录手机号 */
	public static final String PHONE_CODE = "phone_code";

	/** 用户登录ID */
	public static final String LOGINID = "login_id";
	/** 用户登录名称 */
	public static final String LOGINNAME = "login_name";
	/** 绑定手机号 */
	public static final String ISBINDPHONE = "is_bind_phone";
	/** 用户登陆密码 */
	public static final String LOGINPSW = "login_psw";
	/** 用户登录时间 */
	public static final String LOGINTIME = "login_time";
	/** 绑定ID */
	public static final String BINDID = "bind_id";
	/** 用户离线时间 */
	public static final String LOGINOFFTIME = "login_offLine_time";
	/** 经纬度 */
	public static final String LONGITUDE = "longitude";
	/**
	 * Preference key paired with LONGITUDE for the stored coordinate pair.
	 */
	public static final String LATITUDE = "latitude";
	/**
	 * Not final, so this is ordinary mutable static state: it reads as an empty string until some
	 * code assigns it, and it lasts only as long as the process.
	 */
	public static String logoURL = "";
	/**
	 * Mutable static that holds Java's default of 0 until assigned; like logoURL it starts over
	 * whenever the process restarts.
	 */
	public static long GET_PHONE_CODE_TIME;

	/** 退出应用的广播 */
	public final static String QUIT_APP_BROADCAST = "com.leyi.jggjj.quit_app";

	/** 微信app_id */
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	/** 新浪微博app_key */
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	/** QQ_app_id */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	public static final String sharedURL = HOST_URL + "moveApp/afterShare.do";

	public static final String phoneNumber = "0000-00000";

	/** 提示消息JSON */
	public static final String TIP_MSG_URL_STRING = Constants.HOST_URL
			+ "moveApp/sysConfigSer.do?configId=1008&cellphonetype=android";

	/**
	 * A key name rather than an address: unlike the endpoint constants above, the value has no
	 * scheme or host.
	 */
	public static final String LOGIN_RESULT_URL = "appJumpUrl";

	/** 智能客服首页 */
	public static final String znkfHome = "http://www.housing-fund.example/cmsly/moveApp/znkfapp/index.service?isznkfhome&menutitle=智能客服";
	/** 智能客服在线客服 */
	public static final String znkfZxkf = Constants.HOST_URL
			+ "moveApp/znkfapp/rgkf.service?cellphonetype=android";

	/************ DESECB ********************************/
	public static final String DESECB_KEY = "YOUR_DESECB_KEY";
	/************ DESECB ********************************/

	/** 极光手机绑定标示 **/
	public static final String TOKEN = "jpush_token";

}
