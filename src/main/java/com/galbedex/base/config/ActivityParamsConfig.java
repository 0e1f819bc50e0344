/*
 * Holds shared Intent extra key names and int request, result and type codes, grouped by screen in
 * nested classes. A sender and the receiving activity both refer to the same constant. Several
 * string values repeat within and across groups, such as "data", "smAskQuestionId",
 * "SmAskQuestionJson" and "replyid". Two constants with the same value name the same extra, so one
 * can overwrite the other in a single Intent or Bundle.
 */
package com.galbedex.base.config;

/**
 * activity跳转中参数传递中的静态属性
 */
public class ActivityParamsConfig {

    /**
     * 支付成功业，返回的状态码
     */
    public static final int INTENT_PAY_REQUEST = 10540;
    /**
     * Worked value: 10540 + 1 = 10541, so the success code always stays one above the request code
     * and never equals it.
     */
    public static final int INTENT_PAY_SUCCESS = INTENT_PAY_REQUEST + 1;

    /**
     * "sm_bundle" differs from PayView.EXTRA_NAME_BUNDLE ("bundle"), so a bundle stored under one
     * key is not found under the other.
     */
    public static final String INTENT_EXTRA_NAME_BUNDLE = "sm_bundle";

    /** 充值页面 */
    public static class PayView {
        public static final String EXTRA_NAME_JSON = "data";
        public static final String EXTRA_NAME_BUNDLE = "bundle";
        public static final String EXTRA_NAME_LIST = "list";
        public static final String DEPOSIT_TYPE_EXTRA_NAME = "deposit_type";
        public static final String BUQIAN_DATE_EXTRA_NAME = "buqian_date";
        public static final String IS_SUC_RECHARGE_EXTRA_NAME = "isSucRecharge";
        public static final String NEED_REFRESH_EXTRA_NAME = "needRefresh";

        /**
         * NORMAL (1) and FILL_CHECKIN (2) are distinct, so a receiver can branch on the recharge
         * type with a plain comparison.
         */
        public static final int NORMAL = 1;      //普通充值
        public static final int FILL_CHECKIN = 2; //补签充值

        /**
         * In decimal, RECHARGE_RESULT is 0x523 = 1315 and RECHARGE_SUCCESS is 0x522 = 1314. Both
         * are far from INTENT_PAY_REQUEST (10540), so these codes don't collide with it.
         */
        public static final int RECHARGE_RESULT = 0x523; //充值完成返回标识
        public static final int RECHARGE_SUCCESS = 0x522; //充值成功返回标识
    }

    /** 问答页面 */
    public static class QuesView {

        public static final String DATA_ASK_TYPE = "ask_type";
        /** BUNDLE key */
        public static final String DATA = "data";
        /** 快速提问Activity 参数名 */
        public static final String ASK_NAME = "ask_name";
        /**
         * ASK_UID sits beside ASK_NAME as a second quick-ask parameter key.
         */
        public static final String ASK_UID = "ask_uid";
        /** 问题详情如果是点击从网页点进去的，则用json */
        public static final String EXTRA_NAME_JSON = "SmAskQuestionJson";
        /** 问题详情如果是点击从消息中心或者首页点进去的，则用question id */
        public static final String EXTRA_NAME_QID = "smAskQuestionId";
        /**
         * The key value is "accepted", which matches none of the constant's name.
         */
        public static final String IS_ACCEPTED = "accepted";

        /**
         * SMASKQUESTIONID_EXTRA_NAME equals EXTRA_NAME_QID ("smAskQuestionId") and
         * SMASKQUESTIONJSON_EXTRA_NAME equals EXTRA_NAME_JSON ("SmAskQuestionJson"), so either
         * constant of each pair reads the same extra.
         */
        public static final String SMASKQUESTIONID_EXTRA_NAME = "smAskQuestionId";
        public static final String SMASKQUESTIONJSON_EXTRA_NAME = "SmAskQuestionJson";
        public static final String SMASKQUESTIONINDEX_EXTRA_NAME = "smAskQuestionIndex";
        /**
         * "replyid" is also InformationView.EXTRA_NAME_REPLY_CONTEN_ID, so the two constants
         * address one extra.
         */
        public static final String SMASKQUESTIONJSON_CONTENT = "replyid";

