/*
 * Shows the web page in a WebView whose JavaScript reaches a JsOprational bridge as "android", and
 * keeps that bridge fed with the GPS position and geocoded address, the stored WeChat unionid and
 * QR scan results. Startup registers with WeChat, loads Constant.URL and requests camera and
 * location permission. Each resume reloads the token and, after a finished login, has the bridge
 * report it once.
 */
package com.example.ykrj;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.example.util.Constant;
import com.example.ykrj.wxapi.WXEntryActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MainActivity extends Activity implements LocationListener {

    IWXAPI api;
    WebView webView;
    JsOprational jsOprational;
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册微信
        api = WXAPIFactory.createWXAPI(this, Constant.APPID, false);
        api.registerApp(Constant.APPID);

        //网页及 js 接口
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        jsOprational = new JsOprational(this, webView, this);
        webView.addJavascriptInterface(jsOprational, "android");
        setContentView(webView);
        webView.loadUrl(Constant.URL);
        geocoder = new Geocoder(this);

        //申请相机与定位权限
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Runs for any request code and any answer, because the fresh permission check decides. If it
     * is granted, GPS updates arrive every second with no minimum distance.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //已允许定位时开始定位
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        jsOprational.lat = location.getLatitude();
        jsOprational.lng = location.getLongitude();
        try {
            // At most one address is asked for. On none, or on an exception, the bridge keeps its
            // earlier address and citycode.
            for (Address address : geocoder.getFromLocation(jsOprational.lat, jsOprational.lng, 1)) {
                jsOprational.address = address.getAddressLine(0);
                jsOprational.citycode = address.getPostalCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //微信登录的 unionid 作为 token
        jsOprational.token = getSharedPreferences("wechat", MODE_PRIVATE).getString("unionid", "");
        // Clearing the flag first makes a login reach the page once, not on every later resume.
        if (WXEntryActivity.isOK) {
            WXEntryActivity.isOK = false;
            jsOprational.findToken();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫码结果回传网页
        if (requestCode == 20000 && resultCode == RESULT_OK) {
            String url = "javascript:camercodecallback(\"" + JsOprational.jsEscape(data.getStringExtra("result")) + "\")";
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }
}
