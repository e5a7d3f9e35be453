/*
 * Robolectric tests of PlayerService's track rules, driven through a MainActivity started with the
 * named sound files and its NetFragment, which looks tracks up by id. The tests expect four
 * things. A track added while the service is paused replaces every paused track and playing
 * resumes. A fourth track pushes out the oldest of three. Pausing one of several tracks releases
 * its player, while pausing the last one only pauses it. A null-intent start is sticky, and the
 * countdown pauses everything at zero. A released player is recognised by its ShadowMediaPlayer
 * state END, so each test keeps the player reference before the call that may release it.
 */
package com.selreno.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.media.MediaPlayer;

import com.selreno.player.bean.Music;
import com.selreno.player.view.NetFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerServiceTest extends AppTest {

    private MainActivity mMain;

    /**
     * Adds the tracks one at a time in argument order, asserting that addMusic accepts each and
     * running Host.run(100) after each add; the oldest-first expectations below rely on that
     * order.
     */
    private void play(String... ids) {
        for (String id : ids) {
            assertTrue(mService.addMusic(((NetFragment) fragment(mMain, "net")).getMusicById(id)));
            Host.run(100);
        }
    }

    /**
     * Gives the object ids in getAllMusic order, so comparing toString also checks the order, as
     * in "[m0002, m0003, m0004]".
     */
    private List<String> tracks() {
        List<String> ids = new ArrayList<>();
        for (Music music : mService.getAllMusic()) {
            ids.add(music.getObjectId());
        }
        return ids;
    }

    @Test
    public void fromPauseOnlyTheNewTrackStays() throws Exception {
        mMain = startApp("rain.wav", "fire.wav", "wind.wav");
        play("m0001", "m0002");
        mService.changeState();
        assertEquals(PlayerService.State.PAUSE, mService.getState());
        // The reference is taken before play("m0003"), because afterwards getPlayerById gives null
        // for m0001 and only the kept object can show the END state.
        MediaPlayer rain = mService.getPlayerById("m0001");
        play("m0003");
        assertEquals("[m0003]", tracks().toString());
        assertNull(mService.getPlayerById("m0001"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(rain).getState());
        assertEquals(PlayerService.State.PLAY, mService.getState());
    }

    @Test
    public void aFourthTrackDropsTheOldest() throws Exception {
        mMain = startApp("rain.wav", "fire.wav", "wind.wav", "bird.wav");
        play("m0001", "m0002", "m0003");
        MediaPlayer oldest = mService.getPlayerById("m0001");
        play("m0004");
        assertEquals("[m0002, m0003, m0004]", tracks().toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(oldest).getState());
        assertTrue(mService.isPlaying("m0004"));
    }

    @Test
    public void pausingOneOfSeveralReleasesItButTheLastOnlyPauses() throws Exception {
        mMain = startApp("rain.wav", "fire.wav");
        play("m0001", "m0002");
        MediaPlayer fire = mService.getPlayerById("m0002");
        mService.pauseMusic("m0002");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fire).getState());
        assertEquals(PlayerService.State.PLAY, mService.getState());

        MediaPlayer rain = mService.getPlayerById("m0001");
        mService.pauseMusic("m0001");
        // assertSame proves the last track keeps the very same MediaPlayer object, paused rather
        // than released and replaced.
        assertSame(rain, mService.getPlayerById("m0001"));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(rain).getState());
        assertEquals(PlayerService.State.PAUSE, mService.getState());
    }

    @Test
    public void aStickyRestartWithoutAnIntentIsTaken() {
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        // A null intent is what a sticky restart delivers, so onStartCommand must accept it
        // without a crash and ask for START_STICKY again.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }

    @Test
    public void countdownStopsAtZeroAndPausesEverything() throws Exception {
        mMain = startApp("rain.wav");
        click(item(mMain, 0));
        // The test expects Host.run(3000) to be enough for a count of 2 to run down to 0, and
        // reaching 0 must leave the service in PAUSE with m0001 no longer playing.
        mService.setPlayTime(2);
        Host.run(3000);
        assertEquals(0, mService.getPlayTime());
        assertEquals(PlayerService.State.PAUSE, mService.getState());
        assertFalse(mService.isPlaying("m0001"));
    }
}
