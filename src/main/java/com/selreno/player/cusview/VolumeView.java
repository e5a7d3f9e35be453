/*
 * Draws a translucent filled triangle and a smaller white outlined triangle around a centre point,
 * puts a volume image at that centre and three icon views at the corners of a larger triangle. The
 * three icons, three layout images (icon1 to icon3) and three seek bars share a slot index 0 to 2.
 * addIcon fills slots by music object id, tagging icon and seek bar with it, and alpha 1 marks
 * playing, 0.4 paused. Seek bar moves, icon clicks and centre clicks are passed to the three
 * listener interfaces. The layout children are looked up in a posted runnable, so slot methods
 * need that to have run, and setCenter needs a measured radius.
 */
package com.selreno.player.cusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.bmob.v3.datatype.BmobFile;

import com.bumptech.glide.Glide;
import com.selreno.player.R;
import com.selreno.player.bean.Music;

import java.util.ArrayList;
import java.util.List;

public class VolumeView extends RelativeLayout implements View.OnClickListener {
    /**
     * Default radius in pixels, also the basis for minRadius and mImageRadius below.
     */
    private static final int DEFAULT_RADIUS = 200;
    private int radius = DEFAULT_RADIUS;
    private Paint mPaint, mFixPaint;
    private int mPathWidth = 3;
    private List<Music> mMusics;
    private SparseArray<Point> mPoints, mFixPoints, mImagePoints;

    private OnVolumeChange mOnVolumeChange;
    private OnVolumeClick mVolumeClick;
    private OnMusicClick mMusicClick;

    private int iconPosition;
    private List<ImageView> mIconView;
    private RelativeLayout.LayoutParams mParams;
    private ImageView mVolume;

    private int mCentreX;
    private int mCentreY;

    /**
     * Both derived once from the default 200 at field init (66 and 260) and not updated when
     * onMeasure or setRadius changes radius.
     */
    private int minRadius = radius / 3;
    private float mImageRadius = radius * 1.3f;

    private List<ImageView> mVolumes;
    private ImageView mVolume1;
    private ImageView mVolume2;
    private ImageView mVolume3;

    private List<SeekBar> mVolumeSeek;
    private SeekBar mSeekBar1, mSeekBar2, mSeekBar3;


    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMusics = new ArrayList<>();
        mPoints = new SparseArray<>();
        mFixPoints = new SparseArray<>();
        mImagePoints = new SparseArray<>();

        mPaint = new Paint();
        mPaint.setStrokeWidth(mPathWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x33ffffff);

        mFixPaint = new Paint();
        mFixPaint.setStrokeWidth(1);
        mFixPaint.setAntiAlias(true);
        mFixPaint.setStyle(Paint.Style.STROKE);
        mFixPaint.setColor(getResources().getColor(R.color.white));
        // A ViewGroup skips onDraw by default; without this the triangles would never be drawn.
        setWillNotDraw(false);

        //init icon
        mIconView = new ArrayList<>();
        mIconView.add(new ImageView(getContext()));
        mIconView.add(new ImageView(getContext()));
        mIconView.add(new ImageView(getContext()));
        mParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mVolume = new ImageView(getContext());
        mVolume.setImageResource(R.mipmap.volume);

        for (ImageView imageView : mIconView) {
            imageView.setOnClickListener(this);
        }

