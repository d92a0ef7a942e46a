/*
 * Collects the app's server endpoints as strings built from three base addresses, and wraps the
 * account calls (login, verification codes, registration, password recovery, profile and
 * trade-password changes) as static helpers. Each helper takes an NAction, either from Config or
 * newly built, and sets a request code, URL and form fields on it. It then passes the action to
 * the caller's NetRequestHandler through requestAsynPost, so replies arrive through that handler
 * and never as return values. Every endpoint string is concatenated once, when the class
 * initializes, in the order the fields appear.
 */
package com.obritor.base;

import android.support.annotation.NonNull;

import com.obritor.bean.LoginInfo;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetRequestHandler;

/**
 * Api接口
 */
public class ApiInterface {

    
    /**
     * Base for the device and account endpoints below. It is not final, but each constant built
     * from it is concatenated during class initialization, so assigning a new value later changes
     * none of them.
     */
    static public String ROOT = "https://api.devicehub.example/App/";


    /**
     * Base for the shop, cart, order, bank card, registration and recovery endpoints; the same
     * rule applies, so a later assignment does not reach strings already built.
     */
    static public String ROOT2 = "https://www.devicehub.example/";
    /**
     * Used by one constant only, USER_, the head-image upload address.
     */
    static public String ROOT3 = "https://bbs.devicehub.example/";

    // 修改昵称||姓名
    public static void modifyInfo(@NonNull NetRequestHandler netrequest, Object nickname, Object card_no) {
        // Both fields go out in one post to USER_INFO, so a caller changing only one still sends
        // the other argument as passed. The reply reaches netrequest under request code 1.
        netrequest.requestAsynPost(Config.getUidNAction().setRequestCode(1).setUrl(ApiInterface.USER_INFO).put("nickname", nickname).put("card_no", card_no));

    }

    /**
     * 登录注册有关
     */
    public static class LOGINS {

        // 登录
        public static void login(@NonNull NetRequestHandler netrequest, Object account, Object pwd) {
            // The only helper here that names a result data type, LoginInfo, for its reply. The
            // account argument is sent under the key mobile.
            netrequest.requestAsynPost(Config.getUidNAction().setRequestCode(1).setResultDataType(LoginInfo.class).setUrl(ApiInterface.LOGIN).put("mobile", account).put("password", pwd));

        }

        // 获取验证码
        public static void captcha(@NonNull NetRequestHandler netrequest, Object account) {
            // Posts to REGISTERCODE with type 1, matching the register step marked 1.
            // captchaForfoundPwd uses the same URL and request code with type 2, so only the type
            // field tells the two requests apart.
            netrequest.requestAsynPost(Config.getUidNAction().setRequestCode(2).setUrl(ApiInterface.REGISTERCODE).put("mobile", account).put("type", 1));

        }

        // 找回密码获取验证码 2
        public static void captchaForfoundPwd(@NonNull NetRequestHandler netrequest, Object account) {
            // Unlike captcha, this starts from a new NAction instead of Config.getUidNAction(), so
            // nothing that Config's action carries is added here. Type 2 marks the recovery flow
            // that checkCaptcha and setPassword continue.
            netrequest.requestAsynPost(new NAction().setRequestCode(2).setUrl(ApiInterface.REGISTERCODE).put("mobile", account).put("type", 2));

        }

        // 注册 1
        public static void register(@NonNull NetRequestHandler netrequest, Object account, Object pwd, Object catpcha, Object code_id) {
            // Sends the user's code and code_id together with the mobile and password. The helper
            // keeps no state, so the caller must supply the code_id that belongs to the code.
            netrequest.requestAsynPost(Config.getUidNAction().setRequestCode(1).setUrl(ApiInterface.REGISTER).put("mobile", account)
                    .put("password", pwd).put("code", catpcha).put("code_id", code_id));
        }

