/*
 * Checks how queue requests reach the stub server and how its advert JSON becomes StandardAd and
 * NativeAd objects. The @Before step serves two queues from custom data and starts the SDK; each
 * test then calls AdQueueManager or TapdaqAdApi on a background thread through inBackground and
 * inspects either the parsed adverts or the request paths the server recorded.
 */
package com.tapdaq.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The requests to the ad server and how its adverts are read.
 */
public class AdServerApiTest extends SdkTestBase {

    @Before
    public void startWithoutCreativeTypes() throws Exception {
        // The INTERSTITIAL_PORTRAIT queue mixes a capped advert, one with no subscription and an
        // empty customUrl, and a native one; the SQUARE_SMALL queue ends with an entry that has no
        // creativeId or imageUrl.
        startServer("{\"INTERSTITIAL_PORTRAIT\":[" + JobsTest.RACER + ","
                + "{\"appId\":\"app-m\",\"targetingId\":\"target-m\",\"storeId\":\"com.example.m\",\"creativeId\":\"creative-m\","
                + "\"imageUrl\":\"http://i/m.png\",\"customUrl\":\"\"}," + JobsTest.CHESS + "],"
                + "\"SQUARE_SMALL\":[" + JobsTest.CHESS + ",{\"appId\":\"app-x\",\"targetingId\":\"target-x\",\"storeId\":\"x\"}]}");
        start(testConfig());
    }

    @Test
    public void readsStandardAndNativeAdvertsWithTheirOptionalKeys() throws Exception {
        List<AbstractAd> ads = inBackground(() -> new AdQueueManager().getAdsForPlacement("queue-INTERSTITIAL_PORTRAIT"));

        assertEquals(3, ads.size());
        StandardAd racer = (StandardAd) ads.get(0);
        assertEquals("sub-racer", racer.getSubscriptionId());
        // The tracking key is the creativeId followed directly by the subscriptionId:
        // "creative-racer" + "sub-racer".
        assertEquals("creative-racersub-racer", racer.getTrackingKey());
        assertEquals(Integer.valueOf(7), racer.getFrequencyCapDurationInDays());
        StandardAd minimal = (StandardAd) ads.get(1);
        // The missing subscriptionId and the empty customUrl both read back as null, and this
        // advert reports no display tracking.
        assertNull(minimal.getSubscriptionId());
        assertNull(minimal.customUrl);
        assertFalse(minimal.isTrackingDisplays());
        NativeAd chess = (NativeAd) ads.get(2);
        assertEquals("http://test-ads.adserver.example/v2/images/chess-icon-64x64.png", chess.getIconUrl());
        assertNull(chess.getAppName());
        assertEquals("http://test-ads.adserver.example/v2/images/chess-300x300.png", chess.getCreative().getImageUrl());
    }

    @Test
    public void oneBadAdvertDropsTheWholeQueue() throws Exception {
        // Null means the whole SQUARE_SMALL queue was rejected for its one incomplete entry,
        // although the CHESS entry before it is valid; a null placement gives an empty list
        // instead.
        assertNull(inBackground(() -> new AdQueueManager().getAdsForPlacement("queue-SQUARE_SMALL")));
        assertTrue(inBackground(() -> new AdQueueManager().getAdsForPlacement(null)).isEmpty());
    }

    @Test
    public void queryUrlsCarryEncodedParametersAndTagsBeforeTypes() throws Exception {
        TapdaqAdApi api = new TapdaqAdApi();
        inBackground(() -> api.fetchAdverts("app:key", "queue 1"));
        inBackground(() -> api.fetchQueueIds("app:key", List.of(CreativeType.SQUARE_MEDIUM), List.of(), "2.0", "GB", "15"));
        inBackground(() -> api.fetchQueueIds("app:key", List.of(CreativeType.SQUARE_MEDIUM), List.of("tag one", "b"), "2.0", "GB", "15"));

        List<String> requests = server.requests();
        int last = requests.size() - 1;
        // The three calls above are the server's last three requests, in order; the space in
        // "queue 1" is form-encoded as '+'.
        assertEquals("/v2/ads?&queueId=queue+1", requests.get(last - 2));
        assertEquals("/v2/launch?&creativeTypesWithTags=SQUARE_MEDIUM&resolution=2.0&country=GB&operatingSystemVersion=15"
                + "&operatingSystem=android", requests.get(last - 1));
        // Given tags, creativeTypesWithTags carries "tag one" and "b" joined by an encoded comma,
        // while the empty tag list above sent the type name there.
        assertTrue(requests.get(last).startsWith("/v2/launch?&creativeTypesWithTags=tag+one%2Cb&"));
    }
}
