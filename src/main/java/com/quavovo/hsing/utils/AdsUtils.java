package com.quavovo.hsing.utils;

/**
 * EnterBayView's banner loading under the name that most callers use.
 */
public class AdsUtils extends EnterBayView {
}
