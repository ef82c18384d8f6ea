/*
 * Holds log upload settings. It starts from defaults (a one-hour query interval, a seven-day
 * keep-alive, logging on, empty upload URLs) and overrides them from a JSON string. isChina is
 * fixed at construction and decides which URL of each regional pair applies. parseConfig can be
 * called again later. Each call with valid JSON replaces the URL fields and the enable flag, while
 * the interval and keep-alive change only for positive values.
 */
package sg.bigo.opensdk.log;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

import sdk.core.base.log.LocalXLogUrl;
import sdk.core.base.log.RtmConfig;
import sdk.core.logging.Logger;

import sg.bigo.opensdk.utils.Log;

public final class XLogConfig {

  /**
   * Fixed for the life of the instance; it picks between the cn and the other URL here, in
   * RemoteUrl and in GetTokenCallback.
   */
  public final boolean isChina;

  public String statHttpUrl;
  /**
   * The query interval of uploading xlog in milliseconds, one hour by default, set by the xlog_query_interval field in config
   */
  public long queryInterval;

  /**
   * Empty until a parsed config supplies xlog_bfs_url. GetTokenCallback sets no upload URL while
   * the value for its region is empty.
   */
  public String xlogBfsUrl;

  public String xlogBfsCnUrl;

  /**
   * xlog生存时间(秒)
   */
  public long keepAliveTime;

  /**
   * 是否开启xlog
   */
  public boolean xlogEnabled;

  public LocalXLogUrl   localUrl;
  /**
   * Null until a non-empty config string has been parsed.
   */
  public  RemoteUrl remoteUrl;

  @Override
  public String toString() {
    return "XLogSetting" + "[" +
        "isChina : " + isChina + ", " +
        "remoteXLogUrl : " + remoteUrl + ", " +
        "loaclXLogUrl : " + localUrl + ", " +
        "xlogBfsUrl : " + xlogBfsUrl + ", " +
        "xlogBfsCnUrl : " + xlogBfsCnUrl + " " +
        "keeAliveTime : " + keepAliveTime + ", " +
        "isXlogEnable : " + xlogEnabled + ", " +
        "statHttpUrl ： " + statHttpUrl + "]";
  }

  public XLogConfig(String defaultConfig, boolean isChina) {
    this.isChina = isChina;
    queryInterval = DEFAULT_QUERY_INTERVAL;
    xlogBfsUrl = "";
    xlogBfsCnUrl = "";
    keepAliveTime = DEFAULT_KEEP_ALIVE;
    xlogEnabled = true;
    Log.i(RtmConfig.getTag(), "XLogSetting init defaultConfig : " + defaultConfig);
    localUrl = new LocalXLogUrl(this.isChina);
    parseConfig(defaultConfig);
  }

  /**
   * A null or empty string leaves every field unchanged. optString returns an empty string for a
   * missing key, so a reparse without the URL keys empties those URLs. If an exception occurs
   * after parsing has begun, the fields already assigned keep their new values.
   */
  public final void parseConfig(String configStr) {
    if (configStr != null) {
        try {
          String config = configStr.length() > 0 ? configStr : null;

          if (config != null) {
            JSONObject configJson = new JSONObject(config);
            // The config gives seconds and the field holds millis: 30 gives 30000. A value of 0, a
            // negative value or a missing key keeps the current interval.
            long queryInterval = configJson.optLong("xlog_query_interval", 0L) * 1000;
            if (queryInterval > 0) {
              this.queryInterval = queryInterval;
            }

            String remoteUrlCn = configJson.optString("xlog_http_url_cn");
            String remoteUrlCom = configJson.optString("xlog_http_url");
            remoteUrl = new RemoteUrl(remoteUrlCn, remoteUrlCom, isChina);
            this.xlogBfsUrl = configJson.optString("xlog_bfs_url");
            this.xlogBfsCnUrl = configJson.optString("xlog_bfs_url_cn");
            // Days in the config become seconds: 3 gives 259200. A value of 0 or a missing key
            // keeps the current value.
            long keepAliveTime = TimeUnit.DAYS.toSeconds(configJson.optLong("xlog_cache_day", 0L));
            if (keepAliveTime > 0) {
              this.keepAliveTime = keepAliveTime;
            }
            // Only the value 1, or an absent key, enables logging; a value such as 0 or 2 disables
            // it.
            this.xlogEnabled = configJson.optInt("xlog_enable", 1) == 1;
            this.statHttpUrl = configJson.optString("stat_http_url");
          }
        } catch (Exception e1) {
          Log.e(RtmConfig.TAG, "XLogSetting parse error", e1);
        }
    }
    Log.i(RtmConfig.TAG, "XLogConfig after update : " + this);
  }


  public static final class RemoteUrl {
    public String xLogUrl = "";

    @Override
    public String toString() {
      return "RemoteXLogUrl" + "[" +
              "xLogUrl : " + xLogUrl + "]";
    }

    public RemoteUrl(String cnUrl, String url, boolean isChina) {
      // Keeps only the URL for the region chosen by isChina; the other one is dropped.
      xLogUrl = (!isChina) ? url : cnUrl;
    }
  }

  public static final class Companion {

  }

  public static final Companion Companion = new Companion();

  public static final long DEFAULT_QUERY_INTERVAL = TimeUnit.HOURS.toMillis(1L);

  public static final long DEFAULT_KEEP_ALIVE = TimeUnit.DAYS.toSeconds(7L);

  /**
   * Built once, on first access, from an empty config outside China, so it holds only the
   * defaults; the warning is logged at that moment.
   */
  public static final Lazy DEFAULT_CONFIG = LazyKt.lazy(new Function0<XLogConfig>() {
    @Override
    public final XLogConfig invoke() {
      XLogConfig resolvedLogConfig = new XLogConfig("", false);
      Logger.warn(RtmConfig.TAG, "error, resolvedLogConfig is null");
      return resolvedLogConfig;
    }
  });
}
