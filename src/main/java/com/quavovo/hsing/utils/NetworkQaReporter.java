/*
 * Collects two streams of room network samples, per-user quality samples and tx/rx counters, and
 * batches each into a JSON report sent through ReportUtil.sendLog. Each stream has its own start
 * time, set by the first sample after a send. The first sample that arrives 60000 ms or more after
 * that start triggers the send. The report carries the items, start time, user count and mic
 * count, and a new batch begins. reset clears both batches and refreshes rid and uid in the
 * reusable report objects.
 */
package com.quavovo.hsing.utils;

import JNI.pack.RoomRouter;

import com.quavovo.hsing.HSingApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkQaReporter {
    /**
     * The report objects are reused across sends. The rid and uid written by reset stay in them,
     * and each send overwrites the other keys.
     */
    private JSONObject txRxReport = new JSONObject();
    private JSONArray txRxItems = new JSONArray();
    private JSONObject qaReport = new JSONObject();
    private JSONArray qaItems = new JSONArray();
    /**
     * -1 means no window is open, and the next sample stores the current time.
     */
    private long txRxStart = -1;
    private long qaStart = -1;

    public void reset() {
        txRxItems = new JSONArray();
        qaItems = new JSONArray();
        // With no current room the item arrays are still cleared, but rid and uid keep their
        // earlier values.
        if (KRoomHandler.getInstance().getCurrentRoom() == null) {
            return;
        }

        try {
            txRxReport.put("rid", KRoomHandler.getInstance().getCurrentRoom().getRid());
            txRxReport.put("uid", HSingApplication.getInstance().getUid());

            qaReport.put("rid", KRoomHandler.getInstance().getCurrentRoom().getRid());
            qaReport.put("uid", HSingApplication.getInstance().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void recordQaSample(int uid, int pft, short delay, short lost) {
        try {
            if (qaStart == -1) {
                qaStart = System.currentTimeMillis();
            }

            JSONObject item = new JSONObject();
            item.put("uid", uid);
            item.put("lost", lost);
            item.put("delay", delay);
            item.put("qa", pft);
            qaItems.put(item);

            // send the collected samples once a minute
            if (System.currentTimeMillis() - qaStart >= 60000) {
                // The window is checked only when a sample arrives, so a quiet stream holds its
                // batch until the next sample. The sample that triggers the send is included in
                // it.
                qaReport.put("qa", qaItems);
                qaReport.put("ts", qaStart);
                qaReport.put("usernum", RoomRouter.getUserNum());
                if (KRoomHandler.getInstance().isMultiMic()) {
                    // micnum is one plus the mic users. In multi-mic mode 3 mic users give 4;
                    // otherwise it is 2 with a mic user and 1 without.
                    qaReport.put("micnum", 1 + KRoomHandler.getInstance().getMicUsers().size());
                } else {
                    qaReport.put("micnum", 1 + (KRoomHandler.getInstance().getMicUser() != null ? 1 : 0));
                }

                qaStart = -1;
                ReportUtil.sendLog("radio_v_qa", qaReport.toString());
                qaItems = new JSONArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void recordTxRx(int tx, int rx) {
        try {
            if (txRxStart == -1) {
                txRxStart = System.currentTimeMillis();
            }

            JSONObject item = new JSONObject();
            item.put("rx", rx);
            item.put("tx", tx);
            txRxItems.put(item);

            // send the collected samples once a minute
            if (System.currentTimeMillis() - txRxStart >= 60000) {
                // The tx/rx items also go under the 'qa' key, but this report is logged as
                // 'radio_qa' rather than 'radio_v_qa'.
                txRxReport.put("qa", txRxItems);
                txRxReport.put("ts", txRxStart);
                txRxReport.put("usernum", RoomRouter.getUserNum());
                if (KRoomHandler.getInstance().isMultiMic()) {
                    txRxReport.put("micnum", 1 + KRoomHandler.getInstance().getMicUsers().size());
                } else {
                    txRxReport.put("micnum", 1 + (KRoomHandler.getInstance().getMicUser() != null ? 1 : 0));
                }

                txRxStart = -1;
                ReportUtil.sendLog("radio_qa", txRxReport.toString());
                txRxItems = new JSONArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
