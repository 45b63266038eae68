/*
 * Robolectric tests of the parent's school-card status screen and of the settings screens it
 * opens, plus the card-setting activities that other screens never start. Most tests open the
 * status screen through details(), change a setting on a sub-screen, wait for the success toast,
 * then reload the status screen to see the saved value. Card data lives in a SchoolCardBean
 * reached through card(), filled from the server answer by SchoolCardBean.getDataFromJS and shown
 * by refreshData. The reflective field() helper reads private state of app objects and of the map
 * library; ParentSchoolTest uses it as well.
 */
package com.dalrifen.eschool;

import static com.dalrifen.eschool.CardSettingsTest.card;
import static com.dalrifen.eschool.CardSettingsTest.clearCard;
import static com.dalrifen.eschool.CardSettingsTest.clickMine;
import static com.dalrifen.eschool.CardSettingsTest.reload;
import static com.dalrifen.eschool.CardSettingsTest.waitAnswer;
import static com.dalrifen.eschool.CardSettingsTest.waitCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.dalrifen.eschool.bean.SchoolCardBean;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.DeviceMuteActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.DeviceNavigationActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.DeviceWhiteListActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.FamilyNumberActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.GetOffLineMapActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.LocationModeActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.LocationRateActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.RecentlyPositionActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.SchoolCardDetailsActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.WhiteNumberActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** School-card status screen (J51–J57), its data parsing, and the orphan card screens (J78–J81). */
public class SchoolCardTest extends AppTestBase {

    static SchoolCardDetailsActivity details() {
        // Logs in the parent, taps the device-detail row of the Mine tab and follows the status
        // screen it starts.
        SchoolCardDetailsActivity d = follow(clickMine(login(PARENT_MOBILE), R.id.mine_fragment_device_detail));
        // Returns only after the card data has arrived, so callers can read the card's views at
        // once.
        waitCard();
        return d;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // Looks only at fields declared on the object's runtime class, not on its
            // superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field becomes an AssertionError, so the test fails instead
            // of throwing a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void statusScreen() {
        SchoolCardDetailsActivity d = details();
        // The position line is filled once the card data has been read, so a non-empty text means
        // the screen is ready.
        waitFor(() -> text(d, R.id.card_detail_nearest_position_text).length() > 0);
        assertEquals("SIM:13700000001", text(d, R.id.card_detail_device_number));
        // Battery is shown as the raw value with a percent sign.
        assertEquals("电量:85%", text(d, R.id.card_detail_device_power));
        assertEquals(d.getString(R.string.yilianjie), text(d, R.id.card_detail_device_state));
        assertEquals(d.getString(R.string.biaozhunmoshi), text(d, R.id.card_detail_location_mode_text));
        assertEquals(d.getString(R.string.weixingdingwei), text(d, R.id.card_detail_location_type_text));
        assertEquals("北纬39.90870°, 东经116.39750°", text(d, R.id.card_detail_nearest_position_text));
        // A failed address search (no network) leaves the address shown.
        GeocodeSearch.OnGeocodeSearchListener search = field(field(card(), "geocoderSearch"), "mListener");
        // A null result with a non-success code.
        search.onRegeocodeSearched(null, 1802);
        assertEquals("北纬39.90870°, 东经116.39750°", text(d, R.id.card_detail_nearest_position_text));
        assertEquals(d.getString(R.string.xianglingbingzhendong), text(d, R.id.card_detail_mute_text));
        assertFalse(((CompoundButton) d.findViewById(R.id.card_detail_break_sw)).isChecked());
        // The count text is built from two string resources around the number, here one person.
        String one = d.getString(R.string.tianjia) + 1 + d.getString(R.string.ren);
        assertEquals(one, text(d, R.id.card_detail_family_number_text));
        assertEquals(one, text(d, R.id.card_detail_white_number_text));

        // Clearing old toasts lets toast() return null when the tap below shows none.
        ShadowToast.reset();
        // Drops activities started earlier, so any activity started by the tap would be the next
        // one read.
        CardSettingsTest.drainStarted();
        d.findViewById(R.id.card_detail_location_type).performClick();
        // With the position type already known, tapping its row opens nothing and shows no toast.
        assertNull(shadowOf(d).getNextStartedActivity());
        assertNull(toast());
    }

