/*
 * Drives the location module through a simulated host. Each test loads the module from the plugin
 * registry, grants or withholds permissions, calls its JS methods by name and feeds GPS fixes at a
 * fixed interval. It then checks what reaches the page callback, a local report server, the
 * notification channel and the permission dialog. A fresh host and module are made for each test.
 */
package com.ellelia.fun_amaplocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lx.location.UniHost;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Each job through the module as the host joins it: UniHost plays the host and the device. */
@RunWith(RobolectricTestRunner.class)
public class FunAmapLocationModuleTest {

    /**
     * Milliseconds between fed fixes; it matches the intervalTime of 1000 the tests pass to start.
     */
    private static final long INTERVAL = 1000;
    /**
     * The position each fed fix carries; delivered fixes are compared to it within 0.01 degrees.
     */
    private static final double LAT = 30.5;
    private static final double LON = 114.3;

    private UniHost host;
    private WXSDKEngine.DestroyableModule module;
    /**
     * One callback collects every answer from start and stop within a test, so counts include
     * earlier results.
     */
    private final UniHost.Callback keep = new UniHost.Callback();

    @Before
    public void setUp() throws Exception {
        host = new UniHost();
        module = host.loadModule("fun_amaplocation");
    }

    private void start(String params) throws Exception {
        // Goes through UniHost.call, so start must carry the JSMethod mark or the call throws.
        UniHost.call(module, "start", JSON.parseObject(params), keep);
    }

    /** Feeds fixes until count fixes of code 0 have come; fails when they don't. */
    private void awaitFixes(int count) throws Exception {
        // Gives up after 20000 ms of real time, so a module that never delivers fails rather than
        // hangs.
        assertTrue("no fix came", host.feedUntil(() -> fixes(keep).size() >= count, LAT, LON, INTERVAL, 20000));
    }

    /**
     * Only answers with code 0 and a latitude count as fixes, which leaves out error answers such
     * as the one for a missing report url.
     */
    private static List<JSONObject> fixes(UniHost.Callback callback) {
        return callback.results.stream().map(JSONObject.class::cast)
                .filter(r -> r.getIntValue("code") == 0 && r.containsKey("latitude")).collect(Collectors.toList());
    }

    /** Whether any result comes while the device reports fixes for a few intervals. */
    private boolean anyResultAfter(UniHost.Callback callback) throws Exception {
        // The count is taken before feeding, so only results arriving in the next 3000 ms of real
        // time count.
        int seen = callback.results.size();
        return host.feedUntil(() -> callback.results.size() > seen, LAT, LON, INTERVAL, 3000);
    }

