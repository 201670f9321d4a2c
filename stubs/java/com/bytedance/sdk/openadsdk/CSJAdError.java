// Stand-in for the CSJ (Pangle) ad SDK's load error, handed to onSplashLoadFail; only the members the app calls.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
