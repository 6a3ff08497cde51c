/*
 * Covers scanning end to end, plus the Wi-Fi helpers beneath it, on Robolectric's shadow
 * WifiManager and connectivity. Each test gets a fresh WifiHelper and a MainActivity set up before
 * it. A frame placed by cameraShows is cleared after every test so it cannot leak into the next
 * one. Scanner results are fed back into MainActivity by hand with receiveResult, which is how the
 * tests see what each kind of code leads to.
 */
package com.veldebex.glass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.veldebex.glass.biz.MainActivity;
import com.veldebex.glass.biz.ScanActivity;
import com.veldebex.glass.biz.WorkingActivity;
import com.veldebex.glass.utils.ScanResultHandler;
import com.veldebex.glass.utils.SystemUtils;
import com.veldebex.glass.utils.WifiHelper;
import com.veldebex.glass.utils.WifiUtil;
import com.veldebex.library.base.model.qrcode.QROrder;
import com.veldebex.library.base.model.qrcode.QRWifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import static com.veldebex.glass.GlassTests.cameraShows;
import static com.veldebex.glass.GlassTests.connectWifi;
import static com.veldebex.glass.GlassTests.freshWifiHelper;
import static com.veldebex.glass.GlassTests.tap;
import static com.veldebex.glass.GlassTests.waitUntil;
import static com.veldebex.glass.StartTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning: a Wi-Fi code joins a network, an order code opens the order; the Wi-Fi calls beneath. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the shadowed manager, so networks the app configures can be read back here.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private ActivityController<MainActivity> shown;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Must run before MainActivity is built, so the activity's helper is bound to this test's
        // application.
        freshWifiHelper(app);
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        main = shown.get();
    }

    @After
    public void noFrame() {
        System.clearProperty("glass.camera");
    }

    @Test
    public void wifiCodeScannedFromTheWifiPageJoinsTheNetwork() throws Exception {
        // Tapping the network page asks for a scan result. The frame is set before ScanActivity is
        // built from that same intent, so its scanner reads this frame.
        tap(page(main, 1));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        cameraShows("wifi#Home#secret");
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, request.intent).setup();
        waitUntil(scan.get()::isFinishing);
        // The scan activity is taken down before its result code and intent are handed back to
        // main, in the order Android would use.
        scan.pause().destroy();
        shadowOf(main).receiveResult(request.intent, shadowOf(scan.get()).getResultCode(), shadowOf(scan.get()).getResultIntent());

        // SSIDs and keys are stored wrapped in double quotes, so the code naming Home yields a
        // configuration whose SSID is "Home".
        WifiConfiguration home = network("\"Home\"");
        assertEquals("\"secret\"", home.preSharedKey);
        // Joining the network must leave the pager on the network page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("网络", ((TextView) main.findViewById(R.id.bottom_title)).getText().toString());
    }

    @Test
    public void frameWithoutCodeReturnsNothing() throws Exception {
        cameraShows(null);
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).setup();
        // A full second with no code in the frame must pass without the scanner finishing.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertFalse(scan.get().isFinishing());
        scan.pause().destroy();
    }

    @Test
    public void scanResultsActByTheirType() {
        tap(page(main, 0));
        Intent scanner = shadowOf(main).getNextStartedActivity();
        // A cancelled result with no data must be ignored without a crash.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_CANCELED, null);

        // With no connected Wi-Fi, an order code only shows a toast. Once connectWifi has run, the
        // same result starts WorkingActivity with order 39.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("data", "order#39"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先连接网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        connectWifi(main, "Home");
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("data", "order#39"));
        Intent working = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkingActivity.class.getName(), working.getComponent().getClassName());
        assertEquals("39", ((QROrder) working.getParcelableExtra(WorkingActivity.Companion.getKEY_ORDER())).orderId);

        // A Wi-Fi code with only an SSID configures an open network: key management NONE and no
        // pre-shared key.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("data", "wifi#Guest"));
        WifiConfiguration guest = network("\"Guest\"");
        assertTrue(guest.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(guest.preSharedKey);
        // Text with no known type, or with an unknown type, is not handled and returns false.
        assertFalse(ScanResultHandler.onHandlerResult(main, "hello"));
        assertFalse(ScanResultHandler.onHandlerResult(main, "card#7"));
    }

    @Test
    public void wifiPageFollowsConnectionBroadcasts() {
        // The title starts as the page's fixed text and follows NETWORK_STATE_CHANGED broadcasts.
        // It shows the SSID while connected and the fixed text again once disconnected.
        TextView title = page(main, 1).findViewById(R.id.fragment_title);
        assertEquals("网络配置", title.getText().toString());
        broadcast(NetworkInfo.State.CONNECTED, "\"Office\"");
        assertEquals("\"Office\"", title.getText().toString());
        assertTrue(page(main, 1).findViewById(R.id.icon).isSelected());
        broadcast(NetworkInfo.State.DISCONNECTED, null);
        assertEquals("网络配置", title.getText().toString());
        assertFalse(page(main, 1).findViewById(R.id.icon).isSelected());
        // This last broadcast comes after the activity is destroyed and must not reach the dead
        // page and crash.
        shown.pause().stop().destroy();
        broadcast(NetworkInfo.State.CONNECTED, "\"Office\"");
    }

    @Test
    public void wifiCallsWorkThroughTheSystem() {
        WifiHelper helper = WifiHelper.getInstance();
        // Records every Wi-Fi state the listener hears, so the test can tell whether it still
        // hears anything after removal.
        List<Integer> states = new ArrayList<>();
        WifiHelper.WifiChangeListener listener = new WifiHelper.WifiChangeListener() {
            public void onWifiConnectionStatusChange(NetworkInfo networkInfo, android.net.wifi.WifiInfo wifiInfo, String ssid) {
            }

            public void onWifiStatusChange(int status) {
                states.add(status);
            }
        };
        helper.addListener(listener);
        helper.setWifiEnabled(false);
        assertFalse(helper.isWifiEnabled());
        helper.setWifiEnabled(true);
        assertTrue(WifiUtil.openWifi(app, true));
        assertTrue(helper.isWifiEnabled());
        helper.removeListener(listener);
        // State 9 is sent only after removeListener, so finding it in states would mean the
        // listener was still attached.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, 9));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(states.contains(9));

        // The helper reads the shadow connectivity state, which stays false until connectWifi sets
        // a connected Wi-Fi network.
        assertFalse(helper.isConnectionWifi());
        connectWifi(app, "Home");
        assertTrue(helper.isConnectionWifi());
        // Both readers return the SSID in quotes, as the platform reports it.
        assertEquals("\"Home\"", helper.getWifiSSID());
        assertEquals("\"Home\"", WifiUtil.getWifiSSID(app));

        // Networks are added with capabilities and removed by bare name. The first removal deletes
        // the only network and returns true; the second finds nothing and returns false.
        assertTrue(WifiUtil.addNetwork(app, "Home", "secret", "[WPA2-PSK-CCMP][ESS]"));
        helper.reconnect();
        assertTrue(helper.removeNetwork("Home"));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertFalse(helper.removeNetwork("Home"));
        // Home is added twice and Office once. With Home connected, removeSelfAndReconnectOther
        // must leave Office as the last network enabled.
        WifiUtil.addNetwork(app, "Home", "secret", null);
        WifiUtil.addNetwork(app, "Home", "secret", null);
        WifiUtil.addNetwork(app, "Office", "secret", null);
        connectWifi(app, "Home");
        assertTrue(helper.removeSelfAndReconnectOther());
        assertEquals(network("\"Office\"").networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        // With no telephony id set, the device id is 1. Once the shadow TelephonyManager has an
        // id, that id is returned.
        assertEquals("1", SystemUtils.getDeviceId(app));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000001");
        assertEquals("860000001", SystemUtils.getDeviceId(app));
    }

    @Test
    public void qrStringsAndSecurity() {
        QRWifi code = new QRWifi();
        // With all four fields present, the round trip gives back the same text.
        code.fromQRString("wifi#Lab#pa55#[WEP]");
        assertEquals("Lab", code.name);
        assertEquals("pa55", code.psw);
        assertEquals("[WEP]", code.capabilities);
        assertEquals("wifi#Lab#pa55#[WEP]", code.toQRString());
        // The same object is reused, so a shorter code must clear the optional fields left over
        // from the previous parse.
        code.fromQRString("wifi#Guest");
        assertNull(code.psw);
        assertNull(code.capabilities);
        assertEquals("wifi#Guest", code.toQRString());
        QROrder order = new QROrder();
        order.fromQRString("order#39");
        assertEquals("order#39", order.toQRString());

        // Capabilities decide the security. WEP alone puts the quoted password in wepKeys[0]; when
        // WPA is also listed it wins, and the password becomes the pre-shared key instead.
        WifiUtil.addNetwork(app, "Lab", "pa55", "[WEP]");
        assertEquals("\"pa55\"", network("\"Lab\"").wepKeys[0]);
        WifiUtil.addNetwork(app, "Both", "pa55", "[WPA-PSK][WEP]");
        assertNull(network("\"Both\"").wepKeys[0]);
        assertEquals("\"pa55\"", network("\"Both\"").preSharedKey);
    }

    private WifiConfiguration network(String ssid) {
        // Matches the stored, quoted SSID, so callers pass the name with its quotes. A missing
        // network fails the test with its name.
        for (WifiConfiguration configuration : wifi.getConfiguredNetworks()) {
            if (configuration.SSID.equals(ssid)) return configuration;
        }
        throw new AssertionError("no network " + ssid);
    }

    private void broadcast(NetworkInfo.State state, String ssid) {
        // The SSID is carried only as the network info's extra info, since the WifiInfo extra is
        // blank. idle then delivers the broadcast.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(info).setExtraInfo(ssid);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_WIFI_INFO, ShadowWifiInfo.newInstance()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
