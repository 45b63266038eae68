package com.dalrifen.eschool.manager;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;

/**
 * 网络图片加载
 */
public class LogoManager {

    /**
     * Loads the image at the full url into iv in the background; the placeholder shows until then
     * and stays on failure.
     */
    public static void setImageViewBitmap(Context ctx, String url, ImageView iv) {
        Glide.with(ctx).load(url)
                .placeholder(R.drawable.defalt_image)
                .error(R.drawable.defalt_image)
                .crossFade()
                .into(iv);
    }
}
