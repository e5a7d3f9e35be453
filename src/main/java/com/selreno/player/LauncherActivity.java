/*
 * Splash screen that shows a banner for 1.5 seconds and then starts MainActivity. The Bmob SDK is
 * initialized first because the banner query later in onCreate reports through a Bmob listener.
 * The picture comes from a saved image when one exists and the "banner" preferences hold a url,
 * and otherwise from a bundled welcome image. Meanwhile the newest banner is fetched and, if it is
 * not stored yet, downloaded and saved on a worker thread, so a new banner appears only on a later
 * launch.
 */
package com.selreno.player;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.Glide;
import com.selreno.player.bean.Banner;
import com.selreno.player.model.MusicDao;
import com.selreno.player.util.Constant;
import com.selreno.player.util.FileUtils;

import java.io.InputStream;
import java.util.List;

public class LauncherActivity extends Activity {
    private ImageView mBanner;
    private Handler mHandler;
    private SharedPreferences mSharedPreferences;
    private MusicDao mMusicDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bmob.initialize(this.getApplicationContext(),
                Constant.APP_ID);

        setContentView(R.layout.activity_launcher);

        mBanner = findViewById(R.id.banner);
        mHandler = new Handler();
        // Scheduled before the banner work, so the switch happens after 1500 ms whether or not the
        // query or download has finished.
        mHandler.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                    Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();

            }
        }, 1500);

        mSharedPreferences = getSharedPreferences("banner", MODE_PRIVATE);
        // Either failed check selects the bundled image; e.g. a saved image with an empty "url"
        // entry still shows the welcome mipmap.
        if (!FileUtils.isHasImage()
                || TextUtils.isEmpty(mSharedPreferences.getString("url", ""))) {
            mBanner.setImageResource(R.mipmap.welcome);
        } else {
            // Glide is bound to the application, not to this short-lived activity.
            Glide.with(this.getApplication()).load(mSharedPreferences.getString("path", "")).into(mBanner);
        }
        mMusicDao = new MusicDao();
        mMusicDao.queryBanner(new FindListener<Banner>() {
            @Override
            public void done(final List<Banner> list, BmobException e) {
                // Only the first banner is used; an error or an empty or null list changes
                // nothing.
                if (e == null && list != null && !list.isEmpty()) {
                    Banner banner = list.get(0);
                    if (banner != null) {
                        if (!FileUtils.isExistedImage(banner
                                .getSrc().getUrl())) {
                            // Download and decoding run off the main thread; an exception is only
                            // printed, so nothing is saved and the next launch tries again.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        InputStream is = FileUtils.getImageStream(banner.getSrc()
                                                .getUrl());
                                        if(is!=null){
                                            byte[] bytes = FileUtils.readStream(is);
                                            Bitmap bitmap = BitmapFactory.decodeByteArray(
                                                    bytes, 0, bytes.length);
                                            FileUtils.saveImage(getApplicationContext(), banner.getSrc()
                                                    .getUrl(), bitmap);
                                        }

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Not calling super is what makes the press do nothing.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回键
    }
}
