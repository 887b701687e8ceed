/*
 * Holds the WeChat app credentials and base addresses; URL and WXAPI are not final, so tests can
 * repoint them.
 */
package com.example.util;

public class Constant {
    //微信开放平台的 AppID 与 AppSecret
    public static final String APPID = "YOUR_WECHAT_APPID";
    public static final String APPSECRET = "YOUR_WECHAT_APPSECRET";
    //应用网页地址
    public static String URL = "https://YOUR_WEB_PAGE/";
    //微信接口地址
    public static String WXAPI = "https://api.weixin.qq.com";
}