        // 找回密码check验证码 2
        public static void checkCaptcha(@NonNull NetRequestHandler netrequest, Object account, Object captchaStr, Object code_id) {
            // Recovery step on PSWSTEP_3. It sends the same mobile, code and code_id trio as
            // register, without a password; setPassword is the step that follows.
            netrequest.requestAsynPost(Config.getUidNAction().setRequestCode(1).setUrl(ApiInterface.PSWSTEP_3).put("code", captchaStr).put("code_id", code_id).put("mobile", account));
        }

        //设置密码 2
        public static void setPassword(@NonNull NetRequestHandler netrequest, Object account, Object pwd, Object secondPwd, Object code_id) {
            // Last recovery step, on a sub-path of PSWSTEP_3. The new password is sent twice, the
            // second copy under comfirm, along with the same code_id. Keys must stay exactly as
            // written because the server reads them by name.
            netrequest.requestAsynPost(Config.getUidNAction().setUrl(ApiInterface.PSWSTEP_4).setRequestCode(1).put("mobile", account).put("password", pwd).put("comfirm", secondPwd).put("code_id", code_id));

        }
        //设置交易密码 2
        public static void setDealPassword(@NonNull NetRequestHandler netrequest, Object account, Object pwd, Object secondPwd, Object code_id) {
            // Differs from the other helpers in three ways. It starts from
            // Config.getHomeNAction(), sends the account under username rather than mobile, and
            // posts to USER_DEAL on ROOT2 with request code 2.
            netrequest.requestAsynPost(Config.getHomeNAction().setUrl(ApiInterface.USER_DEAL).setRequestCode(2).put("username", account).put("dealpassword", pwd).put("confirm", secondPwd).put("code_id", code_id));

        }
    }

