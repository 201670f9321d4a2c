/*
 * Lists all poems from PoemProviderClient in a RecyclerView, with the same two-SDK bottom banner
 * as the single-poem screen. onCreate starts LoadPoemsTask on a new thread. The task posts message
 * -1 to show a loading dialog, copies poem.bek to poem.db through AssetCopier when not yet done,
 * reads the poems and posts message 0 with the list. uiHandler dismisses the dialog and installs
 * an AnnotationListAdapter whose item action always calls ActivityHelper.showVipPrompt.
 * onDestroy drops pending messages and nulls uiHandler, which the task checks before posting its
 * result.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import app.ui.adapter.AnnotationListAdapter;

import model.Poem;

import callback.ClickCallback;
import callback.ItemActionCallback;

import config.AdConfig;

import ad.AdManager;

import app.dao.PoemProviderClient;

import util.ActivityHelper;
import util.AssetCopier;
import util.AssetImageLoader;
import util.ClickFeedback;
import util.SettingsStore;

public class PeotryAnnotationListActivity extends AppCompatActivity
{
    private ProgressDialog loadingDialog;
    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    private long adLoadTime;
    private RecyclerView recyclerView;
    private PoemProviderClient poemClient;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may touch views and the dialog.
     */
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Only -1 and 0 are handled; any other what value is ignored.
            switch (msg.what)
            {
                // loading started
                case -1:
                {
                    // Created lazily and not cancelable, so the user waits until message 0
                    // dismisses it.
                    if (loadingDialog == null)
                    {
                        loadingDialog = new ProgressDialog(PeotryAnnotationListActivity.this);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setIndeterminate(false);
                        loadingDialog.setMessage(PeotryAnnotationListActivity.this.getResources().getString(R.string.load_data));
                    }
                    // The isShowing check stops a repeated -1 from calling show twice.
                    if (!loadingDialog.isShowing())
                    {
                        loadingDialog.show();
                    }
                    break;
                }
                // poems loaded
                case 0:
                {
                    // Nulling the dialog after dismiss means a later -1 builds a fresh one.
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The list built by LoadPoemsTask; it is empty when both reads failed.
                    List<Poem> poems = (List<Poem>) msg.obj;
                    // The callback ignores tag and args, so every item action goes to the same
                    // helper.
                    AnnotationListAdapter adapter = new AnnotationListAdapter(PeotryAnnotationListActivity.this, poems, 0, new ItemActionCallback()
                    {
                        @Override
                        public void onItemAction(int tag, String... args)
                        {
                            ActivityHelper.showVipPrompt(PeotryAnnotationListActivity.this);
                        }
                    });
                    // Each 0 message replaces any earlier adapter.
                    recyclerView.setAdapter(adapter);
                    break;
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_peotry_list);
        LinearLayout ll_root = findViewById(R.id.ll_root);
        ll_root.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        TextView nameView = findViewById(R.id.tv_title);
        nameView.setText(R.string.tangshi_songci);
        ImageView backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClickFeedback.perform(v, new ClickCallback(){
                    @Override
                    public void onFinish()
                    {
                        // Unlike the single-poem screen, no result code is set; the back image
                        // just goes through onBackPressed.
                        onBackPressed();
                    }
                });
            }
        });
        this.poemClient = PoemProviderClient.getInstance(this);
        this.recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The database work stays off the main thread, and its results reach the views only
        // through uiHandler.
        new Thread(new LoadPoemsTask()).start();
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId))
        {
            bannerContainer = this.findViewById(R.id.bannerContainer);
            bannerContainer.setVisibility(View.VISIBLE);
            adNative = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        }
        else
        {
            // Without an express-ad code id, bannerContainer stays null and the list gets a bottom
            // margin of activity_vertical_margin instead.
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) this.recyclerView.getLayoutParams();
            layoutParam.bottomMargin = this.getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Teardown order: express ad, then loading dialog, then pending handler messages, then the
        // banner views.
        if (expressAd != null)
        {
            expressAd.destroy();
        }
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (uiHandler != null)
        {
            // Passing null removes every pending message and callback; nulling the field then
            // tells LoadPoemsTask that the screen is gone.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        clearBannerAd();
    }
    
    /**
     * Runs on its own thread and uses the PEOTRY3 flag in SettingsStore to record whether poem.db
     * has been put in place.
     */
    private final class LoadPoemsTask implements Runnable
    {
        @Override
        public void run()
        {
            // Posted before any disk work, so the dialog is up while the copy and query run.
            // The handler is cleared once the activity is destroyed, so each send reads it into a
            // local and skips a gone screen.
            Handler handler = uiHandler;
            if (handler != null)
            {
                handler.sendEmptyMessage(-1);
            }
            // The copy runs only while PEOTRY3 is false, and the flag is set only when
            // copyDatabase reports success, so a failed copy is tried again on the next load.
            if (!SettingsStore.getBoolean(PeotryAnnotationListActivity.this, "PEOTRY3"))
            {
                boolean rc = AssetCopier.copyDatabase(PeotryAnnotationListActivity.this, "poem.bek", "poem.db");
                if (rc)
                {
                    SettingsStore.putBoolean(PeotryAnnotationListActivity.this, "PEOTRY3", true);
                }
            }
            List<Poem> poems = new ArrayList<Poem>();
            try
            {
                poems.addAll(poemClient.getPoems());
            }
            catch (SQLiteException e)
            {
                e.printStackTrace();
                // The flag is cleared before recopyDatabase, which is called with true, so a
                // failed restore leaves the copy to be tried again next time; a successful restore
                // sets the flag back.
                SettingsStore.putBoolean(PeotryAnnotationListActivity.this, "PEOTRY3", false);
                boolean rc = AssetCopier.recopyDatabase(PeotryAnnotationListActivity.this, "poem.bek", "poem.db", true);
                if (rc)
                {
                    SettingsStore.putBoolean(PeotryAnnotationListActivity.this, "PEOTRY3", true);
                }
                // Last attempt: any exception here is only logged and the list stays empty. The
                // list is still posted, so the dialog closes.
                try
                {
                    poems.addAll(poemClient.getPoems());
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
            handler = uiHandler;
            // With a local copy, the null check and the send act on the same reference.
            if (handler != null)
            {
                handler.sendMessage(handler.obtainMessage(0, poems));
            }
        }
    }
    
    //广点通
    private UnifiedBannerView loadBannerAd()
    {
        String posId = AdConfig.gdtBannerPosId;
        // Reusing the existing banner keeps repeated load errors from adding views; the caller
        // calls loadAD on it again.
        if (bannerView != null)
        {
            return bannerView;
        }
        // All callbacks are empty, so nothing reacts to this banner's outcome.
        bannerView = new UnifiedBannerView(this, posId, new UnifiedBannerADListener()
        {
            
            @Override
            public void onADReceive()
            {
                
            }
            
            @Override
            public void onADLeftApplication()
            {
                
            }
            
            @Override
            public void onADExposure()
            {
                
            }
            
            @Override
            public void onADClosed()
            {
                
            }
            
            @Override
            public void onADClicked()
            {
                
            }
            
            @Override
            public void onNoAD(AdError arg0)
            {
                
            }
        });
        // Sized by createBannerLayoutParams to match the express request's shape.
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }
    
    private FrameLayout.LayoutParams createBannerLayoutParams()
    {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float bannerHeight = this.getResources().getDimension(R.dimen.max_banner_height);
        // The width/6.4 height is capped by max_banner_height, and width follows as height times
        // 6.4. For example, 720 px wide gives 112.5 px; if the cap is larger, the params are 720
        // by 112 after truncation.
        float tempHeight = displayMetrics.widthPixels / 6.4f;
        float actualHeight = Math.min(tempHeight, bannerHeight);
        return new FrameLayout.LayoutParams((int) (actualHeight * 6.4f), (int) actualHeight);
    }
    
    //穿山甲
    private void bindExpressAd(TTNativeExpressAd ad)
    {
        // Bound before render is called, so onRenderSuccess can place the rendered view.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener()
        {
            @Override
            public void onRenderFail(View view, String msg, int code)
            {
                
            }
            
            @Override
            public void onAdClicked(View view, int type)
            {
                
            }
            
            @Override
            public void onAdShow(View view, int type)
            {
                
            }
            
            @Override
            public void onRenderSuccess(View view, float width, float height)
            {
                //返回view的宽高 单位 dp
                bannerContainer.removeAllViews();
                // After removeAllViews, the rendered view is the only child.
                bannerContainer.addView(view);
            }
        });
        //dislike设置
        bindDislikeCallback(ad);
        // Only download-type ads get the download listener; the rest return with the render and
        // dislike callbacks alone.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD)
        {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener()
        {
            @Override
            public void onIdle()
            {
                
            }
            /**
             * 下载中，会调用多次
             */
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
            {
                // Records only that a download became active at least once.
                if (!downloadStarted) {
                    downloadStarted = true;
                }
            }
            
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName)
            {
                
            }
            
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName)
            {
                
            }
            
            @Override
            public void onInstalled(String fileName, String appName)
            {
            }
            
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName)
            {
                
            }
        });
    }
    
    private void bindDislikeCallback(TTNativeExpressAd ad)
    {
        // Any dislike choice empties the container, and no new ad is requested.
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback()
        {
            @Override
            public void onSelected(int position, String value, boolean enforce)
            {
                bannerContainer.removeAllViews();
            }
            
            @Override
            public void onCancel()
            {
                
            }
            
            @Override
            public void onShow()
            {
                
            }
        });
    }
    
    private void clearBannerAd()
    {
        // Null when the ad path was skipped in onCreate.
        if (bannerContainer != null)
        {
            bannerContainer.removeAllViews();
        }
        // close BannerView
        if (bannerView != null)
        {
            bannerView.destroy();
            bannerView = null;
        }
    }
    
    /**
     * Declared after the methods but used by the download listener in bindExpressAd; it is set on
     * the first active-download callback and never reset.
     */
    private boolean downloadStarted = false;

    private void loadExpressAd(String codeId)
    {
        // Emptied first so no earlier banner lingers during the request.
        bannerContainer.removeAllViews();
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float bannerHeight = this.getResources().getDimension(R.dimen.max_banner_height);
        float tempHeight = displayMetrics.widthPixels / 6.4f;
        //单位是dp
        float expectExpressHeight = Math.min(tempHeight, bannerHeight) / displayMetrics.density;
        // The dp size comes from the pixel height divided by density. For example, 720 px at
        // density 2 with no cap gives 112.5 / 2 = 56.25 dp tall and 360 dp wide.
        float expectExpressWidth = expectExpressHeight * 6.4f;
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                //单位dp，请确保是640:100的比例
                .setExpressViewAcceptedSize(expectExpressWidth, expectExpressHeight)
                .setImageAcceptedSize(640, 100)
                .build();
        //加载广告
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener()
        {
            @Override
            public void onError(int code, String message)
            {
                // Any error switches to the unified banner, creating or reusing it, and asks it to
                // load.
                bannerContainer.removeAllViews();
                loadBannerAd().loadAD();
            }
            
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)
            {
                // An empty result leaves the container empty with no fallback.
                if (ads == null || ads.size() == 0)
                {
                    
                    return;
                }
                // Only the first ad is kept; it replaces any earlier expressAd.
                expressAd = ads.get(0);
                // Slide interval of 30,000 ms.
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                // Load time is stamped just before render starts.
                adLoadTime = System.currentTimeMillis();
                expressAd.render();
            }
        });
    }
}
