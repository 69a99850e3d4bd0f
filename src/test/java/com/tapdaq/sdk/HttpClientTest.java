/*
 * Exercises the HttpClient singleton against local HTTP servers: asynchronous GET, image GET and
 * POST calls that report to handlers, a synchronous POST answered with plain text, and synchronous
 * calls that try again after refused attempts. Asynchronous answers land in the shared results
 * list, and next() runs the main looper until one arrives, since Volley delivers there; each
 * answer is therefore taken in the order its call was made. Synchronous calls run on their own
 * threads while the test thread keeps the looper moving.
 */
package com.tapdaq.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;
import com.tapdaq.sdk.network.HttpClient;
import com.tapdaq.sdk.network.ResponseHandler;
import com.tapdaq.sdk.network.ResponseImageHandler;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Test;

public class HttpClientTest extends SdkTestBase {

    /**
     * Thread-safe because handlers append while the test thread removes entries in next().
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    /**
     * Both handlers put either the success value or the error into the same list, so a test tells
     * them apart by type.
     */
    private final ResponseHandler jsonHandler = new ResponseHandler() {
        @Override public void onSuccess(JSONObject response) { results.add(response); }
        @Override public void onError(VolleyError error) { results.add(error); }
    };

    private final ResponseImageHandler imageHandler = new ResponseImageHandler() {
        @Override public void onSuccess(Bitmap image) { results.add(image); }
        @Override public void onError(VolleyError error) { results.add(error); }
    };

    @Test
    public void asyncCallsHandTheResponseOrTheErrorToTheirHandler() throws Exception {
        startServer(null);
        HttpClient client = HttpClient.getInstance(context);

        // The host reaches the stub because startServer registers it as the HTTP proxy.
        client.executeGET("http://test-ads.adserver.example/v2/launch?creativeTypesWithTags=SQUARE_MEDIUM", jsonHandler);
        JSONObject launch = (JSONObject) next();
        assertEquals("queue-SQUARE_MEDIUM", launch.getJSONArray("queueIdList").getJSONObject(0).getString("queueId"));

        client.executeImageGET("http://test-ads.adserver.example/v2/images/icon-64x32.png", imageHandler);
        Bitmap image = (Bitmap) next();
        assertEquals(64, image.getWidth());
        assertEquals(32, image.getHeight());

        // The stub answers the analytics POST with an empty JSON object and logs the sent body as
        // a click event.
        client.executePOST("http://test-ads.tapdaq.com/v2/analytics/click", Map.of("sdkIdentifier", "test"),
                new JSONObject().put("creativeId", "creative-1"), jsonHandler);
        assertEquals("{}", next().toString());
        assertEquals("creative-1", server.events("click").get(0).getString("creativeId"));

        // A path the stub does not serve arrives at onError as a VolleyError rather than as a JSON
        // answer.
        client.executeGET("http://test-ads.adserver.example/v2/nothing-here", jsonHandler);
        assertTrue(next() instanceof VolleyError);
    }

    @Test
    public void syncPostCountsATwoHundredWithABodyThatIsNotJsonAsSent() throws Exception {
        // Port 0 lets the system pick a free port; this server answers 200 with the two bytes
        // "OK", which are not JSON.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes());
            exchange.close();
        });
        plain.start();
        String url = "http://127.0.0.1:" + plain.getAddress().getPort() + "/v2/analytics/bootup";

        JSONObject answer = inBackground(() -> HttpClient.getInstance(context).executeSyncPOST(url, Map.of(), new JSONObject()));

        plain.stop(0);
        // The plain-text 200 answer is returned as an empty JSON object instead of failing.
        assertEquals("{}", answer.toString());
    }

    @Test
    public void syncCallsTryAgainAfterAFailedAttempt() throws Exception {
        startServer(null);
        HttpClient client = HttpClient.getInstance(context);
        // The next three requests are refused, so the three synchronous calls below start against
        // failures.
        server.refuseNext(3);

        // Each call runs on its own thread, so all three are in flight together while idleUntil
        // runs the looper.
        FutureTask<JSONObject> launch = started(() -> client.executeSyncGET(
                "http://test-ads.adserver.example/v2/launch?creativeTypesWithTags=SQUARE_MEDIUM", Map.of()));
        FutureTask<Bitmap> image = started(() -> client.executeSyncImageGET("http://test-ads.adserver.example/v2/images/icon-64x32.png"));
        FutureTask<JSONObject> bootup = started(() -> client.executeSyncPOST(
                "http://test-ads.tapdaq.com/v2/analytics/bootup", Map.of(), new JSONObject().put("deviceUser", "user-1")));
        idleUntil(() -> launch.isDone() && image.isDone() && bootup.isDone());

        assertEquals("queue-SQUARE_MEDIUM", launch.get().getJSONArray("queueIdList").getJSONObject(0).getString("queueId"));
        assertEquals(64, image.get().getWidth());
        assertEquals("{}", bootup.get().toString());
        assertEquals("user-1", server.events("bootup").get(0).getString("deviceUser"));
        // Six requests reached the server: the three refused ones and three that succeeded.
        assertEquals(6, server.requests().size());
    }

    /**
     * Waits, running the looper, for the oldest handler result and removes it; fails after
     * idleUntil's 60-second deadline.
     */
    private Object next() {
        idleUntil(() -> !results.isEmpty());
        return results.remove(0);
    }
}
