/*
 * A process-wide singleton that owns one instance of each room helper and hands them out through
 * static getters, some under more than one name. initModules creates any module that is still
 * missing and keeps existing ones, so module state lasts across rooms. Until it has run, every
 * getter returns null. refreshRoom starts loading for a room, and resetRoom tears down room state
 * while keeping the module objects for reuse.
 */
package com.quavovo.hsing.room.kroom.helper;

public class RoomModuleHub {

    /**
     * Each module field stays null until initModules, and nothing in this class sets one back to
     * null.
     */
    private RoomStatus giftModule;
    private PlayMessageHandler playModule;
    private TreasureBoxCountdown roomInfoModule;
    private DynamicConfigLoader agoraModule;
    private VoteTimer activityModule;
    private PlayStateHolder lotteryModule;
    private KRoomMessageDispatcher messageModule;
    private RadioSeatManager radioSeatModule;
    private MicManager micModule;
    private LyricCache scoreModule;
    private ActivityHolder sessionModule;
    private MeleeModule ticketModule;

    private RoomModuleHub() {
    }

    public void warmUp() {
    }

    public static LyricCache getScoreModule() {
        return getInstance().scoreModule;
    }

    public static ActivityHolder getSessionModule() {
        return getInstance().sessionModule;
    }

    public static KRoomMessageDispatcher getMessageModule() {
        return getInstance().messageModule;
    }

    public static DynamicConfigLoader getAgoraModule() {
        return getInstance().agoraModule;
    }

    /**
     * Created once on first use. JVM class initialization of Holder guards the creation.
     */
    public static RoomModuleHub getInstance() {
        return Holder.instance;
    }

    public static PlayStateHolder getLotteryModule() {
        return getInstance().lotteryModule;
    }

    public static MeleeModule getTicketModule() {
        return getInstance().ticketModule;
    }

    public static MicManager getMicModule() {
        return getInstance().micModule;
    }

    public static RadioSeatManager getRadioSeatModule() {
        return getInstance().radioSeatModule;
    }

    public static PlayMessageHandler getPlayModule() {
        return getInstance().playModule;
    }

    public static RoomStatus getGiftModule() {
        return getInstance().giftModule;
    }

    public static TreasureBoxCountdown getRoomInfoModule() {
        return getInstance().roomInfoModule;
    }

    public static VoteTimer getActivityModule() {
        return getInstance().activityModule;
    }

    // The other names the room screens reach the modules by.
    public static RoomStatus getRoomState() { return getGiftModule(); }
    public static RoomStatus getModeState() { return getGiftModule(); }
    public static RoomStatus getRoleModule() { return getGiftModule(); }
    public static RoomStatus getChorus() { return getGiftModule(); }
    public static RadioSeatManager getSeatModule() { return getRadioSeatModule(); }
    public static MicManager getMultiKtv() { return getMicModule(); }
    public static KRoomMessageDispatcher getNoticeModule() { return getMessageModule(); }
    public static TreasureBoxCountdown getBoxModule() { return getRoomInfoModule(); }
    public static TreasureBoxCountdown getTreasureHelper() { return getRoomInfoModule(); }
    public static DynamicConfigLoader getDynamicConfigHelper() { return getAgoraModule(); }
    public static PlayStateHolder getPlayStateHolder() { return getLotteryModule(); }
    public static PlayStateHolder getPlayer() { return getLotteryModule(); }
    public static RoomModuleHub getRoomModule() { return getInstance(); }

    /**
     * The room screen is up (initModules has run and an activity is attached).
     */
    public boolean isActive() { return sessionModule != null && sessionModule.isActive(); }

    public android.app.Activity getTopActivity() { return sessionModule != null ? sessionModule.getActivity() : null; }

    /**
     * The local speaking level is watched on seats (multi-radio, multi-KTV).
     */
    public boolean isVolumeDetectEnabled() { return giftModule != null && giftModule.isSeatMode(); }

    /**
     * These checks return false before initModules instead of throwing.
     */
    public boolean isFamilyPkMode() { return giftModule != null && giftModule.isFamilyPkMode(); }
    public boolean isEnabled() { return giftModule != null && giftModule.isRingMode(); }
    public boolean canStartPk() { return giftModule != null && giftModule.isHost(); }
    public boolean isOnPlay() { return lotteryModule != null && lotteryModule.isRunning(); }
    /**
     * True when uid belongs to the current mic's entry.
     */
    public boolean isMuted(int uid) { return micModule != null && micModule.isCurrentUid(uid); }

    /**
     * While a game runs, gifts go only to the singer, the host may not order songs, and gifts to
     * the whole site are left out.
     */
    public boolean isGiftLocked() { return giftModule != null && giftModule.isActive(); }
    public boolean isHostLocked() { return giftModule != null && giftModule.isActive(); }
    public boolean isGlobalGiftDisabled() { return giftModule != null && giftModule.isActive(); }

    /**
     * Each module is created only if absent, so calling this again keeps existing modules and
     * their state. It must run before refreshRoom or resetRoom, which call methods on the getters'
     * results.
     */
    public void initModules() {
        if (roomInfoModule == null) {
            roomInfoModule = new TreasureBoxCountdown();
        }
        if (agoraModule == null) {
            agoraModule = new DynamicConfigLoader();
        }
        if (giftModule == null) {
            giftModule = new RoomStatus();
        }
        if (playModule == null) {
            playModule = new PlayMessageHandler();
        }
        if (activityModule == null) {
            activityModule = new VoteTimer();
        }
        if (lotteryModule == null) {
            lotteryModule = new PlayStateHolder();
        }
        if (messageModule == null) {
            messageModule = new KRoomMessageDispatcher();
        }
        if (radioSeatModule == null) {
            radioSeatModule = new RadioSeatManager();
        }
        if (micModule == null) {
            micModule = new MicManager();
        }
        if (scoreModule == null) {
            scoreModule = new LyricCache();
        }
        if (sessionModule == null) {
            sessionModule = new ActivityHolder();
        }
        if (ticketModule == null) {
            ticketModule = new MeleeModule();
        }
    }

    /**
     * The config fetch and the two play-module requests are asynchronous HTTP calls, so this
     * returns before their results arrive. The message module is started last.
     */
    public void refreshRoom(int rid) {
        RoomModuleHub.getAgoraModule().fetchConfig(rid);

        // 预加载活动动画资源
        RoomModuleHub.getPlayModule().fetchActivityScores();

        // 获取房间活动列表
        RoomModuleHub.getPlayModule().fetchActivityList(rid);

        // 启动消息
        RoomModuleHub.getMessageModule().start();
    }

    /**
     * Stops the countdown and the message module, then resets the modules in turn. After this the
     * radio seat list stays empty until the next getSeats rebuilds it.
     */
    public void resetRoom() {
        RoomModuleHub.getRoomInfoModule().stopCountdown();
        RoomModuleHub.getActivityModule().reset();
        RoomModuleHub.getLotteryModule().clearPlayInfo();
        RoomModuleHub.getMessageModule().stop();
        RoomModuleHub.getGiftModule().reset();
        RoomModuleHub.getMicModule().reset();
        RoomModuleHub.getRadioSeatModule().reset();
        RoomModuleHub.getTicketModule().resetAll();
    }

    /**
     * Lazy-holder idiom. The instance is built when Holder is first touched through getInstance.
     */
    private static class Holder {
        private static final RoomModuleHub instance = new RoomModuleHub();
    }
}
