// Stand-in for Bmob's Android SDK: queries a table of LocalStore.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {
    private int mLimit = 100;

    public void setLimit(int limit) {
        mLimit = limit;
    }

    /**
     * The table is the listener's type argument (new FindListener&lt;Music&gt;() {...} reads
     * Music.json). The answer comes later on the main thread, never inside this call.
     */
    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        ParameterizedType type = (ParameterizedType) listener.getClass().getGenericSuperclass();
        final Class<T> rowClass = (Class<T>) type.getActualTypeArguments()[0];
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            List<T> rows;
            try {
                rows = LocalStore.read(rowClass, mLimit);
            } catch (BmobException e) {
                listener.done(null, e);
                return;
            }
            listener.done(rows, null);
        }, LocalStore.LATENCY_MS);
    }
}
