/*
 * Receives the outcome of the log file upload started by GetTokenCallback and finishes the
 * attempt. On failure, on an empty result string, or on a result without a URL, it reports a
 * completion code and clears the uploader's in-progress flag. When a URL is present, it sends a
 * ReportXlogFileRequest carrying the URL and an expiry date; the reply to that request gives the
 * final completion code and clears the flag.
 */
package sg.bigo.opensdk.log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import common.util.stat.report.DeviceInfo2;

import sdk.core.base.http.HttpResult;
import net.jalvovia.ReportXlogEntry;
import net.jalvovia.ReportXlogFileRequest;
import r.a.b.g.result.XlogUploadResult;
import sdk.core.logging.Logger;
import sdk.core.xlog.upload.XlogUploadClient;

import sg.bigo.opensdk.api.IUpLoadLogCallBack;

public final class UploadCallback implements XlogUploadClient.Listener {
  public final GetTokenCallback task;
  public final int saveDay;


  @Override
  public void onUploadFailure(int code, String message, Throwable error) {
    Logger.warn(TraceLogUploader.TAG, "uploadXlog onUploadFailure p0 : " + code + ", p1 : " + message + ", p2 : " + error);
    if (task.callBack != null) {
      task.callBack.onCompletion(3);
    }

    task.uploader.getUploadingFlag().set(false);
    DeviceInfo2.reportXlogEvent(task.uploader.avContext, (byte) 3, task.uploadType != 1 ? (byte) 2 : (byte) 1, code);
  }

  @Override
  public void onUploadSuccess(int code, String result) {
    GetTokenCallback tokenTask = task;
    TraceLogUploader uploader = tokenTask.uploader;
    IUpLoadLogCallBack callBack = tokenTask.callBack;
    int expire = saveDay;
    int uploadType = tokenTask.uploadType;

    try {
      Logger.info(TraceLogUploader.TAG, "uploadXlog onUploadSuccess p0 : " + code + ", p1 : " + result + ", saveDay : " + expire);
      DeviceInfo2.reportXlogEvent(uploader.avContext, (byte) 3, uploadType == 1 ? (byte) 1 : (byte) 2, code);
      // A null or empty result string counts as failure and ends with code 3, even though the
      // upload client reported success.
      boolean emptyResult = result == null || result.length() == 0;

      if (emptyResult) {
        Logger.warn(TraceLogUploader.TAG, "uploadXlog success but xlog sdk not return result json, so fail");
        uploader.getUploadingFlag().set(false);
        if (callBack != null) {
          callBack.onCompletion(3);
        }
      } else {
        XlogUploadResult uploadResult = new XlogUploadResult(result);
        Calendar expireCalendar = Calendar.getInstance();
        // Calendar is lenient by default, so a day of the year past the year's end rolls into the
        // next year. For example, day 360 plus a saveDay of 7 gives day 2 of the following year in
        // a 365-day year.
        expireCalendar.set(Calendar.DAY_OF_YEAR, expireCalendar.get(Calendar.DAY_OF_YEAR) + expire);
        String formatDate = new SimpleDateFormat("yyyy-MM-dd").format(expireCalendar.getTime());
        uploadResult.expire = formatDate;
        // An empty URL in the parsed result ends the attempt with code 4, which differs from the
        // code 3 used for an empty result string.
        boolean hasUrl = uploadResult.url.length() > 0;

        if (hasUrl) {
          Logger.info(TraceLogUploader.TAG, "uploadXlog success, start report xlog to web");
          String appId = uploader.avContext.getDeveloperInfo().getAppIdStr();
          final TraceLogUploader uploader1 = uploader;
          final IUpLoadLogCallBack callBack1 = callBack;
          final int uploadType1 = uploadType;
          Function1 reportCallback = new Function1() {
            @Override
            public Object invoke(Object value) {
              HttpResult it = (HttpResult) value;
              DeviceInfo2.reportXlogEvent(uploader1.avContext, (byte) 4, uploadType1 != 1 ? (byte) 2 : (byte) 1, it != null ? it.code : 64500);
              Logger.debug(TraceLogUploader.TAG, "finish report xlog, result : " + it);
              // A missing reply counts as failure: completion 0 on success, 4 otherwise. The flag
              // is cleared only after the callback has run.
              boolean success = it != null ? it.isSuccess() : false;
              if (callBack1 != null) {
                callBack1.onCompletion(success ? 0 : 4);
              }

              uploader1.getUploadingFlag().set(false);
              return Unit.INSTANCE;
            }
          };
          ReportXlogEntry entry = new ReportXlogEntry(appId, uploadResult.url, uploadResult.expire, uploadResult.sizeSeconds, uploadType, reportCallback);
          new ReportXlogFileRequest(entry).sendRequest();
        } else {
          Logger.warn(TraceLogUploader.TAG, "uploadXlog success but xlog sdk return invalid json, so fail");
          if (callBack != null) {
            callBack.onCompletion(4);
          }

          uploader.getUploadingFlag().set(false);
        }
      }
    } catch (Exception e) {
      Logger.error(TraceLogUploader.TAG, "onUploadSuccess error", e);
    }

  }

  public UploadCallback(GetTokenCallback task, int saveDay) {
    this.task = task;
    this.saveDay = saveDay;
  }
}
