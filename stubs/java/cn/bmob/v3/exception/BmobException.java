// Stand-in for Bmob's Android SDK: the error a query or save answers with.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    private final int mErrorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
