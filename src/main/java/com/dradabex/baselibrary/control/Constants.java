/*
 * Holds the server endpoint paths the app requests, grouped by feature: quick services and service
 * stations, index pictures, goods and categories, cart and orders, Alipay and WeChat payment,
 * points, login and registration, personal info and shipping addresses, version check and car-link
 * entries. Nearly all are relative paths under httpif/ with no scheme or host; API_LOGIN uses a
 * different _db/ prefix. API_POINTS_TOTAL and API_POINTS_TOTAL_POINTS hold the same path. The
 * action paths are final String literals, so the compiler inlines them into callers, and changing
 * one means recompiling every class that uses it.
 */
package com.dradabex.baselibrary.control;

/**
 * Has only static members, so nothing here needs an instance.
 */
public class Constants {
    // 头像上传服务上传图片
    public static final String API_UPLOAD_IMG_AVATAR = "httpif/upload/uploadImg";
    // 服务中心待审核提交
    public static final String API_SERVICE_STATION_ADD = "httpif/serviceStation/saveServiceStationAudit";
    //服务中心列表查询
    public static final String API_FIND_SERVICE_STATION_LIST = "httpif/serviceStation/findServiceStationList";
    //服务中心列表查询not login
    public static final String API_FIND_SERVICE_STATION_LIST_NO_LOGIN = "httpif/serviceStation/findServiceStationListNotLogin";
    //快捷服务列表查询not login
    public static final String API_FIND_SERVICE_INFO_LIST_NO_LOGIN = "httpif/objQuickService/getServiceInfoListForNotLogin";


    /**
     * From here to API_QUICK_SERVICE_CANCEL, every path shares the httpif/objQuickService/ prefix,
     * as does the not-logged-in service list above. A rename of that server controller touches
     * each of them.
     */
    public static final String API_QUICK_SERVICE_ADD = "httpif/objQuickService/add";
    //快捷服务列表查询
    public static final String API_QUICK_SERVICE_LIST = "httpif/objQuickService/getServiceInfoListForBuyer";
    //卖家
    public static final String API_QUICK_SERVICE_SELLER_LIST = "httpif/objQuickService/getServiceInfoListForSeller";
    //查询记录
    public static final String API_RECORD_INFO_LIST_FOR_BUYER = "httpif/objQuickService/getRecordInfoListForBuyer";
    /**
     * Seller counterpart of the buyer record path above. The pair differ only in the
     * ForBuyer/ForSeller suffix, like the two service list paths before them.
     */
    public static final String API_RECORD_INFO_LIST_FOR_SELLER = "httpif/objQuickService/getRecordInfoListForSeller";
    //查询状态
    public static final String API_QUICK_SERVICE_GET_STATUS = "httpif/objQuickService/getStatus";

    //开始，领取
    public static final String API_QUICK_SERVICE_TAKE = "httpif/objQuickService/takeQuickService";
    //支付线上
    public static final String API_QUICK_SERVICE_PAY_ONLINE = "httpif/objQuickService/payOnline";
    //支付线下
    public static final String API_QUICK_SERVICE_PAY_OFFLINE = "httpif/objQuickService/payOffline";
    //支付服务
    public static final String API_QUICK_SERVICE_PAY_SERVICE = "httpif/objQuickService/payQuickService";
    //评价
    public static final String API_QUICK_SERVICE_EVALUATE = "httpif/objQuickService/evaluateQuickService";
    //取消
    public static final String API_QUICK_SERVICE_CANCEL = "httpif/objQuickService/cancelQuickService";

    //首页图片
    public static final String API_PRODUCT_GET_INDEX_PIC = "httpif/product/getIndexPicture";
    /**
     * Index pictures come in a general form and a BaoPin form, and the BaoPin form also has a
     * NotLogin variant on the next line.
     */
    public static final String API_PRODUCT_GET_INDEX_PIC_BAOPIN = "httpif/product/getBaoPinIndexPicture";
    public static final String API_GET_NOLOGIN_INDEX_PIC_BAOPIN = "httpif/product/getBaoPinIndexPictureNotLogin";
    /**
     * Not-logged-in counterpart of API_GOODS_LIST below. The two paths differ only by the NotLogin
     * suffix.
     */
    public static final String API_GET_NOLOGIN_GOODS_LIST = "httpif/goods/goodsListNotLogin";

