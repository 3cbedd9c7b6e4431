/*
 * Builds server URLs once, when the class initializes, from AppConfig values and
 * UIUtils.getVersionString. Because the fields are final, AppConfig changes made after that point,
 * such as packageName or securityCode, never reach queryTokenUrl or loginUrl.
 */
package com.calnolor.cj.config;

import com.calnolor.app.util.UIUtils;

/**
 * URL 配置
 * 由全局配置拼接出的服务器 URL
 */
public final class ServerUrls {

    public static boolean isDebugMode = true;

    /**
     * 基础服务 URL
     */
    public static final String supBaseUrl = AppConfig.supUrl;

    /**
     * 登录接口 URL
     */
    public static final String loginUrl = supBaseUrl + "/ophoneV2/login.ophone?version=";

    /**
     * 获取 Token URL
     */
    public static final String queryTokenUrl = "http://api2.videoportal.example/clt30/wlan/queryToken.msp?"
            + "sdkVersion=" + UIUtils.getVersionString()
            + "&playerType=" + AppConfig.playerType
            + "&netSpeed=2"
            + "&packageName=" + AppConfig.packageName
            + "&packageSign=" + AppConfig.packageSign
            + "&securityCode=" + AppConfig.securityCode
            + "&permissionCode=" + AppConfig.permissionCode;
}
