/*
 * Shows a list of poems read through StuPoemProviderClient, with a banner ad at the bottom when a
 * TT banner code id is configured. onCreate starts LoadPoemsTask on a new thread. The task posts
 * message -1 to show a progress dialog, makes sure the poem database has been copied into place,
 * queries it, and posts message 0 with the list. The Handler turns that list into a
 * PoetryListAdapter on the main thread. The banner first requests a TT express ad and, only if
 * that request errors, falls back to a GDT UnifiedBannerView in the same container.
 */
package com.ralrorel.peotry.activity;

import android.app.ProgressDialog;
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
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

import app.ui.adapter.PoetryListAdapter;
import callback.ClickCallback;
import callback.ItemActionCallback;
import config.AdConfig;
import ad.AdManager;
import app.dao.StuPoemProviderClient;
import util.ActivityHelper;
import util.AssetCopier;
import util.AssetImageLoader;
import util.ClickFeedback;
import util.SettingsStore;

public class PeotryBaseListActivity extends AppCompatActivity {
    /**
     * Created on demand by message -1; message 0 and onDestroy dismiss it and set it back to null.
     */
    private ProgressDialog progressDialog;
    private boolean downloadStarted;
    private Handler handler;
    private StuPoemProviderClient poemClient;
    private RecyclerView recyclerView;
    private long bannerLoadTime;
    /**
     * Holds whichever banner is shown. It stays null when no TT code id is configured, and in that
     * case none of the banner-loading paths run.
     */
    private ViewGroup bannerContainer;
    private TTNativeExpressAd ttBannerAd;
    private TTAdNative ttAdNative;
    private UnifiedBannerView gdtBannerView;

