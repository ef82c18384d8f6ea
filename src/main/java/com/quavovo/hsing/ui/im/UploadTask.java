/*
 * Holds one upload's state: its message, an optional view, a progress value where -1 means
 * failure, and a status code from 0 to 3. The setters do no checks; the manager's upload callbacks
 * and main-thread poll both write these fields.
 */
package com.quavovo.hsing.ui.im;

import com.quavovo.hsing.model.IMMessage;

public class UploadTask {

	private IMFileView view;
	private IMMessage message;
	private int progress;
	private int status;//0-添加未执行，1-执行中，2-已结束(成功或失败)，3-已经通知页面，即将移出

	public IMFileView getView() {
		return view;
	}

	public IMMessage getMessage() {
		return message;
	}

	public int getProgress() {
		return progress;
	}

	public int getStatus() {
		return status;
	}

	public void setView(IMFileView view) {
		this.view = view;
	}

	public void setMessage(IMMessage message) {
		this.message = message;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
