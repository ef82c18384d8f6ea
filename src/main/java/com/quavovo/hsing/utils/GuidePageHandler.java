/*
 * Builds uid, token, action and sometimes type parameters from the application context, posts them
 * to ApiConfig.webIndexUrl through HttpUtils with this object as the callback, and turns each
 * reply into an EventManager event. onResult only parses replies that have response code 200 and
 * that JsonResponseUtil accepts, then branches on the request code the caller attached. Page
 * entries post 10110 and set the room pay panel visibility, the pay panel posts 10111, the gift
 * check opens a FirstPayDialog and posts 10112, and code 4 stores grant flags in AppPrefs and
 * posts 10113. The nested value classes carry the parsed payloads, and Companion.getInstance
 * creates the shared handler on first use.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.dialog.FirstPayDialog;
import com.quavovo.hsing.event.EventManager;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton that requests guide data and reports each result as an EventManager
 * event. The request code passed to HttpUtils (1 page entry, 2 pay panel, 3 gift check) comes back
 * as requestCode in onResult and selects the parser.
 */
public final class GuidePageHandler implements HttpUtils.ResultCallback {
    /**
     * Both names point to the same Companion object, so callers may use either spelling.
     */
    public static final Companion companion = new Companion(null);
    public static final Companion Companion = companion;
    /**
     * Stays null until Companion.getInstance runs; the static getInstance below returns it as is
     * and never creates one.
     */
    private static GuidePageHandler instance;

