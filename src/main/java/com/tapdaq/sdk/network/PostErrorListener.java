package com.tapdaq.sdk.network;

/**
 * Hands the error of a POST to its handler.
 */
class PostErrorListener extends JsonErrorListener {

    PostErrorListener(HttpClient client, ResponseHandler handler) {
        super(client, handler);
    }
}
