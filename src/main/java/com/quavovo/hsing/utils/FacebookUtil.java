/*
 * Asks the server to bind a Facebook account or to list the user's Facebook friends, and reports
 * each outcome on the app's event bus. The async variants run the blocking versions as long tasks
 * on the shared thread pool. bindFacebook posts event 704. getFacebookFriends posts event 701
 * carrying display rows: section headers (type 1), friends who use the app and are not yet
 * followed (type 2), and a single invite row (type 3). Every message starts with success false.
 * failed is set for non-200 HTTP replies and JSON errors, while other server rescodes leave
 * success false and put a code in data.
 */
package com.quavovo.hsing.utils;

import android.util.SparseArray;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.ContactsUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {

    /**
     * Permission names kept in an anonymous ArrayList subclass filled by an instance initialiser.
     */
    static final List<String> FB_PERMISSIONS = new ArrayList<String>() {
        {
            add("user_friends");
            add("public_profile");
        }
    };

    /**
     * Returns at once; the outcome arrives later as event 704.
     */
    public static void bindFacebookAsync(final int userId, final String sessionId, final String fbId, final String fbToken,
                                         final String fbName) {
        ThreadPoolManager.getInstance().executeLong(new Runnable() {
            @Override
            public void run() {
                bindFacebook(userId, sessionId, fbId, fbToken, fbName);
            }
        });
    }

    /**
     * Returns at once; the friend rows arrive later as event 701.
     */
    public static void getFacebookFriendsAsync(final String fbToken) {
        ThreadPoolManager.getInstance().executeLong(new Runnable() {
            @Override
            public void run() {
                getFacebookFriends(fbToken);
            }
        });
    }

    /**
     * fbName is not sent to the server; it is only saved locally when binding succeeds. One
     * message is posted per callback whatever the outcome.
     */
    public static void bindFacebook(final int uid, final String sessionId, final String fbId, String fbToken, final String fbName) {
        final EventBus.EventMessage msg = new EventBus.EventMessage(704);
        msg.success = false;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("token", sessionId);
        params.put("fb_id", fbId);
        params.put("fb_token", fbToken);
        HttpUtils.doRequest(ApiConfig.bindFacebookUrl, "bind_fb", HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int responseCode, String responseString, int postData, Object obj) {
                if (responseCode == 200) {
                    String content = new String(responseString);
                    try {
                        JSONObject jsonResult = new JSONObject(content);
                        // When the reply has no rescode, the message is posted with success false
                        // and neither data nor failed set.
                        if (jsonResult.has("rescode")) {
                            int resCode = jsonResult.getInt("rescode");
                            switch (resCode) {
                                case 200: {
                                    AppPrefs.getInstance().setBindFacebookName("" + fbName);
                                    msg.success = true;
                                }
                                break;
                                // Rescode 302 is passed through in data for listeners; any other
                                // non-200 rescode becomes 0.
                                case 302: {
                                    msg.data = 302;
                                }
                                break;
                                default: {
                                    msg.data = 0;
                                }
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.failed = true;
                    }
                } else {
                    msg.failed = true;
                }
                EventBus.getInstance().post(msg);
            }
        }, 0, null, null, 0, false, true, true);
    }

    /**
     * The uid is sent as a string. fb_token is added only when non-null, and the report text
     * records which form was used.
     */
    public static void getFacebookFriends(String fbToken) {
        final EventBus.EventMessage msg = new EventBus.EventMessage(701);
        msg.success = false;
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid() + "");
        if (fbToken != null) {
            params.put("fb_token", fbToken);
            ReportUtil.reportType("fb_friend", "get fb friend with fb_token");
        } else {
            ReportUtil.reportType("fb_friend", "get fb friend");
        }

        HttpUtils.doRequest(ApiConfig.friendsByFbUrl, "get_fb_friends", HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int responseCode, String responseString, int postData, Object obj) {
                if (responseCode == 200) {
                    String content = new String(responseString);
                    JSONObject jsonResult = null;
                    try {
                        jsonResult = new JSONObject(content);
                        final int resCode = jsonResult.getInt("rescode");
                        switch (resCode) {
                            case 200: {
                                int totalCount = jsonResult.getInt("total");
                                // With a total of 0 the message is marked empty, posted here and
                                // the method returns. The rescode report and the final post below
                                // are skipped, so listeners still get exactly one message.
                                if (totalCount == 0) {
                                    msg.empty = true;
                                    EventBus.getInstance().post(msg);
                                    return;
                                }
                                ArrayList<ContactsUser> friends = new ArrayList<>();
                                ArrayList<ContactsUser> friendsInQsing = new ArrayList<>();
                                ArrayList<Integer> qsingUserIds = new ArrayList<>();
                                JSONArray fb_friends = jsonResult.getJSONArray("fb_friends");
                                int size = fb_friends.length();

                                // Only entries flagged rc_user get a uid and are counted in
                                // qsingUserIds. Already-followed users are counted but not listed.
                                // A missing fb_name, rc_user or uid makes the getters throw
                                // JSONException, which ends in the failed branch.
                                for (int i = 0; i < size; i++) {
                                    JSONObject data = fb_friends.optJSONObject(i);
                                    ContactsUser user = new ContactsUser();
                                    user.name = data.getString("fb_name");
                                    boolean isQsingUser = data.getBoolean("rc_user");
                                    if (isQsingUser) {
                                        user.uid = data.getInt("uid");
                                        qsingUserIds.add(user.uid);
                                        boolean isFocusing = RelationManager.getInstance().isFocused(user.uid);
                                        if (!isFocusing) {
                                            user.isFocus = false;
                                            user.type = 2;
                                            friendsInQsing.add(user);
                                        }
                                    }
                                }

                                if (friendsInQsing.size() > 0) {
                                    // Profiles are requested for every app-user id, including
                                    // followed ones, but attached only to the listed rows. A row
                                    // with no cached profile keeps a null userInfo.
                                    SparseArray<UserInfo> infos = UserInfoManager.getInstance().getUserInfos(qsingUserIds);
                                    for (ContactsUser user : friendsInQsing) {
                                        UserInfo info = infos.get(user.uid);
                                        if (info != null) {
                                            user.userInfo = info;
                                        }
                                    }
                                    ContactsUser header = new ContactsUser();
                                    header.type = 1;
                                    // The header text is the count followed by a string resource.
                                    // For example, three unfollowed friends give "3" followed by
                                    // the add-section text.
                                    header.section = friendsInQsing.size() + ResourceHelper.getInstance().getString(R.string.find_friend_add_section);
                                    friends.add(header);
                                    friends.addAll(friendsInQsing);
                                }

                                // For example, with a total of 10 and 4 app users (followed or
                                // not), a header counting 6 is added, followed by one invite row
                                // with uid 0. Non-users do not get a row each.
                                if (qsingUserIds.size() < totalCount) {
                                    ContactsUser header = new ContactsUser();
                                    header.type = 1;
                                    header.section = (totalCount - qsingUserIds.size()) + ResourceHelper.getInstance().getString(R.string.find_friend_invite_section);
                                    friends.add(header);
                                    ContactsUser invites = new ContactsUser();
                                    invites.name = ResourceHelper.getInstance().getString(R.string.have_not_use_qsing_fb_friend);
                                    invites.uid = 0;
                                    invites.type = 3;
                                    friends.add(invites);
                                }

                                msg.success = true;
                                msg.data = friends;
                            }
                            break;
                            case 404: {
                                msg.data = 404;
                            }
                            break;
                            case 408: {
                                msg.data = 408;
                            }
                            break;
                            default: {
                                msg.data = 0;
                            }
                        }
                        // Reported for every parsed rescode except the empty-total path, which has
                        // already returned.
                        ReportUtil.reportType("fb_friend", "get fb friend rescode " + resCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.failed = true;
                    }

                } else {
                    msg.failed = true;
                }
                EventBus.getInstance().post(msg);
            }
        }, 0, null, null, 0, false, true, true);
    }
}
