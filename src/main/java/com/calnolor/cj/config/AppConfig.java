/*
 * Holds the program's shared mutable state as public static fields: server URLs, request
 * parameters, flags, codes and cached session values, read and written directly by the request
 * code. Field initializers run first in textual order, then the static block assigns the rest, so
 * a value built from another field, such as the UGC URLs from ugcBaseUrl or proxyPortString from
 * proxyPort, is fixed at class load and does not follow later changes. HttpClientHelper reads
 * networkType, channelId, userAgent, hasInit and the proxy fields for every request and writes
 * sessionId after each successful one.
 */
package com.calnolor.cj.config;

import android.os.Build;

import java.security.MessageDigest;
import java.util.List;

/**
 * 应用全局配置中心
 * 集中管理 URL 常量、开关标志和运行时状态
 */
public final class AppConfig {

    public static String sdkBaseUrl = "http://api2.videoportal.example/clt30/";
    /**
     * ServerUrls copies this into its final supBaseUrl when that class initializes, so a later
     * reassignment here is not seen there.
     */
    public static String supUrl = "http://media2.videoportal.example/sup";
    public static String sdkBackupUrl = "http://api.videoportal.example/clt30/";
    public static String supUrlAlt = "http://media2.videoportal.example/sup";

    public static String supUrlAltTwo = "http://media2.videoportal.example/sup";
    public static String supUrlAltThree = "http://media2.videoportal.example/sup";

    /**
     * Has no initializer, so it is null until assigned; every request sends it as the
     * X_UP_CLIENT_CHANNEL_ID header, and the cmwap Login body embeds it.
     */
    public static String channelId;
    /**
     * Copied into ServerUrls.queryTokenUrl only when ServerUrls initializes, as are securityCode,
     * packageName, permissionCode and playerType.
     */
    public static String packageSign = "";

    /**
     * When true, HttpTask.run Base64-decodes and decrypts every response before parsing it; when
     * false the raw bytes go straight to ResponseParser.
     */
    public static boolean encryptionEnabled = true;
    public static String sdkPath = "/clt30";
    public static String echoPage = "echo.jsp";
    public static String testPage = "test.jsp";
    /**
     * Built from echoPage at load, so each path is "/echo.jsp"; assigning echoPage later leaves
     * these four unchanged.
     */
    public static String echoPathPrimary = "/" + echoPage;
    public static String echoPathSecondary = "/" + echoPage;
    public static String echoPathTertiary = "/" + echoPage;
    public static String echoPathQuaternary = "/" + echoPage;
    public static String extraParamA = "";
    public static String extraParamB = "";
    public static String extraParamC = "";
    /**
     * Appended after an "&" to every POST body that postBytes builds, so when it is empty the body
     * ends in a bare "&".
     */
    public static String extraQuery = "";
    public static String rsaModulus = "6993827652536550548009556584641651126749918001615844626981975765450036233088994102883455585474320215205819383706170415939275410474982629045312809387433209";
    public static String rsaExponent = "65537";
    /**
     * createClient binds to bindDeviceName only when this equals 10, the name is non-empty and
     * networkType is 0.
     */
    public static int bindMode = 1;
    /**
     * Selects the POST body in postBytes: on networkType 0 true gives the Login plus CheckVersion
     * request and false the ClientInit request; on types 1 and 2 the imsi request is sent only
     * while this and MainActivity.initialized are both false.
     */
    public static boolean hasInit = false;
    public static boolean isLoggedIn = false;
    public static boolean isRegistered = false;

    public static boolean isOfflineMode;
    public static int pendingCount;
    public static String downloadTag;
    public static String lastPlayUrl;
    public static String deviceToken;
    public static String pixelFormat;
    public static boolean isPlaying;
    public static boolean isWifiConnected;
    public static String bindDeviceName;
    public static String securityCode = "";
    public static String packageName = "";
    public static String resumeOffset;
    public static int maxRetryCount;
    public static int playerType;
    public static int pollIntervalSec;
    public static int permissionCode;

    public static String fileExtension3gp;
    public static String fileExtensionMp4;

    // UGC 上传地址
    public static String ugcUploadUrl;
    public static String ugcBaseUrl;

    public static String supContSetParam;
    public static String clientTypeParam;
    public static String codeFormatParam;
    public static String supPIdsParam;
    public static String wlanSpeedParam;
    public static String autoPwdPath;
    public static String autoPwdToken;

    public static String renderMode;
    public static int codeIdle;
    public static int codeStart;
    public static int codePause;
    public static int codeResume;
    public static int codeStop;
    public static int codeSeek;
    public static int codeError;
    public static int codeComplete;
    public static int codeBuffering;
    public static int codeProgress;
    public static int codeRetry;
    public static int codeCancel;
    public static int codeTimeout;
    public static int codeUnknown;
    public static int connTypeCmwap;
    public static int connTypeWlan;
    public static int connTypeWlanAlt;
    public static int bytesRead;
    public static int bytesWritten;
    public static int maxTaskRetries;

    // 网络配置
    public static final String ugcGetUploadUrl;
    public static final String ugcCheckUserUrl;
    public static final String ugcRegUserUrl;
    public static String proxyHost;
    public static int proxyPort;
    public static String proxyPortString;
    /**
     * Set in the static block by joining Build.BRAND, MANUFACTURER and MODEL with "_", and sent as
     * the User-Agent header on every request.
     */
    public static final String userAgent;

    public static long lastRequestTime;
    public static String cachedAuthToken;
    public static String cachedUserId;
    public static String cachedDeviceId;
    public static String cachedPhoneNumber;
    public static String cachedPayload;
    public static List pendingTasks;

    public static long lastUpdateTime;
    public static String pendingUrl;

    public static float screenDpi;