    //查询全部品类
    public static final String API_GOODS_CATEGORY = "httpif/goodsCategory/getGoodsCategory";
    //查询推荐品类
    public static final String API_GOODS_HOT_CATEGORY = "httpif/goodsCategory/getHotCategory";
    //查询商品
    public static final String API_GOODS_LIST = "httpif/goods/goodsList";
    //商品详情
    public static final String API_GOODS_DETAIL = "httpif/goods/goodsDetail";
    //单件下单
    public static final String API_ORDER_SINGLE_ORDER = "httpif/orders/singleOrder";
    //查询全部分类
    public static final String API_PRODUCT_CATEGORY = "httpif/productCategory/getProductCategory";
    //查询分类商品
    public static final String API_PRODUCT_CATEGORY_PRODUCT = "httpif/productCategory/getProduct";


    //加入购物车
    public static final String API_ORDER_ADD_CART = "httpif/orders/addCart";
    //变更购物车
    public static final String API_CART_CHANGE = "httpif/orders/changeCart";
    //购物车下单
    public static final String API_CART_ORDER = "httpif/orders/cartOrder";

    //支付宝支付
    public static final String API_PAY_ALI = "httpif/aliPay/aliPayRequest";
    //微信
    public static final String API_PAY_WX = "httpif/wxPay/wxPayRequest";
    //获取购物车商品总数
    public static final String API_ORDER_TOTAL_PRODUCT_COUNT = "httpif/orders/getCartCount";
    //查询订单列表 getOrderList
    public static final String API_ORDER_GET_ORDER_LIST = "httpif/orders/getOrderList";
    //获取订单详情
    public static final String API_ORDER_DETAIL = "httpif/orders/orderDetail";
    //取消订单  refund
    public static final String API_ORDER_REFUND = "httpif/orders/refund";
    //确认收货 changeOrder
    public static final String API_ORDER_CHANGE_ORDER = "httpif/orders/changeOrder";


    //查询总积分
    public static final String API_POINTS_TOTAL = "httpif/points/getTotalPoints";
    //查询总提成
    public static final String API_TICHENG_TOTAL = "httpif/points/getTotalPiecewage";
    //兑换积分 pointsToMoney
    public static final String API_PERSONAL_INFO_POINTS_TO_MONEY = "httpif/points/pointsToMoney";

    //===============用户信息==================
    //检查验证码 checkCode
    public static final String API_LOGIN_CHECKCODE = "httpif/appUser/checkCode";
    //重置密码 resetPassword
    public static final String API_LOGIN_RESET_PWD = "httpif/appUser/resetPassword";
    //发送验证码 sendCode
    public static final String API_LOGIN_SEND_CODE = "httpif/appUser/sendCode";
    //快捷登录 quickLoad
    public static final String API_LOGIN_QUICK = "httpif/appUser/quickLoad";
    //用户名密码登录 userLoad
    public static final String API_LOGIN_PWD = "httpif/appUser/userLoad";

    //注册
    public static final String API_REGISTER = "httpif/appUser/addUser";
    //推送 editClientId
    public static final String API_EDIT_CLIENTID = "httpif/appUser/editClientId";
    //上传头像 uploadPic
    public static final String API_UPLOAD_PIC = "httpif/upload/uploadPic";
    //获取用户信息(首页) getUserInfo
    public static final String API_LOGIN_GET_USER_INFO = "httpif/appUser/getInfo";
    //删除头像 deletePic
    public static final String API_UPLOAD_DELETE_PIC = "httpif/upload/deletePic";
    //数据库登录
    public static final String API_LOGIN = "_db/arango_gpro/my/gpro/account";



