/*
 * Passes the Bitmap that Volley delivers for an image request straight to its
 * ResponseImageHandler. The client argument is accepted but not kept.
 */
package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

import com.android.volley.Response;

/**
 * Hands a downloaded image to its handler.
 */
class ImageSuccessListener implements Response.Listener<Bitmap> {

    private final ResponseImageHandler handler;

    ImageSuccessListener(HttpClient client, ResponseImageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(Bitmap response) {
        handler.onSuccess(response);
    }
}
