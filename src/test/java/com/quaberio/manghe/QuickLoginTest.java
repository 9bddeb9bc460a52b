/*
 * Drives MainActivity's one-pass login. yidunLoginInit followed by startQuickLogin prefetches the
 * number and shows the authorisation dialog. The dialog's first child is the login button and its
 * second is the switch-to-SMS view from QuickLoginUiConfig. Clicking either should report to Dart
 * and close the dialog. A failed prefetch should report only success false.
 */
package com.quaberio.manghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** One-pass login: number prefetch, the authorisation dialog, its login and its switch to SMS login. */
public class QuickLoginTest extends DartSide {

    /** The authorisation page that startQuickLogin opened: its login button, then the config's custom views. */
    private ViewGroup startQuickLogin() {
        // Init must come first, so that startQuickLogin has an initialised login to use.
        call("yidunLoginInit", null);
        call("startQuickLogin", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The tests depend on this order: the login button is at index 0 and the custom view at
        // index 1.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void loginReportsTheTokenToDartAndClosesThePage() {
        startQuickLogin().getChildAt(0).performClick();

        MethodCall call = lastOnDart();
        assertEquals("quickLoginResultCallbackMethod", call.method);
        Map<?, ?> result = (Map<?, ?>) call.arguments;
        assertEquals(true, result.get("success"));
        assertNotNull(result.get("token"));
        assertNotNull(result.get("accessCode"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void prefetchFailureWithoutReadySimReportsNoSuccess() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // An absent SIM makes the number prefetch fail, so Dart gets success false with no token.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);

        call("yidunLoginInit", null);
        call("startQuickLogin", null);

        MethodCall call = lastOnDart();
        assertEquals("quickLoginResultCallbackMethod", call.method);
        assertEquals(map("success", false), call.arguments);
    }

    @Test
    public void switchToSmsLoginReachesDartAndClosesThePage() {
        startQuickLogin().getChildAt(1).performClick();

        // The click posts the changeSMS map. MainActivity turns it into this Dart call, and
        // quitActivity closes the dialog.
        assertEquals("changeSMSLoginCallbackMethod", lastOnDart().method);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
