/*
 * Routes gift-challenge room messages to two views: a challenge overlay, which shows the start
 * score, the result and the CP card, and a supply panel, which shows the countdown, progress and
 * contributors. dispatchMessage stores challenge info through KRoomHandler's saved bundle and
 * reads it back with getPkInfo. Messages that arrive before a mic item is known are held in
 * pendingBundle or lastResult. updateMicAndSong replays those held values once the mic and song
 * are bound. bindViews must run first, because most methods use the two layouts without a null
 * check.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.SelectionCallback;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.views.KroomGiftChallengeLayout;
import com.quavovo.hsing.views.KroomGiftChallengeSupplyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理礼物挑战相关的界面
 */
public class GiftChallengeController implements SelectionCallback{

    // 挑战
    private KroomGiftChallengeLayout challengeLayout;
    // 供应商
    private KroomGiftChallengeSupplyLayout supplyLayout;

    /**
     * 当前麦上数据
     */
    private KMicItem micItem;

    /**
     * 缓存暂时拿不到micItem时的挑战数据
     */
    private Bundle pendingBundle;
    
    //上次挑战结果
    private Bundle lastResult;

    /**
     * 转发给供应商面板
     */
    @Override
    public void onIndexSelected(int index) {
        // Fails with a NullPointerException if bindViews has not yet set supplyLayout.
        supplyLayout.updateTime(index);
    }

