package ad;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/** Holds the ad SDK's TTAdManager, set up by init once an ad id is configured. */
public class AdManager {
    private static TTAdManager manager;

    public static void init(Application application) {
        manager = TTAdSdk.getAdManager();
    }

    public static TTAdManager get() {
        if (manager == null) {
            manager = TTAdSdk.getAdManager();
        }
        return manager;
    }
}
