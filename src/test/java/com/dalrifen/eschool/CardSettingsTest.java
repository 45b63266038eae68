/*
 * Drives the parent's school-card screens against the seed server data: the settings screen's
 * firewall, shut-down and restart commands, the geo-fence list and its edit screen, the location
 * prompts of a map screen, and the fly-mode period list and its edit screen. Most tests change
 * something through one screen, then open a new screen with reload, flyList or fences(null) and
 * check the server's answer there. The card bean lives in UserModel and outlives screens, so
 * clearCard empties it before a reload and waitCard waits until that screen's load has filled it
 * again.
 */
package com.dalrifen.eschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dalrifen.eschool.bean.SchoolCardBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.DeviceSchoolCardSettingActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.EnclosureListActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.FlyModeListActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.FlyModeSettingActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.SchoolCardDetailsActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.SetEnclosureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** School-card settings (J44–J50): firewall, power, geo-fences and fly-mode periods. */
public class CardSettingsTest extends AppTestBase {

    static SchoolCardBean card() {
        return UserModel.getInstance().getSchoolCardBean();
    }

    /** Puts the shared card bean back as a new process has it, keeping the bound IMEI. */
    static void clearCard() {
        SchoolCardBean fresh = new SchoolCardBean();
        fresh.imeiNo = card().imeiNo;
        try {
            // getFields yields only public fields, inherited ones included; each non-static one is
            // copied from a new bean into the shared one, so UserModel keeps the same instance
            // while its values go back to a new bean's, imeiNo aside.
            for (Field f : SchoolCardBean.class.getFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.set(card(), f.get(fresh));
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a row of the parent's mine tab; the bean is cleared so the next 702 load can be waited for. */
    static Activity clickMine(Activity main, int id) {
        main.findViewById(R.id.mine_rb).performClick();
        // Runs the main looper until the tab shows the row.
        waitFor(() -> main.findViewById(id) != null);
        // Cleared after the tab is shown and before the click, so a battery value seen later by
        // waitCard comes from the load the click leads to.
        clearCard();
        main.findViewById(id).performClick();
        return main;
    }

    static void waitCard() {
        // A non-null battery is the sign these tests use that a card load finished; clearCard must
        // have emptied it first.
        waitFor(() -> card().battery != null);
    }

    /** Waits for the loading dialog of a request to close. */
    static void waitAnswer() {
        // The dialog is taken before waiting, so this must run after the request has shown its
        // loading dialog; with no dialog shown yet d is null and the wait fails.
        Dialog d = ShadowDialog.getLatestDialog();
        waitFor(() -> !d.isShowing());
    }

    /** Forgets the activities started so far (MainActivity's permission requests among them). */
    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    static View row(ListView list, int i) {
        // i counts shown child views, not adapter positions; waiting for more than i children lets
        // the adapter fill once the answer arrives.
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    static DeviceSchoolCardSettingActivity settings() {
        // Parent login, mine tab, device-setting row, then the started settings screen is
        // launched; its card load is awaited so the switches show server state.
        DeviceSchoolCardSettingActivity s = follow(clickMine(login(PARENT_MOBILE), R.id.mine_fragment_device_setting));
        waitCard();
        return s;
    }

    static <A extends Activity> A reload(Class<A> cls) {
        // Clearing first and waiting after makes the new screen's state come from a new server
        // answer rather than from values the previous screen left.
        clearCard();
        A a = launch(cls);
        waitCard();
        return a;
    }

    static CompoundButton sw(Activity a, int id) {
        return (CompoundButton) a.findViewById(id);
    }

    @Test
    public void settingsShowAndSwitchFirewall() {
        DeviceSchoolCardSettingActivity s = settings();
        CompoundButton fw = sw(s, R.id.school_card_setting_firewall_sw);
        // The seed card has the firewall off.
        assertFalse(fw.isChecked());

        fw.performClick();
        waitFor(() -> s.getString(R.string.shezhichenggong).equals(toast()));

        // A new screen reloads the card, so the switch being on shows the server kept the change.
        assertTrue(sw(reload(DeviceSchoolCardSettingActivity.class), R.id.school_card_setting_firewall_sw).isChecked());
    }

    @Test
    public void noCardBuysOrWarns() {
        // Child 1 of the parent has no card bound: its imeiNo is empty.
        Activity main = clickMine(loginChild(PARENT_MOBILE, 1), R.id.mine_fragment_device_setting);
        assertEquals("", card().imeiNo);
        settle(200);
        // Only MainActivity's permission requests start anything, no card screen.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            // Any started intent naming a component would be a card screen and fails here.
            assertNull(next.getComponent());
        }
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        // Instead of a screen the parent gets a dialog whose texts include this string.
        assertTrue(texts(buy.getWindow().getDecorView()).contains(main.getString(R.string.yuanchengdingwei)));

        // The settings screen reached without a card refuses every command.
        DeviceSchoolCardSettingActivity s = launch(DeviceSchoolCardSettingActivity.class);
        String warn = s.getString(R.string.weibangdingxiaoyuanka);
        for (int id : new int[]{R.id.school_card_setting_firewall_sw, R.id.school_card_setting_shut_down, R.id.school_card_setting_restart}) {
            // Reset before each click so the assertion reads this click's toast, not the one the
            // previous pass left.
            ShadowToast.reset();
            s.findViewById(id).performClick();
            assertEquals(warn, toast());
        }
    }

    @Test
    public void shutDownAndRestart() {
        DeviceSchoolCardSettingActivity s = settings();
        s.findViewById(R.id.school_card_setting_shut_down).performClick();
        waitFor(() -> s.getString(R.string.guanjichenggong).equals(toast()));
        // The details screen is reloaded so its device state comes from the server after the
        // command.
        SchoolCardDetailsActivity d = reload(SchoolCardDetailsActivity.class);
        waitFor(() -> d.getString(R.string.yiguanji).equals(text(d, R.id.card_detail_device_state)));

        // The first settings screen s still takes the restart click.
        s.findViewById(R.id.school_card_setting_restart).performClick();
        waitFor(() -> s.getString(R.string.chongqichenggong).equals(toast()));
        SchoolCardDetailsActivity d2 = reload(SchoolCardDetailsActivity.class);
        waitFor(() -> d2.getString(R.string.yilianjie).equals(text(d2, R.id.card_detail_device_state)));
    }

    static View fenceRow(EnclosureListActivity a, int i) {
        return row(a.findViewById(R.id.enclosure_list_list), i);
    }

    static int fenceCount(EnclosureListActivity a) {
        return a.<ListView>findViewById(R.id.enclosure_list_list).getAdapter().getCount();
    }

    static EnclosureListActivity fences(Activity from) {
        // A null from launches the list directly; otherwise the screen started by from is
        // followed. Either way the list request's loading dialog is awaited.
        EnclosureListActivity list = from == null ? launch(EnclosureListActivity.class) : follow(from);
        waitAnswer();
        return list;
    }

    @Test
    public void fenceListSwitch() {
        DeviceSchoolCardSettingActivity s = settings();
        s.findViewById(R.id.school_card_setting_set_enclosure).performClick();
        EnclosureListActivity list = fences(s);
        // The seed has one fence, named with the prefix string and 1.
        assertEquals(1, fenceCount(list));
        assertEquals(list.getString(R.string.xinjianweilan) + "1", text(list, R.id.enclosure_item_name));
        CompoundButton on = fenceRow(list, 0).findViewById(R.id.enclosure_item_sw);
        assertTrue(on.isChecked());

        on.performClick();
        waitFor(() -> list.getString(R.string.shezhichenggong).equals(toast()));
        // A new list reads the switch back from the server as off.
        assertFalse(((CompoundButton) fenceRow(fences(null), 0).findViewById(R.id.enclosure_item_sw)).isChecked());
    }

    /** Taps the map of the fence screen at the given point. */
    static void tapMap(SetEnclosureActivity a, double lat, double lng) {
        MapView map = a.findViewById(R.id.set_enclosure_map);
        // The camera is centred on the point before the click; openFence later expects the saved
        // centre to equal this point within 1e-6.
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
        map.performClick();
    }

    static void allowLocation(boolean gps) {
        Context app = RuntimeEnvironment.getApplication();
        // GPS is set on or off in the shadow location manager and both location permissions are
        // granted, so only the provider decides which path the fence screen takes.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Taps the second fence and checks what the edit screen is given. */
    static Intent openFence(EnclosureListActivity a, double lat, double lng, int radius) {
        // Row 1 is the second fence; its tap must start the edit screen with centre and radius as
        // extras.
        fenceRow(a, 1).findViewById(R.id.enclosure_item_parent).performClick();
        Intent edit = nextStarted(a);
        assertEquals(lat, edit.getDoubleExtra(SetEnclosureActivity.LATITUDE_EXTRA, 0), 1e-6);
        assertEquals(lng, edit.getDoubleExtra(SetEnclosureActivity.LONGITUDE_EXTRA, 0), 1e-6);
        assertEquals(radius, edit.getIntExtra(SetEnclosureActivity.RADIUS_EXTRA, 0));
        return edit;
    }

    @Test
    public void fenceCreateMoveDelete() {
        login(PARENT_MOBILE);
        EnclosureListActivity list = fences(null);

        // GPS off: the screen asks for the location settings.
        allowLocation(false);
        list.findViewById(R.id.enclosure_list_add).performClick();
        // With GPS off the screen toasts and starts the location settings for a result; it is then
        // finished so the next add starts a new screen.
        SetEnclosureActivity gpsOff = follow(list);
        assertTrue(ShadowToast.showedToast(gpsOff.getString(R.string.qingkaiqigpsdingweifuwu)));
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(gpsOff).getNextStartedActivityForResult().intent.getAction());
        gpsOff.finish();

        allowLocation(true);
        list.findViewById(R.id.enclosure_list_add).performClick();
        SetEnclosureActivity add = follow(list);
        View panel = add.findViewById(R.id.set_enclosure_set);
        // The search button toggles the settings panel: hidden, then shown again.
        add.findViewById(R.id.set_enclosure_search).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        add.findViewById(R.id.set_enclosure_search).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // No centre yet: done sends nothing; delete does nothing for a new fence.
        add.findViewById(R.id.set_enclosure_done).performClick();
        add.findViewById(R.id.set_enclosure_delete).performClick();
        // Neither click finishes the screen; settle lets any answer arrive before the check.
        settle(200);
        assertFalse(add.isFinishing());
        tapMap(add, 39.95, 116.30);
        add.findViewById(R.id.set_enclosure_done).performClick();
        waitFor(add::isFinishing);

        EnclosureListActivity two = fences(null);
        assertEquals(2, fenceCount(two));
        // A new fence gets radius 200 and the prefix plus 2 as its name.
        Intent edit = openFence(two, 39.95, 116.30, 200);
        assertEquals(two.getString(R.string.xinjianweilan) + "2", edit.getStringExtra(SetEnclosureActivity.NAME_EXTRA));

        // Move it and widen it to 500 m.
        SetEnclosureActivity move = launch(edit);
        assertEquals(edit.getStringExtra(SetEnclosureActivity.NAME_EXTRA), text(move, R.id.set_enclosure_position));
        tapMap(move, 39.90, 116.40);
        SeekBar bar = move.findViewById(R.id.set_enclosure_seekbar);
        // The listener is called directly as if the user dragged to 300; the reopened fence below
        // is expected to have radius 500.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 300, true);
        move.findViewById(R.id.set_enclosure_done).performClick();
        waitFor(move::isFinishing);

        SetEnclosureActivity del = launch(openFence(fences(null), 39.90, 116.40, 500));
        del.findViewById(R.id.set_enclosure_delete).performClick();
        waitFor(del::isFinishing);
        // Deleting brings the list back to the seed's one fence.
        assertEquals(1, fenceCount(fences(null)));
    }

    /** A map screen opened with GPS off, then GPS on and the permission refused: each prompt shows once. */
    static void asksOnce(Class<? extends Activity> cls, int requestCode) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the provider is set here; the fine-location permission is left ungranted, so the
        // screen has to ask for it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<? extends Activity> map = Robolectric.buildActivity(cls).setup();
        // setup runs the first resume, which with GPS off toasts and redirects to the location
        // settings.
        assertEquals(map.get().getString(R.string.qingkaiqigpsdingweifuwu), toast());
        // Back from the settings with GPS still off: no second redirect.
        ShadowToast.reset();
        // Pause and resume stand for coming back from the settings; no toast means no second
        // redirect.
        map.pause().resume();
        assertNull(toast());
        // GPS on: fine location is asked once; refused, it is not asked again on return.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        map.pause().resume();
        ShadowActivity.PermissionsRequest asked = shadowOf(map.get()).getLastRequestedPermission();
        // Only fine location is asked for once GPS is on.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // The refusal is fed back by hand with the requested permissions; requestCode must be the
        // screen's own code for the refusal toast to show.
        map.get().onRequestPermissionsResult(requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(map.get().getString(R.string.dingweiquanxianbeijinzhi), toast());
        map.pause().resume();
        // assertSame shows no new request was recorded after the refusal.
        assertSame(asked, shadowOf(map.get()).getLastRequestedPermission());
    }

    @Test
    public void fenceScreenAsksOnce() {
        login(PARENT_MOBILE);
        asksOnce(SetEnclosureActivity.class, 0x58);
    }

    static FlyModeListActivity flyList() {
        // The list is reached through a reloaded settings screen, so each visit reads the periods
        // from a new card load.
        DeviceSchoolCardSettingActivity s = reload(DeviceSchoolCardSettingActivity.class);
        s.findViewById(R.id.school_card_setting_fly_mode).performClick();
        return follow(s);
    }

    static String rowText(FlyModeListActivity a, int i, int id) {
        return ((android.widget.TextView) row(a.findViewById(R.id.fly_mode_list), i).findViewById(id)).getText().toString();
    }

    static CompoundButton rowSw(FlyModeListActivity a, int i) {
        return row(a.findViewById(R.id.fly_mode_list), i).findViewById(R.id.fly_mode_item_sw);
    }

    @Test
    public void flyModeSwitches() {
        login(PARENT_MOBILE);
        FlyModeListActivity a = flyList();
        // The seed card has two periods, weekdays 08:00-12:00 and 14:00-17:00, both enabled.
        assertEquals("08:00-12:00", rowText(a, 0, R.id.fly_mode_item_time));
        assertEquals("周一  周二  周三  周四  周五", rowText(a, 0, R.id.fly_mode_item_week));
        assertEquals("14:00-17:00", rowText(a, 1, R.id.fly_mode_item_time));
        assertTrue(rowSw(a, 0).isChecked() && rowSw(a, 1).isChecked());

        // Period 2 off: its times stay listed, only its switch is off.
        rowSw(a, 1).performClick();
        // A switch click saves and finishes the list screen, so each change is checked on a new
        // list from flyList.
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.shezhichenggong), toast());
        FlyModeListActivity b = flyList();
        assertTrue(rowSw(b, 0).isChecked());
        assertFalse(rowSw(b, 1).isChecked());
        assertEquals("14:00-17:00", rowText(b, 1, R.id.fly_mode_item_time));

        // And on again.
        rowSw(b, 1).performClick();
        waitFor(b::isFinishing);
        FlyModeListActivity c = flyList();
        assertTrue(rowSw(c, 1).isChecked());

        // Master switch off: every period off, the list hidden on the next visit.
        sw(c, R.id.fly_mode_list_on_sw).performClick();
        waitFor(c::isFinishing);
        FlyModeListActivity d = flyList();
        assertFalse(sw(d, R.id.fly_mode_list_on_sw).isChecked());
        assertEquals(View.GONE, d.findViewById(R.id.fly_mode_list).getVisibility());
    }

    @Test
    public void flyModePeriodParsing() {
        // 7 day flags (Monday first), HHmm00 start, HHmm00 end; nodisturb holds the enabled halves.
        card().nodisturbDefault = "0101000083000170000|1000001220000070000";
        card().nodisturb = "0000000000000000000|1000001220000070000";
        // The rows here come from the bean values set just above.
        FlyModeListActivity a = launch(FlyModeListActivity.class);
        assertEquals("周二  周四", rowText(a, 0, R.id.fly_mode_item_week));
        assertEquals("08:30-17:00", rowText(a, 0, R.id.fly_mode_item_time));
        assertFalse(rowSw(a, 0).isChecked());
        assertEquals("周一  周日", rowText(a, 1, R.id.fly_mode_item_week));
        assertEquals("22:00-" + a.getString(R.string.ciri) + "07:00", rowText(a, 1, R.id.fly_mode_item_time));
        assertTrue(rowSw(a, 1).isChecked());
        assertTrue(sw(a, R.id.fly_mode_list_on_sw).isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fly_mode_list).getVisibility());

        // Equal start and end run into the next day.
        card().nodisturbDefault = "0000001120000120000|0000000000000000000";
        assertEquals("12:00-" + a.getString(R.string.ciri) + "12:00", rowText(launch(FlyModeListActivity.class), 0, R.id.fly_mode_item_time));
    }

