package com.selreno.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

public class LauncherActivityTest extends AppTest {

    @Test
    public void splashShowsTheWelcomeImageIgnoresBackAndOpensMainAfter1500ms() {
        Host.bindServices();
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ImageView banner = splash.findViewById(R.id.banner);
        assertEquals(R.mipmap.welcome, shadowOf(banner.getDrawable()).getCreatedFromResId());

        splash.onBackPressed();
        Host.run(1400);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Host.run(200);
        assertTrue(splash.isFinishing());
        Host.follow(splash, MainActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerIsSavedOnceAndShownOnTheNextStart() throws Exception {
        Host.bindServices();
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        SharedPreferences preferences = first.getSharedPreferences("banner", 0);
        Host.waitFor(() -> !preferences.getString("path", "").isEmpty());
        File saved = new File(preferences.getString("path", ""));
        assertTrue(saved.isFile());
        assertTrue(preferences.getString("url", "").endsWith("/banner.png"));

        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ImageView banner = second.findViewById(R.id.banner);
        Host.waitFor(() -> banner.getDrawable() instanceof GlideBitmapDrawable);
        assertEquals(0xFF00897B, ((GlideBitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
