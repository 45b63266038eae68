/*
 * Robolectric tests of the parent's school and class screens, driven through taps on real
 * activities: locating a child's card on a map, refusing location and GPS, buying a card, tracking
 * its delivery, and viewing and contacting class teachers. Each test logs in, taps a control, then
 * follows the started activity and reads its views. Server answers arrive asynchronously, so
 * assertions wait with waitFor or advance the main looper. Some tests change data on the shared
 * school server or in static singletons before opening a screen: the server's order and teacher
 * tables, UserModel, and ClassTeacherDetailActivity.mTeacherBean.
 */
package com.dalrifen.eschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.classcircle.ClassTeacherDetailActivity;
import com.dalrifen.eschool.ui.activity.school.RemoteLocationActivity;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** School and class tabs, parent side: J27 locate, J28 buy a card, J29 delivery, J34 class teachers. */
public class ParentSchoolTest extends AppTestBase {

    @Test
    public void locateChildShowsAddressAndDistance() throws Exception {
        // The tap below opens the map only because location() grants fine location and enables GPS
        // before it.
        Activity main = login(PARENT_MOBILE);
        LocationManager lm = location(true);
        // Puts this phone at the card's latitude, 0.01° further east. At latitude 39.9087 that is
        // about 111320 m × cos(39.9087°) × 0.01 ≈ 853 m, the distance asserted below.
        myLocation(lm, 116.4075);
        main.findViewById(R.id.school_position).performClick();
        Activity map = follow(main);
        // The card reports 39.9087, 116.3975: geocoded address; I am 0.01° east of it.
        waitFor(() -> text(map, R.id.remote_location_distance).startsWith("相距"));
        // The own-position line is formatted to five decimals with north and east labels.
        assertEquals("北纬39.90870°, 东经116.39750°", text(map, R.id.remote_location_my_position));
        assertEquals("相距853米", text(map, R.id.remote_location_distance));
        // Own position is read every 2 s; above 1000 m the distance is in kilometres.
        myLocation(lm, 116.4175);
        // Advancing the clock 2 s lets the periodic read pick up the new last-known location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("相距1.706千米", text(map, R.id.remote_location_distance));

        // A position not known yet, or a failed address search, leaves the screen as it is.
        NetWorkUtils.ResponseCallBack answer = SchoolCardTest.field(SchoolCardTest.field(map, "mPresenter"), "mResponseCallBack");
        // A successful code whose latitude and longitude are empty strings.
        answer.response(new JSONObject("{\"code\":\"1\",\"resultData\":{\"latitude\":\"\",\"longitude\":\"\"}}"), "721");
        // A null result with a non-success code, as the geocoder delivers when the search fails.
        SchoolCardTest.<GeocodeSearch.OnGeocodeSearchListener>field(map, "mOnGeocodeSearchListener").onRegeocodeSearched(null, 1802);
        assertEquals("北纬39.90870°, 东经116.39750°", text(map, R.id.remote_location_my_position));
        assertEquals("相距1.706千米", text(map, R.id.remote_location_distance));
    }

