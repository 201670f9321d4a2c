// Stand-in for the GDT (Tencent) ad SDK's entry point: starts nothing and serves no ad; only the members the app calls.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(OnStartListener listener) {
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }
}
