/*
 * Drives each of the SDK's main jobs end to end as an app would: start-up, interstitials, native
 * adverts, frequency caps, blocking of clicked targeting ids and queued analytics. Each test seeds
 * the stub server with the advert JSON constants below or its default data, calls start, which
 * settles before and after initialize, and then reads the recorded callbacks, the dialog's views,
 * and the events and requests the server logged. Where a test calls start a second time, whatever
 * it asserts afterwards must have come back from what the SDK stored before.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.CreativeType.INTERSTITIAL_LANDSCAPE;
import static com.tapdaq.sdk.CreativeType.INTERSTITIAL_PORTRAIT;
import static com.tapdaq.sdk.CreativeType.SQUARE_MEDIUM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import adserver.AdServerStub;

import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * One test for each of the SDK's jobs, run as an app runs them, against the server stand-in.
 */
public class JobsTest extends SdkTestBase {

    /**
     * A plain interstitial with a customUrl, which a tap on its image opens.
     */
    static final String PUZZLE = "{\"appId\":\"app-puzzle\",\"targetingId\":\"target-puzzle\",\"storeId\":\"com.example.puzzle\","
            + "\"creativeId\":\"creative-puzzle\",\"imageUrl\":\"http://test-ads.adserver.example/v2/images/puzzle-600x900.png\","
            + "\"customUrl\":\"http://puzzle.example/play\"}";
    /**
     * An interstitial with a subscription and its own cap of 2 displays over 7 days;
     * AdServerApiTest reads it too.
     */
    static final String RACER = "{\"appId\":\"app-racer\",\"targetingId\":\"target-racer\",\"subscriptionId\":\"sub-racer\","
            + "\"storeId\":\"com.example.racer\",\"creativeId\":\"creative-racer\",\"frequencyCap\":2,\"frequencyCapDurationInDays\":7,"
            + "\"imageUrl\":\"http://test-ads.adserver.example/v2/images/racer-600x900.png\"}";
    /**
     * A native advert whose metadata has only an icon, so it has no appName.
     */
    static final String CHESS = "{\"appId\":\"app-chess\",\"targetingId\":\"target-chess\",\"storeId\":\"com.example.chess\","
            + "\"creativeId\":\"creative-chess\",\"imageUrl\":\"http://test-ads.adserver.example/v2/images/chess-300x300.png\","
            + "\"metadata\":{\"iconUrl\":\"http://test-ads.adserver.example/v2/images/chess-icon-64x64.png\"}}";

    @Test
    public void startSendsBootupFetchesTheConfiguredTypesAndReportsEach() throws Exception {
        startServer(null);
        // Initialized without a key, the SDK sends no requests at all.
        Tapdaq.tapdaq().initialize("test-application", null, context, testConfig(INTERSTITIAL_PORTRAIT), recorder);
        settle();
        assertTrue(server.requests().isEmpty());

        // With a key, start sends one bootup event and a launch request listing the three types in
        // config order, joined by encoded commas.
        start(testConfig(INTERSTITIAL_PORTRAIT, SQUARE_MEDIUM, INTERSTITIAL_LANDSCAPE));

        assertEquals(1, server.events("bootup").size());
        assertTrue(server.requests().stream().anyMatch(request -> request.startsWith("/v2/launch?")
                && request.contains("creativeTypesWithTags=INTERSTITIAL_PORTRAIT%2CSQUARE_MEDIUM%2CINTERSTITIAL_LANDSCAPE")));
        // SQUARE_MEDIUM is reported available and never unavailable, while the landscape
        // interstitial is reported as having nothing.
        assertTrue(callbacks.contains("hasPortraitInterstitialAvailable"));
        assertTrue(callbacks.contains("hasAdsAvailable SQUARE MEDIUM"));
        assertTrue(callbacks.contains("hasNoLandscapeInterstitialAvailable"));
        assertFalse(callbacks.contains("hasNoAdsAvailable SQUARE MEDIUM"));
    }

