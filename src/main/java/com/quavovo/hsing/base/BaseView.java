package com.quavovo.hsing.base;

/**
 * A screen that a presenter hands its results to.
 */
public interface BaseView {
}