    static void pickTime(Activity a, int parentId, int hour, int minute) {
        // Opens the row's time picker, sets the time on the latest dialog and confirms it, as a
        // user would.
        a.findViewById(parentId).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void flyModeEditPeriod() {
        login(PARENT_MOBILE);
        FlyModeListActivity list = flyList();
        list.findViewById(R.id.fly_mode_list_add_mode).performClick();
        FlyModeSettingActivity add = follow(list);
        // Done with no day chosen only toasts.
        add.findViewById(R.id.fly_mode_setting_done).performClick();
        assertEquals(add.getString(R.string.qingxuanzeriqi), toast());

        add.findViewById(R.id.fly_mode_setting_week_parent).performClick();
        // Week boxes 6 and 7 give Saturday and Sunday in the value text.
        Dialog week = ShadowDialog.getLatestDialog();
        ((CompoundButton) week.findViewById(R.id.fly_mode_week6)).setChecked(true);
        ((CompoundButton) week.findViewById(R.id.fly_mode_week7)).setChecked(true);
        week.findViewById(R.id.fly_mode_dialog_done).performClick();
        assertFalse(week.isShowing());
        assertEquals("周六  周日", text(add, R.id.fly_mode_setting_week_value).trim());
        pickTime(add, R.id.fly_mode_setting_start_parent, 22, 0);
        // An end of 07:05, before the start of 22:00, makes the end text carry the next-day
        // prefix.
        pickTime(add, R.id.fly_mode_setting_end_parent, 7, 5);
        assertEquals(add.getString(R.string.ciri) + "07:05", text(add, R.id.fly_mode_setting_end_time));
        add.findViewById(R.id.fly_mode_setting_done).performClick();
        waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.shezhichenggong), toast());
        // After saving, the edit screen finishes and starts the settings screen.
        assertEquals(DeviceSchoolCardSettingActivity.class.getName(), nextStarted(add).getComponent().getClassName());

