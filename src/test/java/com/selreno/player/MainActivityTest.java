package com.selreno.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTest {

    @Test
    public void drawerHidesAndShowsItsFragmentsAndBackClosesItOrNeedsTwoPresses() throws Exception {
        MainActivity main = startApp();
        Fragment net = fragment(main, "net");
        assertTrue(net.isVisible());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        select(main, R.id.nav_feedback);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(fragment(main, "feedback").isVisible());
        assertTrue(net.isHidden());
        select(main, R.id.nav_net);
        assertSame(net, fragment(main, "net"));
        assertTrue(net.isVisible() && fragment(main, "feedback").isHidden());

        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(shows(main, "再按一次退出"));

        main.onBackPressed();
        Host.run(100);
        assertTrue(shows(main, "再按一次退出"));
        Host.run(2000);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        MainActivity main = startApp();
        select(main, R.id.nav_about);
        assertTrue(fragment(main, "about").isVisible());
        assertEquals("失眠助手\n版本 1.0.1", Host.texts(fragment(main, "about").getView()).get(0));
    }

    @Test
    public void aRecreatedActivityKeepsTheFragmentItShowed() throws Exception {
        startApp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        select(controller.get(), R.id.nav_about);
        MainActivity main = controller.recreate().get();
        Host.run(500);
        List<String> shown = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown.add(fragment.getTag());
            }
        }
        assertEquals("[about]", shown.toString());
        select(main, R.id.nav_net);
        assertTrue(fragment(main, "net").isVisible() && fragment(main, "about").isHidden());
    }
}
