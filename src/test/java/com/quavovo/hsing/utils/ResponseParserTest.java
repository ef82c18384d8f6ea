/*
 * Checks how server replies are read. A reply whose response_status has no code succeeds, and a
 * reply with a code is not a success and carries that code and its error message. fillMessage
 * copies this outcome into an event message, and an HTTP 500 alone is enough to fail it.
 */
package com.quavovo.hsing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavovo.hsing.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void aReplyWithoutCodeSucceedsAndOneWithCodeCarriesTheError() throws Exception {
        JSONObject ok = new JSONObject("{\"response_status\":{},\"response_data\":{\"n\":1}}");
        JSONObject failed = new JSONObject("{\"response_status\":{\"code\":10022,\"error\":\"no coins\"}}");

        assertTrue(ResponseParser.isSuccess(ok));
        assertEquals(1, ResponseParser.getData(ok).getInt("n"));
        // A successful reply reports error code 0, while an object with no response_status at all
        // gives -1 below.
        assertEquals(0, ResponseParser.getErrorCode(ok));
        assertFalse(ResponseParser.isSuccess(failed));
        assertEquals(10022, ResponseParser.getErrorCode(failed));
        assertEquals("no coins", ResponseParser.getErrorMessage(failed));
        assertEquals(-1, ResponseParser.getErrorCode(new JSONObject("{}")));
    }

    @Test
    public void fillMessageReportsTheOutcomeAndTheYesNoAnswer() {
        EventBus.EventMessage collected = new EventBus.EventMessage(6134);
        // A response_data of 1 comes out as a true boolExtra, the yes answer.
        ResponseParser.fillMessage(collected, 200, "{\"response_status\":{},\"response_data\":1}");
        assertTrue(collected.success);
        assertEquals(Boolean.TRUE, collected.boolExtra);

        EventBus.EventMessage refused = new EventBus.EventMessage(6135);
        ResponseParser.fillMessage(refused, 200, "{\"response_status\":{\"code\":3,\"error\":\"full\"}}");
        assertFalse(refused.success);
        assertEquals(3, refused.errorCode);
        assertEquals("full", refused.errorMessage);

        EventBus.EventMessage offline = new EventBus.EventMessage(6136);
        // The HTTP status 500 fails the message even though the body holds no error code.
        ResponseParser.fillMessage(offline, 500, "{}");
        assertFalse(offline.success);
    }
}