    /**
     * 更新挑战显示状态
     */
    public void updateChallengeVisibility() {

        if (RoomModuleHub.getGiftModule().isChallengeHidden()) {
            challengeLayout.setVisibility(View.GONE);
        } else {
            challengeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 礼物挑战消息入口
     *
     * @param msg
     */
    public void dispatchMessage(Message msg) {
        // Message codes: 100 is a challenge result, 99 is challenge score or op data, and 17
        // re-shows the start score to the current user on their own mic.
        switch (msg.what) {
            case 100:
                Bundle bundle = (Bundle) msg.obj;
                int retCode = bundle.getInt("result");
                int gift_challenge_id = bundle.getInt("uid");
                ArrayList<KRoomUserInfo> uidList = (ArrayList<KRoomUserInfo>) bundle.getSerializable("contriUInfos");

                int gift_score = bundle.getInt("gift_challenge_score");
                int gift_timelong = bundle.getInt("gift_challenge_timelong");
                
                // Challenge info is stored only when KRoomHandler holds none. In that case the
                // result is kept in lastResult and shown later by updateMicAndSong instead of now.
                if(retCode == 0){
                    if(KRoomHandler.getInstance().getPkInfo() == null) {
                        Bundle sbundle = new Bundle();
                        sbundle.putInt("uid", gift_challenge_id);
                        sbundle.putInt("op", 1);
                        sbundle.putInt("timelong", gift_timelong);
                        sbundle.putInt("score", gift_score);
                        KRoomHandler.getInstance().setSavedBundle(sbundle);
  
                        //挑战中先不显示结果
                        lastResult = bundle;
                    }      
                } else{
                    if(KRoomHandler.getInstance().getPkInfo() == null){
                        Bundle sbundle = new Bundle();
                        sbundle.putInt("uid", gift_challenge_id);
                        sbundle.putInt("op", 1);
                        sbundle.putInt("timelong", gift_timelong);
                        sbundle.putInt("score", gift_score);
                        KRoomHandler.getInstance().setSavedBundle(sbundle);
                    
                        //挑战中先不显示结果
                        lastResult = bundle;
                    }else{
                        // Only a failed result reaches here while pk info exists. For example,
                        // retCode 1 shows the overlay now and starts the supply countdown with a
                        // 3000 delay. A retCode of 0 with pk info present only refreshes the CP
                        // card below.
                        showChallengeResult(retCode, gift_challenge_id, uidList, true, 3000);
                    }
                }  
                
                // 更新CP成员
                challengeLayout.showCpCard(uidList);             
                break;

            case 99:
                Bundle bundle_score = (Bundle) msg.obj;
                int user_id = bundle_score.getInt("uid", -1);
                // uid 为 -1 时先缓存，在 updateMicAndSong 中再处理
                if (user_id == -1) {
                    // A missing uid falls back to the -1 default, so the bundle is kept until
                    // updateMicAndSong passes it to KRoomHandler.
                    pendingBundle = bundle_score;
                } else {
                    KRoomHandler.getInstance().setSavedBundle(bundle_score);
                    // An op of 0, which is also the default when the key is missing, clears the
                    // supply panel's pending state after the bundle is saved.
                    int op = bundle_score.getInt("op", 0);
                    if( op == 0){
                        supplyLayout.resetPending();
                    }
                }
                break;

            case 17:
                KMicItem kMicItem = micItem;
                // The score is shown only when the mic belongs to the logged-in uid, the mic is
                // not a live show, and the saved pk info has op 1.
                if (kMicItem != null && !kMicItem.isLiveShow()) {
                    if (kMicItem.getUid() == (HSingApplication.getInstance().getUid())) {
                        Bundle bundle_start = KRoomHandler.getInstance().getPkInfo();
                        if(bundle_start != null){
                            if (bundle_start.getInt("op") == 1) {
                                showChallengeScore(bundle_start.getInt("timelong"), bundle_start.getInt("score"));
                            }
                        }
                    }
                }
                break;
        }
    }

    public void bindViews(View rootView) {
        // Both layouts are looked up from the given root. Every later call that uses them without
        // a null check depends on this running first.
        challengeLayout = (KroomGiftChallengeLayout) rootView.findViewById(R.id.kroom_gift_challenge_layout);
        supplyLayout = (KroomGiftChallengeSupplyLayout) rootView.findViewById(R.id.kroom_giftchallenge_supply_layout);
    }


    /**
     * 关闭观察者
     */
    public void resetSupplyLayout() {
        supplyLayout.unregister();
    }

    /**
     * 更新麦位信息，并处理缓存的挑战数据
     * @param micItem
     */
    public void updateMicAndSong(KMicItem micItem, Song song) {
        this.micItem = micItem;
        // 绑定麦位
        supplyLayout.bindMicItem(this.micItem, song);
        // Reads the pk info saved by dispatchMessage. It restarts the supply countdown only when a
        // mic is present and op is 1.
        Bundle bundle = KRoomHandler.getInstance().getPkInfo();
        
        if(micItem != null){  
            if(bundle != null && bundle.getInt("op") == 1){
                supplyLayout.startChallenge(bundle.getInt("timelong"),bundle.getInt("score"));
            }
            
        }
        
        if (lastResult != null) {
            int uidResult = lastResult.getInt("result");
            if (uidResult == 1) {
                if (supplyLayout != null) {
                    supplyLayout.onCountChanged(0);
                }
            }
        }
        
        // 如果缓存了挑战结果，再处理
        if(lastResult != null){
            int uidResult = lastResult.getInt("result");
            int ugift_score = lastResult.getInt("score");
            ArrayList<KRoomUserInfo> uidList = (ArrayList<KRoomUserInfo>) lastResult.getSerializable("contriUInfos");
            // lastResult is the raw bundle from message 100. Keys missing from it read as 0, and
            // the contributor list may be null.
            updateContributors(uidList, lastResult.getInt("uid"), ugift_score);
          
            // A cached success shows no overlay, because isShow is false. Only the CP card and a
            // countdown with delay 0 are applied. Any other result hides the card, and the cached
            // result is used only once.
            if (uidResult == 1) {
                showChallengeResult(uidResult, lastResult.getInt("uid"), uidList, false, 0);
                challengeLayout.showCpCard(uidList); 
            } else {
                challengeLayout.hideCpCard();
            }
            lastResult = null;
        } else {
            challengeLayout.hideCpCard();
        }

        // Hands the score bundle held since a uid of -1 arrived to KRoomHandler now that a mic is
        // bound.
        if (pendingBundle != null) {
            KRoomHandler.getInstance().setSavedBundle(pendingBundle);
            pendingBundle = null;
        }

    }

    /**
     * Applies the same hidden or visible rule as updateChallengeVisibility.
     */
    public void syncChallengeVisibility() {
        if (RoomModuleHub.getGiftModule().isChallengeHidden()) {
            challengeLayout.setVisibility(View.GONE);
        } else {
            challengeLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示礼物挑战结果
     *
     * @param result    挑战结果
     * @param challenId 挑战主播的uid
     * @param uInfo     成员列表
     * @param isShow    是否立刻显示结果
     * @param delay     延时显示的时间
     */
    public void showChallengeResult(int result, int challenId, List<KRoomUserInfo> uInfo, boolean isShow, int delay) {
        if (challengeLayout != null && isShow) {
            challengeLayout.showChallengeResult(result, challenId, uInfo);
        }

        // Only result 1 starts the supply panel's count, whether or not the overlay is shown.
        if (result == 1) {
            if (supplyLayout != null) {
                supplyLayout.onCountChanged(delay);
            }
        }
    }

    /**
     * 显示积分
     */
    public void showChallengeScore(int timelong, int score) {
        if (challengeLayout != null) {
            challengeLayout.showChallengeStart(timelong, score);
        }
    }

    /**
     * 更新主播各成员贡献值与进度
     */
    public void updateContributors(ArrayList<KRoomUserInfo> uidList, int challenId, int score) {
        if (supplyLayout != null) {
            supplyLayout.updateProgress(uidList, challenId, score);
        }
    }


}
