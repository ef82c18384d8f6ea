/*
 * Reads and rewrites cached text entries through CacheStore and reports each result to a FileView.
 * Each public operation builds an Observable whose subscribeActual does the CacheStore work and
 * emits one response, then passes it with a ResponseObserver to the inherited subscribe. That
 * observer's onSuccess forwards the path and data to the view. loadFile and loadFileAt reach
 * loadFileWithExtra with offset 0 and a null extra.
 */
package com.quavovo.hsing.cache.hotsong;

import com.quavovo.hsing.base.BasePresenter;
import com.quavovo.hsing.base.ResponseObserver;
import com.quavovo.hsing.model.BaseResponse;
import com.quavovo.hsing.utils.CacheStore;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

public class FilePresenter extends BasePresenter
{
	/**
	 * Kept typed as FileView so the observers can call onFileLoaded and onFileReplaced; the same
	 * object also goes to the superclass.
	 */
	private FileView view;
	
	public FilePresenter(FileView view)
	{
		super(view);
		this.view = view;
	}
	
	public void loadFile(String path)
	{
		loadFileAt(path, 0);
	}
	
	public void loadFileAt(String path, int offset)
	{
		loadFileWithExtra(path, offset, null);
	}
	
	/**
	 * offset and extra play no part in the read; they are carried unchanged to onFileLoaded so the
	 * caller can tell requests apart.
	 */
	public void loadFileWithExtra(final String path, final int offset, Object extra)
	{
		subscribe(new Observable()
		{
			@Override
			protected void subscribeActual(Observer emitter)
			{
				String content = CacheStore.readCache(path);
				// Built as a StringResponse because the observer below is typed on StringResponse.
				BaseResponse<String> response = new StringResponse();
				response.setResponse_data(content);
				emitter.onNext(response);
				emitter.onComplete();
			}
		}, new ResponseObserver<StringResponse>(baseView)
		{
			@Override
			public void onSuccess(StringResponse response)
			{
				view.onFileLoaded(path, response.getResponse_data(), offset, extra);
			}
		});
	}
	
	public void replaceFile(final String path, final String content)
	{
		subscribe(new Observable()
		{
			@Override
			protected void subscribeActual(Observer emitter)
			{
				// the cache entry is disabled while its content is rewritten
				CacheStore.disableCache(path);
				CacheStore.writeCache(path, content);
				CacheStore.enableCache(path);
				emitter.onNext(new BaseResponse());
				emitter.onComplete();
			}
		}, new ResponseObserver<BaseResponse>(baseView)
		{
			@Override
			public void onSuccess(BaseResponse response)
			{
				view.onFileReplaced(path);
			}
		});
	}
}
