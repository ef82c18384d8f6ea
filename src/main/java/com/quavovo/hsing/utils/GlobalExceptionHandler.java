/*
 * Wraps the previous uncaught-exception handler: it logs the exception message, then passes thread
 * and exception on so the earlier handler still runs.
 */
package com.quavovo.hsing.utils;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static GlobalExceptionHandler instance;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private GlobalExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    /**
     * Only the handler given on the first call is kept, and later arguments are ignored.
     */
    public static GlobalExceptionHandler getInstance(Thread.UncaughtExceptionHandler defaultHandler) {
        if (instance == null) {
            synchronized (GlobalExceptionHandler.class) {
                if (instance == null) {
                    instance = new GlobalExceptionHandler(defaultHandler);
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.logDebug("GlobalExceptionHandler", "uncaughtException " + ex.getMessage());
        // With no earlier handler the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
