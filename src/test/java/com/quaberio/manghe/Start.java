/*
 * Command-line runner. main passes its arguments as JSON through a system property, runs the run
 * test with JUnitCore, prints failure traces, and exits with 0 on success or 1 otherwise. run
 * rebuilds the argument list, sends each method with its optional JSON arguments over the
 * flutter&native channel, and waits for new threads and the main looper. It then prints what
 * reached Dart, the started activities, the broadcasts, and whether a dialog is showing.
 */
package com.quaberio.manghe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts MainActivity as Android does (under Robolectric), sends the method calls given on the command line
 * (method name, then optional JSON arguments) on the flutter&native channel as Dart would, lets the main looper
 * and worker threads finish, and prints each reply, every method invoked back on Dart and every intent the app
 * started or broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // JUnitCore gives the test no arguments, so they travel in a system property as one JSON
        // array.
        System.setProperty("start.calls", JSON.toJSONString(args));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException {
        BinaryMessenger dart = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getFlutterEngine().getDartExecutor().getBinaryMessenger();
        Set<Thread> threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
        String[] args = JSON.parseObject(System.getProperty("start.calls"), String[].class);
        for (int i = 0; i < args.length; i++) {
            String method = args[i];
            // An argument starting with { is taken as the preceding method's arguments and is not
            // itself a method. For example, a {"state":"s1"} b sends a with that map and b with
            // null.
            Object arguments = i + 1 < args.length && args[i + 1].startsWith("{") ? JSON.parse(args[++i]) : null;
            System.out.println("reply to " + method + ": " + dart.send("flutter&native", method, arguments));
        }
        // All new threads share one 10-second budget. Each join gets at least 1 ms, because
        // join(0) would wait without limit.
        long deadline = System.currentTimeMillis() + 10000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Daemon threads are skipped, as they may never end.
            if (!threadsBefore.contains(thread) && !thread.isDaemon()) {
                thread.join(Math.max(1, deadline - System.currentTimeMillis()));
            }
        }
        // Idling after the joins delivers results that worker threads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        for (MethodCall call : dart.getInvokedOnDart()) {
            System.out.println("invoked on Dart: " + call.method + " " + call.arguments);
        }
        Application application = RuntimeEnvironment.getApplication();
        Deque<Intent> started = new ArrayDeque<>();
        // The shadow removes each intent it returns. Pushing onto the front of the deque reverses
        // the order in which it gives them.
        for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
            started.push(intent);
        }
        for (Intent intent : started) {
            System.out.println("started: " + describe(intent));
        }
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            System.out.println("broadcast: " + describe(intent));
        }
        // getLatestDialog is null if no dialog was ever shown, hence the check before isShowing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("dialog showing");
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append("\n    ").append(key).append(" = ").append(extras.get(key));
            }
        }
        return text.toString();
    }
}
