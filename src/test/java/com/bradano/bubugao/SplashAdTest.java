package com.bradano.bubugao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradano.bubugao.bean.Advertisement;
import com.bradano.bubugao.components.course.CourseDetail2Activity;
import com.bradano.bubugao.components.home.SpecialTopicActivity;
import com.bradano.bubugao.utils.ShareUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    /**
     * The ad URLs are also ShareUtil keys; "splash_downloaded" under a URL marks that file as
     * downloaded.
     */
    private static final String IMAGE = "http://127.0.0.1:8686/files/splash.png";
    private static final String VIDEO = "http://127.0.0.1:8686/files/splash.mp4";

    private ShareUtil share;

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        share = new ShareUtil(RuntimeEnvironment.getApplication());
        // Not a first open, so the welcome screen shows ads instead of the guide pages.
        share.setOpenStatue("is_first_open", false);
        // the home tab downloads the splash ads for the next start
        TestApp.open(Main2Activity.class, new Intent());
        // Up to 100 rounds of 100 ms looper time plus a 50 ms real sleep for the download threads:
        // at most about 10 s of looper time.
        for (int i = 0; i < 100 && !("splash_downloaded".equals(share.getContent(IMAGE)) && "splash_downloaded".equals(share.getContent(VIDEO))); i++) {
            TestApp.run(100);
            Thread.sleep(50);
        }
        assertEquals("splash_downloaded", share.getContent(IMAGE));
        assertEquals("splash_downloaded", share.getContent(VIDEO));
    }

    /** The downloaded image ad shows with its countdown; a tap opens the home tab, which counts the click and follows the ad's link. */
    @Test
    public void splashAdClickFollowsItsLink() throws Exception {
        WelcomeActivity welcome = TestApp.open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        TextView skip = welcome.findViewById(R.id.stvSkipAd);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ivSplashAd).getVisibility());
        // One second of looper time moves the countdown to the text checked below.
        TestApp.run(1000);
        assertEquals("跳过 3", skip.getText().toString());

        welcome.findViewById(R.id.ivSplashAd).performClick();
        Activity main = TestApp.follow(welcome);
        assertEquals(Main2Activity.class, main.getClass());
        // clickType "1" records a tap on the ad; "0" below records a skip.
        assertClick("ad-splash-img", "1");
        Intent link = nextScreen(main);
        assertEquals(CourseDetail2Activity.class.getName(), link.getComponent().getClassName());
        assertEquals("2001", link.getStringExtra("key.goods.id"));
    }

    /** Skipping opens the home tab, which counts a skip and follows nothing; the first ad that fits is shown (a video when the image ad is off); with none that fits the splash shows nothing. */
    @Test
    public void skipAndTheAdThatFits() throws Exception {
        WelcomeActivity welcome = TestApp.open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        welcome.findViewById(R.id.stvSkipAd).performClick();
        Activity main = TestApp.follow(welcome);
        // A skip still passes the ad to the home screen, with click type 0.
        assertEquals(0, ((Advertisement) main.getIntent().getParcelableExtra("ad.info")).getClickType().intValue());
        assertClick("ad-splash-img", "0");
        assertNull(nextScreen(main));

        // Changes the server's copy: with the image ad off, the next start falls back to the
        // video.
        ad("ad-splash-img").addProperty("state", 0);
        welcome = TestApp.open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(View.GONE, welcome.findViewById(R.id.ivSplashAd).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.videoGroup).getVisibility());
        welcome.findViewById(R.id.videoClick).performClick();
        main = TestApp.follow(welcome);
        assertClick("ad-splash-video", "1");
        Intent link = nextScreen(main);
        assertEquals(SpecialTopicActivity.class.getName(), link.getComponent().getClassName());

        // With the video also ruled out, no ad fits, so skip and video stay hidden.
        ad("ad-splash-video").addProperty("repeatShow", "0");
        welcome = TestApp.open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(View.GONE, welcome.findViewById(R.id.stvSkipAd).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.videoGroup).getVisibility());
        // Without an ad, the welcome screen goes on by itself within four seconds.
        TestApp.run(4000);
        main = TestApp.follow(welcome);
        assertEquals(Main2Activity.class, main.getClass());
        assertNull(main.getIntent().getParcelableExtra("ad.info"));
    }

    private static JsonObject ad(String uuid) {
        for (JsonElement e : TestApp.server.db.getAsJsonArray("ads")) {
            if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) return e.getAsJsonObject();
        }
        throw new AssertionError(uuid);
    }

    private static void assertClick(String uuid, String clickType) {
        JsonArray clicks = TestApp.server.db.getAsJsonArray("adClicks");
        // Only the latest click is checked; an empty list throws IndexOutOfBoundsException.
        JsonObject last = clicks.get(clicks.size() - 1).getAsJsonObject();
        assertEquals(uuid, last.get("uuid").getAsString());
        assertEquals(clickType, last.get("clickType").getAsString());
    }

    /** The next screen the activity started, past the system's permission requests. */
    private static Intent nextScreen(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }
}
