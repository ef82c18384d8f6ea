/*
 * Polls a server for log upload tasks and uploads log files filtered by date. startQueryLoop
 * schedules uploadLoopRunnable on the HTTP handler. Each run calls queryUploadXlog, which sends a
 * FindTaskRequest answered by callBack, and then reposts itself after queryInterval. When callBack
 * finds exactly one pending task, it builds the list of days and calls uploadXlog, which is also
 * the entry point for uploads requested with a callback. The shared uploadingFlag stops a second
 * upload from starting while one is in progress; GetTokenCallback and UploadCallback clear it when
 * an attempt ends.
 */
package sg.bigo.opensdk.log;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

import common.util.stat.report.DeviceInfo2;

import sdk.core.base.http.HttpResult;
import sdk.core.base.http.HttpThreadHolder;
import sdk.core.base.log.ILogUploader;
import sdk.core.base.log.RtmConfig;
import net.jalvovia.FindTaskRequest;
import net.jalvovia.GetBfsTokenRequest;
import r.a.b.g.result.UploadFileParams;
import sdk.core.base.net.util.NetworkUtil;
import sdk.core.logging.Logger;
import sdk.core.logging.SdkLog;

import sg.bigo.opensdk.api.IUpLoadLogCallBack;
import sg.bigo.opensdk.api.impl.AVContext;
import sg.bigo.opensdk.api.impl.Constants;
import sg.bigo.opensdk.utils.Log;

/**
 * description：查询和上传trace日志的类，内部有轮询查询逻辑
 * <p>
 */
public final class TraceLogUploader implements ILogUploader {
    public static final String TAG = Constants.getLogTag("TraceLog_Uploader");

    public final AVContext        avContext;
    /**
     * Must be true for the query loop and for automatic queries to run; uploadXlog does not
     * consult it.
     */
    public boolean enableAutoUploadXlog;
    /**
     * Wall-clock millis when the last FindTaskRequest was sent. It is 0 until the first query,
     * which makes startQueryLoop post at once.
     */
    public long           lastQueryTime;

    /**
     * Created on first access. uploadXlog's compareAndSet sets it to true, and whichever callback
     * ends the attempt sets it back to false.
     */
    public final Lazy<AtomicBoolean> uploadingFlag = LazyKt.lazy(new Function0<AtomicBoolean>() {
        @Override
        public final AtomicBoolean invoke() {
            return new AtomicBoolean(false);
        }
    });

    public TraceLogUploader(AVContext avContext) {
        this.avContext = avContext;
    }

    public void startQueryLoop() {
        if (!RtmConfig.getXLogConfig().xlogEnabled) {
            Logger.info(TAG, "startQueryWeatherUploadLoop but xlog enable is false, so return");
            return;
        }

        // With automatic upload off, any pending loop run is removed, so the polling chain stops
        // here.
        if (!enableAutoUploadXlog) {
            Logger.info(TAG, "startQueryWeatherUploadLoop but xlog query loop enable is false, so return");
            SdkLog.info(TAG, "stopQueryWeatherUploadLoop");
            HttpThreadHolder.getHandler().removeCallbacks(getUploadLoopRunnable());
            return;
        }

        // Removing before posting keeps repeated calls from queuing several loop runs on the
        // handler at the same time.
        HttpThreadHolder.getHandler().removeCallbacks(getUploadLoopRunnable());
        long time = System.currentTimeMillis() - lastQueryTime;
        Logger.info(TAG, "startQueryWeatherUploadLoop, It's " + time / 1000 + "s " +
                "since the last query, queryWhetherUploadXlogInterval : " +
                RtmConfig.getXLogConfig().queryInterval / 1000 + "s");

        // Example: with a one-hour interval and a query 1000 s ago, the next run waits 2600 s. If
        // the elapsed time is negative, as after the clock moves back, or at least one interval,
        // the run is posted at once.
        if (time < RtmConfig.getXLogConfig().queryInterval && time >= 0) {
            HttpThreadHolder.getHandler().postDelayed(getUploadLoopRunnable(),
                    RtmConfig.getXLogConfig().queryInterval - time);
        } else {
            HttpThreadHolder.getHandler().post(getUploadLoopRunnable());
        }
    }

    /**
     * Runs on the calling thread, and the reply goes to callBack. lastQueryTime is stamped after
     * sending, so it marks the request time, not the reply time.
     */
    public void queryUploadXlog() {
        SdkLog.debug(TAG, "queryWhetherUploadXlog");
        if (!enableAutoUploadXlog) {
            Logger.info(TAG, "queryWhetherUploadXlog but enableAutoUploadXlog is false, so return");
            return;
        }

        if (!RtmConfig.getXLogConfig().xlogEnabled) {
            Logger.info(TAG, "queryWhetherUploadXlog but log enable is false, so return");
            return;
        }

        String appId = avContext.getDeveloperInfo().getAppIdStr();
        new FindTaskRequest(appId, callBack).sendRequest();
        lastQueryTime = System.currentTimeMillis();
    }

