package com.selreno.player;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selreno.player.bean.Music;
import com.selreno.player.cusview.OvalProgrossView;
import com.selreno.player.cusview.PieView;
import com.selreno.player.cusview.VolumeView;
import com.selreno.player.view.NetFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

public class CustomViewsTest extends AppTest {

    @Test
    public void dragOnTheRingSetsTheTimeAndOnlyATapOnTheButtonToggles() throws Exception {
        MainActivity main = startApp("rain.wav");
        click(item(main, 0));
        OvalProgrossView oval = main.findViewById(R.id.progress_view);
        int x = oval.getCentreX();
        int y = oval.getCentreY();
        int r = oval.getRadius();
        long t = SystemClock.uptimeMillis();
        oval.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y + r, 0));
        oval.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - r, y, 0));
        oval.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - r, y, 0));
        oval.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - r, y, 0));
        assertEquals(2700, mService.getPlayTime());
        assertEquals("45:00", shownTime(oval));
        assertEquals(PlayerService.State.PLAY, mService.getState());

        tap(oval, oval.getPlayX() + 36, oval.getPlayY() - 15);
        assertEquals(PlayerService.State.PLAY, mService.getState());
        tap(oval, oval.getPlayX() + 36, oval.getPlayY() - 5);
        assertEquals(PlayerService.State.PAUSE, mService.getState());
    }

    @Test
    public void volumeIconsReuseAPausedSlotAndSlidersFollowTheirTrack() throws Exception {
        MainActivity main = startApp();
        NetFragment net = (NetFragment) fragment(main, "net");
        VolumeView volume = main.findViewById(R.id.volume_view);
        Music d = net.getMusicById("m0004");
        volume.addIcon(net.getMusicById("m0001"), true);
        volume.addIcon(net.getMusicById("m0002"), true);
        volume.addIcon(net.getMusicById("m0003"), true);
        volume.addIcon(d, true);
        for (int slot = 0; slot < 3; slot++) {
            assertEquals("m000" + (slot + 1), slot(volume, slot).getTag());
        }

        volume.pauseIcon("m0002");
        assertEquals(0.4f, slot(volume, 1).getAlpha(), 0);
        volume.addIcon(d, true);
        assertEquals("m0004", slot(volume, 1).getTag());
        assertEquals(1f, slot(volume, 1).getAlpha(), 0);
        assertEquals("m0004", main.findViewById(R.id.seekbar2).getTag());
    }

    @Test
    public void wrappedRingPieAndVolumeKeepTheirOwnSizeOverRepeatedMeasures() {
        int atMost = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST);
        OvalProgrossView oval = new OvalProgrossView(RuntimeEnvironment.getApplication());
        oval.measure(atMost, atMost);
        assertEquals(oval.getRadius() * 2, oval.getMeasuredWidth());
        assertEquals(480, oval.getMeasuredHeight());

        for (View view : new View[] {new PieView(RuntimeEnvironment.getApplication()),
                new VolumeView(RuntimeEnvironment.getApplication())}) {
            view.measure(atMost, atMost);
            int size = view.getMeasuredWidth();
            view.measure(atMost, atMost);
            assertEquals(size, view.getMeasuredWidth());
        }
    }

    @Test
    public void pieKeepsItsArcForProgressUnder5() {
        PieView pie = new PieView(RuntimeEnvironment.getApplication());
        pie.setProgress(50);
        pie.setProgress(3);
        ShadowCanvas canvas = drawn(pie);
        assertEquals(180f, canvas.getDrawnArc(canvas.getArcPaintHistoryCount() - 1).sweepAngle, 0);
    }
}
