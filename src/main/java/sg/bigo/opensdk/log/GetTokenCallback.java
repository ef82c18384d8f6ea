/*
 * Handles the reply to the token request that TraceLogUploader.uploadXlog sends, then starts the
 * file upload. It reports the token event first. With a non-empty token, it builds upload
 * parameters: a file filter that keeps only files named with the requested dates, and an
 * UploadCallback listener that finishes the attempt. Without a token, it clears the uploader's
 * in-progress flag itself, because no later step would.
 */
package sg.bigo.opensdk.log;

import android.os.Looper;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

import common.util.stat.report.DeviceInfo2;

import sdk.core.base.http.HttpResult;
import sdk.core.base.log.RtmConfig;
import r.a.b.g.result.GetTokenResult;
import sdk.core.base.net.util.NetworkEnv;
import sdk.core.base.utils.DeviceUtils;
import sdk.core.logging.Logger;
import sdk.core.xlog.upload.UploadTask;
import sdk.core.xlog.upload.XlogUploadClient;
import sdk.core.xlog.upload.thread.UploadThreads;

import sg.bigo.opensdk.api.IUpLoadLogCallBack;

public final class GetTokenCallback extends Lambda implements Function1 {
  public final IUpLoadLogCallBack callBack;
  public final List dates;
  public final int uploadType;
  public final TraceLogUploader uploader;


  @Override
  public Object invoke(Object httpResult) {
    String dataStr = null;
    HttpResult result = (HttpResult) httpResult;
    if (result != null) {
      JSONObject json = result.data;
      dataStr = json != null ? json.optString("data") : null; // 取得是String对象
    }

    GetTokenResult getTokenResult = new GetTokenResult(dataStr);
    // The event carries the response code, or 64500 when no response arrived. Upload type 1 is
    // reported as 1 and any other type as 2.
    DeviceInfo2.reportXlogEvent(uploader.avContext, (byte) 2, uploadType == 1 ? (byte) 1 : (byte) 2, result != null ? result.code : 64500);

    String bfsToken = getTokenResult.bfsToken;
    // A missing or empty token ends the attempt with completion code 2. Resetting the flag lets
    // the next uploadXlog call pass its compareAndSet.
    if (bfsToken == null || bfsToken.length() == 0) {
      Logger.warn(TraceLogUploader.TAG, "getBfsToKen failed, can not uplodad xlog");
      uploader.getUploadingFlag().set(false);
      if (callBack != null) {
        callBack.onCompletion(2);
      }
    } else {
      Logger.info(TraceLogUploader.TAG, "getBfsToKen success, start uploadXlog, dates : " + dates);
      int saveDay = getTokenResult.saveDay;
      XlogUploadClient.Params params = new XlogUploadClient.Params();
      params.token = getTokenResult.bfsToken;
      params.fileFilter = new TraceLogUploader.DateFileFilter(dates);
      // saveDay from the token reply travels with the listener so that the success path can
      // compute an expiry date from it.
      params.listener = new UploadCallback(this, saveDay);
      params.deviceId = DeviceUtils.getDeviceId(NetworkEnv.context);
      XLogConfig config = RtmConfig.getXLogConfig();
      String bfsUrl;
      if (config.isChina) {
        bfsUrl = config.xlogBfsCnUrl;
      } else {
        bfsUrl = config.xlogBfsUrl;
      }

      // params.url is assigned only when the URL for the configured region is non-empty; otherwise
      // it is left unassigned here.
      if (bfsUrl != null && bfsUrl.length() != 0) {
        XLogConfig currentConfig = RtmConfig.getXLogConfig();
        params.url = currentConfig.isChina ? currentConfig.xlogBfsCnUrl : currentConfig.xlogBfsUrl;
      }

      // 主线程上交给上传线程池执行
      if (Looper.getMainLooper() == Looper.myLooper()) {
        UploadTask task = new UploadTask(params);
        UploadThreads.executor.execute(task);
      } else {
        // Off the main thread, the fields of params go straight to XlogUploadClient.upload on the
        // current thread instead of being queued as a task.
        XlogUploadClient.upload(params.listener, params.deviceId, params.clientVersion, params.extra, params.url, params.token, params.fileFilter);
      }
    }

    return Unit.INSTANCE;
  }

  public GetTokenCallback(TraceLogUploader uploader, int uploadType, IUpLoadLogCallBack callBack, List dates) {
    super(1);
    this.uploader = uploader;
    this.uploadType = uploadType;
    this.callBack = callBack;
    this.dates = dates;
  }
}
