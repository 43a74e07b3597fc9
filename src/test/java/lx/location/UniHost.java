package lx.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.PandoraEntryActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The uni-app host's part, played under Robolectric: the page's activity, the device's battery
 * and GPS, the module registered in dcloud_uniplugins.json, and calls to it by method name.
 */
public class UniHost {

    public final PandoraEntryActivity activity = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
    public final Application app = RuntimeEnvironment.getApplication();

    /** The sticky battery broadcast that a phone always holds. */
    public void sendBattery(int level, int scale, int status, int voltage, int temperature) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        app.sendStickyBroadcast(battery);
    }

    public void enableGps() {
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** Creates the module registered under name and gives it a page instance over the activity. */
    public WXSDKEngine.DestroyableModule loadModule(String name) throws Exception {
        JSONObject registry;
        try (InputStream in = activity.getAssets().open("dcloud_uniplugins.json")) {
            registry = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (Object group : registry.getJSONArray("nativePlugins")) {
            JSONArray plugins = ((JSONObject) group).getJSONArray("plugins");
            for (Object plugin : plugins) {
                JSONObject entry = (JSONObject) plugin;
                if (name.equals(entry.getString("name"))) {
                    WXSDKEngine.DestroyableModule module = (WXSDKEngine.DestroyableModule)
                            Class.forName(entry.getString("class")).getDeclaredConstructor().newInstance();
                    module.mWXSDKInstance = new WXSDKInstance(activity);
                    return module;
                }
            }
        }
        throw new IllegalArgumentException("no module " + name);
    }

    /** A page's call: the method marked with JSMethod under that name, with params and a callback. */
    public static void call(Object module, String method, JSONObject params, JSCallback callback) throws Exception {
        Method target = module.getClass().getMethod(method, JSONObject.class, JSCallback.class);
        if (!target.isAnnotationPresent(JSMethod.class)) {
            throw new IllegalArgumentException(method + " is not a JSMethod");
        }
        target.invoke(module, params, callback);
    }

    /** One GPS fix from the device. */
    public void feedFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /**
     * The device's GPS reports the position once each interval until delivered holds; false when
     * it does not within millis of real time.
     */
    public boolean feedUntil(BooleanSupplier delivered, double latitude, double longitude, long interval,
                             long millis) throws InterruptedException {
        long[] next = {0};
        return await(() -> {
            if (SystemClock.elapsedRealtime() >= next[0]) {
                feedFix(latitude, longitude);
                next[0] = SystemClock.elapsedRealtime() + interval;
            }
            return delivered.getAsBoolean();
        }, millis);
    }

    /**
     * Moves the device's clock on, running the main looper, until condition holds or millis of
     * real time pass; true when it holds.
     */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }

    /** A page's callback that keeps what it was handed, each with how it came. */
    public static class Callback implements JSCallback {
        public final List<Object> results = new CopyOnWriteArrayList<>();
        public final List<Boolean> keptAlive = new CopyOnWriteArrayList<>();

        /** Whether a fix with a time from since on has come. */
        public boolean hasFixSince(long since) {
            for (Object result : results) {
                if (((JSONObject) result).getLongValue("time") >= since) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void invoke(Object data) {
            results.add(data);
            keptAlive.add(false);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            results.add(data);
            keptAlive.add(true);
        }
    }
}
