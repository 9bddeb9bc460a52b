/*
 * Base fixture for the Robolectric tests. Before each test it clears the static SelectPayWay flag,
 * builds and sets up MainActivity, and keeps the Flutter engine's binary messenger as the Dart end
 * of the channel. After each test it unregisters that activity from the default EventBus.
 * Subclasses send method calls with call, read what native sent back with lastOnDart, and take
 * started intents with nextStarted. png and install prepare inputs: an image in the cache
 * directory, and a fake installed package.
 */
package com.quaberio.manghe;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts MainActivity as Android does and talks to it as the Dart side of the flutter&native channel. */
@RunWith(RobolectricTestRunner.class)
public abstract class DartSide {
    MainActivity activity;
    BinaryMessenger dart;

    @Before
    public void startMainActivity() {
        // The flag is static, so a value set by an earlier test would otherwise carry into this
        // one. WechatResponseTest needs it false to see mini-program results relayed.
        SelectPayWay.setUseHangzhongbankPay(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    @After
    public void unregister() {
        // The default EventBus is process-wide, so an activity left registered would also receive
        // events posted in later tests.
        EventBus.getDefault().unregister(activity);
    }

    Object call(String method, Object arguments) {
        return dart.send("flutter&native", method, arguments);
    }

    /**
     * Takes alternating keys and values, e.g. map("type", "x", "errCode", 0) gives {type=x,
     * errCode=0}. An odd count throws ArrayIndexOutOfBoundsException at the last key, and a
     * non-String key throws ClassCastException.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The last method native invoked on Dart. */
    MethodCall lastOnDart() {
        List<MethodCall> calls = dart.getInvokedOnDart();
        assertFalse("nothing invoked on Dart", calls.isEmpty());
        return calls.get(calls.size() - 1);
    }

    Intent nextStarted() {
        // The shadow removes each intent it returns, so repeated calls give different intents, and
        // null once none are left.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** Writes a square PNG image of the given size into the cache directory. */
    File png(int size) throws IOException {
        File image = new File(activity.getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Only the size matters to the tests, since they check widths and heights after
            // decoding.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    /** Installs a package, with the given application meta-data. */
    void install(String packageName, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        // Registering through the shadow package manager lets the code under test find the
        // package, as with the com.unionpay check in PaymentTest.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
