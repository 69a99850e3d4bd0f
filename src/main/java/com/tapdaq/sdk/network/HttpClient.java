/*
 * Singleton wrapper around a Volley RequestQueue backed by a 1 MiB disk cache in the app's cache
 * directory and a HttpURLConnection-based network. The asynchronous GET, image GET and POST add a
 * request whose listeners report to the caller's handler. Each synchronous variant blocks on a
 * RequestFuture and tries up to three times. It waits 30 seconds per attempt and sleeps 10 seconds
 * after each failure, and it returns null when all attempts fail.
 */
package com.tapdaq.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class HttpClient implements HttpClientBase {

    private static HttpClient instance;
    private Cache cache;
    private Network network;
    private RequestQueue requestQueue;

    private HttpClient(Context context) {
        this.cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024);
        this.network = new BasicNetwork(new HurlStack());
        this.requestQueue = new RequestQueue(this.cache, this.network);
        // Starting the queue here lets requests added by any method run straight away.
        this.requestQueue.start();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; the context matters only
     * on the first call, and later ones are ignored.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (HttpClient.instance == null) {
            HttpClient.instance = new HttpClient(context);
        }
        return HttpClient.instance;
    }

    @Override
    public void executeGET(String url, ResponseHandler callback) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, (JSONObject) null, new JsonSuccessListener(this, callback), new JsonErrorListener(this, callback));
        this.requestQueue.add(jsObjRequest);
    }

    @Override
    public void executeImageGET(String url, ResponseImageHandler callback) {
        // Zero max width and height make Volley decode the image at full size, with no
        // downscaling.
        ImageRequest imageRequest = new ImageRequest(url, new ImageSuccessListener(this, callback), 0, 0, ImageView.ScaleType.CENTER, null, new ImageErrorListener(this, callback));
        this.requestQueue.add(imageRequest);
    }

    @Override
    public void executePOST(String url, Map<String, String> headers, JSONObject params, ResponseHandler callback) {

        Log.d("TAPDAQ", url);

        Log.d("TAPDAQ", params.toString());

        PostRequest request = new PostRequest(this, Request.Method.POST, url, params, new PostSuccessListener(this, callback), new PostErrorListener(this, callback), headers);
        this.requestQueue.add(request);
    }

    @Override
    public JSONObject executeSyncGET(String url, Map<String, String> headers) {
        // Blocks the calling thread: the worst case is three 30-second waits plus three 10-second
        // sleeps, about 120 seconds, because the sleep also follows the last attempt. An interrupt
        // is logged and the loop carries on.
        int autoRetryCount = 0;
        while (autoRetryCount < 3) {
            // A new request and future for each attempt, as a failed future keeps its first outcome.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            SyncGetRequest rq = new SyncGetRequest(this, Request.Method.GET, url, null, future, future, headers);
            this.requestQueue.add(rq);
            try {
                return future.get(30, TimeUnit.SECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                e.printStackTrace();
                Log.d("TAPDAQ", "Request failed, retrying in 10 seconds...");
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            autoRetryCount++;
        }

        Log.d("TAPDAQ", "Request failed.");
        return null;
    }

    @Override
    public Bitmap executeSyncImageGET(String url) {
        int autoRetryCount = 0;
        // Uses the same retry timing as executeSyncGET, but any exception counts as a failed
        // attempt.
        while (autoRetryCount < 3) {
            RequestFuture<Bitmap> future = RequestFuture.newFuture();
            ImageRequest rq = new ImageRequest(url, future, 0, 0, ImageView.ScaleType.CENTER, null, future);
            this.requestQueue.add(rq);
            try {
                return future.get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TAPDAQ", "Image request failed, retrying in 10 seconds...");
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

            autoRetryCount++;
        }

        Log.d("TAPDAQ", "Request failed.");
        return null;
    }

    @Override
    public JSONObject executeSyncPOST(String url, Map<String, String> headers, JSONObject payload) {
        int autoRetryCount = 0;
        // Uses the same retry timing as executeSyncGET.
        while (autoRetryCount < 3) {
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            SyncPostRequest rq = new SyncPostRequest(this, Request.Method.POST, url, payload, future, future, headers);
            this.requestQueue.add(rq);
            try {
                return future.get(30, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                // A 2xx status together with an ExecutionException means the server accepted the
                // request but its body could not be used, such as an empty reply to a POST. That
                // counts as success and yields an empty object instead of a retry.
                int statusCode = rq.getStatusCode();
                if (statusCode >= 200 && statusCode < 300) {
                    return new JSONObject();
                }
                e.printStackTrace();
            } catch (InterruptedException | TimeoutException e) {
                e.printStackTrace();
            }
            Log.d("TAPDAQ", "Request failed, retrying in 10 seconds...");
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            autoRetryCount++;
        }

        Log.d("TAPDAQ", "Request failed.");
        return null;
    }
}
