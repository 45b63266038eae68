/*
 * Holds the settings and last known location of a school card device and fills them from a server
 * JSON reply. getDataFromJS writes each field into the bean returned by UserModel's
 * getSchoolCardBean instead of making a new object. setPosition then turns the stored latitude and
 * longitude into an address with an asynchronous AMap reverse-geocode search and writes that
 * address into a TextView. Three static maps turn code strings into display text. They are filled
 * from app string resources when the class loads.
 */
package com.dalrifen.eschool.bean;

import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.util.L;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCardBean {
    public static final Map<String, String> LocateTypeMap = new HashMap<>();
    public static final Map<String, String> LocateModeMap = new HashMap<>();
    public static final Map<String, String> RingModeMap = new HashMap<>();
    public String imeiNo = "866888020555752";
    public String battery;
    public String connectionState;
    public String latitude;
    public String longtitude;
    public String locateType = "0";
    public String locationMode;
    public String ringMode;
    public String firewall;
    public String nodisturb;
    public String nodisturbDefault;
    public String nodisturbFlag;
    public String phoneNumber;
    /**
     * Fixed sizes of ten white-list slots and four family slots; getDataFromJS replaces both
     * arrays on each call.
     */
    public String[] whiteNumber = new String[10];
    public String[] familyNumber = new String[4];

    static {
        // The static blocks call MyApplication.getContext() when the class first loads, so that
        // context must already be available by then.
        LocateModeMap.put("1", MyApplication.getContext().getString(R.string.biaozhunmoshi));
        LocateModeMap.put("2", MyApplication.getContext().getString(R.string.lianxumoshi));
        LocateModeMap.put("0", MyApplication.getContext().getString(R.string.shengdianmoshi));
    }

    static {
        LocateTypeMap.put("15", "WIFI");
        LocateTypeMap.put("0", MyApplication.getContext().getString(R.string.weizhi));
        LocateTypeMap.put("240", MyApplication.getContext().getString(R.string.jizhan));
        LocateTypeMap.put("16", MyApplication.getContext().getString(R.string.weixingdingwei));
    }

    static {
        RingModeMap.put("1", MyApplication.getContext().getString(R.string.xianglingbingzhendong));
        RingModeMap.put("2", MyApplication.getContext().getString(R.string.xiangling));
        RingModeMap.put("3", MyApplication.getContext().getString(R.string.zhengdong));
        RingModeMap.put("0", MyApplication.getContext().getString(R.string.miandarao));
    }

    private GeocodeSearch geocoderSearch;

    /**
     * Does nothing unless both coordinates are set. Each call makes a new search object and
     * listener, and the address reaches the TextView later in the callback, not when this method
     * returns.
     */
    public void setPosition(final TextView tv) {
        if (latitude == null || longtitude == null) {
            return;
        }
        geocoderSearch = new GeocodeSearch(MyApplication.getContext());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // A failed search (no network, a service error) brings another code and no address.
                if (rCode != 1000 || result == null || result.getRegeocodeAddress() == null) {
                    return;
                }
                RegeocodeAddress address = result.getRegeocodeAddress();
                tv.setText(address.getFormatAddress());
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {

            }
        });
        // Coordinates are kept as strings, and text that is not a number makes parseDouble throw
        // NumberFormatException before any query is sent.
        double latd = Double.parseDouble(latitude);
        double lond = Double.parseDouble(longtitude);
        LatLonPoint point = new LatLonPoint(latd, lond);
        // Asks for the address within 100 metres of the point, given in AMap's own coordinate
        // system.
        RegeocodeQuery query = new RegeocodeQuery(point, 100, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * The org.json getters used here throw JSONException when a key is missing, so a reply without
     * one of these keys stops partway and leaves the fields before it already overwritten.
     */
    public static void getDataFromJS(JSONObject JB) throws JSONException {
        SchoolCardBean bean = UserModel.getInstance().getSchoolCardBean();

        L.d(JB.toString());
        JSONObject result = JB.getJSONObject("resultData");
        bean.phoneNumber = result.getString("admin");
        bean.battery = result.getString("battery");
        bean.connectionState = result.getString("shutdown");
        bean.locationMode = result.getString("locmode");
        bean.ringMode = result.getString("ring");
        bean.firewall = result.getString("firewall");
        bean.nodisturb = result.getString("nodisturb");
        bean.nodisturbDefault = result.getString("nodisturbDefault");
        // position arrives as a JSON string inside the object. When it is empty, the bean has no
        // coordinates and locateType "0", as a new bean starts.
        String pos = result.getString("position");
        bean.latitude = null;
        bean.longtitude = null;
        bean.locateType = "0";
        if (!TextUtils.isEmpty(pos)) {
            JSONObject position = new JSONObject(pos);
            bean.latitude = position.getString("latitude");
            bean.longtitude = position.getString("longitude");
            bean.locateType = position.getString("locate_type");
        }
        JSONArray familyJA = result.getJSONArray("familyList");
        // A fresh array on each call, so numbers missing from this reply end up null instead of
        // staying from the last reply. seq counts from 1 here: seq 2 fills slot 1, and a seq
        // outside 1 to 4 throws ArrayIndexOutOfBoundsException.
        bean.familyNumber = new String[4];
        for (int i = 0; i < familyJA.length(); i++) {
            JSONObject phoneJB = familyJA.getJSONObject(i);
            int index = phoneJB.getInt("seq");
            bean.familyNumber[index - 1] = phoneJB.getString("mobile");
        }

        bean.whiteNumber = new String[10];
        JSONArray WhiteJA = result.getJSONArray("whiteList");
        for (int i = 0; i < WhiteJA.length(); i++) {
            JSONObject phoneJB = WhiteJA.getJSONObject(i);
            int index = phoneJB.getInt("seq");
            // Unlike familyList, seq is used as the index directly, so seq 3 fills slot 3, and
            // only seq 0 to 9 fit.
            bean.whiteNumber[index] = phoneJB.getString("mobile");
        }
    }
}
