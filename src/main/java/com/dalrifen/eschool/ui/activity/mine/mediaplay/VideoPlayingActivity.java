/*
 * Shows one video's cover, title and watch count from the starting intent, then plays it when the
 * cover or play button is tapped. A single IjkVideoView is moved between a small frame and the
 * root frame to switch between normal and whole-screen mode, with a different controller attached
 * in each. The back key and the whole-screen controller's back button both return to the small
 * frame. Lifecycle callbacks pause or release the player on stop, resume it on start, and release
 * it on destroy.
 */
package com.dalrifen.eschool.ui.activity.mine.mediaplay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.ui.activity.mine.mediaplay.media.IjkVideoView;
import com.dalrifen.eschool.ui.activity.mine.mediaplay.media.MyMediaController;
import com.dalrifen.eschool.ui.activity.mine.mediaplay.media.MyWholeScreenController;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayingActivity extends BaseActivity {
    public static final String ID_EXTRA = "ID_EXTRA";
    public static final String TITLE_EXTRA = "TITLE_EXTRA";
    public static final String URL_EXTRA = "URL_EXTRA";
    public static final String WATCH_NUM_EXTRA = "WATCH_NUM_EXTRA";
    public static final String IMG_URL_EXTRA = "IMG_URL_EXTRA";

    private String videoId;
    private String title;
    private String url;
    private String watchNum;
    private String imgUrl;
    private TextView mWatchNum;
    private TextView mVideoTitle;
    private TextView mTitle;
    private View back;
    private ImageView defaultImage;
    private View videoPlayImage;
    private TextView playingTime;
    private View playNow;
    private IjkVideoView mVideoView;
    private MyMediaController mMediaController;
    private MyWholeScreenController mMyWholeScreenController;
    private FrameLayout smallPlayView;
    private FrameLayout wholeView;
    /**
     * Makes playback start only on the first tap; later taps only hide the play image again.
     */
    private boolean firstPlay = true;
    /**
     * True while the video sits in the root frame; onBackPressed uses it to leave whole-screen
     * mode before leaving the activity.
     */
    private boolean isWholeScreen;
    /**
     * Set in onStop to whether the video was playing, and read and cleared in onStart.
     */
    private boolean isPlayingBefore;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playing);
        // get intent data
        Intent intent = getIntent();
        videoId = intent.getStringExtra(ID_EXTRA);
        title = intent.getStringExtra(TITLE_EXTRA);
        // The extra is a path relative to the server. If it is missing, Java string concatenation
        // appends the text "null" to the server prefix.
        url = Constant.SERVER + intent.getStringExtra(URL_EXTRA);
        // The count defaults to 0 when the extra is absent. For a count of 25, the text is the
        // first string resource, then "25", then the second.
        watchNum = getString(R.string.guankanrenshu) + intent.getIntExtra(WATCH_NUM_EXTRA, 0) + getString(R.string.ren);
        imgUrl = intent.getStringExtra(IMG_URL_EXTRA);
        
        initView();
        // 设置常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
    }
    
    private void initView() {
        videoPlayImage = findViewById(R.id.video_playing_play_image);
        videoPlayImage.setOnClickListener(mOnClickListener);
        playingTime = (TextView)findViewById(R.id.video_playing_video_time);
        defaultImage = (ImageView)findViewById(R.id.video_playing_player_image);
        // The image extra is also a relative path, joined to the image base URL. The white
        // placeholder shows until the cover loads.
        Glide.with(this).load(Constant.IMAGE_URL+imgUrl)
                .centerCrop().placeholder(R.drawable.white_bg).crossFade()
                .into(defaultImage);
        mWatchNum = (TextView)findViewById(R.id.video_playing_watch_count);
        mWatchNum.setText(watchNum);
        mTitle = (TextView)findViewById(R.id.video_playing_title);
        mVideoTitle = (TextView)findViewById(R.id.video_playing_video_title);
        mTitle.setText(title);
        mVideoTitle.setText(title);
        playNow = findViewById(R.id.video_playing_play_now);
        playNow.setOnClickListener(mOnClickListener);
        back = findViewById(R.id.video_playing_back);
        back.setOnClickListener(mOnClickListener);
        wholeView = (FrameLayout)findViewById(R.id.video_playing_rootview);
        smallPlayView = (FrameLayout)findViewById(R.id.video_playing_player_view);
        // Native player libraries are loaded before the IjkVideoView is created. The profiling
        // started on the next line is ended in onStop and in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // The player view is created here but is not put into the layout until the first play,
        // when addVideo attaches it to the small frame.
        mVideoView = new IjkVideoView(this);
        mMediaController = new MyMediaController(this);
        mMediaController.setWholeScreenListener(mWholeScreenListener);
        mMyWholeScreenController = new MyWholeScreenController(this);
        mMyWholeScreenController.setBackListener(backWholeScreenListener);
    }
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.video_playing_back) {
                onBackPressed();
            } else if (v.getId() == R.id.video_playing_play_now) {
                onVideoPlay();
            } else if (v.getId() == R.id.video_playing_play_image) {
                onVideoPlay();
            }
        }
    };
    
    public void onVideoPlay() {
        // play video
        videoPlayImage.setVisibility(View.GONE);
        if (firstPlay) {
            // The server request runs once per activity, on the first play, and before any view
            // change.
            postPlay();
            firstPlay = false;
            // The view is attached to a parent before the path is set and playback starts. The
            // small-screen controller is attached after start and shown straight away.
            addVideo(smallPlayView);
            mVideoView.setVideoPath(url);
            L.d(url);
            mVideoView.start();
            mVideoView.setMediaController(mMediaController);
            mMediaController.show();
        }
    }
    
    private void addVideo(FrameLayout parent) {
        // A view may have only one parent, and adding it to a second one throws. The view is
        // therefore detached from its current frame first. The cast holds because both frames it
        // is ever placed in are FrameLayouts.
        if (mVideoView.getParent() != null) {
            ((FrameLayout)mVideoView.getParent()).removeView(mVideoView);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        parent.addView(mVideoView, layoutParams);
    }

    private View.OnClickListener mWholeScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Reached only from the small-screen controller, which is attached only after the
            // first play, so the view already has a parent here.
            addVideo(wholeView);
            mVideoView.setMediaController(mMyWholeScreenController);
            mMyWholeScreenController.setTitle(title);
            // Passing false hides the system bars and lets the sensor choose orientation, so the
            // video can turn to landscape.
            setStatusBarVisible(false);
            isWholeScreen = true;
        }
    };

    private View.OnClickListener backWholeScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
            addVideo(smallPlayView);
            mVideoView.setMediaController(mMediaController);
            setStatusBarVisible(true);
            isWholeScreen = false;
        }
    };

    @Override
    public void onBackPressed() {
        // Does the same steps as the whole-screen back button, so the back key first leaves
        // whole-screen mode and only a second press closes the activity.
        if (isWholeScreen) {
            addVideo(smallPlayView);
            mVideoView.setMediaController(mMediaController);
            setStatusBarVisible(true);
            isWholeScreen = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows or hides the status/navigation bar and switches the screen orientation
     */
    private void setStatusBarVisible(boolean visible) {
        if (visible) {
            // Passing true locks the screen back to portrait and keeps only the layout-stable and
            // immersive-sticky flags, so the bars show again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } else {
            // The sensor orientation lets the user turn the device freely while in whole-screen
            // mode.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onStart() {
        // Resumes a video that was playing when onStop paused it, or opens it again first when
        // onStop released the player. The flag is cleared so this runs once.
        if (isPlayingBefore && mVideoView != null) {
            if (!mVideoView.isBackgroundPlayEnabled()) {
                mVideoView.setVideoPath(url);
            }
            mVideoView.start();
            isPlayingBefore = false;
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without background play the player is fully released. Either way the playing state is
        // remembered for onStart.
        if (!mVideoView.isBackgroundPlayEnabled()) {
            isPlayingBefore = mVideoView.isPlaying();
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            if (mVideoView.isPlaying()) {
                isPlayingBefore = true;
                mVideoView.pause();
            } else {
                isPlayingBefore = false;
            }
            mVideoView.enterBackground();
        }
        // Closes the profiling begun in initView. It also runs again in onDestroy.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onDestroy() {
        // Releases the player before super.onDestroy, and clears the keep-screen-on flag set in
        // onCreate.
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();
        IjkMediaPlayer.native_profileEnd();
        // 恢复
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    private void postPlay() {
        Map<String, String> map = new HashMap<>();
        // Only the operation code and the video id are sent. The request shows a dialog while it
        // runs.
        map.put("OPT", "864");
        map.put("videoId", videoId);
        NetWorkUtils.volleyHttpGetWithDialog(this, map, mResponseCallBack, null);
    }
    
    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        public void response(JSONObject response, String opt) throws JSONException {
            // The reply is only logged when the check passes. Playback does not wait for it or
            // depend on it.
            if (ContentCheckUtil.isNetWorkSuccess(response)) {
                L.d(response.toString());
            }
        }
    };

}
