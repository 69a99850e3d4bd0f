/*
 * Drives the SDK as an app would. onCreate asks for the portrait interstitial and the medium
 * square native type with test adverts on, then starts the SDK with callbacks. The two
 * availability callbacks move to the UI thread and, guarded by the two flags, show the
 * interstitial and take the native ad at most once each; every other callback only prints.
 * showNativeAd prints the ad's fields and image sizes, then reports a display and a click on it.
 */
package example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.NativeAd;
import com.tapdaq.sdk.NativeAspectRatio;
import com.tapdaq.sdk.NativeSize;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqCallbacks;
import com.tapdaq.sdk.TapdaqConfig;

/**
 * An app's activity: it starts the SDK in test mode, shows a portrait interstitial once one is
 * available, and shows, counts and clicks a native ad.
 */
public class ExampleActivity extends Activity {

    /**
     * Each flag is read and set only on the UI thread, so a repeated availability callback cannot
     * show a second ad.
     */
    private boolean interstitialShown;
    private boolean nativeAdShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Per TapdaqConfig, each creative is shown at most 5 times in a 1-day window, and at most
        // 2 adverts are kept cached.
        TapdaqConfig config = new TapdaqConfig()
                .withCreativeTypesSupport(CreativeType.INTERSTITIAL_PORTRAIT, CreativeType.SQUARE_MEDIUM)
                .withFrequencyCapping(5, 1)
                .withMaxNumberOfCachedAdverts(2)
                .withTestAdvertsEnabled(true);

        Tapdaq.tapdaq().initialize("example-application-id", "example-client-key", this, config, new TapdaqCallbacks() {
            @Override
            public void hasPortraitInterstitialAvailable() {
                print("hasPortraitInterstitialAvailable");
                // runOnUiThread runs the check and the set of the flag on one thread, so two
                // callbacks cannot both pass the check; showing the interstitial also needs that
                // thread.
                runOnUiThread(() -> {
                    if (!interstitialShown) {
                        interstitialShown = true;
                        Tapdaq.tapdaq().showInterstitial(ExampleActivity.this);
                    }
                });
            }

            @Override
            public void hasAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) {
                print("hasAdsAvailable " + aspectRatio + " " + size);
                runOnUiThread(() -> {
                    if (!nativeAdShown) {
                        nativeAdShown = true;
                        showNativeAd();
                    }
                });
            }

            @Override
            public void hasNoPortraitInterstitialAvailable() {
                print("hasNoPortraitInterstitialAvailable");
            }

            @Override
            public void hasNoAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) {
                print("hasNoAdsAvailable " + aspectRatio + " " + size);
            }

            @Override
            public void willDisplayInterstitial() {
                print("willDisplayInterstitial");
            }

            @Override
            public void didDisplayInterstitial() {
                print("didDisplayInterstitial");
            }

            @Override
            public void didFailToDisplayInterstitial() {
                print("didFailToDisplayInterstitial");
            }

            @Override
            public void didClickInterstitial() {
                print("didClickInterstitial");
            }

            @Override
            public void didCloseInterstitial() {
                print("didCloseInterstitial");
            }
        });
    }

    private void showNativeAd() {
        // This takes the next ad from this type's queue, so a later call may return a different
        // ad. It is null when there is no queue or the next ad is not native.
        NativeAd ad = Tapdaq.tapdaq().getNativeAd(CreativeType.SQUARE_MEDIUM);
        if (ad == null) {
            print("no native ad ready");
            return;
        }
        print("native ad: " + ad.getAppName() + " - " + ad.getDescription() + " [" + ad.getButtonText() + "] "
                + ad.getPrice() + " " + ad.getCurrency() + ", by " + ad.getDeveloperName()
                + ", image " + size(ad.getImage()) + ", icon " + size(ad.getIconImage()));
        // The display is reported before the click, so the click follows a display of the same ad.
        ad.triggerDisplay(this);
        ad.triggerClick(this);
    }

    /**
     * A 10 by 10 bitmap gives "10x10"; an ad without that image gives "none".
     */
    private static String size(Bitmap bitmap) {
        return bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static void print(String line) {
        System.out.println("app: " + line);
    }
}
