package com.example.ykrj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.*;
import android.location.*;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;

import com.example.util.Constant;
import com.example.ykrj.wxapi.WXEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;

import java.util.*;

import wechat.WeChatServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity main;
    JsOprational bridge;

    @Before
    public void launch() throws Exception {
        controller = RunApp.launch();
        main = controller.get();
        bridge = (JsOprational) shadowOf(main.webView).getJavascriptInterface("android");
    }

    String page() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    Intent started(Runnable call) {
        shadowOf(main).clearNextStartedActivities();
        call.run();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startLoadsPageWithBridgeAndRegistersWeChat() {
        assertEquals(Constant.URL, page());
        assertTrue(main.webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(app).getBroadcastIntents().get(0).getAction().endsWith("ACTION_HANDLE_APP_REGISTER"));
    }

    @Test
    public void cameraStartsStillImageCamera() {
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started(bridge::camera).getAction());
    }

    @Test
    public void audioStartsSoundRecorder() {
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, started(bridge::audio).getAction());
    }

    @Test
    public void versionReachesPage() {
        bridge.version();
        assertEquals("javascript:versioncallback_a('39.0')", page());
    }

    @Test
    public void downloadOpensBrowser() {
        String href = "http://127.0.0.1/app.apk";
        Intent intent = started(() -> bridge.download(href));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(href, intent.getDataString());
    }

    @Test
    public void tokenWithNobodyLoggedIn() {
        bridge.findToken();
        assertEquals("javascript:tokencallback(\"{'code' : '1','type' : '1','token' : ''}\")", page());
    }

    @Test
    public void isWeChatInstalled() {
        bridge.iswechat();
        assertEquals("javascript:iswechatcallback(\"false\")", page());
    }

    @Test
    public void miniProgramsSendTheirIds() {
        RoboCursor weChat = new RoboCursor();
        shadowOf(app.getContentResolver()).setCursor(weChat);
        Runnable[] calls = {bridge::showtjwechatapp, bridge::showktdswechatapp, bridge::showljscwechatapp};
        for (int i = 0; i < 3; i++) {
            calls[i].run();
            assertEquals("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram", weChat.uri.toString());
            assertEquals("YOUR_MINI_PROGRAM_ID_" + (i + 1), weChat.selectionArgs[1]);
        }
        assertTrue(answer(new WXLaunchMiniProgram.Resp()).isFinishing());
    }

    WXEntryActivity answer(BaseResp resp) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        return entry;
    }

    WXEntryActivity answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return answer(resp);
    }

    boolean finished(WXEntryActivity entry) throws Exception {
        for (int i = 0; i < 200 && !entry.isFinishing(); i++) {
            Thread.sleep(25);
            page();
        }
        return entry.isFinishing();
    }

    @Test
    public void weChatLoginGivesPageTheToken() throws Exception {
        var server = WeChatServer.start();
        Constant.WXAPI = "http://127.0.0.1:" + server.getAddress().getPort();
        assertEquals("com.tencent.mm", started(bridge::wechatlogin).getComponent().getPackageName());

        assertTrue(finished(answer(BaseResp.ErrCode.ERR_OK, null)));
        assertTrue(finished(answer(BaseResp.ErrCode.ERR_OK, "c1")));
        server.stop(0);
        assertEquals("{headimgurl=http://127.0.0.1/o_c1.png, nickname=nick_o_c1, openid=o_c1, unionid=u_o_c1}",
                new TreeMap<>(app.getSharedPreferences("wechat", 0).getAll()).toString());
        controller.pause().resume();
        assertEquals("javascript:tokencallback(\"{'code' : '0','type' : '0','token' : 'u_o_c1'}\")", page());
        assertFalse(WXEntryActivity.isOK);
    }

    @Test
    public void loginCancelledOrDeniedSavesNothing() {
        assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        assertTrue(answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null).isFinishing());
        assertTrue(app.getSharedPreferences("wechat", 0).getAll().isEmpty());
    }

    @Test
    public void qrScanReachesPage() throws Exception {
        bridge.camercode();
        var scan = shadowOf(main).getNextStartedActivityForResult();
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
        SurfaceView surface = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(surface.getHolder());
        var size = capture.camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        shadowOf(capture.camera).invokePreviewCallback(frame);
        assertFalse(capture.isFinishing());
        var code = new QRCodeWriter().encode("say \"hi\"", BarcodeFormat.QR_CODE, size.width, size.height);
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        shadowOf(capture.camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("javascript:camercodecallback(\"say \\u0022hi\\u0022\")", page());
    }

    @Test
    public void locationReachesPage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "Dongcheng, Beijing");
        address.setPostalCode("100010");
        shadowOf(main.geocoder).setFromLocation(List.of(address));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        bridge.findlocation();
        assertEquals("javascript:locationcallback(\"{'lat' : '39.9','lng' : '116.4','citycode' : '100010','address' : 'Dongcheng, Beijing'}\")", page());
    }
}
