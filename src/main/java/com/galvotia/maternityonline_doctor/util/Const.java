/*
 * Holds string keys and integer codes as public static final constants. Comments group them into
 * personal data, chat attributes and contact item names, account and connection states, action
 * names, and integer codes listed under fragment, home, shopping center and personal center. Every
 * value is a compile-time constant, so Java inlines it into the code that uses it. Changing a
 * value therefore means recompiling those callers, not just this class. The class has no methods
 * and holds no state.
 */
package com.galvotia.maternityonline_doctor.util;

public class Const {
    //个人信息
    public static final String UID = "uid";
    public static final String ISLOGIN = "isLogin";//是否登陆
    public static final String AUTH_KEY = "auth_key" ;//用户认证key
    public static final String PERSONAL_IMG = "personal_img";//用户头像
    public static final String PERSONAL_NAME = "personal_name";//用户真实姓名
    public static final String PERSONAL_SEX = "personal_sex";//用户用户性别
    public static final String PERSONAL_AGE = "personal_age";//用户用户年龄
    /**
     * The stored key is plain mobile, without the personal_ prefix most neighbours use, so readers
     * must go through this constant rather than a guessed key.
     */
    public static final String PERSONAL_MOBILE = "mobile";//用户电话
    public static final String PERSONAL_NOTE = "personal_note";//用户备注
    public static final String LAST_MENSTRUAL_PERIOD = "last_menstrual_period";//用户末次月经
    public static final String DAYS_MENSTRUAL_PERIOD = "days_menstrual_period";//用户月经周期天数
    public static final String DUE_DATE = "due_date";//用户预产期
    public static final String PERSONAL_HOSPITAL = "hospital";//医院
    /**
     * Hospital and department each have a name key and a separate _id key, so a name and its id
     * are stored and read independently.
     */
    public static final String PERSONAL_HOSPITAL_ID = "hospital_id";//医院
    public static final String PERSONAL_DEPARTMENT = "department";//科室
    public static final String PERSONAL_DEPARTMENT_ID = "department_id";//科室
    public static final String PERSONAL_JOB = "personal_job";//职务
    public static final String PERSONAL_INTEGRAL = "personal_integral";//用户积分
    public static final String PERSONAL_CITY_ID = "city_id";//用户市级
    public static final String PERSONAL_AREA_ID = "area_id";//用户区级
    /**
     * The group keys share the personal_group_no_ prefix, and each group attribute is kept under
     * its own key.
     */
    public static final String PERSONAL_GROUP_NO_ID = "personal_group_no_id";//群组ID
    public static final String PERSONAL_GROUP_NO_MEMBERSONLY = "personal_group_no_membersonly";//群组membersonly
    public static final String PERSONAL_GROUP_NO_OWNER = "personal_group_no_owner";//群主
    public static final String PERSONAL_GROUP_NO_AFFILIATIONS_COUNT = "personal_group_no_affiliations_count";//affiliations_count
    public static final String PERSONAL_GROUP_NO_NAME = "personal_group_no_name";//群组名
    public static final String PERSONAL_GROUP_NO_MEMBER = "personal_group_no_member";//群组成员
    public static final String PERSONAL_GROUP_NO_DESCRIPTION = "personal_group_no_description";//群组描述
    public static final String PERSONAL_GROUP_NO_PUBLIC = "personal_group_no_public";//public
    public static final String PERSONAL_GROUP_NO_MAXUSERS = "personal_group_no_maxusers";//maxusers
    public static final String PERSONAL_GROUP_NO_ALLOWINVITES = "personal_group_no_allowinvites";//allowinvites
    public static final String PERSONAL_APPOINTMENT_DATA = "appointment_data";
    public static final String PERSONAL_QRCODE = "personal_qrcode";

    public static final String WECHAT_SEND = "wechat_send";

    public static final String CHAT_ROBOT = "item_robots";

    /**
     * The two expression keys carry an em_ prefix while the call flags do not.
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";

    public final static String NEW_FRIENDS_USERNAME = "item_new_friends";
    public final static String GROUP_USERNAME = "item_groups";
    public final static String CHAT_ROOM = "item_chatroom";
    public final static String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    /**
     * Chat type codes 1 to 3 are distinct from each other and from all the larger codes further
     * down.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT="conflict";
    public static final String DISCONNECTED ="disconnected";

    /**
     * 通讯录
     */
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
   public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    //消息通知
    public static final String ISOPEN = "isopen";

    //购物车
    public static final String SHOPPINGCARTSIZE = "ShoppingCartSize";



    //fragment
    public static final int MESSAGE = 10003;
    /**
     * Every integer code in this group and the following groups is unique, so they can sit
     * together as case labels in one switch without clashes. Declaration order does not follow
     * numeric order; for example, HOME_CONSULT 1000204 comes before HOME_HEALTH 1000202.
     */
    public static final int MESSAGE_APPLY = 10004;
    public static final int SEARCH = 10102;
    public static final int REGISTER = 10006;

    //主页
    public static final int HOME_ADVERTISING_LIST = 10201;
    public static final int HOME_CONSULT = 1000204;
    public static final int HOME_HEALTH = 1000202;
    public static final int HOME_VIDEO = 1000203;
    public static final int HOME_SUBSCRIBE = 1000205;

    //购物中心
    public static final int STORE_ADVERTISING_LIST = 10401;
    /**
     * Store codes run from 1000402 to 1000406 in steps of one, after STORE_ADVERTISING_LIST 10401,
     * which has two fewer digits.
     */
    public static final int STORE_ORDER_LIST = 1000402;
    public static final int STORE_GOODS_DETAILS = 1000403;
    public static final int STORE_GOODS_SHOPPING_CART = 1000404;
    public static final int STORE_SELECT_ADDRESS = 1000405;
    public static final int STORE_ADD_ADDRESS = 1000406;

    //个人中心
    public static final int PERSONAL_ABOUT = 100501;
    /**
     * Personal codes run from 100501 to 100512, and PERSONAL_ACCOUNT 100503 is declared after
     * PERSONAL_SHOPPING_LIST 100504.
     */
    public static final int PERSONAL_EDIT_DATA = 100502;
    public static final int PERSONAL_SHOPPING_LIST = 100504;
    public static final int PERSONAL_ACCOUNT = 100503;
    public static final int PERSONAL_COLLECT = 100505;
    public static final int PERSONAL_PROGRESS = 100506;
    public static final int PERSONAL_EDIT_PASSWORD = 100507;
    public static final int PERSONAL_COUNT_INTEGRAL = 100508;
    public static final int PERSONAL_CHECK_INTEGRAL = 100509;
    public static final int PERSONAL_SET_VISIT_TIME = 100510;
    public static final int PERSONAL_VISIT = 100511;
    public static final int PERSONAL_DISCLAIMER = 100512;

    /**
     * The numbered collect codes 10551 to 10553 are five digits long and differ in value from
     * PERSONAL_COLLECT 100505.
     */
    public static final int PERSONAL_COLLECT1 = 10551;
    public static final int PERSONAL_COLLECT2 = 10552;
    public static final int PERSONAL_COLLECT3 = 10553;

    /**
     * Likewise has fewer digits than PERSONAL_PROGRESS 100506.
     */
    public static final int PERSONAL_PROGRESS_DETAILS = 10561;


    //主页
    public static final int MAIN_SET_DUE_DATE = 1000101;
}
