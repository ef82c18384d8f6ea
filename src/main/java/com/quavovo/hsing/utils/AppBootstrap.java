/*
 * Starts analytics, attribution and other services once per process through a single shared
 * BootstrapHelper, reached by either companion field. init guards initSdks with a synchronized
 * flag. initSdks runs its steps in a fixed order: hidden-API warning suppression, app setup,
 * analytics, the global crash handler, application init, the event bus, attribution, the channel
 * and media libraries, and finally a throwaway WebView. Every step reads its context from
 * HSingApplication.getContext, so that context must already exist when init is called.
 */
package com.quavovo.hsing.utils;

import JNI.pack.ProtoInterface;

import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.valtemex.hsing.R;
import com.opensource.svgaplayer.SVGAParser;
import com.dorlerex.sdk.channel.ChannelFactory;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

public final class AppBootstrap {

    /**
     * Both fields hold the same helper, and the private constructor makes it the only instance, so
     * every caller shares its initialized flag.
     */
    public static final BootstrapHelper companion = new BootstrapHelper();
    public static final BootstrapHelper Companion = companion;

    public static final class BootstrapHelper {

        private boolean initialized;

        private BootstrapHelper() {
        }

        /**
         * Runs initSdks once per process: from HSingApplication.onCreate, and again harmlessly from
         * StartActivity.
         */
        public final synchronized void init() {
            if (!initialized) {
                // The flag is set before initSdks runs, so if initSdks throws, later init calls do
                // not retry it. initSdks itself is public and skips this guard when called
                // directly.
                initialized = true;
                initSdks();
            }
        }

        /** Drops the analytics user, so that the next login starts a new one. */
        public final void resetUser() {
            SensorsDataAPI.sharedInstance().logout();
        }

        private final void exemptHiddenApiWarning() {
            try {
                // Fetches the current ActivityThread through the static currentActivityThread,
                // hence the null receiver, and sets its mHiddenApiWarningShown field to true. Any
                // failure, such as the class or field being absent on a given Android release, is
                // printed and startup continues.
                Class<?> clazz = Class.forName("android.app.ActivityThread");
                Method declaredMethod = clazz.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object invoke = declaredMethod.invoke((Object) null);
                Field field = clazz.getDeclaredField("mHiddenApiWarningShown");
                field.setAccessible(true);
                field.setBoolean(invoke, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public final void initSensorsData() {
            // The analytics server URL comes from a string resource. The options below turn off
            // SDK logging and both confirmation dialogs, and enable the JavaScript bridge and
            // visualized auto-tracking.
            SAConfigOptions mSAConfigOptions = new SAConfigOptions(
                    HSingApplication.getResString(R.string.SA_SERVER_URL)
            );

            mSAConfigOptions.enableLog(false);
            mSAConfigOptions.enableJavaScriptBridge(true);

            mSAConfigOptions.enableVisualizedAutoTrackConfirmDialog(false);
            mSAConfigOptions.enableVisualizedAutoTrack(true);
            mSAConfigOptions.enableHeatMapConfirmDialog(false);
            // App start, app end, click and view screen events
            mSAConfigOptions.setAutoTrackEventType(15);
            SensorsDataAPI.startWithConfigOptions(HSingApplication.getContext(), mSAConfigOptions);

        }

        public final void initSdks() {
            /* Exempt all hidden api warning */
            exemptHiddenApiWarning();

            AppSetup.init();
            ProtoInterface.getInstance();

            // The handler is captured before analytics starts, so GlobalExceptionHandler receives
            // the handler that was in place beforehand. Any handler set during initSensorsData is
            // replaced by the call below, not wrapped.
            final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            initSensorsData();
            // This goes through sharedInstance, so it must follow startWithConfigOptions inside
            // initSensorsData.
            SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();

            Thread.setDefaultUncaughtExceptionHandler(GlobalExceptionHandler.getInstance(defaultHandler));

            HSingApplication.init(HSingApplication.getContext());

            final EventBus eb = EventBus.getInstance();
            eb.start();

            final AdjustConfig adjustConfig = new AdjustConfig(
                    HSingApplication.getContext(),
                    HSingApplication.getResString(R.string.adjust_token),
                    AdjustConfig.ENVIRONMENT_PRODUCTION
            );
            // Reads the adjust_secret int array five times and passes entries 0 to 4. The array
            // needs at least five entries, or this throws ArrayIndexOutOfBoundsException and none
            // of the later steps run.
            adjustConfig.setAppSecret(HSingApplication.getContext().getResources().getIntArray(R.array.adjust_secret)[0]
                    , HSingApplication.getContext().getResources().getIntArray(R.array.adjust_secret)[1]
                    , HSingApplication.getContext().getResources().getIntArray(R.array.adjust_secret)[2]
                    , HSingApplication.getContext().getResources().getIntArray(R.array.adjust_secret)[3]
                    , HSingApplication.getContext().getResources().getIntArray(R.array.adjust_secret)[4]);
            adjustConfig.setLogLevel(LogLevel.SUPRESS);
            // Objects.equals keeps a null appName from throwing, and only the value india switches
            // the URL strategy.
            if (Objects.equals(ApiConfig.appName, "india")) {
                adjustConfig.setUrlStrategy(AdjustConfig.URL_STRATEGY_CHINA);
            }
            Adjust.onCreate(adjustConfig);

            // The context is handed to ChannelFactory before the app key.
            ChannelFactory.SetContext(HSingApplication.getContext());
            ChannelFactory.SetAppkey(HSingApplication.getResString(R.string.qtt_appkey));
            com.faceunity.a.K0(HSingApplication.getContext());

            SVGAParser.Companion.shareParser().init(HSingApplication.getContext());

            /* Create a WebView once and destroy it right away */
            try {
                // A failure here is only printed, and since this is the last step it cannot skip
                // any earlier initialization.
                new WebView(HSingApplication.getContext()).destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
