/*
 * Parses a task response: it reads taskcount and, only when that equals 1, builds a TaskInfo from
 * the taskinfo value, with its start and end times kept in milliseconds. Parse failures are logged
 * and leave the defaults, so taskInfo stays null whenever the count is not 1 or parsing stopped
 * early.
 */
package r.a.b.g.result;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import sdk.rtc.log.LogUtils;

import sg.bigo.opensdk.api.impl.Constants;

public final class UploadFileParams {
    public static final String TAG = Constants.getLogTag("TraceLog_FileParams");
    public final String rawData;
    public int taskCount = 0;
    public TaskInfo taskInfo;

    public UploadFileParams(String data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.rawData = data;
        try {
            JSONObject jsonObject = new JSONObject(this.rawData);
            this.taskCount = jsonObject.optInt("taskcount");
            if (isSingleTask()) {
                // optString returns the taskinfo value as JSON text even when it is a nested
                // object, so TaskInfo parses it a second time.
                this.taskInfo = new TaskInfo(jsonObject.optString("taskinfo"));
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "UploadFileParams parse error,", e);
        }
    }

    public static final class TaskInfo {
        public long endTime = 0;
        public long startTime = 0;

        public TaskInfo(String data) {
            if (data != null) {
                try {
                    // Empty text skips parsing and leaves both times at 0.
                    String nonEmptyData = (data.length() > 0 ? 1 : 0) != 0 ? data : null;
                    if (nonEmptyData != null) {
                        JSONObject jsonObject = new JSONObject(nonEmptyData);
                        jsonObject.optString("taskid");
                        jsonObject.optString("sendtime");
                        jsonObject.optString("appidstr");
                        jsonObject.optString("uuid");
                        // seconds to milliseconds
                        this.startTime = jsonObject.optLong("starttime") * 1000;
                        // A missing endtime gives 0; e.g. an endtime of 90 becomes 90000.
                        this.endTime = jsonObject.optLong("endtime") * 1000;
                        jsonObject.optString("handler");
                    }
                } catch (Exception e) {
                    LogUtils.error(UploadFileParams.getTag(), "TaskInfo parse error,", e);
                }
            }
        }
    }

    public static final String getTag() {
        return TAG;
    }

    public final boolean isSingleTask() {
        // True only for a count of exactly 1; a missing taskcount reads as 0.
        return this.taskCount == 1;
    }
}
