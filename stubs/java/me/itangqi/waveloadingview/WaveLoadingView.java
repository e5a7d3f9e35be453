// Stand-in for WaveLoadingView, which no registry serves: a moving wave that fills half of its
// shape, one wave length passing in each animation duration.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private long mAnimDuration = 2000;

    public enum ShapeType {
        RECTANGLE
    }

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x66FFFFFF);
    }

    public void setAnimDuration(long duration) {
        mAnimDuration = duration;
    }

    /**
     * RECTANGLE is the only shape: the wave fills the view's bounds.
     */
    public void setShapeType(ShapeType shapeType) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float phase = (float) (2 * Math.PI * (SystemClock.uptimeMillis() % mAnimDuration) / mAnimDuration);
        mPath.reset();
        mPath.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            mPath.lineTo(x, (float) (height / 2.0 + height / 8.0 * Math.sin(2 * Math.PI * x / width + phase)));
        }
        mPath.lineTo(width, height);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        postInvalidateOnAnimation();
    }
}
