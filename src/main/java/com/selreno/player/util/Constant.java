/*
 * App-wide keys for the Bmob and Bugly services, plus the external-storage folders where
 * downloaded sound files are kept.
 */
package com.selreno.player.util;

import android.os.Environment;

public class Constant {
    public static final String APP_ID = "YOUR_BMOB_APP_ID";
    public static final String API_KEY = "YOUR_BMOB_API_KEY";

    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    public static final String BUGLY_APP_KEY = "YOUR_BUGLY_APP_KEY";

    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/LostSleep/";
    public static final String MUSIC_PATH = BASE_PATH + "/music/";



}
