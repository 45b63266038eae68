/*
 * Shows a full-width popup at the bottom of an Activity, offering WeChat, WeChat Moments, QQ and
 * QZone sharing through ShareSDK, plus a cancel button. Callers store the share content with
 * setShareData and then call showPopUpWindow. Each click reads those fields, builds
 * platform-specific ShareParams and shares. Showing the popup dims the Activity window to alpha
 * 0.2, and the dismiss listener restores it to 1.0 however the popup closes. Share results go to
 * one listener that only logs, except that an error drops the stored image URL.
 */
package com.dalrifen.eschool.myview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.ScreenUtils;

import java.util.HashMap;

public class SharePopWindow {
    private PopupWindow mWindow;
    private Activity mContext;
    private View weixinShare;
    private View wxMomentShare;
    private View qqShare;
    private View cancel;
    private View qZoneShare;

    /**
     * Passed unchanged to ShareParams.setShareType for the WeChat and Moments targets; the QQ and
     * QZone branches do not use it.
     */
    private int shareType;

    private String mTitle;
    private String mContent;
    private String mUrl;
    private String mImageUrl;

    private PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            L.d("pop   dismiss");
            setBackgroundAlpha(1.0f);
        }
    };

    public SharePopWindow(Activity context) {
        mContext = context;
        initPopUpWindow();
    }

    /**
     * Must be called before a share button is pressed. For WeChat, a null content, URL or image is
     * skipped, while QQ and QZone pass content and URL as they are.
     */
    public void setShareData(int type, String title, String content,
                             String url, String imageUrl) {
        mTitle = title;
        mContent = content;
        mUrl = url;
        shareType = type;
        mImageUrl = imageUrl;
    }

    private void initPopUpWindow() {
        // Inflated with the application context and no parent, since the PopupWindow becomes its
        // container.
        View contentView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.share_pop_content, null, false);
        weixinShare = contentView.findViewById(R.id.share_content_wx);
        weixinShare.setOnClickListener(mOnClickListener);
        wxMomentShare = contentView.findViewById(R.id.share_content_wxmoment);
        wxMomentShare.setOnClickListener(mOnClickListener);
        qqShare = contentView.findViewById(R.id.share_content_qq);
        qqShare.setOnClickListener(mOnClickListener);
        qZoneShare = contentView.findViewById(R.id.share_content_qzone);
        qZoneShare.setOnClickListener(mOnClickListener);
        cancel = contentView.findViewById(R.id.share_content_cancel);
        cancel.setOnClickListener(mOnClickListener);
        // Full width and 150dp high. The final true makes the popup focusable, so together with
        // outside-touchable, a tap outside or Back closes it.
        mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(150, mContext), true);
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchable(true);
        mWindow.setOnDismissListener(mOnDismissListener);
        // Zero turns off the window animation.
        mWindow.setAnimationStyle(0);

    }

    public void showPopUpWindow() {
        setBackgroundAlpha(0.2f);
        // Anchoring to the decor view with BOTTOM gravity places the popup at the bottom of the
        // whole window.
        mWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Changes the alpha of the Activity's own window, not of the popup. FLAG_DIM_BEHIND is added
     * on every call and never cleared here.
     */
    private void setBackgroundAlpha(float bgAlpha) {
        (mContext).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = (mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.share_content_wx) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(mTitle);
                if (mContent != null) {
                    sp.setText(mContent);
                }
                if (mUrl != null) {
                    sp.setUrl(mUrl);
                }
                if (mImageUrl != null) {
                    sp.setImageUrl(mImageUrl);
                }
                sp.setShareType(shareType);
                Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                platform.setPlatformActionListener(mPlatformActionListener);
                platform.share(sp);
            } else if (v.getId() == R.id.share_content_wxmoment) {
                Platform.ShareParams sp = new Platform.ShareParams();

                // Moments gets only a title, so the content text is used as the title when
                // present, falling back to the title. Unlike the other share branches, this one
                // sets no action listener, so its outcome is not logged.
                if (mContent != null) {
                    sp.setTitle(mContent);
                } else {
                    sp.setTitle(mTitle);
                }
                sp.setUrl(mUrl);
                sp.setShareType(shareType);
                if (mImageUrl != null) {
                    sp.setImageUrl(mImageUrl);
                }
                Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                platform.share(sp);
            } else if (v.getId() == R.id.share_content_qq) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(mTitle);
                // QQ links the title to the share URL instead of setting a plain URL.
                sp.setTitleUrl(mUrl);
                sp.setText(mContent);
                if (mImageUrl != null) {
                    sp.setImageUrl(mImageUrl);
                }
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(mPlatformActionListener);
                qq.share(sp);
            } else if (v.getId() == R.id.share_content_qzone) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(mTitle);
                sp.setTitleUrl(mUrl);
                sp.setText(mContent);
                if (mImageUrl != null) {
                    sp.setImageUrl(mImageUrl);
                }
                // QZone also takes a site name and site URL, and the share URL is reused as the
                // site URL.
                sp.setSite("examplesite");
                sp.setSiteUrl(mUrl);
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.setPlatformActionListener(mPlatformActionListener);
                qzone.share(sp);
            }

            // Every click, including cancel, closes the popup, which in turn restores the window
            // alpha through the dismiss listener.
            mWindow.dismiss();
        }
    };

    PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

            // 打印错误信息,print the error msg
            L.d("shareerror: " + platform.getName() + i + "   " + throwable.getMessage());
            // Clearing the image means later shares from this popup go without an image until
            // setShareData sets one again.
            mImageUrl = null;
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap hashMap) {
            L.d("share  onComplete");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            L.d("share   onCancel");
        }
    };
}
