// Stand-in for Bmob's Android SDK, which no registry serves: see LocalStore for the store it works on.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

    /**
     * The stand-in needs no application id: its store is the folder that LocalStore names.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
