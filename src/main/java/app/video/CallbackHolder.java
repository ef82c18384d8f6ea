/*
 * Lazily creates one shared SdkLogger.Callback in getInstance, using double-checked locking on the
 * class.
 */
package app.video;

import common.log.SdkLogger;

public class CallbackHolder implements SdkLogger.Callback
{
    public static SdkLogger.Callback getInstance()
    {
        if (instance == null)
            synchronized (CallbackHolder.class)
            {
                // Rechecked under the lock so a caller that waited reuses the instance just
                // created.
                if (instance == null)
                    instance = new CallbackHolder();
            }
        return instance;
    }

    public static SdkLogger.Callback instance;
}
