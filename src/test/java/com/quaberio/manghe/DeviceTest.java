/*
 * Checks MainActivity's device-related channel methods. These cover saving an image into a
 * gongzhonghaoQr folder on external storage and reading the store channel from the activity's
 * manifest meta-data, with common as the fallback. They also cover opening an app page in a
 * market, passing that channel to UMConfigure.init, and reporting a device id to Dart. The Umeng
 * tests install UmengInitChannel as a Robolectric shadow; it records the channel and then calls
 * the real init through UMConfigureReflector.
 */
package com.quaberio.manghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** Store channel, market, Umeng, device id and saving images. */
public class DeviceTest extends DartSide {

    /**
     * The tests expect saveImageToGallery to write into this folder. If the folder does not exist,
     * nothing was saved.
     */
    private File gallery() {
        return new File(Environment.getExternalStorageDirectory(), "gongzhonghaoQr");
    }

    private void removeStoreChannel() throws PackageManager.NameNotFoundException {
        // The store channel is read from this activity's meta-data. Replacing that meta-data with
        // an empty bundle leaves no channel, so MainActivity falls back to common.
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
    }

    @Test
    public void saveImageWritesAJpegAndTellsTheMediaScanner() throws Exception {
        // A 30-pixel PNG goes in. The checks below expect it re-encoded as a single JPEG that
        // still decodes to width 30.
        call("saveImageToGallery", map("imagePath", png(30).getPath()));

        File[] saved = gallery().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertEquals(30, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The media-scan request is expected as the last broadcast, carrying the saved file's URI,
        // so the image shows up in the gallery.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void saveImageOfAMissingFileWritesNothing() {
        call("saveImageToGallery", map("imagePath", "/no/such/file.png"));

        // Not even the folder may exist, which holds only if the source image is read before the
        // folder is created.
        assertFalse(gallery().exists());
    }

    @Test
    public void storeChannelIsTheManifestValue() {
        // This expected value comes from the activity meta-data that removeStoreChannel clears.
        assertEquals("official", call("askStoreChannel", null));
    }

    @Test
    public void storeChannelFallsBackToCommon() throws Exception {
        removeStoreChannel();

        assertEquals("common", call("askStoreChannel", null));
    }

    @Test
    public void launchMarketOpensTheAppPageInThatStore() {
        call("askLaunchMarket", map("appPkg", "com.quaberio.manghe", "marketPkg", "com.huawei.appmarket"));

        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.quaberio.manghe", intent.getDataString());
        assertEquals("com.huawei.appmarket", intent.getPackage());
    }

    /** Keeps the channel that UMConfigure.init is given, and hands on to the real Umeng SDK. */
    @Implements(UMConfigure.class)
    public static class UmengInitChannel {
        /**
         * This field is static so the test can read it after the call. It is not reset between
         * tests, but each test that reads it first calls startUmengInit.
         */
        static String channel;

        @Implementation
        protected static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
            UmengInitChannel.channel = channel;
            // The @Direct reflector reaches the real static UMConfigure.init rather than this
            // shadow, so the SDK still initialises.
            reflector(UMConfigureReflector.class).init(context, appKey, channel, deviceType, pushSecret);
        }
    }

    @ForType(UMConfigure.class)
    interface UMConfigureReflector {
        @Static
        @Direct
        void init(Context context, String appKey, String channel, int deviceType, String pushSecret);
    }

    @Test
    @Config(shadows = UmengInitChannel.class)
    public void umengInitUsesTheStoreChannel() {
        call("startUmengInit", null);

        assertEquals("official", UmengInitChannel.channel);
    }

    @Test
    @Config(shadows = UmengInitChannel.class)
    public void umengInitFallsBackToCommon() throws Exception {
        removeStoreChannel();

        call("startUmengInit", null);

        assertEquals("common", UmengInitChannel.channel);
    }

    @Test
    public void deviceIdReachesDart() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The TelephonyManager shadow hands this id to the code under test.
        shadowOf(tm).setDeviceId("860000000000001");

        call("getAndroidImei", null);

        assertEquals("callBackAndroidImei", lastOnDart().method);
        // The id comes back under errCode, with type equal to the method name.
        assertEquals(map("type", "callBackAndroidImei", "errCode", "860000000000001"), lastOnDart().arguments);
    }

    @Test
    public void refusedDeviceIdGivesARandomUuid() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        // Denying READ_PHONE_STATE makes the shadow refuse the id, so MainActivity sends a random
        // UUID instead. UUID.fromString throws on anything not in UUID form, which fails the test.
        shadowOf(tm).setReadPhoneStatePermission(false);

        call("getAndroidImei", null);

        String errCode = (String) ((Map<?, ?>) lastOnDart().arguments).get("errCode");
        assertNotNull(UUID.fromString(errCode));
    }
}
