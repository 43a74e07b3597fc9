package lx.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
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
 * The uni-app host's part, played under Robolectric: the page's activity, the device (its
 * battery broadcast and GPS), the module registered in dcloud_uniplugins.json, and calls to it
 * by method name.
 */
public class UniHost {

    public static final int BATTERY_LEVEL = 80;
    public static final int BATTERY_SCALE = 100;
    public static final int BATTERY_STATUS = BatteryManager.BATTERY_STATUS_CHARGING;
    public static final int BATTERY_VOLTAGE = 4100;
    /**
     * BatteryManager gives temperature in tenths of a degree Celsius: 287 is 28.7.
     */
    public static final int BATTERY_TEMPERATURE = 287;

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * setup() runs create, start and resume, so the activity is resumed, as a shown page's is.
     */
    public final PandoraEntryActivity activity = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** Opens the page's activity; the device holds its battery broadcast and turns GPS on. */
    public UniHost() {
        // Sticky, so registering a receiver later still returns this last battery state at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, BATTERY_LEVEL)
                .putExtra(BatteryManager.EXTRA_SCALE, BATTERY_SCALE)
                .putExtra(BatteryManager.EXTRA_STATUS, BATTERY_STATUS)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, BATTERY_VOLTAGE)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, BATTERY_TEMPERATURE));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** What a user who allows them grants, and what the system grants at install. */
    public void allowAll() {
        // Granted in the shadow only; no prompt is shown and no request is recorded.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.INTERNET);
    }

    /** Creates the module registered under name and gives it a page instance over the activity. */
    public WXSDKEngine.DestroyableModule loadModule(String name) throws Exception {
        JSONObject registry;
        try (InputStream in = activity.getAssets().open("dcloud_uniplugins.json")) {
            registry = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (Object group : registry.getJSONArray("nativePlugins")) {
            for (Object plugin : ((JSONObject) group).getJSONArray("plugins")) {
                JSONObject entry = (JSONObject) plugin;
                if (name.equals(entry.getString("name"))) {
                    // The class needs a no-argument constructor accessible from here. Otherwise
                    // newInstance throws.
                    WXSDKEngine.DestroyableModule module = (WXSDKEngine.DestroyableModule)
                            Class.forName(entry.getString("class")).getDeclaredConstructor().newInstance();
                    // Set before any call, as the host does, so the module can reach the activity
                    // through it.
                    module.mWXSDKInstance = new WXSDKInstance(activity);
                    return module;
                }
            }
        }
        // Thrown also when the name is in no group of the registry asset.
        throw new IllegalArgumentException("no module " + name);
    }

    /** A page's call: the method marked with JSMethod under that name, with params and a callback. */
    public static void call(Object module, String method, JSONObject params, JSCallback callback) throws Exception {
        // Finds only public methods taking exactly (JSONObject, JSCallback); otherwise this throws
        // NoSuchMethodException. The module's own exceptions arrive wrapped in
        // InvocationTargetException.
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
        shadowOf(locationManager).simulateLocation(location);
    }

    /**
     * The device's GPS reports the position once each interval until delivered holds; false when
     * it does not within millis of real time.
     */
    public boolean feedUntil(BooleanSupplier delivered, double latitude, double longitude, long interval,
                             long millis) throws InterruptedException {
        // next starts at 0, so the first pass feeds at once. After that at most one fix comes per
        // interval of the device's clock. With 1000 that is one fix every 20 passes of 50 ms.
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
            // Each pass moves the device's clock 50 ms and runs what is due. The sleep gives other
            // threads real time. The deadline is real time: 20000 ms allows at most 2000 passes,
            // so at most 100000 ms of device clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }

    /** A page's callback that keeps what it was handed, each with how it came. */
    public static class Callback implements JSCallback {
        /**
         * Callbacks may come on other threads while the test thread iterates these lists.
         */
        public final List<Object> results = new CopyOnWriteArrayList<>();
        public final List<Boolean> keptAlive = new CopyOnWriteArrayList<>();

        /** Whether a fix with a time from since on has come. */
        public boolean hasFixSince(long since) {
            for (Object result : results) {
                // Every result must be a JSONObject, or this throws ClassCastException. A result
                // without "time" reads as 0 and so never counts for a later since.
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
