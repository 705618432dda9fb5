/*
 * Central catalogue of endpoint and page addresses held as compile-time string constants. Some are
 * assembled from the private host, domain and path pieces, so they follow any change to those
 * pieces. Many others repeat the same host as full literals and must be edited separately. A few
 * lack a host or end in an empty query parameter, so callers complete them before use. Every value
 * is a constant expression, so Java inlines it into calling classes, and those classes need
 * recompiling when a value changes.
 */
package org.pelnolia.app.network;

public class ServiceURL {
    /**
     * Base host for every constant built by concatenation below; the literal-only constants do not
     * reference it.
     */
    private static final String CGH_HOST = "https://mobile.clinic-app.example/api";
    /**
     * Alias of CGH_HOST, so both names give the same prefix; the built URLs use this name.
     */
    private static final String W3_HOST = CGH_HOST;

    /**
     * Segment placed between the host and the servlet path for the SQLite check, sign-in and
     * sign-out addresses.
     */
    private static final String API_DOMAIN = "/oc";
    private static final String API_PATH = "/OCWeb/servlet/HttpDispatcher/OCApiTxBean/execute";

    public static final String URL_API_ROOT = W3_HOST;
    /**
     * Joins host, API_DOMAIN, API_PATH and a query that picks the action and the getSQLiteFileTime
     * method.
     */
    public static final String URL_CHECK_SQLITE_VERSION = W3_HOST +
            API_DOMAIN +
            API_PATH +
            "?ACTION_NAME=OCI2_1500" +
            "&METHOD_NAME=getSQLiteFileTime";

    public static final String URL_SQLITE_DOWNLOAD = "https://www.insurer.example/bc/B2CStatic/ext/m/MOBILE_DB_V4.sqlite";
    public static final String URL_SESSION_PATH = "https://mobile.clinic-app.example/api/bcauth/wps/B2CWeb";
    public static final String URL_REG_TOKEN= "https://mobile.clinic-app.example/api/bc/wps/B2CWeb/AppPush.do";
    /**
     * The three registration URLs share one ACTION_NAME and differ only in METHOD_NAME; they are
     * literals rather than built from W3_HOST.
     */
    public static final String URL_REG_VERIFY_PERSONAL_DATA= "https://mobile.clinic-app.example/api?ACTION_NAME=OCI2_0100&METHOD_NAME=registerVerify";
    public static final String URL_REG_VERIFY_REGISTER_PERMISSION= "https://mobile.clinic-app.example/api?ACTION_NAME=OCI2_0100&METHOD_NAME=registerConfirm";
    public static final String URL_REG_REGISTER= "https://mobile.clinic-app.example/api?ACTION_NAME=OCI2_0100&METHOD_NAME=register";
    public static final String URL_IN_HOSPITAL_INFO= "https://www.clinic-site.example/ec99/rwd1320/allphoto/1700/1938_01.pdf";
    public static final String URL_SERVICE_CENTER_TAKE_NUMBER= "https://promo.insurer.example/OAWeb/servlet/HttpDispatcher/OAA0_0001/getNumber";
    public static final String URL_GET_SERVED_NUMBER= "https://promo.insurer.example/OAWeb/servlet/HttpDispatcher/OAA0_0001/queryServedNumber";
    public static final String URL_GET_SERVICE_CENTER_NOW_NUMBER= "https://promo.insurer.example/OAWeb/servlet/HttpDispatcher/OAA0_0001/queryNowNumber";
    public static final String URL_GET_SERVICE_CENTER_INFO= "https://promo.insurer.example/OAWeb/servlet/HttpDispatcher/OAA0_0001/prompt";
    public static final String URL_GET_STAR_SERVICE_CENTER= "https://promo.insurer.example/OAWeb/servlet/HttpDispatcher/OAA0_0001/queryStarService";
    public static final String URL_VIP_ZONE= "https://promo.insurer.example/OAWeb/pages/VIP_2018/index.html";
    public static final String URL_PRIVACY_AND_TERMS= "https://mobile.clinic-app.example/api/bc/web/ext/pages/headerfooter/rule/mmlTerms.html";
    public static final String URL_REQUEST_CALL_BACK= "https://mobile.clinic-app.example/api/bc/eService/GMS/CBWS/RequestCallBackNew/";
    public static final String URL_GET_QUEUE_INFO= "https://mobile.clinic-app.example/api/bc/eService/GMS/CBWS/GetQueueInfo";
    /**
     * Relative path with no scheme or host, ending in an empty roci parameter, so it must be
     * joined to a host and have a roci value appended before use.
     */
    public static final String URL_MAKE_AN_APPOINTMENT= "/bc/eService/customerSubmit.do?method=mobilecallback&channel=mml&operationType=addForm&name=Customer&roci=";
    /**
     * Absolute, unlike the appointment path, but it also ends with an empty roci parameter for the
     * caller to fill.
     */
    public static final String URL_ONLINE_CONSULTATION= "https://www.insurer.example/bc/eService/customerSubmit.do?method=mobilechat&operationType=addForm&name=Customer&roci=";
    public static final String URL_DEFAULT_POLICY= "https://mobile.clinic-app.example/privacy/privacy.html";

