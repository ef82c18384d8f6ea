/*
 * Keeps outgoing IM messages that failed to reach the server, resends them on request and expires
 * them 120 seconds after their timestamp. The singleton's constructor starts a thread that sweeps
 * once a second, drops expired entries and posts a failure event unless the entry's type is
 * excluded or it was already resent. resendFailedMessages sends on a thread of its own. Both
 * threads and the public methods lock failedMessages, and that lock also guards resendingMessages.
 * release stops the sweeper and drops the singleton, so the next getInstance builds a fresh
 * manager with a new thread.
 */
package com.quavovo.hsing.utils;

import JNI.pack.ProtoInterface;

import com.valtemex.hsing.R;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FailIM;
import com.quavovo.hsing.model.IMMessage;

import java.util.ArrayList;

public class FailIMManager {
    private static volatile FailIMManager instance;
    /**
     * volatile so the sweeper thread sees the flag set by release; its loop exits once the current
     * one-second sleep ends.
     */
    private volatile boolean stopped;
    private ArrayList<FailIM> failedMessages;
    /**
     * Entries already passed to sendMessage; resendFailedMessages skips them, and the sweeper
     * posts no failure event for them.
     */
    private ArrayList<FailIM> resendingMessages;

    private FailIMManager() {
        stopped = false;
        failedMessages = new ArrayList<FailIM>();
        resendingMessages = new ArrayList<FailIM>();
        stopped = false;
        new Thread("delFailIM") {
            @Override
            public void run() {
                super.run();
                while (!stopped) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    synchronized (failedMessages) {
                        for (int i = 0; i < failedMessages.size(); i++) {
                            FailIM item = failedMessages.get(i);
                            // Age is measured from the message's own timestamp against 120*1000
                            // ms, not from when it was added here, so a message already older than
                            // that when added is removed on the next sweep.
                            if (System.currentTimeMillis() - item.imm.timestamp > 120*1000) { //超过120秒消息还未到达服务器
                                LogUtil.logWarn("FialIMManager", "---------del-----------"+item.imm.toString());
                                // Only expired entries outside the listed types that were not
                                // resent get a failure event; every expired entry is removed
                                // either way.
                                if (item.imm.type != 101 && item.imm.type != 106 && item.imm.type != 102
                                        && item.imm.type != 103 && item.imm.type != 97 && item.imm.type != 96
                                        && item.imm.type != 94 && item.imm.type != 95 && !resendingMessages.contains(item)) {
                                    EventBus.EventMessage event = new EventBus.EventMessage(-100);
                                    event.targetId = item.imm.oppositeId;
                                    event.subType = 6;
                                    event.messageId = item.imm._id;
                                    EventBus.getInstance().post(event);
                                }
                                // Decrementing i makes up for the removal shifting later entries
                                // down, so no entry is skipped.
                                failedMessages.remove(i);
                                resendingMessages.remove(item);
                                i--;
                            }
                        }
                    }
                    
                }
            }
        }.start();
    }

    public static FailIMManager getInstance() {
        if (instance == null) {
            synchronized (FailIMManager.class) {
                if (instance == null) {
                    instance = new FailIMManager();
                }
            }
        }
        return instance;
    }

    public void addFailedMessage(IMMessage msg, String obj) {
        synchronized (failedMessages) {
            FailIM failedMsg = new FailIM();
            failedMsg.imm = msg;
            failedMsg.obj = obj;
            failedMessages.add(failedMsg);
        }
    }
    
    /**
     * Matches on message _id and oppositeId together, not on the FailIM wrapper.
     */
    public boolean containsFailedMessage(IMMessage msg) {
        synchronized (failedMessages) {
            for (int i = 0; i < failedMessages.size(); i++) {
                IMMessage imm = failedMessages.get(i).imm;
                if (imm._id == msg._id && imm.oppositeId == msg.oppositeId) {
                    return true;
                }
            }
        }
        return false;
    }

    public void resendFailedMessages() {
        new Thread("resend") {
            @Override
            public void run() {
                super.run();
                synchronized (failedMessages) {
                    // The lock is held for the whole loop, so the sweeper and addFailedMessage
                    // wait until every pending entry has been sent.
                    for (int i = 0; i < failedMessages.size(); i++) {
                        FailIM item = failedMessages.get(i);
                        if (resendingMessages.contains(item)) {
                            continue;
                        }
                        LogUtil.logWarn("FialIMManager", "---------resend-----------"+item.imm.toString());
                        resendingMessages.add(item);
                        int newOid = ProtoInterface.getInstance().getDataManager().sendMessage(item.imm.oppositeId, item.imm.type, item.imm.body, item.obj);
                        // Links the id returned by sendMessage to the original _id; the entry
                        // stays in failedMessages until the sweeper expires it or release clears
                        // it.
                        ProtoInterface.getInstance().getDataManager().recordFriendSentId(newOid, item.imm._id);
                        ReportUtil.reportIm(ResourceHelper.getInstance().getString(R.string.resend_success));
                    }
                }
            }
        }.start();
    }

    public void release() {
        stopped = true;
        instance =null;
        synchronized (failedMessages) {
            failedMessages.clear();
            resendingMessages.clear();
        }
    }

}
