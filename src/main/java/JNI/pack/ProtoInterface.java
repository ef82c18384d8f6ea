/*
 * Bridges the app to the native "proto-jni" protocol library and keeps the login session alive.
 * login2 starts a keep-alive thread and a looper-backed callback thread, then calls native login.
 * JSON results passed to callbackProto are queued to the callback thread, where dispatchCallback
 * routes each one by callback_type. Login events go on to the main-thread handler, which either
 * runs success handling or failure handling. Failures raise loginFailCount, which sets the
 * back-off for the timer-driven relogin. loggedIn, loginState, loginFailCount and reloginTimer are
 * shared across the main, callback, keep-alive and timer threads.
 */
package JNI.pack;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.AccountDbHelper;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.event.ChatEventDispatcher;
import com.quavovo.hsing.event.EventBus2;
import com.quavovo.hsing.event.IMEventDispatcher;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.event.LiveRoomCallbacks;
import com.quavovo.hsing.event.LoginEventDispatcher;
import com.quavovo.hsing.event.RequestResultEventDispatcher;
import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.CollectSongManager;
import com.quavovo.hsing.utils.DeviceIdUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.Logger;
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.utils.PreferenceStore;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.SessionUtils;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtoInterface {

	/**
	 * Created lazily by getInstance; the constructor is private, so every caller shares this one
	 * object.
	 */
	private static ProtoInterface mInstance = null;
	/**
	 * Static main-thread handler assigned in the constructor; it receives login events and the
	 * delayed device-token report.
	 */
	private static Handler mainHandler;
	/**
	 * Created on the callback thread in startKeepLive and cleared by stopKeepLive; while it is
	 * null, callbackProto drops results.
	 */
	private Handler callbackHandler;
	private Thread mCallbackThread;
	/**
	 * Holds the account argument of login2, not its token argument; reportLogin sends it as
	 * "account".
	 */
	private String token;
	/**
	 * Value passed to login2; reportLogin maps it to a login-type label.
	 */
	private int loginType;

	/**
	 * Set to kLogining by login2, kLogined by onLoginSucceed and kNoLogin by logout; isLogined
	 * reads it.
	 */
	private enum LoginState {
		kNoLogin,
		kLogining,
		kLogined
	}

	// 是否已登录消息服务器
	private boolean loggedIn = false;

	// 登录失败次数，用于处理后续决定重登延时
	private int loginFailCount = 0;

	// 登录状态
	private LoginState loginState = LoginState.kNoLogin;

	// 保活线程
	private KeepLiveThread keepLiveThread = null;
	/**
	 * Loop condition read by every KeepLiveThread run loop; stopKeepLive clears it before
	 * interrupting.
	 */
	private boolean keepLiveRunning = false;
	/**
	 * Time of the last arc upload attempt; it starts at 0, so the first keep-alive pass always
	 * reaches the upload check.
	 */
	private long lastArcStatsTime = 0;
	/**
	 * Start time of the previous keep-alive iteration, or 0 before the first one.
	 */
	private long lastKeepLiveTime = 0;
	/**
	 * Duration of the previous full iteration, including the native sleep; it is reported as "s"
	 * in anomaly entries.
	 */
	private long lastLoopCost = 0;
	/**
	 * False when the last native sleep returned non-zero; it is reported as "n".
	 */
	private boolean sleepOk = true;

	//arc上报
	private ArrayList<JSONObject> pendingLogs = new ArrayList<JSONObject>();

	/**
	 * Receives server push events (callback_type 3); getDataManager re-fetches it if it is null.
	 */
	private IMEventDispatcher dataManager;

	//已发起重登的起始时间
	private long reloginTime = 0;

	/**
	 * 根据登录失败次数确定多久后重登
	 * @return 重登延时（毫秒）
	 */
	private long getReloginDelay() {
		// Back-off grows with consecutive failures, e.g. after the second failure loginFailCount
		// is 2, giving 10000 ms; any count of 4 or more gives 60000 ms.
		long delay = 0;
		switch (loginFailCount) {
			case 0:
				delay = 0;
				break;
			case 1:
				delay = 2000;
				break;
			case 2:
				delay = 10000;
				break;
			case 3:
				delay = 30000;
				break;
			default:
				delay = 60000;
				break;
		}
		return delay;
	}

	static {
		// Loads the native library when the class initialises, before any native method here can
		// be called.
		System.loadLibrary("proto-jni");
	}

	/**
	 * Double-checked locking on the class object, so concurrent first calls build only one
	 * instance.
	 */
	public static ProtoInterface getInstance() {
		if (mInstance == null) {
			synchronized (ProtoInterface.class) {
				if (mInstance == null) {
					mInstance = new ProtoInterface();
				}
			}
		}

		return mInstance;
	}

	public boolean isLogined() {
		return (loginState == LoginState.kLogined);
	}

	/**
	 * Builds the main-thread handler that receives login events forwarded by dispatchCallback.
	 */
	private ProtoInterface() {
		dataManager = IMEventDispatcher.getInstance();

		mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 1 is handled; dispatchCallback posts callback_type 1 with the
				// parsed JSONObject as obj.
				switch (msg.what) {
					case 1: {
						//cancel relogin timer by handle subtype
						cancelReloginTimer();

						//处理踢出登录事件等
						handleSubTypeEvent((JSONObject) msg.obj);
						// 处理其他登录相关事件
						LoginEventDispatcher.getInstance().onLoginMessage((JSONObject) msg.obj);
						break;
					}
				}
			}
		};
	}

	
	/**
	 * 处理踢出登录事件等
	 */
	private void handleSubTypeEvent(JSONObject event) {
		try {
			// Both keys are required; if either is missing, getInt throws and none of the handling
			// below runs.
			int subType = event.getInt("sub_type");
			int reason = event.getInt("reason");
			// Sub-type 2 with reason 1 means kicked. Clearing loggedIn makes tryRelogin a no-op,
			// and sub-type 2 matches neither branch below.
			if (subType == 2 && reason == 1) {
				Logger.logError("ProtoInterface", "process kicked !");
				loggedIn = false;
			}
			// Sub-type 1 is success with the full post-login steps; sub-type 0 is failure carrying
			// the server reason.
			if (subType == 1) {
				onLoginSucceed(true);
			} else if (subType == 0) {
				onLoginFailed(reason);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上报arc统计数据 和 arc中间绞杀的数据状态
	 */
	private void uploadArcStats() {
		// 如果超过1分钟，才执行上报
		long now = System.currentTimeMillis();
		// Throttled to once a minute, e.g. a call 59 s after the last upload does nothing.
		if (now - lastArcStatsTime > 60 * 1000)  { //每分钟上报一次
			lastArcStatsTime = now;
			String json = LoginJNI.getArcStats();
			// Nothing to send; lastArcStatsTime has still advanced, so the next check waits
			// another minute.
			if (TextUtils.isEmpty(json) && pendingLogs.isEmpty()) {
				;
			}
			else {
				// 先检查配置，决定是否真的需要统计arc
				if (!ReportUtil.getConfig().reportArc) {
					// Pending logs are dropped when reporting is disabled.
					pendingLogs.clear();
					return;
				}

				//合并异常记录
				try {
					JSONObject arc_obj;
					// An empty native result still gets an object, so pending anomaly logs can be
					// sent on their own.
					if (TextUtils.isEmpty(json))
						arc_obj = new JSONObject();
					else
						arc_obj = new JSONObject(json);

					// pendingLogs is filled and drained on the keep-alive thread, which also runs
					// this upload.
					if (pendingLogs.size() > 0) {
						JSONArray extra = new JSONArray();
						for (JSONObject log : pendingLogs) {
							extra.put(log);
						}
						arc_obj.put("logs", extra);
					}

					// If parsing throws, json keeps the native string unchanged and the pending
					// logs are still cleared below.
					json = arc_obj.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pendingLogs.clear();
				ReportUtil.sendReport("arc_info", json);
			}
		}
	}

	/**
	 * 处理登录成功事件
	 */
	private void onLoginSucceed(boolean continueDo) {
		Logger.logWarn("ProtoInterface", "login succeed.");

		// Marks the session logged in; this also lets tryRelogin proceed after later failures.
		loggedIn = true;
		HSingApplication.getInstance().setLogined(true);
		loginState = LoginState.kLogined;
		HSingApplication.allowLogin = true;

		// continueDo is true only for a server success event. The false call from onLoginFailed
		// skips the counter reset, saving and reporting.
		if (continueDo) {
			HSingApplication.getInstance().loginStep = 1;
			loginFailCount = 0;
			UserInfoManager.getInstance().saveLoginInfo();

			reportLogin();
			// After 20 s the device token is reported only if loginStep is still 1, i.e. no login2
			// or logout has reset it meanwhile.
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					synchronized (ProtoInterface.class) {
						if ( HSingApplication.getInstance().loginStep == 1){
							LoginJNI.reportDeviceToken(null);
						}
					}
				}
			}, 20000);

			//上报登录数据
			reportLoginType(true);
		}
		UserInfoManager.getInstance().fetchMyselfInfo(null);

		ReportUtil.initHttpLog();

		// Opens the per-user database now that the uid is known.
		DbHelperManager.getInstance(HSingApplication.getInstance()).getLoginedDb();

		RelationManager.getInstance().refreshLists();
		CollectSongManager.getInstance().fetchCollectList(0);

		//刷新创建的歌曲
		if(!PreferenceStore.getInstance().isAddBelongUid()){
			List<Song> list = SongDao.getInstance().queryAll();
			for (Song song : list){
				song.setBelongUid(HSingApplication.getInstance().getUid());
				SongDao.getInstance().updateSong(song);
			}
			PreferenceStore.getInstance().setAddBelongUid(true);
		}

		SensorsDataAPI.sharedInstance().login(HSingApplication.getInstance().getUid()+"");
	}

	/**
	 * 是否允许登录
	 * @param reason 登录失败原因
	 * @return 是否允许登录
	 */
	public static boolean canLogin(int reason) {
		// Checks run in order: the global allowLogin switch, then a uid of 0 or a null token, then
		// reasons 401/404. For example, reason 500 with a valid session returns true.
		boolean can = false;
		final String tag = "TEST";
		if (!HSingApplication.allowLogin) {
			can = false;
			Logger.logWarn(tag, "not allow Login on AccountLoginActivity ");
		} else if ((HSingApplication.getInstance().getUid() == 0)
				|| HSingApplication.getInstance().getToken() == null) {
			can = false;
			Logger.logWarn(tag, "not allow Login uid or token is empty ");
		} else if (reason == 401
				|| reason == 404
				) {
			can = false;
			Logger.logWarn(tag, "not allow Login account or password is not correct ");
		} else {
			can = true;
			Logger.logWarn(tag, "allow Login reason " + reason);
		}
		return can;
	}

	/**
	 * 通过Messagehandle回调协议结果
	 * 
	 * @param data
	 */
	private void dispatchCallback(String data) {
		// Room-list results are skipped in the log, presumably because they are frequent.
		if (data != null && !data.contains("METHOD_onRoomListReady")) {
			Logger.logWarn("callbackProto", data);
		}

		JSONObject json;
		try {
			json = new JSONObject(data);
			int type = json.getInt("callback_type");
			switch (type) {
			case 1: // login event
				// Login events are moved to the main thread with what = 1, which the constructor's
				// handler expects.
				Message.obtain(mainHandler, type, json).sendToTarget();
				break;
			case 3: { //服务器推送
				getDataManager().handleServerEvent(json);
				break;
			}
			// Type 4 is accepted and ignored.
			case 4:
				break;
			case 7: //服务器ip定位回调
				EventBus2.getInstance().onLocateMessage(json);
				break;

			case 8: // proto request result
				RequestResultEventDispatcher.getInstance().onRequestResult(json);
				break;
				case 17:
					KRoomEventDispatcher.getInstance().dispatchMessage(json);
					break;
				case 18: {
					KMicEventDispatcher.getInstance().handleMessage(json);
					break;
				} case 19:{
					ChatEventDispatcher.getInstance().handleMessage(json);
					break;
				}
				case 20:{
				LiveRoomCallbacks.getInstance().dispatchJsonEvent(json);
					break;
				}
				// Type 122 carries a native log line in "log".
				case 122:
					Logger.logWarn("ProtoJNI_Callback", json.getString("log"));
					break;
			default:
					Logger.logWarn("ProtoJNI_Callback ", "callback type undefined " + type);
					// Unknown types are logged and ignored.
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read and replaced only under the ProtoInterface class lock.
	 */
	private Timer reloginTimer = null;

	/**
	 * 取消重登timer
	 */
	private void cancelReloginTimer() {
		// cancel stops future runs, purge drops cancelled tasks, and nulling lets
		// restartReloginTimer create a fresh timer.
		synchronized (ProtoInterface.class) {
			if (reloginTimer != null) {
				reloginTimer.cancel();
				reloginTimer.purge();
				reloginTimer = null;
			}
		}
	}

	/**
	 * 取消旧的重登timer并新建一个
	 */
	private void restartReloginTimer() {
		// Callers hold the class lock, so cancelling the old timer and creating the new one happen
		// as one step.
		cancelReloginTimer();
		reloginTimer = new Timer();
	}

	
	public void login2(int type, final String card, final String account, final String token) {
		// The class lock serialises login with timer changes and the delayed device-token check.
		synchronized (ProtoInterface.class) {
			loginType = type;
			this.token = account;

			Logger.logWarn("ProtoInterface", "call login");

			// Starts the keep-alive and callback threads only when no keep-alive thread is alive.
			if (keepLiveThread == null || !keepLiveThread.isAlive()) {
				this.startKeepLive();
			}
			String nickName = HttpHelper.getUserAgent();
			loginState = LoginState.kLogining;
			// "1" asks for push messages; it becomes "0" when the user has turned off app
			// notifications.
			String isOnPushMsg = "1";

			HSingApplication.getInstance().loginStep = 0;

			//通知栏未开启

			if (NotificationManagerCompat.from(HSingApplication.getInstance()).areNotificationsEnabled() == false) {
				isOnPushMsg = "0";
			}

			String deviceId = DeviceIdUtil.getDeviceId(HSingApplication.getInstance());
			String countryCode = DeviceIdUtil.getSimCountryCode();
			String lang = LocaleUtils.getCurrentLanguage();

			// Connect timeout in seconds, longer in the background: 10 in the foreground becomes
			// 10000 ms below.
			int connTime = 0;
			if( !HSingApplication.getInstance().isForeground()  ){
				connTime = 30;
			}else{
				connTime = 10;
			}

			LoginJNI.login(HSingApplication.getInstance(),
					type,
					card,
					account,
					token,
					nickName,
					connTime * 1000,
					isOnPushMsg,
					deviceId,
					countryCode,
					lang,
					BuildFlavor.getFlavorCode(),
					"google");
		}
	}

	/**
	 * Resets login state and the per-user database but leaves the keep-alive and callback threads
	 * running.
	 */
	public void logout() {
		Logger.logWarn("ProtoInterface", "call logoutRC_jni");
		loggedIn = false;
		loginState = LoginState.kNoLogin;
		HSingApplication.getInstance().loginStep = 0;
		LoginJNI.logout();

		DbHelperManager.getInstance(HSingApplication.getInstance()).clearUserState();
	}
	
	
	//登录失败重登录以及初始发起登录
	public void tryRelogin() {
		// Runs only while still treated as logged in, relogin is allowed, and the network check
		// reports a usable network.
		if (loggedIn && HSingApplication.allowLogin) {
			PkSlotKey pk = NetworkUtils.detectNetwork();
			if( pk != null && pk.flag ){

				reloginTime = System.currentTimeMillis();

				Logger.logWarn("ProtoInterface", "try to relogin " + loginFailCount);

				// Falls back to the stored account; with no stored account nothing is scheduled.
				final GTAccount account = AccountDbHelper.getInstance(HSingApplication.getInstance()).getLatestAccount();
				if (account != null) {
					Logger.logWarn("ProtoInterface", "login account " + account.toString());

					loggedIn = true; //set login flag
					synchronized (ProtoInterface.class) {
                        restartReloginTimer();
                        // The task runs on the Timer's own thread after the back-off, e.g. 2000 ms
                        // after the first failure.
                        reloginTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Logger.logWarn("ProtoInterface", "to last time " + (System.currentTimeMillis() - reloginTime));
                                String accessToken = UrlConfig.gatewayHost;
                                String num =account.number;
                                String token = account.password;

                                //修改登录方法，取出userinfo中的userid和token
                                UserInfo userinfo = UserInfoManager.getInstance().getSelfUserInfo();
                                String mToken_ = HSingApplication.getInstance().getToken();
                                // Prefers the saved uid and session token over the stored account
                                // number and password when both are available.
                                if (userinfo!=null && userinfo.uid>0 && mToken_!=null){
                                    Logger.logWarn("TEST", "relogin  "+userinfo.uid);
                                    num=String.valueOf(userinfo.uid);
                                    token=mToken_;
                                }
                                // Relogs in through the session layer with type 4, the value
                                // reportLogin labels "token".
                                SessionUtils.startSocialLogin(null, null, 4, num,token);
                            }
                        }, getReloginDelay());
                    }
				}
			}
		}
	}

	public void scheduleRelogin(){
		// nextInt(30) yields 0 to 29, so the relogin starts at most 29 ms later on the main
		// thread.
		int tt = new Random().nextInt(30);//随机发生
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tryRelogin();
			}
		}, tt);

	}
	
	
	/**
	 * 上报登录数据
	 */

	public void reportLogin() {
		// Reports only when native code has report data. Login types not listed, such as 1, keep
		// the "phonenum" label.
		String report = LoginJNI.getReportData();
		if (!TextUtils.isEmpty(report)) {
			String type = "phonenum";
			switch(loginType) {
				case 4:
					type = "token";
					break;
				case 3:
				case 9:
					type = "facebook";
					break;
				case 5:
				case 10:
					type = "google";
					break;
				case 6:
				case 11:
					type = "line";
					break;
			}

			try {
				JSONObject reportJson = new JSONObject();
				reportJson.put("uid", HSingApplication.getInstance().getUid());
				reportJson.put("account", token);
				reportJson.put("logintype", type);
				reportJson.put("content", report);
				reportJson.put("foreground", HSingApplication.getInstance().isForeground());

				// Being on mic takes precedence over being in a live room; otherwise the scene is
				// 0.
				int scene = 0;
				if (KRoomHandler.getInstance().isOnMic()) {
					scene = 1;
				}
				else if (LiveRoomEntry.Companion.getInstance().isInLiveRoom()) {
					scene = 2;
				}
				reportJson.put("scene", scene);

				String appName = HSingApplication.getInstance().getResources().getString(R.string.report_app_name);
				ReportUtil.sendReport(appName + "_login", reportJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public void reportLoginType(boolean success){
		// login_type 登录方式; login_auth_ret 登录结果
		HashMap<String, String> m_data = new HashMap<>();
		// Reads the application's loginType, not this class's field; unlisted values leave
		// login_type absent.
		switch (HSingApplication.getInstance().loginType){
			case 1:
				m_data.put("login_type","1");
				break;
			case 3:
				m_data.put("login_type","3");
				break;
			case 5:
				m_data.put("login_type","5");
				break;
			case 6:
				m_data.put("login_type","6");
				break;
			case 7:
				m_data.put("login_type","7");
				break;
			case 9:
				m_data.put("login_type","9");
				break;
			case 10:
				m_data.put("login_type","10");
				break;
			case 11:
				m_data.put("login_type","11");
				break;
			case 13:
				m_data.put("login_type","13");
				break;
		}

		if(success){
			// login_acount_binded 登录账号绑定
			m_data.put("login_acount_binded",AppPrefs.getInstance3().isNewFbUser()?"0":"1");
			// login_auth_ret 登录结果

			m_data.put("login_auth_ret","0");
		}else{
			m_data.put("login_auth_ret","1");
		}
		ReportUtil.trackLogin(m_data);
	}

	/**
	 * 网络可用或切换通知，只记录日志
	 */
	public void onNetEnableChanged(int network,int hasNetwork) {
		Logger.logWarn("ProtoInterface", "setNetEnable "	+ network);
	}


	/**
	 * 启动保活线程和回调线程
	 * @return 是否启动了新的保活线程
	 */

	public boolean startKeepLive() {
		// Returns true when a new keep-alive thread was started.
		boolean flag = false;
		if (keepLiveThread != null) {
			// The old thread is not interrupted; keepLiveRunning is set true again just below, so
			// its loop can keep running.
			keepLiveRunning = false;
			keepLiveThread = null;
		}

		if (keepLiveThread == null) {
			Logger.logWarn("ProtoInterface", "start keep live");
			keepLiveRunning = true;
			keepLiveThread = new KeepLiveThread();
			keepLiveThread.start();
			flag = true;
		}

		// The callback thread is created only if absent or dead; its Looper runs until
		// stopKeepLive quits it.
		if (mCallbackThread == null || !mCallbackThread.isAlive()) {
			mCallbackThread = new Thread("callback") {
				@SuppressLint("HandlerLeak")
				@Override
				public void run() {
					super.run();
					Looper.prepare();
					// Created inside run so the handler binds to this thread's Looper, prepared
					// just above.
					if (callbackHandler == null) {
						callbackHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								dispatchCallback((String) msg.obj);
							}
						};
					}
					Looper.loop();
				}
			};
			mCallbackThread.start();
		}
		return flag;
	}

	/**
	 * Interrupting wakes a sleeping keep-alive thread, and the cleared flag then ends its loop.
	 */
	public void stopKeepLive() {
		if (keepLiveThread != null) {
			Logger.logWarn("ProtoInterface", "stop mKeepLiveThread ......");
			keepLiveRunning = false;
			keepLiveThread.interrupt();
			keepLiveThread = null;
		}
		ProtoInterface.this.releaseKeepLive();

		// Quitting the looper ends the callback thread; the null handler makes later callbackProto
		// calls no-ops.
		if (callbackHandler != null) {
			callbackHandler.getLooper().quit();
			callbackHandler.removeCallbacksAndMessages(null);
			callbackHandler = null;
		}
	}

	/**
	 * 所有ProtoInterface的非listener事件回调
	 * @param result
	 */
	void callbackProto(String result) {
		// Hands the result to the callback thread so JSON parsing and dispatch run off the
		// caller's thread.
		if (callbackHandler != null) {
			Message msg = Message.obtain(callbackHandler, 0, result);
			msg.sendToTarget();
		}
	}

	/**
	 * 登录失败处理
	 * @param reason
	 */
	public void onLoginFailed(int reason) {
		// The count rises first, so the first failure gives a 2000 ms relogin delay. If canLogin
		// allows it, the session stays marked logged in and relogin proceeds. Otherwise an
		// established session is kicked out and loggedIn is cleared, so tryRelogin does nothing.
		Logger.logWarn("ProtoInterface", "login failed. ");
		loginFailCount++;
		HSingApplication.getInstance().setLogined(false);

		reportLogin();
		if (canLogin(reason)) {
			onLoginSucceed(false);
			loggedIn = true;

		} else if (loginState == LoginState.kLogined) {

			SessionUtils.kickOut();
			loggedIn = false;
		}
		// 上报登录日志
		reportLoginType(false);
		tryRelogin();
	}

	
	// The chat sender and the reconnect names the callers use.
	public IMInterface getMessageSender() {
		// getMessageManager and getSender return this same instance; relogin and reconnect call
		// tryRelogin directly or after a random delay.
		return IMInterface.getInstance();
	}

	public IMInterface getMessageManager() {
		return getMessageSender();
	}

	public IMInterface getSender() {
		return getMessageSender();
	}

	public void relogin() {
		tryRelogin();
	}

	public void reconnect() {
		scheduleRelogin();
	}

	/**
	 * Lazily re-fetches the dispatcher if the field is null.
	 */
	public IMEventDispatcher getDataManager() {
		if (dataManager == null) {
			dataManager = IMEventDispatcher.getInstance();
		}
		return dataManager;
	}

	/**
	 * 保活线程, 检测登录并上报一些统计数据
	 * 
	 */
	class KeepLiveThread extends Thread {
		@Override
		public void run() {
			// Each pass runs the native keep-alive, then the throttled arc upload, then a native
			// sleep.
			while (keepLiveRunning) {
				try {
					long keepLiveCost = 0, arcCost = 0;
					if (keepLiveRunning) {
						keepLiveCost = System.currentTimeMillis();
						ProtoInterface.this.keeplive();
						keepLiveCost = System.currentTimeMillis() - keepLiveCost;

						arcCost = System.currentTimeMillis();
						uploadArcStats();
						arcCost = System.currentTimeMillis() - arcCost;
					} else {
						ProtoInterface.this.releaseKeepLive();
					}

					// Time since the previous iteration started; it is 0 on the first pass, so
					// that pass is never logged.
					long t = (lastKeepLiveTime == 0? 0 : System.currentTimeMillis() - lastKeepLiveTime);
					lastKeepLiveTime = System.currentTimeMillis();

					//异常检测上报, 耗时超过 30 毫秒
					if (t > 30) {
						JSONObject jcost = new JSONObject();
						jcost.put("f", HSingApplication.getInstance().isForeground());
						jcost.put("n", sleepOk);
						jcost.put("t", t);
						jcost.put("p", keepLiveCost);
						jcost.put("a", arcCost);
						jcost.put("s", lastLoopCost);
						pendingLogs.add(jcost);
					}

					sleepOk = true;
					// A non-zero native sleep result adds a 10 ms Java sleep and marks sleepOk
					// false for the next entry.
					if ( LoginJNI.sleep() != 0 ){
						sleepOk = false;
						Thread.sleep(10);
					}

					lastLoopCost = System.currentTimeMillis() - lastKeepLiveTime;
				} catch (InterruptedException e) {
					Logger.logWarn("ProtoInterface", "KeepLiveThread InterruptedException。。。");
					e.printStackTrace();
				} catch (Throwable t) {
					Logger.logWarn("ProtoInterface", "KeepLiveThread throwable。。。");
					t.printStackTrace();
				}
			}
		}
	}

	private native void keeplive();

	private native void releaseKeepLive();

	private native void setNetEnable(boolean enable);

	public native boolean getGroupInfo(int gid);

	/**
	 * Caps the reported count at 10, e.g. 14 failures read as 10.
	 */
	public int getLoginFailCount() {
		return loginFailCount >=10?10:loginFailCount;
	}

	private native void  muteVoice(boolean mute);
}