        public static final String FOOTER_TIP = "footer_tip";

        //远程加载标识
        public static final String FROM_WEB =  "from_web";
        public static final String POSITION =  "position";
    }

    /** 回复页面 */
    public static class ReplyView {

        /** BUNDLE中的提取的键值 */
        public static final String DATA = "data";
        /** 要回复的问题 参数名成 */
        public static final String ST_ID_EXTRA_NAME = "stId";
        /** 获取回复意图 参数名 */
        public static final String INTENT_TYPE_EXTRA_NAME = "intentType";
        /** 上个页面的用户的AAPPUSERID 参数名 */
        public static final String APP_USER_ID_EXTRA_NAME = "appUserId";
        /** 父文章或者评论Id */
        public static final String PARENTS_ID_EXTRA_NAME = "parentsId";
        /** 上个页面，用户昵称 */
        public static final String  USER_NAME_EXTRA_NAME = "userName";
        /** 上一页面数据 （编辑过的内容） */
        public static final String CONTENT_EXTRA_NAME = "content";

        /**
         * The value is "toappuser", which is a different key from APP_USER_ID_EXTRA_NAME
         * ("appUserId").
         */
        public static final String TOAPPUSER_EXTRA_NAME = "toappuser";
    }
    /** 分享页面 */
    public static class InformationView {

        /** BUNDLE中的提取的键值 */
        public static final String EXTRA_NAME_DATA = "data";
        /** 要分享时的参数名 */
        public static final String EXTRA_SOCAIL_DID = "did";
        /** 要回复的评论id */
        public static final String EXTRA_NAME_REPLY_CONTEN_ID = "replyid";
        /**要查看的文章id*/
        public static final String EXTRA_NAME_QID = "smAskQuestionId";
    }


    /** 配缘 */
    public static class QinceView {

        public static final String QINCE_MID_NAME = "qince_mid";
        public static final String QINCE_PAY_NAME = "qince_pay";
        /**
         * The value is the String "1", not an int, so it must be put and read as a string extra
         * and compared with equals.
         */
        public static final String QINCE_PAY_VALUE = "1";
        public static final String FROM = "from";
    }

    public static class ContactView {

        public static final String HOROSCOPE_DATA = "horoscope_data";
    }

    /** 消息列表 */
    public static class MessageView {

        /**
         * The key is the upper-case string "TYPE". The three message types use the values 0 to 2.
         */
        public static final String TYPE_NAME = "TYPE";
        public static final int TYPE_SYSTEM = 0;
        public static final int TYPE_MY_MESSAGE = 1;
        public static final int TYPE_HOROSCOPE = 2;
    }

    /** web view Activity需要的参数名称 */
    public static class WebView {

        /**
         * FROM and TO take int codes. FROM_PRAY and TO_INTEGERAL_MALL are both 2, which is
         * unambiguous only because they are read under different keys.
         */
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String FROM = "from";
        public static final String TO = "to";
        /** 祝愿 */
        public static final int FROM_PRAY = 2;
        /** 分享详情 */
        public static final int FROM_SHARE_OPEN = 3;
        /** 直接跳转到 积分商城 */
        public static final int TO_INTEGERAL_MALL = 2;
        /** 分享内容 */
        public static final String SHARE_CONTENT = "shareContent";
        /** 分享图片 */
        public static final String SHARE_IMAGE = "shareImage";
        /** 分享链接 */
        public static final String SHARE_URL = "shareUrl";
        /** 分享标题 */
        public static final String SHARE_TITLE = "shareTitle";
        /** 分享的类型 */
        public static final String SHARE_KIND = "shareKind";

    }

    /** 滑页主页 */
    public static class MainView {
        /**
         * These keys are not final, unlike the others. An assignment anywhere changes the key seen
         * by every later reader and writer.
         */
        public static String LOGIN = "login";
        public static String PAGE_1 = "page1";
        public static String PAGE_2 = "page2";
    }

    /** **根据出生日期进行的测算**开始测算，分享的跳转匹配标志 */
    public static class HoroscopeTest {

