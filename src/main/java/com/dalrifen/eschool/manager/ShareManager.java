/*
 * Shares to QZone through ShareSDK. qZoneShare fills a ShareParams with title, title link, text,
 * image and site fields, gets the QZone platform, sets a listener and then calls share. The
 * listener reports success, failure and cancel through the T toast helper and the L logger.
 * Because the listener is set before share, the callbacks for this share reach it.
 */
package com.dalrifen.eschool.manager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.T;

import java.util.HashMap;

public class ShareManager {

    public void qZoneShare() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("");//分享标题
        sp.setTitleUrl("http://sharesdk.cn"); // 标题的超链接
        sp.setText("");
        sp.setImageUrl("");// 网络图片
        sp.setSite("baidu");
        sp.setSiteUrl("https://www.baidu.com");
        Platform qZone = ShareSDK.getPlatform(QZone.NAME);
        qZone.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // 分享成功
                T.showShort("");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // 分享失败，可以获取分享失败的信息
                T.showShort("");
                // getMessage may return null, and string concatenation then logs the text "null"
                // instead of failing.
                L.d("Throwable  " + throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // 取消分享
                L.d("");
            }
        });
        qZone.share(sp);
    }
}
