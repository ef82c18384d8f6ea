/*
 * Boots HSingApplication under Robolectric and checks what its start leaves behind: the
 * application singleton, a gateway host built from a string resource, and an event bus that
 * delivers a posted message to a listener registered for its code.
 */
package com.quavovo.hsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSingApplication.class)
public class HSingApplicationTest {

    @Test
    public void applicationStartsAndRunsTheStartPath() {
        HSingApplication app = (HSingApplication) RuntimeEnvironment.getApplication();
        // Runs the tasks queued on the main looper during start, so they have finished before any
        // check.
        shadowOf(Looper.getMainLooper()).idle();    // the service connections made at start

        assertSame(app, HSingApplication.getInstance());
        // The host is "gateway." followed by the real_domain string, so a domain of "example.org"
        // gives "gateway.example.org".
        assertEquals("gateway." + app.getString(R.string.real_domain), UrlConfig.gatewayHost);

        final List<EventBus.EventMessage> seen = new ArrayList<>();
        EventBus.EventListener listener = seen::add;
        EventBus.getInstance().register(listener, 120);
        EventBus.getInstance().post(new EventBus.EventMessage(120));
        EventBus.getInstance().unregister(listener);

        // No looper idle runs between post and this check, so the one message reached the listener
        // during post itself.
        assertEquals(1, seen.size());
    }
}
