// Stand-in for the RongCloud IM SDK: the one IM client of this process. connect asks the app's backend
// (which plays the vendor's server) who owns a token; sends go into the in-process MessageStore and
// reach the receiver's listener now or when that user connects. Callbacks run on the main thread.
package io.rong.imlib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONObject;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

/**
 * One process-wide client whose messages live in an in-process MessageStore instead of on a remote
 * service. connect resolves the token over HTTP; after that, every call acts as the connected user
 * and reports through a main-thread Handler. Calls made with no user connected answer
 * NOT_CONNECTED.
 */
public class RongIMClient {

    /**
     * Only these two codes exist here, unlike the SDK's ErrorCode, which has many more.
     */
    public enum ErrorCode {
        NET_ERROR(1), NOT_CONNECTED(2);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static final String TAG = "RongIMClient";
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static OnReceiveMessageListener sListener;

    private final MessageStore store = new MessageStore();
    private volatile String userId;
    private UserInfo currentUserInfo;
    private boolean attachUserInfo;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sListener = listener;
    }

    /** Resolves the token through GET <chamahushi.server>im/user?token=... on a background thread. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The backend base URL comes from the chamahushi.server system property. A 4xx
                    // status means an unknown token; any other non-200 status or failure gives
                    // NET_ERROR.
                    String base = System.getProperty("chamahushi.server", "http://api.backend.example/v1/");
                    URL url = new URL(base + "im/user?token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    final int code = conn.getResponseCode();
                    if (code >= 400 && code < 500) {
                        post(() -> callback.onTokenIncorrect());
                        return;
                    }
                    if (code != 200) {
                        throw new IOException("HTTP " + code);
                    }
                    InputStream in = conn.getInputStream();
                    final String id = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("userId");
                    in.close();
                    post(() -> INSTANCE.connected(id, callback));
                } catch (Exception e) {
                    Log.e(TAG, "connect failed", e);
                    post(() -> callback.onError(ErrorCode.NET_ERROR));
                }
            }
        }).start();
        return INSTANCE;
    }

    private void connected(String id, ConnectCallback callback) {
        userId = id;
        callback.onSuccess(id);
        // Messages are delivered only here and after this client's own sends, so messages from
        // other users reach the listener at those moments, not in real time.
        deliver();
    }

    /** Hands the messages that reached the connected user to the receive listener. */
    private void deliver() {
        final List<Message> incoming = store.takeIncoming(userId);
        for (int i = 0; i < incoming.size(); i++) {
            final Message message = incoming.get(i);
            // left counts the messages still to come in this batch: 3 messages give 2, then 1,
            // then 0.
            final int left = incoming.size() - 1 - i;
            post(() -> {
                if (sListener != null) {
                    sListener.onReceived(message, left);
                }
            });
        }
    }

    /**
     * Only forgets the user; the listener, the stored messages and the delivery mark all stay.
     */
    public void logout() {
        userId = null;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    public void setMessageAttachedUserInfo(boolean attach) {
        attachUserInfo = attach;
    }

    /** Stores the message as sent by the connected user; null when no user is connected. */
    private Message store(Message message) {
        if (userId == null || message.getTargetId() == null) {
            return null;
        }
        MessageContent content = message.getContent();
        if (attachUserInfo && currentUserInfo != null && content.getUserInfo() == null) {
            content.setUserInfo(currentUserInfo);
        }
        Message sent = store.add(userId, message);
        deliver();
        return sent;
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final Message sent = store(message);
        if (callback == null) {
            return;
        }
        post(() -> {
            if (sent == null) {
                callback.onError(message, ErrorCode.NOT_CONNECTED);
                return;
            }
            callback.onAttached(sent);
            callback.onSuccess(sent);
        });
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    /** The upload: a copy of the local file of its own serves as the remote image. */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, final SendImageMessageCallback callback) {
        if (content instanceof ImageMessage && ((ImageMessage) content).getRemoteUri() == null) {
            ((ImageMessage) content).setRemoteUri(upload(((ImageMessage) content).getLocalUri()));
        }
        final Message message = Message.obtain(targetId, type, content);
        final Message sent = store(message);
        post(() -> {
            if (sent == null) {
                callback.onError(message, ErrorCode.NOT_CONNECTED);
                return;
            }
            callback.onAttached(sent);
            callback.onProgress(sent, 100);
            callback.onSuccess(sent);
        });
    }

    /**
     * Uris that are not file Uris, and copy failures, return the local Uri unchanged.
     */
    private static Uri upload(Uri local) {
        if (local == null || !"file".equals(local.getScheme())) {
            return local;
        }
        File from = new File(local.getPath());
        File to = new File(from.getParentFile(), "im_" + UUID.randomUUID() + "_" + from.getName());
        try {
            Files.copy(from.toPath(), to.toPath());
            return Uri.fromFile(to);
        } catch (IOException e) {
            Log.e(TAG, "upload failed", e);
            return local;
        }
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        String user = userId;
        answer(callback, user != null, user == null ? null : store.history(user, type, targetId, oldestMessageId, count));
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        String user = userId;
        if (user != null) {
            store.delete(user, messageIds);
        }
        answer(callback, user != null, Boolean.TRUE);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, long time,
                                          final OperationCallback callback) {
        final String user = userId;
        if (user != null) {
            store.clearUnread(user, type, targetId, time);
        }
        post(() -> {
            if (user == null) {
                callback.onError(ErrorCode.NOT_CONNECTED);
            } else {
                callback.onSuccess();
            }
        });
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status, ResultCallback<Boolean> callback) {
        String user = userId;
        if (user != null) {
            store.setRead(user, messageId, status.isRead());
        }
        answer(callback, user != null, Boolean.TRUE);
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        String user = userId;
        answer(callback, user != null, user == null ? null : store.conversations(user));
    }

    /** Answers null when the connected user has no such conversation. */
    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        String user = userId;
        answer(callback, user != null, user == null ? null : store.conversation(user, type, targetId));
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        String user = userId;
        if (user != null) {
            store.setTop(user, type, targetId, isTop);
        }
        answer(callback, user != null, Boolean.TRUE);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        String user = userId;
        if (user != null) {
            store.setStatus(user, type, targetId, status);
        }
        answer(callback, user != null, status);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        String user = userId;
        if (user != null) {
            store.remove(user, type, targetId);
        }
        answer(callback, user != null, Boolean.TRUE);
    }

    /** Reports the result on the main thread, or NOT_CONNECTED when no user is connected. */
    private static <T> void answer(final ResultCallback<T> callback, final boolean connected, final T result) {
        if (callback == null) {
            return;
        }
        post(() -> {
            if (!connected) {
                callback.onError(ErrorCode.NOT_CONNECTED);
            } else {
                callback.onSuccess(result);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
