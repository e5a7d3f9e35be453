/*
 * Main screen with a navigation drawer that swaps three fragments in R.id.content_main. Fragments
 * are found by the tags "net", "about" and "feedback", added on first use and afterwards only
 * hidden or shown, so each keeps its state while another is visible; mCurrentFragment tracks the
 * visible one. The layout is drawn under the status bar, and the toolbar is pushed down by the
 * status bar height. Leaving with back needs two presses within two seconds unless the drawer is
 * open.
 */
package com.selreno.player;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import cn.bmob.v3.update.BmobUpdateAgent;

import com.selreno.player.view.DownlaodFragment;
import com.selreno.player.view.LocalFragment;
import com.selreno.player.view.NetFragment;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Back presses since the last reset; the delayed runnable in onBackPressed puts it back to 0.
     */
    private int mBackCount;
    private Handler mHandler;
    public static int mStatusHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 布局延伸到状态栏下方
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mStatusHeight = getStatusBarHeight();
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // 适配抽屉及其状态栏
        AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // FLAG_LAYOUT_NO_LIMITS lets content sit under the status bar, so a top margin of its
        // height keeps the toolbar below it; with a 24 px status bar the toolbar starts at 24 px.
        param.setMargins(0, mStatusHeight, 0, 0);
        toolbar.setLayoutParams(param);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        mNavHeadView = navigationView.getHeaderView(0);
        // Must be set before setDefaultFragment, which reads its fragments.
        mFragmentManager = getSupportFragmentManager();
        setDefaultFragment();
        BmobUpdateAgent.initAppVersion();
        BmobUpdateAgent.update(this);
        // Created only here, at the end of onCreate; onBackPressed and onDestroy use it.
        mHandler = new Handler();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A press at 0 s sets the count to 1 and shows the Snackbar; a second press at 1 s
            // makes it 2 and exits. A second press at 3 s finds the count already reset at 2 s, so
            // the Snackbar shows again.
            mBackCount++;
            if (mBackCount > 1) {
                super.onBackPressed();
            } else {
                Snackbar.make(mCurrentFragment.getView(), "再按一次退出", Snackbar.LENGTH_SHORT)
                        .show();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBackCount = 0;
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending callbacks stops the 2-second reset from running after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment visible in content_main; it is hidden when another is shown and is used as the
     * Snackbar anchor.
     */
    private Fragment mCurrentFragment;
    /**
     * A new transaction is begun for every change, as a committed one cannot be reused.
     */
    private FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;

    public void updateNavHeadColor(int color) {
        // A restored fragment may call this from super.onCreate, before the header is found.
        if (mNavHeadView != null) {
            mNavHeadView.setBackgroundColor(color);
        }
    }
    private View mNavHeadView;
    /**
     * The "net" fragment is added first and becomes current. Its tag is what the navigation
     * handler compares against. After a recreation the restored fragment that is shown stays
     * current and nothing is added.
     */
    private void setDefaultFragment() {
        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment.getId() == R.id.content_main && !fragment.isHidden()) {
                mCurrentFragment = fragment;
                return;
            }
        }
        mCurrentFragment = new NetFragment();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.add(R.id.content_main, mCurrentFragment,"net")
                .commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each branch finds its fragment by tag, adds it if missing, hides the current one and
        // shows the target only when the tags differ, then commits. E.g. from "net", the first
        // pick of the about item adds a DownlaodFragment tagged "about", hides "net" and makes
        // "about" current; picking net again only swaps visibility back.
        Fragment fragment;
        if (id == R.id.nav_net) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            fragment = mFragmentManager.findFragmentByTag("net");
            if (fragment == null) {
                fragment = new NetFragment();
                mFragmentTransaction.add(R.id.content_main, fragment, "net");
            }
            // The tag check keeps a repeated pick of the visible item from hiding it.
            if (!mCurrentFragment.getTag().equals(fragment.getTag())) {
                mFragmentTransaction.hide(mCurrentFragment).show(fragment);
                mCurrentFragment = fragment;
            }
            mFragmentTransaction.commit();
        } else if (id == R.id.nav_about) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            fragment = mFragmentManager.findFragmentByTag("about");
            if (fragment == null) {
                fragment = new DownlaodFragment();
                mFragmentTransaction.add(R.id.content_main, fragment, "about");
            }
            if (!mCurrentFragment.getTag().equals(fragment.getTag())) {
                mFragmentTransaction.hide(
                                mCurrentFragment)
                                .show(fragment);
                mCurrentFragment = fragment;
            }
            mFragmentTransaction.commit();
        } else if (id == R.id.nav_feedback) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            fragment = mFragmentManager.findFragmentByTag("feedback");
            if (fragment == null) {
                fragment = new LocalFragment();
                mFragmentTransaction.add(R.id.content_main, fragment, "feedback");
            }
            if (!mCurrentFragment.getTag().equals(fragment.getTag())) {
                mFragmentTransaction.hide(mCurrentFragment).show(fragment);
                mCurrentFragment = fragment;
            }
            mFragmentTransaction.commit();
        }

        // The drawer closes for every item, including ids no branch handles.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the system has no such dimension, which leaves the height
        // at 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