    //===============个人信息，地址列表, 设置收货地址获取收货地址==================
    //更换手机号 editPhone
    public static final String API_PERSONAL_INFO_EDIT_PHONE = "httpif/personalInfo/editPhone";
    //编辑头像 editAvatar
    public static final String API_PERSONAL_INFO_EDIT_AVATAR = "httpif/personalInfo/editAvatar";
    //编辑用户名 editUserName
    public static final String API_PERSONAL_INFO_EDIT_USERNAME = "httpif/personalInfo/editUserName";
    //编辑信息 editAccount
    public static final String API_PERSONAL_INFO_EDIT_ACCOUNT = "httpif/personalInfo/editAccount";
    //修改分享
    public static final String API_PERSONAL_INFO_EDIT_SHARE = "httpif/personalInfo/editShare";


    //编辑密码（修改密码） editPwdM
    public static final String API_PERSONAL_INFO_EDIT_PWD_BY_CODE = "httpif/personalInfo/editPwdM";

    //修改密码，输入旧密码 editPwdO
    public static final String API_PERSONAL_INFO_EDIT_PWD_BY_OLD_PWD = "httpif/personalInfo/editPwdO";
    //获取收货地址列表 getAddressList
    public static final String API_ADDRESS_LIST = "httpif/shippingAddress/getAddressList";
    //获取默认收货地址 getDefaultAddress
    public static final String API_ADDRESS_DEFAULT = "httpif/shippingAddress/getDefaultAddress";
    //收货地址切换 setDefaultAddress
    public static final String API_PERSONAL_INFO_SET_DEFAULT_ADDRESS = "httpif/shippingAddress/setDefaultAddress";

    /**
     * Unlike the surrounding relative paths, this carries its own scheme and host.
     */
    public static final String URL_PROTOCOL = "http://protocol.example/aboutus/protocol";

    //添加收货地址 addAddress
    public static final String API_PERSONAL_INFO_ADD_ADDRESS = "httpif/shippingAddress/addAddress";
    //删除收货地址 deleteAddress
    public static final String API_PERSONAL_INFO_DELETE_DEFAULT_ADDRESS = "httpif/shippingAddress/deleteAddress";
    //编辑地址 editAddress
    public static final String API_PERSONAL_INFO_EDIT_DEFAULT_ADDRESS = "httpif/shippingAddress/editAddress";
    //查询总积分
    public static final String API_POINTS_TOTAL_POINTS = "httpif/points/getTotalPoints";
    //版本更新
    public static final String API_VERSION_CHECK_UPDATE = "httpif/comm/appVersion/checkUpdate";



    //车辆网 活动列表
    public static final String API_CARLINK_GET_LIST= "httpif/carLink/findCarLinkList";
    //车辆网 车辆网活动的详情
    public static final String API_CARLINK_DETAIL_BY_ID= "httpif/carLink/findCarLinkById";
    //车辆网 添加信息
    public static final String API_CARLINK_ADD= "httpif/carLink/addCarLink";
    //车辆网 编辑信息
    public static final String API_CARLINK_EDIT= "httpif/carLink/editCarLink";
    //车辆网 删除信息
    public static final String API_CARLINK_DELETE= "httpif/carLink/deleteCarLinkById";

    /**
     * Not final, unlike the paths above, so it can be reassigned at runtime, and readers see the
     * current value rather than an inlined copy.
     */
    public static  String HOST_PIC = "https://203.0.113.10"; //图片地址

    /**
     * Adds the /lp-app path to the same host that HOST_PIC and HOST_DOWNLOAD use. Each is a
     * separate string, so moving the app to another server means updating all three.
     */
    public static  String HOST = "https://203.0.113.10/lp-app";
    /**
     * A full address of a single APK file, not a base to append paths to.
     */
    public static  String HOST_DOWNLOAD = "https://203.0.113.10/appDown/appleipai.apk";
}