        // Deferred so the layout children with these ids can be found once the view has them;
        // until this runs mVolumes and mVolumeSeek are null and setViewAlpha or updateIcon would
        // fail.
        post(new Runnable() {
            @Override
            public void run() {
                mVolume1 = findViewById(R.id.icon1);
                mVolume2 = findViewById(R.id.icon2);
                mVolume3 = findViewById(R.id.icon3);
                mVolumes = new ArrayList<>();
                mVolumes.add(mVolume1);
                mVolumes.add(mVolume2);
                mVolumes.add(mVolume3);

                mSeekBar1 = findViewById(R.id.seekbar1);
                mSeekBar2 = findViewById(R.id.seekbar2);
                mSeekBar3 = findViewById(R.id.seekbar3);
                mVolumeSeek = new ArrayList<>();
                mVolumeSeek.add(mSeekBar1);
                mVolumeSeek.add(mSeekBar2);
                mVolumeSeek.add(mSeekBar3);
                SeekBarListener seekBarListener = new SeekBarListener();
                mSeekBar1.setOnSeekBarChangeListener(seekBarListener);
                mSeekBar2.setOnSeekBarChangeListener(seekBarListener);
                mSeekBar3.setOnSeekBarChangeListener(seekBarListener);
            }
        });


    }

    @Override
    public void onClick(View v) {
        if (mMusicClick != null) {
            // The tag is the object id set by updateIcon; an icon in an unfilled slot reports
            // null.
            mMusicClick.onOnClick((String) v.getTag());
        }
    }

    public void setOnVolumeChange(OnVolumeChange onVolumeChange) {
        mOnVolumeChange = onVolumeChange;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wideSize = MeasureSpec.getSize(widthMeasureSpec);
        int wideMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width, height;
        if (wideMode == MeasureSpec.EXACTLY) {
            width = wideSize;
        } else {
            // Without an exact size, asks for the triangle's bounding circle plus stroke, e.g.
            // (200 + 3) * 2 = 406 with no padding.
            width = (radius + mPathWidth) * 2 + getPaddingLeft() + getPaddingRight();
            if (wideMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, wideSize);
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = (radius + mPathWidth) * 2 + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        setMeasuredDimension(width, height);
        // Overwrites radius to fit the measured box, e.g. 600 by 800 with no padding gives 600 / 2
        // - 3 = 297; setRadius values are lost here.
        radius = (int) (Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom()) * 1.0f / 2) - mPathWidth;
    }

    /**
     * Must run after measuring, since it reads radius; each call adds mVolume and the icons as
     * children again.
     */
    public void setCenter(int centreX, int centreY) {
        mCentreX = centreX;
        mCentreY = centreY;

        initPoint(radius, mPoints);
        initPoint(minRadius, mFixPoints);
        initPoint(mImageRadius, mImagePoints);
        addView(mVolume, mParams);
        mVolume.setVisibility(View.INVISIBLE);
        initIcon();

        // Delayed so mVolume has a measured size, then centred on the given point; it stays
        // invisible until then to avoid showing it at the corner.
        mVolume.postDelayed(new Runnable() {
            @Override
            public void run() {
                mParams.topMargin = mCentreY - mVolume.getHeight() / 2;
                mParams.leftMargin = mCentreX - mVolume.getWidth() / 2 + 4;
                mVolume.setLayoutParams(mParams);
                mVolume.setVisibility(View.VISIBLE);
            }
        }, 100);

        mVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVolumeClick != null) {
                    mVolumeClick.onOnClick();
                }
            }
        });
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Places icon i on vertex i; subtracting 25 centres the 50 by 50 image that updateIcon loads.
     */
    private void initIcon() {
        for (int i = 0; i < mImagePoints.size(); i++) {
            Point point = mImagePoints.get(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (point.x - 50 / 2);
            params.topMargin = (int) (point.y - 50 / 2);
            addView(mIconView.get(i), params);
        }
    }

    /**
     * Builds an equilateral triangle with key 0 at the top, 1 lower left, 2 lower right; e.g.
     * radius 100 at (300, 300) gives (300, 200), (213.4, 350) and (386.6, 350), using sin 60° ≈
     * 0.866 and cos 60° = 0.5.
     */
    private void initPoint(float radius, SparseArray points) {
        Point pointTop = new Point();
        Point pointLeft = new Point();
        Point pointRight = new Point();

        pointTop.x = mCentreX;
        pointTop.y = mCentreY - radius;

        pointLeft.x = mCentreX - (float) Math.sin(Math.PI / 3) * radius;
        pointLeft.y = mCentreY + (float) Math.cos(Math.PI / 3) * radius;

        pointRight.x = mCentreX + (float) Math.sin(Math.PI / 3) * radius;
        pointRight.y = mCentreY + (float) Math.cos(Math.PI / 3) * radius;

        points.clear();
        points.put(0, pointTop);
        points.put(1, pointLeft);
        points.put(2, pointRight);
    }

    /**
     * Adds every music as playing; a null list is ignored, and a fourth entry finds no paused slot
     * and is dropped.
     */
    public void addIcon(List<Music> musics) {
        if (musics != null) {
            for (Music music : musics) {
                addIcon(music, true);
            }
        }
    }

    /**
     * An empty object id does nothing. The first loop reuses a slot already tagged with this id,
     * otherwise takes the first untagged slot; slots fill in order from 0, so no matching slot can
     * follow an empty one.
     */
    public void addIcon(Music music, boolean isPlay) {
        String id = music.getObjectId();
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < mIconView.size(); i++) {
                String tag = (String) mIconView.get(i).getTag();
                if (TextUtils.equals(tag, id)) {
                    setViewAlpha(i, isPlay ? 1 : 0.4f);
                    return;
                } else if (TextUtils.isEmpty(tag)) {
                    updateIcon(music, i, isPlay);
                    return;
                }
            }
            // All three slots hold other music: the first paused slot is replaced, and if all
            // three are playing the music is not shown.
            for (int i = 0; i < mIconView.size(); i++) {
                float alpha = mIconView.get(i).getAlpha();
                if (alpha < 1) {
                    updateIcon(music, i, isPlay);
                    return;
                }
            }
        }
    }

    /**
     * Loads the music's icon, or the volume image when it has none, into both views of the slot,
     * then tags icon and seek bar so clicks and volume changes can report the id.
     */
    private void updateIcon(Music music, int position, boolean isPlay) {
        BmobFile bmobFile = music.getIcon1();
        if (bmobFile != null) {
            Glide.with(getContext()).load(bmobFile.getUrl()).override(50, 50).into(mIconView.get(position));
            Glide.with(getContext()).load(bmobFile.getUrl()).override(50, 50).into(mVolumes.get(position));
        } else {
            Glide.with(getContext()).load(R.mipmap.volume).override(50, 50).into(mIconView.get(position));
            Glide.with(getContext()).load(R.mipmap.volume).override(50, 50).into(mVolumes.get(position));
        }
        mIconView.get(position).setTag(music.getObjectId());
        mVolumeSeek.get(position).setTag(music.getObjectId());
        // mMusics holds the shown music by slot, as isContain reads it.
        if (position < mMusics.size()) {
            mMusics.set(position, music);
        } else {
            mMusics.add(music);
        }
        setViewAlpha(position, isPlay ? 1 : 0.4f);
    }

    /**
     * Dims only the first slot whose tag equals the id; an unknown id changes nothing.
     */
    public void pauseIcon(String id) {
        for (int i = 0; i < mIconView.size(); i++) {
            String tag = (String) mIconView.get(i).getTag();
            if (TextUtils.equals(tag, id)) {
                setViewAlpha(i, 0.4f);
                return;
            }
        }
    }

    /**
     * Dims all three slots, filled or not.
     */
    public void pauseIcon() {
        for (int i = 0; i < mIconView.size(); i++) {
            setViewAlpha(i, 0.4f);
        }
    }

    /**
     * Position must be 0 to 2; the icon, seek bar and layout image of that slot always share one
     * alpha.
     */
    public void setViewAlpha(int position, float alpha) {
        mIconView.get(position).setAlpha(alpha);
        mVolumeSeek.get(position).setAlpha(alpha);
        mVolumes.get(position).setAlpha(alpha);
    }

    /**
     * Matches by object id, so a different instance of the same music counts; returns null when
     * the id is not shown.
     */
    public String isContain(Music music) {
        for (Music music1 : mMusics) {
            if (TextUtils.equals(music1.getObjectId(), music.getObjectId())) {
                return music1.getObjectId();
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Points exist only after setCenter, so nothing is drawn before it.
        if (mPoints.size() != 0) {
            drawPath(canvas);
            drawFixPath(canvas);
        }
    }

    /**
     * Fills the outer triangle at radius with translucent white.
     */
    private void drawPath(Canvas canvas) {
        Path path = new Path();
        path.moveTo(mPoints.get(0).x, mPoints.get(0).y);
        path.lineTo(mPoints.get(1).x, mPoints.get(1).y);
        path.lineTo(mPoints.get(2).x, mPoints.get(2).y);
        path.close();
        canvas.drawPath(path, mPaint);
    }

    /**
     * Strokes the inner triangle at minRadius with a one pixel white line.
     */
    private void drawFixPath(Canvas canvas) {
        Path path = new Path();

        path.moveTo(mFixPoints.get(0).x, mFixPoints.get(0).y);
        path.lineTo(mFixPoints.get(1).x, mFixPoints.get(1).y);
        path.lineTo(mFixPoints.get(2).x, mFixPoints.get(2).y);
        path.close();
        canvas.drawPath(path, mFixPaint);
    }

    public void setOnVolumeClick(OnVolumeClick onVolumeClick) {
        this.mVolumeClick = onVolumeClick;
    }

    public void setOnMusicClick(OnMusicClick onMusicClick) {
        this.mMusicClick = onMusicClick;
    }

    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            String tag = (String) seekBar.getTag();
            if (!TextUtils.isEmpty(tag) && mOnVolumeChange != null) {
                mOnVolumeChange.onVolumeChange(tag, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Float coordinates for triangle vertices; the outer class reads the private fields directly.
     */
    class Point {
        private float x;
        private float y;

        public Point() {
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public interface OnVolumeClick {
        void onOnClick();
    }

    public interface OnMusicClick {
        void onOnClick(String objectId);
    }

    public interface OnVolumeChange {
        void onVolumeChange(String id, int progress);
    }
}
