package com.tapdaq.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import adserver.AdServerStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in and the SDK as an app does, records the callbacks, and runs the main
 * looper, where Volley delivers, while the SDK's threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    final Context context = RuntimeEnvironment.getApplication();
    final List<String> callbacks = new CopyOnWriteArrayList<>();
    AdServerStub server;

    final TapdaqCallbacks recorder = new TapdaqCallbacks() {
        @Override public void hasAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) { callbacks.add("hasAdsAvailable " + aspectRatio + " " + size); }
        @Override public void hasNoAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) { callbacks.add("hasNoAdsAvailable " + aspectRatio + " " + size); }
        @Override public void hasPortraitInterstitialAvailable() { callbacks.add("hasPortraitInterstitialAvailable"); }
        @Override public void hasNoLandscapeInterstitialAvailable() { callbacks.add("hasNoLandscapeInterstitialAvailable"); }
        @Override public void willDisplayInterstitial() { callbacks.add("willDisplayInterstitial"); }
        @Override public void didDisplayInterstitial() { callbacks.add("didDisplayInterstitial"); }
        @Override public void didFailToDisplayInterstitial() { callbacks.add("didFailToDisplayInterstitial"); }
        @Override public void didClickInterstitial() { callbacks.add("didClickInterstitial"); }
        @Override public void didCloseInterstitial() { callbacks.add("didCloseInterstitial"); }
    };

    /** Starts the stand-in on the default data, or on the given adverts JSON. */
    void startServer(String adverts) throws Exception {
        Path data = AdServerStub.DEFAULT_DATA;
        if (adverts != null) {
            data = Files.createTempFile("adverts", ".json");
            Files.write(data, adverts.getBytes(StandardCharsets.UTF_8));
        }
        server = new AdServerStub(data);
        server.useAsHttpProxy();
    }

    static TapdaqConfig testConfig(CreativeType... types) {
        return new TapdaqConfig().withCreativeTypesSupport(types).withTestAdvertsEnabled(true);
    }

    /** Lets the last start's threads end, initializes the SDK and waits until it has settled. */
    void start(TapdaqConfig config) {
        settle();
        Tapdaq.tapdaq().initialize("test-application", "test-key", context, config, recorder);
        settle();
    }

    /** Runs the call off the main thread, as the SDK does, and returns its result. */
    static <T> T inBackground(Callable<T> call) throws Exception {
        FutureTask<T> task = started(call);
        idleUntil(task::isDone);
        return task.get();
    }

    /** Starts the call on a thread of its own. */
    static <T> FutureTask<T> started(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    /** Runs the main looper until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** Lets an ACTION_VIEW of the URL resolve to an activity. */
    void resolvable(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /** Runs the main looper until none of the SDK's threads is at work, twice in a row. */
    static void settle() {
        long deadline = System.currentTimeMillis() + 120_000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < deadline) {
            idle();
            quiet = sdkAtWork() ? 0 : quiet + 1;
        }
        idle();
    }

    private static boolean sdkAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.tapdaq.sdk")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        settle();
        if (server != null) {
            server.stop();
        }
    }
}
