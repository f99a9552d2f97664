/*
 * Defines the numeric and string codes shared across the server. They cover start modes,
 * registration and login results, skin stylesheet paths with browser markers, account states, sort
 * keys, date patterns, synchronized bean field types, flow and voucher identifiers and message
 * categories. E3Server.initHibernate switches on the start mode codes to pick which session
 * factories to build. Most values are compared by equality, so each code must stay distinct from
 * the others in its own group.
 */
package com.e3;

/**
 * 常量
 *
 */
public class Constants {

    /**
     * 小型模式
     **/
    public static final int E3_STARTMODE_MINI = 1;
    /**
     * 标准模式
     **/
    public static final int E3_STARTMODE_STANDARD = 2;
    /**
     * 集团运营模式(BOP模式)
     **/
    public static final int E3_STARTMODE_BOP = 3;


    /* 注册信息相关－use：注册器 */
    /**
     * 未注册
     **/
    public static final int REGIST_NONE = 0;
    /**
     * 免费
     **/
    public static final int REGIST_FREE = 1;
    /**
     * 正式
     **/
    public static final int REGIST_FORMAL = 2;
    /**
     * 无人数限制
     **/
    public static int USER_COUNT_NOLIMIT = -1;

    /* 登陆结果相关-use:登录器 */
    public static final int LOGON_TYPE_NORMAL = 1;        // 登陆正常
    /**
     * Codes 2 to 4 extend the normal result above, so a caller can tell an expired login, a
     * server-filtered one and one that needs no counter apart from success.
     */
    public static final int LOGON_TYPE_OVERTIME = 2;    // 超期
    public static final int LOGON_TYPE_DUPLICATE = 3;    // 信息被服务端过滤

    public static final int LOGON_TYPE_NOTNEED = 4;    // 不需要登录计数器


    /**
     * This group reuses the numbers 1 to 3 from the login result group with different meanings.
     * For example, 1 is a failure here but normal above, so a code must be read together with the
     * group it came from.
     */
    public static final int SPARKLOGON_TYPE_FAIL = 1; // 用户登陆失败

    public static final int SPARKLOGON_TYPE_FIRST = 2; // 用户第一次登陆

    public static final int SPARKLOGON_TYPE_NORMAL = 3; // 用户登陆正常

    // 皮肤相关

    public static final int TOPIC_TYPE_DEFAULT = 1;    //默认皮肤

    /**
     * Skin type codes are 1 and 2; only TOPIC_TYPE_DEFAULT has stylesheet paths defined below.
     */
    public static final int TOPIC_TYPE_WIN7 = 2;        //默认皮肤 aero

    /**
     * These paths are relative, with no leading slash, and all sit in one skin folder. There is
     * one file per browser family, matching the markers declared after them.
     */
    public static final String TOPIC_TYPE_DEFAULT_MAIN_CSS = "images/skin/default/main.css";			//默认群组
    public static final String TOPIC_TYPE_DEFAULT_IE7_CSS = "images/skin/default/default_ie7.css";			//群组IE7
    public static final String TOPIC_TYPE_DEFAULT_IE8_CSS = "images/skin/default/default_ie8.css"; 		//群组IE8
    public static final String TOPIC_TYPE_DEFAULT_IE9PLUS_CSS = "images/skin/default/default_ie9plus.css";		//群组IE9
    public static final String TOPIC_TYPE_DEFAULT_360_CSS = "images/skin/default/default_360.css";		//群组360
    public static final String TOPIC_TYPE_DEFAULT_360EE_CSS = "images/skin/default/default_360ee.css";  //群组360ee
    public static final String TOPIC_TYPE_DEFAULT_WEBKIT_CSS = "images/skin/default/default_webkit.css"; //群组CHROME/SAFARI


    /**
     * These are substrings to look for in a browser's identification text. The entry commented as
     * IE11 uses a different token form from the MSIE entries, so a test for the MSIE prefix alone
     * would not match it.
     */
    public static final String BROWSER_IE7 = "MSIE 7.0";		//IE7
    public static final String BROWSER_IE8 = "MSIE 8.0";		//IE8
    public static final String BROWSER_IE9 = "MSIE 9.0";		//IE9
    public static final String BROWSER_IE10 = "MSIE 10.0";		//IE10
    public static final String BROWSER_IE11 = "Trident/7.0";		//IE11
    public static final String BROWSER_360 = "360SE";			//360浏览器
    public static final String BROWSER_CHROME = "Chrome";			//谷歌
    public static final String BROWSER_SAFARI = "Safari";			//苹果

    /**
     * Unlike the entries above, these two markers are kept apart by a blank line and name an
     * engine or mode rather than a single version.
     */
    public static final String BROWSER_360EE = "360EE";        //360ee 极速模式 webkit
    public static final String BROWSER_WEBKIT = "WEBKIT";       //WEBKIT内核

    /**
     * user account state
     */
    public static final int ACCOUNT_STATE_ACTIVE = 1;
    /**
     * Account states are 1 for active and 2 for forbidden; any other stored value is neither.
     */
    public static final int ACCOUNT_STATE_FORBIDDEN = 2;

