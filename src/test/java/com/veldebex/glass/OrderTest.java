/*
 * Drives WorkingActivity against the stub server with an order code in its intent. Each test waits
 * on the main looper until the view flipper shows the order or the activity finishes. The shared
 * server is started before each test. The failure cases cover an unknown order, an unreachable
 * server, and an activity recreated or destroyed while its request is still out.
 */
package com.veldebex.glass;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veldebex.glass.biz.VideoActivity;
import com.veldebex.glass.biz.WorkingActivity;
import com.veldebex.library.base.model.app.OrderDetailBean;
import com.veldebex.library.base.model.qrcode.QROrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.veldebex.glass.GlassTests.server;
import static com.veldebex.glass.GlassTests.stopServer;
import static com.veldebex.glass.GlassTests.tap;
import static com.veldebex.glass.GlassTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The order screen: the server verifies the scanned order and the app shows it. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void startServer() throws Exception {
        server();
    }

    @Test
    public void verifiedOrderIsShownAndATapCallsTheExpert() throws Exception {
        WorkingActivity working = open("39");
        ViewFlipper flipper = working.findViewById(R.id.viewFlipper);
        // Child 1 is the order view, so waiting for it means waiting for the verify answer to be
        // shown.
        waitUntil(() -> flipper.getDisplayedChild() == 1);
        assertEquals("姓名：张伟", text(working, R.id.name));
        assertEquals("工单：更换进水阀门", text(working, R.id.order_title));
        assertEquals("工单号：39", text(working, R.id.order_id));
        assertEquals("三号车间二号进水阀门漏水，关闭总阀后更换阀门并试压。", text(working, R.id.order_content));
        ImageView avatar = working.findViewById(R.id.user_avaratr);
        // The avatar fills the 470-pixel height at a 400:720 width, so its width is 470*400/720 =
        // 188000/720 = 261 pixels in integer maths.
        assertEquals(470 * 400 / 720, avatar.getLayoutParams().width);
        assertEquals(470, avatar.getLayoutParams().height);

        // A tap anywhere on the window must start VideoActivity with the verified order, id 39, as
        // a Serializable extra.
        tap(working.getWindow().getDecorView());
        Intent video = shadowOf(working).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(Integer.valueOf(39), ((OrderDetailBean) video.getSerializableExtra("order")).id);
    }

    @Test
    public void unknownOrderToastsTheServersMessage() throws Exception {
        WorkingActivity working = open("404");
        waitUntil(working::isFinishing);
        assertEquals("工单不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerToastsAndFinishes() throws Exception {
        // The finally block restarts the server on its old port, because the server is static and
        // later tests need it.
        stopServer();
        try {
            WorkingActivity working = open("39");
            waitUntil(working::isFinishing);
            assertEquals("获取订单失败", ShadowToast.getTextOfLatestToast());
        } finally {
            server();
        }
    }

    @Test
    public void recreatedOrLeftScreenDoesNotCrash() throws Exception {
        ActivityController<WorkingActivity> working = Robolectric.buildActivity(WorkingActivity.class, intent("39")).setup();
        waitUntil(() -> ((ViewFlipper) working.get().findViewById(R.id.viewFlipper)).getDisplayedChild() == 1);
        // After recreation, the new instance must fetch and show the order again without
        // finishing.
        working.recreate();
        waitUntil(() -> ((ViewFlipper) working.get().findViewById(R.id.viewFlipper)).getDisplayedChild() == 1);
        assertEquals("工单号：39", text(working.get(), R.id.order_id));
        assertFalse(working.get().isFinishing());

        // An activity destroyed right after create must not toast when its request ends later; the
        // one-second wait gives that request time to end.
        Robolectric.buildActivity(WorkingActivity.class, intent("39")).create().destroy();
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getLatestToast());
    }

    private static WorkingActivity open(String orderId) {
        return Robolectric.buildActivity(WorkingActivity.class, intent(orderId)).setup().get();
    }

    private static Intent intent(String orderId) {
        QROrder order = new QROrder();
        order.orderId = orderId;
        // The QROrder goes in as a Parcelable under the activity's own key, the same way ScanTest
        // reads it back.
        return new Intent(RuntimeEnvironment.getApplication(), WorkingActivity.class)
                .putExtra(WorkingActivity.Companion.getKEY_ORDER(), order);
    }

    private static String text(WorkingActivity working, int id) {
        return ((TextView) working.findViewById(id)).getText().toString();
    }
}
