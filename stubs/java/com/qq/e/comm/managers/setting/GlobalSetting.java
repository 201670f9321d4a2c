// Stand-in for the GDT (Tencent) ad SDK's global settings: records nothing; only the members the app calls.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> privacyInfo) {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }
}
