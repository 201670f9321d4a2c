/*
 * Shows the user's collected poems from poem_collector.db through PoemCollectorProviderClient,
 * with an empty-state text when there are none. LoadCollectorTask runs on a new thread from
 * onCreate, and again after a matching activity result. It queries the collection, rebuilds the
 * database if it cannot be read, and posts message 0 with the list. The Handler then sets the
 * empty view and a new AnnotationListAdapter on the main thread. A bottom banner is requested only
 * when a TT banner code id is set, and a TT load error switches the container to a GDT
 * UnifiedBannerView.
 */
package com.ralrorel.peotry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ralrorel.peotry.R;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

import app.ui.adapter.AnnotationListAdapter;
import model.Poem;
import callback.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import app.dao.CollectedPoemLoader;
import app.dao.EncryptedPoemDatabase;
import app.dao.PoemCollectorProviderClient;
import util.AssetImageLoader;
import util.ClickFeedback;

public class PeotryCollectorListActivity extends AppCompatActivity {
    private PoemCollectorProviderClient collectorClient;
    private Handler handler;
    private long bannerLoadTime;
    private boolean downloadStarted;
    private RecyclerView recyclerView;
    private NativeExpressADView nativeExpressAdView;
    private ViewGroup bannerContainer;
    private TTNativeExpressAd ttBannerAd;
    /**
     * The tv text view, shown only when the loaded list is empty.
     */
    private TextView emptyView;
    private TTAdNative ttAdNative;
    private UnifiedBannerView gdtBannerView;

