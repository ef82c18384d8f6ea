/*
 * Sends store, room-theme, car and family calls through HttpUtils.request and turns each reply
 * into one EventBus message. Every request method builds a parameter map with the action name plus
 * the current uid and token, and tags the call with its own request code. HttpUtils then calls
 * back onResult on this same singleton, which switches on that code to pick the Gson type, unwrap
 * BaseResponse and post an EventMessage with success, data and error fields. useItem and
 * setFamilyBackground also pass an object through as cbObj, which onResult reads back either to
 * update the local profile or to attach to the event.
 */
package com.quavovo.hsing.utils;

import JNI.pack.KRoomJNI;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.BaseResponse;
import com.quavovo.hsing.model.ClanBackgrounds;
import com.quavovo.hsing.model.ClanTheme;
import com.quavovo.hsing.model.Family;
import com.quavovo.hsing.model.FamilyBgBills;
import com.quavovo.hsing.model.MallCenterProps;
import com.quavovo.hsing.model.MallHasNewProp;
import com.quavovo.hsing.model.MallNeedGuide;
import com.quavovo.hsing.model.MallPersonalityProps;
import com.quavovo.hsing.model.MallProp;
import com.quavovo.hsing.model.MallRoomThemes;
import com.quavovo.hsing.model.RetMsg;
import com.quavovo.hsing.model.StoreCars;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class StoreApi implements HttpUtils.ResultCallback {

    /**
     * Volatile, so a thread that passes the unlocked null test in getInstance sees a fully built
     * StoreApi rather than a partly constructed one.
     */
    private static volatile StoreApi instance;

    /**
     * One Gson instance shared by every branch of onResult; it keeps no state between replies.
     */
    private Gson gson = new Gson();

    public static StoreApi getInstance() {
        // Double-checked locking: this first test skips the lock once the instance exists, and the
        // second test inside the lock stops two threads that both saw null from each creating an
        // instance.
        if (instance == null) {
            synchronized (StoreApi.class) {
                if (instance == null) {
                    instance = new StoreApi();
                }
            }
        }
        return instance;
    }

    /**
     * 是否有新产品
     */
    public void hasNewItem() {
        HashMap<String, Object> params = new HashMap<>(3);
        // The action string always equals the tag passed as the second argument to
        // HttpUtils.request; uid and token are read from HSingApplication on each call rather than
        // kept in this class.
        params.put("action", "store.hasNewItem");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        // Request code 1 routes the reply to case 1 of onResult, which posts event 8001 with
        // success true only when has_new_item is 1.
        HttpUtils.request(ApiConfig.webIndexUrl, "store.hasNewItem", HttpUtils.HttpMethod.GET, params, this, 1, null);
    }

    /**
     * 获取个性化道具
     *
     * @param props_type 3:头像框  4:名片
     */
    public void getMyItems(int props_type) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", "store.myItems");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        // Sent under the key item_type even though the parameter is named props_type; the reply
        // comes back as code 3 and is posted as event 8003 with MallPersonalityProps.
        params.put("item_type", props_type);
        HttpUtils.request(ApiConfig.webIndexUrl, "store.myItems", HttpUtils.HttpMethod.GET, params, this, 3, null);
    }

    /**
     * 根据道具类型获取道具
     *
     * @param item_type 道具类型
     */
    public void getItemListByType(int item_type) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", "store.itemListByType");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("item_type", item_type);
        // The reply comes back as code 4 and is posted as event 8004 with the MallCenterProps
        // data.
        HttpUtils.request(ApiConfig.webIndexUrl, "store.itemListByType", HttpUtils.HttpMethod.GET, params, this, 4, null);
    }

    /**
     * 获得道具信息
     */
    public void getItemDetail(int item_id) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", "store.itemDetail");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        // The id goes out as store_item_id, whereas useItem and undoUseItem send item_id; the
        // reply is posted as event 8005 with a MallProp.
        params.put("store_item_id", item_id);
        HttpUtils.request(ApiConfig.webIndexUrl, "store.itemDetail", HttpUtils.HttpMethod.GET, params, this, 5, null);
    }

    /**
     * 使用个性化道具
     */
    public void useItem(MallProp prop) {
        // A null prop sends nothing and posts no event, so a caller waiting for event 8006 gets no
        // reply at all.
        if (prop == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("action", "store.useItem");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("item_id", prop.getItem_id());
        params.put("item_type", prop.getItem_type());
        // prop is passed through as cbObj; when the server answers without error, case 6 casts it
        // back and applies its resource URL, and for cards its font color, to the local profile
        // and the room properties.
        HttpUtils.request(ApiConfig.webIndexUrl, "store.useItem", HttpUtils.HttpMethod.POST, params, this, 6, prop);
    }

    /**
     * 取消使用个性化道具
     * @param item_type 3:头像框  4:名片
     */
    public void undoUseItem(int item_id, int item_type) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", "store.undoUseItem");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("item_id", item_id);
        params.put("item_type", item_type);
        // Unlike useItem, nothing local changes on success; case 7 only posts event 8007 with flag
        // set to Boolean.TRUE.
        HttpUtils.request(ApiConfig.webIndexUrl, "store.undoUseItem", HttpUtils.HttpMethod.POST, params, this, 7, null);
    }

    /**
     * 购买道具
     */
    public void buyItem(int store_item_id, int duration,int bean_deduction) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("action", "store.buyItem");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("store_item_id", store_item_id);
        params.put("duration", duration);
        params.put("bean_deduction", bean_deduction);
        // A successful purchase posts event 8015 first and then event 8008 carrying the response
        // string.
        HttpUtils.request(ApiConfig.webIndexUrl, "store.buyItem", HttpUtils.HttpMethod.POST, params, this, 8, null);
    }

    /**
     * 获取房间主题列表
     */
    public void getThemeList(int rid) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", "roomTheme.getThemeList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("rid", rid);
        // The reply is posted as event 8009 carrying MallRoomThemes.
        HttpUtils.request(ApiConfig.webIndexUrl, "roomTheme.getThemeList", HttpUtils.HttpMethod.GET, params, this, 9, null);
    }

    /**
     * 修改房间主题
     */
    public void changeRoomTheme(int theme_id, int rid) {
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("action", "roomTheme.changeTheme");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("theme_id", theme_id);
        params.put("rid", rid);
        // POST; an error-free reply posts event 8010 with the response string and changes no local
        // state.
        HttpUtils.request(ApiConfig.webIndexUrl, "roomTheme.changeTheme", HttpUtils.HttpMethod.POST, params, this, 10, null);
    }

    /**
     * 获取商店座驾列表
     */
    public void getStoreCars() {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("action", "car.GetStoreCars");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        // Needs only uid and token; the reply is posted as event 8011 with StoreCars.
        HttpUtils.request(ApiConfig.webIndexUrl, "car.GetStoreCars", HttpUtils.HttpMethod.GET, params, this, 11, null);
    }

    /**
     * 获取房间主题中详细道具信息
     */
    public void getThemeDetail(int theme_id, int rid) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", "roomTheme.getThemeDetail");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("theme_id", theme_id);
        params.put("rid", rid);
        // Both theme_id and rid are sent; the reply is parsed as a MallProp and posted as event
        // 8012.
        HttpUtils.request(ApiConfig.webIndexUrl, "roomTheme.getThemeDetail", HttpUtils.HttpMethod.GET, params, this, 12, null);
    }

    public void getFamilyBackgroundBills(int last_id) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", "store.familyBackgroundBills");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("last_id", last_id);
        // last_id is sent unchanged; the reply is posted as event 8016 with FamilyBgBills, so from
        // this request on the event id no longer equals 8000 plus the request code.
        HttpUtils.request(ApiConfig.webIndexUrl, "store.familyBackgroundBills", HttpUtils.HttpMethod.GET, params, this, 13, null);
    }

    /**
     * theme must be non-null, because theme.id is read to fill background_id before any request is
     * made.
     */
    public void setFamilyBackground(ClanTheme theme, int fid) {
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("action", "family.setFamilyBackground");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("background_id", theme.id);
        params.put("fid", fid);
        // Sent as GET; theme goes along as cbObj and, on success, is set as event.extra of event
        // 8018 next to the RetMsg data.
        HttpUtils.request(ApiConfig.webIndexUrl, "family.setFamilyBackground", HttpUtils.HttpMethod.GET, params, this, 14, theme);
    }

    public void getFamilyBackgrounds(int fid) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", "family.getFamilyBackgrounds");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("fid", fid);
        // The reply is posted as event 8017 with ClanBackgrounds, a lower id than the 8018 used
        // for request code 14.
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getFamilyBackgrounds", HttpUtils.HttpMethod.GET, params, this, 15, null);
    }



    public void createFamily(String name, String slogan, String info, File cover) {
        // Seven entries go into the map, the File cover among the string fields; slogan is sent as
        // description and info as notice.
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", "family.createFamily");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("cover", cover);
        params.put("name", name);
        params.put("description", slogan);
        params.put("notice", info);
        // The reply is posted as event 8018, the same id setFamilyBackground uses; here data is a
        // Family and extra stays unset.
        HttpUtils.request(ApiConfig.webIndexUrl, "family.createFamily", HttpUtils.HttpMethod.POST, params, this, 16, null);
    }

    /**
     * Callback for every request above: code is compared with 200, result is the body text,
     * requestCode selects the branch and cbObj is whatever the sender passed. A requestCode
     * outside 1 to 16 matches no case and posts nothing.
     */
    @Override
    public void onResult(int code, String result, int requestCode, Object cbObj) {
        // Declared outside the try so that the catch block can still post the event after a parse
        // or cast failure in a branch that already created it.
        EventBus.EventMessage event = null;

        try {
            Type type;
            BaseResponse response;
            // Every case has one shape: a non-200 code or a null parse gives success false and
            // finished true; a non-empty error string gives success false with errorCode and
            // errorMessage but leaves finished untouched; otherwise success is true and data holds
            // the payload. Example: code 500 for request 9 posts event 8009 with success false and
            // finished true, without reading result.
            switch (requestCode) {
                case 1: //有新的商品
                    event = new EventBus.EventMessage(8001);
                    if (code == 200) {
                        // The anonymous TypeToken subclass keeps the generic argument, so Gson
                        // builds response_data as a MallHasNewProp instead of a generic map; the
                        // cast further down relies on this.
                        type = new TypeToken<BaseResponse<MallHasNewProp>>() {
                        }.getType();
                        // Gson throws JsonSyntaxException on a malformed body, and the catch below
                        // turns that into a posted event with finished true.
                        response = gson.fromJson(result, type);
                        // Gson returns null for an empty body, and that case is handled the same
                        // way as a non-200 code.
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            // TextUtils.isEmpty treats both a null and an empty error as no error;
                            // a missing response_status throws NullPointerException here and ends
                            // in the catch block.
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                // Here success means a new item exists: an error-free reply with
                                // has_new_item 0 posts success false with no errorCode, so false
                                // alone does not mean the call failed.
                                if (((MallHasNewProp) response.getResponse_data()).getHas_new_item() == 1) {
                                    event.success = true;
                                } else {
                                    event.success = false;
                                }
                            } else {
                                event.success = false;
                                // errorCode and errorMessage come straight from response_status;
                                // finished is not set on this path.
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    // Posted once at the end of the case, whatever the outcome.
                    EventBus.getInstance().post(event);
                    break;
                case 2: //是否需要显示新手指导
                    // Case 2 follows case 1 but reads need_guide and posts event 8002.
                    event = new EventBus.EventMessage(8002);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<MallNeedGuide>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                if (((MallNeedGuide) response.getResponse_data()).getNeed_guide() == 1) {
                                    event.success = true;
                                } else {
                                    event.success = false;
                                }
                                // Runs on every error-free reply, whether or not a guide is
                                // needed, and stores false under a key built from
                                // is_show_mall_gift_guide and the own uid; for uid 42 the key is
                                // is_show_mall_gift_guide42. If getSelfUserInfo returns null, the
                                // exception goes to the catch, which posts the event with success
                                // already set.
                                PreferenceStore.getInstance().putBoolean2("is_show_mall_gift_guide" + UserInfoManager.getInstance().getSelfUserInfo().uid, false);
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 3: //获取个性化道具 根据道具动态
                    event = new EventBus.EventMessage(8003);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<MallPersonalityProps>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                // If response_data is absent, casting null still succeeds, so data
                                // can be null while success is true.
                                event.data = ((MallPersonalityProps) response.getResponse_data());
                                event.success = true;
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 4: //获取商店商品列表
                    event = new EventBus.EventMessage(8004);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<MallCenterProps>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((MallCenterProps) response.getResponse_data());
                                event.success = true;
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 5: //获得道具信息
                    event = new EventBus.EventMessage(8005);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<MallProp>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((MallProp) response.getResponse_data());
                                event.success = true;
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 6://使用道具
                    // Created before the status check, so the event is posted on every outcome,
                    // including the catch path.
                    event = new EventBus.EventMessage(8006);
                    if (code == 200) {
                        // Use, undo, buy and theme-change replies read their payload as a plain
                        // String.
                        type = new TypeToken<BaseResponse<String>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((String) response.getResponse_data());
                                event.success = true;

                                // cbObj is the MallProp that useItem passed; only item types 3 and
                                // 4 change local state, and any other type just posts the event.
                                // These local updates run before event 8006 is posted below.
                                MallProp prop = (MallProp) cbObj;
                                switch (prop.getItem_type()) {
                                    case 3: //头像框
                                        // The self UserInfo is changed in place and then passed to
                                        // updateUserInfo; the frame URL is also pushed to
                                        // AvatarFrameManager and to KRoomJNI under both
                                        // avatar_frame and seatResUrl. An exception in any of
                                        // these steps skips the rest, and the catch posts the
                                        // event with success already true.
                                        UserInfo info = UserInfoManager.getInstance().getSelfUserInfo();
                                        info.avatar_frame = prop.getResource_url();
                                        UserInfoManager.getInstance().updateUserInfo(info);
                                        AvatarFrameManager.getInstance().applyFrameUrl(prop.getResource_url());
                                        KRoomJNI.changeMyProper(HSingApplication.getInstance().getUid(), "avatar_frame", prop.getResource_url());
                                        KRoomJNI.changeMyProper(HSingApplication.getInstance().getUid(), "seatResUrl", prop.getResource_url());
                                        break;
                                    case 4: //名片
                                        // Using a card stores both the resource URL and the font
                                        // color locally, then pushes each one to KRoomJNI under
                                        // resource_url and font_color.
                                        UserInfo useInfo = UserInfoManager.getInstance().getSelfUserInfo();
                                        useInfo.card_resource_url = prop.getResource_url();
                                        useInfo.card_font_color = prop.getFont_color();
                                        UserInfoManager.getInstance().updateUserInfo(useInfo);
                                        KRoomJNI.changeMyProper(HSingApplication.getInstance().getUid(), "resource_url", prop.getResource_url());
                                        KRoomJNI.changeMyProper(HSingApplication.getInstance().getUid(), "font_color", prop.getFont_color());
                                        break;
                                }
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 7://取消使用道具
                    event = new EventBus.EventMessage(8007);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<String>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((String) response.getResponse_data());
                                event.success = true;
                                // flag is set only on this success path; failures leave it at its
                                // default.
                                event.flag = Boolean.TRUE;
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 8://购买道具
                    event = new EventBus.EventMessage(8008);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<String>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((String) response.getResponse_data());
                                event.success = true;
                                // Event 8015 carries no data and is posted before event 8008,
                                // which reports the purchase itself.
                                EventBus.EventMessage user = new EventBus.EventMessage(8015);
                                EventBus.getInstance().post(user);
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 9://获取房间主题列表
                    event = new EventBus.EventMessage(8009);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<MallRoomThemes>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                // The order of these two assignments does not matter, since the
                                // event is posted only after the branch ends.
                                event.success = true;
                                event.data = (MallRoomThemes) response.getResponse_data();
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 10://改变房间主题
                    event = new EventBus.EventMessage(8010);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<String>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((String) response.getResponse_data());
                                event.success = true;
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 11://获取商店座驾列表
                    event = new EventBus.EventMessage(8011);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<StoreCars>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((StoreCars) response.getResponse_data());
                                event.success = true;
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 12://获取房间主题中详细道具信息
                    event = new EventBus.EventMessage(8012);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<MallProp>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((MallProp) response.getResponse_data());
                                event.success = true;
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 13://获取家族背景账单
                    // Event ids no longer follow 8000 plus the request code from here on: 13 posts
                    // 8016, 14 posts 8018, 15 posts 8017 and 16 posts 8018 again.
                    event = new EventBus.EventMessage(8016);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<FamilyBgBills>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((FamilyBgBills) response.getResponse_data());
                                event.success = true;
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 14://设置家族背景
                    event = new EventBus.EventMessage(8018);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<RetMsg>>() {
                        }.getType();
                        // Background changes carry a RetMsg payload rather than the String used by
                        // other write calls.
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((RetMsg) response.getResponse_data());
                                // extra receives the ClanTheme that setFamilyBackground passed as
                                // cbObj, and only on success.
                                event.extra = cbObj;
                                event.success = true;
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 15://获取家族背景
                    event = new EventBus.EventMessage(8017);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<ClanBackgrounds>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((ClanBackgrounds) response.getResponse_data());
                                event.success = true;
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
                case 16://创建家族
                    // This is the same event id as case 14, so a listener for 8018 receives both
                    // family creation and background-change results.
                    event = new EventBus.EventMessage(8018);
                    if (code == 200) {
                        type = new TypeToken<BaseResponse<Family>>() {
                        }.getType();
                        response = gson.fromJson(result, type);
                        if (response == null) {
                            event.success = false;
                            event.finished = true;
                        } else {
                            if (TextUtils.isEmpty(response.getResponse_status().getError())) {
                                event.data = ((Family) response.getResponse_data());
                                event.success = true;
                            } else {
                                event.success = false;
                                event.errorCode = response.getResponse_status().getCode();
                                event.errorMessage = response.getResponse_status().getError();
                            }
                        }
                    } else {
                        event.success = false;
                        event.finished = true;
                    }
                    EventBus.getInstance().post(event);
                    break;
            }
        } catch (Exception e) {
            // Any exception after the event exists, such as malformed JSON from Gson, a missing
            // response_status or a failing cast, still posts the event, with finished true and
            // success as last set. If event is still null, nothing is posted.
            if (event != null) {
                event.finished = true;
                EventBus.getInstance().post(event);
            }
        }

    }
}
