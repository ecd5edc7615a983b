/*
 * Tests the behaviour-analytics path, in which BehaviorUtil events become rows in ReportDao's
 * table and mode 6 uploads them when the app comes to the front. initBigData configures both the
 * collector and the report controller. reportOnLaunch records 100 login clicks and then runs one
 * launch report by hand with a connected Wi-Fi network. The tests cover dropping events sent
 * before init, attaching and clearing the user id, filtering by name, keeping the session across
 * recreation, and deleting rows after a successful upload or keeping them after a failed one.
 * clearRows empties the shared table after each test.
 */
package com.brirevan.bigdata.report.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirevan.bigdata.collector.BehaviorCollector;
import com.brirevan.bigdata.collector.SessionAgent;
import com.brirevan.bigdata.collector.encapsulation.entity.attr.UserAttr;
import com.brirevan.bigdata.common.utils.ContextUtils;
import com.brirevan.bigdata.report.ReportController;
import com.brirevan.bigdata.report.db.DbRecord;
import com.brirevan.bigdata.report.db.ReportDao;
import com.brirevan.common.bigdata.BehaviorUtil;

import backend.ReportApi;
import backend.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BigDataTest {
    private static final String LOGIN = "用户登录";
    /**
     * With the plain Application configured, this is Robolectric's default application object,
     * which is what every call here is given.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Main2Activity.initBigData() */
    private void initBigData() {
        BehaviorUtil.init(new BehaviorCollector.Builder(app)
                .setHostAppId(app.getPackageName())
                .setDeviceType("phone")
                .openActivityDurationTrack(true)
                .setDebugMode(false)
                .enableCrash(true)
                .build());
        // The filter value is itself a JSON string; "[]" filters no function names.
        BehaviorUtil.setFilterFunctions("{\"k\":\"ClientFilterTrace_android\",\"v\":\"[]\"}");
        BehaviorUtil.setChannelId("YOUR_BIGDATA_APP_ID", "official");
        BehaviorUtil.setBehaviorMode(1);
        // Report mode 6 is the one these tests trigger by bringing an activity to the front;
        // onlyWifi is false.
        ReportController.getInstance().init(new ReportController.Builder()
                .setReportEnvironment(true)
                .setReportModeType(6)
                .setOnlyWifi(false)
                .setAllowMobile2G(false)
                .build());
    }

    private void click(String functionName) {
        // Each helper click records a click event with an empty attribute map.
        BehaviorUtil.clickEvent(app, functionName, "启动页面", new HashMap<String, String>());
    }

    /** 100 events, the app comes to the front (mode 6's trigger), the report service it starts runs, the app goes away. */
    private void reportOnLaunch() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before init and before any event, so the report runs on
        // Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        initBigData();
        for (int i = 0; i < 100; i++) {
            click(LOGIN);
        }
        // Setting up an activity brings the app to the front, which must start
        // ReportIntentService, as the next two lines check.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ReportIntentService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread, so the upload has finished by the
        // time it returns.
        Robolectric.buildIntentService(ReportIntentService.class, intent).create().get().onHandleIntent(intent);
        // Destroying the activity sends the app to the background again.
        activity.pause().stop().destroy();
    }

    private List<DbRecord> rows(String functionName) {
        return ReportDao.getInstance().queryByColumnName("functionName", functionName);
    }

    /** The database helper is shared by the tests of one JVM: each test leaves the table empty. */
    @After
    public void clearRows() {
        ReportDao.getInstance().clearData();
    }

    @Test
    public void eventsLandAsRowsAfterInit() {
        // The click before initBigData must leave no row, so the count is still 0 after init.
        ContextUtils.init(null);
        click(LOGIN);
        initBigData();
        assertEquals(0, ReportDao.getInstance().getCount());

        UserAttr user = new UserAttr();
        user.setUserId("1001");
        // Rows recorded after sign-in carry user id "1001"; after sign-out the id is null, which
        // gives exactly two rows in order.
        BehaviorUtil.userSingIn(app, user);
        click(LOGIN);
        BehaviorUtil.userSingOut(app);
        click(LOGIN);

        List<DbRecord> rows = ReportDao.getInstance().queryAll();
        assertEquals(2, rows.size());
        assertEquals(LOGIN, rows.get(0).getFunctionName());
        assertEquals("1001", rows.get(0).getUserId());
        assertNull(rows.get(1).getUserId());
    }

    @Test
    public void providerDropsFilteredAndNamelessEvents() {
        initBigData();
        // Filtering LOGIN by name, together with the blank name " ", leaves only "课程详情" as a row.
        BehaviorUtil.setFilterFunctions("{\"k\":\"ClientFilterTrace_android\",\"v\":\"[{\\\"functionName\\\":\\\"用户登录\\\"}]\"}");
        click(LOGIN);
        click(" ");
        click("课程详情");

        List<DbRecord> rows = ReportDao.getInstance().queryAll();
        assertEquals(1, rows.size());
        assertEquals("课程详情", rows.get(0).getFunctionName());
    }

    /** Turning the screen recreates the only activity: the app neither exits nor starts again. */
    @Test
    public void rotationKeepsTheSession() {
        initBigData();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        String session = SessionAgent.getSessionId();
        // Recreating the activity must keep the same session id.
        activity.recreate();
        assertEquals(session, SessionAgent.getSessionId());
        activity.pause().stop().destroy();
    }

    @Test
    public void launchReportUploadsAndDeletesRows() throws Exception {
        // Stopping the server in finally frees it even when an assertion fails.
        Server server = Server.start();
        try {
            reportOnLaunch();
            // All 100 events reach the server, and the uploaded rows are deleted.
            assertEquals(100, ReportApi.received(server));
            assertEquals(0, rows(LOGIN).size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedUploadKeepsRows() throws Exception {
        // The server is started and stopped at once, so the upload fails and all 100 rows stay.
        Server.start().stop();
        reportOnLaunch();
        assertEquals(100, rows(LOGIN).size());
    }
}
