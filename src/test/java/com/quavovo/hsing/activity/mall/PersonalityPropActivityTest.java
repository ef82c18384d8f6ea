/*
 * Tests the owned-props list and a prop's details screen, both reached from the store web page
 * through its script bridge. openOwnedCar() opens the store page, asks it for my props of type 1,
 * builds the list from the started intent, waits for the one owned car, taps it and creates the
 * details activity. Each test sets its own dispatcher before calling it, since setUp starts the
 * server with none. The tests cover a successful use, a use the server refuses, and a type list
 * shorter than the usual five.
 */
package com.quavovo.hsing.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ReportUtil;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PersonalityPropActivityTest {
    /**
     * One owned car that is not yet in use. Its item_id 51 differs from its store_item_id 501,
     * which lets the use test check which id is sent.
     */
    private static final String OWNED = "{\"store_item_id\":501,\"item_id\":51,\"item_type\":1,\"name\":\"Red car\","
            + "\"has_owned\":1,\"is_using\":0,\"remaining_time\":\"6 days\"}";
    /**
     * Five prop types, none marked new. The trailing comma lets this text be spliced in front of
     * selected_item_type inside response_data.
     */
    private static final String TYPES = "\"item_type_list\":[{\"item_type\":1,\"has_new\":0},{\"item_type\":3,\"has_new\":0},"
            + "{\"item_type\":4,\"has_new\":0},{\"item_type\":5,\"has_new\":0},{\"item_type\":2,\"has_new\":0}],";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        AppFixtures.allowClicks();             // ButterKnife clicks, which an earlier test may have left off
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        ReportUtil.reloadConfig();              // the main screen's start sets the config's defaults
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private PropDetailsActivity openOwnedCar() throws Exception {
        BaseWebViewActivity store = Robolectric.buildActivity(BaseWebViewActivity.class, PropsCenterActivityTest.mall()).setup().get();
        // toMyProps(1) is called on the bridge object the way the page's script would call it,
        // asking for type 1.
        PropsCenterActivityTest.page(store).toMyProps(1);
        Intent mine = shadowOf(store).getNextStartedActivity();
        PersonalityPropActivity props = Robolectric.buildActivity(PersonalityPropActivity.class, mine).setup().get();
        RecordedRequest list = AppFixtures.takeRequest(server, "store.myItems");
        // The list request carries type 1, matching the argument given to the bridge.
        assertEquals("1", AppFixtures.param(list, "item_type"));

        RecyclerView cars = props.findViewById(R.id.rv_prop);
        AppFixtures.waitUntil(() -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 1);
        // The RecyclerView has no child views until it is measured and laid out; a 480x800 area is
        // enough for the single row.
        cars.measure(0, 0);
        cars.layout(0, 0, 480, 800);
        cars.getChildAt(0).performClick();
        Intent details = shadowOf(props).getNextStartedActivity();
        // created only: the preview's libGDX layer starts with the screen and needs the device's OpenGL ES driver
        return Robolectric.buildActivity(PropDetailsActivity.class, details).create().get();
    }

    // The store page's "my props" lists the owned cars; an owned car is put to use from its details.
    @Test
    public void anOwnedCarIsPutToUse() throws Exception {
        // store.useItem answers ok, so the use succeeds.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "store.myItems", "{\"response_status\":{},\"response_data\":{" + TYPES + "\"selected_item_type\":1,\"item_list\":[" + OWNED + "]}}",
                "store.useItem", "{\"response_status\":{},\"response_data\":\"ok\"}")));
        PropDetailsActivity car = openOwnedCar();
        car.findViewById(R.id.tv_prop_use).performClick();
        RecordedRequest use = AppFixtures.takeRequest(server, "store.useItem");
        // The use request names the prop by its item_id 51, not by store_item_id 501.
        assertEquals("51", AppFixtures.param(use, "item_id"));
        AppFixtures.waitUntil(() -> car.getString(R.string.use_success).equals(AppFixtures.latestToast()));
    }

    // A use the server refuses shows its reason.
    @Test
    public void aRefusedUseShowsTheReason() throws Exception {
        // A response_status with code 9 and error Expired; that error text is what the toast must
        // show.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "store.myItems", "{\"response_status\":{},\"response_data\":{" + TYPES + "\"selected_item_type\":1,\"item_list\":[" + OWNED + "]}}",
                "store.useItem", "{\"response_status\":{\"code\":9,\"error\":\"Expired\"}}")));
        PropDetailsActivity car = openOwnedCar();
        car.findViewById(R.id.tv_prop_use).performClick();
        // The request is taken first so the test knows the use was sent before it waits for the
        // toast.
        AppFixtures.takeRequest(server, "store.useItem");
        AppFixtures.waitUntil(() -> "Expired".equals(AppFixtures.latestToast()));
    }

    // A reply that lists only some of the prop types still lists the owned cars and opens one.
    @Test
    public void aReplyWithFewerTypesStillListsTheCars() throws Exception {
        // Only types 1 and 5 are listed, with type 5 marked new. No useItem reply is needed
        // because nothing is used.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "store.myItems", "{\"response_status\":{},\"response_data\":{\"item_type_list\":[{\"item_type\":1,\"has_new\":0},"
                        + "{\"item_type\":5,\"has_new\":1}],\"selected_item_type\":1,\"item_list\":[" + OWNED + "]}}")));
        // Getting the details activity back means the list was built, showed the car and opened
        // it.
        assertNotNull(openOwnedCar());
    }
}
