// Stand-in for the CSJ (Pangle) ad SDK's entry point: hands out the stand-in TTAdManager; only the members the app calls.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
