/*
 * Shared helpers for the Robolectric tests. startServer runs the in-process BackendServer and
 * publishes its base URL as a system property. newUser and signIn create and log in users directly
 * against that server. waitUntil, waitForAnswers, fail and failWithoutMessage drive Volley's
 * answers on the main looper. visibleTexts reads what a screen currently shows. startServer must
 * run before Constants is loaded, and signIn needs MyApplication's instance to exist.
 */
package com.garrovia.love;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import backend.BackendServer;
import backend.State;

import com.easemob.chat.EMChatManager;
import com.garrovia.love.model.GsonUserData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.utils.MD5Util;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the backend replacement once and points the app at it; waits for Volley's answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Call from @BeforeClass: before Constants is loaded. */
    public static void startServer() throws Exception {
        // Only the first call starts a server; later test classes in the same JVM find the
        // property set and reuse that server.
        if (System.getProperty("garrovia.baseurl") == null) {
            int port = BackendServer.start(0);
            // start is given 0 and returns the port it listens on, which becomes part of the URL
            // with the server's path prefix.
            System.setProperty("garrovia.baseurl", "http://127.0.0.1:" + port + BackendServer.PREFIX);
        }
    }

    /** A user on the server with password "123456", made when the phone is new; returns its account. */
    public static String newUser(final String phone) {
        return BackendServer.withState((State s) -> {
            // An existing phone keeps its user and account unchanged; only a new phone gets a
            // user, with the MD5 of the fixed password.
            State.User u = s.userByPhone(phone);
            return (u != null ? u : s.newUser(phone, MD5Util.md5("123456"))).account;
        });
    }

    /** Logs the app in as that phone's user the way LoginActivity does (server login, saved user, chat login). */
    public static UserData signIn(String phone) throws Exception {
        newUser(phone);
        // A plain HttpURLConnection rather than Volley, so the login answer is read on this thread
        // without running the main looper.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.LOGIN).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The form holds the raw phone and the URL-encoded MD5 of the fixed password, the same
            // hash that newUser stored.
            out.write(("identifier=" + phone + "&password=" + URLEncoder.encode(MD5Util.md5("123456"), "UTF-8")).getBytes("UTF-8"));
        }
        UserData user = new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), GsonUserData.class).getContent();
        MyApplication.getInstance().saveUserInfoPreference(user);
        // The chat login uses the shared Constants.HUANXINPWD and the server's account, not the
        // phone, and passes no callback.
        EMChatManager.getInstance().login(user.getAccount(), Constants.HUANXINPWD, null);
        return user;
    }

    /** Runs the main looper until the condition holds (Volley delivers on it). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 30 seconds from the first call, checked only after the condition has
        // failed.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idle runs every task already due on the main looper, which is where Volley posts its
            // answers; the condition is then checked, and the 20 ms sleep gives the network
            // threads time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until every request the app made has been answered. */
    public static void waitForAnswers() throws Exception {
        waitUntil(() -> TestMyApplication.pending.isEmpty());
    }

    /**
     * Answers the app's waiting request whose URL holds part with Volley's TimeoutError, an error with no
     * message, as a slow network does. Call it before the main looper runs the request's answer.
     */
    public static void failWithoutMessage(String part) {
        fail(part, new TimeoutError());
    }

    /** Answers the app's waiting request whose URL holds part with that error. */
    public static void fail(String part, VolleyError error) {
        // Collects matching requests that are not cancelled yet; a request already answered by an
        // earlier fail call was cancelled there and is skipped.
        List<Request<?>> found = new ArrayList<Request<?>>();
        MyApplication.getInstance().getRequestQueue().cancelAll(request -> { // only looks: the filter cancels none
            if (request.getUrl().contains(part) && !request.isCanceled()) {
                found.add(request);
            }
            return false;
        });
        if (found.isEmpty()) {
            throw new AssertionError("no waiting request to " + part);
        }
        // Only the first match is answered; its listener is read before the cancel, and the cancel
        // stops Volley from delivering the real answer later.
        Response.ErrorListener listener = found.get(0).getErrorListener();
        found.get(0).cancel();
        // The error reaches the app's listener directly on the calling thread, not through the
        // main looper.
        listener.onErrorResponse(error);
    }

    /** The texts of every shown TextView below root. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // TextViews with empty text are left out, so the list holds only texts a user would see.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