    /**
     * The gate checks run in this order, and each ends the call with a completion code: 6 when
     * logging is disabled, 1 without a network, 5 when an upload is already in flight.
     * upLoadLogCallBack may be null, as it is for automatic uploads.
     */
    public final void uploadXlog(IUpLoadLogCallBack upLoadLogCallBack, List<String> list, int uploadType) {
        try {
            if (!RtmConfig.getXLogConfig().xlogEnabled) {
                Logger.info(TAG, "uploadXlog but log enable is false, so return");
                if (upLoadLogCallBack != null) {
                    upLoadLogCallBack.onCompletion(6);
                }
                return;
            }

            if (!NetworkUtil.isNetworkAvailable()) {

                SdkLog.debug(TAG, "uploadXlog but network is unAvailable, so return");
                if (upLoadLogCallBack != null) {
                    upLoadLogCallBack.onCompletion(1);
                }
                return;
            }

            // compareAndSet checks and claims the flag in one atomic step, so two concurrent
            // callers cannot both get past this point.
            if (!getUploadingFlag().compareAndSet(false, true)) {
                SdkLog.debug(TAG, "uploadXlog is processing, return");
                if (upLoadLogCallBack != null) {
                    upLoadLogCallBack.onCompletion(5);
                }
                return;
            }

            Logger.info(TAG, "upload xlog, start getBfsToKen");
            String appId = avContext.getDeveloperInfo().getAppIdStr();
            // From here the flag stays true until GetTokenCallback or UploadCallback resets it at
            // the end of the attempt.
            new GetBfsTokenRequest(appId, new GetTokenCallback(this, uploadType, upLoadLogCallBack, list)).sendRequest();
        } catch (Exception e1) {
            Logger.error(TAG, "uploadXlog error", e1);
        }
    }

    public final AtomicBoolean getUploadingFlag() {
        return uploadingFlag.getValue();
    }

    public final Runnable getUploadLoopRunnable() {
        return uploadLoopRunnable.getValue();
    }

    /**
     * Handles the FindTaskRequest reply. It reports the query event with the response code, or
     * 64500 when there is no response. It goes further only for a successful reply whose data
     * field parses to a task count of exactly 1; any other count ends quietly after logging.
     */
    public final Function1<HttpResult, Unit> callBack = new Function1<HttpResult, Unit>() {

        @Override
        public Unit invoke(HttpResult httpResult) {
            DeviceInfo2.reportXlogEvent(avContext, (byte)1, (byte)1, httpResult != null ? httpResult.code : 64500);
            // 查询成功且存在上传任务时，上传xlog
            HttpResult result = httpResult != null && httpResult.isSuccess() ? httpResult : null;
            if (result != null) {
                Logger.info(TAG, "query response : " + httpResult);
                JSONObject data = result.data;

                String dataStr = data != null ? data.optString("data") : null;// string对象
                if (dataStr != null) {
                    UploadFileParams taskInfo = new UploadFileParams(dataStr);
                    boolean hasTaskCount = taskInfo.taskCount == 1;

                    if (hasTaskCount) {
                        Logger.info(TAG, "exist upload xlog task, before uploadXlog ");
                        List<String> dates;
                        // Builds one "yyyyMMdd" string per day from startTime, stepping a day at a
                        // time while not after the day of endTime, in the device time zone. A start at 10:00
                        // on the 7th and an end at 12:00 on the 9th give the 7th, 8th and 9th. A
                        // start after the end gives an empty list, which matches no file. An
                        // exception keeps the days added so far.
                        if (taskInfo.taskInfo != null) {
                            long startTime = taskInfo.taskInfo.startTime;
                            long endTime = taskInfo.taskInfo.endTime;
                            ArrayList<String> dateList = new ArrayList<>();
                            dates = dateList;
                            try {
                                Date dStart = new Date();
                                dStart.setTime(startTime);
                                Date dEnd = new Date();
                                dEnd.setTime(endTime);
                                // Date format "20190107"
                                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                                Calendar cal;
                                for (Date date = dStart; !dStart.after(dEnd) && (!date.after(dEnd) || format.format(date).equals(format.format(dEnd))); date = cal.getTime()) {
                                    cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    String formatDate = format.format(cal.getTime());
                                    dateList.add(formatDate);
                                    cal.add(Calendar.DAY_OF_MONTH, 1);
                                    Log.i("TraceLogUtils", "list : " + dates);
                                }
                            } catch (Exception e1) {
                                Log.e("TraceLogUtils", "getXlogDates error", e1);
                            }
                        } else {
                            // Without task details, the upload covers the list returned by
                            // DeviceInfo2.getRecentDates(3).
                            List<String> defaultDates = DeviceInfo2.getRecentDates(3);
                            dates = defaultDates;
                        }

                        // Automatic uploads pass no callback and upload type 1, which the xlog
                        // events then report as 1.
                        uploadXlog(null, dates, 1);
                    } else {
                        Logger.info(TAG, "not exist upload xlog task");
                    }
                }
            }
            return Unit.INSTANCE;
        }
    };

    /**
     * Each run queries once and reposts itself after queryInterval. The interval is read fresh on
     * every cycle, so a changed config applies to the next delay. Once either flag is false, the
     * run does nothing and the chain ends.
     */
    public final Lazy<Runnable> uploadLoopRunnable = LazyKt.lazy(new Function0<Runnable>() {
        @Override
        public final Runnable invoke() {
            return new Runnable() {
                @Override
                public final void run() {
                    if (enableAutoUploadXlog && RtmConfig.getXLogConfig().xlogEnabled) {
                        queryUploadXlog();
                        HttpThreadHolder.getHandler().postDelayed(getUploadLoopRunnable(), RtmConfig.getXLogConfig().queryInterval);
                    }
                }
            };
        }
    });

    // 只接受文件名包含任一指定日期的xlog文件
    public static final class DateFileFilter implements FileFilter {
        public final List<String> dates;

        /**
         * The match is a case-sensitive substring test of the file name against each date,
         * stopping at the first hit. A null file, an empty name or an empty date list is rejected.
         */
        @Override
        public boolean accept(File file) {
            if (file != null) {
                String name = file.getName();
                if (name != null && name.length() > 0) {
                    Iterator<String> iterator = dates.iterator();
                    while (iterator.hasNext()) {
                        if (kotlin.text.StringsKt.contains(name, iterator.next(), false)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        public DateFileFilter(List<String> dates) {
            this.dates = dates;
        }
    }
}
