/*
 * Checks createClickIntent against the URLs the test marks resolvable. With none it returns null,
 * and with only the store page it returns the store page. Once the custom URL also resolves, it
 * returns that URL, except when the blockingIfInstalled flag is set: then the store page wins.
 */
package com.tapdaq.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Where a click on an advert leads.
 */
public class AdClickTest extends SdkTestBase {

    private static StandardAd ad(String customUrl, boolean blockingIfInstalled) {
        // The store URL asserted below is built from this package name.
        return new StandardAd("app", null, "target", "com.example.game", customUrl, blockingIfInstalled, null, null, null);
    }

    @Test
    public void opensTheCustomUrlWhenItResolvesElseTheStorePage() {
        assertNull(ad("http://game.example/play", false).createClickIntent(context));

        resolvable("market://details?id=com.example.game");
        assertEquals("market://details?id=com.example.game", ad("http://game.example/play", false).createClickIntent(context).getDataString());

        resolvable("http://game.example/play");
        assertEquals("http://game.example/play", ad("http://game.example/play", false).createClickIntent(context).getDataString());
        // Both URLs still resolve from the calls above, so only the flag changes the result here.
        assertEquals("market://details?id=com.example.game", ad("http://game.example/play", true).createClickIntent(context).getDataString());
    }
}
