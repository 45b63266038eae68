package com.dalrifen.eschool.ui.activity.mine.mediaplay.media;

import android.content.Context;
import android.widget.TextView;

import com.dalrifen.eschool.R;

/**
 * Whole-screen player controls: a top bar with back and title over the same play/seek controls.
 */
public class MyWholeScreenController extends MyMediaController {

    public MyWholeScreenController(Context context) {
        super(context, R.layout.mymdiacontroller, R.id.mediacontroller_play_pause, R.id.mediacontroller_seekbar,
                R.id.mediacontroller_time_current, R.id.mediacontroller_time_total);
    }

    /**
     * Listener of the back button (leave whole screen).
     */
    public void setBackListener(OnClickListener l) {
        findViewById(R.id.mediacontroller_top_back).setOnClickListener(l);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.mediacontroller_file_name)).setText(title);
    }
}
