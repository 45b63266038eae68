/*
 * Shows a city list from GetOffLineMapPresenter and starts an AMap offline map download for the
 * tapped city, by its name. The OfflineMapManager is built in onCreate with a listener that logs
 * each download update, and onDestroy destroys it.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.CityListAdapter;
import com.dalrifen.eschool.presenter.mine.devicesetting.GetOffLineMapPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.T;

public class GetOffLineMapActivity extends BaseActivity {

    private View back;

    private View provinceDownload;
    private ListView cityList;
    private CityListAdapter mAdapter;

    private GetOffLineMapPresenter mPresenter;

    /**
     * Created before initView so it exists whenever a row is tapped, and destroyed in onDestroy.
     */
    private OfflineMapManager amapManager;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row's adapter item supplies the city name the manager downloads by.
            downloadMap(mAdapter.getItem(position).getCityName());
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.offline_map_back) {
                finish();
            } else if (v.getId() == R.id.offline_map_province_download) {

            }

        }
    };

    /**
     * Only onDownload acts, logging city name, progress and status; update checks and removals are
     * ignored.
     */
    private OfflineMapManager.OfflineMapDownloadListener mOfflineMapDownloadListener = new OfflineMapManager.OfflineMapDownloadListener() {
        @Override
        public void onDownload(int status, int progress, String cityName) {
            L.d(cityName+"  "+progress+"  "+status);
        }

        @Override
        public void onCheckUpdate(boolean hasNew, String name) {

        }

        @Override
        public void onRemove(boolean success, String name, String describe) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_off_line_map);
        // The listener field passed here is set by its field initializer, so it already exists
        // when onCreate runs.
        amapManager = new OfflineMapManager(this,mOfflineMapDownloadListener);
        mPresenter = new GetOffLineMapPresenter(this);
        initView();
    }

    private void initView(){
        back = findViewById(R.id.offline_map_back);
        back.setOnClickListener(mOnClickListener);

        provinceDownload = findViewById(R.id.offline_map_province_download);
        provinceDownload.setOnClickListener(mOnClickListener);

        cityList = (ListView) findViewById(R.id.offline_map_city_list);
        // The adapter shows whatever list the presenter returns, and row positions index into that
        // adapter.
        mAdapter = new CityListAdapter(this,mPresenter.getCityList());
        cityList.setAdapter(mAdapter);
        cityList.setOnItemClickListener(mOnItemClickListener);
    }

    private void downloadMap(String city){
        try {
            // A failed start is printed and its message shown to the user.
            amapManager.downloadByCityName(city);
        } catch (AMapException e) {
            e.printStackTrace();
            T.showShort(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is destroyed before the activity's own teardown runs.
        amapManager.destroy();
        super.onDestroy();
    }

}
