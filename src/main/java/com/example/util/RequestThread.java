/*
 * Runs one GET of url on whatever thread executes it and posts the UTF-8 body to handler under the
 * what code, as the "value" string of the message's data.
 */
package com.example.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.URL;

//GET 请求线程，响应内容以 "value" 发给 handler
public class RequestThread implements Runnable {
    String url;
    Handler handler;
    int what;

    public RequestThread(String url, String params, Handler handler, int what) {
        this.url = url;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        try (InputStream in = new URL(url).openStream()) {
            Bundle data = new Bundle();
            data.putString("value", new String(in.readAllBytes(), "UTF-8"));
            Message msg = handler.obtainMessage(what);
            msg.setData(data);
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure still sends the same what code, but with no data, so the receiver reads a
            // null "value".
            handler.sendEmptyMessage(what);
        }
    }
}