    /**
     * Shared by captcha and captchaForfoundPwd; the URL is the same for both and the type field
     * distinguishes them.
     */
    static public final String REGISTERCODE = ROOT2 + "AppDevice/GetCode";//获取验证码
    static public final String REGISTER = ROOT2 + "AppDevice/Register";//注册
    static public final String PSWSTEP_3 = ROOT2 + "AppDevice/Back";//找回密码3
    /**
     * Extends the PSWSTEP_3 path by one segment, so moving that path on the server affects both
     * steps.
     */
    static public final String PSWSTEP_4 = ROOT2 + "AppDevice/Back/set_password";//找回密码4
    /**
     * Login lives on ROOT while registration and recovery live on ROOT2, so the two bases must
     * agree on the same accounts.
     */
    static public final String LOGIN = ROOT + "AppCommon/Login";//登陆
    static public final String GET_MESSAGE = ROOT + "Message/msg";//消息列表接口
    static public final String USER_INFO = ROOT + "AppUser/UserInfo";//用户信息接口
    static public final String GET_DEVICE_INFO = ROOT + "DeviceManage/Relation/get_device_info";//获取设备绑定基本信息
    /**
     * Same path as ADD further below; both names resolve to one endpoint.
     */
    static public final String ADD_DEVICE = ROOT + "DeviceManage/Relation/add";//添加设备
    static public final String UPDATE_OWNER = ROOT + "DeviceManage/Relation/update";//更新设备关系
    static public final String RELATION_LIST = ROOT + "DeviceManage/Relation/get_relation_list";//关系列表
    /**
     * Older DeviceManage/Package family. The AppDeviceV2 list further down repeats 17, 18, 20, 25,
     * 45, 47 and 50 under a different path, so the two sets are not interchangeable.
     */
    static public final String LOAD_PACKAGE_45 = ROOT + "DeviceManage/Package/load_package_45";//请求装配包45查询指令
    static public final String LOAD_PACKAGE_19 = ROOT + "DeviceManage/Package/load_package_19";//请求装配包19
    static public final String LOAD_PACKAGE_20 = ROOT + "DeviceManage/Package/load_package_20";//请求装配包20
    static public final String LOAD_PACKAGE_17 = ROOT + "DeviceManage/Package/load_package_17";//请求装配包17
    static public final String LOAD_PACKAGE_18 = ROOT + "DeviceManage/Package/load_package_18";//请求装配包18
    static public final String LOAD_PACKAGE_47 = ROOT + "DeviceManage/Package/load_package_47";//请求装配包47
    static public final String LOAD_PACKAGE_49 = ROOT + "DeviceManage/Package/load_package_49";//请求装配包49
    static public final String LOAD_PACKAGE_50 = ROOT + "DeviceManage/Package/load_package_50";//请求装配包50
    static public final String LOAD_PACKAGE_101 = ROOT + "DeviceManage/Package/load_package_101";//101
    static public final String LOAD_PACKAGE_25 = ROOT + "DeviceManage/Package/load_package_25";//25
    /**
     * Older counterpart of DEVICE_STATUS; the two differ only in the path family.
     */
    static public final String GET_DEVICE_STATUS = ROOT + "DeviceManage/Instruction/get_device_status";//设备状态
    /**
     * Device-side path on ROOT, separate from the shop's AROUND_CENTERS and CENTER_DEATIL on
     * ROOT2.
     */
    static public final String CENTER = ROOT + "DeviceManage/Center";//请求围栏
    static public final String ADDRESS = ROOT + "AppCommon/Address";//地址上传
    static public final String UPDATE = ROOT + "DeviceManage/Relation/update_az";//设置头像
    /**
     * Head upload within the device relation paths, distinct from USER_ and USER_HEAD.
     */
    static public final String UPDATE_HEAD = ROOT + "DeviceManage/Relation/upload_head2";
    static public final String APPLIST = ROOT2 + "AppHome/Help/appList";//帮助列表
    /**
     * The detail id is fixed in the path, so this always opens one help page.
     */
    static public final String SERVER_TIME_HELP = ROOT2 + "AppHome/Help/detail/id/198.html";//服务时间
    static public final String ABOUT = ROOT2 + "AppHome/About/index";//关于
    /**
     * From here through USER_RECHARGE the fields are not final, so each can be reassigned on its
     * own at runtime; the constants before and after this group are final.
     */
    static public String HOME = ROOT2 + "AppHome/index/api_index";//商城商品列表
    static public String PRODUCT_OR_SERVER_DETAIL = ROOT2 + "AppHome/Product/api_product_or_server_detail";//获取商品或设备服务详情
    static public String AROUND_CENTERS = ROOT2 + "AppHome/Center/api_get_around_centers";//	获取附近服务中心接口
    static public String CENTER_DEATIL = ROOT2 + "AppHome/Center/api_get_center_deatil";//	获取中心详情接口
    /**
     * Cart group. Add, list, delete, settle, confirm, submit and package switching all share the
     * AppUserCommon/Cart prefix on ROOT2.
     */
    static public String CART_ADD = ROOT2 + "AppUserCommon/Cart/api_user_cart_add";//	购物车添加接口
    static public String DEVICE_SERVER_LISTS = ROOT2 + "AppUserCommon/Device/api_device_server_lists_new";//	获取设备服务包列表接口
    static public String SERVER_LISTS = ROOT2 + "AppHome/Product/api_server_lists";//	获取服务包列表接口
    static public String SERVICE_CATEGORY = ROOT2 + "AppHome/Product/api_get_service_category";//	获取服务筛选条件接口
    static public String NEWS_LISTS = ROOT2 + "AppHome/News/api_news_lists";//	获取新闻列表接口
    static public String NEWS_DETAIL = ROOT2 + "AppHome/News/api_news_detail";//获取新闻详情接口
    static public String USER_CARTS = ROOT2 + "AppUserCommon/Cart/api_user_carts";//	购物车列表页接口
    static public String CART_DEL = ROOT2 + "AppUserCommon/Cart/api_user_cart_del";//	删除购物车记录接口
    static public String TO_BALANCE = ROOT2 + "AppUserCommon/Cart/api_user_carts_to_balance";//	确认结算接口
    static public String CONFIM_ORDER = ROOT2 + "AppUserCommon/Cart/api_user_carts_balance";//	确认订单接口
    static public String CART_BILL = ROOT2 + "AppUserCommon/Cart/api_user_cart_bill";//	充值购买接口
    static public String CONFIM_ORDER_SUBMIT = ROOT2 + "AppUserCommon/Cart/api_user_carts_confirm";//	确认订单提交接口
    static public String CART_SERVER_CHANGE = ROOT2 + "AppUserCommon/Cart/api_user_cart_server_change";//	切换服务包接口
    static public String CART_SERVER_DETAIL = ROOT2 + "AppUserCommon/Cart/api_user_cart_server_detail";//	购物车页切换服务包接口
    /**
     * Paired with API_USER_PAY. USER_BALANCE below carries the same note but has a different path.
     */
    static public String USER_PAY_INFO = ROOT2 + "AppUserCommon/BankManage/api_user_pay_info";//	余额支付确认接口
    static public String API_USER_PAY = ROOT2 + "AppUserCommon/BankManage/api_user_pay";//	余额支付提交接口
    static public String USER_RECHARGE = ROOT2 + "AppUserCommon/BankManage/api_user_recharge";//	充值接口

