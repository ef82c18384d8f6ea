/*
 * Tests the app-wide EventBus. A listener receives only the event ids it registered for, events
 * posted on a worker thread are delivered on the main thread once the main looper runs, and
 * unregistering stops delivery. register can also be given current events, and it then hands over
 * at once only the ones whose ids the listener registered for.
 */
package com.quavovo.hsing.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Each delivered event and the thread it arrived on are recorded in step, so threads.get(i)
     * belongs to seen.get(i).
     */
    private final List<EventBus.EventMessage> seen = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private final EventBus.EventListener listener = event -> {
        seen.add(event);
        threads.add(Thread.currentThread());
    };

    @Test
    public void deliversByIdOnTheMainThreadUntilUnregistered() throws InterruptedException {
        EventBus bus = EventBus.getInstance();
        // event ids that no screen listens to: the bus is app-wide, and earlier tests leave screens registered
        bus.register(listener, 90204, 90207);

        EventBus.EventMessage done = new EventBus.EventMessage(90204);
        done.id = 10086;            // a poster's own value (a uid) under the id name still goes to 90204
        // Posted on the test's own thread, this event is delivered at once, before the looper is
        // idled.
        bus.post(done);
        // 90208 was not registered, so this event is dropped.
        bus.post(new EventBus.EventMessage(90208));
        // The worker's post is queued on the main looper. join only ensures the post has been
        // made, not that the event has been delivered.
        Thread worker = new Thread(() -> bus.post(new EventBus.EventMessage(90207)));
        worker.start();
        worker.join();
        // Only the directly delivered event has arrived so far.
        assertEquals(1, seen.size());
        // Running the queued tasks on the main looper delivers the worker's event.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, seen.size());
        assertSame(done, seen.get(0));
        assertEquals(90207, seen.get(1).what);
        // The worker's event reached the listener on the main thread, not on the worker.
        assertSame(Looper.getMainLooper().getThread(), threads.get(1));

        bus.unregister(listener);
        bus.post(new EventBus.EventMessage(90204));
        // After unregister, even a registered id such as 90204 is no longer delivered.
        assertEquals(2, seen.size());
    }

    @Test
    public void registeringWithCurrentEventsHandsOnTheOnesItListensTo() {
        EventBus.EventMessage progress = new EventBus.EventMessage(90207);
        EventBus.EventMessage other = new EventBus.EventMessage(90210);

        // The current-events list mixes a null, a registered id (90207) and an unregistered one
        // (90210). Only 90207 is handed over, and the null causes no error.
        EventBus.getInstance().register(listener, Arrays.asList(null, progress, other), 90204, 90207);
        EventBus.getInstance().unregister(listener);

        assertEquals(1, seen.size());
        assertSame(progress, seen.get(0));
        // The handed-over event also arrives on the main thread, and it is delivered before
        // register returns.
        assertTrue(threads.get(0) == Looper.getMainLooper().getThread());
    }
}
