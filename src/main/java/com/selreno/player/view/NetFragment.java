/*
 * Shows a four-column grid of sounds loaded from Bmob. Each tap downloads a sound's file the first
 * time, then plays or pauses it through a MusicPlayer that can mix several sounds. loading()
 * queries MusicDao, fills the adapter and syncs with sounds already in the player. loadFinish()
 * then wires the oval progress view, the volume ring and the player callbacks to each other.
 * Player events come back through the adapter's MediaChangeListener to refresh rows and icons.
 * Whenever play state changes, the window background fades to the last sound's color or back to
 * the default, starting from mOriginalColor.
 */
package com.selreno.player.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.Glide;
import com.selreno.player.MainActivity;
import com.selreno.player.MusicPlayer;
import com.selreno.player.PlayerService;
import com.selreno.player.R;
import com.selreno.player.bean.Music;
import com.selreno.player.cusview.OvalProgrossView;
import com.selreno.player.cusview.PieView;
import com.selreno.player.cusview.VolumeView;
import com.selreno.player.model.MusicDao;
import com.selreno.player.util.Constant;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.List;

import me.itangqi.waveloadingview.WaveLoadingView;

public class NetFragment extends Fragment implements BaseView {

    private View mView;
    private XRecyclerView mRecyclerView;
    private MusicDao mMusicDao;
    private MusicAdapter mAdapter;
    /**
     * Holds the last successful query result and is the same list object the adapter holds. It
     * stays null until a load succeeds, and getMusicById and the adapter's id lookups read it.
     */
    private List<Music> mMusics;
    private MusicPlayer mMusicPlayer;
    /**
     * One listener is shared by every download task. onDestroy sets it to null, and completed()
     * checks for that to skip auto-play and row refresh.
     */
    private MusicAdapter.DownloadListener mDownloadListener;
    /**
     * The window's current background color. Each fade starts from it and stores its target here
     * afterwards, and the value is also passed to MainActivity's nav header.
     */
    private int mOriginalColor;
    /**
     * Makes the "downloading" snackbar appear once per fragment instance, not on every download
     * tap.
     */
    private boolean mDownLoadTip;
    private RelativeLayout mContentLayout;
    private OvalProgrossView mOvalProgress;
    private VolumeView mVolumeView;
    private WaveLoadingView mWaveLoadingView;
    /**
     * Shared by the background color fades and the expand slide.
     */
    private int mDuration = 400;
    private float mTranslationDis = 250;
    private boolean mIsExpand;//held click volume

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default color is read before any view exists. reSetBackground then fades from that
        // color to itself, which just applies it to the window and the nav header.
        mOriginalColor = getResources().getColor(R.color.colorPrimaryLightDark);
        reSetBackground();
    }

    /**
     * Returns the color last applied by the background fades.
     */
    public int getBackroundColor() {
        return mOriginalColor;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once, but init() runs on every call. A recreated view therefore
        // gets a new DAO, adapter and MusicPlayer, and starts a new query.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_net, container, false);
        }
        init();
        return mView;
    }

    private void init() {
        mContentLayout = mView.findViewById(R.id.content);
        mRecyclerView = mView.findViewById(R.id.music_list);
        mOvalProgress = mView.findViewById(R.id.progress_view);
        // post() defers this until the oval has been laid out, so its radius and position are real
        // values. By the time the runnable runs, mVolumeView has been assigned below. The ring's
        // radius is 50 px larger than the oval's, and its center is the oval's center in parent
        // coordinates (left plus centre X, top plus centre Y).
        mOvalProgress.post(new Runnable() {
            @Override
            public void run() {
                mVolumeView.setRadius(mOvalProgress.getRadius() + 50);
                mVolumeView.setCenter(mOvalProgress.getLeft() + mOvalProgress.getCentreX(), mOvalProgress.getTop() + mOvalProgress.getCentreY());
            }
        });

        mVolumeView = mView.findViewById(R.id.volume_view);

        mMusicDao = new MusicDao();
        mAdapter = new MusicAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // With no change animation, the frequent notifyItemChanged calls during download progress
        // redraw rows in place.
        itemAnimator.setChangeDuration(0);

        mRecyclerView.setRefreshProgressStyle(7);
        mRecyclerView.setLoadingMoreProgressStyle(14);
        // Pull-to-refresh reruns the whole query. Load-more finishes at once because a single
        // query returns every row, capped at 20.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loading();
            }

            @Override
            public void onLoadMore() {
                mRecyclerView.loadMoreComplete();
            }
        });
        // The query callback runs loadFinish and dataSynchronization, and both use mMusicPlayer,
        // which is created just below.
        loading();

        // The player is built on the application context, not the activity. Its connect callback
        // does nothing here.
        mMusicPlayer = new MusicPlayer(getActivity().getApplicationContext(), new MusicPlayer.ConnectLisnter() {
            @Override
            public void connect() {

            }
        });
        mWaveLoadingView = mView.findViewById(R.id.waveLoadingView);
        mWaveLoadingView.setAnimDuration(5000);
        mWaveLoadingView.setShapeType(WaveLoadingView.ShapeType.RECTANGLE);


    }

    @Override
    public void loading() {
        // On success, the list is replaced, the adapter is rebound and synced with the player. On
        // failure, a snackbar is shown and the error code is logged. loadFinish runs in both
        // cases, so the refresh spinner stops and listeners get wired even after a failed load.
        mMusicDao.queryData(new FindListener<Music>() {
            @Override
            public void done(List<Music> object, BmobException e) {
                if (e == null) {
                    mMusics = object;
                    mAdapter.setData(mMusics);
                    mAdapter.notifyDataSetChanged();
                    // Restores icons and the oval state for sounds the player already holds, for
                    // example after the view is recreated.
                    dataSynchronization();
                } else {
                    Snackbar.make(mView, "加载数据超时，请退出重试", Snackbar.LENGTH_SHORT).show();
                    Log.e("hyn", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
                loadFinish();
            }
        });
    }

    @Override
    public void reLoad() {

    }

    @Override
    public void loadFinish() {
        // The spinner is stopped and the oval is set to the player's current play time. The
        // listeners below are registered again on every load.
        mRecyclerView.refreshComplete();
        mOvalProgress.setProgress(mMusicPlayer.getPlayTime());
        /**OVAl EVENT**/
        {
            // A tap on the oval toggles the whole player. The background then follows the new
            // state: the last sound's color when PLAY, otherwise the default.
            mOvalProgress.setOnClickListener(new OvalProgrossView.OnClickListener() {
                @Override
                public void onClick() {
                    mMusicPlayer.changeState();
                    if (mMusicPlayer.getState() == PlayerService.State.PLAY) {
                        updateBackground();
                    } else {
                        reSetBackground();
                    }

                }
            });

            // The oval and the player feed each other. Progress set on the oval is pushed to the
            // player as play time, and the player's progress callback moves the oval.
            mOvalProgress.setProgressListener(new OvalProgrossView.OnProgressListener() {
                @Override
                public void progress(long progress) {
                    mMusicPlayer.updatePlayTime(progress);
                }
            });

            mMusicPlayer.updatePlayListener(new PlayerService.PlayProgressListener() {
                @Override
                public void updatePlayProgress(long progress) {
                    mOvalProgress.setProgress(progress);
                }
            });
        }

        /**Volume EVENT**/
        {
            // A tap on the ring's center control slides the wave view and list down or back up.
            mVolumeView.setOnVolumeClick(new VolumeView.OnVolumeClick() {
                @Override
                public void onOnClick() {
                    changeExpandState();
                }
            });
            // Volume is adjusted per sound, keyed by its Bmob object id.
            mVolumeView.setOnVolumeChange(new VolumeView.OnVolumeChange() {
                @Override
                public void onVolumeChange(String id, int volume) {
                    mMusicPlayer.adjustVolume(id,volume);
                }
            });
            // A tap on a playing sound's icon pauses it. If that leaves the player in PAUSE, the
            // default color is restored and the method returns. Otherwise, including when a sound
            // was added, the background takes the last sound's color. getMusicById returns null
            // for an id that is not in the current list.
            mVolumeView.setOnMusicClick(new VolumeView.OnMusicClick() {
                @Override
                public void onOnClick(String id) {
                    if (mMusicPlayer.isPlaying(id)) {
                        mMusicPlayer.pause(id);
                        if (mMusicPlayer.getState() == PlayerService.State.PAUSE) {
                            reSetBackground();
                            return;
                        }
                    } else {
                        mMusicPlayer.addPlay(getMusicById(id));
                    }
                    updateBackground();
                }
            });

        }
        // Uses the inner-class form so the listener is bound to this adapter instance, whose
        // notify and lookup methods it calls.
        mDownloadListener = mAdapter.new DownloadListener();
    }

    /**
     * Linear scan by objectId over the loaded list. It returns null when no entry matches.
     */
    public Music getMusicById(String objectId) {
        Music result = null;
        for (Music m : mMusics) {
            if (TextUtils.equals(objectId, m.getObjectId())) {
                result = m;
                break;
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, a download that finishes late saves its file but neither starts playback nor
        // refreshes the row.
        mDownloadListener = null;
    }

    /**
     * Fades the window's decor view to the player's last sound's bgColor, or to the default when
     * there is none. Nothing happens while the fragment is detached. The host must be a
     * MainActivity.
     */
    private void updateBackground() {
        Music lastMusic = mMusicPlayer.getLastMusic();
        if (lastMusic == null) {
            reSetBackground();
            return;
        }
        if (getActivity() != null) {
            View decorView = getActivity().getWindow().getDecorView();
            // Without ArgbEvaluator, ofInt would interpolate the packed color integers numerically
            // and flash through unrelated colors. Color.parseColor needs a string such as
            // "#RRGGBB" and throws IllegalArgumentException on anything it can't parse.
            ObjectAnimator ofInt = ObjectAnimator.ofInt(decorView, "backgroundColor", mOriginalColor, Color.parseColor(lastMusic.getBgColor()));
            ofInt.setDuration(mDuration);
            ofInt.setEvaluator(new ArgbEvaluator());
            ofInt.start();
            // Stored so the next fade starts from this color instead of jumping.
            mOriginalColor = Color.parseColor(lastMusic.getBgColor());
            ((MainActivity) getActivity()).updateNavHeadColor(mOriginalColor);
        }
    }

    /**
     * Mirror of updateBackground, with the default primary dark color as the target.
     */
    private void reSetBackground() {
        if (getActivity() != null) {
            View decorView = getActivity().getWindow().getDecorView();
            ObjectAnimator ofInt = ObjectAnimator.ofInt(decorView, "backgroundColor", mOriginalColor, getResources().getColor(R.color.colorPrimaryLightDark));
            ofInt.setDuration(mDuration);
            ofInt.setEvaluator(new ArgbEvaluator());
            ofInt.start();
            mOriginalColor = getResources().getColor(R.color.colorPrimaryLightDark);
            ((MainActivity) getActivity()).updateNavHeadColor(mOriginalColor);
        }
    }

    public void changeExpandState() {
        // mIsExpand records whether the wave view and list are shifted down by 250 px. Each call
        // slides both the other way over 400 ms.
        if (mIsExpand) {
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(mWaveLoadingView, "translationY", mTranslationDis, 0);
            ofFloat.setDuration(mDuration).start();
            ObjectAnimator ofFloat1 = ObjectAnimator.ofFloat(mRecyclerView, "translationY", mTranslationDis, 0);
            ofFloat1.setDuration(mDuration).start();
            mIsExpand = false;
        } else {
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(mWaveLoadingView, "translationY", 0, mTranslationDis);
            ofFloat.setDuration(mDuration).start();
            ObjectAnimator ofFloat1 = ObjectAnimator.ofFloat(mRecyclerView, "translationY", 0, mTranslationDis);
            ofFloat1.setDuration(mDuration).start();
            mIsExpand = true;
        }
    }

    public void dataSynchronization(){
        // For each sound the player already holds, an icon is added to the volume ring, marked as
        // playing or paused. Any playing sound also starts the oval. The background is updated
        // only when the player returns a list.
        List<Music> playingMusic = mMusicPlayer.getAllMusic();
        if(playingMusic!=null){
            for(Music music:playingMusic){
                if(mMusicPlayer.isPlaying(music.getObjectId())){
                    mVolumeView.addIcon(music,true);
                    mOvalProgress.play();
                }else{
                    mVolumeView.addIcon(music,false);
                }
            }
            updateBackground();
        }

    }

    /**
     * MusicAdapter Class
     */
    class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.Holder> {
        /**
         * The same list object as mMusics, so index lookups can loop over mMusics' size while
         * reading this list.
         */
        private List<Music> musics;

        /**
         * Besides storing the list, this registers the player's media change listener. Every
         * successful load therefore rebinds player events to this adapter.
         */
        public void setData(List<Music> musics) {
            this.musics = musics;
            mMusicPlayer.setMediaChangeListener(new PlayerService.MediaChangeListenr() {
                @Override
                public void resume(List<Music> changeMedias) {
                    // Several sounds resumed at once, so all rows are redrawn and their icons are
                    // added back to the ring.
                    mOvalProgress.play();
                    notifyDataSetChanged();
                    mVolumeView.addIcon(changeMedias);
                }

                @Override
                public void pause(String id) {
                    // The +1 offset, also used by updateProgress, skips XRecyclerView's refresh
                    // header at position 0. A sound at index 2 refreshes position 3.
                    notifyItemChanged(getPostion(id) + 1);
                    mVolumeView.pauseIcon(id);
                }

                @Override
                public void start(Music music) {//is adding
                    // A sound started, so its row is redrawn, the oval starts and a playing icon
                    // is added.
                    notifyItemChanged(getPostion(music.getObjectId()) + 1);
                    mOvalProgress.play();
                    mVolumeView.addIcon(music,true);
                }

                @Override
                public void pause() {
                    notifyDataSetChanged();
                    mOvalProgress.pause();
                    mVolumeView.pauseIcon();
                }
            });
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final Music music = musics.get(position);
            holder.textView.setText(music.getName());
            holder.pieView.setColor(Color.parseColor(music.getColor()));

            BmobFile src = music.getSrc();
            // The local path is the music folder plus the server file's name. It is stored on the
            // Music so a download writes there and playback can read it.
            final File file = new File(Constant.MUSIC_PATH, src.getFilename());
            music.setLocalSrc(file.getPath());
            // A downloaded sound shows icon1 and one not yet downloaded shows icon. When the
            // chosen icon is absent, setImageResource(0) clears the image so a recycled row does
            // not keep an old one.
            if (file.exists()) {
                BmobFile bf = music.getIcon1();
                if (bf != null) {
                    Glide.with(getActivity()).load(bf.getUrl()).into(holder.imageView);
                } else {
                    holder.imageView.setImageResource(0);
                }
            } else {
                BmobFile bf = music.getIcon();
                if (bf != null) {
                    Glide.with(getActivity()).load(bf.getUrl()).into(holder.imageView);
                } else {
                    holder.imageView.setImageResource(0);
                }
            }
            refreshPlayItem(file, holder, music);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a download into localSrc, tagged with the objectId so listener
                    // callbacks can find the row and the Music again.
                    if (!file.exists()) {
                        FileDownloader.getImpl().create(music.getSrc().getUrl())
                                .setPath(music.getLocalSrc())
                                .setTag(music.getObjectId())
                                .setListener(mDownloadListener)
                                .start();
                        if (!mDownLoadTip) {
                            Snackbar.make(mView, "下载音效中，请稍等...", Snackbar.LENGTH_SHORT).show();
                            mDownLoadTip = true;
                        }
                    } else {
                        // Playback toggles only after the file exists. The background and row are
                        // refreshed only when addPlay reports true.
                        if (!mMusicPlayer.isPlaying(music.getObjectId())) {
                            if(mMusicPlayer.addPlay(music)) {
                                updateBackground();
                                refreshPlayItem(file,holder,music);
                            }
                        } else {
                            // After pausing, the background first takes the last sound's color,
                            // then is reset to the default if the player as a whole is now paused.
                            mMusicPlayer.pause(music.getObjectId());
                            updateBackground();
                            if (mMusicPlayer.getState() == PlayerService.State.PAUSE) {
                                reSetBackground();
                            }
                            refreshPlayItem(file, holder, music);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first successful load.
            return musics == null ? 0 : musics.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the data index for an objectId. When the id is missing it returns 0, the same as
         * the first item.
         */
        public int getPostion(String id) {
            int result = 0;
            for (int i = 0; i < mMusics.size(); i++) {
                if (TextUtils.equals(id, musics.get(i).getObjectId())) {
                    result = i;
                    break;
                }
            }
            return result;
        }

        /**
         * Stores a download percentage on the matching Music and returns its adapter position,
         * index + 1. For a tag at index 3 with 42, progress becomes 42 and 4 is returned. A
         * missing id returns 0, the header position.
         */
        public int updateProgress(String id, int progress) {
            int result = 0;
            for (int i = 0; i < mMusics.size(); i++) {
                if (TextUtils.equals(id, musics.get(i).getObjectId())) {
                    mMusics.get(i).setProgress(progress);
                    result = i + 1;
                    break;
                }
            }
            return result;
        }

        /**
         * Sets one of three row looks. A downloaded sound that isn't playing is dimmed to 0.4 with
         * a full pie. A sound not yet downloaded is fully opaque, and its pie shows download
         * progress. A playing sound is fully opaque with a full pie, and the oval starts.
         */
        public void refreshPlayItem(File file, Holder holder, Music music) {
            if (!mMusicPlayer.isPlaying(music.getObjectId())) {
                if (file.exists()) {
                    holder.pieView.setAlpha(0.4f);
                    holder.imageView.setAlpha(0.4f);
                    holder.pieView.fillColor(Color.parseColor(music.getColor()));
                } else {
                    holder.pieView.setAlpha(1.0f);
                    holder.imageView.setAlpha(1.0f);
                    holder.pieView.setProgress(music.getProgress());
                }
            } else {
                mOvalProgress.play();
                holder.pieView.setAlpha(1.0f);
                holder.imageView.setAlpha(1.0f);
                holder.pieView.fillColor(Color.parseColor(music.getColor()));
            }
        }

        /**
         * DownloadListener Class
         */
        public class DownloadListener extends FileDownloadListener {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Skips the percentage when the size is still unknown, which also avoids dividing
                // by zero.
                if (totalBytes == 0) return;
                // Integer percentage, e.g. 300 of 1200 bytes gives 25. Rows are refreshed only
                // once the value passes 7.
                int progress = soFarBytes * 100 / totalBytes;
                Log.e("hyn", "progress:" + progress);
                if (progress > 7) {
                    notifyItemChanged(updateProgress(task.getTag().toString(), progress));
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Same calculation and threshold as pending, repeated as the download advances.
                int progress = soFarBytes * 100 / totalBytes;
                Log.e("hyn", "progress:" + progress);
                if (progress > 7) {
                    notifyItemChanged(updateProgress(task.getTag().toString(), progress));
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The Music is found by the task's tag, and the file at MUSIC_PATH plus the task's
                // filename is renamed to localSrc.
                Music music = getMusicById(task.getTag().toString());
                File temp = new File(Constant.MUSIC_PATH + task.getFilename());
                File ori = new File(music.getLocalSrc());
                temp.renameTo(ori);
                // While the fragment has not been destroyed, the finished sound starts playing,
                // the background follows it, and its row is marked 100 percent so it draws as
                // downloaded.
                if (mDownloadListener != null) {
                    if(mMusicPlayer.addPlay(music)) {
                        updateBackground();
                    }
                    notifyItemChanged(updateProgress(task.getTag().toString(), 100));
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {

            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }


        /**
         * ViewHolder Class
         */
        class Holder extends RecyclerView.ViewHolder {

            PieView pieView;
            ImageView imageView;
            TextView textView;

            public Holder(View itemView) {
                super(itemView);
                pieView = itemView.findViewById(R.id.music_progress);
                imageView = itemView.findViewById(R.id.music_icon);
                textView = itemView.findViewById(R.id.music_name);
            }
        }
    }


}
