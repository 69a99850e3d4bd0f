package com.tapdaq.sdk.network;

/**
 * Hands the JSON response of a POST to its handler.
 */
class PostSuccessListener extends JsonSuccessListener {

    PostSuccessListener(HttpClient client, ResponseHandler handler) {
        super(client, handler);
    }
}