    @Test
    public void startDeliversEachFixWithBatteryDeviceAppAndParamsAndTurnsOnTheChannel() throws Exception {
        // Permissions must be granted before start, or the module has no location access.
        host.allowAll();
        start("{\"intervalTime\":1000,\"params\":{\"userId\":\"u1\"}}");
        // Waiting for two fixes shows that delivery repeats rather than happening once.
        awaitFixes(2);
        PackageInfo app = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0);
        for (JSONObject fix : fixes(keep)) {
            assertEquals("OK", fix.getString("result"));
            assertEquals(LAT, fix.getDoubleValue("latitude"), 0.01);
            assertEquals(LON, fix.getDoubleValue("longitude"), 0.01);
            assertEquals(UniHost.BATTERY_LEVEL, fix.getIntValue("battery_level"));
            assertEquals(UniHost.BATTERY_SCALE, fix.getIntValue("battery_scale"));
            assertEquals(UniHost.BATTERY_STATUS, fix.getIntValue("battery_status"));
            assertEquals(UniHost.BATTERY_VOLTAGE, fix.getIntValue("battery_voltage"));
            // The host's broadcast temperature of 287 arrives as 28.7, that is 287 divided by 10.
            assertEquals(28.7, fix.getDoubleValue("battery_temperature"), 1e-9);
            assertEquals(app.versionName, fix.getString("appVersionName"));
            assertEquals(app.versionCode, fix.getIntValue("appVersionCode"));
            assertEquals("u1", fix.getString("userId"));
            assertTrue(fix.containsKey("GPSStatus") && fix.containsKey("model") && fix.containsKey("now"));
        }
        // Every delivery from start must use invokeAndKeepAlive so the page callback stays usable
        // for the next fix.
        assertFalse(keep.keptAlive.contains(false));
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by the package name as its id.
        assertEquals("BackgroundLocation", notifications.getNotificationChannel(host.app.getPackageName()).getName());
        // Stopping keeps the module from delivering further.
        UniHost.call(module, "stop", new JSONObject(), keep);
    }

    @Test
    public void startReportsTheFirstAndEveryReportIntervalthResultWithTheHeaders() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        host.allowAll();
        // With reportInterval 2, results 0, 2, 4 and so on are posted; for results r0, r1, r2 the
        // server gets r0 and r2.
        start("{\"intervalTime\":1000,\"isReport\":true,\"reportInterval\":2,\"url\":\"" + server.url("/report")
                + "\",\"headers\":{\"token\":\"abc\"}}");
        awaitFixes(3);
        // Stopping first fixes the list's length, so the loop below and the final empty check
        // agree.
        UniHost.call(module, "stop", new JSONObject(), keep);
        List<Object> results = keep.results;
        for (int i = 0; i < results.size(); i += 2) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("report " + i + " missing", request);
            assertEquals("POST", request.getMethod());
            assertEquals("abc", request.getHeader("token"));
            // The posted body must be exactly that result's JSON, so the report and the page get
            // the same data.
            assertEquals(JSON.toJSONString(results.get(i)), request.getBody().readUtf8());
        }
        // No request beyond the counted ones may arrive.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
        server.shutdown();
    }

    @Test
    public void startWithReportAndNoUrlAnswersErrorAndStartsNothing() throws Exception {
        host.allowAll();
        // A report with no url must fail at once with a single ERROR answer.
        start("{\"isReport\":true}");
        assertEquals(1, keep.results.size());
        assertEquals("ERROR", ((JSONObject) keep.results.get(0)).getString("result"));
        // No later result proves no updates were started.
        assertFalse(anyResultAfter(keep));
    }

    @Test
    public void stopEndsTheFixesAlsoAfterASecondStartReplacedTheClient() throws Exception {
        host.allowAll();
        start("{\"intervalTime\":1000}");
        awaitFixes(1);
        // A second start while running replaces the first client; stop must still end delivery.
        start("{\"intervalTime\":1000}");
        // At least one more fix must come after the second start.
        awaitFixes(fixes(keep).size() + 1);
        UniHost.call(module, "stop", new JSONObject(), keep);
        assertFalse(anyResultAfter(keep));
    }

    @Test
    public void destroyEndsTheFixes() throws Exception {
        host.allowAll();
        start("{\"intervalTime\":1000}");
        awaitFixes(1);
        // Destroying the module, as the host does when it drops the page, must end updates like
        // stop.
        module.destroy();
        assertFalse(anyResultAfter(keep));
    }

    @Test
    public void onceDeliversExactlyOneFixByInvoke() throws Exception {
        host.allowAll();
        UniHost.Callback once = new UniHost.Callback();
        UniHost.call(module, "once", new JSONObject(), once);
        assertTrue(host.feedUntil(() -> !once.results.isEmpty(), LAT, LON, INTERVAL, 20000));
        assertFalse(anyResultAfter(once));
        // A single plain invoke shows once does not keep the callback alive.
        assertEquals(Arrays.asList(false), once.keptAlive);
        JSONObject fix = (JSONObject) once.results.get(0);
        assertEquals(0, fix.getIntValue("code"));
        assertEquals(LAT, fix.getDoubleValue("latitude"), 0.01);
    }

    @Test
    public void permissionRequestsTheMissingPermissionsWithBackgroundLocation() throws Exception {
        // Permissions are not granted here, so the module has to ask for them.
        UniHost.call(module, "permission", new JSONObject(), keep);
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertNotNull(request);
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)));
    }

    @Test
    public void deniedPermissionShowsTheDialogOpensTheAppsSettingsAndStopsAsking() throws Exception {
        // Request code 0 with a denied fine location result stands for the user refusing.
        module.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals(host.activity.getString(R.string.notifyTitle), shown.getTitle().toString());
        assertEquals(host.activity.getString(R.string.notifyMsg), shown.getMessage().toString());
        assertEquals(host.activity.getString(R.string.setting), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the click's activity start take effect.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + host.app.getPackageName(), settings.getDataString());

        // After a denial, start must not ask again; a null last request shows no permission
        // request was made.
        start("{}");
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
        module.destroy();
    }
}