    public static String cachedAccount;
    public static String cachedUserName;
    public static String cachedPassword;
    public static String cachedServerName;
    public static String cachedModelName;

    public static Boolean isAutoLogin;
    public static boolean isAutoPwdEnabled;
    public static boolean isLocalCache;
    public static boolean isNetworkChanged;

    public static String sdcardPath;
    /**
     * postBytes hashes this with UIUtils.encryptMD5 and places the result in the imsi element of
     * the WLAN init body.
     */
    public static String imsiSource;
    public static int randomSeed;
    public static int sequenceNo;
    /**
     * Sent as a request header on networkType 1 and overwritten after every 200 response with the
     * value extractSessionId returns, which is "" when the header is absent, so one such response
     * clears it.
     */
    public static String sessionId;
    /**
     * 0 routes requests through proxyHost:proxyPort with the cmwap bodies, 1 adds WLAN headers and
     * session tracking, 2 uses the WLAN body without session headers; any other value makes
     * postBytes send a POST without a body.
     */
    public static int networkType;

    public static int tokenRound;
    public static MessageDigest md5Digest;
    public static String wlanSignKey;
    public static String clientSignKey;
    public static int connectTimeoutMs;
    public static int bufferSize;

    public static String serverTime = "";

    public static String liveStartTime;
    public static String liveEndTime;

    // 广播配置
    public static String broadcastAction = "MOBILEVIDEO_BROADCAST";
    public static String broadcastTarget;

    public static int lastHttpStatus;
    public static int lastSessionCode;
    public static int lastLoginCode;
    public static int lastRegisterCode;

    public static String cachedSessionId;

    static {
        ugcUploadUrl = "http://media22.videoportal.example/ugcapp/uploadFile/";
        ugcBaseUrl = "http://media2.videoportal.example/ugcapp/uploadFile/";
        fileExtension3gp = ".3gp";
        fileExtensionMp4 = ".mp4";
        downloadTag = "";
        resumeOffset = "0";
        maxRetryCount = 2;
        supContSetParam = "&isSupContSet=1";
        clientTypeParam = "&clientType=0";
        codeFormatParam = "&codeFormat=TIVC";
        wlanSpeedParam = "&wlanSpeed=1";
        supPIdsParam = "&supPIds=1";
        renderMode = "CANVAS";
        lastPlayUrl = "";
        deviceToken = "";
        pixelFormat = "RGB565";
        isPlaying = false;
        // The status codes take consecutive values from 0 to 13, so no two of them are equal.
        codeIdle = 0;
        codeStart = 1;
        codePause = 2;
        codeResume = 3;
        codeStop = 4;
        codeSeek = 5;
        codeError = 6;
        codeComplete = 7;
        codeBuffering = 8;
        codeProgress = 9;
        codeRetry = 10;
        codeCancel = 11;
        codeTimeout = 12;
        codeUnknown = 13;
        isWifiConnected = false;
        connTypeCmwap = 0;
        connTypeWlan = 1;
        connTypeWlanAlt = 2;
        bytesRead = 0;
        bytesWritten = 0;
        maxTaskRetries = 5;
        bindDeviceName = "";
        pollIntervalSec = 0;
        lastHttpStatus = -1;
        lastSessionCode = -1;
        lastLoginCode = -1;
        lastRegisterCode = -1;
        playerType = 3;
        cachedSessionId = null;
        // Used as the proxy host for networkType 0 in createClient and passed to
        // SystemNetworkController.isAllowed before each task runs and after each failure.
        proxyHost = "10.0.0.172";
        proxyPort = 80;
        // Evaluated once here as "80"; changing proxyPort later does not update this string.
        proxyPortString = String.valueOf(proxyPort);
        lastRequestTime = 0;
        cachedAuthToken = null;
        cachedUserId = null;
        cachedDeviceId = null;
        cachedPhoneNumber = null;
        lastUpdateTime = 0;
        cachedPayload = null;
        pendingTasks = null;
        screenDpi = 160;
        cachedUserName = "";
        cachedPassword = "";
        cachedServerName = "";
        cachedModelName = "";
        isAutoLogin = false;
        sdcardPath = "/sdcard";
        cachedAccount = "";
        imsiSource = "";
        randomSeed = 0;
        sequenceNo = 0;
        sessionId = "";
        networkType = 1;
        tokenRound = 1;
        md5Digest = null;
        wlanSignKey = "WLAN_SIGN_KEY_PLACEHOLDER";
        clientSignKey = "CLIENT_SIGN_KEY_PLACEHOLDER";
        connectTimeoutMs = 5000;
        // 8192 * 10 gives 81920.
        bufferSize = 8192 * 10;
        serverTime = "";
        liveStartTime = "";
        liveEndTime = "";
        isLocalCache = false;
        autoPwdPath = "/do_apply_autopwd.php?username=";
        autoPwdToken = "";
        isAutoPwdEnabled = false;
        pendingUrl = "";
        broadcastAction = "MOBILEVIDEO_BROADCAST";
        broadcastTarget = "";
        isNetworkChanged = false;
        securityCode = "";
        packageName = "";
        permissionCode = -1;
        // ugcBaseUrl is assigned earlier in this block, so these concatenations see its value; for
        // example ugcCheckUserUrl becomes ugcBaseUrl followed by "UGC_CheckUser.html?T_TYPE=003".
        ugcGetUploadUrl = ugcBaseUrl + "UGC_GetUploadUrl.html?";
        ugcCheckUserUrl = ugcBaseUrl + "UGC_CheckUser.html?T_TYPE=003";
        ugcRegUserUrl = ugcBaseUrl + "UGC_RegUser.html?";
        userAgent = Build.BRAND + "_" + Build.MANUFACTURER + "_" + Build.MODEL;
    }
}
