/*
 * Runs ExampleActivity under Robolectric against the ad server stub, which acts as the HTTP proxy.
 * It pumps the main looper until a dialog is showing and taps the first view inside the dialog's
 * layout. It then pumps again until the stub has received at least one bootup, two impressions and
 * two clicks. Finally it prints each event's creative, targeting, aspect-ratio and device-user ids
 * and stops the stub.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import adserver.AdServerStub;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of the example: Robolectric plays the device. It starts the server stand-in,
 * runs ExampleActivity, taps the interstitial it shows, and prints the events the stand-in kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        AdServerStub server = new AdServerStub(AdServerStub.DEFAULT_DATA);
        // This is set up before the activity is built, so requests made from onCreate go through
        // the stub.
        server.useAsHttpProxy();

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        controller.windowFocusChanged(true);

        pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first child of the content view is the interstitial's layout, and the first child of
        // that layout is the view tapped below.
        ViewGroup container = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("host: tapping the interstitial's image");
        container.getChildAt(0).performClick();

        // Two impressions and two clicks are expected, one of each from the tapped interstitial
        // and from the native ad, which showNativeAd displays and clicks.
        pumpUntil(() -> server.events("bootup").size() >= 1 && server.events("impression").size() >= 2
                && server.events("click").size() >= 2);

        for (String endpoint : new String[] {"bootup", "impression", "click"}) {
            for (JSONObject event : server.events(endpoint)) {
                // opt yields null for a missing field. getJSONObject instead throws when an event
                // has no deviceUser, which fails the test.
                System.out.println("server received " + endpoint + ": creativeId=" + event.opt("creativeId")
                        + " targetingId=" + event.opt("targetingId") + " advertAspectRatio=" + event.opt("advertAspectRatio")
                        + " deviceUser=" + event.getJSONObject("deviceUser").opt("identifier"));
            }
        }
        server.stop();
    }

    /** Runs the main looper, where Volley delivers responses, until the condition holds. */
    private static void pumpUntil(BooleanSupplier condition) throws InterruptedException {
        // Two minutes, polled every 10 ms.
        long deadline = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // idle runs what is queued on the main looper, so delivered responses reach their
            // listeners before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
