// Stand-in for the CSJ (Pangle) ad SDK's constants; only the members the app calls.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
