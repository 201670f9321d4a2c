/*
 * Customer-service screen with rows for going back, opening settings, contacting QQ through a URI
 * and opening the complaint screen, plus a switch that turns the app-wide background music on and
 * off. Each row click first runs ClickFeedback and only acts once its onFinish callback fires.
 * When a TT banner code id is configured, onCreate requests one express banner sized to the
 * screen. A successful render puts that banner into bannerContainer, and a load error falls back
 * to a lazily created GDT UnifiedBannerView in the same container. onDestroy releases whichever ad
 * objects were created.
 */
package com.ralrorel.peotry.activity;

import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ralrorel.peotry.R;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.suke.widget.SwitchButton;

import java.util.List;
import java.util.Map;

import callback.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetImageLoader;
import util.ClickFeedback;
import util.SettingsStore;

/**
 * Music state lives in PeotryApp, which owns the SoundPool, the loaded sound ids and the current
 * music stream id; this activity only reads and updates them.
 */
public class CustomerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned only when AdConfig.ttBannerCodeId is non-empty, so it stays null otherwise, and so
     * does bannerContainer.
     */
    private TTAdNative adNative;
    /**
     * The express ad most recently delivered by the loader, kept so onDestroy can destroy it.
     */
    private TTNativeExpressAd expressAd;
    private ViewGroup bannerContainer;
    /**
     * GDT fallback banner, created at most once by getOrCreateBanner and set back to null by
     * clearBanner.
     */
    private UnifiedBannerView banner;
    /**
     * Set on the first download-progress callback and never reset by this class.
     */
    private boolean downloadStarted = false;
    private PeotryApp app;
    SwitchButton switchButton;
    /**
     * Wall-clock milliseconds recorded just before a loaded express ad is rendered.
     */
    private long adLoadTime;

    /**
     * Attaches listeners to a freshly loaded express ad. On render success the rendered view
     * replaces whatever is in bannerContainer, and the dislike handler is always attached. A
     * download listener is added only for ads whose interaction type is a download.
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing first leaves only the newly rendered view in the container.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        bindDislikeCallback(ad);
        // Ads that do not download an app need no progress tracking, so the method returns before
        // registering a download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag flips only once; later progress callbacks leave it true.
                if (!downloadStarted) {
                    downloadStarted = true;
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
        });
    }

    /**
     * When the user picks any dislike reason, the banner is removed from the screen; the show and
     * cancel callbacks do nothing.
     */
    private void bindDislikeCallback(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Tolerates a null container or banner, which is the state when no TT code id is configured or
     * the fallback was never needed. Destroying and nulling the banner means a later
     * getOrCreateBanner would build a new one.
     */
    private void clearBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }

        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }

    /**
     * Returns the existing GDT banner, or builds one for AdConfig.gdtBannerPosId and adds it to
     * bannerContainer with screen-derived layout params. Because of the early return, repeated TT
     * failures reuse one view instead of stacking new ones. All its listener callbacks are empty,
     * so a GDT failure just leaves the container blank.
     */
    private UnifiedBannerView getOrCreateBanner() {
        String posId = AdConfig.gdtBannerPosId;
        if (banner != null) return banner;
        banner = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
            }

            @Override
            public void onADReceive() {
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClicked() {

            }
        });
        bannerContainer.addView(banner, getBannerLayoutParams());
        return banner;
    }

    /**
     * Keeps a 6.4:1 ratio with the height capped by R.dimen.max_banner_height. On a 1080 px wide
     * screen, 1080 / 6.4 = 168.75 px. With a 150 px cap the params would be 960 x 150; when under
     * the cap they are 1080 x 168.
     */
    private FrameLayout.LayoutParams getBannerLayoutParams() {
        DisplayMetrics display = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float height = Math.min(display.widthPixels / 6.4f, maxHeight);
        return new FrameLayout.LayoutParams((int) (height * 6.4f), (int) height);
    }

    /**
     * Computes the same capped pixel height as getBannerLayoutParams, then divides by density to
     * get the express size in dp. At density 3.0, a 168.75 px height becomes 56.25 dp and the
     * width 6.4 * 56.25 = 360 dp. The result arrives asynchronously through the listener.
     */
    private void loadExpressAd(String codeId) {
        // Clears any previous banner before the new request is sent.
        bannerContainer.removeAllViews();
        DisplayMetrics display = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float height = Math.min(display.widthPixels / 6.4f, maxHeight);
        float expressHeight = height / display.density;
        float expressWidth = 6.4f * expressHeight;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(640, 100)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Any TT error falls back to the GDT banner. This relies on bannerContainer having
                // been set, which onCreate does before calling loadExpressAd.
                bannerContainer.removeAllViews();
                getOrCreateBanner().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result shows nothing and, unlike onError, does not trigger the
                // GDT fallback.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                // The rotation interval is in milliseconds: 30 * 1000 = 30 seconds.
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                adLoadTime = System.currentTimeMillis();
                // Listeners are bound before render() so onRenderSuccess is in place to insert the
                // view.
                expressAd.render();
            }
        });

    }

    /**
     * Builds an implicit intent carrying only a data URI, AdConfig.qqUriPrefix followed by the
     * given key, and returns whether startActivity accepted it. If startActivity throws, for
     * instance because no installed app handles the URI, a no_qq toast is shown and false is
     * returned.
     */
    public boolean openUri(String code) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(AdConfig.qqUriPrefix + code));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_qq, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // The id is captured as final so the deferred callback can switch on it after the feedback
        // finishes.
        final int id = view.getId();
        // Navigation happens only when ClickFeedback calls onFinish; ids without a case do
        // nothing.
        ClickFeedback.perform(view, new ClickCallback() {
            @Override
            public void onFinish() {
                switch (id) {
                    case R.id.iv_back:
                        onBackPressed();
                        break;
                    case R.id.rl_vip:
                        startActivity(new Intent(CustomerActivity.this, SetActivity.class));
                        break;
                    case R.id.rl_yszc:
                        // rl_yszc opens the group key and rl_yhxy opens the single-contact key.
                        // The boolean from openUri is ignored because openUri already showed the
                        // toast on failure.
                        openUri(AdConfig.qqGroupKey);
                        break;
                    case R.id.rl_yhxy:
                        openUri(AdConfig.qqKey);
                        break;
                    case R.id.rl_user_info_share_sdks:
                        startActivity(new Intent(CustomerActivity.this, ComplainActivity.class));
                        break;

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        // Backgrounds and icons come from asset files through AssetImageLoader, not from drawable
        // resources.
        findViewById(R.id.iv_mine).setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/mine2.ccp"));
        findViewById(R.id.rl_vip).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_root).setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        // The sound pool and id map are fetched once here and captured by the switch listener
        // below.
        app = (PeotryApp) getApplication();
        SoundPool soundPool = app.getSoundPool();
        Map<String, Integer> soundIds = app.getSoundIds();
        findViewById(R.id.rl_yszc).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_qq_group)).setImageBitmap(AssetImageLoader.loadBitmap(this, "images/background/qq_group.pcs"));
        ((ImageView) findViewById(R.id.iv_qq_group_detail)).setImageBitmap(AssetImageLoader.loadBitmap(this, "images/background/enter.gmr"));
        findViewById(R.id.rl_yhxy).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_qq)).setImageBitmap(AssetImageLoader.loadBitmap(this, "images/background/qq_offical_item.pcs"));
        findViewById(R.id.rl_user_info_list).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_email)).setImageBitmap(AssetImageLoader.loadBitmap(this, "images/background/email.ccp"));
        findViewById(R.id.rl_user_info_share_sdks).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_complain)).setImageBitmap(AssetImageLoader.loadBitmap(this, "images/background/complain.cgn"));
        ((ImageView) findViewById(R.id.iv_complain_detail)).setImageBitmap(AssetImageLoader.loadBitmap(this, "images/background/enter.gmr"));


        TextView explanation = findViewById(R.id.tv_explanation);
        explanation.setText("有以下任意问题都可联系我们客服咨询:\n1、VIP会员权益、功能如何使用等;\n2、功能内容需求、投诉建议等;\nPS: 您的信息我们不一定能实时回复，但我们客服会在3个工作日内响应您的咨询。");
        switchButton = findViewById(R.id.switch_button);
        // In this class the listener is the only place that writes MUSIC_ON; onResume copies the
        // stored value back into the switch.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The value is saved first and then read back, so the branch follows the stored
                // preference. A stream id of 0 means no music stream has started yet. Turning on
                // with id 0 plays BGSONG_RAW at full volume with loop -1, which SoundPool repeats
                // endlessly, and stores the new stream id in PeotryApp. Otherwise the existing
                // stream is paused or resumed.
                SettingsStore.putBoolean(CustomerActivity.this, "MUSIC_ON", isChecked);
                if (!SettingsStore.getBoolean(CustomerActivity.this, "MUSIC_ON")) {
                    if (app.getMusicStreamId() != 0) {
                        soundPool.pause(app.getMusicStreamId());
                    }
                } else if (app.getMusicStreamId() != 0) {
                    soundPool.resume(app.getMusicStreamId());
                } else {
                    app.setMusicStreamId(soundPool.play(soundIds.get("BGSONG_RAW"), 1.0f, 1.0f, 0, -1, 1.0f));
                }
            }
        });

        // Ads are set up only when a TT banner code id is configured. Without one, bannerContainer
        // and adNative stay null and the cleanup in onDestroy skips them.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = this.findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both ad paths are released: first the TT express ad if one loaded, then the container
        // and any GDT fallback through clearBanner.
        if (expressAd != null) {
            expressAd.destroy();
        }
        clearBanner();
    }


    @Override
    protected void onResume() {
        // Reading the stored value on every resume picks up changes made while this screen was in
        // the background.
        super.onResume();
        // 将SwitchButton的状态设置为SettingsStore中保存的值
        switchButton.setChecked(SettingsStore.getBoolean(this, "MUSIC_ON"));
    }
}
