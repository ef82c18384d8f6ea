/*
 * Issues red envelope and star ranking requests and turns their responses into listener calls or
 * event-bus posts. Every request uses the one ResponseDispatcher, and the integer request code
 * sent with it comes back as flag. dispatchResponse switches on that flag. Flags 10000 and 10004
 * parse envelope detail and open results with Gson for the registered listeners. Flags 10002 and
 * 10003 parse room and user star rankings into events 6609 and 6610, each tagged with the
 * requested period.
 */
package com.quavovo.hsing.utils;

import static java.net.HttpURLConnection.HTTP_OK;

import android.content.Context;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.RedEnvelopeDetailItem;
import com.quavovo.hsing.model.RedEnvelopeItem;
import com.quavovo.hsing.model.StarRanking;
import com.quavovo.hsing.utils.http.HttpUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedEnvelopeManager {
    private Context context;
    /**
     * Created on the first addListener call; null means no listeners yet, and every notify path
     * checks for it.
     */
    private ArrayList<RedEnvelopeListener> listeners = null;
    private static RedEnvelopeManager redEnvelopeManager = null;

    private RedEnvelopeManager() {
        context = HSingApplication.getInstance();
    }

    /**
     * Double-checked lazy singleton, the same pattern the other managers use.
     */
    public static RedEnvelopeManager getInstance() {
        if (redEnvelopeManager == null) {
            synchronized (RedEnvelopeManager.class) {
                if (redEnvelopeManager == null) {
                    redEnvelopeManager = new RedEnvelopeManager();
                }
            }
        }
        return redEnvelopeManager;
    }

    public void addListener(RedEnvelopeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // No duplicate check here: a listener added twice is notified twice.
        listeners.add(listener);
    }

    public void removeListener(RedEnvelopeListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * One shared callback for all requests; it only forwards to dispatchResponse.
     */
    private ResponseDispatcher responseDispatcher = new ResponseDispatcher();

    // The flag is the request code passed along with each request
    public void dispatchResponse(int status, String response, int flag, Object tag) {
        // Unknown flags are ignored. Detail and open results are dropped on a non-200 status,
        // while the ranking handlers receive every status so they can post a failure event.
        switch (flag) {
            case 10000:
                if (status == 200) {
                    notifyRedEnvelopeDetail(response);
                }
                break;
            case 10004:
                if (status == 200) {
                    notifyRedEnvelopeResult(response);
                }
                break;
            case 10002:
                handleStarRoomRank(status, response, tag);
                break;
            case 10003:
                handleStarUserRank(status, response, tag);
                break;
        }
    }

    private class ResponseDispatcher implements HttpUtils.ResultCallback {
        @Override
        public void onResult(int status, String response, int flag, Object tag) {
            dispatchResponse(status, response, flag, tag);
        }
    }

    /**
     * openUrl is used as the whole request URL with no params; the result comes back under flag
     * 10004.
     */
    public void openRedEnvelope(String openUrl) {
        HttpUtils.request(openUrl, "openRedEnvelope", HttpUtils.HttpMethod.GET,
                null, responseDispatcher, 10004, null);
    }

    /**
     * The result comes back under flag 10000 and reaches listeners through
     * notifyRedEnvelopeDetail.
     */
    public void fetchGmOpenDetail(String gmId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GM.GetGMOpenDetail");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("gmid", gmId);
        HttpUtils.request(ApiConfig.webIndexUrl, "GM.GetGMOpenDetail",
                HttpUtils.HttpMethod.GET,
                params,
                responseDispatcher, 10000, null);

    }

    /**
     * peroid is sent as "type" and is also passed as the tag, so the 6609 event carries it back.
     */
    public void fetchStarRank(int peroid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GM.StarRank");
        params.put("type", peroid);
        HttpUtils.request(ApiConfig.webIndexUrl, "GM.StarRank",
                HttpUtils.HttpMethod.GET,
                params,
                responseDispatcher, 10002, peroid);
    }

    /**
     * period travels both as "type" and as the tag of the resulting 6610 event; roomId is sent as
     * "rid".
     */
    public void fetchStarContribRank(int period, int roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GM.StarContriRank");
        params.put("rid", roomId);
        params.put("type", period);
        HttpUtils.request(ApiConfig.webIndexUrl, "GM.StarContriRank",
                HttpUtils.HttpMethod.GET,
                params,
                responseDispatcher, 10003, period);
    }

    /**
     * A non-empty error string in response_status reports failure with zero coins; otherwise
     * listeners get success with the coin count from response_data. Any exception from parsing or
     * from a listener is caught and logged, and the listeners after a throwing one are skipped.
     */
    private void notifyRedEnvelopeResult(String response) {
        try {
            Gson gson = new Gson();
            RedEnvelopeItem redEnvelopItem = gson.fromJson(response, RedEnvelopeItem.class);
            if (redEnvelopItem.getResponse_status().getError() != null
                    && !"".equals(redEnvelopItem.getResponse_status().getError())) {
                if (listeners != null) {
                    for (RedEnvelopeListener listener : listeners) {
                        listener.onRedEnvelopeOpened(false, 0,
                                redEnvelopItem.getResponse_status().getError());
                    }
                }
            } else {
                if (listeners != null) {
                    for (RedEnvelopeListener listener : listeners) {
                        listener.onRedEnvelopeOpened(true, redEnvelopItem.getResponse_data().getCoin(), null);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logVerbose(RedEnvelopeManager.class.getName(), "转换错误");
            e.printStackTrace();
        }
    }

    /**
     * A non-empty error string goes to onError; otherwise the whole parsed item goes to
     * onRedEnvelopeDetail. Exceptions are caught and logged, as for open results.
     */
    private void notifyRedEnvelopeDetail(String response) {
        try {
            Gson gson = new Gson();
            RedEnvelopeDetailItem rcveDetailItemObj = gson.fromJson(response,
                    RedEnvelopeDetailItem.class);
            if (rcveDetailItemObj.getResponse_status().getError() != null
                    && !"".equals(rcveDetailItemObj.getResponse_status().getError())) {
                if (rcveDetailItemObj.getResponse_status() != null) {
                    if (listeners != null) {
                        for (RedEnvelopeListener listener : listeners) {
                            listener.onError(rcveDetailItemObj.getResponse_status().getError());
                        }
                    }
                }
            } else {
                if (listeners != null) {
                    for (RedEnvelopeListener listener : listeners) {
                        listener.onRedEnvelopeDetail(rcveDetailItemObj);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logVerbose(RedEnvelopeManager.class.getName(), "转换错误");
            e.printStackTrace();
        }
    }

    /**
     * Posts event 6610 exactly once per response. It is marked failed on a non-200 status
     * or a parse exception, and success with a possibly empty list otherwise. code and
     * text are set before the success check, so they are also present when the server reports a
     * failure.
     */
    private void handleStarUserRank(int status, String response, Object tag) {
        EventBus.EventMessage message = new EventBus.EventMessage(6610);
        message.tag = tag;
        if (status == HTTP_OK) {
            try {
                JSONObject jObj = new JSONObject(response);
                int code = JsonResponseUtil.getCode(jObj);
                String msg = JsonResponseUtil.getMessage(jObj);
                message.code = code;
                message.text = msg;
                if (JsonResponseUtil.isSuccess(jObj)) {
                    message.success = true;

                    JSONArray dataArray = JsonResponseUtil.getDataArray(jObj);
                    ArrayList<StarRanking> list = new ArrayList<>();
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            // An element that fails to parse throws inside the try, so the message
                            // ends with both success and failed set to true.
                            list.add(StarRanking.parseUserFromJson(dataArray.getJSONObject(i)));
                        }
                    }
                    message.data = list;
                }
            } catch (Exception e) {
                message.failed = true;
                e.printStackTrace();
            }
        } else {
            message.failed = true;
        }
        EventBus.getInstance().post(message);
    }

    /**
     * Same flow as handleStarUserRank, but it posts event 6609 and parses room rankings. The
     * message is marked failed on a non-200 status or an exception, marked success with a possibly
     * empty list when isSuccess holds, and carries code and text whenever the body parses.
     */
    private void handleStarRoomRank(int status, String response, Object tag) {
        EventBus.EventMessage message = new EventBus.EventMessage(6609);
        message.tag = tag;
        if (status == HTTP_OK) {
            try {
                JSONObject jObj = new JSONObject(response);
                int code = JsonResponseUtil.getCode(jObj);
                String msg = JsonResponseUtil.getMessage(jObj);
                message.code = code;
                message.text = msg;
                if (JsonResponseUtil.isSuccess(jObj)) {
                    message.success = true;

                    JSONArray dataArray = JsonResponseUtil.getDataArray(jObj);
                    ArrayList<StarRanking> list = new ArrayList<>();
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            list.add(StarRanking.parseRoomFromJson(dataArray.getJSONObject(i)));
                        }
                    }
                    message.data = list;
                }
            } catch (Exception e) {
                message.failed = true;
                e.printStackTrace();
            }
        } else {
            message.failed = true;
        }
        EventBus.getInstance().post(message);
    }

    /**
     * onError is used only for detail failures; failures to open arrive through
     * onRedEnvelopeOpened with success false and zero coins.
     */
    public interface RedEnvelopeListener {
        void onError(String errorMsg);

        void onRedEnvelopeOpened(boolean success, int coins, String errorMsg);

        void onRedEnvelopeDetail(RedEnvelopeDetailItem redEnvelopeDetailItem);
    }
}
