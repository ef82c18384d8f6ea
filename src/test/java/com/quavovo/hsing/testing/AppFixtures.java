package com.quavovo.hsing.testing;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpHelper;
import com.valtemex.hsing.R;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Test fixtures shared by the job tests: a signed-in user, and the app's server setting pointed at a
 * local MockWebServer.
 */
public final class AppFixtures {
	static {
		// libGDX's natives (the rooms' and the mall's animation layer) are a device that Robolectric doesn't have
		com.badlogic.gdx.utils.GdxNativesLoader.disableNativesLoading = true;
	}

	/** How long a wait for a background answer lasts at most, in wall time: a busy machine's worst, not its usual. */
	public static final long WAIT_MILLIS = 60_000;

	private AppFixtures() {
	}

	/** Sets what a successful login sets: the user's id and token, and the signed-in state. */
	public static void signIn(int uid, String token) {
		HSingApplication app = HSingApplication.getInstance();
		app.setUid(uid);
		app.setToken(token);
		app.setLogined(true);
	}

	/**
	 * Points every server address that UrlConfig built (act., pay., gateway. ... hosts under the
	 * configured domain) at the local server, keeping each address's path and query.
	 */
	public static void pointAppAt(MockWebServer server) {
		String base = "http://" + server.getHostName() + ":" + server.getPort();
		for (Field field : UrlConfig.class.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType() != String.class) {
				continue;
			}
			try {
				field.setAccessible(true);
				String value = (String) field.get(null);
				if (value != null && value.matches("https?://[^/]+.*")) {
					field.set(null, value.replaceFirst("https?://[^/]+", base));
				}
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		com.quavovo.hsing.utils.Constants.refresh();     // its copies of the addresses follow, as after initUrls
	}

	/**
	 * What the process start does on a device: the Facebook SDK's own init provider starts the SDK (the share
	 * panels and Facebook login need it; Robolectric doesn't create the manifest's providers).
	 */
	public static void startFacebookSdk() {
		com.facebook.FacebookSdk.setApplicationId("000000");
		org.robolectric.Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
				"com.valtemex.hsing.FacebookInitProvider");
	}

