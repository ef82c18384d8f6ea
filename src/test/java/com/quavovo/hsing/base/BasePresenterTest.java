/*
 * Checks that BasePresenter.subscribe runs an observable's work off the main thread and delivers
 * the result to the observer's onSuccess on the main thread. The latch confirms the work ran, the
 * null check confirms delivery did not happen at the same moment, and waitUntil then polls until
 * the result arrives.
 */
package com.quavovo.hsing.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.quavovo.hsing.testing.AppFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;

@RunWith(RobolectricTestRunner.class)
public class BasePresenterTest {

    @Test
    public void resultOfBackgroundWorkReachesOnSuccessOnTheMainThread() throws InterruptedException {
        BaseView view = new BaseView() {
        };
        // Lets the test wait until the callable has really run before it checks that no result has
        // been delivered yet.
        final CountDownLatch produced = new CountDownLatch(1);
        // One-element arrays let the lambda and the anonymous observer write values back, since
        // they can only capture effectively final locals.
        final Thread[] workThread = new Thread[1];
        final String[] received = new String[1];
        final Thread[] receivedOn = new Thread[1];

        new BasePresenter(view).subscribe(Observable.fromCallable(() -> {
            workThread[0] = Thread.currentThread();
            produced.countDown();
            return "songs";
        }), new ResponseObserver<String>(view) {
            @Override
            public void onSuccess(String response) {
                received[0] = response;
                receivedOn[0] = Thread.currentThread();
            }
        });

        assertEquals(true, produced.await(AppFixtures.WAIT_MILLIS, TimeUnit.MILLISECONDS));
        // The work has finished, but the result is not handed over at once; it waits for the main
        // thread.
        assertNull(received[0]);
        AppFixtures.waitUntil(() -> received[0] != null);

        assertEquals("songs", received[0]);
        assertEquals(Looper.getMainLooper().getThread(), receivedOn[0]);
        // Together with the previous check, this proves that the work and the delivery ran on
        // different threads.
        assertEquals(false, workThread[0] == Looper.getMainLooper().getThread());
    }
}
