/*
 * Draws a circular timer dial. A faint full ring sits under a bright arc that runs clockwise from
 * the top in proportion to seconds, where one full turn is an hour. A play or pause bitmap rides
 * on the end of the arc, with mm:ss text below the centre. onMeasure fixes the radius and centre
 * that every drawing and hit test uses. setProgress must be called before anything beyond the
 * background ring is drawn. Dragging along the ring turns the finger's angle into seconds for
 * OnProgressListener, and tapping the bitmap fires this class's OnClickListener.
 */
package com.selreno.player.cusview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selreno.player.R;

import java.text.DecimalFormat;

public class OvalProgrossView extends View {
    /**
     * 整圆的角度
     */
    private static final int ARC_FULL_DEGREE = 360;

    public OvalProgrossView(Context context) {
        this(context, null);
    }

    /**
     * Both bitmaps are decoded once here; the system touch slop is the smallest move that counts
     * as a drag.
     */
    public OvalProgrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPlayMap = BitmapFactory.decodeResource(getResources(), R.mipmap.play);
        mPauseMap = BitmapFactory.decodeResource(getResources(), R.mipmap.pause);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();


    }

    private Bitmap mPlayMap;
    private Bitmap mPauseMap;
    /**
     * Pixels added on each side of the bitmap to form the tap hit box.
     */
    private int mClickFieldExtend = 10; //扩大点击区域
    private float mTouchX;
    private float mTouchY;
    private float mTouchSlop;
    private int mfixTextColor;

    /**
     * 设置圆的半径
     */
    private static final int PLAY_WIDTH = 72;
    /**
     * In dp; onMeasure converts it, so radius holds pixels.
     */
    private static final int DEFAULT_RADIUS = 80;
    private int radius;

    private float mPlayX;
    private float mPlayY;

    /**
     * 设置圆心相关参数
     */
    private int centreX;
    private int centreY;
    /**
     * 3600 seconds fill the circle, so 1800 draws a half ring.
     */
    public static final long mFillTime = 60 * 60;//秒为单位
    /**
     * Seconds; also drives the arc end, the bitmap position and the text.
     */
    private long mProgress = 30 * 60;
    private DecimalFormat dff;
    private long mCurrentTime;
    private int mOvalColor = 0xFFFFFFFF;
    private int mBgOvalColor = 0xAAFFFFFF;
    private int mOvalWidth = 4;//绘制的圆环的宽度

    private float mBgOvalWidth = 2;//绘制的圆环的宽度
    private boolean mIsInited;
    private boolean isStop = false;
    private boolean isDragging;
    /**
     * 0 shows the play bitmap and any other value the pause bitmap; play() sets 1 and pause() sets
     * 0.
     */
    private int mState;
    private OnProgressListener mOnProgressListener;

    public interface OnProgressListener {
        public void progress(long progress);
    }

    /**
     * Does not invalidate; the continuous redraw in onDraw picks up the new value.
     */
    public void setProgress(long progress) {
        mProgress = progress;
        if (!mIsInited) {
            mIsInited = true;
        }
    }

    private Paint mPaint = new Paint();

    public void paintOval(Canvas canvas) {
        mPaint.setStrokeWidth(mOvalWidth);//设置画笔宽度
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);// 空心
        mPaint.setColor(mOvalColor);
        RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        // Start angle 270 is 12 o'clock because Canvas angles run clockwise from 3 o'clock. The
        // sweep is computed in long arithmetic and truncated to whole degrees, so 900 s gives 90°,
        // ending at 3 o'clock, and 905 s also gives 90°.
        canvas.drawArc(oval, 270, (mProgress * ARC_FULL_DEGREE / mFillTime), false, mPaint);
    }


    /**
     * Recomputes the bitmap position every frame, then draws the chosen bitmap unscaled into a
     * rectangle of its own size.
     */
    public void paintPlay(Canvas canvas) {
        initPlayPoint();//初始化点
        //画播放按钮
        Rect r = new Rect(0, 0, mPlayMap.getWidth(), mPlayMap.getHeight());
        RectF rectF = new RectF(mPlayX, mPlayY, mPlayX + mPlayMap.getWidth(), mPlayY + mPlayMap.getHeight());
        canvas.drawBitmap(mState == 0 ? mPlayMap : mPauseMap, r, rectF, mPaint);
    }

    public void initPlayPoint() {
        // Angle in radians is (progress − 900) × 360π / 3600 / 180. Taking off 900 s (90°) turns
        // zero to the top, so the bitmap sits on the arc end: 1800 s gives 90°, which is bottom
        // centre with y pointing down. Half the bitmap size is then subtracted to centre it.
        mPlayX = (float) (centreX + Math.cos((mProgress - 900) * ARC_FULL_DEGREE * Math.PI / mFillTime / 180) * radius) - mPlayMap.getWidth() / 2;
        mPlayY = (float) (centreY + Math.sin((mProgress - 900) * ARC_FULL_DEGREE * Math.PI / mFillTime / 180) * radius) - mPlayMap.getHeight() / 2;
    }

    public float getPlayX() {
        return mPlayX;
    }

    public float getPlayY() {
        return mPlayY;
    }

    /**
     * A full 360° ring in the thinner, translucent colour.
     */
    public void paintBgOval(Canvas canvas) {
        mPaint.setStrokeWidth(mBgOvalWidth);//设置画笔宽度
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);// 空心
        mPaint.setColor(mBgOvalColor);
        RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        canvas.drawArc(oval, 0, ARC_FULL_DEGREE, false, mPaint);
    }

    /**
     * Radius stays at 80 dp whatever size is granted. EXACTLY takes the parent's size, otherwise
     * padding plus diameter is used, capped under AT_MOST. The centre is half the measured size,
     * ignoring padding: at density 2, wrap_content with no padding gives 320×320 and a centre of
     * (160, 160).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {//测量之前调用
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        radius = dp2px(DEFAULT_RADIUS);
        int width = 0;
        int height = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
            //父容器精确测量
            width = widthSize;
        } else {
            //getPaddingLeft()+getPaddingRight() + 直径
            width = getPaddingLeft() + getPaddingRight() + radius * 2;
            if (widthMode == MeasureSpec.AT_MOST) {
                //让自己随着paddding +内容的变化而变化
                width = Math.min(width, widthSize);//取数据组里面最小的一个值
            }
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getPaddingTop() + getPaddingBottom() + radius * 2;
            if (heightMode == MeasureSpec.AT_MOST) {
                //让自己随着paddding +内容的变化而变化
                height = Math.min(height, heightSize);//取数据组里面最小的一个值
            }
        }
        setMeasuredDimension(width, height);
        centreX = width / 2;
        centreY = height / 2;
    }

    public int getRadius() {
        return radius;
    }

    public int getCentreX() {
        return centreX;
    }

    public int getCentreY() {
        return centreY;
    }

    /**
     * paintTime leaves the paint in FILL, which is harmless because paintBgOval and paintOval set
     * STROKE again each frame; the text takes the arc colour last set by paintOval.
     */
    @Override
    protected void onDraw(Canvas canvas) {//真正绘制的方法
        super.onDraw(canvas);//Canvas 画布 Paint 画笔
        //画圆环
        paintBgOval(canvas);
        if (mIsInited) {
            paintOval(canvas);
            paintPlay(canvas);//绘制播放按钮
            paintTime(canvas);
        }
        if (!isStop) {
            // Requests another frame on every draw, so progress changes show without an explicit
            // invalidate.
            postInvalidate();
        }
    }


    protected int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

    protected int sp2px(int spVal) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, spVal, getResources().getDisplayMetrics());
    }

    /**
     * Returning true keeps the whole gesture here. mTouchX and mTouchY hold the previous event's
     * point, since they are updated at the end of each move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {//true 自己处理
        float currentPlayX = event.getX();
        float currentPlayY = event.getY();
        switch (event.getAction()) {//取动作
            case MotionEvent.ACTION_DOWN:
                mTouchX = currentPlayX;
                mTouchY = currentPlayY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkOnArc(currentPlayX, currentPlayY)) {//判断在环的范围内
                    // The slop is measured against the previous event's point, not the down point.
                    if (calDistance(mTouchX, mTouchY, currentPlayX, currentPlayY) > mTouchSlop) {//判断 滑动的点要大于一定距离之后才相应
                        //只有在环的移动 才需要 滑动
                        float degress = calDegreeByPosition(currentPlayX, currentPlayY);
                        // The cast applies to degress alone, truncating to whole degrees, then
                        // 3600 / 360 gives 10 s per degree: 90.7° gives 900 s.
                        mProgress = (long) degress * mFillTime / ARC_FULL_DEGREE;
                        if (mOnProgressListener != null) {
                            mOnProgressListener.progress(mProgress);
                        }
                        isDragging = true;
                    }
                }
                if (isDragging) {//只要设置过 就可以进行拖拽操作
                    // Once a drag has begun, progress is recomputed from the stored previous point
                    // even when the finger is outside the ring band, so the drag continues off the
                    // ring.
                    float degress = calDegreeByPosition(mTouchX, mTouchY);
                    mProgress = (long) degress * mFillTime / ARC_FULL_DEGREE;
                    if (mOnProgressListener != null) {
                        mOnProgressListener.progress(mProgress);
                    }
                }
                mTouchX = currentPlayX;
                mTouchY = currentPlayY;
                break;
            // Without a drag this counts as a tap, tested against the bitmap rectangle grown by
            // mClickFieldExtend on every side, using the last recorded point.
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                } else {
                    //去点了一个点
                    if (mTouchX >= (mPlayX - mClickFieldExtend) && (mTouchX <= mPlayX + mPlayMap.getWidth() + mClickFieldExtend)
                            && mTouchY >= (mPlayY - mClickFieldExtend) && (mTouchY <= (mPlayMap.getHeight() + mPlayY + mClickFieldExtend))) {
                        //点击事件
                        if (mOnclick != null) {
                            //去回调
                            Log.e("hyn", "onClick");
                            mOnclick.onClick();
                        }
                    }
                }

                break;
        }
        return true;
    }

    /**
     * Accepts points within mOvalWidth × 5 = 20 px of the ring: with radius 160, any distance
     * between 140 and 160 + 20 = 180.
     */
    private boolean checkOnArc(float tempX, float tempY) {
        float distance = calDistance(tempX, tempY, centreX, centreY);//勾股定理，求点与圆心的距离
        return distance > (radius - mOvalWidth * 5) && distance < (radius + mOvalWidth * 5);
    }

    private float calDistance(float fromX, float fromY, float toX, float toY) {//勾股定律  求两点之间的距离
        return (float) Math.sqrt((fromX - toX) * (fromX - toX) + (fromY - toY) * (fromY - toY));
    }

    /**
     * atan2 of the offset toward the centre, negated and wrapped into [0, 360), gives the
     * clockwise angle from the top: above the centre 0°, right 90°, below 180°, left 270°.
     */
    private float calDegreeByPosition(float tempX, float tempY) {
        float degree = (float) (Math.atan2(centreX - tempX, centreY - tempY) * 180 / Math.PI);
        degree = -degree;
        if (degree < 0) {
            degree += ARC_FULL_DEGREE;
        }
        return degree;
    }


    public void play() {
        mState = 1;
    }

    public void pause() {
        mState = 0;
    }

    /**
     * Minutes are taken mod 60, so 3600 s shows 00:00 and 1805 s shows 30:05. The baseline is 50
     * dp below the centre, horizontally centred on the view.
     */
    public void paintTime(Canvas canvas) {
        mPaint.setTextSize(sp2px(20));//设置字体大小
        mPaint.setStyle(Paint.Style.FILL);//设为填充
        mPaint.setStrokeWidth(0);//设置画笔宽度
        Rect targetRect = new Rect(0, 0, getWidth(), getHeight());
        mPaint.setTextAlign(Paint.Align.CENTER);
        int baseline = centreY + dp2px(50);
        String timestr = String.format("%02d:%02d", mProgress / 60 % 60, mProgress % 60);
        canvas.drawText(timestr, targetRect.centerX(), baseline, mPaint);
    }

    /**
     * Takes this class's own OnClickListener, so it overloads View's method rather than replacing
     * it; taps reach it only from onTouchEvent.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnclick = onClickListener;
    }

    public interface OnClickListener {
        public void onClick();
    }


    private OnClickListener mOnclick;

    public void setProgressListener(OnProgressListener onProgressListener) {
        this.mOnProgressListener = onProgressListener;
    }

}
