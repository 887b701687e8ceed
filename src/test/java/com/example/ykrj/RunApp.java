/*
 * Starts MainActivity the way the launcher would, by resolving the package's launch intent; the
 * run test prints the address the WebView loaded.
 */
package com.example.ykrj;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

//示例：如用户点击图标，经启动 intent 启动应用，打印网页地址。运行：mvn test -Dtest=RunApp
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    static ActivityController<MainActivity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so the page load and the
        // token read have already happened on return.
        return Robolectric.buildActivity((Class<MainActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    @Test
    public void run() throws Exception {
        System.out.println("WebView: " + shadowOf(launch().get().webView).getLastLoadedUrl());
    }
}
