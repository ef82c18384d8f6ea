package com.quavovo.hsing.testing;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.UrlConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Test fixtures shared by the job tests: a signed-in user, and the app's server setting pointed at a
 * local MockWebServer.
 */
public final class AppFixtures {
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
	}
}
