/*
 * Builds every server endpoint URL as a string constant when the class loads. The host comes from
 * a system property or a fixed fallback and is wrapped into an HTTPS base on port 18888. One path
 * is then appended per endpoint. The endpoints are grouped by server area: user, ascription,
 * appointment-record, cart, order, ad, commodity, shop-area, receipt-information, post, collect
 * and group calls. Callers only read these strings; nothing here sends a request.
 */
package com.galvotia.maternityonline_doctor.util;

public class ApiUriUtils {
    /**
     * System.getProperty returns the fallback literal when the property is unset. Because this is
     * a runtime call, IP and every constant built from it are not compile-time constants. They are
     * computed once when the class initializes, so a property set after that has no effect.
     */
    public static final String IP = System.getProperty("maternity.server.ip", "203.0.113.10");
    /**
     * Must stay after IP and before every endpoint, since static fields initialize in textual
     * order. The trailing slash lets each endpoint append a path with no leading slash, so LOGIN
     * becomes this base followed directly by v1/user/login.
     */
    public static final String MAIN_URL = "https://" + IP + ":18888/";
    public static final String LOGIN = MAIN_URL +"v1/user/login";
    public static final String REGISTER = MAIN_URL +"v1/user/signup";
    public static final String LOGOUT = MAIN_URL +"v1/user/logout";

    //更新和获取用户信息
    public static final String UPDATE_DETAIL = MAIN_URL +"v1/user/update-detail";
    public static final String GET_DETAIL = MAIN_URL +"v1/user/get-detail";

    public static final String GET_ASCRIPTION_LIST = MAIN_URL + "v1/ascription/get-list";
    public static final String GET_HOSPITAL_LIST = MAIN_URL + "v1/ascription/get-hospital-list";

    public static final String APPOINTMENT_RECORD_SEARCH = MAIN_URL + "v1/appointment-record/search";
    /**
     * This constant points at the get-doctor-list path rather than a bare record path.
     */
    public static final String APPOINTMENT_RECORD = MAIN_URL + "v1/appointment-record/get-doctor-list";
    public static final String APPOINTMENT_RECORD_ADD = MAIN_URL + "v1/appointment-record/add";
    public static final String APPOINTMENT_RECORD_CONFIRM = MAIN_URL + "v1/appointment-record/confirm";
    public static final String APPOINTMENT_RECORD_ABANDON = MAIN_URL + "v1/appointment-record/abandon";
    public static final String CANCEL_APPOINTMENT_RECORD = MAIN_URL + "v1/appointment-record/cancel";

    //购物车
    public static final String SHOP_CART_DEL = MAIN_URL + "v1/cart/del";
    public static final String SHOP_CART_UPDATE = MAIN_URL + "v1/cart/update";
    public static final String SHOP_CART_GET_DETAIL = MAIN_URL + "v1/cart/get-list";
    public static final String SHOP_CART_ADD = MAIN_URL + "v1/cart/add";

    //订单
    public static final String GET_CREATE_LIST = MAIN_URL + "v1/order/create";
    /**
     * GET_CREATE_LIST, this constant and GET_DEL_LIST target the order create, cancel and del
     * actions, whatever their _LIST suffix suggests.
     */
    public static final String GET_CANCEL_LIST = MAIN_URL + "v1/order/cancel";
    public static final String GET_ORDER_LIST = MAIN_URL + "v1/order/get-list";
    public static final String GET_DEL_LIST = MAIN_URL + "v1/order/del";
    public static final String GET_ORDER_SIGN = MAIN_URL + "v1/order/sign";
    public static final String WEIXIN_QUERY_ORDER = MAIN_URL + "v1/order/weixin-query-order";

    public static final String ADVERTISING_LIST = MAIN_URL + "v1/ad/get-list";
    public static final String GET_POINT_LIST = MAIN_URL + "v1/user/get-point-list";
    public static final String GET_HOT_COMMODITY = MAIN_URL + "v1/commodity/get-hot-commodity";
    public static final String COMMODITY_GET_META = MAIN_URL + "v1/commodity/get-meta";
    public static final String COMMODITY_GET_LIST = MAIN_URL + "v1/commodity/get-list";

    //查询获取区域列表
    public static final String GET_PROVINCES_LIST = MAIN_URL +"v1/shop-area/get-provinces-list";
    public static final String GET_DOWNTOWN_LIST = MAIN_URL +"v1/shop-area/get-downtown-list";

    //添加、修改、删除商品地址
    public static final String ADDRESS_GET_DETAIL = MAIN_URL +"v1/receipt-information/get-list";
    public static final String ADDRESS_ADD_DEFAULT = MAIN_URL +"v1/receipt-information/add";
    public static final String ADDRESS_UPDATE_DEFAULT = MAIN_URL +"v1/receipt-information/update";
    public static final String ADDRESS_DEL_DETAIL = MAIN_URL +"v1/receipt-information/del";
    public static final String ADDRESS_SET_DEFAULT = MAIN_URL +"v1/receipt-information/set-default";

    //查询商品详情、以及搜索查询商品列表
    public static final String COMMODITY_DETAIL = MAIN_URL +"v1/commodity/get-detail";
    public static final String COMMODITY_SEARCH = MAIN_URL +"v1/commodity/search-commodity";

    //查询文章列表、用过文章id查询文章详细信息，搜索查询文章列表
    public static final String GET_POST_LIST = MAIN_URL +"v1/post/get-list";
    public static final String GET_POST_DETAIL = MAIN_URL +"v1/post/get-detail";
    public static final String SEARCH_POST = MAIN_URL +"v1/post/search-post";

    //收藏
    public static final String COLLECT_LIST = MAIN_URL + "v1/collect/list";
    /**
     * COLLECT is the bare v1/collect path and COLLECT_LIST adds /list. Each is built from MAIN_URL
     * directly rather than from the other.
     */
    public static final String COLLECT = MAIN_URL + "v1/collect";



    //  修改密码
    public static final String GET_RESET_PASSWORD_CAPTCHA = MAIN_URL +"v1/user/get-reset-password-captcha";
    public static final String MOBILE_RESET_PASSWORD = MAIN_URL +"v1/user/mobile-reset-password";
    /**
     * The registration captcha uses get-captcha, separate from the get-reset-password-captcha path
     * used for password reset.
     */
    public static final String REGISTER_GET_CAPTCHA = MAIN_URL +"v1/user/get-captcha";

    //添加分组
    public static final String ADD_USER_TO_GROUP = MAIN_URL +"v1/user/add-user-to-group";
    public static final String GET_SEARCH_GROUP = MAIN_URL +"v1/user/search-group";
    public static final String UPDATE_GROUP_PORTRAIT = MAIN_URL + "v1/user/update-group-portrait";
    public static final String GET_DOCTOR_GROUP = MAIN_URL +"v1/user/get-doctor-group";
    public static final String GROUP_DETAILS= MAIN_URL +"v1/user/get-group-detail";
}