        public static final String DATA = "data";
        public static final String DATA_LIST = "data_list";
        public static final String EMPTY_RECODE = "is_empty_recode";
        public static final String INVITE_FRIEND_NAME = "invite_friend";
        public static final String INVITE_FRIEND_STATUS = "invite_status";
        public static final String INVITE_FRIEND_URL_NAME = "invite_history_url";

        /**
         * Status values for INVITE_FRIEND_STATUS are 1 for success and 0 for failure.
         */
        public static final int INVITE_FRIEND_SUCCESS = 1;
        public static final int INVITE_FRIEND_FAILED = 0;

        /**
         * The channel codes run from 0 to 3. INVITE_FRIEND_CONTACT shares the value 0 with
         * INVITE_FRIEND_FAILED, so compare a value only against its own group.
         */
        public static final int INVITE_FRIEND_CONTACT = 0;
        /**
         * 微信
         */
        public static final int INVITE_FRIEND_WECHAT = 1;
        /**
         *    QQ
         */
        public static final int INVITE_FRIEND_QQ = 2;
        /**
         *    微博
         */
        public static final int INVITE_FRIEND_WEIBO = 3;

    }

    /** **量天测试的支付详情 */
    public static class MorPayTest {
        public static final String DATA = "data";
        public static final String PAY_DATA = "pay_data";
    }

    /** **塔罗占卜的占卜的选择类型以及 免费测试和支付测试状态 */
    public static class PayTest {

        public static final String PAY_ID = "payid";
        public static final String DATA = "data";

        /**
         * The test modes 101 and 102 lie outside the type range 1 to 9, so a mode value can never
         * be mistaken for a type.
         */
        public static final int TEST_FREE = 101;
        public static final int TEST_PAY = 102;

        public static final int TYPE_CAUSE = 1;
        public static final int TYPE_FORTUNE = 2;
        public static final int TYPE_COMPANY_FENGSHUI = 3;
        public static final int TYPE_HOME_FENGSHUI = 4;
        public static final int TYPE_MARRAY = 5;
        public static final int TYPE_STADY = 6;
        public static final int TYPE_HEALTHY = 7;
        public static final int TYPE_MONEY = 8;
        public static final int TYPE_NAME_TEST = 9;

    }

    /** **星座资讯，星座预测页面的传递信息**开始测算，分享的跳转匹配标志 */
    public static class FunTest {

        /**
         * EXTRA_NAME_DATA is "data", the same key as the DATA constants in the other groups.
         */
        public static final String EXTRA_NAME_DATA = "data";

        public static final String FORTUNE_TYPE = "fortuneType";
        public static final String FORTUNE_TIME_TYPE = "fortuneTimeType";
        public static final String STARSIGN_TAROT_KIND_EXTRA_NAME = "kind";
        /**
         * STID_EXTRA_NAME ("stId") equals ReplyView.ST_ID_EXTRA_NAME, so both name the same extra.
         */
        public static final String STID_EXTRA_NAME = "stId";

        /**
         * The kind codes in this class (2, 4, 5 to 12) are all distinct and do not use 1 or 3. A
         * new code must avoid the values already taken.
         */
        public static final int ACTIVITY_GIFTBAG = 4;

        /** ===================== 星座内容测试========================== **/
        /* 星座资讯 */
        public static final int STARSIGN_INFORMATION = 2;
        /* 星座话题 */
        public static final int STARSIGN_TOPIC = 5;
        /* 星座爱情 */
        public static final int STARSIGN_LOVE = 6;
        /* 生肖运程 */
        public static final int ZODIAC_FORTUNE = 7;
        /* 十二星座预测 */
        public static final int STARSIGN_FORTUNE = 8;

        /** ===================== 塔罗占卜 ========================== **/
        /* 专家回答 */
        public static final int EXPERT_ANSWER = 9;
        /* 心理测试 */
        public static final int MENTAL_EXAM = 11;
        /* 塔罗占卜 */
        public static final int TAROT_DIVINATION = 10;
        /* 四大占卜 */
        public static final int FOUR_DIVINATION = 12;

    }

}
