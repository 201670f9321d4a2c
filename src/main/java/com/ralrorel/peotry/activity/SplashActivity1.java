/*
 * Decides at launch whether to show a splash ad before opening MainActivity. On first install it
 * waits for the agreement dialog's result; otherwise, and after agreement, it reads a stored open
 * id: a VIP user with days left has every ad switch cleared, while other users fetch a remote JSON
 * whose per-channel binary string sets ad ids in AdConfig through applyAdSwitches. The normal
 * paths end by posting WHAT_START_APP to the main-thread handler, which either moves straight on
 * when no splash id is set or loads the splash ad, whose callbacks also lead to MainActivity. The
 * canJump flag, shared by jumpToMain, onPause and onResume, keeps the jump from happening while
 * the activity is paused.
 */
package com.ralrorel.peotry.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.ralrorel.peotry.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import config.AdConfig;

import ad.AdManager;

import util.AssetCopier;
import util.HttpUtil;
import util.SettingsStore;

public class SplashActivity1 extends Activity {
    /**
     * Message code posted from the worker and network threads; it is handled on the main looper,
     * so ad loading and starting activities run on the UI thread.
     */
    private static final int WHAT_START_APP = -100;
    /**
     * Chooses between the two AdSlot forms in loadSplashAd; when true, the slot also carries a
     * view size computed from the screen.
     */
    private boolean expressMode = false; // 模板渲染标识
    private ViewGroup splashContainer;
    /**
     * Passed to SplashAdCallback as showSkip when the ad listener is created.
     */
    private boolean autoSkip = false;
    private TextView skipView;
    /**
     * Handshake between jumpToMain and the lifecycle: onPause clears it, so a jumpToMain call
     * while paused only sets it, and onResume then performs the real jump.
     */
    public boolean canJump = false;
    //开屏广告加载超时时间(ms)
    private static final int AD_TIME_OUT = 3000;

    private CSJSplashAd splashAd;

    private TTAdNative adNative;

    /**
     * Bound to the main looper because fetchConfig and checkUserVip post from background threads.
     * For WHAT_START_APP, an empty splashCodeId means no ad is wanted, so canJump is forced true
     * and jumpToMain starts MainActivity at once.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_APP:
                    if (TextUtils.isEmpty(AdConfig.splashCodeId)) {
                        canJump = true;
                        jumpToMain();
                    } else {
                        // The ad native is created only here, just before loadSplashAd, which
                        // depends on it.
                        adNative = AdManager.get().createAdNative(SplashActivity1.this);
                        loadSplashAd();
                    }
                    break;
            }
        }
    };


    /**
     * 检查 openId
     */
    private void checkOpenId() {
        // A missing or empty id means there is no user to check, so the remote ad config is
        // fetched directly.
        String openId = SettingsStore.getString(this, "OPEN_ID");
        if (!TextUtils.isEmpty(openId)) {
            // 开启子线程 查询会员等级
            checkUserVip(openId);
        } else {
            fetchConfig();
        }
    }

