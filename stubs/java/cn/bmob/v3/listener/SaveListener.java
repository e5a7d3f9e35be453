// Stand-in for Bmob's Android SDK: the answer to BmobObject.save.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T t, BmobException e);
}
