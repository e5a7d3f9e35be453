package com.selreno.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selreno.player.cusview.OvalProgrossView;
import com.selreno.player.cusview.VolumeView;
import com.selreno.player.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Runs the app from its start on a copy of the sample Bmob store, with the host's part from Host.
 * Legacy graphics, so that a test can read what a view drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public abstract class AppTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    protected File mStore;
    protected PlayerService mService;

    @Before
    public void setUpStore() throws IOException {
        mStore = mTemp.newFolder("store");
        for (File file : new File("stubs/store").listFiles()) {
            Files.copy(file.toPath(), new File(mStore, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Host.useStore(mStore);
        deleteAll(new File(Constant.BASE_PATH));
    }

    @After
    public void clearFiles() throws ReflectiveOperationException {
        deleteAll(new File(Constant.BASE_PATH));
        Host.reset();
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Puts these sound files where the app keeps its downloads, then starts LauncherActivity,
     * follows it to MainActivity and lets the sound list load.
     */
    protected MainActivity startApp(String... downloaded) throws IOException {
        new File(Constant.MUSIC_PATH).mkdirs();
        for (String name : downloaded) {
            Files.copy(new File(mStore, name).toPath(), new File(Constant.MUSIC_PATH, name).toPath());
        }
        mService = Host.bindServices();
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Host.run(1600);
        MainActivity main = Host.follow(splash, MainActivity.class);
        Host.run(500);
        return main;
    }

    protected static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.music_list);
    }

    /**
     * The list item of the app's row, under the refresh header.
     */
    protected static View item(MainActivity main, int row) {
        return list(main).findViewHolderForAdapterPosition(row + 1).itemView;
    }

    protected static void click(View view) {
        view.performClick();
        Host.run(500);
    }

    protected static boolean shows(Activity activity, String text) {
        return Host.texts(activity.getWindow().getDecorView()).contains(text);
    }

    protected static int windowColor(Activity activity) {
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }

    protected static ShadowCanvas drawn(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas);
    }

    protected static void select(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        settle(main);
    }

    /**
     * The drawer slides on frames that Robolectric never draws: lets its slide end.
     */
    protected static void settle(MainActivity main) {
        Host.run(500);
        main.findViewById(R.id.drawer_layout).computeScroll();
        Host.run(100);
    }

    protected static ImageView slot(VolumeView volume, int slot) {
        return (ImageView) volume.getChildAt(volume.getChildCount() - 3 + slot);
    }

    protected static String shownTime(OvalProgrossView oval) {
        ShadowCanvas canvas = drawn(oval);
        return canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1).text;
    }

    protected static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        Host.run(500);
    }
}
