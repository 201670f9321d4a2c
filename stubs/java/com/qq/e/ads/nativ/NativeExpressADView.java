// Stand-in for the GDT (Tencent) ad SDK's native express view; the app only holds and destroys one.
package com.qq.e.ads.nativ;

public class NativeExpressADView {
    public void destroy() {
    }
}
