package com.quavovo.hsing.room.live.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.lifecycle.ViewModelProvider;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.ShadowLiveRoomJNI;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import JNI.pack.LiveRoomJNI;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class LiveMsgViewModelTest {
    private LiveMsgViewModel chat;

    @Before
    public void setUp() {
        AppFixtures.signIn(3902, "tok");
        HSingApplication.activityCount = 1;
        ShadowLiveRoomJNI.reset();
        ShadowLiveRoomJNI.join(5001, "Mia", 3902, "Me");
        LiveRoomService.instance.init();
        chat = new ViewModelProvider(LiveRoomService.instance.getViewModelOwner()).get(LiveMsgViewModel.class);
    }

    @After
    public void tearDown() {
        LiveRoomService.instance.release();
        ShadowLiveRoomJNI.reset();
    }

    // What the chat box sends (LiveChatInputView → sendMessage) goes to the room client as one trimmed line to the mentioned user
    @Test
    public void sendsOneTrimmedLine() {
        chat.sendMessage(LiveRoomJNI.getRoomUserInfo(5001), "  hi\r\n\r\nyo \n");
        assertEquals("sendText 5001 hi  yo", ShadowLiveRoomJNI.find("sendText"));
    }

    // A member the anchor muted (role 2000) is told so and nothing reaches the room
    @Test
    public void mutedMemberCannotPost() {
        ShadowLiveRoomJNI.users.put(3902, ShadowLiveRoomJNI.member(3902, "Me", 2000));
        chat.sendMessage(null, "hello");
        assertNull(ShadowLiveRoomJNI.find("sendText"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.you_ban_to_post), AppFixtures.latestToast());
    }

    // A gift sent again in its session with no target user (a gift to the whole room) joins the earlier gift line
    @Test
    public void repeatedGiftWithoutTargetJoinsItsLine() {
        LGiftInfo gift = new LGiftInfo();
        gift.setName("Rose");
        gift.setSession("s7");
        gift.setUrl("rose.png");
        LRoomUserInfo sender = new LRoomUserInfo();
        sender.uid = 6002;
        sender.nick = "Sam";
        chat.onLiveGiftSent(gift, sender, null, 1, null, null);
        chat.onLiveGiftSent(gift, sender, null, 1, null, null);
        assertEquals(2, chat.getSingleMsgLive().getValue().giftNum);
    }
}