	/**
	 * Lets ButterKnife's clicks through again. Its click listeners take one tap and ignore the next
	 * until a message on the main looper turns them on again; a test's end drops that message, so a
	 * test that clicked last and never ran the looper would leave every later ButterKnife click dead.
	 */
	public static void allowClicks() {
		try {
			Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
			enabled.setAccessible(true);
			enabled.setBoolean(null, true);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Forgets the screens (activities, fragments, their views and list adapters) that earlier tests left registered
	 * on the app's EventBus, as a new start of the app would; the app's own managers stay. A stale screen that takes
	 * an event first, or fails on it, keeps it from the test's screens.
	 */
	public static void forgetEventListeners() {
		try {
			Field listeners = EventBus.class.getDeclaredField("listeners");
			listeners.setAccessible(true);
			Map<?, ?> byId = (Map<?, ?>) listeners.get(EventBus.getInstance());
			synchronized (byId) {
				for (Object list : byId.values()) {
					((java.util.List<?>) list).removeIf(l -> l instanceof android.app.Activity
							|| l instanceof androidx.fragment.app.Fragment || l instanceof View
							|| l instanceof androidx.recyclerview.widget.RecyclerView.Adapter);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The latest toast's words: the title of the app's own CustomToast, or a plain toast's text. */
	public static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		View title = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_layout_title);
		return title instanceof TextView ? ((TextView) title).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Whether a toast with the words was shown in this test: a later one (an earlier test's late answer's) doesn't hide it. */
	public static boolean toastShown(String words) {
		return ShadowToast.showedToast(words) || org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getShownToasts().stream().anyMatch(toast -> toast.getView() != null && showsText(toast.getView(), words));
	}

	/**
	 * Answers each request with the JSON of the first key that its path or body holds (an action
	 * name, a php script...), and with "{}" when none matches.
	 */
	public static Dispatcher answers(Map<String, String> byKey) {
		return new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String text = request.getPath() + " " + request.getBody().clone().readUtf8();
				for (Map.Entry<String, String> answer : byKey.entrySet()) {
					if (text.contains(answer.getKey())) {
						return new MockResponse().setBody(answer.getValue());
					}
				}
				return new MockResponse().setBody("{}");
			}
		};
	}

	/**
	 * The next request whose path or body holds the key (the ones before it are skipped), WAIT_MILLIS at most. While
	 * none has come, the main looper runs, as a device's main thread would: a request that the app sends on an
	 * earlier answer is sent only once that answer has been handled there.
	 */
	public static RecordedRequest takeRequest(MockWebServer server, String key) throws InterruptedException {
		return takeRequest(server, key, Duration.ZERO);
	}

	/** As takeRequest, moving the main looper's clock by the step each round (see waitUntil with a step). */
	public static RecordedRequest takeRequest(MockWebServer server, String key, Duration step) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		boolean onMain = Looper.myLooper() == Looper.getMainLooper();
		StringBuilder skipped = new StringBuilder();
		while (true) {
			RecordedRequest request = server.takeRequest(10, TimeUnit.MILLISECONDS);
			if (request != null && (request.getPath() + " " + request.getBody().clone().readUtf8()).contains(key)) {
				return request;
			}
			if (request != null) {
				skipped.append(' ').append(request.getPath());
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no request with " + key + "; skipped:" + skipped);
			}
			if (request == null && onMain) {
				runMainLooper(step);
			}
		}
	}

	/** A parameter of a request, from its query or its multipart form body. */
	public static String param(RecordedRequest request, String name) {
		String query = Uri.parse(request.getPath()).getQueryParameter(name);
		if (query != null) {
			return query;
		}
		Matcher part = Pattern.compile("name=\"" + Pattern.quote(name) + "\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r]*)")
				.matcher(request.getBody().clone().readUtf8());
		return part.find() ? part.group(1) : null;
	}

	/** Runs the main looper until the condition holds (answers of background requests), WAIT_MILLIS at most. */
	public static void waitUntil(BooleanSupplier condition) {
		waitUntil(condition, Duration.ZERO);
	}

	/**
	 * As waitUntil, moving the main looper's clock by the step each round: where a screen's start floods the app's
	 * request pool, a request that the pool turns away is handed in again 2 s later on the main looper.
	 */
	public static void waitUntil(BooleanSupplier condition, Duration step) {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (true) {
			runMainLooper(step);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + WAIT_MILLIS / 1000 + " s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void runMainLooper(Duration step) {
		ShadowLooper main = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
		if (step.isZero()) {
			main.idle();
		} else {
			main.idleFor(step);
		}
	}

	/**
	 * Drops a singleton that an earlier test made (it holds that test's Application, so what it starts
	 * is not seen by this test), taking it off the event bus; the next getInstance() makes a new one.
	 */
	public static void dropSingleton(Class<?> type, String field) {
		try {
			Field instance = type.getDeclaredField(field);
			instance.setAccessible(true);
			Object old = instance.get(null);
			if (old instanceof com.quavovo.hsing.event.EventBus.EventListener) {
				com.quavovo.hsing.event.EventBus.getInstance().unregister((com.quavovo.hsing.event.EventBus.EventListener) old);
			}
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The one certificate that the TLS servers of a run show, and that the JVM's trust store holds from the first. */
	private static HeldCertificate localhost;

	/**
	 * Makes a (not yet started) server answer over TLS for "localhost", and puts its certificate in the trust store
	 * that the app's clients read: the JVM's for OkHttp's, and the platform's Apache SSLSocketFactory's socket factory,
	 * which it takes once (at the first Apache request of the run). The JVM's trust stays for the run, so that a client
	 * that an earlier test's request is still building trusts it too. The returned Runnable takes the Apache trust away.
	 */
	public static Runnable serveOverTls(MockWebServer server) throws Exception {
		if (localhost == null) {
			localhost = new HeldCertificate.Builder().commonName("localhost").addSubjectAlternativeName("localhost").build();
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
			trusted.setCertificateEntry("storage", localhost.certificate());
			File store = File.createTempFile("trusted", ".p12");
			store.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(store)) {
				trusted.store(out, "trusted".toCharArray());
			}
			System.setProperty("javax.net.ssl.trustStore", store.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
		}
		server.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
		dropSingleton(HttpHelper.class, "client");
		Field platformSockets = org.apache.http.conn.ssl.SSLSocketFactory.class.getDeclaredField("socketfactory");
		platformSockets.setAccessible(true);
		Object platformTrust = platformSockets.get(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
		platformSockets.set(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(),
				new HandshakeCertificates.Builder().addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
		return () -> {
			dropSingleton(HttpHelper.class, "client");
			try {
				platformSockets.set(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), platformTrust);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		};
	}

	/**
	 * What Android does with the player service that the app starts (HSingApplication, once an activity is in front)
	 * and binds: makes it from the app's start intent, runs its start command and answers the app's bind with it.
	 * Robolectric records the start and the bind only.
	 */
	public static com.quavovo.hsing.service.MediaService runStartedMediaService() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.content.Intent start = org.robolectric.Shadows.shadowOf(app).getAllStartedServices().stream()
				.filter(intent -> com.quavovo.hsing.service.MediaService.class.getName().equals(intent.getComponent().getClassName()))
				.findFirst().orElseThrow(() -> new AssertionError("the app started no MediaService"));
		com.quavovo.hsing.service.MediaService service = org.robolectric.Robolectric
				.buildService(com.quavovo.hsing.service.MediaService.class, start).create().startCommand(0, 1).get();
		android.content.Intent bind = new android.content.Intent(app, com.quavovo.hsing.service.MediaService.class);
		org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, start.getComponent(), service.onBind(bind));
		HSingApplication.init(app);     // the start's bind, now answered (AppBootstrap runs the start once per process)
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** Whether the view, or a view inside it, is a TextView that shows exactly the text. */
	public static boolean showsText(View view, String text) {
		return textView(view, text) != null;
	}

	/** The view, or the first view inside it, that is a TextView showing exactly the text; null if none. */
	public static TextView textView(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		TextView found = null;
		for (int i = 0; found == null && view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			found = textView(((android.view.ViewGroup) view).getChildAt(i), text);
		}
		return found;
	}

	/** Whether the view, or a view inside it, is a TextView whose text contains the text. */
	public static boolean containsText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			if (containsText(((android.view.ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The view laid out on a 1080 x 1920 screen; returns it. */
	public static View layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 1920);
		return view;
	}

	/**
	 * A user's tap: ACTION_DOWN and ACTION_UP at the view's centre, dispatched to its window's root (lay the root out
	 * first, layOut), then the main looper runs half a second. Fails where the view has no size or its centre is off
	 * the 1080 x 1920 screen, as a user couldn't touch it there.
	 */
	public static void touch(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		if (view.getWidth() == 0 || view.getHeight() == 0 || x < 0 || x >= 1080 || y < 0 || y >= 1920) {
			throw new AssertionError("can't be touched: " + view.getWidth() + "x" + view.getHeight() + " at " + x + "," + y);
		}
		press(view.getRootView(), x, y);
		for (int i = 0; i < 10; i++) {
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** A finger pressed and lifted 50 ms later at the point of the root (a window's decor, laid out). */
	public static void press(View root, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * A finger's touch: the root (a window's decor) laid out on a 1080 x 1920 screen, then ACTION_DOWN and ACTION_UP
	 * at the target's centre dispatched to it, and the looper run. Only a target that is on the screen, more than
	 * 0x0 and not covered gets the click.
	 */
	public static void tap(View root, View target) {
		layOut(root);
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		press(root, x, y);
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list laid out on a 1080 x 4000 screen, and the row at the position, or null while it isn't bound. */
	public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		return holder == null ? null : holder.itemView;
	}

	/** Taps a room card: event 6601 with the room; returns the screen the app starts for it. */
	public static android.content.Intent tapRoomCard(String roomJson) throws Exception {
		com.quavovo.hsing.model.KRoom room = com.quavovo.hsing.model.KRoom.parseToKRoom(new org.json.JSONObject(roomJson));
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putSerializable("extra_kroom_info", room);
		EventBus.EventMessage msg = new EventBus.EventMessage(6601);
		msg.data = room;
		msg.extra = bundle;
		EventBus.getInstance().post(msg);
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		return org.robolectric.Shadows.shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
	}
}