    /**
     * The marker parameter only selects this overload so that Companion can reach the private
     * no-argument constructor.
     */
    public GuidePageHandler(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Request code 2 routes the reply to the pay panel parser, and because no extra object is
     * passed, obj arrives as null in onResult.
     */
    public final void requestPayPannel(final int type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        HSingApplication context = HSingApplication.getContext();
        params.put("uid", context.getUserId());
        context = HSingApplication.getContext();
        String token = context.getToken();
        params.put("token", token);
        params.put("action", "guide.getNewPayPannel");
        params.put("type", Integer.valueOf(type));
        HttpUtils.request(ApiConfig.webIndexUrl, "guide.getNewPayPannel", HttpUtils.HttpMethod.POST, params, this, 2, null);
    }

    public final void loadPageEntry(final int type) {
        requestPageEntry(type);
    }

    /**
     * Request code 1 selects the page entry parser, and the boxed type travels as obj, so the
     * 10110 event carries it as extra and listeners can tell which page asked.
     */
    public final void requestPageEntry(final int type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        HSingApplication context = HSingApplication.getContext();
        params.put("uid", context.getUserId());
        context = HSingApplication.getContext();
        String token = context.getToken();
        params.put("token", token);
        params.put("action", "guide.getPageEntry");
        params.put("type", Integer.valueOf(type));
        HttpUtils.request(ApiConfig.webIndexUrl, "guide.getPageEntry", HttpUtils.HttpMethod.POST, params, this, 1, Integer.valueOf(type));
    }

    /**
     * Runs on a pool thread and waits 2000 ms before posting with request code 3, so this call
     * returns at once and the reply comes at least two seconds later.
     */
    public final void requestCheckGavePoint() {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            public final void run() {
                try {
                    Thread.sleep(2000);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    HSingApplication context = HSingApplication.getContext();
                    params.put("uid", context.getUserId());
                    context = HSingApplication.getContext();
                    String token = context.getToken();
                    params.put("token", token);
                    params.put("action", "guide.checkPkgGave");
                    HttpUtils.request(ApiConfig.webIndexUrl, "guide.checkPkgGave", HttpUtils.HttpMethod.POST, params, GuidePageHandler.this, 3, null);
                } catch (Throwable throwable) {
                    // Any Throwable, including an InterruptedException from sleep, leaves run
                    // unchanged; sneakyThrow itself throws, so the outer throw is never reached
                    // and only satisfies the compiler.
                    throw sneakyThrow(throwable);
                }
            }

            // 不声明受检异常，原样抛出
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased, so no check happens at run time and the
                // caller sees the original exception type.
                throw (T) thrown;
            }
        });
    }

    @Override
    public void onResult(int responseCode, String responseString, int requestCode, Object obj) {
        if (responseCode == 200) {
            try {
                JSONObject jSONObject = new JSONObject(responseString);
                if (JsonResponseUtil.isValid(jSONObject)) {
                    switch (requestCode) {
                        case 1:
                            JSONObject data = JsonResponseUtil.getData(jSONObject);
                            // A missing data object leaves ret null, which the check below treats
                            // the same as a nonzero ret.
                            Integer entryRet = data != null ? Integer.valueOf(data.optInt("ret")) : null;
                            JSONArray entries = data != null ? data.optJSONArray("entrys") : null;
                            EventManager.EventMessage eventMessage = new EventManager.EventMessage(10110);
                            eventMessage.extra = obj;
                            // Any failure, including ret 0 with an empty entrys array, posts 10110
                            // with success false and hides the pay panel, so a parsed entry reply
                            // always produces an event.
                            if (entryRet == null || entryRet.intValue() != 0 || entries == null || entries.length() <= 0) {
                                eventMessage.success = false;
                                KRoomHandler.getInstance().setPayPannelVisible(false);
                            } else {
                                ArrayList arrayList = new ArrayList();
                                int length = entries.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject entry = entries.optJSONObject(i);
                                    // optString yields an empty string for a missing key, so an
                                    // entry without a url counts as not containing payPannel.
                                    String icon = entry.optString("icon");
                                    String url = entry.optString("url");
                                    GetPageEntryResult pageEntry = new GetPageEntryResult(icon, url);
                                    // Visibility is set once per entry by the check below, so the
                                    // last entry decides. If the first url holds payPannel and the
                                    // second does not, the panel ends hidden.
                                    // 按入口链接是否含 payPannel 设置支付面板显示
                                    KRoomHandler.getInstance().setPayPannelVisible(kotlin.text.StringsKt.contains(pageEntry.getUrl(), "payPannel", false));
                                    arrayList.add(pageEntry);
                                }
                                eventMessage.success = true;
                                // The payload is a raw ArrayList of GetPageEntryResult in the
                                // order the server sent them.
                                eventMessage.payload = arrayList;
                            }
                            EventManager.getInstance().post(eventMessage);
                            return;
                        case 2:
                            JSONObject data2 = JsonResponseUtil.getData(jSONObject);
                            Integer panelRet = data2 != null ? Integer.valueOf(data2.optInt("ret")) : null;
                            JSONObject panel = data2 != null ? data2.optJSONObject("panel") : null;
                            // ret must be 0 and panel present; otherwise the reply is dropped
                            // without an event, unlike the entry case, which posts a failure.
                            if (panelRet != null && panelRet.intValue() == 0 && panel != null) {
                                JSONArray panelItems = panel.optJSONArray("items");
                                // A panel without an items array also posts nothing.
                                if (panelItems != null) {
                                    ArrayList<PannelItem> items = new ArrayList<PannelItem>();
                                    int length2 = panelItems.length();
                                    for (int i = 0; i < length2; i++) {
                                        JSONObject item = panelItems.optJSONObject(i);
                                        String name = item.optString("name");
                                        String itemUrl = item.optString("url");
                                        items.add(new PannelItem(name, itemUrl));
                                    }
                                    // desc falls back to an empty string when the key is absent.
                                    String desc = panel.optString("desc");
                                    GetPayPannelResult getPayPannelResult = new GetPayPannelResult(items, desc);
                                    EventManager.EventMessage eventMessage2 = new EventManager.EventMessage(10111);
                                    eventMessage2.success = true;
                                    eventMessage2.payload = getPayPannelResult;
                                    EventManager.getInstance().post(eventMessage2);
                                    return;
                                }
                                return;
                            }
                            return;
                        case 3:
                            // This branch checks the top-level success with isSuccess instead of
                            // reading data.ret like the other branches.
                            if (!JsonResponseUtil.isSuccess(jSONObject)) {
                                return;
                            }
                            // The dialog needs a live activity; with none on top, the reply is
                            // dropped and neither the panel visibility nor any event changes.
                            Activity topActivity = ActivityUtil.getTopActivity();
                            if (topActivity != null) {
                                new FirstPayDialog(topActivity).show();
                                KRoomHandler.getInstance().setPayPannelVisible(false);
                                // Event 10112 is posted only after the dialog is shown and carries
                                // no payload.
                                EventManager.EventMessage eventMessage3 = new EventManager.EventMessage(10112);
                                eventMessage3.success = true;
                                EventManager.getInstance().post(eventMessage3);
                                return;
                            }
                            return;
                        case 4:
                            JSONObject data3 = JsonResponseUtil.getData(jSONObject);
                            Integer pointRet = data3 != null ? Integer.valueOf(data3.optInt("ret")) : null;
                            JSONObject gaveItems = data3 != null ? data3.optJSONObject("items") : null;
                            if (pointRet != null && pointRet.intValue() == 0 && gaveItems != null) {
                                // Stores ret, which the condition above has fixed at 0, under
                                // key_check_gave_point.
                                AppPrefs.getInstance2().putInt("key_check_gave_point", pointRet.intValue());
                                boolean showCar = false;
                                // Each flag is written only when its count is positive and is
                                // never cleared here, so a later reply with a zero count leaves an
                                // earlier true in AppPrefs while the event reports false.
                                if (gaveItems.optLong("car") > 0) {
                                    AppPrefs.getInstance2().putBoolean("key_check_gave_point_car", true);
                                    showCar = true;
                                }
                                boolean showAvatar = false;
                                if (gaveItems.optLong("avatar") > 0) {
                                    showAvatar = true;
                                    AppPrefs.getInstance2().putBoolean("key_check_gave_point_avatar", true);
                                }
                                // showSpecificProp starts true and is reset when tools is 0 or
                                // missing, which gives the same rule as car and avatar. Example:
                                // car 2, avatar 0, tools 1 gives (true, false, true).
                                boolean showSpecificProp = true;
                                if (gaveItems.optLong("tools") > 0) {
                                    AppPrefs.getInstance2().putBoolean("key_check_gave_point_specific_props", true);
                                } else {
                                    showSpecificProp = false;
                                }
                                CheckGavePointResult checkGavePointResult = new CheckGavePointResult(showCar, showAvatar, showSpecificProp);
                                EventManager.EventMessage eventMessage4 = new EventManager.EventMessage(10113);
                                eventMessage4.success = true;
                                eventMessage4.payload = checkGavePointResult;
                                EventManager.getInstance().post(eventMessage4);
                            }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Immutable value for one page entry; equals and hashCode compare icon and url by value, and
     * Intrinsics.areEqual treats two nulls as equal.
     */
    public static final class GetPageEntryResult {
        private final String icon;
        private final String url;

        public GetPageEntryResult(String icon, String url) {
            this.icon = icon;
            this.url = url;
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof GetPageEntryResult) {
                    GetPageEntryResult getPageEntryResult = (GetPageEntryResult) obj;
                    if (Intrinsics.areEqual(this.icon, getPageEntryResult.icon) && Intrinsics.areEqual(this.url, getPageEntryResult.url)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Computes 31 times the icon hash plus the url hash, with null counting as 0; for example,
         * null icon and null url hash to 0.
         */
        public int hashCode() {
            int i = 0;
            String str = this.icon;
			int hashCode = (str != null ? str.hashCode() : 0) * 31;
            String str2 = this.url;
			if (str2 != null) {
				i = str2.hashCode();
			}
			return hashCode + i;
        }

        public String toString() {
			return "GetPageEntryResult(icon=" + this.icon + ", url=" + this.url + ")";
        }

        public final String getIcon() {
            return this.icon;
        }

        public final String getUrl() {
            return this.url;
        }
    }

    /**
     * Payload of event 10111: the panel rows in server order plus the panel's desc text.
     */
    public static final class GetPayPannelResult {
        private final String desc;
        /**
         * Holds the list passed to the constructor, and getItems returns that same object, so
         * changes made through it show in this result.
         */
        private final ArrayList<PannelItem> items;

        public GetPayPannelResult(ArrayList<PannelItem> items, String desc) {
            this.items = items;
            this.desc = desc;
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof GetPayPannelResult) {
                    GetPayPannelResult getPayPannelResult = (GetPayPannelResult) obj;
                    // The lists compare element by element through PannelItem.equals, so two
                    // panels with the same rows in the same order and equal desc are equal.
                    if (Intrinsics.areEqual(this.items, getPayPannelResult.items) && Intrinsics.areEqual(this.desc, getPayPannelResult.desc)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public int hashCode() {
            int i = 0;
            ArrayList arrayList = this.items;
			int hashCode = (arrayList != null ? arrayList.hashCode() : 0) * 31;
            String str = this.desc;
			if (str != null) {
				i = str.hashCode();
			}
			return hashCode + i;
        }

        public String toString() {
			return "GetPayPannelResult(items=" + this.items + ", desc=" + this.desc + ")";
        }

        public final String getDesc() {
            return this.desc;
        }

        public final ArrayList<PannelItem> getItems() {
            return this.items;
        }
    }

    /**
     * Name and url of one pay panel row, compared by value the same way as GetPageEntryResult.
     */
    public static final class PannelItem {
        private final String name;
        private final String url;

        public PannelItem(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof PannelItem) {
                    PannelItem pannelItem = (PannelItem) obj;
                    if (Intrinsics.areEqual(this.name, pannelItem.name) && Intrinsics.areEqual(this.url, pannelItem.url)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public int hashCode() {
            int i = 0;
            String str = this.name;
			int hashCode = (str != null ? str.hashCode() : 0) * 31;
            String str2 = this.url;
			if (str2 != null) {
				i = str2.hashCode();
			}
			return hashCode + i;
        }

        public String toString() {
			return "PannelItem(name=" + this.name + ", url=" + this.url + ")";
        }

        public final String getName() {
            return this.name;
        }

        public final String getUrl() {
            return this.url;
        }
    }

    /**
     * Payload of event 10113; each flag is true when the matching count in the reply's items
     * object was positive.
     */
    public static final class CheckGavePointResult {
        private final boolean showAvatar;
        private final boolean showCar;
        private final boolean showSpecificProp;

        public CheckGavePointResult(boolean showCar, boolean showAvatar, boolean showSpecificProp) {
            this.showCar = showCar;
            this.showAvatar = showAvatar;
            this.showSpecificProp = showSpecificProp;
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof CheckGavePointResult) {
                    CheckGavePointResult checkGavePointResult = (CheckGavePointResult) obj;
                    if (this.showCar == checkGavePointResult.showCar && this.showAvatar == checkGavePointResult.showAvatar && this.showSpecificProp == checkGavePointResult.showSpecificProp) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public int hashCode() {
            // Each boolean counts as 1 or 0 and is folded in with 31; for example, car true,
            // avatar false, prop true gives (31 + 0) * 31 + 1 = 962.
            int i2 = (this.showCar ? 1 : 0) * 31;
            int i3 = (i2 + (this.showAvatar ? 1 : 0)) * 31;
			return i3 + (this.showSpecificProp ? 1 : 0);
        }

        public String toString() {
			return "CheckGavePointResult(showCar=" + this.showCar + ", showAvatar=" + this.showAvatar + ", showSpecificProp=" + this.showSpecificProp + ")";
        }
    }
	/**
	 * Private, so outside code obtains the handler through Companion.getInstance.
	 */
	private GuidePageHandler() {
    }
	/**
	 * Plain accessor with no lazy creation; it returns null until Companion.getInstance has run.
	 */
	public static GuidePageHandler getInstance() {
        return instance;
    }
	/**
	 * Replaces the shared handler; Companion.getInstance only creates a new one while this field
	 * is null.
	 */
	public static void setInstance(GuidePageHandler guidePageHandler) {
        instance = guidePageHandler;
    }
	public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

		/**
		 * Double-checked creation: the unlocked check skips the lock once a handler exists, and
		 * the second check, under the lock on the Kotlin class object, keeps two racing threads
		 * from each creating one.
		 */
		public GuidePageHandler getInstance() {
            if (GuidePageHandler.getInstance() == null) {
                synchronized (Reflection.getOrCreateKotlinClass(GuidePageHandler.class)) {
                    if (GuidePageHandler.getInstance() == null) {
                        GuidePageHandler.setInstance(new GuidePageHandler(null));
                    }
                    Unit unit = Unit.INSTANCE;
                }
            }
            GuidePageHandler guidePageHandler = GuidePageHandler.getInstance();
            return guidePageHandler;
        }
    }
}
