/*
 * Runs looping playback of up to three local audio tracks at once, tracked by each Music's object
 * id, with a one-second countdown that pauses everything when it reaches zero. Clients bind and
 * use MusicBinder to reach the instance. They then call addMusic to load or restart a track,
 * pauseMusic to drop or pause one, and stop, resume or changeState to act on all of them. The map
 * mMediaPlayers and the list mMusics are kept in step, with mMusics in load order so that index 0
 * is the next to be evicted. mHandler drives the countdown in mPlayTime, reporting each tick to
 * PlayProgressListener, while MediaChangeListenr hears about every start, pause and resume.
 */
package com.selreno.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selreno.player.bean.Music;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 音乐播放服务
 */
public class PlayerService extends Service {
    //处理播放的状态
    private final static int MAX_PLEYER = 3;
    /**
     * What-code of the countdown tick posted to mHandler; handleMessage treats every message it
     * gets as one tick.
     */
    public static final int PLAY_MSG = 0;
    public static final int PAUSE_MSG = 1;
    private String path;
    private int mCurVolume;
    private int mMaxVolume;
    private int mStepVolume;
    private AudioManager mAudioManager;


    /**
     * 播放状态
     **/
    public enum State {
        PLAY,
        PAUSE,
        STOP;
    }

    /**
     * One loaded player per track, keyed by Music object id; entries are added in play and
     * released in removeNotId, pauseMusic, play's eviction and onDestroy.
     */
    private HashMap<String, MediaPlayer> mMediaPlayers = new HashMap<>();
    /**
     * Tracks in load order: play evicts index 0 first and getLastMusic returns the newest.
     */
    private List<Music> mMusics = new ArrayList<>();
    private MusicBinder mBinder = new MusicBinder();
    /**
     * Starts as PAUSE and becomes PLAY only when a countdown chain is started; addMusic discards
     * other tracks whenever it is not PLAY.
     */
    private State mState = State.PAUSE;
    private MediaChangeListenr mMediaChangeListenr;
    public static final int STOP_MSG = 2;
    public static final int ADD_PLAY = 3;
    /**
     * Seconds, since the handler takes one off per second: 30 * 60 = 1800 s, or 30 minutes.
     */
    public static final int DEFAULT_TIME = 30 * 60;
    /**
     * Remaining countdown in seconds.
     */
    private long mPlayTime = DEFAULT_TIME;//播放的时长
    private PlayProgressListener mPlayProgressListener;

    /**
     * A running countdown carries on from the new value at its next tick.
     */
    public void setPlayTime(long progress) {
        this.mPlayTime = progress;
    }

    public long getPlayTime() {
        return mPlayTime;
    }

    public void setPlayListener(PlayProgressListener playListener) {
        this.mPlayProgressListener = playListener;
    }


