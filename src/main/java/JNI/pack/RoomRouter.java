/*
 * Routes room operations to one of two native bridges, KRoomJNI or KRadioJNI, according to a
 * single static mode flag set through setMode. Each call reads the flag when it runs, so changing
 * the mode redirects every later call without any other state being reset. Most methods pass their
 * arguments and results straight through. The list, owner, room and user readers instead take a
 * JSON string from the bridge and turn it into model objects with Gson. A few alias methods offer
 * other names that route back through these same readers.
 */
package JNI.pack;

import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.UserInfoManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomRouter {
	
	// 0 routes to KRoomJNI, anything else to KRadioJNI
	private static int channelType = 0;
	
	public static boolean sendText(final int txtType, final String txt, final String extras) {
		if(channelType == 0){
			return KRoomJNI.sendText(txtType, txt, extras);
		}else{
			return KRadioJNI.sendText(txtType, txt, extras);
		}
	}
	
	/**
	 * Only forwards the user, sing flag and room to the bridge's setUserProperties; setPropers is
	 * reached separately through applyProperties.
	 */
	public static void joinRoom(final UserInfo user, final boolean withSing, final KRoom room) {
		if(channelType == 0){
			KRoomJNI.setUserProperties(user, withSing, room);
		}else{
			KRadioJNI.setUserProperties(user, withSing, room);
		}
	}
	
	public static void applyProperties() {
		if(channelType == 0){
			KRoomJNI.setPropers();
		}else{
			KRadioJNI.setPropers();
		}
	}
	
	public static boolean setRole(final int role, final int position) {
		if(channelType == 0){
			return KRoomJNI.setRole(role, position);
		}else{
			return KRadioJNI.setRole(role, position);
		}
	}
	
	/**
	 * The value is stored as given, with no range check, and takes effect on the next routed call.
	 */
	public static void setMode(int mode){
		channelType = mode;
	}
	
	public static boolean changeMicControl(final String params) {
		if(channelType == 0){
			return KRoomJNI.changeMicControl(params);
		}else{
			return KRadioJNI.changeMicControl(params);
		}
	}
	
	/**
	 * In radio mode no bridge is called and false is returned, so callers cannot tell this apart
	 * from a change that failed.
	 */
	public static boolean changeMyInfo(final int gender, final String nickName, final String portraitUrl, final String level) {
		if(channelType == 0){
			return KRoomJNI.changeMyInfo(gender, nickName, portraitUrl, level);
		}else{
			return false;
		}
	}
	
	public static boolean changeRoomInfo(final String name, final String desc, final int modifyMask) {
		if(channelType == 0){
			return KRoomJNI.changeRoomInfo(name, desc, modifyMask);
		}else{
			return KRadioJNI.changeRoomInfo(name, desc, modifyMask);
		}
	}
	
	public static boolean changeRoomName(final String name) {
		if(channelType == 0){
			return KRoomJNI.changeRoomName(name);
		}else{
			return KRadioJNI.changeRoomName(name);
		}
	}
	
	public static boolean changeRoomType(final int type, final String desc) {
		if(channelType == 0){
			return KRoomJNI.changeRoomType(type, desc);
		}else{
			return KRadioJNI.changeRoomType(type, desc);
		}
	}
	
	public static int getBitRate() {
		if(channelType == 0){
			return KRoomJNI.getBitRate();
		}else{
			return KRadioJNI.getBitRate();
		}
	}
	
	public static boolean getDynamicKey() {
		if(channelType == 0){
			return KRoomJNI.getDynamicKey();
		}else{
			return KRadioJNI.getDynamicKey();
		}
	}
	
	public static boolean getGlobalGift() {
		if(channelType == 0){
			return KRoomJNI.getGlobalGift();
		}else{
			return KRadioJNI.getGlobalGift();
		}
	}
	
	/**
	 * Expects a JSON object whose "users" field holds an array of user records. A malformed string
	 * or a missing "users" key is printed and leaves the empty list created here as the result.
	 */
	public static List<KRoomUserInfo> getBlackList() {
		Gson gson = new Gson();
		List<KRoomUserInfo> blackList = new ArrayList<KRoomUserInfo>();
		try {
			String blackListJson = "";
			if(channelType == 0){
				blackListJson = KRoomJNI.getBlackList();
			}else{
				blackListJson = KRadioJNI.getBlackList();
			}
			JSONObject object = new JSONObject(blackListJson);
			// getString hands back the array as JSON text, which Gson then parses a second time;
			// for example {"users":[{...},{...}]} yields a list of two entries.
			blackListJson = object.getString("users");
			// The anonymous TypeToken subclass keeps the element type, which a plain List class
			// literal would lose to erasure.
			blackList = gson.fromJson(blackListJson, new TypeToken<List<KRoomUserInfo>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return blackList;
	}
	
	/**
	 * Parses the lock list from the active bridge in the same way, and with the same fallback, as
	 * getBlackList.
	 */
	public static List<KRoomUserInfo> getLockList() {
		Gson gson = new Gson();
		List<KRoomUserInfo> lockList = new ArrayList<KRoomUserInfo>();
		try {
			String lockListJson = "";
			if(channelType == 0){
				lockListJson = KRoomJNI.getLockList();
			}else{
				lockListJson = KRadioJNI.getLockList();
			}
			JSONObject object = new JSONObject(lockListJson);
			lockListJson = object.getString("users");
			lockList = gson.fromJson(lockListJson, new TypeToken<List<KRoomUserInfo>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lockList;
	}
	
	/**
	 * A null or empty string gives null. There is no try block here, so a malformed string lets
	 * Gson's exception reach the caller.
	 */
	public static KRoomUserInfo getOwnerInfo() {
		String ownerJson = "";
		if(channelType == 0){
			ownerJson = KRoomJNI.getOwner();
		}else{
			ownerJson = KRadioJNI.getOwner();
		}
		Gson gson = new Gson();
		KRoomUserInfo owner = null;
		if (ownerJson != null && !ownerJson.equals("")) {
			owner = gson.fromJson(ownerJson, KRoomUserInfo.class);
		}
		return owner;
	}
	
	public static KRoomInfo getRoomInfo() {
		String roomInfoStr = "";
		if(channelType == 0){
			roomInfoStr = KRoomJNI.getRoomInfo();
		}else{
			roomInfoStr = KRadioJNI.getRoomInfo();
		}
		// Logs the raw string under the tag "KroomJni" on every call, in both modes.
		LogUtil.logWarn("KroomJni", "getKRoomInfo : " + roomInfoStr);
		Gson gson = new Gson();
		KRoomInfo roomInfo = null;
		if (roomInfoStr != null && !roomInfoStr.equals("")) {
			roomInfo = gson.fromJson(roomInfoStr, KRoomInfo.class);
		}
		return roomInfo;
	}
	
	/**
	 * Reads fresh info from the bridge, then lets initKRoomInfo fill it from the given room; if
	 * the bridge had nothing, null is returned and room is not touched.
	 */
	public static KRoomInfo initRoomInfo(KRoom room) {
		KRoomInfo roomInfo = getRoomInfo();
		if(roomInfo != null){
			roomInfo.initKRoomInfo(room);
		}
		return roomInfo;
	}
	
	
	public static KRoomUserInfo getUserInfo(final int uid) {
		// Uid 0 is treated as no user, and the bridge is never asked.
		if (uid == 0) {
			return null;
		}
		String userInfoStr = "";
		if(channelType == 0){
			userInfoStr = KRoomJNI.getUserInfo(uid);
		}else{
			userInfoStr = KRadioJNI.getUserInfo(uid);
		}
		LogUtil.logWarn("KroomJni", "getKUserInfo uid=" + uid + " : " + userInfoStr);
		Gson gson = new Gson();
		KRoomUserInfo userInfo = null;
		if (userInfoStr != null && !userInfoStr.equals("")) {
			try {
				userInfo = gson.fromJson(userInfoStr, KRoomUserInfo.class);
				// A record that parses to uid 0 counts as missing, the same as an empty string or
				// a parse failure.
				if (userInfo == null || userInfo.getUid() == 0) {
					userInfo = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Falls back to UserInfoManager and copies its record into a new KRoomUserInfo; null is
		// returned only when neither source has the user.
		if(userInfo == null){
			UserInfo info = UserInfoManager.getInstance().getUserInfoAsync(uid, null, null);
			if(info != null){
				userInfo = new KRoomUserInfo();
				KRoomUserInfo.convertKroomFromUserInfo(userInfo, info);
			}
		}
		return userInfo;
	}
	
	// Names the callers use for the readers and requests above.
	public static KRoomInfo getCurrentRoom() {
		return getRoomInfo();
	}

	/**
	 * 0 when no room info is available.
	 */
	public static int getRoomId() {
		// Each lookup goes through getRoomInfo, so the bridge's JSON is fetched, logged and parsed
		// again every time.
		KRoomInfo roomInfo = getRoomInfo();
		return roomInfo != null ? roomInfo.getRoomId() : 0;
	}

	public static int getOnlineCount() {
		// The count comes from whichever bridge the current mode selects, via getUserNum.
		return getUserNum();
	}

	public static boolean requestDynamicKey() {
		return getDynamicKey();
	}

	public static boolean requestTreasure() {
		// Performs exactly the same bridge call as openBox.
		return openBox();
	}

	public static int getMyUid(){
		if(channelType == 0){
			return KRoomJNI.getMyUid();
		}else{
			return KRadioJNI.getMyUid();
		}
	}
	
	public static String getReportContent(){
		if(channelType == 0){
			return KRoomJNI.getReportContent();
		}else{
			return KRadioJNI.getReportContent();
		}
	}
	public static int getTimeGap(){
		if(channelType == 0){
			return KRoomJNI.getTimeGap();
		}else{
			return KRadioJNI.getTimeGap();
		}
	}
	
	public static int getMode(){
		return channelType;
	}
	
	public static void getUserListMore(final int start, final int count){
		if(channelType == 0){
			KRoomJNI.getUserListMore(start, count);
		}else{
			KRadioJNI.getUserListMore(start, count);
		}
	}
	
	public static int getUserNum(){
		if(channelType == 0){
			return KRoomJNI.getUserNum();
		}else{
			return KRadioJNI.getUserNum();
		}
	}
	
	public static boolean hiddenCountry(final int status){
		if(channelType == 0){
			return KRoomJNI.hiddenCountry(status);
		}else{
			return KRadioJNI.hiddenCountry(status);
		}
	}
	
	
	public static boolean leaveRoom(){
		if(channelType == 0){
			return KRoomJNI.leaveRoom();
		}else{
			return KRadioJNI.leaveRoom();
		}
	}
	
	
	public static int mute(final boolean mute){
		if(channelType == 0){
			return KRoomJNI.mute(mute);
		}else{
			return KRadioJNI.mute(mute);
		}
	}
	
	public static boolean openBox() {
		if(channelType == 0){
			return KRoomJNI.openBox();
		}else{
			return KRadioJNI.openBox();
		}
	}
	
	public static boolean sendGift(final int uid, final String usrName, final String usrUrl, final int type, final String gName, final String gUrl, final int gCount, final int price, final int recvUid,
			final String recvUsrName, final String recvUsrUrl, final String sId, final String sNmae, final String sUhead, final String sType, final String sUrl, final String venueName,
			final String federationnUrl1, final String federationnUrl2, final String reserve1, final String reserve2, final String reserve3, final String reserve4, final String reserve5, final String reserve6,
			final String reserve7, final String reserve8, final String reserve9, final String reserve10) {
		if(channelType == 0){
			return KRoomJNI.sendGift(uid, usrName, usrUrl, type, gName, gUrl, gCount, price, recvUid, recvUsrName, recvUsrUrl, sId, sNmae, sUhead, sType, sUrl, 
					venueName, federationnUrl1, federationnUrl2, reserve1, reserve2, reserve3, reserve4, reserve5, reserve6, reserve7, reserve8, 
					reserve9, reserve10);
		}else{
			// KRadioJNI.sendGift takes only reserve1 through reserve8, so reserve9 and reserve10
			// reach native code only in room mode.
			return KRadioJNI.sendGift(uid, usrName, usrUrl, type, gName, gUrl, gCount, price, recvUid, recvUsrName, recvUsrUrl, sId, sNmae, sUhead, sType, sUrl, 
					venueName, federationnUrl1, federationnUrl2, reserve1, reserve2, reserve3, reserve4, reserve5, reserve6, reserve7, reserve8);
		}
	}
	
	public static boolean sendNotify(final int msgType, final int flag) {
		if(channelType == 0){
			return KRoomJNI.sendNotify(msgType, flag);
		}else{
			return KRadioJNI.sendNotify(msgType, flag);
		}
	}
	
	
}
