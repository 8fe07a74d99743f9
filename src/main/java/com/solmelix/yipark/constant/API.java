/*
 * Holds the server base address and the relative path of each endpoint the app calls; callers
 * build a full URL by joining HOST with one of the URL_ constants. HOST is read from the system
 * property yipark.host when the class loads and falls back to a built-in default when that
 * property is unset.
 */
package com.solmelix.yipark.constant;

/**
 * 声明了所有的接口
 */

public class API {

    /**
     * 主机地址
     */
    public static final String HOST = System.getProperty("yipark.host", "https://api.parking.example/");
    /**
     * 多路径公共接口
     */
    private static String apiSps = "apisps/";
    /**
     * Every URL_ constant below starts with this segment, so HOST + URL_UPDATE_USER_INFO gives
     * HOST followed by apiyipark/yipark_server/user/updateUser. This field is not final, so the
     * URL_ strings are computed at class initialization rather than inlined as compile-time
     * constants. It must stay declared above them, or they become illegal forward references.
     */
    private static String apiYipark = "apiyipark/yipark_server/";

    /**
     * Paths have no leading slash, so HOST must end with one, as the default does; otherwise the
     * two parts run together.
     */
    public static final String URL_REPORT_ERROR_SINGLE_CAR = apiYipark + "singleCar/addAbnormalSingleCar";

    //    查询车牌绑定用户
    public static final String URL_FIND_CAR = apiYipark + "user/findCar";

    public static final String URL_POST_ADD_INVOICE = apiYipark + "invoice/addInvoice";

    /**
     * 支付接口
     */
    public static final String URL_GET_INVOICE_DETAIL = apiYipark + "invoice/getInvoice";
    public static final String URL_CREATE_ORDER = apiYipark + "pay/order";
    public static final String URL_PAY = apiYipark + "pay/payment";

    /**
     * 首页接口
     */
//    获取附近停车信息
    public static final String URL_SEARCH_STREETS = apiYipark + "street/getOneKilometerStreetList";
    /**
     * The spelling differs in case from the path above (Onekilometer vs OneKilometer). Each must
     * match its server route exactly, so do not normalize them.
     */
    public static final String URL_SEARCH_CAMERAS = apiYipark + "camera/getOnekilometerCameraList";

    /**
     * 用户中心
     */
    public static final String URL_GET_ALL_STREETS = apiYipark + "street/getAllStreetList";
    public static final String URL_GET_USER_DATA = apiYipark + "user/getUser";
    //    删除车牌号
    public static final String URL_DELETE_CAR = apiYipark + "user/deleteUserPlate";
    //    用户信息更新
    public static final String URL_UPDATE_USER_INFO = apiYipark + "user/updateUser";
    //    上传车牌号
    public static final String URL_USER_CAR_VERIFY = apiYipark + "user/addUserCarVerify";
    //    用户反馈
    public static final String URL_ADD_USER_COMPLAINTS = apiYipark + "user/addUserComplaints";

    /**
     * 找优惠
     */
    //    查询优惠停车券
    public static final String URL_GET_COUPON_LIST = apiYipark + "discountCard/getCouponList";
    //    获取路段优惠卡
    public static final String URL_GET_STREET_DISCOUNT_CARD = apiYipark + "discountCard/getStreetDiscountCard";
    //    获取用户总额
    public static final String URL_GET_USER_COST = apiYipark + "trade/getUserCost";
    //    领取停车券
    public static final String URL_GET_APPOINTMENT_COUPON = apiYipark + "discountCard/getTheCoupon";
    //    获取VIP停车券列表
    public static final String URL_GET_PLATEVIP_LIST = apiYipark + "discountCard/getUserCouponList";
    //    获取用户优惠卡列表
    public static final String URL_GET_USER_DISCOUNT_CARD = apiYipark + "discountCard/getUserDiscountList";

    /**
     * 停车逸景
     */
    public static final String URL_GET_SINGLE_DETAIL = apiYipark + "singleCar/getSingleCarInfo";
    public static final String URL_GET_USER_INVOICE = apiYipark + "invoice/getUserInvoice";
    public static final String URL_GET_SINGLE_CAR = apiYipark + "singleCar/getPlateParkingBillList";

    /**
     * 登陆注册
     */
    public static final String URL_PUT_RESET_PASSWORD = apiYipark + "user/resetPassword";
    public static final String URL_GET_CODE = apiYipark + "user/getValidCode";
    public static final String URL_REGISTER = apiYipark + "user/userSignUp";

    public static final String URL_POST_UPLOAD_FILES = apiYipark + "upload/uploadFiles";
    public static final String URL_GET_DISCOUNT_CARD_TIME = apiYipark + "discountCard/getDiscountCardTime";

    /**
     * 停车券
     */

    public static final String URL_POST_ADD_USER_DISCOUNT_CARD = apiYipark + "discountCard/addUserDiscountCard";
    public static final String URL_GET_PLATE_VIP = apiYipark + "discountCard/getPlateVip";
    public static final String URL_GET_DISCOUNT_CARD = apiYipark + "discountCard/getDiscountCard";

    public static final String URL_GET_KEEPER_DETAIL = apiYipark + "keeper/getKeeperDetail";
    /**
     * Like every path here, this is relative and only usable once joined to HOST.
     */
    public static final String URL_GET_CLIENT_VERSION = apiYipark + "version/getClientVersion";




}
