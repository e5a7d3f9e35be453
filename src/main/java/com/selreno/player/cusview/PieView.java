/*
 * Draws a coloured arc or disc behind a RelativeLayout's children. setProgress maps a percentage
 * to a stroked arc running clockwise from 3 o'clock. fillColor paints a full filled disc, while
 * setColor and resetPrgress clear the arc. onMeasure sizes the view from mRadius and then derives
 * mRadius back from the measured size, so drawing follows the space actually granted.
 */
package com.selreno.player.cusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆饼
 */
public class PieView extends RelativeLayout {

    private static final int DEFAULT_RADIUS = 240;
    /**
     * 240 px is used only for wrap sizing before the first measure; onMeasure then overwrites it.
     */
    private int mRadius = DEFAULT_RADIUS;
    private Paint mPaint = new Paint();
    private Paint mTextPaint = new Paint();
    /**
     * Sweep angle in degrees, from 0 to 360.
     */
    private float mProgress;
    private int mFillColor;
    private int mPathWidth = 4;//默认宽度画笔的宽度
    private String centerTitle;


    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // RelativeLayout, as a ViewGroup, skips onDraw by default; clearing this flag makes onDraw
        // run.
        setWillNotDraw(false);
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStrokeWidth(mPathWidth);//设置画笔宽度
        mPaint.setStyle(Paint.Style.STROKE);//空心
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mProgress = 0;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {//测量之前调用
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
            //父容器精确测量
            width = widthSize;
        } else {
            //getPaddingLeft()+getPaddingRight() + 直径
            width = getPaddingLeft() + getPaddingRight() + mRadius * 2 + mPathWidth;
            if (widthMode == MeasureSpec.AT_MOST) {
                //让自己随着paddding +内容的变化而变化
                width = Math.min(width, widthSize);//取数据组里面最小的一个值
            }
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = mRadius * 2 + getPaddingTop() + getPaddingBottom() + mPathWidth;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
        // Half the smaller inner side after padding and stroke: 500×400 with no padding gives
        // min(496, 396) / 2 = 198.
        mRadius = (int) (Math.min(width - getPaddingLeft() - getPaddingRight() - mPathWidth,
                height - getPaddingTop() - getPaddingBottom() - mPathWidth) * 1.0f / 2);
    }


    @Override
    protected void onDraw(Canvas canvas) {//真正绘制的方法
        super.onDraw(canvas);//Canvas 画布 Paint 画笔
        //画圆环
        mPaint.setColor(mFillColor);
        RectF rectF = new RectF(getPaddingLeft() + mPathWidth, getPaddingTop() + mPathWidth,
                getPaddingLeft() + mRadius * 2, getPaddingTop() + mRadius * 2);
        // With useCenter false, STROKE draws an open arc and FILL fills the region bounded by the
        // arc and its chord, which at 360° is the whole disc.
        canvas.drawArc(rectF, 0, mProgress, false, mPaint);
    }

    /**
     * Sets the colour and clears the arc back to an empty stroked ring, ready for setProgress.
     */
    public void setColor(int color) {
        mFillColor = color;
        mProgress = 0;
        mPaint.setStyle(Paint.Style.STROKE);
        invalidate();
    }

    /**
     * Sets the colour and draws the full 360° region in FILL style.
     */
    public void fillColor(int color) {
        mFillColor = color;
        mProgress = 360;
        mPaint.setStyle(Paint.Style.FILL);
        invalidate();
    }

    public void resetPrgress() {
        mProgress = 0;
        invalidate();
    }

    /**
     * progress is a percentage: 25 gives 90°. Values below 5 return without change, leaving the
     * previous arc on screen.
     */
    public void setProgress(float progress) {
        if (progress < 5) {
            return;
        }
        mProgress = (360 * progress) / 100;
        invalidate();
    }
}