    /**
     * This and the record URL call the same action with initData1 and initData2; only this one
     * goes under the /ocauth segment.
     */
    public static final String URL_CLAIM_SCHEDULE= "https://mobile.clinic-app.example/api/ocauth/OCWeb/servlet/HttpDispatcher/OCTxBean/execute" +
            "?ACTION_NAME=OCD1_0700" +
            "&METHOD_NAME=initData1";
    public static final String URL_CLAIM_SCHEDULE_RECORD= "https://mobile.clinic-app.example/api/OCWeb/servlet/HttpDispatcher/OCTxBean/execute" +
            "?ACTION_NAME=OCD1_0700" +
            "&METHOD_NAME=initData2";

    /**
     * Builds exactly the same string as URL_MEMBWER_WEBSITE: host, /ocauth, dispatcher path,
     * action and initData method.
     */
    public static final String URL_WEB_LOGIN_PATH = W3_HOST +
            "/ocauth" +
            "/OCWeb/servlet/HttpDispatcher/OCTxBean/execute" +
            "?ACTION_NAME=OCA1_0100" +
            "&METHOD_NAME=initData";

    /**
     * Sign-in and sign-out share host and API_DOMAIN and differ only in their handler and method
     * segments.
     */
    public static final String URL_SIGN_IN = W3_HOST +
            API_DOMAIN +
            "/OCWeb/servlet/HttpDispatcher/LoginHandler/signon";

    /**
     * The query follows the host directly with no servlet path, the same shape as the literal
     * registration URLs.
     */
    public static final String URL_FP_UPDATE_PWD = W3_HOST +
            "?ACTION_NAME=OCI2_0200" +
            "&METHOD_NAME=modifypwd";

    public static final String URL_TEST = "https://test.files.example/app/v1/event_logs/pages/sucks";
    public static final String URL_SIGN_OUT = W3_HOST +
            API_DOMAIN +
            "/OCWeb/servlet/HttpDispatcher/LogoutHandler/logout";

    public static final String URL_MEMBWER_WEBSITE = W3_HOST +
            "/ocauth" +
            "/OCWeb/servlet/HttpDispatcher/OCTxBean/execute" +
            "?ACTION_NAME=OCA1_0100" +
            "&METHOD_NAME=initData";

    public static final String URL_PRODUCT_ONLINE_TRAVEL = "https://mobile.clinic-app.example/api/bc/web/m/product/online/travel_mml/index.html";

    public static final String URL_MEMBWER_LOAN_REPAYMENT_WEBSITE = W3_HOST +
            "/ocauth" +
            "/OCWeb/servlet/HttpDispatcher/OCTxBean/execute" +
            "?ACTION_NAME=OCE1_0220" +
            "&METHOD_NAME=initData";

    /**
     * Logout and password-login addresses are literals under the same host rather than built from
     * W3_HOST.
     */
    public static final String URL_LOGOUT = "https://mobile.clinic-app.example/api/pkmslogout";
    public static final String URL_ACCOUNT_PASSWORD_LOGIN = "https://mobile.clinic-app.example/api/pkmslogin.form";
    public static final String URL_MML_ACTIVITY = "https://www.insurer-promo.example/";
    public static final String URL_COOPERATIVE_STORE = "https://mobile.clinic-app.example/api/bc/web/ext/pages/service/benefits/valueadd/ser_inbenefits_1_2.html";
    public static final String URL_FOREIGN_RESCUE_DETAIL = "https://mobile.clinic-app.example/api/life/web/ext/pages/service/benefits/emergency/ser_inbenefits_4.html";

}
