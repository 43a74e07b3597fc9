/*
 * Checks the app's merged manifest under Robolectric. Every constant in this package's
 * Manifest.permission class must be a permission declared by the app's own package, and both
 * WeChat callback activities must be declared and exported.
 */
package lx.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;

import lx.location.wxapi.WXEntryActivity;
import lx.location.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app's manifest must declare for its permission names and WeChat's return. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager packageManager = app.getPackageManager();

    @Test
    public void everyPermissionNameIsAPermissionTheAppDeclares() throws Exception {
        // Reads each public field by reflection as a String constant.
        for (Field field : Manifest.permission.class.getFields()) {
            String name = (String) field.get(null);
            // getPermissionInfo throws NameNotFoundException for an undeclared name, which fails
            // the test.
            assertEquals(app.getPackageName(), packageManager.getPermissionInfo(name, 0).packageName);
        }
    }

    @Test
    public void weChatCallbackActivitiesAreDeclaredAndExported() throws Exception {
        for (Class<?> activity : new Class<?>[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            // Exported is needed so another app can start these activities when returning to this
            // one.
            assertTrue(packageManager.getActivityInfo(new ComponentName(app, activity), 0).exported);
        }
    }
}
