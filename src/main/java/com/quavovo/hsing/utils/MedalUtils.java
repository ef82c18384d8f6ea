/*
 * Static helpers for user medals. One POST wears a set of medals and reports the outcome with a
 * toast and an event. One GET splits a user's medal list into owned and not-owned lists. A
 * renderer fills a LinearLayout with recent medal icons. Both requests send the app's uid and
 * token, and their results arrive through HttpUtils callbacks. The renderer reuses existing
 * children by index, creates only the missing icons and trims the extras, so every child of that
 * layout must be an ImageView.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalUtils {

    /**
     * mids is sent as given and is also attached as the tag of the success event, so receivers
     * learn which medals were worn. Non-200 responses and JSON errors show no toast.
     */
    public static void adornMedals(final String mids) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "medal.adornMultiMedal");
        params.put("mids", mids);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl,
                "medal.adornMedal",
                HttpUtils.HttpMethod.POST,
                params, new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, String responseString, int action, Object tag) {
                        if (statusCode == HttpsURLConnection.HTTP_OK) {
                            try {
                                JSONObject resJson = new JSONObject(responseString);
                                // A parsed response that is not ok shows the failure toast; only
                                // an ok response posts event 10006.
                                if (JsonResponseUtil.isOk(resJson)) {
                                    CustomToast.showPlainText(HSingApplication.getInstance(),
                                            HSingApplication.getResString(R.string.save_succ));
                                    EventBus.EventMessage message = new EventBus.EventMessage(10006);
                                    message.tag = mids;
                                    EventBus.getInstance().post(message);
                                } else {
                                    CustomToast.showPlainText(HSingApplication.getInstance(),
                                            HSingApplication.getResString(R.string.save_failed));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 0, null);
    }

    /**
     * Example: with 5 existing children and 3 recent medals, children 0 to 2 are reused with new
     * URLs, and the trim loop then removes the other two.
     */
    public static void showRecentMedals(LinearLayout LL_myMedals, UserInfo info, int popupWidth) {
        int childCount = LL_myMedals.getChildCount();

        int mids[] = info.recentMedals;
        // A null or empty list clears and hides the row, so no stale icons stay visible.
        if (mids == null || mids.length == 0) {
            LL_myMedals.removeAllViews();
            LL_myMedals.setVisibility(View.GONE);
            return;
        } else {
            LL_myMedals.setVisibility(View.VISIBLE);
        }

        int iconNum = mids.length;

        for (int i = 0; i < iconNum; i++) {
            int mid = mids[i];

            ImageView iv_medal;
            if (i < childCount) {
                // Reused children are cast to ImageView and keep whatever margins they already
                // have.
                iv_medal = (ImageView) LL_myMedals.getChildAt(i);
            } else {
                iv_medal = createMedalIcon(HSingApplication.getInstance());
                // Only a newly created first icon gets a zero start margin, so the row starts
                // flush with its edge.
                if (i == 0) {
                    LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams)
                            iv_medal.getLayoutParams();
                    // setMarginStart exists from API 17, so older versions clear leftMargin
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        iconParams.setMarginStart(0);
                    } else {
                        iconParams.leftMargin = 0;
                    }
                }
                LL_myMedals.addView(iv_medal);
            }

            // The URL is host + medal id + "/middle.png"; for example, id 12 gives host followed
            // by "12/middle.png".
            String url = ApiConfig.medalImageHost + mid + "/middle.png";
            ImageLoader.getInstance().showUrl(iv_medal, url);
        }
        // Remove icons left over from a longer medal list
        childCount = LL_myMedals.getChildCount();
        for (int i = iconNum; i < childCount; i++) {
            // Always removes at index iconNum, because each removal shifts the next extra child
            // down to that index; childCount − iconNum removals clear the whole tail.
            LL_myMedals.removeViewAt(iconNum);
        }
    }

    private static ImageView createMedalIcon(Context context) {
        ImageView iv_medal = new ImageView(context);

        // The icons are 16.67dp square with a 4dp start gap, converted to pixels.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                ScreenUtil.dpToPx(16.67F),
                ScreenUtil.dpToPx(16.67F));
        iconParams.setMarginStart(ScreenUtil.dpToPx(4));
        iv_medal.setLayoutParams(iconParams);

        return iv_medal;
    }

    /**
     * The callback runs only on HTTP 200 and always receives both lists. They are empty when
     * response_status has a code or parsing fails at once; if parsing fails partway, they hold the
     * medals parsed so far. A non-200 response never calls back.
     */
    public static void loadMedalList(int peerUid, final MedalListCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetMedalList");
        params.put("peerUid", peerUid);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        HttpUtils.request(ApiConfig.webIndexUrl,
                "GetMedalList",
                HttpUtils.HttpMethod.GET,
                params,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, String responseString, int action, Object tag) {
                        if (statusCode == HttpsURLConnection.HTTP_OK) {
                            ArrayList<Medal> ownList = new ArrayList<>();
                            ArrayList<Medal> notOwnList = new ArrayList<>();
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                JSONObject response_status = jsonObject.getJSONObject("response_status");
                                // A "code" key in response_status skips parsing and leaves both
                                // lists empty.
                                if (!response_status.has("code")) {
                                    // No error code, so the response carries the medal data
                                    JSONArray data = jsonObject.getJSONArray("response_data");
                                    if (data != null) {
                                        int len = data.length();
                                        for (int i = 0; i < len; i++) {
                                            JSONObject jsonObject2 = (JSONObject) data.get(i);
                                            Medal medal = Medal.parseToMedals(jsonObject2);
                                            // Each medal goes to one list by mHasOwn, and the
                                            // server's order is kept within each list.
                                            if (medal.mHasOwn)
                                                ownList.add(medal);
                                            else
                                                notOwnList.add(medal);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A null callback is allowed; the request and parsing still run.
                            if (callback != null)
                                callback.onMedalListLoaded(ownList, notOwnList);
                        }
                    }
                }, 0, null);
    }

    public interface MedalListCallback {
        void onMedalListLoaded(ArrayList<Medal> having, ArrayList<Medal> notHaving);
    }

}
