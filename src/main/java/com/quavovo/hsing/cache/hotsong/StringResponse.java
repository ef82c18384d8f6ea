/*
 * Gives BaseResponse<String> a concrete class so ResponseObserver can be typed on it.
 */
package com.quavovo.hsing.cache.hotsong;

import com.quavovo.hsing.model.BaseResponse;

public class StringResponse extends BaseResponse<String>
{
}
