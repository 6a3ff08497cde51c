/*
 * Gathers the helpers the Robolectric tests share. The stub HTTP server's address reaches the app
 * through a system property, and so does the camera frame. Wi-Fi state is faked through
 * Robolectric shadows, and touches are synthetic. The server lives in static fields across tests,
 * so a test that stops it must start it again. Touches and posted work take effect only once the
 * main looper is idled, which tap, swipeDown and waitUntil do.
 */
package com.veldebex.glass;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.veldebex.glass.utils.WifiHelper;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.GlassServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stub server, the camera's frame, Wi-Fi, a finger on the glass. */
public class GlassTests {
    private static HttpServer server;
    private static int port;

    /** The stub server, started once on a free port; the app's setting glass.server points at it. */
    public static HttpServer server() throws IOException {
        // port is 0 on the first call and holds the bound port afterwards. The property must be
        // set before ReGlassServiceImpl first loads, because its BASE_URL is read only then.
        // Restarting on the same port keeps that URL valid.
        if (server == null) {
            server = GlassServer.start(port, "stubs/server/glass-data.tsv");
            port = server.getAddress().getPort();
            System.setProperty("glass.server", "http://localhost:" + port + "/");
        }
        return server;
    }

    /** Stops the server; the next server() starts it again on the same port. */
    public static void stopServer() {
        server.stop(0);
        server = null;
    }

    /** A call to the stub server, as the expert's curl makes it. */
    public static String get(String path) throws IOException {
        // Goes through server(), so the server is started if no test has started it yet.
        try (InputStream in = new URL("http://localhost:" + server().getAddress().getPort() + "/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The camera's frame: the screen's size, with a QR code of the text in the middle, or blank for null. */
    public static void cameraShows(String text) throws Exception {
        // The 140-pixel code starts at 90 and 165, that is (320-140)/2 and (470-140)/2. It sits
        // centred and inside FinderViewStyle's hole, which runs from 80 to 240 across and 117 to
        // 352 down.
        BufferedImage frame = new BufferedImage(320, 470, BufferedImage.TYPE_INT_RGB);
        frame.getGraphics().fillRect(0, 0, 320, 470);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 140, 140);
            for (int x = 0; x < 140; x++) {
                for (int y = 0; y < 140; y++) {
                    // Only the code's set modules are painted, with RGB 0, over the filled
                    // background.
                    if (code.get(x, y)) frame.setRGB(90 + x, 165 + y, 0);
                }
            }
        }
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        ImageIO.write(frame, "png", file);
        // The path is passed as a property, so a test should clear it afterwards, as
        // ScanTest.noFrame does.
        System.setProperty("glass.camera", file.getPath());
    }

    /** A new WifiHelper for this test's application: the app makes one a process. */
    public static void freshWifiHelper(Context app) throws Exception {
        // Clearing the static field through reflection drops a helper bound to an earlier test's
        // application; init then builds one for this application.
        Field helper = WifiHelper.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        WifiHelper.init(app);
    }

    public static void connectWifi(Context context, String ssid) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, active Wi-Fi network is exactly what NetWorkUtils.isWifiConnected checks
        // for.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Runs the main thread until done holds, while the app's other threads work. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Fails after 15 seconds. Each round idles the main looper so posted work runs, then
        // sleeps 20 ms so other threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Up comes 50 ms after down at the same point, so the gesture reads as a tap and not as a
        // move.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // a single tap is confirmed once no second tap can follow
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    public static void swipeDown(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        // The finger travels 390 pixels down in 40 ms; idle then runs whatever the gesture posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the activity's screen shows, a line each. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views and views with no visible area are skipped, together with their children.
        // TextView subclasses, such as buttons, are collected too.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
