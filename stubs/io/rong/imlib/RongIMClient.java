/*
 * Stand-in for the IM SDK io.rong.imlib and its cloud, which no registry serves: the members that
 * the app calls, talking over HTTP to the stub server's IM relay (stubs/server) at the address in
 * the system property glass.server. The relay resolves a token that it issued to its user and
 * routes text messages between users; received messages go to the listener on a worker thread,
 * the other callbacks come on the main thread.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class RongIMClient {
    private static final RongIMClient sInstance = new RongIMClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static volatile OnReceiveMessageListener sListener;
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private volatile String mToken;

    public enum ErrorCode {
        NETWORK_ERROR, NOT_CONNECTED
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static void init(Context context) {
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sListener = listener;
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        sInstance.mSender.execute(() -> {
            try {
                JsonObject result = call("im/connect?token=" + encode(token));
                if (result.get("code").getAsInt() != 0) {
                    sMainHandler.post(callback::onTokenIncorrect);
                    return;
                }
                sInstance.mToken = token;
                new Thread(() -> sInstance.receive(token), "im-receive").start();
                String userId = result.get("data").getAsString();
                sMainHandler.post(() -> callback.onSuccess(userId));
            } catch (IOException e) {
                sMainHandler.post(() -> callback.onError(ErrorCode.NETWORK_ERROR));
            }
        });
        return sInstance;
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        String token = mToken;
        Message message = new Message(type, null, content, 0, 0);
        callback.onAttached(message);
        mSender.execute(() -> {
            ErrorCode error = ErrorCode.NOT_CONNECTED;
            try {
                if (token != null && call("im/send?token=" + encode(token) + "&to=" + encode(targetId) + "&content="
                        + encode(((TextMessage) content).getContent())).get("code").getAsInt() == 0) {
                    sMainHandler.post(() -> callback.onSuccess(message));
                    return;
                }
            } catch (IOException e) {
                error = ErrorCode.NETWORK_ERROR;
            }
            ErrorCode code = error;
            sMainHandler.post(() -> callback.onError(message, code));
        });
    }

    public void logout() {
        String token = mToken;
        mToken = null;
        if (token != null) mSender.execute(() -> {
            try {
                call("im/logout?token=" + encode(token));
            } catch (IOException e) {
                // the relay forgets the token when it restarts
            }
        });
    }

    /** Polls the relay while this token is the connected one. */
    private void receive(String token) {
        while (token.equals(mToken)) {
            try {
                for (JsonElement item : call("im/poll?token=" + encode(token)).getAsJsonArray("data")) {
                    JsonObject m = item.getAsJsonObject();
                    Message message = new Message(Conversation.ConversationType.PRIVATE, m.get("senderUserId").getAsString(),
                            TextMessage.obtain(m.get("content").getAsString()), m.get("sentTime").getAsLong(),
                            System.currentTimeMillis());
                    OnReceiveMessageListener listener = sListener;
                    if (listener != null && token.equals(mToken)) listener.onReceived(message, 0);
                }
            } catch (IOException | RuntimeException e) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    private static JsonObject call(String path) throws IOException {
        try (Reader reader = new InputStreamReader(new URL(System.getProperty("glass.server", "http://localhost:8080/") + path).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
