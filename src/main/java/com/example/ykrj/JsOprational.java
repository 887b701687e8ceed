/*
 * Bridges a WebView page to native features: page scripts call these methods to open the camera,
 * sound recorder, a browsable URL, a scanner activity, WeChat login or WeChat mini-programs, or to
 * ask for version, token, location and WeChat install status. Query methods post to a Handler and
 * answer by loading a javascript: URL that calls a named page callback, also passing that URL to
 * SensorsDataAutoTrackHelper.loadUrl2. The token, lat, lng, citycode and address fields are only
 * read in the shown code, starting from empty and zero defaults. String values go through jsEscape
 * before being embedded.
 */
package com.example.ykrj;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class JsOprational {
    Context context;
    WebView webView;
    MainActivity mainActivity;
    String token="";
    double lat=0.0;
    double lng=0.0;
    String citycode="";
    String address="";
    /**
     * Bound to the looper of the thread that builds this object; bridge methods run on a WebView
     * background thread, so WebView calls are posted here.
     */
    Handler handler =new Handler();
    /**
     * Sent to the page by version(); embedded without escaping, so it must hold no quote
     * characters.
     */
    public static String VERSION="39.0";
    public  JsOprational(Context context, WebView webView,MainActivity mainActivity){
        this.context=context;
        this.webView=webView;
        this.mainActivity=mainActivity;
    }
    @JavascriptInterface
    public void camera() {
       //启动系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Replaces the capture action set in the constructor, so the intent opens still-image
        // camera mode and no result is returned.
        intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        context.startActivity(intent);
    }
    @JavascriptInterface
    public void audio() {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        context.startActivity(intent);
    }
    @JavascriptInterface
    public void version(){
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                String url1 = "javascript:versioncallback_a('" + VERSION+ "')";
                webView.loadUrl(url1);
                SensorsDataAutoTrackHelper.loadUrl2( webView , url1);
            }
        });
    }
    @JavascriptInterface
    public void download(String href){
        // Any app that handles a browsable VIEW of this URI may open it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
	     intent.addCategory(Intent.CATEGORY_BROWSABLE);
	     Uri uri = Uri.parse(href);
	     intent.setData(uri);
	     context.startActivity(intent);
    }
    @JavascriptInterface
    public void findToken(){
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // A non-empty token answers with code and type '0', anything else with '1'; a null
                // token is sent as the text null because of jsEscape.
                if(token!=null&&token.length()>0) {
                    String url = "javascript:tokencallback(\"" + "{'code' : '0','type' : '0','token' : '"+jsEscape(token)+"'}" + "\")";
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2( webView , url);
                }else{
                    String url = "javascript:tokencallback(\"" + "{'code' : '1','type' : '1','token' : '"+jsEscape(token)+"'}" + "\")";
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2( webView , url);

                }
            }
        });

    }
    @JavascriptInterface
    public void camercode(){
        Intent intent = new Intent();
        intent.setClass(mainActivity, MipcaActivityCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The scan result returns to mainActivity under request code 20000.
        mainActivity.startActivityForResult(intent, 20000);
    }
    @JavascriptInterface
    public void  findlocation(){
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // lat and lng are doubles, so they appear as text such as 0.0 and need no
                // escaping.
                String url = "javascript:locationcallback(\"" + "{'lat' : '"+lat+"','lng' : '"+lng+"','citycode' : '"+jsEscape(citycode)+"','address' : '"+jsEscape(address)+"'}" + "\")";
                webView.loadUrl(url);
                //埋点相关
                SensorsDataAutoTrackHelper.loadUrl2( webView , url);
            }
        });

    }
    @JavascriptInterface
    public void showtjwechatapp(){
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID_1"; // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // mainActivity.api must already be set up before the page calls any WeChat method.
        mainActivity.api.sendReq(req);
    }
    @JavascriptInterface
    public void wechatlogin(){//微信登录
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_weisite";
        mainActivity.api.sendReq(req);
    }
    @JavascriptInterface
    public void iswechat(){//是否安装微信
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // The boolean becomes the string "true" or "false" inside the callback argument.
                String url = "javascript:iswechatcallback(\"" +mainActivity.api.isWXAppInstalled()+ "\")";
                webView.loadUrl(url);
                //埋点相关
                SensorsDataAutoTrackHelper.loadUrl2( webView , url);
            }
        });
    }
    @JavascriptInterface
    public void showktdswechatapp(){
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID_2"; // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        mainActivity.api.sendReq(req);
    }
    @JavascriptInterface
    public void showljscwechatapp(){
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID_3"; // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        mainActivity.api.sendReq(req);
    }

    static String jsEscape(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


}
