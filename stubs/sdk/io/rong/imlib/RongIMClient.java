// Stand-in for RongCloud IM (not served here): the connection callbacks.
package io.rong.imlib;

public class RongIMClient {
    public enum ErrorCode {
        UNKNOWN,
        NOT_CONNECTED
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
