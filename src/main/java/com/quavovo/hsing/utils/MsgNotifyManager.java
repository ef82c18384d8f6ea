/*
 * Keeps the current user's message-notification bit flags, which two POST requests fetch and
 * change, and answers whether a notification kind is allowed. Every response goes through
 * onResult, which updates the in-memory holder for the uid and the stored preference, then posts
 * one EventMessage tagged with the request code. Before any fetch, the flags come from the
 * preference, defaulting to 0, under which every kind is allowed.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MsgNotifyManager implements HttpUtils.ResultCallback {
    /**
     * One holder per uid; getFlagHolder fills a missing entry lazily from the preference.
     */
    private HashMap<Integer, NotifyFlagHolder> notifyFlags = new HashMap<>();

    private MsgNotifyManager() {
    }

    private static MsgNotifyManager instance;

    /**
     * Double-checked locking creates the single instance only once, even when the first calls come
     * from several threads.
     */
    public static MsgNotifyManager getInstance() {
        if (null == instance) {
            synchronized (MsgNotifyManager.class) {
                if (null == instance) {
                    instance = new MsgNotifyManager();
                }
            }
        }

        return instance;
    }

    /**
     * Exactly one event is posted per response: httpError for a non-200 status, failed when
     * parsing throws, an error code and message when the server reports failure, and success
     * otherwise.
     */
    @Override
    public void onResult(int statusCode, String result, int requestcode,
                         Object object) {
        EventBus.EventMessage msg = new EventBus.EventMessage(requestcode);
        boolean netOk = false;
        if (statusCode == 200) {
            netOk = true;
        }
        if (netOk) {
            try {
                JSONObject json = new JSONObject(result);
                boolean isok = ResponseParser.isSuccess(json);
                if (isok) {
                    msg.success = true;
                    switch (requestcode) {
                        // The fetched flag value replaces the stored flags for the current uid and
                        // is saved to the preference.
                        case 4101: {
                            JSONObject data = ResponseParser.getData(json);
                            if (data != null) {
                                int flag = data.optInt("flag");
                                NotifyFlagHolder response = new NotifyFlagHolder();
                                response.flags = flag;
                                notifyFlags.put(HSingApplication.getInstance().getUid(), response);
                                AppPrefs.getInstance3().putInt("key_msg_notify_flag", response.flags);
                            }
                            break;
                        }
                        // A response_data of 1 means the server applied the change; only then is
                        // the local state updated, using the oper and flag values from the request
                        // bundle.
                        case 4102: {
                            int flag = json.optInt("response_data");
                            msg.result = flag == 1;
                            if (flag == 1) {
                                Bundle bundle = (Bundle) object;
                                int action = bundle.getInt("oper");
                                int flag_ = bundle.getInt("flag");
                                updateFlag(action, flag_);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    msg.errorCode = ResponseParser.getErrorCode(json);
                    msg.errorMsg = ResponseParser.getErrorMsg(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.failed = true;
            }
        } else {
            msg.httpError = true;
        }
        EventBus.getInstance().post(msg);
    }

    /**
     * After a uid change, the new uid's holder starts from the same preference key.
     */
    private NotifyFlagHolder getFlagHolder() {
        NotifyFlagHolder response = notifyFlags.get(HSingApplication
                .getInstance().getUid());
        if (null == response) {
            response = new NotifyFlagHolder();
            response.flags = AppPrefs.getInstance3().getInt("key_msg_notify_flag", 0);
            notifyFlags.put(HSingApplication.getInstance().getUid(), response);
        }
        return response;
    }

    public void requestMsgButton() {
        HashMap<String, Object> args = new HashMap<>();
        args.put("action", "msg.getMsgButton");
        args.put("uid", HSingApplication.getInstance().getUid());
        args.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "msg.getMsgButton",
                HttpUtils.HttpMethod.POST, args, this,
                4101, null);
    }

    /**
     * A set bit means blocked: with flags 0b0110, asking about 0b0010 gives a non-zero AND and
     * returns false, while 0b0001 returns true.
     */
    public boolean isNotifyAllowed(int local) {
        NotifyFlagHolder response = getFlagHolder();
        return (local & response.flags) == 0;
    }

    /**
     * Local flags do not change here; they change only when onResult sees a confirmed 4102
     * response.
     */
    public void setNotifyFlag(int oper, int local) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("action", "msg.setMsgButton");
        args.put("oper", oper);
        args.put("flag", local);
        args.put("uid", HSingApplication.getInstance().getUid());
        args.put("token", HSingApplication.getInstance().getToken());
        Bundle bundle = new Bundle();
        bundle.putInt("oper", oper);
        bundle.putInt("flag", local);
        HttpUtils.request(ApiConfig.webIndexUrl, "msg.setMsgButton",
                HttpUtils.HttpMethod.POST, args, this, 4102,
                bundle);
    }

    /**
     * oper 0 toggles the bits with XOR and any other oper sets them with OR. With flags 0b0110 and
     * local 0b0010, oper 0 gives 0b0100 and oper 1 leaves 0b0110.
     */
    private void updateFlag(int oper, int local) {
        NotifyFlagHolder response = getFlagHolder();
        if (oper == 0) {
            response.flags = response.flags ^ local;
        } else {
            response.flags = response.flags | local;
        }
        AppPrefs.getInstance3().putInt("key_msg_notify_flag", response.flags);
    }

    private static class NotifyFlagHolder {
        private int flags;
    }
}
