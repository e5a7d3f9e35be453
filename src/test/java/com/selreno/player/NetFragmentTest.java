package com.selreno.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.selreno.player.cusview.OvalProgrossView;
import com.selreno.player.cusview.VolumeView;
import com.selreno.player.util.Constant;
import com.selreno.player.view.NetFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class NetFragmentTest extends AppTest {
    private static final int RAIN_BG = 0xFF0D47A1;
    private static final int FIRE_BG = 0xFF6D1B1B;

    @Test
    public void listShowsTheSoundsAndPullingDownReloadsThem() throws Exception {
        MainActivity main = startApp();
        RecyclerView list = list(main);
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(Host.texts(list).containsAll(Arrays.asList("雨声", "篝火", "风声", "鸟鸣")));

        File table = new File(mStore, "Music.json");
        JsonArray rows = JsonParser.parseString(new String(Files.readAllBytes(table.toPath()), "UTF-8")).getAsJsonArray();
        rows.remove(3);
        rows.remove(2);
        Files.write(table.toPath(), rows.toString().getBytes("UTF-8"));
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int y = 150; y <= 900; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 900, 0));
        Host.run(500);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void failedQueryShowsTheTimeoutHint() throws Exception {
        new File(mStore, "Music.json").delete();
        MainActivity main = startApp();
        assertTrue(shows(main, "加载数据超时，请退出重试"));
        assertEquals(1, list(main).getAdapter().getItemCount());
    }

    @Test
    public void tappingASoundNotOnDiskDownloadsItWithOneHintThenPlaysIt() throws Exception {
        MainActivity main = startApp();
        click(item(main, 0));
        assertTrue(shows(main, "下载音效中，请稍等..."));
        assertTrue(Host.waitFor(() -> mService.isPlaying("m0001")));
        assertTrue(new File(Constant.MUSIC_PATH, "rain.wav").isFile());
        assertEquals(100, ((NetFragment) fragment(main, "net")).getMusicById("m0001").getProgress());

        Host.run(3000);
        click(item(main, 1));
        assertFalse(shows(main, "下载音效中，请稍等..."));
    }

    @Test
    public void tapsPlayMixAndPauseWhileTheWindowTakesTheLastTracksColour() throws Exception {
        MainActivity main = startApp("rain.wav", "fire.wav");
        click(item(main, 0));
        assertTrue(mService.isPlaying("m0001"));
        assertEquals(RAIN_BG, windowColor(main));
        assertEquals(1f, item(main, 0).findViewById(R.id.music_progress).getAlpha(), 0);

        click(item(main, 1));
        assertTrue(mService.isPlaying("m0001") && mService.isPlaying("m0002"));
        assertEquals(FIRE_BG, windowColor(main));

        click(item(main, 1));
        assertFalse(mService.isPlaying("m0002"));
        assertEquals(0.4f, item(main, 1).findViewById(R.id.music_progress).getAlpha(), 0);
        assertEquals(RAIN_BG, windowColor(main));

        click(item(main, 0));
        assertEquals(PlayerService.State.PAUSE, mService.getState());
        int none = main.getResources().getColor(R.color.colorPrimaryLightDark);
        assertEquals(none, windowColor(main));
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(none, ((ColorDrawable) nav.getHeaderView(0).getBackground()).getColor());
    }

    @Test
    public void sleepTimerCountsDownWhilePlayingAndItsButtonPausesAndResumesAll() throws Exception {
        MainActivity main = startApp("rain.wav");
        OvalProgrossView oval = main.findViewById(R.id.progress_view);
        assertEquals("30:00", shownTime(oval));
        click(item(main, 0));
        Host.run(3000);
        assertEquals("29:57", shownTime(oval));

        tap(oval, oval.getPlayX() + 36, oval.getPlayY() + 36);
        assertEquals(PlayerService.State.PAUSE, mService.getState());
        assertFalse(mService.isPlaying("m0001"));
        Host.run(2000);
        assertEquals("29:57", shownTime(oval));

        tap(oval, oval.getPlayX() + 36, oval.getPlayY() + 36);
        assertTrue(mService.isPlaying("m0001"));
    }

    @Test
    public void volumeMixerIconPausesAndResumesItsTrackSlidesOpenAndSetsVolume() throws Exception {
        MainActivity main = startApp("rain.wav");
        click(item(main, 0));
        VolumeView volume = main.findViewById(R.id.volume_view);
        ImageView icon = slot(volume, 0);
        assertEquals("m0001", icon.getTag());
        assertEquals(1f, icon.getAlpha(), 0);

        click(icon);
        assertFalse(mService.isPlaying("m0001"));
        assertEquals(0.4f, icon.getAlpha(), 0);
        click(icon);
        assertTrue(mService.isPlaying("m0001"));

        click(volume.getChildAt(1));
        assertEquals(250f, main.findViewById(R.id.waveLoadingView).getTranslationY(), 0);
        assertEquals(250f, list(main).getTranslationY(), 0);
        ((SeekBar) main.findViewById(R.id.seekbar1)).setProgress(30);
        assertEquals(0.3f, shadowOf(mService.getPlayerById("m0001")).getLeftVolume(), 0.001);
    }
}