    /**
     * Receives the remaining seconds after each tick.
     */
    public interface PlayProgressListener {
        public void updatePlayProgress(long progress);
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * service, the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The next tick is posted only inside this branch, so a missing listener, a non-PLAY
            // state or an exhausted time ends the chain.
            if (mPlayProgressListener != null && mState == State.PLAY && mPlayTime > 0) {
                // Pre-decrement reports the new value, e.g. 1800 becomes 1799.
                mPlayProgressListener.updatePlayProgress(--mPlayTime);
                sendEmptyMessageDelayed(PLAY_MSG, 1000);
                // stop() calls removeCallbacksAndMessages(null), which cancels the tick just
                // posted above, so reaching zero ends the countdown.
                if (mPlayTime <= 0) {
                    stop();
                }
            }
        }
    };


    /**
     * Clients get this binder and call MusicBinder.getService for direct method calls.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the system killed the service passes no intent.
        if (intent != null) {
            path = intent.getStringExtra("url");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns false for null. A track already loaded is restarted and reported through
     * start(music); otherwise play loads it, and its result becomes the return value. When the
     * service was not in PLAY, every other track is then released, so after stop() with A and B
     * paused, addMusic(C) leaves only C.
     */
    public boolean addMusic(Music music) {
        boolean isSuccess = true;
        if (music == null) {
            isSuccess = false;
        } else {
            MediaPlayer mediaPlayer = getPlayerById(music.getObjectId());
            if (mediaPlayer == null) {
                isSuccess = play(music);
            } else {
                mediaPlayer.start();
                if (mMediaChangeListenr != null) {
                    mMediaChangeListenr.start(music);
                }
            }
            // The countdown chain is started only on leaving a non-PLAY state, so adding a track
            // while playing does not post a second chain that would count down twice as fast.
            if (mState != State.PLAY && isSuccess) {
                removeNotId(music.getObjectId());
                mState = State.PLAY;
                mHandler.sendEmptyMessageDelayed(PLAY_MSG, 1000);
            }
        }
        return isSuccess;
    }

    /**
     * Linear scan with TextUtils.equals, which also matches a null id to a null key; returns null
     * when the id is not loaded.
     */
    public MediaPlayer getPlayerById(String objId) {
        MediaPlayer player = null;
        Set<String> keys = mMediaPlayers.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.equals(key, objId)) {
                player = mMediaPlayers.get(objId);
                break;
            }
        }
        return player;
    }

    /**
     * 只保留当前的音乐
     */
    public void removeNotId(String objId) {
        // Removing through the iterator lets entries be dropped during the scan; every player
        // whose key differs is released first. If objId is not loaded, both collections end up
        // empty.
        Set<String> keys = mMediaPlayers.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!TextUtils.equals(key, objId)) {
                mMediaPlayers.get(key).release();
                iterator.remove();
            }
        }
        // The music list is trimmed the same way so it still matches the map.
        Iterator<Music> musicIterator = mMusics.iterator();
        while (musicIterator.hasNext()) {
            if (!TextUtils.equals(musicIterator.next().getObjectId(), objId)) {
                musicIterator.remove();
            }
        }
    }


    /**
     * Opens the track's localSrc file and prepares it synchronously. Any exception while opening
     * or preparing, such as a null or missing path, releases the new player and returns false
     * before the collections are touched.
     */
    private boolean play(Music music) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        boolean isSuccess = true;
        try {
            mediaPlayer.reset();
            File file = new File(music.getLocalSrc());
            FileInputStream fis = new FileInputStream(file);
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            mediaPlayer.prepare();
            // Looping makes the track repeat until it is paused, evicted or the countdown ends.
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new PreparedListener(music));
            // At the MAX_PLEYER limit of 3 the oldest track is evicted: with A, B and C loaded,
            // adding D stops and releases A, leaving B, C and D. The listener hears pause(id)
            // before the release.
            if (mMediaPlayers.size() == MAX_PLEYER) {
                final String id = mMusics.get(0).getObjectId();
                if (mMediaChangeListenr != null) {
                    mMediaChangeListenr.pause(id);
                }
                mMediaPlayers.get(id).stop();
                mMediaPlayers.get(id).release();
                mMediaPlayers.remove(id);
                mMusics.remove(0);
            }
            // The new track goes to the end of mMusics, making it the last to be evicted.
            mMediaPlayers.put(music.getObjectId(), mediaPlayer);
            mMusics.add(music);
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            isSuccess = false;
        }
        return isSuccess;
    }


    /**
     * With several tracks loaded, the target is stopped, released and removed from both
     * collections. When it is the only one, it is paused but kept, and the countdown is cancelled
     * so resume can restart it. The listener hears pause(id) in both cases, and an unknown id
     * changes nothing.
     */
    public void pauseMusic(String id) {
        Set<String> keys = mMediaPlayers.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.equals(key, id)) {
                MediaPlayer mediaPlayer = mMediaPlayers.get(key);
                if (mMediaPlayers.size() != 1) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    // Removing from the map while iterating its keys works here only because the
                    // loop breaks right after.
                    mMediaPlayers.remove(id);
                    Iterator<Music> mit = mMusics.iterator();
                    while (mit.hasNext()) {
                        Music musci = mit.next();
                        if (TextUtils.equals(musci.getObjectId(), key)) {
                            // Same reason: the break right after keeps the iterator from being
                            // used again.
                            mMusics.remove(musci);
                            break;
                        }
                    }
                } else {
                    mediaPlayer.pause();
                    removeTimeTask();
                }
                if (mMediaChangeListenr != null) {
                    mMediaChangeListenr.pause(id);
                }
                break;
            }
        }
        // The map can be empty here only if it was empty on entry; that call then just cancels the
        // countdown and sets PAUSE.
        if (mMediaPlayers.size() == 0) {
            removeTimeTask();
        }
    }

    /**
     * False for an id that is not loaded; otherwise MediaPlayer's own playing flag.
     */
    public boolean isPlaying(String id) {
        boolean isPlaying = false;
        Set<String> keys = mMediaPlayers.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.equals(key, id)) {
                MediaPlayer mediaPlayer = mMediaPlayers.get(key);
                isPlaying = mediaPlayer.isPlaying();
                break;
            }
        }
        return isPlaying;
    }

    /**
     * Cancels every pending tick, sets PAUSE and notifies pause(); it does not pause any player.
     */
    public void removeTimeTask() {
        if (mMediaChangeListenr != null) {
            mMediaChangeListenr.pause();
        }
        mState = State.PAUSE;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * True while any player is loaded, whether playing or paused.
     */
    public boolean hasPlayTask() {
        return mMediaPlayers.size() > 0;
    }

    /**
     * Pauses without releasing, so resume can continue every track from where it stopped.
     */
    public void stop() {
        Set<String> keys = mMediaPlayers.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            MediaPlayer mediaPlayer = mMediaPlayers.get(key);
            mediaPlayer.pause();
        }
        mState = State.PAUSE;
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaChangeListenr != null) {
            mMediaChangeListenr.pause();
        }
    }

    /**
     * Starts every loaded player. Only when at least one exists does it enter PLAY, restart the
     * countdown and pass the current mMusics list to the listener; with none loaded, the state is
     * left unchanged.
     */
    public void resume() {
        Set<String> keys = mMediaPlayers.keySet();
        Iterator<String> iterator = keys.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            MediaPlayer mediaPlayer = mMediaPlayers.get(key);
            mediaPlayer.start();
            i++;
        }
        if (i > 0) {
            mState = State.PLAY;
            mHandler.sendEmptyMessageDelayed(PLAY_MSG, 1000);
            if (mMediaChangeListenr != null) {
                mMediaChangeListenr.resume(mMusics);
            }
        }
    }

    /**
     * Releases every player and drops pending ticks so the handler does not act after destruction.
     */
    @Override
    public void onDestroy() {
        Set<String> keys = mMediaPlayers.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            MediaPlayer mediaPlayer = mMediaPlayers.get(key);
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setMediaChangeListenr(MediaChangeListenr mediaChangeListenr) {
        mMediaChangeListenr = mediaChangeListenr;
    }

    public void changeState() {
        if (mState == State.PLAY) {
            stop();
        } else {
            resume();
        }
    }

    public State getState() {
        return mState;
    }


    /**
     * The most recently loaded track, or null when none is loaded.
     */
    public Music getLastMusic() {
        return mMusics.size() == 0 ? null : mMusics.get(mMusics.size() - 1);
    }

    /**
     * When the player is prepared, it starts it and reports the track through start(music).
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        private Music music;

        public PreparedListener(Music music) {
            this.music = music;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
            mediaPlayer.start();
            if (mMediaChangeListenr != null) {
                mMediaChangeListenr.start(music);
            }
        }
    }

    private void initPlayWork() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurVolume = mMaxVolume / 2;
        mStepVolume = mMaxVolume / 6;
    }

    /**
     * offset is read as a percentage scaled to MediaPlayer's 0.0–1.0 gain on both channels, so 50
     * gives 0.5. An unknown id is ignored.
     */
    public void adjustVolume(String id, int offset) {
        MediaPlayer mediaPlayer = getPlayerById(id);
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(offset / 100.f, offset / 100.f);
        }
    }

    /**
     * Returns the service's own list, so callers see later changes and any edits alter the
     * service's state.
     */
    public List<Music> getAllMusic() {
        return mMusics;
    }

    /**
     * getService is package-private, so only this package can reach the instance.
     */
    public class MusicBinder extends Binder {
        PlayerService getService() {
            return PlayerService.this;
        }
    }


    /**
     * start fires when a track begins, pause() when the whole countdown stops, pause(id) when one
     * track is paused or evicted, and resume with the list of loaded tracks.
     */
    public interface MediaChangeListenr {
        public void start(Music t);

        public void pause();

        public void pause(String objectId);

        public void resume(List<Music> ids);
    }


}
