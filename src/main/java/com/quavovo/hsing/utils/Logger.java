package com.quavovo.hsing.utils;

/**
 * LogUtil under the name that some callers use.
 */
public class Logger extends com.quavovo.hsing.utils.LogUtil {
}
