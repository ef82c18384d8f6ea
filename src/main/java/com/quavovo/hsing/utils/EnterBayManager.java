/*
 * Shows entry banners one at a time. Callers queue users per scene, a background worker takes the
 * next user from the queue of the current state, and the main-thread handler binds it to the
 * window view. The volatile ready flag serializes display: the worker clears it before taking an
 * item. It is set again when the window reports it has finished, when a poll times out, or when a
 * message no longer matches the state. The READY state pauses the worker, and onDetached empties
 * the queues and ends the thread.
 */
package com.quavovo.hsing.utils;

import JNI.pack.LiveRoomJNI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.views.EnterBayWindowView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 飘窗管理
 */
public final class EnterBayManager implements Runnable, Handler.Callback, EnterBayWindowView.FinishListener {
  public enum EnterBayState {
    READY(-1),
    K_ROOM(0),
    L_ROOM(1),
    MALL(2);

    EnterBayState(final int val) {
    }
  }

  /**
   * Unbounded queues, one per scene, so put never waits for space; only the queue matching the
   * current state is drained.
   */
  private final LinkedBlockingQueue<LRoomUserInfo> lRoomQueue;
  private final LinkedBlockingQueue<KRoomUserInfo> kRoomQueue;
  private final LinkedBlockingQueue<UserInfo> mallQueue;
  /**
   * Bound to the main looper, so binding to the window happens on the UI thread while polling
   * stays on the worker.
   */
  private Handler handler;
  private Thread worker;
  /**
   * Held by the worker for each take-and-post step.
   */
  private Object lock = new Object();
  private EnterBayWindowView window;

  /**
   * Read by both the worker and the main thread; while it is READY the worker only sleeps.
   */
  private EnterBayState state;
  /**
   * True when no banner is on screen and the worker may take the next entry.
   */
  private volatile boolean ready;

  private volatile boolean stopped;

  /**
   * The entry currently shown for each scene, cleared when display finishes or the manager
   * detaches.
   */
  private LRoomUserInfo lRoomUser;
  private KRoomUserInfo kRoomUser;
  private UserInfo mallUser;

  public EnterBayManager() {
    lRoomQueue = new LinkedBlockingQueue<>();
    kRoomQueue = new LinkedBlockingQueue<>();
    mallQueue = new LinkedBlockingQueue<>();
    handler = new Handler(Looper.getMainLooper(), this);
    state = EnterBayState.READY;
    ready = true;
    worker = new Thread(this, "EnterBayManager");
    // The worker starts at once, so entries queued before a state other than READY is set simply
    // wait in their queue.
    startWorker();
  }

  public void enqueueLRoomUser(final LRoomUserInfo userInfo) {
    try {
      lRoomQueue.put(userInfo);
    } catch (final InterruptedException e) {
      // put only throws if the calling thread is interrupted; the exception is rethrown unchecked
      // so callers need no throws clause.
      throw sneakyThrow(e);
    }
  }

  public void enqueueKRoomUser(final KRoomUserInfo userInfo) {
    try {
      kRoomQueue.put(userInfo);
    } catch (final InterruptedException e) {
      throw sneakyThrow(e);
    }
  }

  public void enqueueMallUser(final UserInfo userInfo) {
    try {
      mallQueue.put(userInfo);
    } catch (final InterruptedException e) {
      throw sneakyThrow(e);
    }
  }

  public void setWindow(final EnterBayWindowView window) {
    this.window = window;
    if (window != null) {
      // Registers for the window's finish callback, which re-arms the worker through
      // onEnterFinished.
      window.setMOnFinishListener(this);
    }
  }

  public void postLRoomMessage(final LRoomUserInfo o) {
    final Message m = Message.obtain();
    m.obj = o;
    // An entry whose uid matches LiveRoomJNI.getMyUid is held back 1000 ms; all others go to the
    // main thread at once.
    final long delay = o != null && o.uid == LiveRoomJNI.getMyUid() ? 1000 : 0;
    handler.sendMessageDelayed(m, delay);
  }

  public void postKRoomMessage(final KRoomUserInfo o) {
    final Message m = Message.obtain();
    m.obj = o;
    final long delay = o != null && o.getUid() == LiveRoomJNI.getMyUid() ? 1000 : 0;
    handler.sendMessageDelayed(m, delay);
  }

  public void postMallMessage(final UserInfo o) {
    final Message m = Message.obtain();
    m.obj = o;
    // Mall entries are never delayed.
    handler.sendMessage(m);
  }

