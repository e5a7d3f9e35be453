package com.selreno.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start, not a test (mvn test -Dtest=AppLauncher): Robolectric hosts the app from
 * LauncherActivity on, against the sample Bmob store in stubs/store (or the folder that
 * -Dbmob.store names). It prints what each screen shows and saves a screenshot of each under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host.useStore(new File(System.getProperty("bmob.store", "stubs/store")));
        Host.bindServices();
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Host.run(100);
        System.out.println("splash: " + Host.screenshot(splash, "splash"));
        Host.run(1500);
        System.out.println("splash: banner saved for the next start: "
                + splash.getSharedPreferences("banner", 0).getString("path", "none"));
        MainActivity main = Host.follow(splash, MainActivity.class);
        Host.run(2000);
        System.out.println("main screen: " + Host.texts(main.getWindow().getDecorView()));
        System.out.println("main screen: " + Host.screenshot(main, "main"));
    }
}
