/*
 * Stand-in for the QR scanner library com.zxing.support.library, which no registry serves: only the
 * members that ScanActivity calls. It decodes for real with ZXing inside the scan rect. The camera is
 * a device: its stand-in reads each frame from the image file that the system property
 * glass.camera names, scaled to the screen, five times a second while resumed.
 */
package com.zxing.support.library;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class QRCodeSupport {

    public interface OnScanResultListener {
        void onScanResult(String notNullResult, byte[] resultByte);
    }

    public static class Builder {
        private int left, top, width, height;

        /** The scan rect in screen pixels. */
        public Builder setScanRect(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            return this;
        }
    }

    private final Builder mBuilder;
    private final SurfaceView mSurfaceView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnScanResultListener mListener;
    private volatile Thread mCameraThread;

    /** The finder view draws the scan rect itself. */
    public QRCodeSupport(Builder builder, SurfaceView surfaceView, View finderView) {
        mBuilder = builder;
        mSurfaceView = surfaceView;
    }

    public void setScanResultListener(OnScanResultListener listener) {
        mListener = listener;
    }

    public void onResume() {
        Thread thread = new Thread(this::scan, "camera");
        mCameraThread = thread;
        thread.start();
    }

    public void onPause() {
        mCameraThread = null;
    }

    public void onDestory() {
        onPause();
    }

    private void scan() {
        DisplayMetrics screen = mSurfaceView.getResources().getDisplayMetrics();
        while (mCameraThread == Thread.currentThread()) {
            Result result = decode(readFrame(), screen);
            if (result != null) {
                mMainHandler.post(() -> {
                    if (mListener != null && mCameraThread != null) {
                        mListener.onScanResult(result.getText(), result.getRawBytes());
                    }
                });
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static BufferedImage readFrame() {
        String path = System.getProperty("glass.camera");
        try {
            return path == null ? null : ImageIO.read(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** Decodes the part of the frame, scaled to the screen, that lies inside the scan rect. */
    private Result decode(BufferedImage frame, DisplayMetrics screen) {
        if (frame == null) return null;
        double sx = (double) frame.getWidth() / screen.widthPixels;
        double sy = (double) frame.getHeight() / screen.heightPixels;
        int x = (int) (mBuilder.left * sx);
        int y = (int) (mBuilder.top * sy);
        int w = Math.min((int) (mBuilder.width * sx), frame.getWidth() - x);
        int h = Math.min((int) (mBuilder.height * sy), frame.getHeight() - y);
        if (w <= 0 || h <= 0) return null;
        int[] pixels = frame.getRGB(x, y, w, h, null, 0, w);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        } catch (ReaderException e) {
            return null;
        }
    }
}
