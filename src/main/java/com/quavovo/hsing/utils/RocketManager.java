/*
 * Queues the rocket red-packet dialogs of a room so they appear one at a time, and runs the
 * open-packet and history requests whose parsed results go out on the event bus. Payloads that
 * arrive while KRoomPresenter has no activity are parked, and flushPendingPayloads replays them.
 * All other payloads become dialogs in dialogQueue, where only the head is shown; each dismissal,
 * reported back through onDismiss, removes that dialog and shows the next. HTTP replies come back
 * to onResult, told apart by the what code 1 or 2 set in the request, and are turned into
 * RocketResult or RocketResultHistory objects. The singleton is reached through InstanceProvider.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.RocketHongbaoDialog;
import com.quavovo.hsing.dialog.RocketPrizeDialog;
import com.quavovo.hsing.dialog.RocketResultDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.kroomui.KRoomPresenter;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.CountdownDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RocketManager implements HttpUtils.ResultCallback, DialogInterface.OnDismissListener {

    /**
     * Static holder through which getInstance creates the one shared manager.
     */
    public static final InstanceProvider provider = new InstanceProvider();

    public static RocketManager getInstance() {
        return provider.getInstance();
    }
    /**
     * Set only by InstanceProvider.
     */
    private static RocketManager instance;
    /**
     * Payloads parked because no room activity was available; flushPendingPayloads drains them.
     */
    private final ArrayList<JSONObject> pendingPayloads = new ArrayList<>();
    /**
     * Dialogs waiting their turn; the head is the one on screen, and later entries wait for it to
     * be dismissed.
     */
    private final LinkedList<CountdownDialog> dialogQueue = new LinkedList<>();

    private RocketManager() {
    }

    /**
     * Queues a dialog, registers this manager as its dismiss listener, then shows the head if it
     * is not already up. For example, with queue [A, B], a high-priority dialog C gives [A, C, B]:
     * A stays on screen and C comes next. On an empty queue a high-priority dialog simply becomes
     * the head.
     */
    private void enqueueDialog(CountdownDialog dialog, boolean high) {
        // A high-priority dialog goes right after the one currently at the head
        if (high && !dialogQueue.isEmpty()) {
            dialogQueue.add(1, dialog);
        } else {
            dialogQueue.add(dialog);
        }
        // Without this listener a dismissed dialog would stay at the head and block every dialog
        // behind it.
        dialog.setOnDismissListener(this);

        showFirstDialog();
    }

    /**
     * Builds one PrizeHistory per entry from user_nick, user_avatar and the entry's items array. A
     * null array, or an entry that is not an object, throws; that exception is absorbed by the try
     * block in onResult, the only caller.
     */
    private ArrayList<PrizeHistory> parseHistory(JSONArray historyArray) {
        ArrayList<PrizeHistory> historyList = new ArrayList<>();
        int count = historyArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject obj = historyArray.optJSONObject(i);
            String name = obj.optString("user_nick");
            String avatar = obj.optString("user_avatar");
            ArrayList<Prize2> prizeList = parsePrizes(obj.optJSONArray("items"));
            historyList.add(new PrizeHistory(name, avatar, prizeList));
        }
        return historyList;
    }

    /**
     * Reads item_name, item_amount, item_url and item_type from each entry; with the org.json opt
     * methods, missing numbers default to 0 and missing strings to the empty string.
     */
    private ArrayList<Prize2> parsePrizes(JSONArray prizeArray) {
        ArrayList<Prize2> prizeList = new ArrayList<>();
        int count = prizeArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = prizeArray.optJSONObject(i);
            String name = item.optString("item_name");
            int amount = item.optInt("item_amount");
            String url = item.optString("item_url");
            int type = item.optInt("item_type");
            prizeList.add(new Prize2(name, amount, url, type));
        }
        return prizeList;
    }

    /**
     * Removes the head only if it is the very dialog being dismissed (checked by identity, not
     * equals), then shows whatever is now first.
     */
    private void removeDismissedDialog(DialogInterface dialog) {
        if (dialogQueue.isEmpty()) {
            return;
        }
        CountdownDialog countdownDialog = dialogQueue.getFirst();
        if (countdownDialog == dialog) {
            dialogQueue.removeFirst();
        }

        showFirstDialog();
    }

    private void showFirstDialog() {
        if (dialogQueue.isEmpty()) {
            return;
        }
        final CountdownDialog dialog = dialogQueue.getFirst();
        // These checks stop the head from being shown twice when enqueueDialog runs while it is
        // already up, and keep an already dismissed dialog from reappearing.
        if (!dialog.isShowing() && !dialog.isDismissed()) {
            dialog.show();
        }
    }

    @Override
    public void onResult(int code, String response, int what, Object userData) {
        // what 1 is the open-packet reply and what 2 the history reply, as set by openRedPackage
        // and requestRedPackageHistory; any other code posts nothing.
        if (what == 1) {
            EventMessage message = new EventMessage(6307);
            message.success = false; // 默认失败
            // userData is the red package id given to openRedPackage, so subscribers can match the
            // reply to its packet.
            message.extra = userData;
            if (code == 200) {
                try {
                    final JSONObject obj = new JSONObject(response);
                    // Code and message are set before the success check, so a server-side failure
                    // still carries them on an event with success false.
                    message.resultCode = ResponseParser.getResultCode(obj);
                    message.resultMsg = ResponseParser.getResultMsg(obj);
                    // 字段解析
                    if (ResponseParser.isSuccess(obj)) {
                        // Exceptions from here on, such as a missing my_prise or prise_history
                        // array, are swallowed and leave success false.
                        final JSONObject data = ResponseParser.getData(obj);
                        String id = data.optString("red_package_id");
                        String nick = data.optString("launcher_nick");
                        boolean hasSpecial = data.optBoolean("has_special_item");
                        ArrayList<Prize2> prizeList = parsePrizes(data.optJSONArray("my_prise"));
                        int num = data.optInt("open_amount");

                        int offset = data.optInt("prise_history_offset");
                        ArrayList<PrizeHistory> historyList = parseHistory(data.optJSONArray("prise_history"));

                        RocketResult rocketResult = new RocketResult(id, nick, hasSpecial, prizeList, num, offset, historyList);
                        message.data = rocketResult;
                        message.success = true; // 解析成功再标记成功
                    }
                } catch (Exception ignored) {
                }
            }

            // Posted whether or not parsing succeeded, so each open reply yields one 6307 event.
            EventBus.getInstance().post(message);
        } else if (what == 2) {
            // No extra is attached here, because the history request passes null user data.
            EventMessage message = new EventMessage(6308);
            message.success = false; // 默认失败
            if (code == 200) {
                try {
                    final JSONObject obj = new JSONObject(response);
                    message.resultCode = ResponseParser.getResultCode(obj);
                    message.resultMsg = ResponseParser.getResultMsg(obj);
                    // 字段解析
                    if (ResponseParser.isSuccess(obj)) {
                        final JSONObject data = ResponseParser.getData(obj);
                        int offset = data.optInt("prise_history_offset");
                        ArrayList<PrizeHistory> historyList = parseHistory(data.optJSONArray("prise_history"));
                        RocketResultHistory history = new RocketResultHistory(offset, historyList);
                        message.data = history;
                        message.success = true;
                    }
                } catch (Exception ignored) {
                }
            }

            EventBus.getInstance().post(message);
        }
    }

    /**
     * Takes the parked payloads off the list and replays them in arrival order; any that still
     * cannot be shown are parked again. An entry whose "callback"
     * is neither "packet" nor "prize" is dropped without being shown.
     */
    public void flushPendingPayloads() {
        if (pendingPayloads.isEmpty()) {
            return;
        }

        // Works on a copy and clears the field first, because showPacketDialog and showPrizeDialog
        // add payloads back to pendingPayloads when there is still no activity. Iterating the
        // field itself while they add to it would fail with ConcurrentModificationException.
        ArrayList<JSONObject> payloads = new ArrayList<>(pendingPayloads);
        pendingPayloads.clear();
        for (JSONObject obj : payloads) {
            String type = obj.optString("callback");
            if (type == null) {
                continue;
            }
            switch (type) {
                case "packet":
                    showPacketDialog(obj);
                    break;

                case "prize":
                    showPrizeDialog(obj);
                    break;
            }
        }
    }

    /**
     * Drops queued and parked items without dismissing any dialog already on screen; when that
     * dialog is dismissed the queue is empty, so nothing follows it.
     */
    public void clear() {
        dialogQueue.clear();
        pendingPayloads.clear();
    }

    /**
     * Sends the open request with what 1 and the packet id as user data; the parsed RocketResult
     * arrives as a 6307 event.
     */
    public final void openRedPackage(int roomId, String nick, String avatar,
                               int rocketType, String id) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("action", "rocket.openRedPackage");
        param.put("uid", HSingApplication.getContext().getUid());
        param.put("token", HSingApplication.getContext().getToken());
        param.put("room_id", roomId);
        param.put("nick", nick);
        param.put("avatar", avatar);
        param.put("rocket_type", rocketType);
        param.put("red_package_id", id);
        HttpUtils.request(UrlConfig.webIndexUrl,
                "rocket.openRedPackage", HttpUtils.HttpMethod.POST, param, this,
                1, id);
    }

    /**
     * Requests opening history starting at the given offset, with what 2; the reply is posted as a
     * 6308 event carrying a RocketResultHistory.
     */
    public final void requestRedPackageHistory(String id, int offset) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("action", "rocket.getRedPackageHistory");
        param.put("uid", HSingApplication.getContext().getUid());
        param.put("token", HSingApplication.getContext().getToken());
        param.put("red_package_id", id);
        param.put("prise_history_offset", offset);
        HttpUtils.request(UrlConfig.webIndexUrl,
                "rocket.getRedPackageHistory", HttpUtils.HttpMethod.POST, param, this,
                2, null);
    }

    /**
     * Needs the room activity to build the dialog; without one, the payload waits in
     * pendingPayloads until flushPendingPayloads runs. If bindData returns null, nothing is
     * queued.
     */
    public final void showPacketDialog(JSONObject payload) {
        final KRoomPresenter manager = KRoomPresenter.getInstance();
        Activity activity = manager.getActivityOrNull();
        if (activity == null) {
            pendingPayloads.add(payload);
            return;
        }
        RocketHongbaoDialog dialog = new RocketHongbaoDialog(activity).bindData(payload);
        if (dialog != null) {
            enqueueDialog(dialog, false);
        }
    }

    /**
     * Same parking and queuing as showPacketDialog, applied to the prize dialog.
     */
    public final void showPrizeDialog(JSONObject payload) {
        final KRoomPresenter manager = KRoomPresenter.getInstance();
        Activity activity = manager.getActivityOrNull();
        if (activity == null) {
            pendingPayloads.add(payload);
            return;
        }

        RocketPrizeDialog dialog = new RocketPrizeDialog(activity).bindData(payload);
        if (dialog != null) {
            enqueueDialog(dialog, false);
        }
    }

    /**
     * Queued at high priority, so the result is shown right after the current dialog instead of
     * behind others already waiting.
     */
    public final void showRocketResult(Activity activity, RocketResult rocketResult) {
        RocketResultDialog dialog = new RocketResultDialog(activity);
        dialog.bindResult(rocketResult);
        enqueueDialog(dialog, true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        removeDismissedDialog(dialog);
    }

    public static final class InstanceProvider {

        private InstanceProvider() {
        }

        /**
         * Double-checked locking: the unlocked check skips the lock once the instance exists, and
         * the locked recheck keeps two first callers from each creating one.
         */
        public final RocketManager getInstance() {
            if (RocketManager.instance == null) {
                synchronized (RocketManager.class) {
                    if (RocketManager.instance == null) {
                        RocketManager.instance = new RocketManager();
                    }
                }
            }
            // Not null in any case
            RocketManager inst = RocketManager.instance;
            Intrinsics.checkNotNull(inst);

            return inst;
        }
    }

    /**
     * Value class for one user's entry in the opening history: nickname, avatar and the prizes
     * received. equals and hashCode cover all three fields.
     */
    public static final class PrizeHistory {
        private final String avatar;
        private final ArrayList<Prize2> prizeList;
        private final String name;

        public PrizeHistory(String name, String avatar, ArrayList<Prize2> prizeList) {
            this.name = name;
            this.avatar = avatar;
            this.prizeList = prizeList;
        }

        public final String getAvatar() {
            return this.avatar;
        }

        public final String getName() {
            return this.name;
        }

        public final ArrayList<Prize2> getPrizeList() {
            return this.prizeList;
        }

        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof PrizeHistory) {
                    PrizeHistory history = (PrizeHistory) other;
                    if (Intrinsics.areEqual(this.name, history.name) && Intrinsics.areEqual(this.avatar, history.avatar) && Intrinsics.areEqual(this.prizeList, history.prizeList)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * Null fields hash as 0, and the three hashes are combined with factor 31. For example, a
         * null name and avatar with an empty list give (0*31+0)*31+1 = 1, since an empty ArrayList
         * hashes to 1.
         */
        public int hashCode() {
            int avatarHash = 0;
            String text = this.name;
            int nameHash;
            if (text != null) {
                nameHash = text.hashCode();
            } else {
                nameHash = 0;
            }

            text = this.avatar;
            if (text != null) {
                avatarHash = text.hashCode();
            }

            ArrayList list = this.prizeList;
            int listHash;
            if (list != null) {
                listHash = list.hashCode();
            } else {
                listHash = 0;
            }

            return (nameHash * 31 + avatarHash) * 31 + listHash;
        }

        public String toString() {
            return "PrizeHistory(name=" + this.name + ", avatar=" + this.avatar + ", prizeList=" + this.prizeList + ")";
        }
    }

    /**
     * One page of history from the history request, together with the offset the server returned.
     */
    public static final class RocketResultHistory {
        private final int offset;
        private final ArrayList<PrizeHistory> historyList;

        public RocketResultHistory(int offset, ArrayList<PrizeHistory> historyList) {
            this.offset = offset;
            this.historyList = historyList;
        }

        public final ArrayList<PrizeHistory> getHistoryList() {
            return this.historyList;
        }

        public final int getOffset() {
            return this.offset;
        }

        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof RocketResultHistory) {
                    RocketResultHistory history = (RocketResultHistory) other;
                    if (this.offset == history.offset && Intrinsics.areEqual(this.historyList, history.historyList)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * For example, offset 2 with a null list hashes to 2*31+0 = 62.
         */
        public int hashCode() {
            int offsetValue = this.offset;
            ArrayList list = this.historyList;
            int listHash;
            if (list != null) {
                listHash = list.hashCode();
            } else {
                listHash = 0;
            }

            return offsetValue * 31 + listHash;
        }

        public String toString() {
            return "RocketResultHistory(offset=" + this.offset + ", historyList=" + this.historyList + ")";
        }
    }

    /**
     * One prize: name, amount, image url and type code. equals and hashCode use all four fields.
     */
    public static final class Prize2 implements Comparable<Prize2> {
        private final int amount;
        private final String name;
        private final int type;
        private final String url;

        public Prize2(String name, int amount, String url, int type) {
            this.name = name;
            this.amount = amount;
            this.url = url;
            this.type = type;
        }

        public final int getAmount() {
            return this.amount;
        }

        public final String getName() {
            return this.name;
        }

        public final int getType() {
            return this.type;
        }

        public final String getUrl() {
            return this.url;
        }

        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof Prize2) {
                    Prize2 prize = (Prize2) other;
                    if (Intrinsics.areEqual(this.name, prize.name) && this.amount == prize.amount && Intrinsics.areEqual(this.url, prize.url) && this.type == prize.type) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            int urlHash = 0;
            String text = this.name;
            int nameHash;
            if (text != null) {
                nameHash = text.hashCode();
            } else {
                nameHash = 0;
            }

            int amountValue = this.amount;
            text = this.url;
            if (text != null) {
                urlHash = text.hashCode();
            }

            return ((nameHash * 31 + amountValue) * 31 + urlHash) * 31 + this.type;
        }

        /** Prizes of one kind stand together: by type, ascending. */
        @Override
        public int compareTo(Prize2 other) {
            // Only type is compared, so prizes of the same type compare as 0 even when name or
            // amount differ, and a stable sort keeps them in their parsed order.
            return Integer.compare(type, other.type);
        }

        public String toString() {
            return "Prize(name=" + this.name + ", amount=" + this.amount + ", url=" + this.url + ", type=" + this.type + ")";
        }
    }

    /**
     * Parsed open-packet reply: the packet id, the launcher's nickname, whether a special item was
     * won, the caller's own prizes, open_amount, and the first page of history with its offset.
     */
    public static final class RocketResult {
        private final String launcherNick;
        private final int openAmount;
        private final String redPackageId;
        private final boolean hasSpecialItem;
        private final ArrayList<Prize2> prizeList;
        /**
         * offset is the only field that is not final. Because equals and hashCode include it, a
         * call to setOffset changes the result's hash.
         */
        private int offset;
        private final ArrayList<PrizeHistory> historyList;

        public RocketResult(String id, String nick, boolean hasSpecialItem,
                            ArrayList<Prize2> prizeList, int openAmount, int offset,
                            ArrayList<PrizeHistory> historyList) {
            this.redPackageId = id;
            this.launcherNick = nick;
            this.hasSpecialItem = hasSpecialItem;
            this.prizeList = prizeList;
            this.openAmount = openAmount;
            this.offset = offset;
            this.historyList = historyList;
        }

        public final ArrayList<PrizeHistory> getHistoryList() {
            return this.historyList;
        }

        public final String getRedPackageId() {
            return this.redPackageId;
        }

        public final String getLauncherNick() {
            return this.launcherNick;
        }

        public final int getOpenAmount() {
            return this.openAmount;
        }

        public final int getOffset() {
            return this.offset;
        }

        public final ArrayList<Prize2> getPrizeList() {
            return this.prizeList;
        }

        public final boolean hasSpecialItem() {
            return this.hasSpecialItem;
        }

        public final void setOffset(int offset) {
            this.offset = offset;
        }

        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof RocketResult) {
                    RocketResult result = (RocketResult) other;
                    if (Intrinsics.areEqual(this.redPackageId, result.redPackageId) && Intrinsics.areEqual(this.launcherNick, result.launcherNick) && this.hasSpecialItem == result.hasSpecialItem && Intrinsics.areEqual(this.prizeList, result.prizeList) && this.openAmount == result.openAmount && this.offset == result.offset && Intrinsics.areEqual(this.historyList, result.historyList)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * Folds seven fields with factor 31 in the same order as the equals check; hasSpecialItem
         * counts as 1 or 0 and null references count as 0.
         */
        public int hashCode() {
            String text = this.redPackageId;
            int nickHash = 0;
            int idHash;
            if (text != null) {
                idHash = text.hashCode();
            } else {
                idHash = 0;
            }

            text = this.launcherNick;
            if (text != null) {
                nickHash = text.hashCode();
            }

            boolean special = this.hasSpecialItem;
            int specialHash = 0;
            if (special) {
                specialHash = 1;
            }

            ArrayList list = this.prizeList;
            int prizeHash;
            if (list != null) {
                prizeHash = list.hashCode();
            } else {
                prizeHash = 0;
            }

            list = this.historyList;
            int historyHash;
            if (list != null) {
                historyHash = list.hashCode();
            } else {
                historyHash = 0;
            }

            return ((((((idHash * 31 + nickHash) * 31 + specialHash) * 31 + prizeHash) * 31 + this.openAmount) * 31 + this.offset) * 31) + historyHash;
        }

        public String toString() {
            return "RocketResult(id=" + redPackageId + ", nick=" + launcherNick + ", special=" + hasSpecialItem + ", prizeList=" + prizeList + ", num=" + openAmount + ", offset=" + offset + ", historyList=" + historyList + ")";
        }
    }
}
