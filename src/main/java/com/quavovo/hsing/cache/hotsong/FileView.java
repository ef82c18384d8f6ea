/*
 * Callbacks through which FilePresenter returns loaded cache content or confirms a rewritten
 * entry.
 */
package com.quavovo.hsing.cache.hotsong;

import com.quavovo.hsing.base.BaseView;

public abstract interface FileView extends BaseView
{
	public abstract void onFileLoaded(String path, String content, int offset, Object extra);
	
	public abstract void onFileReplaced(String path);
}
