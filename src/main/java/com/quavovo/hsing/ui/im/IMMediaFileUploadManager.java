/*
 * Queues upload tasks for media messages, keyed by message id, and runs at most maxConcurrent of
 * them at once, passing their progress to any attached IMFileView. The first submitView after an
 * idle period starts a main-thread poll every 2 seconds and runs this Runnable on the normal
 * thread pool, and run starts pending tasks. Upload callbacks write only progress and status into
 * each UploadTask. The poll reads them, updates attached views, or for tasks with no view sends or
 * fails the message itself, and every third tick removes finished tasks and re-runs run to fill
 * the freed slots.
 */
package com.quavovo.hsing.ui.im;

import JNI.pack.ProtoInterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.IMMessageDbHelper;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMediaFileUploadManager implements  Runnable{
	private static final String TAG = "IMMediaFileUploadManager";
	private static IMMediaFileUploadManager instance;
	private Context context = HSingApplication.getInstance();
	private List<UploadTask> tasks = new ArrayList<>();//执行中或未执行的uploadTask统一在此管理，已经通知view完成的均移出列表。
	private int maxConcurrent = 5;//最多几个发送任务同时执行

	private Handler handler;
	/**
	 * Counts 2-second poll ticks and is reset at 3, so finished tasks are cleared every 6 seconds.
	 */
	private int tickCount = 0;

    /**
     * Only submitView sets this to false. run sets it back to true when the queue is empty, and so
     * does destroy. The poll reposts itself only while it is false.
     */
    private boolean idle = true; //有任务在处理时为false，否则为true


    /**
	 * 执行未执行的任务
	 */
	private synchronized void startPendingTasks(){
		if(tasks == null){
			tasks = new ArrayList<>();
		}
		int count = 0;
        // Free slots, e.g. with maxConcurrent 5 and 3 running, maxStart is 2, so 4 pending tasks
        // give pendingCount 2.
        int maxStart = maxConcurrent - countRunningTasks();
        int pendingCount = Math.min(countPendingTasks(), maxStart);
        // Stops when there are no free slots or nothing is pending, including the negative result
        // when maxConcurrent is 0 after destroy.
        if(pendingCount <= 0) {
            return;
        }
		// Scans in insertion order, so the earliest submitted pending tasks start first.
		for(int i = 0; i < tasks.size(); i++){
			UploadTask task = tasks.get(i);
			if(task.getStatus() == 0){
				executeTask(task);
				count++;
				if(count >= pendingCount) {
                    return;
                }
			}
		}
	}

	/**
	 * A new task has status 0 and progress 0 from UploadTask's field defaults, so
	 * startPendingTasks will pick it up.
	 */
	private synchronized void addTask(IMFileView view){
		UploadTask task = new UploadTask();
        task.setView(view);
        task.setMessage(view.getMessage());
        if(tasks == null){
			tasks = new ArrayList<>();
		}
		tasks.add(task);

	}

	/**
	 * Rebinds an existing task to a new view for the same message. It relies on the caller,
	 * submitView, already holding the lock.
	 */
	private void updateTaskView(int i, IMFileView view) {
		if(tasks == null) {
			return;
		}
		UploadTask task = tasks.get(i);
		task.setView(view);
	}

	/**
	 * Drops tasks in status 3, whose views were already told. It walks backward so each removal
	 * does not shift indexes still to be visited. It then queues run so the freed slots go to
	 * pending tasks.
	 */
	private synchronized void removeFinishedTasks(){
		if(tasks == null){
			tasks = new ArrayList<>();
		}
		int removeCount = 0;
        for(int i = tasks.size() - 1; i >= 0; i--){
            UploadTask task = tasks.get(i);
            if(task.getStatus() == 3) {
                tasks.remove(i);
                removeCount++;
            }
        }
        LogUtil.logVerbose(TAG, "已完成数量:"+ removeCount);
		ThreadPoolManager.getInstance().getNormalPool().execute(this);
	}

	/**
	 * The callback only writes progress and status into the task. Views are touched later by the
	 * 2-second poll on the main thread.
	 */
	private void executeTask(final UploadTask task){
		LogUtil.logVerbose(TAG, "添加执行任务："+ task.getMessage().info);
		task.setStatus(1);
		MediaUploadTask uploadTask = new MediaUploadTask(context, task.getMessage(), new UploadCallback() {
            @Override
            public void onUpdate(Object result, String info) {
				// A null result means the upload failed. Progress -1 with status 2 makes
				// refreshTaskViews treat the task as failed.
				if(result == null){
					//上传失败
					task.setProgress(-1);
					task.setStatus(2);
                    LogUtil.logDebug(TAG, info);
				}else {
					// Progress may come as an Integer or a Float. A Float such as 99.7 truncates
					// to 99, so only a value that is still 100 after truncation ends the task.
					if(result instanceof Integer){
						int prg = (int)result;
						task.setProgress(prg);
						if(prg == 100){
							task.setStatus(2);
						}
					}else if(result instanceof Float){
						float prg = (float) result;
						task.setProgress((int) prg);
						if((int) prg == 100){
							task.setStatus(2);
						}
					}
				}
            }
        });
		uploadTask.startUpload();
	}

	private int countRunningTasks(){
		if(tasks == null){
			tasks = new ArrayList<>();
		}
		int count = 0;
		for(UploadTask task : tasks){
			if(task.getStatus() == 1) {
                count++;
            }
		}
		LogUtil.logVerbose(TAG,"运行中任务数:" + count);
		return count;
	}
	private int countPendingTasks() {
		if(tasks == null) {
			tasks = new ArrayList<>();
		}
		int count = 0;
		for(UploadTask task : tasks) {
			if(task.getStatus() == 0) {
                count++;
            }
		}
		LogUtil.logVerbose(TAG,"未激活数量:" + count);
		return count;
	}

	/**
	 * Creates the single manager lazily. destroy clears instance, so the next call builds a fresh
	 * manager with a new handler and a limit of 5.
	 */
	public static IMMediaFileUploadManager getInstance() {
		if(instance == null){
			synchronized (IMMediaFileUploadManager.class) {
                if(instance == null)
					instance = new IMMediaFileUploadManager();
			}
		}
		return instance;
	}

	/**
	 * The handler is bound to the main looper, so poll ticks and view updates run on the UI
	 * thread.
	 */
	private IMMediaFileUploadManager(){
		if(handler == null)
			handler = new Handler(Looper.getMainLooper());
		LogUtil.logVerbose(TAG, "初始化完成");
	}

	/**
	 * Linear search by message _id that returns the first match, or -1.
	 */
	private int indexOfTask(long msgId){
		if(tasks == null){
			tasks = new ArrayList<>();
		}
		for(int i = 0; i < tasks.size(); i++){
			if(tasks.get(i).getMessage()._id == msgId){
				return i;
			}
		}
		return -1;
	}

	private boolean isQueueEmpty() {
        return tasks == null || tasks.size() == 0;
	}

	/**
	 * Used when an upload ended with no view attached. It reloads the message from the database
	 * and sends it through the data manager only if its info JSON has url, preview_url and ratio;
	 * otherwise the message is marked failed. The local row is deleted before the send.
	 */
	private void sendCompletedMessage(IMMessage msg) {
        if(msg == null || msg._id == 0) {
            return;
        }
        IMMessage dbMessage = IMMessageDbHelper.getInstance(context).getMessageById(msg._id);
         if(dbMessage == null) {
            markMessageFailed(msg);
            return;
        }
        int oppositeType = dbMessage.type;
        String  body = dbMessage.body;
        int toId = dbMessage.oppositeId;
        String speakerName = dbMessage.speakerName;
        String oppositeName = dbMessage.oppositeName;
        JSONObject extra;
         try {
             extra = new JSONObject(dbMessage.info);
             if(!extra.has("url") || !extra.has("preview_url") || !extra.has("ratio")) {
                 markMessageFailed(dbMessage);
                 return;
             }
         } catch (JSONException e) {
             e.printStackTrace();
             markMessageFailed(dbMessage);
             return;
         }
        LogUtil.logWarn(TAG, "靜默發送:"+ dbMessage.info);
        IMMessageDbHelper.getInstance(context).deleteById(dbMessage._id);
        ProtoInterface.getInstance().getDataManager().sendMessage(0, 0, toId, oppositeType, body, 0L, speakerName, oppositeName, extra);
    }

	/**
	 * Sets the stored message status to 6. Like sendCompletedMessage, it ignores null messages and
	 * id 0.
	 */
	private void markMessageFailed(IMMessage msg) {
        if(msg == null || msg._id == 0) {
            return;
        }
        LogUtil.logWarn(TAG, "失敗了，修改狀態:"+ msg.info);
        IMMessageDbHelper.getInstance(context).updateStatus(msg._id, 6);
	}

    /**
     * Each tick refreshes views and every third tick clears finished tasks. The tick reposts
     * itself only while idle is false, so the loop ends at the first tick after run finds the
     * queue empty.
     */
    private void scheduleCleanup(){
		if (handler == null)
			return;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tickCount++;
				refreshTaskViews();
				if(tickCount == 3) {
					tickCount = 0;
                    try {
                        removeFinishedTasks();
                    } catch (Exception e) {
                        LogUtil.logWarn(TAG, "佛系清理，能清除就清除，不能清除就算了");
                        e.printStackTrace();
                    }

                }
				if(!idle) {
					if(handler != null){
						handler.postDelayed(this, 2000);
					}
				}

			}
		},2000);
	}

	/**
	 * Only tasks in status 1 or 2 are handled. Progress -1 or 100 is terminal: the task moves to
	 * status 3 after its view is told, or, with no view, after the message is failed or sent
	 * silently. Any other value only refreshes the attached view.
	 */
	private void refreshTaskViews(){
		for(UploadTask t : tasks){
			if(t.getStatus() == 1 || t.getStatus() == 2){
				IMFileView view = t.getView();
				if(view == null){
					//界面已销毁
					int progress = t.getProgress();
					switch (progress){
						case -1:
                            markMessageFailed(t.getMessage());
							t.setStatus(3);
							break;
						case 100:
                            sendCompletedMessage(t.getMessage());
							t.setStatus(3);
							break;
						default:
							break;
					}
				}else {
					//更新界面显示
					int prg = t.getProgress();
					switch (prg){
						case -1:
							//更新失败
							view.markSendFailed();
							t.setStatus(3);
							break;
						case 100:
                            view.updateProgress(t.getProgress());
							//更新成功
							t.setStatus(3);
							break;
						default:
							view.updateProgress(t.getProgress());
							break;
					}
				}
			}
		}
	}
	/**
	 * 将界面与对应的uploadTask关联起来以便更新界面。
	 */
	public synchronized void submitView(IMFileView view) {
		if(view == null)
			return;
		IMMessage message = view.getMessage();
		if (message == null || message._id == 0)
			return;
		int index = indexOfTask(message._id);//检查取得该uploadTask实例在tasks集合中的索引;index<0表示未添加。
		if(index == -1){
			//未添加
			addTask(view);
			// Only the first submission after an idle period starts the poll and a run. Later
			// submissions rely on the loop already running.
			if(idle){
				idle = false;//激活状态
				scheduleCleanup();//每隔2秒为界面中需要显示进度的view更新进度
				ThreadPoolManager.getInstance().getNormalPool().execute(this);
			}
		}else {
			//已经存在
			updateTaskView(index, view);
		}
	}

	/**
	 * 停止轮询并清空任务
	 */
	public void destroy(){
		// Clears the handler's pending callbacks, nulls the task list and sets maxConcurrent to 0,
		// so startPendingTasks on this instance starts nothing more.
		idle = true;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		tasks = null;
		maxConcurrent = 0;
		instance = null;
		LogUtil.logVerbose(TAG, "销毁");
	}

    @Override
    public synchronized void run() {
        if(isQueueEmpty()) {
            LogUtil.logVerbose(TAG, "队列已空");
            idle = true;
            return;
        }

        startPendingTasks();

    }

	/**
	 * 将UploadTask和IMFileView的关联关系解除,保留任务
	 */
	public void detachView(IMFileView view) {
		// The task keeps running. Without a view, the poll will send or fail the message itself
		// when the upload ends.
		if(view == null) {
			return;
		}
		IMMessage message = view.getMessage();
		if (message == null || message._id == 0)
			return;
		int index = indexOfTask(message._id);//检查取得该uploadTask实例在tasks集合中的索引;index<0表示未添加。
		if(index != -1){
			tasks.get(index).setView(null);
		}
	}
}
