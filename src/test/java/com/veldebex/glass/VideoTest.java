package com.veldebex.glass;

import android.content.Intent;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.veldebex.glass.biz.VideoActivity;
import com.veldebex.library.base.model.app.OrderDetailBean;
import com.veldebex.library.base.retrofit.service.impl.ReGlassServiceImpl;

import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import static com.veldebex.glass.GlassTests.get;
import static com.veldebex.glass.GlassTests.server;
import static com.veldebex.glass.GlassTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The expert call; the test plays the expert (user 12) through the stub server's IM relay. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private String expert;

    @Before
    public void startServer() throws Exception {
        server();
        expert = token(12);
    }

    @Test
    public void acceptedCallShowsVideoTextAndImageUntilBack() throws Exception {
        ActivityController<VideoActivity> call = call(39);
        VideoActivity video = call.get();
        expect(expert, "open#39");
        send(expert, "7", "response#accept");
        ViewGroup view = video.findViewById(R.id.video);
        waitUntil(() -> view.getChildCount() == 1);
        assertTrue(logged("RtcEngine", "joinChannel:channel12_7"));

        send(expert, "7", "text#请检查阀门");
        TextView text = video.findViewById(R.id.message_content);
        waitUntil(() -> text.getText().toString().equals("请检查阀门"));

        server().createContext("/valve.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        send(expert, "7", "img#http://localhost:" + server().getAddress().getPort() + "/valve.png");
        ImageView image = video.findViewById(R.id.message_image);
        waitUntil(() -> image.getDrawable() != null);

        video.onBackPressed();
        expect(expert, "close#39");
        waitUntil(video::isFinishing);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        call.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());
        assertTrue(logged("RtcEngine", "leaveChannel"));
    }

    @Test
    public void expertClosesTheCallAndOthersAreIgnored() throws Exception {
        VideoActivity video = call(39).get();
        expect(expert, "open#39");
        send(token(99), "7", "text#不是专家");
        send(expert, "7", "close#39");
        waitUntil(video::isFinishing);
        assertEquals("通话已结束", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) video.findViewById(R.id.message_content)).getText().toString());
    }

    @Test
    public void expertRejects() throws Exception {
        VideoActivity video = call(39).get();
        expect(expert, "open#39");
        send(expert, "7", "response#reject");
        waitUntil(video::isFinishing);
        assertEquals("专家正忙请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backBeforeTheCallIsUpLeaves() throws Exception {
        RongIMClient.getInstance().logout();
        ActivityController<VideoActivity> call = call(39);
        call.get().onBackPressed();
        waitUntil(call.get()::isFinishing);
        expect(expert, "open#39");
        call.pause().stop().destroy();
    }

    @Test
    public void offlineExpertIsNotCalled() throws Exception {
        VideoActivity video = call(40).get();
        waitUntil(video::isFinishing);
        assertEquals("专家不在线", ShadowToast.getTextOfLatestToast());
    }

    /** The order as the server verifies it, handed to VideoActivity as OrderDeatilFragment does. */
    private static ActivityController<VideoActivity> call(int orderId) {
        OrderDetailBean order = ReGlassServiceImpl.getInstance().verify("serial", String.valueOf(orderId), "1.0").blockingFirst();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("order", order);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private static String token(int user) throws Exception {
        return new JsonParser().parse(get("getExperToken?id=" + user)).getAsJsonObject().get("data").getAsString();
    }

    private static void send(String token, String to, String content) throws Exception {
        get("im/send?token=" + token + "&to=" + to + "&content=" + URLEncoder.encode(content, "UTF-8"));
    }

    /** Waits, as the expert, for this message from the worker (user 7). */
    private static void expect(String token, String content) throws Exception {
        StringBuilder received = new StringBuilder();
        waitUntil(() -> {
            try {
                received.append(get("im/poll?token=" + token));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return received.toString().contains("{\"senderUserId\":\"7\",\"content\":\"" + content + "\"");
        });
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
    }
}
