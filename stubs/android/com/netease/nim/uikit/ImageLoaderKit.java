// Stand-in for the NetEase IM UIKit, written for this project.
package com.netease.nim.uikit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Avatar bitmaps for notifications, kept in memory by URL.
 */
public class ImageLoaderKit {

    private static final Map<String, Bitmap> sCache = new HashMap<>();

    /**
     * The cached avatar of user, or null; a miss starts loading it in the background for next time.
     */
    public static Bitmap getNotificationBitmapFromCache(UserInfo user) {
        final String url = user.getAvatar();
        if (url == null) {
            return null;
        }
        synchronized (sCache) {
            if (sCache.containsKey(url)) {
                return sCache.get(url);
            }
            sCache.put(url, null);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    synchronized (sCache) {
                        sCache.put(url, bitmap);
                    }
                } catch (IOException e) {
                    synchronized (sCache) {
                        sCache.remove(url);
                    }
                }
            }
        }).start();
        return null;
    }
}