  @Override
  public boolean handleMessage(final Message msg) {
    // The state is read at delivery time, so if it changed while the message waited, the type test
    // below fails.
    switch (state) {
      case L_ROOM:
        if (!(msg.obj instanceof LRoomUserInfo)) {
          // A message for another scene, or with a null entry, is dropped and the worker re-armed,
          // since the window will send no finish callback for it.
          onEnterFinished();
          break;
        }
        final LRoomUserInfo lRoomInfo = (LRoomUserInfo) msg.obj;
        if (window != null) {
          window.bindLRoomUserInfo(lRoomInfo);
        }
        break;
      case K_ROOM:
        if (!(msg.obj instanceof KRoomUserInfo)) {
          onEnterFinished();
          break;
        }
        final KRoomUserInfo kRoomInfo = (KRoomUserInfo) msg.obj;
        if (window != null) {
          window.bindKRoomUserInfo(kRoomInfo);
        }
        break;
      case MALL:
        if (!(msg.obj instanceof UserInfo)) {
          onEnterFinished();
          break;
        }
        final UserInfo mallInfo = (UserInfo) msg.obj;
        if (window != null) {
          window.bindUserInfo(mallInfo);
        }
        break;

      default:
        break;
    }
    // Every message is consumed here, so no other handler callback runs.
    return true;
  }

  public void setState(final EnterBayState type) {
    this.state = type;
  }

  /**
   * Only an alias of setState; switching scene leaves other queues' entries waiting.
   */
  public void setScene(final EnterBayState type) {
    setState(type);
  }

  public void setWindowView(final EnterBayWindowView window) {
    setWindow(window);
  }

  /** Queues the entering K-room user; the window shows each entry in turn. */
  public void show(final KRoomUserInfo userInfo) {
    enqueueKRoomUser(userInfo);
  }

  /**
   * Called by the constructor; a second call makes Thread.start throw, which is caught and logged.
   */
  public void startWorker() {
    try {
      worker.start();
    } catch (final Exception e) {
      LogUtil.logDebug("飘窗线程异常", e.getMessage());
    }
  }

  @Override
  public void run() {
    try {
      while (!stopped) {
        // Both tests repeat each pass; with nothing queued a pass takes about one second, 500 ms
        // in poll plus 500 ms in sleep.
        if (ready && state != EnterBayState.READY) {
          LogUtil.logDebug("飘窗等待", "时间：" + System.currentTimeMillis());
          synchronized (lock) {
            LogUtil.logDebug("飘窗进入", "时间：" + System.currentTimeMillis());
            // Cleared before polling so the next pass cannot take a second entry while this one is
            // displayed.
            ready = false;
            switch (state) {
              case L_ROOM:
                // poll waits up to 500 ms for an item in the current state's queue; if none
                // arrives, the worker re-arms and reads the state again.
                final LRoomUserInfo lRoomInfo = lRoomQueue.poll(500, TimeUnit.MILLISECONDS);
                lRoomUser = lRoomInfo;
                if (lRoomInfo != null) {
                  postLRoomMessage(lRoomInfo);
                } else {
                  ready = true;
                }
                break;
              case K_ROOM:
                final KRoomUserInfo kRoomInfo = kRoomQueue.poll(500, TimeUnit.MILLISECONDS);
                kRoomUser = kRoomInfo;
                if (kRoomInfo != null) {
                  postKRoomMessage(kRoomInfo);
                } else {
                  ready = true;
                }
                break;
              case MALL:
                final UserInfo mallInfo = mallQueue.poll(500, TimeUnit.MILLISECONDS);
                mallUser = mallInfo;
                if (mallInfo != null) {
                  postMallMessage(mallInfo);
                } else {
                  ready = true;
                }
                break;
            }
          }
        }
        // Runs every pass, even after posting an entry, so entries are taken at most about twice a
        // second.
        Thread.sleep(500);
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onEnterFinished() {
    // Ignored while ready is already true, so a late or repeated finish callback changes nothing.
    if (!ready) {
      lRoomUser = null;
      kRoomUser = null;
      mallUser = null;
      ready = true;
    }
  }

  @Override public void onDetached() {
    lRoomQueue.clear();
    kRoomQueue.clear();
    mallQueue.clear();
    lRoomUser = null;
    kRoomUser = null;
    mallUser = null;
    // stopped ends the loop at its next test, and the interrupt wakes a poll or sleep in progress
    // so that happens promptly.
    stopped = true;
    worker.interrupt();
  }

  /**
   * 不声明受检异常而将其原样抛出
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call sites, so the checked exception escapes
    // undeclared; the method never returns, and the return type only lets callers write throw.
    throw (T) thrown;
  }

  public enum EnterBayPriority {
    NORMAL(0),
    HIGH(1),
    SUPER(2);

    private final int value;

    EnterBayPriority(final int value) {
      this.value = value;
    }

    /**
     * Returns the number given to the constant: 0, 1 or 2.
     */
    public int getValue() {
      return value;
    }
  }
}