    @Test
    public void locatePermissionAndGpsChecks() {
        Activity main = login(PARENT_MOBILE);
        // Passing false leaves ACCESS_FINE_LOCATION ungranted but still turns the GPS provider on.
        LocationManager lm = location(false);
        // Without permission the tap only asks (request 4); MainActivity opens the map once granted.
        main.findViewById(R.id.school_position).performClick();
        assertEquals(4, shadowOf(main).getLastRequestedPermission().requestCode);
        // The permission asked for is the one checked.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        String[] coarse = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // The result is delivered by hand with request code 4 and a granted grant array; that is
        // enough for MainActivity to start the map screen.
        main.onRequestPermissionsResult(4, coarse, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity map = follow(main);
        // The map screen makes its own permission request, with code 88.
        assertEquals(88, shadowOf(map).getLastRequestedPermission().requestCode);
        // Refusing request 88 produces the toast checked next.
        map.onRequestPermissionsResult(88, coarse, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(map.getString(R.string.dingweiquanxianbeijinzhi), toast());
        // GPS off: toast and the location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A fresh launch with the GPS provider disabled takes the GPS branch, not the permission
        // branch.
        Activity again = launch(RemoteLocationActivity.class);
        assertEquals(again.getString(R.string.qingkaiqigpsdingweifuwu), toast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void locateAsksOnceForGpsAndPermission() {
        login(PARENT_MOBILE);
        // Hands the screen class and its request code 88 to the shared check in CardSettingsTest.
        CardSettingsTest.asksOnce(RemoteLocationActivity.class, 88);
    }

    @Test
    public void buyCardPaymentRefusedIsNotRecorded() throws Exception {
        // 张小红 has no card and has bought none.
        Activity main = loginChild(PARENT_MOBILE, 1);
        // The tap shows a buy-card dialog instead of opening the map, because this child has no
        // card.
        main.findViewById(R.id.school_position).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.yuanchengdingwei), text(ask, R.id.buy_card_dialog_info));
        ask.findViewById(R.id.buy_card_dialog_yes).performClick();
        Activity buy = follow(main);

        // Keeps the real address so it can be put back after the empty-address case.
        String address = UserModel.getInstance().address;
        // An empty address stops the purchase with a toast before any confirmation dialog appears.
        UserModel.getInstance().address = "";
        buy.findViewById(R.id.buy_card_button).performClick();
        assertEquals(buy.getString(R.string.tianxiegerendizhi), toast());
        UserModel.getInstance().address = address;
        buy.findViewById(R.id.buy_card_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text is a fixed prompt, a newline, then UserModel's address.
        assertEquals("请确认收货地址：\n北京市海淀区学院路1号", text(confirm, R.id.info_show_dialog_info));
        confirm.findViewById(R.id.info_show_dialog_yes).performClick();
        // OPT 901 gives the order; the Alipay stand-in answers unpaid.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog().findViewById(R.id.info_show_dialog_info) != null);
        assertEquals("支付失败", text(ShadowDialog.getLatestDialog(), R.id.info_show_dialog_info));
        // A refused payment leaves the user's isBuyCard flag at "0".
        assertEquals("0", UserModel.getInstance().isBuyCard);
        // OPT 902 lists the orders of student 2, the child chosen by loginChild index 1; it must
        // be empty.
        assertEquals(0, api("OPT=902&studentId=2").getJSONArray("resultData").length());
    }

    @Test
    public void trackCardDelivery() throws Exception {
        // 陈小雨 has a paid order (YT2000000002) and no card yet.
        Activity main = login("13900000002");
        // This account's child has an order but no card, so the same button leads to the delivery
        // screen.
        main.findViewById(R.id.school_position).performClick();
        Activity express = follow(main);
        // Tracking steps load asynchronously; the wait ends once the pickup step is among the
        // window's texts.
        waitFor(() -> texts(express.getWindow().getDecorView()).contains("【深圳】快件已揽收"));
        assertEquals("YT2000000002", text(express, R.id.express_no));
        assertEquals("国内承运人:圆通速递", text(express, R.id.express_company));
        List<String> shown = texts(express.getWindow().getDecorView());
        // The transit step comes after the pickup in time but is shown above it, so later steps
        // are listed first.
        assertTrue(shown.indexOf("【深圳】快件已发往北京转运中心") < shown.indexOf("【深圳】快件已揽收"));

        // An order with another tracking number, within the three hours: its own tracking shows.
        SchoolTabTest.table("orders").get(1).put("expressNo", "SF1000000001");
        main.findViewById(R.id.school_position).performClick();
        Activity second = follow(main);
        waitFor(() -> texts(second.getWindow().getDecorView()).contains("已签收，签收人：本人"));
        assertEquals("SF1000000001", text(second, R.id.express_no));
    }

    @Test
    public void classTeachersAndContact() throws Exception {
        // 王丽 has a fourth honour: the three lines show the first three.
        SchoolTabTest.table("teachers").get(0).put("honors", "2019年市级优秀教师\n2021年区语文教学能手\n2022年优秀班主任\n2023年骨干教师");
        Activity main = login(PARENT_MOBILE);
        // Switches to the class tab before its teachers entry can be tapped.
        main.findViewById(R.id.class_rb).performClick();
        main.findViewById(R.id.class_circle_student_teachers).performClick();
        Activity teachers = follow(main);
        ListView list = list(teachers, R.id.class_teacher_list);
        // count() leaves out the list's header and footer rows, so 2 means two teachers.
        waitFor(() -> count(list) == 2);
        // row() takes an index among the data rows, so index 1 is the second teacher.
        assertEquals(List.of("李强", "2020年区数学竞赛优秀指导教师"), texts(row(list, 1)));
        // performItemClick counts the header row, so position 1 is the first teacher, whose detail
        // is checked next.
        list.performItemClick(null, 1, 0);
        Activity detail = follow(teachers);
        assertEquals("王丽", text(detail, R.id.class_teacher_detail_name));
        // honor3 holds the third line; the fourth honour appears nowhere.
        assertEquals("2022年优秀班主任", text(detail, R.id.class_teacher_detail_honor3));

        // Call: confirm, then CALL_PHONE is asked; refused → toast, granted → the call.
        detail.findViewById(R.id.class_teacher_detail_phone).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否拨打:13800000001", text(ask, R.id.make_sure_dialog_info));
        ask.findViewById(R.id.make_sure_dialog_yes).performClick();
        assertEquals(1, shadowOf(detail).getLastRequestedPermission().requestCode);
        // Discards an activity already recorded as started, so the later read returns the call
        // intent.
        shadowOf(detail).getNextStartedActivity();
        String[] call = {Manifest.permission.CALL_PHONE};
        // The denial goes to request code 1, which is the one recorded above.
        detail.onRequestPermissionsResult(1, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(detail.getString(R.string.shouquanshibai), toast());
        // Grants CALL_PHONE to the application as well, so a check made during the granted result
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(call);
        detail.onRequestPermissionsResult(1, call, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
        detail.findViewById(R.id.class_teacher_detail_message).performClick();
        // The message button starts a screen whose "account" extra carries the teacher's account.
        assertEquals("teacher1", shadowOf(detail).getNextStartedActivity().getStringExtra("account"));
        // A number with other than digits is not offered.
        ClassTeacherDetailActivity.mTeacherBean.setMobile("010-6200");
        detail.findViewById(R.id.class_teacher_detail_phone).performClick();
        assertEquals(detail.getString(R.string.dianhuahaomageshibudui), toast());
    }

    // helpers shared by the parent tests

    static String text(Dialog dialog, int id) {
        // Looks the id up in the dialog's whole window.
        return cell(dialog.getWindow().getDecorView(), id);
    }

    static String cell(View row, int id) {
        // Throws if the id is missing from the view or is not a TextView, so a changed layout
        // fails the test at once.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ListView list(Activity activity, int id) {
        // The id names the PullToRefreshListView wrapper; the rows belong to the ListView inside
        // it.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    static int count(ListView list) {
        // Adapter count minus header and footer rows: with one header, one footer and 2 teachers
        // the adapter reports 4 and this returns 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int index) {
        // Shifts the data index past the headers and builds a fresh row with a null convertView,
        // so rows that are not on screen can be read too.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    /**
     * With granted false nothing is granted here. The GPS provider is enabled in both cases.
     */
    private static LocationManager location(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    private static void myLocation(LocationManager lm, double lon) {
        // Only longitude varies between calls; latitude is fixed at 39.9087, the card's own
        // latitude.
        Location me = new Location(LocationManager.GPS_PROVIDER);
        me.setLatitude(39.9087);
        me.setLongitude(lon);
        // Stamped with the current time so the location is the newest known one.
        me.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, me);
    }
}