        FlyModeListActivity again = flyList();
        // The new period now shows in row 0, where the seed's 08:00-12:00 period was; row 1 is
        // unchanged.
        assertEquals("周六  周日", rowText(again, 0, R.id.fly_mode_item_week));
        assertEquals("22:00-" + again.getString(R.string.ciri) + "07:05", rowText(again, 0, R.id.fly_mode_item_time));
        assertEquals("14:00-17:00", rowText(again, 1, R.id.fly_mode_item_time));

        // A tap on period 2 opens it filled in; a new end time replaces period 2 only.
        row(again.findViewById(R.id.fly_mode_list), 1).findViewById(R.id.fly_mode_item_parent).performClick();
        FlyModeSettingActivity edit = follow(again);
        assertEquals("14:00", text(edit, R.id.fly_mode_setting_start_time));
        assertEquals("17:00", text(edit, R.id.fly_mode_setting_end_time));
        assertEquals("周一  周二  周三  周四  周五", text(edit, R.id.fly_mode_setting_week_value).trim());
        // Only the end changes; after saving, row 0 keeps the new period and row 1 ends at 18:30.
        pickTime(edit, R.id.fly_mode_setting_end_parent, 18, 30);
        edit.findViewById(R.id.fly_mode_setting_done).performClick();
        waitFor(edit::isFinishing);

        FlyModeListActivity last = flyList();
        assertEquals("22:00-" + last.getString(R.string.ciri) + "07:05", rowText(last, 0, R.id.fly_mode_item_time));
        assertEquals("14:00-18:30", rowText(last, 1, R.id.fly_mode_item_time));
    }
}