    /**
     * Prefix of GET_DEVICE_STATUS's path. Callers that append their own segment get the
     * DeviceManage/Instruction family.
     */
    static public final String GET_INSTRUCTION = ROOT + "DeviceManage/Instruction";//获取指令数据
    /**
     * Not the same path as RELATION_LIST, despite the matching note.
     */
    static public final String RELATION = ROOT + "DeviceManage/Relation/get_device_lists";//关系列表
    static public final String SET_DEFAULT = ROOT + "DeviceManage/Relation/set_default_az";//切换家族迅速接口
    static public final String DEL = ROOT + "DeviceManage/Relation/del";//删除设备
    /**
     * Duplicate of ADD_DEVICE's address.
     */
    static public final String ADD = ROOT + "DeviceManage/Relation/add";//添加设备
    static public final String EFENCE = ROOT + "DeviceManage/DeviceSet/efence";//电子围栏
    static public final String GET_TIME = ROOT + "AppCommon/Request/request_set";//设备请求数据
    static public final String USER_HOME = ROOT2 + "AppUserCommon/Index/api_user_home";//会员中心首页
    static public final String USER_ADDRESS = ROOT2 + "AppUserCommon/Address/api_address_lists";//获取用户收货地址列表
    static public final String USER_ADDRESS_UPDATE = ROOT2 + "AppUserCommon/Address/api_address_update";//提交收货地址
    static public final String USER_ADDRESS_DETAIL = ROOT2 + "AppUserCommon/Address/api_address_detail";//获取收货地址详情
    static public final String USER_FEEDBACK = ROOT2 + "AppUserCommon/FeedBack/api_feedback";//用户意见反馈
    static public final String USER_DEL = ROOT2 + "AppUserCommon/Address/api_address_del";//删除收货地址接口
    static public final String USER_SETDEFAULT = ROOT2 + "AppUserCommon/Address/api_set_default";//设置默认收货地址
    static public final String USER_PASSWORD = ROOT2 + "AppUserCommon/User/api_user_change_password";//修改登录密码
    static public final String USER_MOBILE = ROOT2 + "AppUserCommon/User/api_user_set_mobile";//修改手机号码
    /**
     * Uses api_user_pay_balance, unlike API_USER_PAY's api_user_pay, although both notes describe
     * balance payment submission.
     */
    static public final String USER_BALANCE = ROOT2 + "AppUserCommon/BankManage/api_user_pay_balance";//余额支付提交接口
    /**
     * USER_USERCASH below holds the same address.
     */
    static public final String USER_CASH = ROOT2 + "AppUserCommon/BankManage/api_user_cash_pop";//	提现界面接口
    static public final String USER_RECORD = ROOT2 + "AppUserCommon/BankManage/api_user_record";//余额记录接口
    static public final String CANCEL_BALANCE = ROOT2 + "AppUserCommon/BankManage/api_cancel_balance";//取消结算
    static public final String USER_BANKDEFAULT = ROOT2 + "AppUserCommon/BankManage/api_set_bankcards_default";//	设置默认银行卡
    static public final String USER_BANKUPDATE = ROOT2 + "AppUserCommon/BankManage/api_update_bankcards";//更新银行卡信息
    static public final String USER_BANKCARDS_LISTS = ROOT2 + "AppUserCommon/BankManage/api_bankcards_lists";//获取银行卡列表
    static public final String USER_BANKCATEGORY = ROOT2 + "AppUserCommon/BankManage/api_get_bank_category";//获取银行列表数据
    static public final String USER_BANKDEL = ROOT2 + "AppUserCommon/BankManage/api_bankcards_del";//删除银行卡
    static public final String USER_BANKDETAIL = ROOT2 + "AppUserCommon/BankManage/api_user_bank_detail";//	提现详情接口
    static public final String USER_DEVICE = ROOT2 + "AppUserCommon/Device/api_get_device_lists";//	获取用户设备列表
    static public final String USER_DELDEVICE = ROOT2 + "AppUserCommon/Device/api_device_unbund";//	设备解绑定接口
    static public final String USER_BUND = ROOT2 + "AppUserCommon/Device/api_device_bund";//	绑定设备接口
    static public final String USER_REMARK = ROOT2 + "AppUserCommon/Device/api_user_device_change_remark";//	修改用户设备昵称接口
    static public final String USER_DETAIL = ROOT2 + "AppUserCommon/Device/api_get_user_device_detail";//	获取用户设备详情接口
    /**
     * The only field on ROOT3. USER_HEAD points at ROOT2 for the same purpose, so the two upload
     * targets differ by host.
     */
    static public final String USER_ = ROOT3 + "upload_head.php";//头像上传地址
    static public final String USER_HEAD = ROOT2 + "AppUserCommon/Index/api_user_uploade_head";//头像上传地址
    static public final String USER_GETBALANCE = ROOT2 + "AppUserCommon/BankManage/api_user_get_balance";//获取余额
    static public final String USER_USERCASH = ROOT2 + "AppUserCommon/BankManage/api_user_cash_pop";//提现界面接口
    /**
     * In this order group, names without a suffix serve service-package orders and names ending in
     * 2 serve product orders, following the notes.
     */
    static public final String SERVERLISTS = ROOT2 + "AppUserCommon/Order/api_user_order_server_lists";//服务包订单列表
    static public final String PRODUCTLISTS = ROOT2 + "AppUserCommon/Order/api_user_order_product_lists";//服务包产品接口
    static public final String ORDERDETAIL = ROOT2 + "AppUserCommon/Order/api_user_order_service_detail";//服务包订单详情
    static public final String ORDERDETAIL2 = ROOT2 + "AppUserCommon/Order/api_user_order_product_detail";//产品订单详情
    static public final String ORDERDEL = ROOT2 + "AppUserCommon/Order/api_user_order_sevice_del";//服务包订单删除
    static public final String ORDERDEL2 = ROOT2 + "AppUserCommon/Order/api_user_order_product_del";//产品订单删除
    /**
     * Both refund cancellations sit under Refund, not Order, though they pair with the order
     * entries above.
     */
    static public final String ORDERCANCEL = ROOT2 + "AppUserCommon/Refund/api_user_service_refund_cancel";//服务包退款取消
    static public final String ORDERCANCEL2 = ROOT2 + "AppUserCommon/Refund/api_user_product_refund_cancel";//产品退款取消
    /**
     * The product receipt flow has two endpoints, a view to load and a call to submit.
     */
    static public final String ORDERRECEIPT_VIEW2 = ROOT2 + "AppUserCommon/Order/api_user_confirm_receipt_view";//产品确认收货界面
    static public final String ORDERRECEIPT2 = ROOT2 + "AppUserCommon/Order/api_user_confirm_receipt";//产品提交收货
    static public final String REFUND2 = ROOT2 + "AppUserCommon/Refund/api_user_refund_info";//产品退款界面
    static public final String REFUND_REASON = ROOT2 + "AppUserCommon/Refund/api_user_refund_reason";//退款原因
    static public final String REFUND_APPLICATION2 = ROOT2 + "AppUserCommon/Refund/api_user_refund_application";//退款提交
    static public final String PRODUCT_INFO2 = ROOT2 + "AppUserCommon/Order/api_evaluate_product_info";//用户评价界面
    /**
     * Path segment Evaluatel differs from the Order segment used by PRODUCT_INFO2 just above.
     */
    static public final String PRODUCT_EVALUATE2 = ROOT2 + "AppUserCommon/Evaluatel/api_user_sub_evaluate";//用户评价提交
    static public final String USER_DEAL = ROOT2 + "AppUserCommon/User/api_user_set_dealpassword";//设置交易密码
    /**
     * Start of the AppDeviceV2 package family on ROOT; its numbers are kept as the server names
     * them.
     */
    static public final String LOAD_25_V2 = ROOT + "AppDeviceV2/package/load_package_25";//请求装配包25
    static public final String LOAD_891 = ROOT + "AppDeviceV2/package/load_package_891";//请求装配包891
    static public final String LOAD_20 = ROOT + "AppDeviceV2/package/load_package_20";//请求装配包20
    static public final String LOAD_50 = ROOT + "AppDeviceV2/package/load_package_50";//请求装配包50
    static public final String LOAD_66 = ROOT + "AppDeviceV2/package/load_package_66";//请求装配包66
    static public final String LOAD_83 = ROOT + "AppDeviceV2/package/load_package_83";//请求装配包83
    static public final String LOAD_715 = ROOT + "AppDeviceV2/package/load_package_715";//请求装配包715
    static public final String LOAD_45 = ROOT + "AppDeviceV2/package/load_package_45";//请求装配包45
    static public final String LOAD_22 = ROOT + "AppDeviceV2/package/load_package_22";//请求装配包22
    /**
     * V2 status path, parallel to GET_DEVICE_STATUS in the older family.
     */
    static public final String DEVICE_STATUS = ROOT + "AppDeviceV2/Instruction/get_device_status";//设备状态
    static public final String GET_DEVICE_VERSION = ROOT + "AppDeviceV2/Instruction/get_device_version";//获取设备版本
    static public final String LOAD_47 = ROOT + "AppDeviceV2/package/load_package_47";//请求装配包47
    static public final String LOAD_17 = ROOT + "AppDeviceV2/package/load_package_17";//请求装配包17
    static public final String LOAD_18 = ROOT + "AppDeviceV2/package/load_package_18";//请求装配包18
    static public final String LOAD_122 = ROOT + "AppDeviceV2/package/load_package_122";//请求装配包122
    /**
     * Heartbeat, walk, heart, track and upgrade status all share the AppDeviceV2/Instruction
     * prefix with DEVICE_STATUS and GET_DEVICE_VERSION.
     */
    static public final String GET_DEVICE_HEARTBEAT = ROOT + "AppDeviceV2/Instruction/get_device_heartbeat";//设备心跳
    static public final String GET_DEVICE_WALK =  ROOT + "AppDeviceV2/Instruction/get_device_walk";//获取设备行走数据
    /**
     * Belongs to the package family even though it sits among the instruction paths; only the path
     * segment shows which family an entry is in.
     */
    static public final String LOAD_PACKAGE_822 =  ROOT + "AppDeviceV2/package/load_package_822";//请求装配包822
    static public final String GET_DEVICE_HEART_V2 =  ROOT + "AppDeviceV2/Instruction/get_device_heart";//当前是否正在运动
    static public final String GET_GUIJI =  ROOT + "AppDeviceV2/Instruction/get_guiji";//查询轨迹
    /**
     * Last endpoint. Adding another here is safe only if it uses a base declared above, since
     * static fields initialize in textual order.
     */
    static public final String UPGRADE_STATUS =  ROOT + "AppDeviceV2/Instruction/get_upgrade_status";//获取升级状态



}