    /**
     * PageComponent position
     */
    public static final int PAGECOMPONENT_POSITION_LEFT = 1;
    /**
     * Page component positions are 1 for left and 2 for right.
     */
    public static final int PAGECOMPONENT_POSITION_RIGHT = 2;

    /**
     * These are lower-case direction keywords meant to be appended to an SQL ordering clause.
     */
    public static final String SQL_SORT_ASC = "asc";
    public static final String SQL_SORT_DESC = "desc";


    /**
     * 支持的格式化时间格式
     */
    public final static String[] simpleDateFormate = {
            "yyyy-MM-dd",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss.s",
            "HH:mm:ss",
            "yyyy/M/d HH:mm"
    };


    /**
     * 同步Bean字段类型 String
     **/
    public static final int SYNBEAN_STRING = 1;
    /**
     * 同步Bean字段类型 Integer
     **/
    public static final int SYNBEAN_INTEGER = 2;
    /**
     * 同步Bean字段类型 Float
     **/
    public static final int SYNBEAN_FLOAT = 3;
    /**
     * 同步Bean字段类型 Date
     **/
    public static final int SYNBEAN_DATE = 4;
    /**
     * 同步Bean字段类型 Boolean
     **/
    public static final int SYNBEAN_BOOLEAN = 5;
    /**
     * 同步Bean字段类型 Long
     **/
    public static final int SYNBEAN_LONG = 6;
    /**
     * 同步Bean字段类型 List
     **/
    public static final int SYNBEAN_LIST = 7;
    /**
     * 同步Bean字段类型 Set
     **/
    public static final int SYNBEAN_SET = 8;


    /**
     * HTTP KEEPALIVE 参数名
     */
    public static final String KEEPALIVE = "keepalive";

    /**
     * Bean kinds are 1 for a common bean and 2 for a dynamic one.
     */
    public static final int BEANTYPE_COMMON = 1;
    public static final int BEANTYPE_DYNA = 2;


    /** 格式化类型常量 **/
    /**
     * 格式转换类型：人员ID->人员姓名
     **/
    public static final String FORMAT_USERNAME = "username";
    /**
     * 格式转换类型：单位ID->单位姓名
     **/
    public static final String FORMAT_UNITNAME = "unitname";

    /**
     * 客户端导航
     **/
    public static final String NAVIGATE_REALOAD = "reload";
    /**
     * This value and NAVIGATE_REALOAD are plain keywords that tell the client how to navigate.
     */
    public static final String NAVIGATE_HISTORY = "history";
    /**
     * 流程类型 -- 来自于未到达(流程分发-未到达)
     **/
    public static final String FLOW_TYPE_FROM = "1";
    /**
     * T6接口标识
     **/
    public static final String FLOW_TYPE_T6 = "4";

    /**
     * T6接口标识
     **/
    public static final String FLOW_TYPE_EXTEND = "5";
    /**
     * T6接口标识
     **/
    public static final String T6_FLOW_TYPE_PURCHASE = "T6PURCHASEFLOW";
    /**
     * T6接口标识
     **/
    public static final String T6_FLOW_TYPE_MAKE = "T6MAKEFLOW";
    /**
     * T6单据类型
     **/
    public static final String T6_VOUCHER_MODULE = "1111-4d76-45e7-9d20-7f8406b4c11f";
    /**
     * Each module identifier is an opaque fixed string that is matched whole. The T6_ORDER_TYPE
     * codes below follow the same voucher, sale, qusale and puvoucher order.
     */
    public static final String T6_SALE_MODULE = "2222-4d76-45e7-9d20-7f8406b4c1af";
    public static final String T6_QUSALE_MODULE = "3333-4d76-45e7-9d20-7f8406b4c11f";
    public static final String T6_PUVOUCHER_MODULE = "4444-4d76-45e7-9d20-7f8406b4c1af";

    /**
     * These are boxed Integer constants, so compare them with equals rather than ==. Values 1 to 4
     * line up with the four module identifiers above.
     */
    public static final Integer T6_ORDER_TYPE_VOUCHER = 1;
    public static final Integer T6_ORDER_TYPE_SALE = 2;
    public static final Integer T6_ORDER_TYPE_QUSALE = 3;
    public static final Integer T6_ORDER_TYPE_PUVOUCHER = 4;

