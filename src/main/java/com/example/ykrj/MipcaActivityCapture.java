/*
 * Scans QR codes from the camera preview and returns the first decoded text to its caller as the
 * "result" extra with RESULT_OK. The SurfaceView's callbacks drive the camera: surfaceCreated
 * opens it and starts the preview with this activity as the per-frame callback, and
 * surfaceDestroyed releases it. Each frame is decoded on its own; a frame without a code is
 * dropped and the next one is tried.
 */
package com.example.ykrj;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

//扫描二维码，结果以 "result" 返回
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    Camera camera;
    Camera.Size size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //打开相机预览
        try {
            camera = Camera.open();
            // The preview size is read once here and reused for every frame, so onPreviewFrame
            // depends on this having run.
            size = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // Only the first width*height bytes, the luminance plane, are read; a 640x480 frame
            // uses its first 307200 bytes. The whole frame is scanned, unrotated.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            //该帧没有二维码，跳过
        }
    }
}
