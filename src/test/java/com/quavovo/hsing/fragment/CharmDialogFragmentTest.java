package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CharmDialogFragmentTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private final ActivityController<FragmentActivity> roomScreen = Robolectric.buildActivity(FragmentActivity.class);

    @Before
    public void setUp() throws Exception {
        Dispatcher answers = AppFixtures.answers(Map.of(
                "KTV.CharmRank", "{\"response_status\":{},\"response_data\":{\"rank\":[{\"uid\":3001,\"nick\":\"Fan A\",\"charm\":500}],"
                        + "\"user_rank_precise\":\"7\",\"user_charm\":\"4200\"}}"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                asked.add(request.getPath() + " " + request.getBody().clone().readUtf8());
                return answers.dispatch(request);
            }
        });
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        // The ranking pages leave the shared rank manager when they go.
        roomScreen.pause().stop().destroy();
        server.shutdown();
    }

    // The room's top bar opens the singer's charm ranking, with the singer's rank and charm from the server.
    @Test
    public void showsTheSingersCharmRanking() throws Exception {
        FragmentActivity room = roomScreen.setup().get();
        // As the room's top bar opens it for the singer on the mic.
        Bundle args = new Bundle();
        args.putInt("extra_singer", 2002);
        args.putInt("charm_from", 3);
        args.putInt("select_tab", 0);
        args.putInt("extra_rid", 5001);
        CharmDialogFragment dialog = new CharmDialogFragment();
        dialog.showWithArgs(room.getSupportFragmentManager(), "CharmDialogFragment", args);

        // The ranking (after the empty cache) is asked for once the pages are up.
        shadowOf(Looper.getMainLooper()).idle();
        AppFixtures.waitUntil(() -> asked.stream().anyMatch(path -> path.contains("KTV.CharmRank")));
        RecordedRequest rank = AppFixtures.takeRequest(server, "KTV.CharmRank");
        assertEquals("2002", AppFixtures.param(rank, "queryUid"));
        assertEquals("1", AppFixtures.param(rank, "type"));
        AppFixtures.waitUntil(() -> {
            TextView charm = dialog.getDialog().findViewById(R.id.charm_value_tv);
            return charm != null && "4200".equals(charm.getText().toString());
        });
        assertEquals("7", ((TextView) dialog.getDialog().findViewById(R.id.rank_number_tv)).getText().toString());
    }

    // With nobody on the mic (singer -1) the room's charm ranking has one title over two pages; a swipe
    // to the second page shows that page.
    @Test
    public void withNobodyOnTheMicTheSecondPageCanBeSwipedTo() throws Exception {
        FragmentActivity room = roomScreen.setup().get();
        Bundle args = new Bundle();
        args.putInt("extra_singer", -1);
        args.putInt("charm_from", 3);
        args.putInt("select_tab", 0);
        args.putInt("extra_rid", 5001);
        CharmDialogFragment dialog = new CharmDialogFragment();
        dialog.showWithArgs(room.getSupportFragmentManager(), "CharmDialogFragment", args);
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pages = dialog.getDialog().findViewById(R.id.viewpager);
        pages.setCurrentItem(1);       // where the swipe ends
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.getCurrentItem());
    }
}
