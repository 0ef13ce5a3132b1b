package com.quarero.chamahushi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.OKHttpCallBack;

import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: one backend stand-in for the test run, and waiting for its answers. */
public final class TestApp {

    private static Backend backend;
    private static int mobiles;

    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return backend;
    }

    /** A mobile number no earlier test used. */
    public static String newMobile() {
        backend();
        return String.format("139%04d%04d", System.nanoTime() % 10000, ++mobiles);
    }

    /** Adds a reviewed user on the server and makes it the app's logged-in user. */
    public static UserBean login(String name) {
        String json = backend().addUser(newMobile(), "123456", name, 1);
        UserBean user = new Gson().fromJson(json, UserBean.class);
        CMHSApplication.getInstances().setUserBean(user);
        return user;
    }

    /** The next request to this route (e.g. "sms/send") fails as a busy server answers: "服务器繁忙". */
    public static void failNext(String route) {
        backend().answerNext(route, 500, "{\"message\":\"服务器繁忙\"}");
    }

    /** Makes this user the app's logged-in user. */
    public static void as(UserBean user) {
        CMHSApplication.getInstances().setUserBean(user);
    }

    /** Sends one of the app's requests as the current user; its answer, or "fail: " and the message. */
    public static String call(Consumer<OKHttpCallBack> request) {
        String[] out = new String[1];
        request.accept(new OKHttpCallBack() {
            @Override
            public void onSucess(String response) {
                out[0] = response;
            }

            @Override
            public void onFail(int code, String response) {
                out[0] = "fail: " + response;
            }
        });
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    /** Connects the IM stand-in as this user, the way MainActivity does once logged in. */
    public static void connectIm(UserBean user) {
        String[] id = new String[1];
        RongIM.connect(user.getRong_token(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                id[0] = userId;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        waitUntil(() -> id[0] != null);
    }

    /** The other user connects and sends; then the app's user connects back and receives it. */
    public static void send(UserBean from, UserBean to, MessageContent content) {
        connectIm(from);
        content.setUserInfo(new UserInfo(from.getId() + "", from.getName(), null));
        boolean[] sent = {false};
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, to.getId() + "", content,
                null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        sent[0] = true;
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }
                });
        waitUntil(() -> sent[0]);
        connectIm(to);
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the action and returns the text of the toast it leads to. */
    public static String toastAfter(Runnable action) {
        int before = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
    }

    private TestApp() {
    }
}
