/*
 * Client-side handle to PlayerService: the constructor binds to the service at once, and each
 * public method forwards to the service object once the binding delivers it. Until then the
 * methods do nothing or return fallbacks (false, PAUSE, DEFAULT_TIME or null), so calls take
 * effect only from the moment ConnectLisnter.connect() fires. If the service disconnects, the
 * bound flag is cleared and a new binding is requested.
 */
package com.selreno.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.selreno.player.bean.Music;

import java.util.List;

public class MusicPlayer {
    private PlayerService mService;
    private PlayerService.MusicBinder mBinder;
    /**
     * True between onServiceConnected and onServiceDisconnected; connectService binds only while
     * it is false.
     */
    private boolean mBound;
    private Context mContext;

    public MusicPlayer(Context mContext, ConnectLisnter connectLisnter) {
        this.mContext = mContext;
        this.mConnectLisnter = connectLisnter;
        connectService();
    }

    public void setMediaChangeListener(final PlayerService.MediaChangeListenr mediaChangeListener) {
        // The listener is set 100 ms later on the main thread, and only if the service is bound by
        // then; otherwise it is dropped with no retry.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBound) {
                    mService.setMediaChangeListenr(mediaChangeListener);
                }
            }
        }, 100);
    }

    private class MServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("hyn", "in ServiceConnection onServiceConnected");
            // The cast requires PlayerService to return a MusicBinder from onBind; the service
            // object is then read directly from it.
            mBinder = (PlayerService.MusicBinder) service;
            mService = mBinder.getService();
            mBound = true;
            if (mConnectLisnter != null) {
                // The listener is told only after mService and mBound are set, so forwarding calls
                // made from connect() reach the service.
                mConnectLisnter.connect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("hyn", "in ServiceConnection onServiceDisconnected");
            mBound = false;
            // Rebinds after an unexpected disconnect; connectService proceeds because mBound was
            // just cleared.
            connectService();
        }

    }

    private ConnectLisnter mConnectLisnter;

    private void connectService() {
        if (!mBound) {
            // A new ServiceConnection is made for each bind; BIND_AUTO_CREATE creates the service
            // if it is not running.
            MServiceConnection sc = new MServiceConnection();
            Intent intent = new Intent(mContext, PlayerService.class);
            mContext.bindService(intent, sc, Context.BIND_AUTO_CREATE);
        }
    }

    public boolean addPlay(Music music) {
        if (mService != null)
            return mService.addMusic(music);
        return false;
    }

    public void pause(String musicId) {
        if (mService != null)
            mService.pauseMusic(musicId);
    }

    public boolean isPlaying(String id) {
        if (mService != null) {
            return mService.isPlaying(id);
        }
        return false;
    }

    public boolean hasPlayTask() {
        if (mService != null) {
            return mService.hasPlayTask();
        }
        return false;
    }

    public void stop() {
        if (mService != null) {
            mService.stop();
        }
    }

    public void changeState() {
        if (mService != null) {
            mService.changeState();
        }
    }

    public PlayerService.State getState() {
        if (mService != null) {
            return mService.getState();
        }
        return PlayerService.State.PAUSE;
    }

    public void updatePlayListener(
            PlayerService.PlayProgressListener playProgressListener) {
        if (mService != null)
            mService.setPlayListener(playProgressListener);
    }

    public void updatePlayTime(long time) {
        if (mService != null)
            mService.setPlayTime(time);
    }

    public long getPlayTime() {
        if (mService != null) {
            return mService.getPlayTime();
        }
        return PlayerService.DEFAULT_TIME;
    }

    public Music getLastMusic() {
        return mService != null ? mService.getLastMusic() : null;
    }

    public interface ConnectLisnter {
        void connect();
    }

    public void adjustVolume(String id, int volume) {
        if (mService != null) {
            mService.adjustVolume(id, volume);
        }
    }

    public List<Music> getAllMusic() {
        return mService != null ? mService.getAllMusic() : null;
    }
}
