/*
 * Binds the native microphone queue: joining and leaving, reordering, starting and stopping items,
 * chorus and arena requests, and reading voice data. Java helpers turn the native JSON into
 * KMicItem objects. getMicItemList parses the whole queue, getMicItemAt parses one index and
 * getPKMicItems parses the PK items. getOnMicItem and getSecondOnMicItem take the first and second
 * queue entries, but return null while the gift module is active or preparing and the PK status is
 * not 1. isUserOnMicQueue scans the parsed list for the current user's uid.
 */
package JNI.pack;

import com.google.gson.Gson;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KMicJNI {
    static {
        new Gson();
    }

    public static native boolean syncList();

    public static native boolean leaveQueue();

    public static native boolean removeItem(int position, int reason);

    public static native boolean start(int position);

    public static native boolean stop(int position);

    public static native boolean changeTime(int position, int time);

    public static native boolean changeOrder(int beforeIndex, int afterIndex);

    public static native boolean setMicMode(int autorunAction);

    public static native boolean clear();

    public static native void watch(int position);

    public static native boolean joinQueue(int index, int uid, String nick, String name,
                                              int songid, String singer, String path, String avatar, String medals, String decorations, String wuJi);

    public static native int getCurItemId();

    public static native int getCreator(int index);

    public static native int getMicType(int undefined);

    public static native int getMicMode();

    public static native int getMicStatus(int index);

    public static native int  getVoiceData(byte[] result, int[] offset);

    public static native int  getHostVoiceData(byte[] result, int[] offset, int  playItemId);

    public static native int  preSendGift();

    public static native int getPKStatus();

    public static native boolean sendChorusVoice(int uid, int version, int role,
                                                    byte[] pVoiceBytes, int arrayLength);

    public static native String  getItemList();

    private static native String  getItem(int index);

    private static native String  getPKItems();

    public static native boolean removeArena(int index);
    public static native boolean cleanArena();

    public static native boolean chorusReq(int mainItemId, int chorusItemId);
    public static native boolean chorusList(int itemId, int chorusType);
    public static native boolean chorusConfirm(int itemId, int chorusItemId, int chorusType);

    /**
     * 设置抖动间隔
     */
    public static native int setJitterGap(float gain, int uid);

    /**
     * Returns null for a negative index, a null or empty native reply, or JSON with no item field.
     * Parse errors are printed and swallowed, so null covers both a missing item and a malformed
     * one.
     */
    public static KMicItem getMicItemAt(int index) {
        if (index < 0) {
            return null;
        }

        String itemJson = KMicJNI.getItem(index);
        if(itemJson == null || itemJson.equals("")) {
            return null;
        }

        KMicItem item = null;
        try {
            JSONObject jsonObject = new JSONObject(itemJson);
            String strItem = jsonObject.getString("item");
            item = KMicItem.praseFromJson(strItem);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
    /**
     * Synchronized on the class, so concurrent list reads parse one at a time. It expects an
     * object whose itemlist field holds the list JSON. A null reply returns null, and an empty or
     * malformed reply throws JSONException inside the try and also yields null.
     */
    public static synchronized List<KMicItem> getMicItemList() {
        String itemList = KMicJNI.getItemList();
        LogUtil.logWarn("TEST", "getKItemList  " + itemList);
        if(itemList == null) {
            return null;
        }
        List<KMicItem> list = null;
        try {
            JSONObject jsonObject = new JSONObject(itemList);
            String strItemList = jsonObject.getString("itemlist");
            list = KMicItem.praseListFromJson(strItemList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    // Names the callers use for the readers below.
    public static List<KMicItem> getMicList() { return getMicItemList(); }
    public static KMicItem getCurrentItem() { return getOnMicItem(); }
    public static KMicItem getCurrentMicItem() { return getOnMicItem(); }

    /**
     * Gate first: when room info and its propers exist and the gift module is active or preparing,
     * the head of the queue is hidden (null is returned) unless getPKStatus returns 1. Otherwise
     * it returns list index 0, or null for a null or empty list.
     */
    public static KMicItem getOnMicItem() {
        KRoomInfo roomInfo = RoomRouter.getRoomInfo();
        if(roomInfo!=null &&  roomInfo.getPropers() != null){
            if(RoomModuleHub.getGiftModule().isActive() || RoomModuleHub.getGiftModule().isPreparing()){
                if(KMicJNI.getPKStatus() != 1){
                    return  null;
                }
            }
        }
        List<KMicItem> micItems = getMicItemList();
        if (micItems != null && !micItems.isEmpty()) {
            return micItems.get(0);
        } else {
            return null;
        }
    }

    /**
     * Uses the same gate as getOnMicItem, then returns index 1 only when the list holds at least
     * two items.
     */
    public static KMicItem getSecondOnMicItem() {
        KRoomInfo roomInfo = RoomRouter.getRoomInfo();
        if(roomInfo!=null && roomInfo.getPropers() != null){
            if(RoomModuleHub.getGiftModule().isActive() || RoomModuleHub.getGiftModule().isPreparing()){
                if(KMicJNI.getPKStatus() != 1){
                    return  null;
                }
            }
        }
        List<KMicItem> micItems = getMicItemList();
        if (micItems != null && micItems.size() > 1) {
            return micItems.get(1);
        } else {
            return null;
        }
    }

    /**
     * Unlike getMicItemList, the native string goes straight to praseListFromJson, without
     * unwrapping a field and without a null check here.
     */
    public static List<KMicItem> getPKMicItems() {
        String strItems = getPKItems();
        LogUtil.logWarn("TEST", "getPKItems  " + strItems);

        return KMicItem.praseListFromJson(strItems);
    }

    /**
     * Walks the parsed list and compares each item's uid with the application's uid. A null list
     * or no match gives false.
     */
    public static boolean isUserOnMicQueue() {

        List<KMicItem> micItems = getMicItemList();

        LogUtil.logWarn("TEST","isOnMicQueue micItems is null " + (micItems==null));
        if (micItems != null) {

            LogUtil.logWarn("TEST","isOnMicQueue micItems size is " + micItems.size());
            for (KMicItem micItem : micItems) {

                if (micItem.getUid() == HSingApplication.getInstance().getUid()) {

                    LogUtil.logWarn("TEST","isOnMicQueue true");
                    return true;
                }
            }
        }
        return false;
    }

}