    @Test
    public void noCardStatusAndNoPosition() throws Exception {
        // Without a card the status row offers to buy one.
        Activity main = clickMine(loginChild(PARENT_MOBILE, 1), R.id.mine_fragment_device_detail);
        // Gives the screen 200 ms to react before its started intents are checked.
        settle(200);
        // Reads every intent started since the tap; each must have no component, so no app screen
        // was opened explicitly.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
        // The buy-card offer is a dialog over the current screen, not a new activity.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // Card 2, never located, bound to the second child: a new process has no position to show.
        assertEquals("1", api("OPT=701&studentId=2&imeiNo=866888020555760&mobile=13700000002").optString("code"));
        clearCard();
        // Clears the cached coordinates as well, so nothing from the first card's position is left
        // to show.
        card().latitude = null;
        card().longtitude = null;
        SchoolCardDetailsActivity d = follow(clickMine(loginChild(PARENT_MOBILE, 1), R.id.mine_fragment_device_detail));
        waitCard();
        // The bean now holds the second card, which shows the reload took the new binding.
        assertEquals("866888020555760", card().imeiNo);
        assertEquals("SIM:13700000002", text(d, R.id.card_detail_device_number));
        // With no coordinates the position type shows the weizhi text.
        assertEquals(d.getString(R.string.weizhi), text(d, R.id.card_detail_location_type_text));
        CardSettingsTest.drainStarted();
        d.findViewById(R.id.card_detail_nearest_position).performClick();
        // Tapping the position row with no coordinates shows a toast and opens no map.
        assertEquals(d.getString(R.string.wuweizhixinxi), toast());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void cardDataParsing() throws JSONException {
        SchoolCardDetailsActivity d = details();
        // A full answer with unusual values. position is itself a JSON object stored as a string,
        // so its quotes are escaped twice.
        JSONObject js = new JSONObject("{\"code\":\"1\",\"resultData\":{\"admin\":\"1\",\"battery\":\"5\",\"shutdown\":\"0\","
                + "\"locmode\":\"2\",\"ring\":\"3\",\"firewall\":\"1\",\"nodisturb\":\"n\",\"nodisturbDefault\":\"d\","
                + "\"position\":\"{\\\"latitude\\\":\\\"30.5\\\",\\\"longitude\\\":\\\"114.25\\\",\\\"locate_type\\\":\\\"240\\\"}\","
                + "\"familyList\":[{\"seq\":4,\"mobile\":\"13000000004\"}],"
                + "\"whiteList\":[{\"seq\":9,\"mobile\":\"13000000009\"},{\"seq\":0,\"mobile\":\"\"}]}}");
        // Parses straight into the shared bean, with no request to the server.
        SchoolCardBean.getDataFromJS(js);
        // refreshData redraws the status screen from the bean.
        d.refreshData();
        SchoolCardBean b = card();
        // Family seq counts from 1, white-list seq from 0; unnamed slots stay empty.
        assertEquals("13000000004", b.familyNumber[3]);
        assertNull(b.familyNumber[0]);
        // White-list seq 9 goes to index 9 unchanged.
        assertEquals("13000000009", b.whiteNumber[9]);
        // The white list has two entries, but the second has an empty mobile and is not counted,
        // so the count is 1.
        assertEquals(d.getString(R.string.tianjia) + 1 + d.getString(R.string.ren), text(d, R.id.card_detail_white_number_text));
        assertEquals("电量:5%", text(d, R.id.card_detail_device_power));
        // shutdown "0" selects the yiguanji state.
        assertEquals(d.getString(R.string.yiguanji), text(d, R.id.card_detail_device_state));
        // Value map checked by these asserts: locmode "2" gives lianxumoshi, locate_type "240"
        // gives jizhan, and ring "3" gives zhengdong.
        assertEquals(d.getString(R.string.lianxumoshi), text(d, R.id.card_detail_location_mode_text));
        assertEquals(d.getString(R.string.jizhan), text(d, R.id.card_detail_location_type_text));
        assertEquals(d.getString(R.string.zhengdong), text(d, R.id.card_detail_mute_text));
        // The position line is redrawn asynchronously from the new coordinates, 30.5 and 114.25,
        // each shown to five decimals.
        waitFor(() -> text(d, R.id.card_detail_nearest_position_text).equals("北纬30.50000°, 东经114.25000°"));

        // An empty position clears the last one; new lists replace the old numbers.
        JSONObject r = js.getJSONObject("resultData");
        // Changes the same parsed object in place: empty position, ring "0" and two empty lists.
        r.put("position", "").put("ring", "0").put("familyList", new org.json.JSONArray()).put("whiteList", new org.json.JSONArray());
        SchoolCardBean.getDataFromJS(js);
        d.refreshData();
        // Both coordinates become null rather than keeping the earlier values.
        assertNull(b.latitude);
        assertNull(b.longtitude);
        assertEquals(d.getString(R.string.weizhi), text(d, R.id.card_detail_location_type_text));
        assertEquals(d.getString(R.string.weitianjia), text(d, R.id.card_detail_family_number_text));
        assertEquals(d.getString(R.string.weitianjia), text(d, R.id.card_detail_white_number_text));
        // ring "0" gives the miandarao text and also turns the break switch on.
        assertEquals(d.getString(R.string.miandarao), text(d, R.id.card_detail_mute_text));
        assertTrue(((CompoundButton) d.findViewById(R.id.card_detail_break_sw)).isChecked());

        // Removing a single required field is enough to make the whole parse fail.
        r.remove("battery");
        try {
            SchoolCardBean.getDataFromJS(js);
            // Reached only if the parse accepted the missing field.
            fail();
        } catch (JSONException expected) {
            // a missing field stops the parse
        }
    }

    @Test
    public void antiLeaveSwitch() {
        SchoolCardDetailsActivity d = details();
        CompoundButton sw = d.findViewById(R.id.card_detail_break_sw);
        // A tap on the switch sends the change to the server; the toast shows the answer arrived.
        sw.performClick();
        waitFor(() -> d.getString(R.string.shezhichenggong).equals(toast()));
        // The screen reloads the card after the change.
        waitFor(() -> "0".equals(card().ringMode));
        assertTrue(sw.isChecked());
        assertEquals(d.getString(R.string.miandarao), text(d, R.id.card_detail_mute_text));
        // A new status screen must show the state read back from the server, not the old screen's
        // widgets.
        SchoolCardDetailsActivity on = reload(SchoolCardDetailsActivity.class);
        assertTrue(((CompoundButton) on.findViewById(R.id.card_detail_break_sw)).isChecked());
        assertEquals(d.getString(R.string.miandarao), text(on, R.id.card_detail_mute_text));

        ((CompoundButton) on.findViewById(R.id.card_detail_break_sw)).performClick();
        // Turning the switch off stores ringMode "1", whose text is xianglingbingzhendong.
        waitFor(() -> "1".equals(card().ringMode));
        assertEquals(d.getString(R.string.xianglingbingzhendong), text(on, R.id.card_detail_mute_text));
    }

    @Test
    public void lastPositionOnMap() {
        SchoolCardDetailsActivity d = details();
        d.findViewById(R.id.card_detail_nearest_position).performClick();
        RecentlyPositionActivity map = follow(d);
        // The markers, title, target and zoom are private fields of the map library's objects,
        // read by reflection.
        AMap aMap = ((MapView) map.findViewById(R.id.recently_position_map)).getMap();
        List<Marker> markers = field(aMap, "mMarkers");
        // Exactly one marker, placed at the card's last coordinates.
        assertEquals(1, markers.size());
        assertEquals(39.9087, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(116.3975, markers.get(0).getPosition().longitude, 1e-9);
        // The marker's title is the child's name.
        assertEquals("张小明", field(markers.get(0), "mTitle"));
        LatLng target = field(aMap, "mTarget");
        assertEquals(39.9087, target.latitude, 1e-9);
        // The camera centres on the marker at zoom 15.
        assertEquals(15f, (Float) field(aMap, "mZoom"), 0);
    }

    @Test
    public void ringMode() {
        SchoolCardDetailsActivity d = details();
        d.findViewById(R.id.card_detail_mute).performClick();
        DeviceMuteActivity mute = follow(d);
        // The initial ring setting selects bothMode, matching the xianglingbingzhendong status
        // text.
        assertTrue(mute.bothMode.isChecked());
        mute.ringMode.performClick();
        waitFor(() -> d.getString(R.string.shezhichenggong).equals(toast()));

        SchoolCardDetailsActivity again = reload(SchoolCardDetailsActivity.class);
        // After ringMode is chosen and saved, the reloaded status shows xiangling.
        assertEquals(d.getString(R.string.xiangling), text(again, R.id.card_detail_mute_text));
        again.findViewById(R.id.card_detail_mute).performClick();
        DeviceMuteActivity reopened = follow(again);
        // The reopened sub-screen reads the saved mode, so ringMode is checked and bothMode is
        // not.
        assertTrue(reopened.ringMode.isChecked());
        assertFalse(reopened.bothMode.isChecked());
    }

    @Test
    public void familyNumbers() {
        SchoolCardDetailsActivity d = details();
        d.findViewById(R.id.card_detail_family_number).performClick();
        FamilyNumberActivity f = follow(d);
        assertEquals("13900000001", text(f, R.id.family_number1));
        // Slot 2 starts empty and stays empty; slots are not packed together when saved.
        assertEquals("", text(f, R.id.family_number2));
        // The surrounding spaces are trimmed before saving, as the reopened field shows.
        type(f, R.id.family_number3, " 13700000003 ");
        f.findViewById(R.id.family_number_post).performClick();
        waitFor(() -> d.getString(R.string.shezhichenggong).equals(toast()));

        SchoolCardDetailsActivity again = reload(SchoolCardDetailsActivity.class);
        // The stored slots 1 and 3 make a count of 2.
        assertEquals(d.getString(R.string.tianjia) + 2 + d.getString(R.string.ren), text(again, R.id.card_detail_family_number_text));
        again.findViewById(R.id.card_detail_family_number).performClick();
        FamilyNumberActivity reopened = follow(again);
        assertEquals("13900000001", text(reopened, R.id.family_number1));
        assertEquals("", text(reopened, R.id.family_number2));
        assertEquals("13700000003", text(reopened, R.id.family_number3));
    }

    @Test
    public void whiteList() {
        SchoolCardDetailsActivity d = details();
        d.findViewById(R.id.card_detail_white_number).performClick();
        WhiteNumberActivity w = follow(d);
        assertEquals("13800000001", text(w, R.id.white_number1));
        // Clearing slot 1 removes the only original number.
        type(w, R.id.white_number1, "");
        // Filled out of order, 10 before 5, to show each number is saved to its own slot.
        type(w, R.id.white_number10, "13600000010");
        type(w, R.id.white_number5, "13600000005");
        w.findViewById(R.id.white_number_post).performClick();
        waitFor(() -> d.getString(R.string.shezhichenggong).equals(toast()));

        SchoolCardDetailsActivity again = reload(SchoolCardDetailsActivity.class);
        // Slot 1 was cleared and slots 5 and 10 filled, so the count is 2.
        assertEquals(d.getString(R.string.tianjia) + 2 + d.getString(R.string.ren), text(again, R.id.card_detail_white_number_text));
        again.findViewById(R.id.card_detail_white_number).performClick();
        WhiteNumberActivity reopened = follow(again);
        // Emptied slots stay empty on reopening, and the other numbers keep their positions.
        assertEquals("", text(reopened, R.id.white_number1));
        assertEquals("13600000005", text(reopened, R.id.white_number5));
        assertEquals("13600000010", text(reopened, R.id.white_number10));
    }

    @Test
    public void locationMode() {
        SchoolCardDetailsActivity d = details();
        d.findViewById(R.id.card_detail_location_mode).performClick();
        LocationModeActivity m = follow(d);
        assertTrue(m.standardMode.isChecked());
        ShadowToast.reset();
        // Selecting a mode sends it at once; there is no separate save button.
        m.powerSavingMode.performClick();
        // Waits for the server's answer; unlike the other settings, this one shows no toast.
        waitAnswer();
        assertNull(toast());

        SchoolCardDetailsActivity again = reload(SchoolCardDetailsActivity.class);
        // The reloaded status screen shows the saved mode.
        assertEquals(d.getString(R.string.shengdianmoshi), text(again, R.id.card_detail_location_mode_text));
        again.findViewById(R.id.card_detail_location_mode).performClick();
        assertTrue(AppTestBase.<LocationModeActivity>follow(again).powerSavingMode.isChecked());
    }

    // ---- screens declared in the manifest that nothing opens (J78–J81) ----

    @Test
    public void locationRate() {
        LocationRateActivity a = launch(LocationRateActivity.class);
        // A launch with no extras or card context must still build the screen.
        CompoundButton min15 = a.findViewById(R.id.location_rate_15min);
        min15.performClick();
        assertTrue(min15.isChecked());
        // Gives any delayed reaction to the tap 100 ms to show up.
        settle(100);
        // The selection opens nothing and shows no toast.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(toast());
        a.findViewById(R.id.location_rate_back).performClick();
        // The back control finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineMapCities() {
        GetOffLineMapActivity a = launch(GetOffLineMapActivity.class);
        ListView cities = a.findViewById(R.id.offline_map_city_list);
        // Five city rows are listed.
        assertEquals(5, cities.getAdapter().getCount());
        // Builds the first row's view, so a failure to build a row fails the test.
        CardSettingsTest.row(cities, 0);
        a.findViewById(R.id.offline_map_province_download).performClick();
        // Taps the third city with its child view, position and id.
        cities.performItemClick(cities.getChildAt(2), 2, 2);
        // Waits 1.2 s so that any delayed toast or finish would show before the checks.
        settle(1200);
        assertNull(toast());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.offline_map_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void deviceNavigationMap() {
        DeviceNavigationActivity a = launch(DeviceNavigationActivity.class);
        MapView map = a.findViewById(R.id.device_navigation_map);
        // Reads the map's private marker list; a bare launch places no marker.
        List<Marker> markers = field(map.getMap(), "mMarkers");
        assertTrue(markers.isEmpty());
    }

    @Test
    public void deviceWhiteListLayout() {
        DeviceWhiteListActivity a = launch(DeviceWhiteListActivity.class);
        // The screen's whole window holds exactly these two texts, in this order.
        assertEquals(java.util.Arrays.asList("白名单", "只有白名单中的号码可以拨打校园卡。"),
                texts(a.getWindow().getDecorView()));
    }
}
