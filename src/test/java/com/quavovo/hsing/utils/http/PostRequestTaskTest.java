/*
 * Checks that HttpUtils.postForm answers its callback with HTTP code 0 when the connection fails.
 */
package com.quavovo.hsing.utils.http;

import static org.junit.Assert.assertEquals;

import com.quavovo.hsing.testing.AppFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PostRequestTaskTest {

    @Test
    public void aPostThatCannotReachTheServerIsAnsweredAsAFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // Taking a URL from a started server and then shutting the server down gives a local
        // address that refuses connections.
        String url = server.url("/index.php").toString();
        server.shutdown();
        // The callback runs on another thread, so the lambda writes into an array; -1 means it has
        // not been called yet.
        int[] answer = {-1};
        HttpUtils.postForm(url, "{}", null, (httpCode, body, requestCode, tag) -> answer[0] = httpCode, 0, null);
        AppFixtures.waitUntil(() -> answer[0] != -1);
        assertEquals(0, answer[0]);
    }
}
