package com.bradano.bubugao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.bradano.bubugao.https.RetrofitUtils;
import com.bradano.bubugao.utils.ShareUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import backend.Server;
import okhttp3.OkHttpClient;

/** What the app's tests share: the backend stand-in, waiting for the app's calls, a logged-in user. */
public final class TestApp {
    public static Server server;

    private TestApp() {
    }

    /** A fresh backend, seeded; no screen of an earlier test still listens to the app's events or downloads. */
    public static Server startServer() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the default instance null, EventBus.getDefault() builds a new bus, so earlier
        // subscribers are dropped.
        bus.set(null, null);
        Field downloads = Aria.class.getDeclaredField("listeners");
        downloads.setAccessible(true);
        ((Map<?, ?>) downloads.get(null)).clear();
        server = Server.start();
        return server;
    }

    /** Runs the main looper until every call the app made to the backend is answered and handled. */
    public static void settle() {
        // Uses the app's own client, so its dispatcher counts exactly the app's calls.
        OkHttpClient client = (OkHttpClient) RetrofitUtils.instance.callFactory();
        // A 15-second real-time limit, after which the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both conditions are needed: an answer posts work to the looper, and handling it can
            // start another call.
            if (client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("the app's calls were not answered in time");
    }

    /** Lets the given time pass on the main looper, answering the app's calls as they come. */
    public static void run(long millis) {
        // Goes in steps of 100 ms, rounded up: run(250) idles 300 ms, and run(0) only settles.
        for (long t = 0; t < millis; t += 100) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
    }

    /** Logs the seeded user in, as LoginActivity saves a login. */
    public static void login(String memId) {
        // For member 10001 the token is "token-10001"; the sessions entry makes the server accept
        // it.
        String token = "token-" + memId;
        server.db.getAsJsonObject("sessions").addProperty(token, memId);
        ShareUtil share = new ShareUtil(RuntimeEnvironment.getApplication());
        share.saveToken("token", token);
        share.saveUserId("user_id", memId);
        share.setLoginStatus("is_login", true);
        // Also set in memory, for code that reads these static fields instead of ShareUtil.
        AppApplication.token = token;
        AppApplication.userId = memId;
    }

    /** Starts an activity as the system would and lets its first calls finish. */
    public static <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity the given one started last, started in turn. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail(from.getClass().getSimpleName() + " started nothing");
        // An intent without a component would throw NullPointerException here.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return open(type, next);
    }

    /** The row at the given position of a list, laid out as on a phone screen. */
    public static View item(RecyclerView list, int position) {
        // 1080 x 4000 lays out enough rows; a position not laid out gives a null holder and a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a pull-to-refresh layout by dy: down refreshes, up loads more. */
    public static void pull(View layout, int dy) {
        // The events share time 0 and x 0; a positive dy drags down, a negative one up.
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, dy, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, dy, 0));
    }

    /** The text a view shows in its child with the given id. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
