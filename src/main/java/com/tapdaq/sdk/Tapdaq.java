package com.tapdaq.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's entry point, reached as Tapdaq.tapdaq(). It holds the state of one initialization:
 * config, callbacks, init data, the queues per creative type, the cached images, display counts
 * and display tracking.
 */
public class Tapdaq {

    private static final Tapdaq INSTANCE = new Tapdaq();

    private AppHelper appHelper = new AppHelper();
    private TapdaqConfig config;
    private Context context;
    private TapdaqCallbacks callbacks = new TapdaqCallbacks();
    private InitData initData;
    private Map<CreativeType, AdQueue> queues = new ConcurrentHashMap<>();
    private Map<String, Bitmap> images;
    private Map<String, Integer> displayCounts;
    private DisplayTracking displayTracking;
    private AnalyticsEventQueue analyticsEventQueue;

    public static Tapdaq tapdaq() {
        return INSTANCE;
    }

    /**
     * Starts the SDK afresh and initializes it on a background thread; nothing starts when the
     * application id, client key or context is missing.
     */
    public void initialize(String applicationId, String clientKey, Context context, TapdaqConfig config, TapdaqCallbacks callbacks) {
        if (!appHelper.areCredentialsValid(applicationId, clientKey, context)) {
            return;
        }
        this.config = config;
        this.context = context.getApplicationContext();
        this.callbacks = callbacks != null ? callbacks : new TapdaqCallbacks();
        appHelper = new AppHelper();
        initData = null;
        queues = new ConcurrentHashMap<>();
        images = new ConcurrentHashMap<>();
        displayCounts = new ConcurrentHashMap<>();
        displayTracking = new DisplayTracking(new ArrayList(), new ConcurrentHashMap());
        analyticsEventQueue = new AnalyticsEventQueue();

        appHelper.startThread(new SdkInitializer(applicationId, clientKey, this.context), Thread.NORM_PRIORITY);
    }

    /**
     * Shows the next interstitial of the screen's orientation, or reports that none is ready.
     */
    public void showInterstitial(Context context) {
        CreativeType type = appHelper.isLandscape(context) ? CreativeType.INTERSTITIAL_LANDSCAPE : CreativeType.INTERSTITIAL_PORTRAIT;
        AbstractAd ad = nextAd(type);
        if (!(ad instanceof StandardAd)) {
            callbacks.didFailToDisplayInterstitial();
            return;
        }
        callbacks.willDisplayInterstitial();
        registerDisplay(ad, context);
        appHelper.showInterstitial(context, (StandardAd) ad);
    }

    /**
     * The next native ad of the type, or null when none is ready.
     */
    public NativeAd getNativeAd(CreativeType creativeType) {
        AbstractAd ad = nextAd(creativeType);
        return ad instanceof NativeAd ? (NativeAd) ad : null;
    }

    private AbstractAd nextAd(CreativeType creativeType) {
        AdQueue queue = queues.get(creativeType);
        return queue != null ? queue.nextAd() : null;
    }

    TapdaqConfig getConfig() {
        return config;
    }

    Context getContext() {
        return context;
    }

    TapdaqCallbacks getCallbacks() {
        return callbacks;
    }

    InitData getInitData() {
        return initData;
    }

    void setInitData(InitData initData) {
        this.initData = initData;
    }

    DisplayTracking getDisplayTracking() {
        return displayTracking;
    }

    /**
     * The live queues, edited in place by AdQueueManager.
     */
    Map<CreativeType, AdQueue> getQueues() {
        return queues;
    }

    AnalyticsEventQueue getAnalyticsEventQueue() {
        return analyticsEventQueue;
    }

    /**
     * Opens a new frequency-cap window once the stored one has passed, then loads the display
     * counts of the current window.
     */
    void restoreConfig() {
        if (!new Date().before(initData.getFrequencyCapExpiration())) {
            appHelper.clearImpressionCounters(context);
            appHelper.updateFrequencyCapExpiration(context);
        }
        displayCounts = appHelper.getImpressionCounters(context);
    }

    /**
     * Restores display tracking and the queues that an earlier start stored.
     */
    void restoreAdCache() {
        displayTracking = appHelper.getDisplayTracking(context);
        displayTracking.setEnabled(config.isIDFABlocking());
        Map<CreativeType, AdQueue> storedQueues = appHelper.getQueueIds(context);
        if (storedQueues != null) {
            queues.putAll(storedQueues);
            for (AdQueue queue : storedQueues.values()) {
                queue.refreshCandidates();
            }
        }
    }

    void saveConfig() {
        appHelper.saveConfig(config, context);
    }

    void fetchAds() {
        new AdQueueManager().loadAds(context);
    }

    void onInitialized(Context context) {
        appHelper.saveInitData(initData, context);
    }

    int getDisplayCount(String creativeId) {
        Integer count = displayCounts.get(creativeId);
        return count != null ? count : 0;
    }

    /**
     * Counts a display of the advert's creative and tracks it for the advert's own cap.
     */
    void registerDisplay(AbstractAd ad, Context context) {
        String creativeId = ad.getCreative().getId();
        int count = getDisplayCount(creativeId) + 1;
        displayCounts.put(creativeId, count);
        appHelper.saveImpressionCounter(creativeId, count, context);
        displayTracking.trackDisplay(ad);
        appHelper.saveDisplayTracking(displayTracking, context);
    }

    void trackImpression(InterstitialCreative event, Context context) {
        sendEvent(event, context);
    }

    /**
     * With IDFA blocking on, the clicked advert's targeting id is blocked from then on.
     */
    void trackClick(IdentifiedCreative event, Context context) {
        List targetingIds = displayTracking.getTargetingIds();
        if (config.isIDFABlocking() && !targetingIds.contains(event.getTargetingId())) {
            targetingIds.add(event.getTargetingId());
            appHelper.saveDisplayTracking(displayTracking, context);
        }
        sendEvent(event, context);
    }

    /**
     * One SendEventTask at a time, since each sends every pending event: run side by side, they
     * would send the same events twice.
     */
    private void sendEvent(AdEventData event, Context context) {
        final SendEventTask task = new SendEventTask(event, context);
        final AnalyticsEventQueue eventQueue = analyticsEventQueue;
        appHelper.startThread(() -> {
            synchronized (eventQueue) {
                task.run();
            }
        }, Thread.NORM_PRIORITY);
    }

    void onAnalyticsSent() {
        Log.i("TAPDAQ", "Unsent analytics events: " + analyticsEventQueue.getEventQueue(context).size());
    }

    Bitmap getCachedImage(String url) {
        return images.get(url);
    }

    void cacheImage(String url, Bitmap bitmap) {
        images.put(url, bitmap);
    }

    /**
     * Drops the advert's images; they are cached again when it is chosen.
     */
    void releaseAd(AbstractAd ad) {
        images.remove(ad.getCreative().getImageUrl());
        ad.getCreative().setImage(null);
        if (ad instanceof NativeAd) {
            images.remove(((NativeAd) ad).getIconUrl());
        }
    }

    /**
     * Native ads learn their creative type here, which their events carry.
     */
    void registerAds(List<AbstractAd> ads, CreativeType creativeType) {
        for (AbstractAd ad : ads) {
            if (ad instanceof NativeAd) {
                ((NativeAd) ad).setCreativeType(creativeType);
            }
        }
    }
}
