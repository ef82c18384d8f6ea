package com.quavovo.hsing.room.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.kroom.ShadowKRoomJNI;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.LoadingDialog2;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import JNI.pack.RoomRouter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKRoomJNI.class)
public class KRoomGiftDialogTest {
    private FragmentActivity host;

    @Before
    public void setUp() {
        AppFixtures.forgetEventListeners();
        AppFixtures.allowClicks();
        HSingApplication.activityCount = 1;
        AppFixtures.signIn(1001, "tok");
        AppFixtures.dropSingleton(KRoomHandler.class, "instance");     // no room state from an earlier test
        RoomModuleHub.getInstance().initModules();     // as the room screen does on entering
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":2002}", 1001);
        ShadowKRoomJNI.users.put(2002, "{\"uid\":2002,\"nick\":\"singer\",\"name\":\"s2002\"}");
        UserInfo me = new UserInfo();
        me.uid = 1001;
        me.balance = 100;
        UserInfoManager.getInstance().updateUserInfo(me);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppFixtures.allowClicks();
        LoadingDialog2.dismissLoading();
    }

    /** Picks a gift in the panel's list: the list tells the panel by event 6501. */
    private static void pick(int giftId, int price, int count) {
        FriendsSongMenuGiftItem gift = new FriendsSongMenuGiftItem();
        gift.mId = giftId;
        gift.mPrice = price;
        gift.mName = "rose";
        gift.type = 1;
        EventBus.EventMessage picked = new EventBus.EventMessage(6501);
        picked.value = count;
        picked.extra = gift;
        EventBus.getInstance().post(picked);
    }

    // In a voice chat room a user sends two roses to the member picked on their card: the gift goes to
    // the room client with its count and receiver; in a K-room with nobody singing, nothing is sent.
    @Test
    public void giftGoesToThePickedMemberAndNotWithoutASinger() {
        KRoomGiftDialog chat = new KRoomGiftDialog(host, 5001, true);
        chat.setPendingTargetUid(2002);
        pick(7, 10, 2);
        chat.onClick(chat.getContentView().findViewById(R.id.bottom_layout_send_gift_tv));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sendGift 7 x2 to 2002"), ShadowKRoomJNI.calls);

        ShadowKRoomJNI.calls.clear();
        KRoomGiftDialog kroom = new KRoomGiftDialog(host, 5001, false);
        kroom.setPendingTargetUid(2002);
        pick(7, 10, 1);
        kroom.onClick(kroom.getContentView().findViewById(R.id.bottom_layout_send_gift_tv));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowKRoomJNI.calls.isEmpty());
        assertEquals(HSingApplication.getAppString(R.string.no_insing), AppFixtures.latestToast());
    }

    // In a K-room with nobody singing, a rose for a listener picked on their card is not sent, and the
    // loading window the send put up goes away again.
    @Test
    public void aGiftToAListenerWithNobodySingingLeavesNoLoadingUp() {
        KRoomGiftDialog kroom = new KRoomGiftDialog(host, 5001, false);
        kroom.selectTarget(1, RoomRouter.getUserInfo(2002));
        pick(7, 10, 1);
        kroom.onClick(kroom.getContentView().findViewById(R.id.bottom_layout_send_gift_tv));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowKRoomJNI.calls.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