    public PeotryCollectorListActivity() {
        this.downloadStarted = false;
        // Built on the main thread along with the activity, so message 0 updates the views there
        // even though LoadCollectorTask sends it from a worker thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == 0) {
                    List poems = ((List) message.obj);
                    // An empty list shows the text where the rows would be. Each message installs a
                    // fresh adapter, so a reload after an activity result redraws the whole list.
                    if (poems.size() > 0) {
                        PeotryCollectorListActivity.this.emptyView.setVisibility(View.GONE);
                    } else {
                        PeotryCollectorListActivity.this.emptyView.setVisibility(View.VISIBLE);
                    }

                    AnnotationListAdapter adapter = new AnnotationListAdapter(PeotryCollectorListActivity.this, poems, 2);
                    PeotryCollectorListActivity.this.recyclerView.setAdapter(adapter);
                }
            }
        };
    }

    /**
     * The render listener, which replaces the container's contents with the rendered view, and the
     * dislike callback are both bound before render() is called. The download listener is added
     * only for interaction type 4 and just sets downloadStarted once.
     */
    private void bindAdListeners(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                PeotryCollectorListActivity.this.bannerContainer.removeAllViews();
                PeotryCollectorListActivity.this.bannerContainer.addView(view);
            }

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
            }
        });
        this.bindDislike(ad);
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
                if (!PeotryCollectorListActivity.this.downloadStarted) {
                    PeotryCollectorListActivity.this.downloadStarted = true;
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * Checks for a null container or GDT view, so onDestroy can call it even when no banner was
     * ever set up.
     */
    private void destroyBanner() {
        if (this.bannerContainer != null) {
            this.bannerContainer.removeAllViews();
        }

        if (this.gdtBannerView != null) {
            this.gdtBannerView.destroy();
            this.gdtBannerView = null;
        }
    }

    private void bindDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing any dislike reason clears the banner; nothing loads another one on this
                // screen.
                PeotryCollectorListActivity.this.bannerContainer.removeAllViews();
            }

            @Override
            public void onShow() {
            }
        });
    }

    /**
     * Creates one GDT banner for the configured position id on first call, sized by
     * getBannerLayoutParams and added to the container, and returns that cached view on later
     * calls. Callers then call loadAD on it.
     */
    private UnifiedBannerView getGdtBanner() {
        String posId = AdConfig.gdtBannerPosId;
        if (this.gdtBannerView != null) {
            return this.gdtBannerView;
        }

        this.gdtBannerView = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
            @Override
            public void onADClicked() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADReceive() {
            }

            @Override
            public void onNoAD(AdError error) {
            }
        });
        this.bannerContainer.addView(this.gdtBannerView, this.getBannerLayoutParams());
        return this.gdtBannerView;
    }

    /**
     * Height is min(widthPixels / 6.4, max_banner_height) and width is 6.4 times that. For
     * example, 720 px gives 112.5, so the banner is 720 by 112 when under the cap.
     */
    private FrameLayout.LayoutParams getBannerLayoutParams() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float maxHeight = this.getResources().getDimension(R.dimen.max_banner_height);
        float height = Math.min(displayMetrics.widthPixels / 6.4F, maxHeight);
        return new FrameLayout.LayoutParams(((int) (6.4F * height)), ((int) height));
    }

    private void loadTtBanner(String codeId) {
        this.bannerContainer.removeAllViews();
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float maxHeight = this.getResources().getDimension(R.dimen.max_banner_height);
        // The same size in dp for the express ad: 112.5 px at density 2 is 56.25 dp high and 360
        // dp wide.
        float height = Math.min(displayMetrics.widthPixels / 6.4F, maxHeight) / displayMetrics.density;
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(6.4F * height, height).setImageAcceptedSize(640, 100).build();
        this.ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Any TT error clears the container and falls back to the GDT banner.
                PeotryCollectorListActivity.this.bannerContainer.removeAllViews();
                PeotryCollectorListActivity.this.getGdtBanner().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result shows nothing. Otherwise the first ad is used, rotating
                // every 30000 ms, with listeners bound before render.
                if ((ads != null) && (ads.size() != 0)) {
                    PeotryCollectorListActivity.this.ttBannerAd = ads.get(0);
                    PeotryCollectorListActivity.this.ttBannerAd.setSlideIntervalTime(30000);
                    PeotryCollectorListActivity.this.bindAdListeners(PeotryCollectorListActivity.this.ttBannerAd);
                    PeotryCollectorListActivity.this.bannerLoadTime = System.currentTimeMillis();
                    PeotryCollectorListActivity.this.ttBannerAd.render();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 16 triggers a reload, and only with result code 17 or 33; each starts
        // a fresh LoadCollectorTask thread. Any other result leaves the list unchanged.
        if (requestCode == 16) {
            if (resultCode == 17) {
                new Thread(new LoadCollectorTask()).start();
            } else if (resultCode == 33) {
                new Thread(new LoadCollectorTask()).start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_peotry_list);
        this.findViewById(R.id.ll_root).setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back press waits for the click feedback to finish before running.
                ClickFeedback.perform(view, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        PeotryCollectorListActivity.this.onBackPressed();
                    }
                });
            }
        });
        ((TextView) this.findViewById(R.id.tv_title)).setText(R.string.collect_peotries);
        this.emptyView = this.findViewById(R.id.tv);
        this.collectorClient = PoemCollectorProviderClient.getInstance(this);
        this.recyclerView = this.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The first load starts at once on a worker thread; the banner setup below does not wait
        // for it.
        new Thread(new LoadCollectorTask()).start();
        // A non-empty TT banner code id shows the banner container; otherwise the list gets a
        // bottom margin instead.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            this.bannerContainer = this.findViewById(R.id.bannerContainer);
            this.bannerContainer.setVisibility(View.VISIBLE);
            this.ttAdNative = AdManager.get().createAdNative(this);
            this.loadTtBanner(AdConfig.ttBannerCodeId);
        } else {
            ((RelativeLayout.LayoutParams) this.recyclerView.getLayoutParams()).bottomMargin = this.getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the ads are released, the handler's pending messages are removed and the field
        // nulled, so a LoadCollectorTask still running drops its result.
        if (this.ttBannerAd != null) {
            this.ttBannerAd.destroy();
        }

        this.destroyBanner();
        if (this.nativeExpressAdView != null) {
            this.nativeExpressAdView.destroy();
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    private final class LoadCollectorTask implements Runnable {
        @Override
        public void run() {
            // Unlike the poem list, this task shows no progress dialog and copies no database
            // before querying.
            List list = new ArrayList<>();
            File databasePath = PeotryCollectorListActivity.this.getDatabasePath("poem_collector.db");
            try {
                list.addAll(PeotryCollectorListActivity.this.collectorClient.getCollectedPoems());
            } catch (SQLiteException e) {
                e.printStackTrace();
                // Unreadable database: delete it and rebuild it from the entries still loadable elsewhere.
                List<Poem> poems = new CollectedPoemLoader(PeotryCollectorListActivity.this).loadPoems();
                // The loader runs before the file is deleted. EncryptedPoemDatabase recreates
                // poem_collector.db at version 1 with the recovered poems, but only when at least
                // one was found. With none, the file is not recreated here and the empty view
                // shows.
                databasePath.delete();
                if (poems.size() > 0) {
                    list.addAll(poems);
                    new EncryptedPoemDatabase(PeotryCollectorListActivity.this, "poem_collector.db", 1).insertPoems(poems);
                }
            }
            // Read once into a local because onDestroy may null the field meanwhile; a null
            // handler means the list is dropped.
            Handler handler = PeotryCollectorListActivity.this.handler;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(0, list));
            }
        }
    }
}