    /***********消息分类类型***************************************/
    /* 流程相关 */
    public static final String ATTENTION_NEWFLOW = "1"; /* 新文件提醒      				*/
    /**
     * Message category codes are strings assigned per feature rather than in declaration order.
     * For example, 25 sits in the flow group while 4 starts the mail group. The numbers 21, 22, 33
     * and 34 are not used here, so a new category must take a value not already listed.
     */
    public static final String ATTENTION_FLOWNOTIFY = "2"; /* 流程提醒(发出去接受提醒，回訫也使用该key)            */
    public static final String ATTENTION_FLOWCARE = "3"; /* 流程关注    					*/
    public static final String ATTENTION_FLOWNOTIFYPEOPLE = "25";  /* 通知针对人      */
    /* 邮件相关 */
    public static final String ATTENTION_INMAILRECIEVER = "4"; /* 内部邮件接收                                          */
    public static final String ATTENTION_INMAILREAD = "5"; /* 内部邮件读取回执                                      */
    public static final String ATTENTION_MAILRECIEVER = "6"; /* 外部邮件接收                                       */
    /* 调查相关*/
    public static final String ATTENTION_NEWPOLL = "7";  /* 新调查                                                   */
    public static final String ATTENTION_POLLVOTE = "8";  /* 发起调查投票                                        */
    /*工作记划*/
    public static final String ATTENTION_PLANRECEIVE = "9"; /*接收通知--消息未处理	*/
    /**
     * This "10" is separate from ATTENTION_PLAN_NEW ("38") further down, which belongs to the
     * self-built plan group.
     */
    public static final String ATTENTION_PLAN = "10";/*工作计划接受通知--消息未处理	*/
    public static final String ATTENTION_PLAN_FEEDBACK = "26";/*工作计划反馈通知当稀--消息处理	*/
    public static final String ATTENTION_PLAN_SUMMARY = "27";/*工作计划总结通知--消息处理	*/
    public static final String ATTENTION_PLAN_RESUMMARY = "28";/*工作计划回訫--消息处理	*/
    /*通知公告*/
    public static final String ATTENTION_NEWS = "19"; /*通知公告关注提醒*/
    /*会议*/
    public static final String ATTENTION_MEET_TENA = "17";/*会议接受通知*/
    public static final String ATTENTION_REMEET = "16";/*会议回訫-未处理*/
    public static final String ATTENTION_NEWMEET = "15";/*新会议通知-未处理*/

    public static final String ATTENTION_MEET_JY = "18";/*会议会议请假通知*/
    public static final String ATTENTION_MEET_JYRE = "24";/*会议请假回訫通知*/
    /*公信文*/
    public static final String ATTENTION_DOCUMENT_RECEIVE = "29";/*公文新文件通知*/
    /**
     * This shares its description with ATTENTION_DOCUMENT_RECEIVE but has its own code, 30 rather
     * than 29, to keep sent and received documents apart.
     */
    public static final String ATTENTION_DOCUMENT_SEND = "30";/*公文新文件通知*/
    /*工作日志*/
    public static final String ATTENTION_WORKLOG = "31"; /*工作日志评阅提醒*/
    /*亲朋好友*/
    public static final String ATTENTION_BIRTHDAY = "32"; /*好友生日提醒*/
    /*请假申请*/
    public static final String ATTENTION_MEETREPORT_APPR = "42"; /*请假--未处理*/
    public static final String ATTENTION_MEETREPORT_REAPPR = "43"; /*请假回訫--未处理*/
    /*交流互动*/
    public static final String ATTENTION_KNOWLEDGE_COLLECT = "11";   /*收藏内容订阅提醒*/
    public static final String ATTENTION_KNOWLEDGE_SUBS = "12";   /*个人订阅内容提醒*/
    public static final String ATTENTION_KNOWLEDGE_SUBSNEW = "13";   /*节点订阅新内容提醒*/
    public static final String ATTENTION_KNOWLEDGE_APPR = "14";   /*内容评论提醒*/
    /*自建任务*/
    public static final String ATTENTION_TASK_NEW = "35";   /*新任务通知--未处理*/
    public static final String ATTENTION_TASK_REPORT = "36";   /*任务反馈通知--未处理*/
    public static final String ATTENTION_TASK_SUMMARY = "37";   /*任务总结通知--未处理*/
    /*自建计划*/
    public static final String ATTENTION_PLAN_NEW = "38";   /*新计划通知--未处理*/
    public static final String ATTENTION_PLAN_REPORT = "39";   /*计划反馈通知--未处理*/
    /**
     * The name differs from ATTENTION_PLAN_SUMMARY by one letter, but the codes differ too (40
     * against 27), so the two are easy to mix up when choosing a constant.
     */
    public static final String ATTENTION_PLAN_SUMMARYS = "40";   /*计划总结通知--未处理*/
    /*证章管理*/
    public static final String ATTENTION_CERT = "41";   /*证章管理邮寄提醒--未处理*/
    /*EBB*/
    public static final String ATTENTION_EBB = "20";   /*公告-关注提醒*/

    public static final String ATTENTION_NOTE = "23";   /*便签提醒*/
    /*************************************/

    public static final Integer VOUCHERTYPE_T6 = 2;
    /**
     * Voucher types are declared out of numeric order: T3 is 1, T6 is 2 and K3 is 3.
     */
    public static final Integer VOUCHERTYPE_T3 = 1;
    public static final Integer VOUCHERTYPE_K3 = 3;

    /**
     * Extended report modes are 0 for search and 1 for total.
     */
    public static final Integer EXTEDREPORT_SEARCH = 0;
    public static final Integer EXTEDREPORT_TOTAL = 1;


}