    public PeotryBaseListActivity() {
        this.downloadStarted = false;
        // The Handler is built in the constructor on the thread creating the activity, which is
        // the main thread. Both messages therefore touch the views and the dialog on that thread,
        // even though LoadPoemsTask sends them from a worker.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 0: {
                        if ((PeotryBaseListActivity.this.progressDialog != null) && (PeotryBaseListActivity.this.progressDialog.isShowing())) {
                            PeotryBaseListActivity.this.progressDialog.dismiss();
                            PeotryBaseListActivity.this.progressDialog = null;
                        }

                        // message.obj is the list built by LoadPoemsTask; every item action calls
                        // ActivityHelper.showVipPrompt and does not pass on the position or values.
                        PoetryListAdapter adapter = new PoetryListAdapter(PeotryBaseListActivity.this, ((List) message.obj), new ItemActionCallback() {
                            @Override
                            public void onItemAction(int position, String... values) {
                                ActivityHelper.showVipPrompt(PeotryBaseListActivity.this);
                            }
                        });
                        PeotryBaseListActivity.this.recyclerView.setAdapter(adapter);
                        break;
                    }
                    case -1: {
                        // The dialog is made once and reused. It is non-cancelable so the user
                        // cannot dismiss it before the list arrives, and the isShowing check keeps
                        // a repeated -1 from calling show twice.
                        if (PeotryBaseListActivity.this.progressDialog == null) {
                            PeotryBaseListActivity.this.progressDialog = new ProgressDialog(PeotryBaseListActivity.this);
                            PeotryBaseListActivity.this.progressDialog.setCancelable(false);
                            PeotryBaseListActivity.this.progressDialog.setIndeterminate(false);
                            PeotryBaseListActivity.this.progressDialog.setMessage(PeotryBaseListActivity.this.getResources().getString(R.string.load_data));
                        }

                        if (!PeotryBaseListActivity.this.progressDialog.isShowing()) {
                            PeotryBaseListActivity.this.progressDialog.show();
                        }

                        break;
                    }
                }
            }
        };
    }

    /**
     * The interaction listener is set before render() is called, so onRenderSuccess can put the
     * rendered view into the container, replacing whatever was there. The dislike callback is
     * always bound; the download listener only for interaction type 4.
     */
    private void bindAdListeners(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                PeotryBaseListActivity.this.bannerContainer.removeAllViews();
                PeotryBaseListActivity.this.bannerContainer.addView(view);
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
                // Goes true on the first active-download report and stays true for the life of the
                // activity.
                if (!PeotryBaseListActivity.this.downloadStarted) {
                    PeotryBaseListActivity.this.downloadStarted = true;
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
     * Checks for a missing container or GDT view, so onDestroy can call it whether or not a banner
     * was ever set up.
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
                // Picking any dislike reason removes the banner for the rest of this screen; no
                // new ad is requested.
                PeotryBaseListActivity.this.bannerContainer.removeAllViews();
            }

            @Override
            public void onShow() {
            }
        });
    }

    /**
     * Returns the cached GDT banner when one exists. Otherwise it builds one with the configured
     * GDT position id, empty listener callbacks and the size from getBannerLayoutParams, and adds
     * it to the container, so the caller only has to call loadAD.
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
     * Keeps a 6.4:1 width-to-height ratio, with the height capped by max_banner_height. For a 1080
     * px wide screen, 1080 / 6.4 = 168.75: a 150 px cap gives 960 by 150, and no cap gives 1080 by
     * 168 after int truncation.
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
        // Same sizing as getBannerLayoutParams, but divided by density because the express view
        // size is given in dp: 168.75 px at density 3 is 56.25 dp high and 360 dp wide.
        float height = Math.min(displayMetrics.widthPixels / 6.4F, maxHeight) / displayMetrics.density;
        // Requests a single ad with deep links allowed; the fixed 640 by 100 image size keeps the
        // same 6.4 ratio.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(6.4F * height, height).setImageAcceptedSize(640, 100).build();
        this.ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Any TT load error clears the container and switches to the GDT banner, which is
                // created on first use.
                PeotryBaseListActivity.this.bannerContainer.removeAllViews();
                PeotryBaseListActivity.this.getGdtBanner().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result leaves the container empty and triggers no fallback.
                // Otherwise only the first ad is used: it rotates every 30000 ms (30 s), listeners
                // are bound before render, and the load time is recorded just before rendering.
                if ((ads != null) && (ads.size() != 0)) {
                    PeotryBaseListActivity.this.ttBannerAd = ads.get(0);
                    PeotryBaseListActivity.this.ttBannerAd.setSlideIntervalTime(30000);
                    PeotryBaseListActivity.this.bindAdListeners(PeotryBaseListActivity.this.ttBannerAd);
                    PeotryBaseListActivity.this.bannerLoadTime = System.currentTimeMillis();
                    PeotryBaseListActivity.this.ttBannerAd.render();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_peotry_list);
        this.findViewById(R.id.ll_root).setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        ((TextView) this.findViewById(R.id.tv_title)).setText(R.string.shici_jingxuan);
        this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back action runs in the feedback's completion callback, so the press effect
                // plays before the screen closes.
                ClickFeedback.perform(view, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        PeotryBaseListActivity.this.onBackPressed();
                    }
                });
            }
        });
        this.poemClient = StuPoemProviderClient.getInstance(this);
        this.recyclerView = this.findViewById(R.id.recyclerView);
        // Vertical, not reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Loading runs off the main thread because it may copy the database file and then query
        // it; results come back through handler.
        new Thread(new LoadPoemsTask()).start();
        // Only a non-empty TT banner code id turns the banner on. Without it the container stays
        // hidden and the list gets a bottom margin in its place.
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
        // The TT ad is destroyed and the dialog dismissed so neither outlives the window. Removing
        // pending messages and nulling handler makes LoadPoemsTask drop any result that arrives
        // after this.
        if (this.ttBannerAd != null) {
            this.ttBannerAd.destroy();
        }

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.destroyBanner();
    }

    private final class LoadPoemsTask implements Runnable {
        @Override
        public void run() {
            // Sent before any disk work, so the progress dialog shows during the copy and the
            // query.
            Handler handler = PeotryBaseListActivity.this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-1);
            }
            // Copy the bundled database once; on a read error copy it again and retry.
            if (!SettingsStore.getBoolean(PeotryBaseListActivity.this, "PEOTRY2")
                    && AssetCopier.copyDatabase(PeotryBaseListActivity.this, "stupm.bek", "stupm.db")) {
                // PEOTRY2 is set only when the copy reports success, so a failed copy is tried
                // again on the next load.
                SettingsStore.putBoolean(PeotryBaseListActivity.this, "PEOTRY2", true);
            }
            List list = new ArrayList<>();
            try {
                list.addAll(PeotryBaseListActivity.this.poemClient.getStuPoems());
            } catch (SQLiteException e) {
                e.printStackTrace();
                // The flag is cleared first and set again only if the forced copy (last argument
                // true) succeeds. The query is then retried once; a second failure is printed and
                // the list stays empty.
                SettingsStore.putBoolean(PeotryBaseListActivity.this, "PEOTRY2", false);
                if (AssetCopier.recopyDatabase(PeotryBaseListActivity.this, "stupm.bek", "stupm.db", true)) {
                    SettingsStore.putBoolean(PeotryBaseListActivity.this, "PEOTRY2", true);
                }
                try {
                    list.addAll(PeotryBaseListActivity.this.poemClient.getStuPoems());
                } catch (Exception retryError) {
                    retryError.printStackTrace();
                }
            }
            // The field is read once into a local because onDestroy may null it on the main thread
            // while this runs; a null handler means the screen is gone and the list is dropped.
            handler = PeotryBaseListActivity.this.handler;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(0, list));
            }
        }
    }
}
