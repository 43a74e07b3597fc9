/*
 * Exposes JavaScript methods (permission, start, stop, once) that drive two AMap location clients:
 * a continuous one shown with a background notification, and a single-shot one. start records
 * interval, reporting and extra-field settings from its JSON argument, configures the OkhttpUtil
 * singleton, then calls init to rebuild the client before startLocation begins delivery. Each
 * continuous fix becomes a JSON object with battery, device and app data, plus any caller params;
 * it goes to the static keepcallback, which is kept alive, and every reportInterval-th fix is also
 * posted over HTTP. once builds its own client, and its listener hands one richer-than-raw result
 * to oncecallback. Permission checks go through ActivityCompat; a denial shows a settings dialog
 * and clears isNeedCheck, so later calls stop asking.
 */
package com.ellelia.fun_amaplocation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol;
import com.amap.api.location.AMapLocationListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.PandoraEntryActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunAmapLocationModule extends WXSDKEngine.DestroyableModule {

    /**
     * Static, so it is shared by every instance of this module in the process, and each start call
     * replaces it. The continuous listener calls it with invokeAndKeepAlive so the same JavaScript
     * function receives every fix.
     */
    public static JSCallback keepcallback;       //回调函数
    /**
     * Replaced on each once call and fired with plain invoke, which delivers one result per call.
     */
    public static JSCallback oncecallback;       //回调函数
    //用于持续定位
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    //用于单次定位
    private AMapLocationClient onceLocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption onceLocationOption = null;
    //用于上报
    private int reportCount=0;//上报计数
    /**
     * Starts false and is set only when start's argument has an isReport key; it is never reset,
     * so a value from an earlier start carries over to the next one. The same holds for
     * intervalTime, reportInterval and params.
     */
    private boolean isReport;//是否上报
    /**
     * Read when getDefaultOption and getOnceOption build their options. A new value therefore
     * takes effect only after start or once rebuilds a client.
     */
    private int intervalTime = 2000;//设置定位间隔，单位毫秒，默认为2000ms
    private int reportInterval = 3;//间隔多少次上报
    /**
     * Extra fields merged into every continuous result. Battery fields are put before the merge
     * and location fields after it. A key such as battery_level given here therefore replaces the
     * measured value, while a key such as longitude is overwritten by the fix.
     */
    private JSONObject params;

    /**
     * app退到后台
     */
    @Override
    public void onActivityStop() {
        // Only logs. Nothing is stopped here, so a started continuous client keeps running while
        // the app is in the background.
        Log.i("==FUN定位==", "后台");
    }

    /**
     * Called from start after its settings are stored. It picks the permission list, builds a
     * fresh continuous client, attaches the background notification, and then asks for permissions
     * if that is still allowed. needPermissions must be replaced before getPermissions reads it.
     */
    public void init(){
        Log.i("==FUN定位==", "初始化");
        // Applies when the device runs, and the app targets, a level above P (Android 10 and
        // later). The list then grows from the default five entries to six by adding background
        // location.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P && mWXSDKInstance.getContext().getApplicationInfo().targetSdkVersion>Build.VERSION_CODES.P){
            needPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE, BACKGROUND_LOCATION_PERMISSION};
        }
        initLocation();
        if(null != locationClient){
            // Notification id 2001 is also used by permission(). The client was just built by
            // initLocation, so this branch runs whenever initLocation succeeded.
            locationClient.enableBackgroundLocation(2001, buildNotification());
        }
        // Runtime permissions exist only from M on. Below M, or when the app targets below M,
        // nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mWXSDKInstance.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            if(isNeedCheck) {
                getPermissions(this.needPermissions);
            }
        }
    }

    /**
     * 获取定位权限
     */
    @JSMethod(uiThread = true)
    public void permission(JSONObject params, JSCallback callback) {
        // Repeats init's permission steps without building a client. The background notification
        // is attached only if an earlier start left locationClient set, and the request still
        // depends on isNeedCheck.
        Log.i("==FUN定位==", "初始化");
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P && mWXSDKInstance.getContext().getApplicationInfo().targetSdkVersion>Build.VERSION_CODES.P){
            needPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE, BACKGROUND_LOCATION_PERMISSION};
        }
        if(null != locationClient){
            locationClient.enableBackgroundLocation(2001, buildNotification());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mWXSDKInstance.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            if(isNeedCheck) {
                getPermissions(this.needPermissions);
            }
        }
    }

    //权限相关
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Starts true. It is set to false only in onRequestPermissionsResult after a denial and is
     * never set back, so after one denial no later call on this instance asks again.
     */
    private boolean isNeedCheck = true;

    /**
     * 开启后台持续定位
     */
    @JSMethod(uiThread = true)
    public void start(JSONObject params, JSCallback callback) {
        Log.i("==FUN定位==", "后台常驻");
        // Stored before the Activity check, so even when nothing is started the previous
        // continuous callback is already replaced.
        keepcallback = callback;
        // getPermissions casts the context to Activity, so location is started only when the
        // context is an Activity. Otherwise the callback is never invoked.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Log.i("==FUN定位==", "后台常驻-111");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mWXSDKInstance.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                Log.i("==FUN定位==", "后台常驻-isNeedCheck");
                if(isNeedCheck) {
                    Log.i("==FUN定位==", "后台常驻-isNeedCheck::"+"true");
                    // The request is asynchronous and its return value is ignored. start carries
                    // on and may start location before the user has answered.
                    getPermissions(this.needPermissions);
                }
            }
            // Missing keys leave the values from earlier calls in place, because these fields are
            // not reset here.
            if (params.containsKey("intervalTime")){
                intervalTime = params.getInteger("intervalTime");
            }
            if (params.containsKey("reportInterval")){
                reportInterval = params.getInteger("reportInterval");
            }
            if (params.containsKey("isReport")) {
                isReport = params.getBoolean("isReport");
            }
            if(params.containsKey("params")){
                this.params = params.getJSONObject("params");
            }
            // Defaults: an empty URL and an empty header map. These are what OkhttpUtil receives
            // when the caller omits them.
            String url = "";
            Map<String,String> httpHeader = new HashMap<>();
            if (params.containsKey("url")) {
                url = params.getString("url");
            }
            if (params.containsKey("headers")) {
                JSONObject headers = params.getJSONObject("headers");
                // Turns the JSON headers into a Map<String,String> by writing them to JSON text
                // and parsing that text back with a generic TypeReference.
                httpHeader = JSONObject.parseObject(headers.toJSONString(), new TypeReference<Map<String,String>>() {} );
            }
            // Checked before any client is built. On this path no client is created, and the error
            // goes out through plain invoke rather than invokeAndKeepAlive.
            if(isReport&&TextUtils.isEmpty(url)){
                JSONObject object = new JSONObject();
                object.put("result", "ERROR");
                object.put("message", "上报信息时，url不能空！");
                keepcallback.invoke(object);
                return;
            }
            // The singleton is configured even when isReport is false. The continuous listener
            // later posts through it with asycPost.
            OkhttpUtil.getInstance().setUrl(url).setHeaders(httpHeader);
            // Reset so the first fix of a new session is always posted when reporting is on.
            reportCount = 0;
            // init runs on every start and builds a fresh client with initLocation, which first
            // destroys any client made by an earlier start.
            init();
            startLocation();
        } else {
            Log.i("==FUN定位==", "后台常驻-222");
        }
    }
    /**
     * 停止定位
     */
    @JSMethod(uiThread = true)
    public void stop(JSONObject params, JSCallback callback) {
        Log.i("==FUN定位==", "停止后台常驻");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Log.i("==FUN定位==", "停止后台常驻-111");
            // Only stops the continuous client; the object stays assigned and the once client is
            // untouched. The next start destroys and rebuilds the client anyway through init.
            stopLocation();
        } else {
            Log.i("开启", "后台常驻-222");
        }
    }

    /**
     * 单次定位
     */
    @JSMethod(uiThread = true)
    public void once(JSONObject params, JSCallback callback) {
        Log.i("==FUN定位==", "单次定位");
        // Stored before the Activity check, like keepcallback in start.
        oncecallback = callback;
        if (mWXSDKInstance.getContext() instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mWXSDKInstance.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                if(isNeedCheck) {
                    getPermissions(this.needPermissions);
                }
            }
            // A new client is built on each call; initOnceLocation destroys the previous one.
            initOnceLocation();
            onceLocation();
        } else {
            Log.i("==FUN定位==", "单次定位not");
        }
    }
    //渲染器销毁
    @Override
    public void destroy() {
        // Clears both clients, but only when the context is an Activity. destroyLocation also
        // nulls the continuous fields.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            destroyLocation();
            if (null != onceLocationClient) {
                onceLocationClient.onDestroy();
            }
        }
    }

    private void createNotificationChannel() {

    }

    /**
     * Per-instance flag, so this module instance creates the channel only on its first
     * buildNotification call on O and later.
     */
    boolean isCreateChannel = false;
    @SuppressLint("NewApi")
    private Notification buildNotification() {
        // Builds the notification passed to enableBackgroundLocation. On O and later it first
        // makes sure a channel exists whose id is the package name. Tapping the notification opens
        // PandoraEntryActivity; the title comes from getAppName and the icon from
        // Utils.getAppIconId.
        Notification.Builder builder = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android O及以上通过通知渠道创建通知栏
            if (null == notificationManager) {
                notificationManager = (NotificationManager) mWXSDKInstance.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The package name serves as the channel id. The same id is used both to create the
            // channel and to build the notification.
            String channelId = mWXSDKInstance.getContext().getPackageName();
            if(!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);//开启通知指示灯
                notificationChannel.setLightColor(Color.BLUE);//指示灯颜色
                notificationChannel.setShowBadge(true); //显示桌面角标
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(mWXSDKInstance.getContext(), channelId);
        } else {
            builder = new Notification.Builder(mWXSDKInstance.getContext());
        }
        Intent nfIntent = new Intent(mWXSDKInstance.getContext(), PandoraEntryActivity.class);

        // Request code 0 and flags 0 for the PendingIntent that opens PandoraEntryActivity.
        builder.setContentIntent(PendingIntent.getActivity(mWXSDKInstance.getContext(), 0, nfIntent,0))
                .setSmallIcon(Utils.getAppIconId(mWXSDKInstance.getContext()))
                .setContentTitle(getAppName(mWXSDKInstance.getContext()))
                .setContentText("正在后台运行")
                .setWhen(System.currentTimeMillis());

        // build is available from API 16. On older versions the method returns getNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // An earlier start's client would keep running and delivering fixes.
        destroyLocation();
        //初始化client
        locationClient = new AMapLocationClient(this.mWXSDKInstance.getContext());
        // Built from the current intervalTime. For example, start with intervalTime 5000 yields a
        // client that fires about every 5 seconds.
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Called by once before onceLocation. It destroys any earlier single-shot client so only one
     * exists, then wires in oncelocationListener.
     */
    private void initOnceLocation() {
        if (null != onceLocationClient) {
            onceLocationClient.onDestroy();
        }
        //初始化client
        onceLocationClient = new AMapLocationClient(this.mWXSDKInstance.getContext());
        onceLocationOption = getOnceOption();
        //设置定位参数
        onceLocationClient.setLocationOption(onceLocationOption);
        // 设置定位监听
        onceLocationClient.setLocationListener(oncelocationListener);
    }
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // Settings for the continuous client: high accuracy, repeated fixes every intervalTime ms,
        // address lookup, a 30-second network timeout, WiFi scanning and cache use.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);//可选，设置定位模式为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间为30秒
        mOption.setInterval(intervalTime);//可选，设置定位间隔
        Log.i("==FUN定位==", "间隔时间：：：：："+intervalTime);
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        // A static call, so it sets the protocol for AMapLocationClientOption as a whole rather
        // than for mOption alone.
        AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        return mOption;
    }

    /**
     * Same as getDefaultOption except for two settings: setOnceLocation(true) ends delivery after
     * one fix, and setOnceLocationLatest(true) is enabled.
     */
    private AMapLocationClientOption getOnceOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);//可选，设置定位模式为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间为30秒
        mOption.setInterval(intervalTime);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(true);//可选，设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        return mOption;
    }
    /**
     * 开始定位
     */
    private void startLocation(){
        // Assumes init has just run; locationClient is non-null only after initLocation. The
        // option is applied again before starting.
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * Assumes initOnceLocation has just run, as once guarantees.
     */
    private void onceLocation(){
        //设置单次定位参数
        onceLocationClient.setLocationOption(onceLocationOption);
        // 启动定位
        onceLocationClient.startLocation();
    }
    /**
     * 停止定位
     */
    private void stopLocation(){
        // 停止定位
        if (null != locationClient) {
            // The null check lets stop be called before any start without failing.
            locationClient.stopLocation();
        }
    }

    /**
     * 销毁定位
     */
    private void destroyLocation(){
        // Nulling both fields lets later null checks in stopLocation, init and here see that no
        // client exists. This makes repeated calls harmless.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            //电池信息
            Intent batteryStatus = mWXSDKInstance.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE,0);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,0);
            int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE,0);
            double temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // The temperature extra is in tenths of a degree Celsius, so 315 becomes 31.5.
            temp = temp / 10;
            long now = System.currentTimeMillis();
            JSONObject result = new JSONObject();
            // Level and scale are sent raw; JavaScript must divide them itself, for example 45 of
            // 100 is 45 percent.
            result.put("battery_level", level);
            result.put("battery_scale", scale);
            result.put("battery_status", status);
            result.put("battery_voltage", voltage);
            result.put("battery_temperature", temp);
            // Merged after the battery fields and before the location fields, which sets which
            // keys win in a clash.
            if (null != params) {
                result.putAll(params);
            }
            if (null != location) {
                // result is "OK" whenever a location object arrived, even a failed one. Success is
                // judged by code: 0 adds coordinates and address, any other value adds errorCode,
                // errorInfo and locationDetail.
                result.put("result", "OK");
                result.put("code", location.getErrorCode());
                result.put("message", "OK");
                if(location.getErrorCode() == 0){
                    result.put("locationType", location.getLocationType());//获取当前定位结果来源
                    result.put("longitude", location.getLongitude());//获取经度
                    result.put("latitude", location.getLatitude());//获取纬度
                    result.put("accuracy", location.getAccuracy());//获取精度信息
                    result.put("provider", location.getProvider());// 定位提供者
                    result.put("speed", location.getSpeed());//获取速度，单位米/秒
                    result.put("bearing", location.getBearing()); //获取角度
                    result.put("satellites", location.getSatellites());//获取卫星数量
                    result.put("country", location.getCountry());//地址信息，国家名
                    result.put("province", location.getProvince());//地址信息，省名
                    result.put("city", location.getCity());//地址信息，城市名
                    result.put("cityCode", location.getCityCode());//地址信息，城市编码
                    result.put("district", location.getDistrict());//地址信息，区县名
                    result.put("adCode", location.getAdCode());//地址信息，区县名对应的adcode
                    result.put("address", location.getAddress());//获取地址字符串
                    result.put("description", location.getDescription());//获取位置描述信息
                    result.put("poiName", location.getPoiName());//获取定位点POI信息
                    result.put("time", location.getTime());//获取定位时间
                } else {
                    result.put("errorCode", location.getErrorCode());//获取定位错误码
                    result.put("errorInfo", location.getErrorInfo());//获取定位错误具体描述
                    result.put("locationDetail", location.getLocationDetail()); //定位详情
                }
                // The quality report and the device and app fields are added for both successful
                // and failed fixes.
                result.put("isWifiAble", location.getLocationQualityReport().isWifiAble());//获取当前wifi开关状态，true为开，false为关
                result.put("GPSStatus", location.getLocationQualityReport().getGPSStatus());
                result.put("GPSSatellites", location.getLocationQualityReport().getGPSSatellites());//获取卫星数目
                //手机信息
                result.put("model", Build.MODEL);
                result.put("sdk", Build.VERSION.SDK);
                result.put("release", Build.VERSION.RELEASE);
                //APP信息
                result.put("appVersionName", getAppVersionName());
                result.put("appVersionCode", getAppVersionCode());
            }else{
                Log.e("==FUN定位==", "定位失败，loc is null");
                // When location is null, only result, code -9999 and message are added, along with
                // the battery fields and params already present.
                result.put("result", "NULL");
                result.put("code", -9999);
                result.put("message", "定位失败，获取定位null");
            }
            //上报
            result.put("now", now);
            // JavaScript receives every fix before the reporting decision, whether or not that fix
            // is posted.
            keepcallback.invokeAndKeepAlive(result);
            if(isReport){
                reportCount++;
                // reportCount is incremented before the test, so the first fix is posted and then
                // every reportInterval-th one after it. With reportInterval 3, fixes 1, 4, 7 are
                // posted and 2, 3, 5, 6 are not. A reportInterval of 0 makes the modulo throw
                // ArithmeticException inside the listener.
                if (((reportCount - 1) % reportInterval) == 0) { // 每 reportInterval 次上报一次
                    // The posted body is the same object sent to JavaScript, including battery
                    // data and the merged params.
                    OkhttpUtil.getInstance().asycPost(JSON.toJSONString(result));
                    Log.i("==FUN定位==", "==================上报==============");
                }else{
                    Log.i("==FUN定位==", "======XXXXXXXXXXX 不上报 XXXXXXXXXXX======");
                }
            }
        }
    };
    /**
     * Added to needPermissions only on Android 10 and later. findDeniedPermissions leaves it out
     * unless needCheckBackLocation is true.
     */
    private static String BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private NotificationManager notificationManager = null;
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    //声明定位回调监听器
    AMapLocationListener oncelocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            long now = System.currentTimeMillis();
            JSONObject result = new JSONObject();
            if (null != location) {
                result.put("result", "OK");
                result.put("code", location.getErrorCode());
                result.put("message", "OK定位成功");
                if(location.getErrorCode() == 0){
                    result.put("locationType", location.getLocationType());//获取当前定位结果来源
                    result.put("longitude", location.getLongitude());//获取经度
                    result.put("latitude", location.getLatitude());//获取纬度
                    result.put("accuracy", location.getAccuracy());//获取精度信息
                    result.put("provider", location.getProvider());// 定位提供者
                    result.put("speed", location.getSpeed());//获取速度，单位米/秒
                    result.put("bearing", location.getBearing()); //获取角度
                    result.put("satellites", location.getSatellites());//获取卫星数量
                    result.put("country", location.getCountry());//地址信息，国家名
                    result.put("province", location.getProvince());//地址信息，省名
                    result.put("city", location.getCity());//地址信息，城市名
                    result.put("cityCode", location.getCityCode());//地址信息，城市编码
                    result.put("district", location.getDistrict());//地址信息，区县名
                    result.put("adCode", location.getAdCode());//地址信息，区县名对应的adcode
                    result.put("address", location.getAddress());//获取地址字符串
                    result.put("description", location.getDescription());//获取位置描述信息
                    result.put("poiName", location.getPoiName());//获取定位点POI信息
                    result.put("time", location.getTime());//获取定位时间
                } else {
                    result.put("errorCode", location.getErrorCode());//获取定位错误码
                    result.put("errorInfo", location.getErrorInfo());//获取定位错误具体描述
                    result.put("locationDetail", location.getLocationDetail()); //定位详情
                }
                result.put("isWifiAble", location.getLocationQualityReport().isWifiAble());//获取当前wifi开关状态，true为开，false为关
                result.put("GPSStatus", location.getLocationQualityReport().getGPSStatus());
                result.put("GPSSatellites", location.getLocationQualityReport().getGPSSatellites());//获取卫星数目
                //手机信息
                result.put("model", Build.MODEL);
                result.put("sdk", Build.VERSION.SDK);
                result.put("release", Build.VERSION.RELEASE);
                //APP信息
                result.put("appVersionName", getAppVersionName());
                result.put("appVersionCode", getAppVersionCode());
            }else{
                Log.e("==FUN定位==", "定位失败，loc is null");
                result.put("result", "NULL");
                result.put("code", -9999);
                result.put("message", "定位失败，获取定位null");
            }
            result.put("now", now);
            // Plain invoke: each once call gets one result on its own callback.
            oncecallback.invoke(result);
        }
    };

    /**
     * Maps GPSStatus codes 0 to 4 to readable messages; any other code gives an empty string.
     */
    private String getGPSStatusString(int status) {
        String statusString = "";
        switch (status) {
            case 0:
                statusString = "GPS状态正常";
                break;
            case 1:
                statusString = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case 2:
                statusString = "GPS关闭，建议开启GPS，提高定位质量";
                break;
            case 3:
                statusString = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case 4:
                statusString = "没有GPS定位权限，建议开启gps定位权限";
                break;
        }
        return statusString;
    }

    /**
     * Default list of five permissions. init and permission() replace it with a six-entry list on
     * Android 10 and later.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Stays false in this class, so findDeniedPermissions never adds background location to its
     * result.
     */
    private boolean needCheckBackLocation = false;
    /**
     * Stops at the first permission that is not granted and then requests the whole list, granted
     * entries included. For example, if the second of five is denied, all five are requested. It
     * returns false when a request was made, true otherwise. The Activity cast needs an Activity
     * context, which start and once check first.
     */
    private boolean getPermissions(String mPermissionList[]) {
        boolean isOK = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : mPermissionList) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), perm)) {
                    isOK = false;
                    Log.i("==FUN定位==", "checkPermissions：："+isOK+"=="+perm);
                    break;
                }
                Log.i("==FUN定位==", "checkPermissions：："+isOK+"=="+perm);
            }
            if (!isOK) {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), mPermissionList, PERMISSON_REQUESTCODE);
                return false;
            }
        }
        return true;
    }

    /**
     * 申请尚未授权的权限
     */
    private void checkPermissions(String... permissions) {
        // Requests only the permissions findDeniedPermissions reports. It does so by looking up
        // requestPermissions(String[], int) by reflection on the runtime class; any Throwable,
        // including a missing method, is swallowed and nothing is requested.
        Log.i("==FUN定位==", "checkPermissions");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mWXSDKInstance.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                Log.i("==FUN定位==", "checkPermissions：：needRequestPermissonList="+(null==needRequestPermissonList?"null":needRequestPermissonList.size()));
                if (null != needRequestPermissonList
                        && needRequestPermissonList.size() > 0) {
                    String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});
                    method.invoke(this, array, PERMISSON_REQUESTCODE);
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    @TargetApi(Build.VERSION_CODES.M)
    private List<String> findDeniedPermissions(String[] permissions) {
        // A permission is listed if it is not granted, or if the rationale check returns true.
        // Both checks are found by reflection on this class; the first failure ends the loop, and
        // the list built so far is returned.
        List<String> needRequestPermissonList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mWXSDKInstance.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permissions) {
                    Log.i("==FUN定位==", "findDeniedPermissions::"+perm);
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", new Class[]{String.class});
                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale",
                            new Class[]{String.class});
                    if ((Integer) checkSelfMethod.invoke(this, perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, perm)) {
                        Log.i("==FUN定位==", "findDeniedPermissions::"+perm +"----");
                        if(!needCheckBackLocation
                                && BACKGROUND_LOCATION_PERMISSION.equals(perm)) {
                            continue;
                        }
                        Log.i("==FUN定位==", "findDeniedPermissions::"+perm +"++++");
                        needRequestPermissonList.add(perm);
                    }
                }
            } catch (Throwable e) {

            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检查权限结果
     *
     * @return 是否授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // 只要有一个权限没有被授予, 则直接返回 false
        for (int result: grantResults) {
            // An empty grantResults array skips the loop and returns true, so no dialog is shown
            // in that case.
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    //系统回调
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for this module's request code count. A denial shows the dialog and
        // disables further automatic requests for this instance.
        if (requestCode == PERMISSON_REQUESTCODE && !verifyPermissions(grantResults)) {
            showMissingPermissionDialog();
            isNeedCheck = false;
        }
    }

    /**
     * 显示提示对话框
     */
    private void showMissingPermissionDialog() {
        // The dialog cannot be dismissed by back or an outside tap. Cancel only closes it; the
        // other button opens this app's system settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(mWXSDKInstance.getContext());
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);
        // 拒绝
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's details page in the system settings.
        intent.setData(Uri.parse("package:" + mWXSDKInstance.getContext().getPackageName()));
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 获取app版本名称
     */
    private String getAppVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
        // Returns the version name, or an empty string when it is empty or the package lookup
        // fails.
        String versionName = "";
        // 0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(mWXSDKInstance.getContext().getPackageName(),0);
            versionName = packInfo.versionName;
            if (!TextUtils.isEmpty(versionName)) {
                return versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取app版本code
     */
    private int getAppVersionCode() {
        // 获取packagemanager的实例
        PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
        // Returns the version code, or 0 when the lookup fails; a real code of 0 also ends at the
        // final return 0.
        int versionCode = 0;
        // 0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(mWXSDKInstance.getContext().getPackageName(),0);
            versionCode = packInfo.versionCode;
            if (0 != versionCode) {
                return versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * 获取App名称
     */
    public static String getAppName(Context context) {
        // Resolves the label through its resource id. If the label has no resource id (labelRes is
        // 0), getString throws, the catch swallows it, and an empty title is returned.
        try {
            PackageManager pManager = context.getPackageManager();
            String pckName = context.getPackageName();
            PackageInfo info = pManager.getPackageInfo(pckName, 0);
            ApplicationInfo appInfo = info.applicationInfo;
            int labelRes = appInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
