/*
 * Hooks the app's Volley request queue when the application is created, so every queued request
 * sits in the static pending set until it finishes. TestSupport.waitForAnswers polls that set to
 * know when the app has heard back from the server. After each test, every outstanding request is
 * cancelled and the queue is stopped, and the JVM-wide ImageLoader is destroyed. The next test's
 * new application object then starts from an empty queue and a fresh loader.
 */
package com.garrovia.love;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric's test twin of MyApplication: a test's pending requests are not answered into the next test,
 * and the JVM-wide ImageLoader does not keep a deleted cache folder.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    /** Requests queued and not yet answered to the app. */
    public static final Set<Request<?>> pending = Collections.synchronizedSet(new HashSet<Request<?>>());

    @Override
    public void onCreate() {
        // The super call comes first because it builds the request queue that the listener below
        // is added to.
        super.onCreate();
        // The set is static and outlives each application object, so it is emptied for every new
        // application.
        pending.clear();
        getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                // A request enters the set when queued and leaves when Volley reports it finished;
                // other event types are ignored.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    pending.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    pending.remove(request);
                }
            }
        });
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // The filter accepts every request, so all outstanding ones are cancelled and none of
        // their listeners is called after this test.
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        getRequestQueue().stop();
        // The ImageLoader singleton lives for the whole JVM; destroying it lets the next
        // MyApplication configure it again rather than keep this test's setup.
        ImageLoader.getInstance().destroy();
    }
}