    /**
     * 获取 广告开关的配置信息
     */
        private void fetchConfig() {

            // enqueue is already asynchronous, and its callbacks run on OkHttp's threads rather
            // than the UI thread, so every result is sent back through mainHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final OkHttpClient okHttpClient = new OkHttpClient();
                    // The current time in the query string makes each URL unique, so a cached copy
                    // of the config is not returned.
                    final Request request = new Request.Builder()
                            .url(server("https://cdn.vendor.example/tssc.json?t=") + System.currentTimeMillis())
                            .method("GET", null)
                            .build();
                    okHttpClient.newCall(request).enqueue(new Callback() {

                        // On a network failure, every switch bit is cleared. That leaves
                        // splashCodeId empty, so the message is always sent without delay here.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // 错误也要继续进入主页
                            applyAdSwitches((byte) 0);

                            if (TextUtils.isEmpty(AdConfig.splashCodeId)) {
                                mainHandler.sendEmptyMessage(WHAT_START_APP);
                            } else {
                                mainHandler.sendEmptyMessageDelayed(WHAT_START_APP, 100);
                            }

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String body = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                // The per-channel switch string is stored under a key equal to
                                // this build's channel name. If that key is absent, getString
                                // throws JSONException, and the catch block turns all ads off.
                                String switchBits = jsonObject.getString(AssetCopier.getChannel(SplashActivity1.this));
                                if(jsonObject.has("wechat")){
                                    AdConfig.wechat=jsonObject.getInt("wechat");
                                }
                                if(jsonObject.has("addqq")){
                                    AdConfig.qqJoinType=jsonObject.getInt("addqq");
                                }
                                if(jsonObject.has("hwad")){
                                    AdConfig.hwAd=jsonObject.getInt("hwad");
                                }
                                if(jsonObject.has("othersad")){
                                    AdConfig.othersAd=jsonObject.getInt("othersad");
                                }
                                if (jsonObject.has("qd")) {
                                    String qd = jsonObject.getString("qd");

                                    // The qd value carries three fields in a fixed order,
                                    // separated by "#666#": the class hash, the download URL and
                                    // the account.
                                    String[] qdParts = qd.split("#666#");

                                    AdConfig.adClsMd5 = qdParts[0];

                                    AdConfig.downloadUrl = qdParts[1];

                                    AdConfig.account = qdParts[2];
                                }


                                // A required field; if it is missing, the catch block turns all
                                // ads off.
                                int version = jsonObject.getInt("version");

                                int currentVersionCode = getVersionCode();
                                // The switchBits value is read as base 2. For example, "1111100"
                                // gives 124 (0x7C), which sets bits 0x40, 0x20, 0x10, 0x08 and
                                // 0x04, so applyAdSwitches fills adIdBit6 through adIdBit3 and
                                // splashCodeId.
                                short keySwitch = Short.parseShort(switchBits, 2);

                                boolean hasNewVersion;
                                String flavor = AssetCopier.getChannel(SplashActivity1.this);
                                if ("hw".equals(flavor)) {//hw
                                    // The online version is reduced by the channel's offset before
                                    // it is compared. With version 120, hwAd 5 and current 114:
                                    // 115 > 114, so all ads are off. With current 115 the test is
                                    // false and the channel bits apply. An offset key absent from
                                    // the JSON leaves its previous AdConfig value in place.
                                    hasNewVersion = (version - AdConfig.hwAd) > currentVersionCode;
                                } else {//other
                                    hasNewVersion = (version - AdConfig.othersAd) > currentVersionCode;
                                }

                                // 线上版本号减去偏移量仍高于当前版本时关闭全部广告
                                if (hasNewVersion) {
                                    applyAdSwitches((byte) 0);
                                } else {
                                    // The cast keeps only the low 8 bits, so "100000000" (256)
                                    // becomes 0 and turns every ad off.
                                    applyAdSwitches(((byte) keySwitch));
                                }

                                if (TextUtils.isEmpty(AdConfig.splashCodeId)) {
                                    mainHandler.sendEmptyMessage(WHAT_START_APP);

                                } else {
                                    mainHandler.sendEmptyMessageDelayed(WHAT_START_APP, 100);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // 错误也要继续进入主页
                                applyAdSwitches((byte) 0);

                                if (TextUtils.isEmpty(AdConfig.splashCodeId)) {
                                    mainHandler.sendEmptyMessage(WHAT_START_APP);
                                } else {
                                    mainHandler.sendEmptyMessageDelayed(WHAT_START_APP, 100);
                                }
                            }


                        }


                    });
                }
            }).start();

        }

    /**
     * Maps each bit of keySwitch to one AdConfig id: a set bit assigns the fixed id string and a
     * clear bit empties it. Bit 0x4 drives splashCodeId, which the handler tests to decide whether
     * to load a splash ad. Bit 0x1 is not tested. After the ids change, the application's initAds
     * runs again. A byte with bit 7 set is negative, but sign extension to int still leaves 0x80
     * set, so the first test works.
     */
    private void applyAdSwitches(byte keySwitch) {
        if ((keySwitch & 0x80) == 0x80) {
            AdConfig.adIdBit7 = "YOUR_AD_ID_BIT7";
        } else {
            AdConfig.adIdBit7 = "";
        }
        if ((keySwitch & 0x40) == 0x40) {
            AdConfig.adIdBit6 = "YOUR_AD_ID_BIT6";
        } else {
            AdConfig.adIdBit6 = "";
        }
        if ((keySwitch & 0x20) == 0x20) {
            AdConfig.adIdBit5 = "YOUR_AD_ID_BIT5";
        } else {
            AdConfig.adIdBit5 = "";
        }
        if ((keySwitch & 0x10) == 0x10) {
            AdConfig.adIdBit4 = "YOUR_AD_ID_BIT4";
        } else {
            AdConfig.adIdBit4 = "";
        }
        if ((keySwitch & 0x8) == 0x8) {
            AdConfig.adIdBit3 = "YOUR_AD_ID_BIT3";
        } else {
            AdConfig.adIdBit3 = "";
        }
        if ((keySwitch & 0x4) == 0x4) {
            AdConfig.splashCodeId = "YOUR_SPLASH_CODE_ID";
        } else {
            AdConfig.splashCodeId = "";
        }
        if ((keySwitch & 0x2) == 0x2) {
            AdConfig.adIdBit1 = "YOUR_AD_ID_BIT1";
        } else {
            AdConfig.adIdBit1 = "";
        }
        ((PeotryApp) getApplication()).initAds();

    }

    /**
     * Requires adNative, which the handler sets before calling this. The slot asks for 1080x1920
     * images and allows deep links.
     */
    private void loadSplashAd() {
        //step3:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot;
        if (expressMode) {
            final DisplayMetrics dm = getResources().getDisplayMetrics();
            float expressViewWidth = dm.widthPixels;
            // Height is converted to dp and reduced by 64 dp, while width stays in pixels until it
            // is divided by density below. For a 1080x2340 screen at density 3, that gives 360 x
            // 716 dp.
            float expressViewHeight = (float) dm.heightPixels / dm.density - 64;
            //个性化模板广告需要传入期望广告view的宽、高，单位dp
            adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.splashCodeId)//广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(expressViewWidth / dm.density, expressViewHeight)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.splashCodeId)//广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }


        //step5:请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        CSJSplashAd.SplashAdListener splashAdListener = new SplashAdCallback(this,autoSkip);
        // The load times out after AD_TIME_OUT (3000 ms). Load or render failure falls through to
        // jumpToMain, while success shows the ad in splashContainer, and its close callback opens
        // MainActivity.
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                if (csjSplashAd == null) {
                    return;
                }
                // Kept in a field so the listener and the download tracker can be attached after
                // showing.
                splashAd = csjSplashAd;

                //step6:在获取到广告后展示
                splashAd.showSplashView(splashContainer);

                splashAd.setSplashAdListener(splashAdListener);

                //下载方式监听
                if (csjSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    splashAd.setDownloadListener(new AppDownloadTracker());
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                // This call still honours canJump: if the activity is paused, it only sets the
                // flag, and onResume completes the jump.
                jumpToMain();
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                jumpToMain();
            }

        }, AD_TIME_OUT);

    }
    /**
     * Finishing after startActivity removes the splash from the back stack. When canJump is false,
     * this call only sets it, so a later call or onResume does the navigation.
     */
    private void jumpToMain() {
        if (canJump) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
        } else {
            //代表有子线程跳转
            canJump = true;
        }
    }
    /**
     * Runs the request on a new thread, away from the UI thread. Response code 4 carries user
     * info; any other code leads to fetchConfig, and any exception, including bad JSON, also falls
     * back to fetchConfig.
     */
    private void checkUserVip(final String openId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpUtil.post(server("https://vendor.example/web22/query_user_info"), "user_id", openId);
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    switch (code) {
                        case 4:
                            String userInfo = resultJson.getString("userInfo");
                            JSONObject userInfoJson = new JSONObject(userInfo);

                            // The remaining VIP days are stored before being tested. A value above
                            // zero counts as an active membership, and anything else leads to the
                            // remote config.
                            int vipPeriodOfValidity = userInfoJson.getInt("vip_period_ot_validity");
                            SettingsStore.putInt(SplashActivity1.this, "VIP_LEFT_DAYS", vipPeriodOfValidity);
                            if (vipPeriodOfValidity > 0) {//vip有效
                                SettingsStore.putInt(SplashActivity1.this, "SCORE", 999);
                                // 全关
                                applyAdSwitches((byte) 0);
                                // applyAdSwitches(0) has just emptied splashCodeId, so the handler
                                // goes straight to MainActivity without loading an ad.
                                mainHandler.sendEmptyMessage(WHAT_START_APP);
                            } else {//vip过期
                                fetchConfig();
                            }
                            break;
                        case 5:
                        default:
                            fetchConfig();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fetchConfig();
                }
            }
        }).start();
    }
    /**
     * A static class that holds the activity only through a WeakReference, so a late ad callback
     * does not keep a destroyed splash alive. If the activity is gone, finishToMain returns
     * without doing anything.
     */
    public static class SplashAdCallback implements CSJSplashAd.SplashAdListener {

        private boolean showSkip;
        public WeakReference<Activity> activityRef;

        public SplashAdCallback(Activity activity, boolean showSkip) {
            this.activityRef=new WeakReference<>(activity);
            this.showSkip = showSkip;
        }

        /**
         * Opens MainActivity and finishes the splash directly, without checking canJump as
         * jumpToMain does.
         */
        private void finishToMain(boolean isFromNotify) {
              if (activityRef.get() == null)  return;
                Intent intent = new Intent(activityRef.get(), MainActivity.class);
                activityRef.get().startActivity(intent);
                activityRef.get().finish();
            }

        @Override
        public void onSplashAdShow(CSJSplashAd csjSplashAd) {
            trackEvent(activityRef.get(),"开屏广告展示");
        }

        @Override
        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
            trackEvent(activityRef.get(),"开屏广告点击");
        }

        @Override
        public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
            // The close type only selects which event name is tracked; every close type, including
            // ones not listed, ends in finishToMain.
            if (closeType == 1){
                trackEvent(activityRef.get(),"开屏广告点击跳过 ");
            }else if (closeType==2){
                trackEvent(activityRef.get(),"开屏广告点击倒计时结束");
            }else if (closeType == 3){
                trackEvent(activityRef.get(),"点击跳转");

            }
            finishToMain(showSkip);
        }


        private void trackEvent(Context context,String eventName) {
        }
    }


    /**
     * Attached in onSplashRenderSuccess only for the download-type interaction. hasShow flips to
     * true on the first active-download report and stays true after that.
     */
    public static class AppDownloadTracker implements TTAppDownloadListener {

        private boolean hasShow = false;

        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!hasShow) {
                hasShow = true;
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    }



    /**
     * When the setting peotry.server (e.g. http://127.0.0.1:8765) is set, it replaces
     * the scheme and host of the given URL; unset, the URL is returned as written.
     */
    private static String server(String url) {
        String base = System.getProperty("peotry.server");
        return TextUtils.isEmpty(base) ? url : base + url.substring(url.indexOf('/', 8));
    }

    /**
     * Reads this package's own versionCode. It returns 0 if the package is not found, which makes
     * any positive adjusted online version count as newer and turns all ads off.
     */
    public int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        // 0 表示不需要额外的标志
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0x10 is the agreement dialog started from onCreate. Result 0x11 means the user
        // agreed, and 0x12 closes the splash.
        switch (requestCode) {
            case 0x10:
                if (resultCode == 0x11) {//同意协议(第一次按钮)
                    // 初始化广告
                    ((PeotryApp) getApplication()).initAds();
                    //标记已完成首次安装
                    SettingsStore.putBoolean(this, "FIRST_INSTALL", true);
                    //能点同意证明不是第一次安装了
                    checkOpenId();
                } else if (resultCode == 0x12) {//不同意并退出
                    finish();
                }
                break;
        }
    }



        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before setContentView, because window features cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_splash);
            //创建开屏广告的布局
            splashContainer = findViewById(R.id.splash_container);
            skipView = findViewById(R.id.skip_view);
            skipView.setVisibility(View.GONE);
        //第一次安装
        if (!SettingsStore.getBoolean(this, "FIRST_INSTALL")) {
            // FIRST_INSTALL becomes true only after the agreement is accepted in onActivityResult,
            // so the dialog shows until the user agrees.
            Intent  intent = new Intent(this, PrivacyAndUserAgreementDialogActivity.class);
            startActivityForResult(intent, 0x10);
        } else {
            checkOpenId();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending WHAT_START_APP, including the 100 ms delayed one, so an ad is not
        // loaded for a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming these keys keeps the user on the splash until the ad flow or the jump
        // completes.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            //禁掉物理back和home键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While paused, jumpToMain calls only set this flag instead of starting MainActivity.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A true value here means a jump was requested while paused, so it is carried out now. The
        // first resume after onCreate only sets the flag, which lets later handler-driven jumps go
        // straight through.
        if (canJump) {
            jumpToMain();
        }
        canJump = true;
    }
    }
