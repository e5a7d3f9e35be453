// Stand-in for Bmob's Android SDK: a row of a table in LocalStore.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

public class BmobObject {
    String objectId;

    public String getObjectId() {
        return objectId;
    }

    /**
     * Appends this row to its class's table and answers later on the main thread with the new
     * objectId, or with the error when the store can't be written.
     */
    public void save(final SaveListener<String> listener) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                listener.done(LocalStore.append(this), null);
            } catch (BmobException e) {
                listener.done(null, e);
            }
        }, LocalStore.LATENCY_MS);
    }
}