    @Test
    public void showInterstitialShowsTheAdvertCountsItAndSendsAnImpression() throws Exception {
        startServer("{\"INTERSTITIAL_PORTRAIT\":[" + PUZZLE + "]}");
        Activity activity = focusedActivity();
        start(testConfig(SQUARE_MEDIUM));
        // INTERSTITIAL_PORTRAIT is not configured, so the call fails at once with this single
        // callback.
        Tapdaq.tapdaq().showInterstitial(activity);
        assertEquals(List.of("didFailToDisplayInterstitial"), callbacks);

        start(testConfig(INTERSTITIAL_PORTRAIT));
        Tapdaq.tapdaq().showInterstitial(activity);
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Child 0 of the dialog's layout is the image, which has PUZZLE's 600x900 size.
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(dialog, 0)).getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
        assertEquals(900, shown.getHeight());
        assertTrue(callbacks.containsAll(List.of("willDisplayInterstitial", "didDisplayInterstitial")));
        // The display is counted under the creativeId and sent to the server as an impression.
        assertEquals(1, Tapdaq.tapdaq().getDisplayCount("creative-puzzle"));
        assertEquals("creative-puzzle", server.events("impression").get(0).getString("creativeId"));
    }

    @Test
    public void tappingTheImageOpensTheAdvertAndTheCloseButtonOnlyCloses() throws Exception {
        startServer("{\"INTERSTITIAL_PORTRAIT\":[" + PUZZLE + "]}");
        Activity activity = focusedActivity();
        start(testConfig(INTERSTITIAL_PORTRAIT));
        Tapdaq.tapdaq().showInterstitial(activity);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Child 1, the close button, dismisses the dialog without a click callback, a started
        // activity or a click event.
        view(dialog, 1).performClick();
        settle();

        assertFalse(dialog.isShowing());
        assertTrue(callbacks.contains("didCloseInterstitial"));
        assertFalse(callbacks.contains("didClickInterstitial"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.events("click").isEmpty());

        // Registers an activity for the customUrl so that the image tap below can start it.
        resolvable("http://puzzle.example/play");
        Tapdaq.tapdaq().showInterstitial(activity);
        settle();
        view(ShadowDialog.getLatestDialog(), 0).performClick();
        settle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(callbacks.contains("didClickInterstitial"));
        assertEquals("http://puzzle.example/play", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("creative-puzzle", server.events("click").get(0).getString("creativeId"));
    }

    @Test
    public void nativeAdCarriesItsAdvertAndReportsDisplayAndClick() throws Exception {
        startServer(null);
        start(testConfig(SQUARE_MEDIUM));
        NativeAd ad = Tapdaq.tapdaq().getNativeAd(SQUARE_MEDIUM);

        JSONObject advert = null;
        // Looks up the default-data entry whose creativeId matches the served advert, so the
        // checks hold whichever SQUARE_MEDIUM advert was served.
        JSONArray adverts = new JSONObject(new String(Files.readAllBytes(AdServerStub.DEFAULT_DATA))).getJSONArray("SQUARE_MEDIUM");
        for (int i = 0; i < adverts.length(); i++) {
            if (adverts.getJSONObject(i).getString("creativeId").equals(ad.getCreative().getId())) {
                advert = adverts.getJSONObject(i);
            }
        }
        JSONObject metadata = advert.getJSONObject("metadata");
        assertEquals(metadata.getString("appName"), ad.getAppName());
        assertEquals(metadata.getString("description"), ad.getDescription());
        assertEquals(metadata.getString("price"), ad.getPrice());
        assertEquals(metadata.getString("ctaText"), ad.getButtonText());
        // Both bitmaps are already loaded when getNativeAd returns; their sizes come from the
        // advert's image and icon.
        assertEquals(300, ad.getImage().getWidth());
        assertEquals(64, ad.getIconImage().getHeight());

        ad.triggerDisplay(context);
        ad.triggerClick(context);
        settle();

        assertEquals(1, Tapdaq.tapdaq().getDisplayCount(advert.getString("creativeId")));
        for (String endpoint : new String[] {"impression", "click"}) {
            JSONObject event = server.events(endpoint).get(0);
            assertEquals(advert.getString("creativeId"), event.getString("creativeId"));
            assertEquals(advert.getString("targetingId"), event.getString("targetingId"));
            // Both events carry the advert's ids and an aspect ratio of 1 by 1.
            assertEquals("{\"height\":1,\"width\":1}", event.getJSONObject("advertAspectRatio").toString());
        }
    }

    @Test
    public void cappedAdvertsAreNotServedAgainAlsoAfterARestart() throws Exception {
        startServer("{\"INTERSTITIAL_PORTRAIT\":[" + RACER + "],\"SQUARE_MEDIUM\":[" + CHESS + "]}");
        Activity activity = focusedActivity();
        // The SDK-wide cap is 1 display over 1 day, while RACER carries its own cap of 2.
        TapdaqConfig config = testConfig(INTERSTITIAL_PORTRAIT, SQUARE_MEDIUM).withFrequencyCapping(1, 1);
        start(config);
        for (int i = 0; i < 3; i++) {
            Tapdaq.tapdaq().showInterstitial(activity);
            settle();
        }
        // RACER is shown twice, matching its own frequencyCap of 2, and the third attempt fails.
        assertEquals(2, callbacks.stream().filter("didDisplayInterstitial"::equals).count());
        assertTrue(callbacks.contains("didFailToDisplayInterstitial"));
        // A single display of the CHESS native advert is enough for getNativeAd to return null
        // afterwards.
        Tapdaq.tapdaq().getNativeAd(SQUARE_MEDIUM).triggerDisplay(context);
        settle();
        assertNull(Tapdaq.tapdaq().getNativeAd(SQUARE_MEDIUM));

        callbacks.clear();
        // After the restart both adverts are still withheld, so both kinds of count came back from
        // storage.
        start(config);
        Tapdaq.tapdaq().showInterstitial(activity);
        assertEquals(List.of("didFailToDisplayInterstitial"), callbacks);
        assertNull(Tapdaq.tapdaq().getNativeAd(SQUARE_MEDIUM));

        // Once the SDK's window has passed, its counts start again; the advert's own cap stays.
        context.getSharedPreferences("tapdaq_test", 0).edit().putLong("frequencyCapExpiration", 1).commit();
        callbacks.clear();
        start(config);
        // CHESS is served again, while RACER, still at its own cap, is neither reported available
        // nor shown.
        assertNotNull(Tapdaq.tapdaq().getNativeAd(SQUARE_MEDIUM));
        Tapdaq.tapdaq().showInterstitial(activity);
        assertFalse(callbacks.contains("hasPortraitInterstitialAvailable"));
        assertTrue(callbacks.contains("didFailToDisplayInterstitial"));
    }

    @Test
    public void clickedTargetingIdIsNotServedAgainAlsoAfterARestart() throws Exception {
        startServer(null);
        // Blocking is switched on so that a clicked advert's targeting id is withheld from then
        // on.
        TapdaqConfig config = testConfig(SQUARE_MEDIUM).withIDFABlocking(true);
        start(config);
        NativeAd clicked = Tapdaq.tapdaq().getNativeAd(SQUARE_MEDIUM);
        clicked.triggerClick(context);
        settle();
        // Checked before and after a restart, so the block is kept in storage.
        assertOnlyOthersServed(clicked.getTargetingId());

        start(config);
        assertOnlyOthersServed(clicked.getTargetingId());
    }

    @Test
    public void unsentEventIsKeptAndSentWithALaterOneAfterARestart() throws Exception {
        startServer(null);
        start(testConfig(SQUARE_MEDIUM));
        NativeAd shown = Tapdaq.tapdaq().getNativeAd(SQUARE_MEDIUM);
        // The stub refuses analytics, so the impression is not recorded and has to be kept.
        server.setRefusingAnalytics(true);
        shown.triggerDisplay(context);
        settle();
        assertTrue(server.events("impression").isEmpty());

        server.setRefusingAnalytics(false);
        // After the restart with analytics accepted, the click sends the kept impression too:
        // exactly once and with the original ids.
        start(testConfig(SQUARE_MEDIUM));
        Tapdaq.tapdaq().getNativeAd(SQUARE_MEDIUM).triggerClick(context);
        settle();

        assertEquals(1, server.events("impression").size());
        assertEquals(shown.getCreative().getId(), server.events("impression").get(0).getString("creativeId"));
        assertEquals(shown.getTargetingId(), server.events("impression").get(0).getString("targetingId"));
        assertEquals(1, server.events("click").size());
    }

    /** An advert released from the cache may be missing for a moment; the blocked one never comes. */
    private void assertOnlyOthersServed(String blockedTargetingId) {
        int served = 0;
        // Four tries with a settle after each give a refill time to arrive; at least two must
        // return an advert, none with the blocked id.
        for (int i = 0; i < 4; i++) {
            NativeAd ad = Tapdaq.tapdaq().getNativeAd(SQUARE_MEDIUM);
            settle();
            if (ad != null) {
                served++;
                assertNotEquals(blockedTargetingId, ad.getTargetingId());
            }
        }
        assertTrue(served > 1);
    }

    /**
     * A fully set-up activity that reports window focus, over which the interstitial tests show
     * their dialogs.
     */
    private static Activity focusedActivity() {
        return Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    }

    /** The dialog's image (0) or close button (1). */
    private static View view(Dialog dialog, int index) {
        // The content view's first child holds the image and then the close button.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }
}
