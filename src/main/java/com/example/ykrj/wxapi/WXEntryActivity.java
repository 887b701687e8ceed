/*
 * Completes a WeChat sign-in: the SDK delivers its result to onResp, which trades the returned
 * auth code for an access token and then fetches the user's profile. Both requests run through
 * RequestThread on background threads, and each answer comes back to one Handler, which tells them
 * apart by message code 1 (token) or 2 (profile). The profile's openid, nickname, headimgurl and
 * unionid are saved to the "wechat" preferences, and the static isOK flag is set before the
 * activity closes.
 */
package com.example.ykrj.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.example.util.Constant;
import com.example.util.RequestThread;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    //微信登录返回状态值
    public static boolean isOK = false;

    /**
     * Created in onCreate and dismissed in onDestroy, so it stays on screen for the whole request
     * chain.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //全屏样式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //注册微信
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.APPID, false);
        // Passes the launching intent to the SDK, which calls onReq or onResp on this activity
        // with the decoded result.
        api.handleIntent(getIntent(), this);

        //显示加载中
        progressDialog = ProgressDialog.show(this, null, "正在登陆，请稍后...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Safe from null only because onCreate always assigns the dialog before the activity can
        // be destroyed.
        progressDialog.dismiss();
    }

    //微信请求响应
    @Override
    public void onReq(BaseReq baseReq) {

    }

    //微信发送的消息处理
    @Override
    public void onResp(BaseResp baseResp) {

        // Only a successful SendAuth response starts network work; cancel, denial, any other code,
        // and non-auth success results all just close the activity.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:

                //小程序等返回
                if (!(baseResp instanceof SendAuth.Resp)) {
                    finish();
                    break;
                }

                //获取code
                String code = ((SendAuth.Resp) baseResp).code;

                //获取access_token
                try {

                    //拼接地址（GET请求）
                    StringBuffer stringBuffer = new StringBuffer(Constant.WXAPI + "/sns/oauth2/access_token");
                    // Query parameters for the token request; the code comes from the SendAuth
                    // response and can be exchanged only through this request.
                    stringBuffer.append("?appid=" + Constant.APPID);
                    stringBuffer.append("&secret=" + Constant.APPSECRET);
                    stringBuffer.append("&code=" + code);
                    stringBuffer.append("&grant_type=authorization_code");

                    //回调处理
                    Handler handler = new Handler() {

                        // Runs on the thread that created it. Code 1 carries the token JSON and
                        // starts the profile request, passing this same handler with code 2; code
                        // 2 carries the profile JSON and saves it.
                        public void handleMessage(Message msg) {

                            super.handleMessage(msg);

                            try {

                                //处理access_token
                                if (msg.what == 1) {

                                    //获取jsonobject(access_token 相关信息)
                                    String value = msg.getData().getString("value");
                                    JSONObject jsonObject = new JSONObject(value);

                                    //拼接地址，获取微信个人信息
                                    StringBuffer stringBuffer = new StringBuffer(Constant.WXAPI + "/sns/userinfo");
                                    // getString throws if a field is absent, for example in an
                                    // error reply, so control jumps to the catch and the activity
                                    // closes.
                                    stringBuffer.append("?access_token=" + jsonObject.getString("access_token"));
                                    stringBuffer.append("&openid=" + jsonObject.getString("openid"));

                                    //请求微信个人信息
                                    Thread thread = new Thread(new RequestThread(stringBuffer.toString(), null, this, 2));
                                    // The handler is passed again so the profile answer comes back
                                    // here as message 2.
                                    thread.start();

                                }

                                //处理微信用户信息
                                else if (msg.what == 2) {

                                    //获取jsonobject
                                    String value = msg.getData().getString("value");
                                    JSONObject jsonObject = new JSONObject(value);

                                    //保存微信相关信息
                                    SharedPreferences.Editor editor = getSharedPreferences("wechat", Context.MODE_PRIVATE).edit();
                                    editor.putString("openid", jsonObject.getString("openid"));
                                    editor.putString("nickname", jsonObject.getString("nickname"));
                                    editor.putString("headimgurl", jsonObject.getString("headimgurl"));
                                    editor.putString("unionid", jsonObject.getString("unionid"));
                                    // commit writes synchronously, so the values are stored before
                                    // isOK is set and finish runs.
                                    editor.commit();

                                    //标识微信登录成功
                                    isOK = true;

                                    //关闭微信登录页面
                                    finish();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any parse or missing-field failure in either step closes the
                                // activity without setting isOK.
                                finish();
                            }

                        }
                    };

                    //请求微信access_token
                    Thread thread = new Thread(new RequestThread(stringBuffer.toString(), null, handler, 1));
                    // First step of the chain; its answer arrives in handleMessage as message 1.
                    thread.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Covers result codes not listed above, such as other SDK errors.
            default:
                finish();
                break;
        }
    }
}
