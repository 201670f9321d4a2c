/*
 * Builds a directory screen for classic texts, plays a click sound on taps and shows a banner ad
 * at the bottom. onCreate fills two lists from asset thumbnails: a one-column list with a single
 * entry and a two-column grid with four entries, each opening its own activity. When an express
 * banner code id is configured, loadExpressBanner requests one express ad; if that request errors,
 * loadBannerView builds a unified banner in the same container. The two banner objects and the
 * container are kept in fields so that onDestroy can remove and destroy them.
 */
package com.ralrorel.peotry.activity.guoxue;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ralrorel.peotry.R;
import com.ralrorel.peotry.activity.PeotryApp;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.adapter.DirectoryAdapter;
import model.DirectoryItem;
import callback.ClickCallback;
import listener.ItemClickListener;
import config.AdConfig;
import ad.AdManager;
import util.AssetImageLoader;
import util.ClickFeedback;

public class TsscGxDirectoryActivity extends AppCompatActivity {

    private PeotryApp app;
    /**
     * Shared with the application object, so a sound id stored here can be used by app.playSound
     * under the same key.
     */
    private Map<String, Integer> soundIds;
    private SoundPool soundPool;
    /**
     * Holds the time at which the last express ad finished loading; it is only written, just
     * before rendering.
     */
    private long lastAdTime;
    /**
     * Fallback banner, created lazily by loadBannerView and cleared by releaseBanner.
     */
    private UnifiedBannerView bannerView;
    private ViewGroup bannerContainer;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    /**
     * Becomes true on the first download-progress callback of a download-type ad and is never
     * reset.
     */
    private boolean downloadStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tssc_gx_directory);

        RelativeLayout relativeLayout = findViewById(R.id.rl_root);
        relativeLayout.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        app = (PeotryApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundIds();
        // Loads the click sound only if no id is stored yet or the stored id is 0, which SoundPool
        // uses for a failed load, so the sound is not loaded again on every visit.
        if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0) {
            soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        }
        // 返回按钮监听
        ImageView backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.playSound("CLICK_RAW");
                // The back navigation runs in the feedback callback, so the click feedback is
                // shown before the activity finishes.
                ClickFeedback.perform(v, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        onBackPressed();
                    }
                });
            }
        });
        // 诗文类别列表
        RecyclerView categoryRecyclerView = findViewById(R.id.recyclerView2);
        // A one-column grid behaves like a plain vertical list.
        GridLayoutManager categoryLayoutManager = new GridLayoutManager(this, 1);
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);
        List<DirectoryItem> categoryItems = new ArrayList<>();
        categoryItems.add(new DirectoryItem(AssetImageLoader.loadThumbnail(this, "images/background/tssc_ysts300.tsc"),getResources().getString(R.string.yousheng_peotry)));
        DirectoryAdapter categoryAdapter = new DirectoryAdapter(this, categoryItems, new ItemClickListener() {
            @Override
            public void onItemClick(String title, int iconResId, int source) {
                // Only source 0 opens a screen; any other value is ignored.
                if(source==0){
                    startActivity(new Intent(TsscGxDirectoryActivity.this, TsscYsPeotryListActivity.class));
                }
            }

            @Override
            public void onAddClick() {

            }

            @Override
            public void onRemoveClick() {

            }
        });
        categoryRecyclerView.setAdapter(categoryAdapter);
        // 诗文书籍目录列表
        RecyclerView bookRecyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager bookLayoutManager = new GridLayoutManager(this, 2);
        bookRecyclerView.setLayoutManager(bookLayoutManager);
        List<DirectoryItem> bookItems = createDirectoryItems();
        DirectoryAdapter bookAdapter = new DirectoryAdapter(this, bookItems, new ItemClickListener() {
            @Override
            public void onItemClick(String title, int iconResId, int source) {
                // Source values 0 to 3 are matched to activities in the same order in which
                // createDirectoryItems adds its four entries; any other value does nothing.
                switch (source) {
                    case 0:
                        startActivity(new Intent(TsscGxDirectoryActivity.this, TsscSzjActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(TsscGxDirectoryActivity.this, TsscQzwActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(TsscGxDirectoryActivity.this, TsscDzgActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(TsscGxDirectoryActivity.this, TsscBjxActivity.class));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAddClick() {

            }

            @Override
            public void onRemoveClick() {

            }
        });
        bookRecyclerView.setAdapter(bookAdapter);
        // 广告栏
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = findViewById(R.id.bannerContainer);
            bannerContainer.setVisibility(View.VISIBLE);

            // 初始化广告
            if (adNative == null) {
                adNative = AdManager.get().createAdNative(this);
            }
            loadExpressBanner(AdConfig.ttBannerCodeId);
        } else {
            RelativeLayout rl = findViewById(R.id.ll_root_ad);
            // With no ad shown, the ad root's bottom margin is removed; the params object is
            // edited in place, before the first layout pass.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rl.getLayoutParams();
            lp.bottomMargin = 0;
        }
    }

    /**
     * Attaches the interaction, dislike and, for download-type ads, download listeners; the ad is
     * drawn only later, when loadExpressBanner calls render.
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
                // Clearing the container first keeps exactly one rendered ad view in it, even when
                // the ad rotates and renders again.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        // The dislike callback is attached before the early return below, so every ad gets it,
        // whichever interaction type it has.
        bindDislike(ad);
        // 下载类广告（交互类型 4）才需要下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName,String appName) {

                // The check keeps the flag's first transition as its only write, even though
                // progress callbacks repeat.
                if (!downloadStarted) {
                    downloadStarted = true;
                }

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onIdle() {
            }
        });
    }

    private void bindDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike reason clears the container, but the ad object itself is only
                // destroyed in onDestroy.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
    }

    /**
     * Safe to call when no banner exists: each field is null-checked, and bannerView is set to
     * null so that a later loadBannerView builds a fresh one.
     */
    private void releaseBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Returns the existing banner if one is already present, so repeated express errors do not add
     * duplicate views to the container.
     */
    private UnifiedBannerView loadBannerView() {
        String posID = AdConfig.gdtBannerPosId;

        if (bannerView != null) {
            return bannerView; // 如果已经有广告对象，直接返回
        }


        // Every listener callback is empty, so load failures and closes of the fallback banner
        // leave the container as it is.
        bannerView = new UnifiedBannerView(this, posID, new UnifiedBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {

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
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }
        });

        // 创建广告布局
        FrameLayout.LayoutParams params = createBannerLayoutParams();
        // 设置广告布局到容器
        bannerContainer.addView(bannerView, params);
        return bannerView;
    }

    /**
     * Width in pixels is the height times 6.4, with the height capped by the max_banner_height
     * dimension. Example: a 1080 px wide screen with a larger cap gives 1080 / 6.4 = 168.75, so
     * the params are 1080 x 168 px after int truncation.
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float bannerMaxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float bannerPxHeight = Math.min(metrics.widthPixels / 6.4f, bannerMaxHeight);
        float bannerPxWidth = bannerPxHeight * 6.4f;
        return new FrameLayout.LayoutParams(
                (int) (bannerPxWidth),
                (int) (bannerPxHeight)
        );
    }

    /**
     * The list order fixes each entry's position in the two-column grid: two rows of two.
     */
    private List<DirectoryItem> createDirectoryItems() {
        List<DirectoryItem> items = new ArrayList<>();
        items.add(new DirectoryItem(AssetImageLoader.loadThumbnail(this, "images/background/tssc_szj300.tsc"),getResources().getString(R.string.sanzijing)));
        items.add(new DirectoryItem(AssetImageLoader.loadThumbnail(this, "images/background/tssc_qzw300.tsc"),getResources().getString(R.string.qianziwen)));
        items.add(new DirectoryItem(AssetImageLoader.loadThumbnail(this, "images/background/tssc_dzg300.tsc"),getResources().getString(R.string.dizigui)));
        items.add(new DirectoryItem(AssetImageLoader.loadThumbnail(this, "images/background/tssc_bjx300.tsc"),getResources().getString(R.string.baijiaxing)));
        return items;
    }

    /**
     * Requests one express banner sized to the same 6.4 to 1 ratio as the fallback, but given in
     * dp rather than pixels.
     */
    private void loadExpressBanner(final String codeId) {
        bannerContainer.removeAllViews();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float bannerMaxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float bannerPxHeight = Math.min(metrics.widthPixels / 6.4f, bannerMaxHeight);
        float density = metrics.density;
        // getDimension and widthPixels are in pixels, so dividing by density yields dp. Example:
        // 168.75 px at density 3 gives 56.25 dp, so the accepted size is 360 x 56.25 dp.
        float bannerDpHeight=bannerPxHeight/density;

        AdSlot adSlot=new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(bannerDpHeight*6.4f,bannerDpHeight)
                .setImageAcceptedSize(640,100)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On error the express attempt is dropped and the unified banner is shown in its
                // place; this is the only path that creates it.
                bannerContainer.removeAllViews();
                loadBannerView().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A successful callback with no ads leaves the container empty and makes no
                // fallback attempt.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd=ads.get(0);
                // The loaded ad rotates its creative every 30 000 ms, which is 30 seconds, and
                // each rotation renders again through onRenderSuccess.
                expressAd.setSlideIntervalTime(30*1000);
                bindExpressAd(expressAd);
                lastAdTime = System.currentTimeMillis();
                // render must follow bindExpressAd so that the listener is in place to receive
                // onRenderSuccess and add the view.
                expressAd.render();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the fallback banner before destroying the express ad; a null check keeps this
        // safe when no express ad ever loaded.
        releaseBanner();
        if (expressAd != null) {
            expressAd.destroy();
        }
    }
}
