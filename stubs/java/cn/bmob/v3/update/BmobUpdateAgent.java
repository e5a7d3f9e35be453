// Stand-in for Bmob's app-update service, which lives in Bmob's cloud: it finds no newer version,
// so it never shows the update dialog.
package cn.bmob.v3.update;

import android.content.Context;
import android.util.Log;

public class BmobUpdateAgent {

    public static void initAppVersion() {
    }

    public static void update(Context context) {
        Log.i("BmobUpdateAgent", "stand-in: no newer version");
    }
}
