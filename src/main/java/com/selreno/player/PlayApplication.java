/*
 * Process-wide setup at app start: registers a dedicated view-tag id for Glide, initializes
 * FileDownloader with the application context, and fills a Bugly crash-report strategy with
 * channel, version and package name.
 */
package com.selreno.player;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.crashreport.CrashReport;

public class PlayApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ViewTarget.setTagId(R.id.glide_tag);
        FileDownloader.init(getApplicationContext());
        CrashReport.UserStrategy strategy =  new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppChannel("BMOB_SLEEP_1");
        strategy.setAppVersion("1.0.1");
        strategy.setAppPackageName(getPackageName());
    }
}
