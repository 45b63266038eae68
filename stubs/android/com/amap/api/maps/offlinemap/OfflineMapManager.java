// Stand-in for the AMap offline map SDK, written for this project: there is no map data to fetch,
// so a download only reports its progress (0..100, then success) on the main thread.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.maps.AMapException;

public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    private static final int LOADING = 0;
    private static final int SUCCESS = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OfflineMapDownloadListener mListener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        mListener = listener;
    }

    public void downloadByCityName(final String cityName) throws AMapException {
        if (TextUtils.isEmpty(cityName)) {
            throw new AMapException("无效的城市名");
        }
        // Unlike AMap, no map data is fetched: progress 0, 10 … 100 is posted every 100 ms, then
        // SUCCESS. Only an empty name fails.
        for (int i = 0; i <= 10; i++) {
            final int progress = i * 10;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.onDownload(LOADING, progress, cityName);
                    if (progress == 100) {
                        mListener.onDownload(SUCCESS, 100, cityName);
                    }
                }
            }, i * 100L);
        }
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
