// Stand-in for the AMap map SDK, written for this project: a plain view holding its AMap (no rendering).
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private AMap mMap;
    // Last touch point, relative to the view centre; a click without a touch taps the centre.
    private float mTouchDx;
    private float mTouchDy;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mMap = new AMap(getContext());
        setClickable(true);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return mMap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchDx = event.getX() - getWidth() / 2f;
        mTouchDy = event.getY() - getHeight() / 2f;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        mMap.tap(mTouchDx, mTouchDy, 24 * getResources().getDisplayMetrics().density);
        mTouchDx = 0;
        mTouchDy = 0;
        return true;
    }
}
