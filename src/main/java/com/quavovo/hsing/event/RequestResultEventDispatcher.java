/*
 * Handles request-result JSON for sent messages using the data manager supplied by ProtoInterface.
 * It maps the request id to a local message id, stores a success or failure state for that
 * message, and notifies the data manager. It then reports the outcome. A reason of 0 counts as
 * success, and any other value is a failure whose code goes into the report.
 */
package com.quavovo.hsing.event;

import JNI.pack.ProtoInterface;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.IMMessageManager;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultEventDispatcher {

    private static RequestResultEventDispatcher INSTANCE = new RequestResultEventDispatcher();

    private RequestResultEventDispatcher() {
    }

    public static RequestResultEventDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the local message id, or 0 when there is no data manager or the sent id is unknown.
     * The sent-id mapping is removed on first use, so a second result for the same request returns
     * 0 and is ignored by onRequestResult.
     */
    public long updateRequestState(int sentId,boolean success){
        IMEventDispatcher dataManager = ProtoInterface.getInstance().getDataManager();
        if (dataManager!=null) {
            long localId = dataManager.getLocalMessageId(sentId);
            if(localId!=0){
                dataManager.removeFriendSentId(sentId);
                int state;
                if (success) {
                    // State 3 is stored for success and 6 for failure.
                    state = 3;
                }else {
                    state = 6;
                }

                LogUtil.logVerbose("RequestResultEventDispatcher","update "+localId+","+state);
                // The local id, narrowed to int, and the new state are passed to
                // IMMessageManager.getUnreadCount.
                new IMMessageManager(HSingApplication.getInstance()).getUnreadCount((int)localId,state);
                return localId;
            }
        }
        return 0;
    }

    public void onRequestResult(JSONObject json) {
        try {
            LogUtil.logVerbose("RequestResult",json.toString());
            int sentId = json.getInt("request_id");
            int result = json.getInt("reason");
            LogUtil.logWarn("IMEventDd","response sentid="+sentId);
            // For example, a reason of 0 gives state 3 and the success report. A reason of 5 gives
            // state 6 and the failure string followed by 5.
            boolean success = result==0;
            long id = updateRequestState(sentId,success);
            // Only results whose request id mapped to a local message are notified and reported.
            if(id!=0){
                IMEventDispatcher dataManager = ProtoInterface.getInstance().getDataManager();
                if (dataManager!=null) {
                    dataManager.notifyGroupChanged(success,id,result);
                }
                if (success) {
                    ReportUtil.reportIm(ResourceHelper.getInstance().getString(R.string.send_success));
                }else {
                    ReportUtil.reportIm(ResourceHelper.getInstance().getString(R.string.send_fail)+result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
