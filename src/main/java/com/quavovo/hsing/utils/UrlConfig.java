/*
 * Builds the app's server URL table and local file paths once, when the class is first loaded.
 * Static fields read the app name, domain and mode switches from resources, and the static block
 * then calls initUrls. initUrls derives each host from the domain, adds the t. or y. prefix for
 * test or pre-release builds, and joins every endpoint and web page URL onto those hosts with
 * per-app variants, then calls Constants.refresh. Small predicates on app name, build flavor and
 * locale let callers branch per market.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;

import java.util.Locale;

public class UrlConfig {
    /**
     * Read once from a boolean resource during class initialization. The field is public and
     * mutable, but flipping it later changes no URL until initUrls runs again. When both this and
     * preReleaseMode are true, test hosts win because initUrls checks testMode first.
     */
    public static boolean testMode = HSingApplication.getInstance().getResources().getBoolean(R.bool.test);
    public static boolean preReleaseMode = HSingApplication.getInstance().getResources().getBoolean(R.bool.yufabu);
    public static final String appName = ResourceHelper.getInstance().getString(R.string.app);
    public static final String domain = ResourceHelper.getInstance().getString(R.string.real_domain);
    private static final String pushLogScheme = ResourceHelper.getInstance().getString(R.string.push_log_scheme);
    private static final String radioFileName = HSingApplication.getInstance().getResources().getString(R.string.radio_file);

    public static String gatewayHost;
    private static String shortHost;
    private static String actHost;
    private static String apiBase;
    public static String ktvHost;
    public static String radioHost;
    public static String anchorHost;
    public static String apiV1Url;
    private static String activityHost;
    private static String payHost;
    public static final int defaultMarginDp = ScreenUtil.dpToPx(15.0F);

    public static String webIndexUrl;
    public static String countryUrl;
    public static String bindMobileUrl;
    public static String bindFacebookUrl;
    public static String checkMobileUrl;
    public static String sendMsgCodeUrl;
    public static String checkMsgCodeUrl;
    public static String updatePasswordByAccountKitUrl;
    public static String friendsByFbUrl;
    public static String reportUrl;
    public static String reportSingleUrl;
    public static String medalImageHost;
    public static String payThirdPartyUrl;
    public static String paymentUrl;
    public static String nativePayUrl;
    public static String googlePlayProductsUrl;
    public static String googlePlayReceiptUrl;
    public static String googlePlayOrderUrl;
    public static String shareSongUrl;
    public static String nationalTreasureUrl;
    public static String shareKtvUrl;
    public static String shareLiveUrl;
    public static String shareRadioUrl;
    public static String shareFamilyUrl;
    public static String homeUrl; //首页 short host
    public static String privacyUrl;
    public static String supportUrl;
    public static String declarationUrl;
    public static String serviceUrl;
    public static String radioAgreementUrl;
    public static String liveCertRandStandardUrl;
    public static String signingAgreementUrl; // 主播签约协议

    public static String coinsMerchantUrl; //金币
    public static String musicTicketUrl;   //音乐点
    public static String taskUrl; // 日常任务

    public static String rankUrl; //排行榜
    public static String liveCertUrl;
    public static String liveCertSkillUrl; //直播才艺认证
    public static String liveCertNotQualifiedUrl; //直播认证不合格
    public static String liveCertStandardUrl;
    public static String honorTitleUrl; //荣耀称号
    public static String memberUrl; //vip特权
    public static String joinVipUrl; // 加入vip
    public static String registerByAccountKitUrl; //通过accountKit 注册
    public static String bindMobileByAccountKitUrl; //通过accountKit 绑定手机号码
    public static String unexchangedProfitUrl;

    public static String hotRoomName;
    public static String staticRadioFileUrl;
    public static String createKtvUrl;//创建ktv
    public static String charmListUrl;//电台魅力排行榜；

    public static String announceUrl;
    public static String wealthClassUrl ;//富豪等级
    public static String ktvDescListUrl ;
    public static String pingHostsUrl;

    public static String familyGradeUrl;//家族等级
    public static String familyPermissionUrl;//家族权限
    public static String familyRuleUrl;//家族规则
    public static String familyListRuleUrl;//家族列表展示规则
    public static String familySignRuleUrl;//家族列表招牌规则
    public static String familyExplainUrl;//家族页面说明

    public static String pushRevReportUrl;//推送到达上报
    public static String pushClickReportUrl;//推送点击上报
    public static String pushLocateReportUrl;//推送定位上报

    public static String radioScreenUrl;
    public static String radioScreenSecUrl;
    public static String giftCertificateUrl;//礼物券
    public static String giftCertificateRuleUrl;//礼物券显示规则
    public static String nobilityUrl;//新贵族页面
    public static String nobilityRuleUrl;//新贵族规则
    public static String familyPkUrl;//家族PK
    public static String turntableUrl; //转盘
    public static String upgradeKtvUrl; //升级ktv
    public static String signingUrl; //签约
    public static String incomeUrl; //收益
    public static String earningsUrl; //收益新
    public static String giftChallengeRuleUrl; //礼物挑战规则
    public static String smsRegisterUrl; //短信登录注册
    public static String smsUpdatePasswordUrl; //短信修改密码
    public static String smsBindMobileUrl; //短信绑定手机号码
    public static String smsIndexUrl;
    public static String bigTurntableDotUrl; //大转盘红点

    public static String signInUrl; //签到
    public static String appLogUploadUrl; //日志上传

    public static String homeIndexUrl;
    public static String storeUrl; //商城
    public static String createFamilyUrl; //创建家族
    public static String guardRuleUrl;//守护规则
    public static String badgeUrl;//勋章墙
    public static String signIn2Url; //签到2
    public static String signIn3Url; //签到3
    public static String treasureGroupUrl;
    public static String treasureGroupRuleUrl;
    public static String lessWinMoreUrl;

    public static boolean isNotHsing() {
        // Compares the resource app name exactly and case-sensitively, so any other value,
        // including a differently cased one, counts as not hsing.
        return !appName.equals("hsing");
    }

    public static boolean isGosing() {
        return appName.equals("gosing");
    }

    /**
     * Returns true only when the current locale's language lowercases to ar or ur. Any exception
     * while reading the locale, such as from a null locale, is printed and treated as false.
     */
    public static boolean isRtlLanguage() {
        try {
            Locale locale = LocaleUtils.getLocale();
            if (locale.getLanguage().toLowerCase().equals("ar") || locale.getLanguage().toLowerCase().equals("ur")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /** Every flavor but hsing serves users abroad. */
    public static boolean isOverseas() {
        return !BuildFlavor.isHsing();
    }

    /** Names may hold spaces where the languages write words apart, i.e. outside hsing. */
    public static boolean isSpaceAllowed() {
        return isOverseas();
    }

    /** Outside hsing, a name past its length limit is not blocked while typing. */
    public static boolean isLengthCheckRelaxed() {
        return isOverseas();
    }

    /** Wealth levels are shown in rooms for every flavor. */
    public static boolean isRichLevelEnabled() {
        return true;
    }

    /**
     * Checks by plain substring anywhere in url, not by parsed host, against the four avatar host
     * fragments noted inline; a null url throws NullPointerException.
     */
    public static boolean isTrustedImageUrl(String url) {
        if (url.contains("facebook.com") // fb头像
                || url.contains("line-scdn.net") //lineid头像
                || url.contains("talk.zdn.vn") // zaloid头像
                || url.contains("googleusercontent.com")) // googleid头像
            return true;
        return false;
    }

    public static boolean isIndia() {
        return appName.equals("india");
    }

    public static void initUrls() {
        gatewayHost = "gateway." + domain;
        shortHost = domain;
        actHost = "act." + shortHost;
        apiBase = actHost + "/api";
        ktvHost = "ktvmgr." + domain;
        radioHost = "radiomgr." + domain;
        String audioMgmHost = "audiomgr." + domain;
        anchorHost = "anchormgr." + domain;
        // apiV1Url depends on actHost, so each mode branch below rebuilds it after rewriting
        // actHost; otherwise it would keep the production host.
        apiV1Url = "http://" + actHost + "/v1/";
        activityHost = "activity." + domain;
        // payHost comes from its own pay_domain resource, not from domain. The mode branches
        // prefix its already built value, so pay.X becomes t.pay.X or y.pay.X.
        payHost = "pay." + ResourceHelper.getInstance().getString(R.string.pay_domain);

        // The else-if means at most one prefix applies. Test hosts get t. in front of the whole
        // host and pre-release hosts get y., so act.example.com becomes t.act.example.com or
        // y.act.example.com.
        if (testMode) {
            gatewayHost = "t." + gatewayHost;
            shortHost = "t." + domain;
            actHost = "t.act." + domain;
            apiBase = "t.act." + domain + "/api";
            ktvHost = "t.ktvmgr." + domain;
            radioHost = "t.radiomgr." + domain;
            audioMgmHost = "t.audiomgr." + domain;
            anchorHost = "t.anchormgr." + domain;
            apiV1Url = "http://" + actHost + "/v1/";
            activityHost = "t.activity." + domain;
            payHost = "t." + payHost;
        } else if (preReleaseMode) {
            gatewayHost = "y." + gatewayHost;
            shortHost = "y." + domain;
            actHost = "y.act." + domain;
            apiBase = "y.act." + domain + "/api";
            ktvHost = "y.ktvmgr." + domain;
            radioHost = "y.radiomgr." + domain;
            audioMgmHost = "y.audiomgr." + domain;
            anchorHost = "y.anchormgr." + domain;
            apiV1Url = "http://" + actHost + "/v1/";
            activityHost = "y.activity." + domain;
            payHost = "y." + payHost;
        }

        // Everything from here on reads the possibly prefixed hosts, so it must stay after the
        // mode branches.
        webIndexUrl = "http://" + actHost + "/index.php";
        String getZaloTokenUrl = "http://" + apiBase + "/get_zalo_access_token.php";
        countryUrl = "http://" + apiBase + "/GetCountry.php";
        bindMobileUrl = "http://" + apiBase + "/bind_mobile.php";
        bindFacebookUrl = "http://" + apiBase + "/bind_facebook.php";
        String registerByMobileUrl = "http://" + apiBase + "/register_user_by_mobile.php";
        checkMobileUrl = "http://" + apiBase + "/check_mobile_exist.php";
        String updateUserInfoUrl = "http://" + apiBase + "/update_user_info.php";
        sendMsgCodeUrl = "http://" + apiBase + "/send_msg_code.php";
        checkMsgCodeUrl = "http://" + apiBase + "/check_msg_code.php";
        String updatePasswordByMsgUrl = "http://" + apiBase + "/update_passwd_by_msg.php";
        updatePasswordByAccountKitUrl = "http://" + apiBase + "/update_passwd_by_account_kit.php";
        // The only endpoint in this method built with https.
        friendsByFbUrl = "https://" + apiBase + "/get_friend_by_fb.php";

        // Tokens in hash marks such as #TOKEN#, #ID# or #RID# stay in the strings literally.
        // Nothing in this class substitutes them, so whoever opens a URL must replace them.
        String dedicateUrl = "http://" + actHost + "/html/dedicate/index.html?token=#TOKEN#" + "&uid=#ID#";
        String faqUrl = "http://" + shortHost + "/help/faq.json";
        reportUrl = "http://" + actHost + "/report2/index.html?token=#TOKEN#&uid=#ID#&target_uid=#UID#&sid=#SID#";
        if (BuildFlavor.isIndia()) {
            reportUrl = "http://" + actHost + "/report2/index.html?token=#TOKEN#&uid=#ID#&target_uid=#UID#&sid=#SID#";
        }
        // Built straight from domain rather than a mode-adjusted host. This URL and the medal,
        // static file, ping and app log URLs therefore point at the same hosts in test,
        // pre-release and production.
        reportSingleUrl = "http://r." + domain + "/api/v1/report/single";
        medalImageHost = "http://medal." + domain + "/img/";

        // Starts from the default and is then overridden per app. The singnow and wekara app name
        // checks come before the flavor check, so those two never get the newpay_v2 page. Every
        // variant ends in ? or &, so parameters can be appended directly.
        payThirdPartyUrl = "http://" + payHost + "/mycard_activity/index.php?";
        if (appName.equals("singnow")) {
            payThirdPartyUrl = "http://" + payHost + "/thirdPay/index.php?app=singnowapp://app.example&";
        } else if (appName.equals("wekara")) {
            payThirdPartyUrl = "http://" + payHost + "/thirdPay/index.php?"; } else if (BuildFlavor.isGosingOrIndiaStrict()) {
            payThirdPartyUrl = "http://" + payHost + "/newpay_v2/index.html?"; }

        paymentUrl = "http://" + payHost + "/payment/index.php?uid=#ID#&token=#TOKEN#";
        if (BuildFlavor.isGosingOrIndiaStrict()) {
            paymentUrl = "http://" + payHost + "/newpay_v2/index.html?token=#TOKEN#&uid=#ID#";
        }
        nativePayUrl = "http://" + actHost + "/nativePay/index.html?uid=#ID#&token=#TOKEN#";
        googlePlayProductsUrl = "http://" + payHost + "/googleplay/productList.php";
        googlePlayReceiptUrl = "http://" + payHost + "/googleplay/getReceipt.php";
        // Ends with ?, and several URLs below end with sid=, uid= or gift_id=, so callers append
        // the value directly.
        googlePlayOrderUrl = "http://" + payHost + "/googleplay/getOrder.php?";
        shareSongUrl = "http://" + shortHost + "/share_song_new/index.php?sid=";
        nationalTreasureUrl = "http://" + actHost + "/nationalTreasure/index.html?gift_id=";

        shareKtvUrl = "http://" + shortHost + "/share_ktv/index.html?rid=#RID#&uid=#UID#";
        shareLiveUrl = "http://" + shortHost + "/share_live/index.php?uid=#UID#";
        shareRadioUrl = "http://" + shortHost + "/share_radio/index.php?rid=#RID#&uid=#UID#";
        String shareGameUrl = "http://" + shortHost + "/share_game/index.php?rid=#RID#&uid=#UID#";
        shareFamilyUrl = "http://" + shortHost + "/share_family/index.php?fid=#FID#";

        homeUrl = "http://" + shortHost + "/";
        privacyUrl = "http://" + shortHost + "/privacy.html";
        supportUrl = "http://" + actHost + "/html/support/index.html";
        declarationUrl = "http://" + shortHost + "/declaration.html";
        serviceUrl = "http://" + shortHost + "/service.html";
        radioAgreementUrl = "http://" + actHost + "/html/radio/agreement.html";

        // The part after the # is a fragment route inside the same page, so several fields below
        // differ only in that suffix, such as #/Skill or #/NotQualified.
        liveCertRandStandardUrl = "http://" + actHost + "/live_certification/index.html?r=#RAND#" + "#/Standard";
        signingAgreementUrl = "http://" + actHost + "/signing2/index.html?r=#RAND#" + "#/agreement";

        coinsMerchantUrl = "http://" + actHost + "/coinsMerchant/index.html?token=#TOKEN#&uid=#ID#" + "#/";
        musicTicketUrl = "http://" + actHost + "/html/musicticket/index.html?token=#TOKEN#&uid=#ID#&isVip=#ISVIP#";
        taskUrl = "http://" + actHost + "/html/task_new/index.html?token=#TOKEN#&uid=#ID#";

        rankUrl = "http://" + actHost + "/html/rank/index.html?token=#TOKEN#&uid=#ID#";
        liveCertUrl = "http://" + actHost + "/live_certification/index.html?token=#TOKEN#&uid=#ID#";
        liveCertSkillUrl = "http://" + actHost + "/live_certification/index.html?token=#TOKEN#&uid=#ID#" + "#/Skill";
        liveCertNotQualifiedUrl = "http://" + actHost +
                "/live_certification/index.html?token=#TOKEN#&uid=#ID#" + "#/NotQualified";
        liveCertStandardUrl = "http://" + actHost + "/live_certification/index.html?token=#TOKEN#&uid=#ID#" + "#/standard";
        honorTitleUrl = "http://" + actHost + "/html/rank/hgtitle.html?token=#TOKEN#&uid=#ID#";
        memberUrl = "http://" + actHost + "/html/member_new/index.html?token=#TOKEN#&uid=#ID#";
        joinVipUrl = "http://" + actHost + "/html/member_new/joinvip.html?token=#TOKEN#&uid=#ID#&isVip=#ISVIP#";
        registerByAccountKitUrl = "http://" + apiBase + "/register_user_by_account_kit.php";

        unexchangedProfitUrl = "http://" + actHost + "/html/earnings/index.html?action=liveProfit.GetUserUnExchange&uid=#ID#&token=#TOKEN#";
        bindMobileByAccountKitUrl = "http://" + apiBase +
                "/bind_mobile_by_account_kit.php";

        // Reset to the hsing room name on every call and switched only for wekara, so repeated
        // initUrls calls give the same result.
        hotRoomName = "hsing_ktv_hotroom";
        boolean isWekara = appName.equals("wekara");
        if (isWekara) {
            hotRoomName = "wekara_ktv_hotroom";
        }
        String hotRoomDatUrl = "http://static." + domain + "/" + hotRoomName + ".dat?uid=";
        // radioFileName comes from its own resource and serves as the file name under the static
        // host, with ?uid= left open for the caller.
        staticRadioFileUrl = "http://static." + domain + "/" + radioFileName + "?uid=";

        createKtvUrl = "http://" + actHost + "/html/createKtv_new/index.html?uid=#ID#&token=#TOKEN#&pay_type=";
        charmListUrl = "http://" + actHost + "/html/radio/charmList.html";
        announceUrl = "http://" + actHost + "/html/global/announce.html?uid=#ID#&token=#TOKEN#";

        // India builds use actHost instead of activityHost for this page.
        wealthClassUrl = "http://" + activityHost + "/static_html/wealthclass/index_w.html";
        if (BuildFlavor.isIndia()) {
            wealthClassUrl = "http://" + actHost + "/html/wealthclass/index.html";
        }
        String goodVoiceUrl = "http://" + activityHost +  "/static_html/goodvoice/";
        ktvDescListUrl = "http://" + actHost + "/html/descListKTV/index.html";
        pingHostsUrl = "http://" + domain + "/pinghosts.json";

        familyGradeUrl = "http://" + actHost + "/html/family/grade.html?familyname=#CLAN_NAME#&grade=#CLAN_GRADE#&integral=#CLAN_INTEGRAL#";
        familyPermissionUrl = "http://" + actHost + "/html/family/permission.html";
        familyRuleUrl = "http://" + actHost + "/html/family/fyRule.html";
        familyListRuleUrl = "http://" + actHost + "/html/family/listRule.html";
        familySignRuleUrl = "http://" + actHost + "/html/family/signRule.html";
        familyExplainUrl = "http://" + actHost + "/html/family_explain/index.html";

        // These use a fixed host independent of domain and of both mode flags; only pushLogScheme
        // varies per app.
        pushRevReportUrl = "http://pushlog.app.example/" + pushLogScheme + "/pushmessage/revReport";
        pushClickReportUrl = "http://pushlog.app.example/" + pushLogScheme + "/pushmessage/clickReport";
        pushLocateReportUrl = "http://pushlog.app.example/" + pushLogScheme + "/pushmessage/locateReport";

        radioScreenUrl = "http://" + actHost + "/html/radio/screen.html";
        radioScreenSecUrl = "http://" + actHost + "/html/radio/screen_sec.html";


        String autoUrl = "http://" + actHost + "/html/auto/index.html?token=#TOKEN#&uid=#ID#";

        giftCertificateUrl = "http://" + actHost + "/html/gift_certificate/index.html?token=#TOKEN#&uid=#ID#";
        giftCertificateRuleUrl = "http://" + actHost + "/html/gift_certificate/rule.html";

        nobilityUrl = "http://" + actHost + "/html/new_nobility/index.html?token=#TOKEN#&uid=#ID#";
        nobilityRuleUrl = "http://" + actHost + "/html/new_nobility/rule.html?token=#TOKEN#&uid=#ID#";
        String propsUrl = "http://" + actHost + "/props/index.html?token=#TOKEN#&uid=#ID#";

        familyPkUrl = "http://" + actHost + "/html/family_pk/index.html?token=#TOKEN#&uid=#ID#&fid=#FID#";

        // 转盘抽奖
        turntableUrl = "http://" + activityHost + "/static_html/2019/turntable/index.html?uid=#ID#&token=#TOKEN#&r=#TIMESTAMP#";
        // Chosen by app name; bigTurntableDotUrl below picks its gosing variant through
        // BuildFlavor instead, so the two choices are made separately.
        if (appName.equals("gosing")) {
            turntableUrl = "http://" + activityHost + "/static_html/2020/turntable/index.html?uid=#ID#&token=#TOKEN#&r=#TIMESTAMP#";
        }

        // 升级Ktv
        upgradeKtvUrl = "http://" + actHost + "/html/upgradeKTV/index.html?token=#TOKEN#&uid=#ID#";

        // 签约
        signingUrl = "http://" + actHost + "/signing2/index.html?uid=#ID#&token=#TOKEN#";

        // 收益
        incomeUrl = "http://" + actHost + "/income2/index.html?uid=#ID#&token=#TOKEN#";

        earningsUrl = "http://" + actHost + "/earnings/index.html?uid=#ID#&token=#TOKEN#";

        giftChallengeRuleUrl = "http://" + actHost + "/html/gift_challenge/rule.html";

        smsRegisterUrl = "http://" + apiBase + "/sms_kit/register_user_by_sms_kit.php";

        smsUpdatePasswordUrl = "http://" + apiBase + "/sms_kit/update_passwd_by_sms_kit.php";

        smsBindMobileUrl = "http://" + apiBase + "/sms_kit/bind_mobile_by_sms_kit.php";
        smsIndexUrl = "http://" + apiBase + "/sms_kit/index.php";
        // These three overwrite the account kit URLs set earlier, so they must stay after the
        // sms_kit URLs are assigned. Editing the earlier account kit assignments alone does not
        // change the final values.
        registerByAccountKitUrl = smsRegisterUrl; // sms kit replaces account kit
        bindMobileByAccountKitUrl = smsBindMobileUrl;
        updatePasswordByAccountKitUrl = smsUpdatePasswordUrl;

        if (BuildFlavor.isGosingFlavor()) {
            bigTurntableDotUrl = "http://" + activityHost + "/new_big_turntable/reddot.php";
        } else {
            bigTurntableDotUrl = "http://" + activityHost + "/big_turntable/reddot.php";
        }

        signInUrl = "http://" + actHost + "/signIn/index.html?token=#TOKEN#&uid=#ID#&timestamp=#TIMESTAMP#";
        signIn2Url = "http://" + actHost + "/signIn/index2.html?token=#TOKEN#&uid=#ID#&timestamp=#TIMESTAMP#";
        signIn3Url = "http://" + actHost + "/signIn/index3.html?token=#TOKEN#&uid=#ID#&timestamp=#TIMESTAMP#";

        String voteTag;
        // TextUtils.equals also accepts a null appName without throwing. Only hsing gets the
        // vote_tw path, and every other app uses vote.
        if (TextUtils.equals(appName, "hsing")) {
            voteTag = "vote_tw";
        } else {
            voteTag = "vote";
        }
        voteUrl = "http://" + actHost + "/" + voteTag + "/index.html?token=#TOKEN#&uid=#ID#&timestamp=#TIMESTAMP#&rid=#RID#";
        voteDetailUrl = "http://" + actHost + "/" + voteTag + "/index2.html?token=#TOKEN#&uid=#ID#&timestamp=#TIMESTAMP#&rid=#RID#&vote_id=#VOTE_ID#&host=#HOST#&role=#ROLE#";
        voteResultUrl = "http://" + actHost + "/" + voteTag + "/index3.html?token=#TOKEN#&uid=#ID#&timestamp=#TIMESTAMP#&rid=#RID#&vote_id=#VOTE_ID#&host=#HOST#&role=#ROLE#";
        luckDrawUrl = "http://" + actHost + "/luckDraw/index.html?uid=#ID#&token=#TOKEN#&rid=#RID#&host=#HOST#&role=#ROLE#";
        String luckyBoxUrl = "http://" + actHost + "/luckyBoxWorks/index.html?uid=#ID#&token=#TOKEN#";
        lessWinMoreUrl = "http://" + actHost + "/lessWinMore/index.html#/";

        appLogUploadUrl = "http://rfile." + domain + "/api/v1/upload/applog";


        homeIndexUrl = "http://" + actHost + "/index.php";
        storeUrl = "http://" + actHost + "/store/index.html?uid=#ID#&token=#TOKEN#";
        createFamilyUrl = "http://" + actHost + "/createFamily/index.html?uid=#ID#&token=#TOKEN#";
        guardRuleUrl = "http://" + actHost + "/guardRule/index.html?uid=#ID#&token=#TOKEN#";
        badgeUrl = "http://" + actHost + "/badge/index.html?uid=#ID#&token=#TOKEN#";
        treasureGroupRuleUrl = "http://" + actHost + "/treasureGroup/rule.html";
        treasureGroupUrl = "http://" + actHost + "/treasureGroup/index.html?gid=#GID#&uid=#ID#&token=#TOKEN#";
        // Runs after every assignment above, so anything it reads from this class sees finished
        // URLs.
        Constants.refresh();
    }

    /**
     * Blank finals declared before the static block must each be assigned exactly once inside it,
     * or the class does not compile.
     */
    private static final String rootDirName;
    public static final String accompanyDir;
    public static final String songFriendsDir;
    public static final String mySongDir;
    public static final String songDir;
    public static final String rootDir;
    public static final String lyricDir;
    public static final String recorderPcmPath;
    public static final String accompanyPcmPath;
    public static final String recorderInfoPath;
    public static final String decodedAccompanyPcmPath;
    public static final String composePcmPath;
    public static final String warmMp3Path;
    public static final String songTempMp3Path;
    public static final String videoTmpPath;
    public static final String videoInfoTmpPath;
    public static final String timePtsTmpPath;
    public static final String keyFrameTmpPath;
    public static final String wxAppId;
    public static final String capricornus;

    static {
        ScreenUtil.dpToPx(20.0F);
        // Runs during class initialization, after the static fields with initializers above.
        // appName, domain, pushLogScheme and radioFileName are therefore already set when initUrls
        // reads them.
        initUrls();
        rootDirName = ResourceHelper.getInstance().getString(R.string.root_dir);
        accompanyDir = FileUtil.accompanyPath();
        songFriendsDir = FileUtil.songFriendsPath();
        mySongDir = FileUtil.songMySongPath();
        // songDir has no trailing slash, while rootDir ends with one so the file names below join
        // directly: rootDir plus recorder.pcm gives the app files path, then root_dir, then
        // recorder.pcm.
        songDir = FileUtil.getAppFilePath() + "/" + rootDirName + "/song";
        rootDir = FileUtil.getAppFilePath() + "/" + rootDirName + "/";
        lyricDir = FileUtil.lyricPath();
        recorderPcmPath = rootDir + "recorder.pcm";
        accompanyPcmPath = rootDir + "accompany.pcm";
        recorderInfoPath = rootDir + "recorder.info";
        decodedAccompanyPcmPath = rootDir + "dec_accom.pcm";
        composePcmPath = rootDir + "compose.pcm";
        warmMp3Path = rootDir + "warm.mp3";
        songTempMp3Path = rootDir + "song_temp.mp3";
        videoTmpPath = rootDir + "video.tmp";
        videoInfoTmpPath = rootDir + "videoinfo.tmp";
        timePtsTmpPath = rootDir + "timepts.tmp";
        keyFrameTmpPath = rootDir + "keyframe.tmp";
        String idolJumpUrl = webIndexUrl + "?action=idol.jumpPage&uid=#ID#&token=#TOKEN#";
        wxAppId = ResourceHelper.getInstance().getString(R.string.wx_id);
        ResourceHelper.getInstance().getString(R.string.bugly_id);
        ResourceHelper.getInstance().getString(R.string.fb_fans_page);
        capricornus = HSingApplication.getStringById(R.string.capricornus);
    }

    /**
     * Fields declared after the static block are filled by initUrls from there. They carry no
     * initializers, and adding one such as = null would run after the block and wipe the value.
     */
    public static String voteDetailUrl;

    public static String voteResultUrl;

    public static String voteUrl; //投票
    public static String luckDrawUrl;

    public enum SongListType {
        HOT_SONG, ACTUAL_SONG, CHORUS_SONG, NEW_SONG, ORDER_SONG, SEARCH_SONG,
        SONG_INFO, DISCOVER, PERSON_WORK, JSUT_SING, PERSON_WITH_CHORUS, COLLECT
    }

    public enum EditMode {
        RECORD_EDIT, DRAFT
    }

}
