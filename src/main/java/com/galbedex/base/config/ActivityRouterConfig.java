/*
 * Holds the route addresses as plain String constants, with no state and no methods. SM_SCHEME is
 * a final String set from a literal, so every address here is a compile-time constant. Java
 * inlines such constants into each class that reads them, so a change to the scheme or to a path
 * reaches those classes only once they are recompiled. Seven of the addresses are leading parts of
 * others, so matching a link needs its whole path before '?'.
 */
package com.galbedex.base.config;

/**
 * activity跳转的路由地址。
 * 每个地址都以 BaseConfig.SM_SCHEME 开头，所以服务端下发的同一 scheme 链接（例如 banner 的 weburi）
 * 可以直接交给 ActivityRouter 在应用内打开；参数以 "?key=value" 的形式跟在地址后面。
 * 各地址互不包含，ActivityRouter 用 contains 判断 ACTIVITY_LIVE_CHARROOM。
 */
public class ActivityRouterConfig {

    public static final String ACTIVITY_ABOUT_US = BaseConfig.SM_SCHEME + "about_us";
    public static final String ACTIVITY_ADD_ACCOUNT = BaseConfig.SM_SCHEME + "add_account";
    public static final String ACTIVITY_BINDPHONE = BaseConfig.SM_SCHEME + "bindphone";
    public static final String ACTIVITY_CHECK_GOLD = BaseConfig.SM_SCHEME + "check_gold";
    public static final String ACTIVITY_CONTACTS = BaseConfig.SM_SCHEME + "contacts";
    public static final String ACTIVITY_DOWNLOAD_TASK = BaseConfig.SM_SCHEME + "download_task";
    public static final String ACTIVITY_EMAIL = BaseConfig.SM_SCHEME + "email";
    public static final String ACTIVITY_EVALUTAION = BaseConfig.SM_SCHEME + "evalutaion";
    public static final String ACTIVITY_FANS = BaseConfig.SM_SCHEME + "fans";
    public static final String ACTIVITY_GOLD_LIST = BaseConfig.SM_SCHEME + "gold_list";
    public static final String ACTIVITY_IMAGE_PAGE = BaseConfig.SM_SCHEME + "image_page";
    public static final String ACTIVITY_IMAGE_SHOWER = BaseConfig.SM_SCHEME + "image_shower";
    public static final String ACTIVITY_IM_CONVERSATION = BaseConfig.SM_SCHEME + "im_conversation";
    public static final String ACTIVITY_IM_LIST = BaseConfig.SM_SCHEME + "im_list";
    public static final String ACTIVITY_INFORMAITION = BaseConfig.SM_SCHEME + "informaition";
    public static final String ACTIVITY_INTEGRAL_HISTORY = BaseConfig.SM_SCHEME + "integral_history";
    public static final String ACTIVITY_INTRODUCTION = BaseConfig.SM_SCHEME + "introduction";
    public static final String ACTIVITY_LIVE_APPOINTMENT = BaseConfig.SM_SCHEME + "live_appointment";
    public static final String ACTIVITY_LIVE_BROAD = BaseConfig.SM_SCHEME + "live_broad";
    public static final String ACTIVITY_LIVE_CHARROOM = BaseConfig.SM_SCHEME + "live_charroom";
    public static final String ACTIVITY_LIVE_MORE = BaseConfig.SM_SCHEME + "live_more";
    public static final String ACTIVITY_LIVE_MY_APPOINTMENT = BaseConfig.SM_SCHEME + "live_my_appointment";
    public static final String ACTIVITY_LIVE_My_FOLLOW = BaseConfig.SM_SCHEME + "live_my_follow";
    public static final String ACTIVITY_LIVE_RECOMMENDED = BaseConfig.SM_SCHEME + "live_recommended";
    public static final String ACTIVITY_LOGIN_MAIN = BaseConfig.SM_SCHEME + "login_main";
    public static final String ACTIVITY_LOGIN_PHONE = BaseConfig.SM_SCHEME + "login_phone";
    public static final String ACTIVITY_MASTER_SETTING = BaseConfig.SM_SCHEME + "master_setting";
    public static final String ACTIVITY_MENTION = BaseConfig.SM_SCHEME + "mention";
    public static final String ACTIVITY_MENTION_RECORD = BaseConfig.SM_SCHEME + "mention_record";
    public static final String ACTIVITY_ME_EARN_MONEY = BaseConfig.SM_SCHEME + "me_earn_money";
    public static final String ACTIVITY_ME_EARN_MONEY_DEPOSIT = BaseConfig.SM_SCHEME + "me_earn_money_deposit";
    public static final String ACTIVITY_ME_EARN_MONEY_HISTORY = BaseConfig.SM_SCHEME + "me_earn_money_history";
    public static final String ACTIVITY_ME_EARN_MONEY_RANK = BaseConfig.SM_SCHEME + "me_earn_money_rank";
    public static final String ACTIVITY_ME_EARN_MONEY_SHARE = BaseConfig.SM_SCHEME + "me_earn_money_share";
    public static final String ACTIVITY_ME_MY_GLOBAL_MESSAGE = BaseConfig.SM_SCHEME + "me_my_global_message";
    public static final String ACTIVITY_MORE_PAY_TEST = BaseConfig.SM_SCHEME + "more_pay_test";
    public static final String ACTIVITY_MY_DRAFTBOX = BaseConfig.SM_SCHEME + "my_draftbox";
    public static final String ACTIVITY_MY_FAVORITE = BaseConfig.SM_SCHEME + "my_favorite";
    public static final String ACTIVITY_MY_FOOTER = BaseConfig.SM_SCHEME + "my_footer";
    public static final String ACTIVITY_MY_PRATFORM_MESSAGE = BaseConfig.SM_SCHEME + "my_pratform_message";
    public static final String ACTIVITY_MY_PUBLIC = BaseConfig.SM_SCHEME + "my_public";
    public static final String ACTIVITY_MY_PUBLIC_RECORD = BaseConfig.SM_SCHEME + "my_public_record";
    public static final String ACTIVITY_MY_REPLY = BaseConfig.SM_SCHEME + "my_reply";
    public static final String ACTIVITY_MY_RUCK = BaseConfig.SM_SCHEME + "my_ruck";
    public static final String ACTIVITY_MY_SOCIAL = BaseConfig.SM_SCHEME + "my_social";
    public static final String ACTIVITY_NICKNAME = BaseConfig.SM_SCHEME + "nickname";
    public static final String ACTIVITY_NOTE = BaseConfig.SM_SCHEME + "note";
    public static final String ACTIVITY_PDF = BaseConfig.SM_SCHEME + "pdf";
    public static final String ACTIVITY_PHONE_FIND_REGISTER = BaseConfig.SM_SCHEME + "phone_find_register";
    /**
     * None of the four qince_ addresses is a prefix of another, so each can be matched by its
     * leading text alone.
     */
    public static final String ACTIVITY_QINCE_DETAIL = BaseConfig.SM_SCHEME + "qince_detail";
    public static final String ACTIVITY_QINCE_MASTER_CHAT = BaseConfig.SM_SCHEME + "qince_master_chat";
    public static final String ACTIVITY_QINCE_MY_SERVICE = BaseConfig.SM_SCHEME + "qince_my_service";
    public static final String ACTIVITY_QINCE_ORDERS = BaseConfig.SM_SCHEME + "qince_orders";
    public static final String ACTIVITY_QNT_HOROSCOPE_EDIT = BaseConfig.SM_SCHEME + "qnt_horoscope_edit";
    public static final String ACTIVITY_QNT_HOROSCOPE_FRIEND = BaseConfig.SM_SCHEME + "qnt_horoscope_friend";
    public static final String ACTIVITY_QNT_HOROSCOPE_HISTORY = BaseConfig.SM_SCHEME + "qnt_horoscope_history";
    public static final String ACTIVITY_QNT_HOROSCOPE_RECODE = BaseConfig.SM_SCHEME + "qnt_horoscope_recode";
    public static final String ACTIVITY_QUES_ASK = BaseConfig.SM_SCHEME + "ques_ask";
    public static final String ACTIVITY_QUES_ASK_TYPE = BaseConfig.SM_SCHEME + "ques_ask_type";
    public static final String ACTIVITY_QUES_DETAIL = BaseConfig.SM_SCHEME + "ques_detail";
    public static final String ACTIVITY_QUES_LIST = BaseConfig.SM_SCHEME + "ques_list";
    public static final String ACTIVITY_REA_POCKET = BaseConfig.SM_SCHEME + "rea_pocket";
    public static final String ACTIVITY_REPLY = BaseConfig.SM_SCHEME + "reply";
    public static final String ACTIVITY_SEARCH = BaseConfig.SM_SCHEME + "search";
    public static final String ACTIVITY_SESSION_DETAIL = BaseConfig.SM_SCHEME + "session_detail";
    public static final String ACTIVITY_SESSION_MY = BaseConfig.SM_SCHEME + "session_my";
    public static final String ACTIVITY_SESSION_MY_COLLECT = BaseConfig.SM_SCHEME + "session_my_collect";
    public static final String ACTIVITY_SESSION_REPLY = BaseConfig.SM_SCHEME + "session_reply";
    public static final String ACTIVITY_SESSION_REPLY_LIST = BaseConfig.SM_SCHEME + "session_reply_list";
    public static final String ACTIVITY_SETTING = BaseConfig.SM_SCHEME + "setting";
    public static final String ACTIVITY_SETTING_FLOAT = BaseConfig.SM_SCHEME + "setting_float";
    public static final String ACTIVITY_SETTING_IMAGE = BaseConfig.SM_SCHEME + "setting_image";
    public static final String ACTIVITY_SOCIAL_ADD = BaseConfig.SM_SCHEME + "social_add";
    public static final String ACTIVITY_SOCIAL_DETAIL = BaseConfig.SM_SCHEME + "social_detail";
    public static final String ACTIVITY_SOCIAL_TOPPIC_DETAIL = BaseConfig.SM_SCHEME + "social_toppic_detail";
    public static final String ACTIVITY_SOCIAL_TOPPIC_LIST = BaseConfig.SM_SCHEME + "social_toppic_list";
    public static final String ACTIVITY_TEST_DETAIL = BaseConfig.SM_SCHEME + "test_detail";
    public static final String ACTIVITY_TEST_FREE_INPUT = BaseConfig.SM_SCHEME + "test_free_input";
    public static final String ACTIVITY_TEST_FREE_MORE = BaseConfig.SM_SCHEME + "test_free_more";
    public static final String ACTIVITY_TEST_FREE_RESULT = BaseConfig.SM_SCHEME + "test_free_result";
    public static final String ACTIVITY_TEST_PAY_HISTORY = BaseConfig.SM_SCHEME + "test_pay_history";
    public static final String ACTIVITY_TEST_PAY_INPUT = BaseConfig.SM_SCHEME + "test_pay_input";
    public static final String ACTIVITY_TEST_PAY_RESULT = BaseConfig.SM_SCHEME + "test_pay_result";
    public static final String ACTIVITY_TEST_RING_DETAIL = BaseConfig.SM_SCHEME + "test_ring_detail";
    public static final String ACTIVITY_USER_BANNER = BaseConfig.SM_SCHEME + "user_banner";
    public static final String ACTIVITY_USER_DATA = BaseConfig.SM_SCHEME + "user_data";
    public static final String ACTIVITY_USER_INFO = BaseConfig.SM_SCHEME + "user_info";
    public static final String ACTIVITY_USER_LIVE_INFO = BaseConfig.SM_SCHEME + "user_live_info";
    public static final String ACTIVIT_VIDEO_DETAIL = BaseConfig.SM_SCHEME + "video_detail";
    public static final String APPLY_TO_MASTER_ACTIVITY = BaseConfig.SM_SCHEME + "apply_to_master";
    public static final String DAILY_ALMANAC_ACTIVITY = BaseConfig.SM_SCHEME + "daily_almanac";
    public static final String MAIN_FRAGMENT_ACTIVITY = BaseConfig.SM_SCHEME + "main_fragment";
    public static final String SIGN_IN_ACTIVITY = BaseConfig.SM_SCHEME + "sign_in";
    public static final String WEBVIEW_ACTIVITY = BaseConfig.SM_SCHEME + "webview";
    public static final String WELCOME_ACTIVITY = BaseConfig.SM_SCHEME + "welcome";
}
