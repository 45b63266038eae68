// Stand-in for the GifView library, written for this project: decodes the GIF resource with
// android.graphics.Movie and animates it, scaled to the show dimension.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    public enum GifImageType {
        WAIT_FINISH, SYNC_DECODER, COVER
    }

    private Movie mMovie;
    private long mStart;
    private int mShowWidth = -1;
    private int mShowHeight = -1;
    private GifImageType mImageType = GifImageType.SYNC_DECODER;

    public GifView(Context context) {
        super(context);
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImage(int resId) {
        InputStream is = getResources().openRawResource(resId);
        mMovie = Movie.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mStart = SystemClock.uptimeMillis();
        requestLayout();
        invalidate();
    }

    public void setShowDimension(int width, int height) {
        mShowWidth = width;
        mShowHeight = height;
        requestLayout();
        invalidate();
    }

    /**
     * The type is stored but never read. Here the GIF is decoded at once on the calling thread
     * with Movie, whereas GifView decodes frames on its own thread and this type chooses what
     * shows meanwhile.
     */
    public void setGifImageType(GifImageType type) {
        mImageType = type;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mShowWidth > 0 && mShowHeight > 0) {
            setMeasuredDimension(mShowWidth, mShowHeight);
        } else if (mMovie != null) {
            setMeasuredDimension(mMovie.width(), mMovie.height());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return;
        }
        int duration = mMovie.duration();
        mMovie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - mStart) % duration) : 0);
        canvas.save();
        canvas.scale(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) {
            invalidate();
        }
    }
}
