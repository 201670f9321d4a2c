/*
 * Shows one poem's full annotation (title, author and dynasty, body, author background,
 * explanation and translation) from a Poem passed in the launching intent, and lets the user
 * toggle it in a local store through a star button. onCreate fills the views and queries
 * PoemCollectorProviderClient to pick the star image. If that query throws a SQLiteException,
 * onCreate rebuilds poem_collector.db from CollectedPoemLoader and queries once more. A bottom
 * banner first tries the express-ad SDK through loadExpressAd, whose onError falls back to the
 * unified banner built by loadBannerAd; both draw into bannerContainer. onDestroy releases the
 * express ad and the unified banner.
 */
package com.ralrorel.peotry.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

import model.Poem;

import callback.ClickCallback;

import config.AdConfig;

import ad.AdManager;

import app.dao.CollectedPoemLoader;
import app.dao.EncryptedPoemDatabase;
import app.dao.PoemCollectorProviderClient;

import util.AssetImageLoader;
import util.ClickFeedback;

public class PeotryAnnotationActivity extends AppCompatActivity
{
    /**
     * Parent for whichever banner is showing; it is only assigned when AdConfig.ttBannerCodeId is
     * non-empty, so any use outside the ad path must allow for null.
     */
    private ViewGroup bannerContainer;
    /**
     * Fallback banner, created lazily by loadBannerAd and reused while non-null; clearBannerAd
     * destroys it and resets it to null.
     */
    private UnifiedBannerView bannerView;
    private TTAdNative adNative;
    /**
     * The single express ad kept from the last successful load; onDestroy destroys it.
     */
    private TTNativeExpressAd expressAd;
    private long adLoadTime;
    /**
     * Set to true by the first onDownloadActive callback and never reset.
     */
    private boolean downloadStarted = false;
    
    /**
     * Package-private so FavoriteButtonListener can call playSound on it.
     */
    PeotryApp app;
    private TextView contentView;
    private TextView nameView;
    private TextView authorView;
    private TextView authorBackgroundView;
    private TextView explainView;
    private TextView translationView;
    /**
     * Package-private, like favoriteButton, because FavoriteToggleCallback reads the poem name and
     * swaps the star image through this activity.
     */
    Poem poem;
    ImageButton favoriteButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peotry_annotation);
        this.app = ((PeotryApp) getApplication());
        RelativeLayout rl_root = this.findViewById(R.id.rl_root);
        rl_root.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        ImageView backView = this.findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The finish is deferred to the feedback callback, and result code 17 is the same
                // code onKeyDown sets for the hardware back key.
                ClickFeedback.perform(v, new ClickCallback(){
                    @Override
                    public void onFinish()
                    {
                        setResult(17);
                        finish();
                    }
                });
            }
        });
        // The GRADE_INDEX extra must hold a Parcelable Poem, because poem is dereferenced right
        // away with no null check.
        this.poem = this.getIntent().getParcelableExtra("GRADE_INDEX");
        nameView = findViewById(R.id.tv_name);
        nameView.setText(poem.getName());
        authorView = findViewById(R.id.tv_author);
        // Author and dynasty share one line, separated by four spaces.
        authorView.setText(poem.getAuthor() + "    " + poem.getDynasty());
        contentView = findViewById(R.id.tv_content);
        String rawContent = poem.getContent();
        // An absent or empty body falls back to the xing_lu_nan_qi_er string resource.
        if (rawContent == null || TextUtils.isEmpty(rawContent))
        {
            contentView.setText(R.string.xing_lu_nan_qi_er);
        }
        else{
            // The stored text may hold the two characters backslash and n instead of a real
            // newline, so both forms are unified before splitting. For example, a backslash-n pair
            // between a and b yields the lines a and b, shown as a, newline, b, newline, because
            // every line gets a trailing newline.
            String[] contents = rawContent.replace("\\n", "\n").split("\n");
            StringBuffer tempcontent = new StringBuffer();
            for(String content : contents){
                tempcontent.append(content).append("\n");
            }
            contentView.setText(tempcontent.toString());
        }
        authorBackgroundView = findViewById(R.id.tv_author_backgound);
        authorBackgroundView.setText(poem.getAuthorBackground());
        explainView = findViewById(R.id.tv_explain);
        explainView.setText(poem.getExplanation());
        translationView = findViewById(R.id.tv_translation);
        translationView.setText(poem.getTranslation());
        // The same client instance goes to FavoriteButtonListener, so this first lookup and later
        // toggles use one store.
        final PoemCollectorProviderClient collectorClient = PoemCollectorProviderClient.getInstance(this);
        favoriteButton = findViewById(R.id.ib_play);
        List<Poem> storedPoems = new ArrayList<Poem>();
        try
        {
            // A non-empty result from queryPoem(1, name) counts as stored; only the size of the
            // list is used below.
            storedPoems.addAll(collectorClient.queryPoem(1, poem.getName()));
        }
        catch (SQLiteException e)
        {
            // Recovery path: reload poems through CollectedPoemLoader, delete the
            // poem_collector.db file, then rebuild the file only if that load returned something.
            e.printStackTrace();
            CollectedPoemLoader loader = new CollectedPoemLoader(this);
            List<Poem> loadedPoems = loader.loadPoems();
            File dbFile = this.getDatabasePath("poem_collector.db");
            dbFile.delete();
            // When nothing was loaded, the file stays deleted and the query is not retried, so
            // storedPoems stays empty and the star shows the unstored image.
            if (loadedPoems.size() > 0)
            {
                // Recreates the file under the same name with version 1 and inserts the loaded
                // poems before the single retry below.
                EncryptedPoemDatabase dbHelper = new EncryptedPoemDatabase(this, "poem_collector.db", 1);
                dbHelper.insertPoems(loadedPoems);
                try
                {
                    storedPoems.addAll(collectorClient.queryPoem(1, poem.getName()));
                }
                catch (SQLiteException e2)
                {
                    // A second failure is only logged, and storedPoems stays empty.
                    e2.printStackTrace();
                }
            }
        }
        // star_0 marks a stored poem and star_1 an unstored one; FavoriteToggleCallback uses the
        // same pairing when it toggles.
        if (storedPoems.size() > 0)
        {
            favoriteButton.setImageBitmap(AssetImageLoader.loadBitmap(this, "images/background/star_0.bek"));
        }
        else{
            favoriteButton.setImageBitmap(AssetImageLoader.loadBitmap(this, "images/background/star_1.bek"));
        }
        favoriteButton.setOnClickListener(new FavoriteButtonListener(this, collectorClient));
        // An empty express-ad code id skips ads entirely: bannerContainer stays null and
        // ll_root_ad gets a bottom margin of activity_vertical_margin instead.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId))
        {
            bannerContainer = this.findViewById(R.id.bannerContainer);
            bannerContainer.setVisibility(View.VISIBLE);
            adNative = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        }
        else{
            LinearLayout ll_root_ad = this.findViewById(R.id.ll_root_ad);
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)ll_root_ad.getLayoutParams();
            layoutParam.bottomMargin = this.getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        }
    }
    
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The express ad is destroyed first. clearBannerAd then empties the container and destroys
        // the fallback banner, null-checking bannerContainer for the no-ad case.
        if (expressAd != null)
        {
            expressAd.destroy();
        }
        clearBannerAd();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key behaves like the back image (result 17, then finish) and consumes the
        // event; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setResult(17);
            finish();
            return true;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }
    
    //广点通
    private UnifiedBannerView loadBannerAd()
    {
        String posId = AdConfig.gdtBannerPosId;
        // Returning the existing banner keeps repeated express-ad errors from stacking views; the
        // caller calls loadAD on it again.
        if (bannerView != null)
        {
            return bannerView;
        }
        // Every listener callback is empty, so the banner's own load outcome never changes the
        // layout.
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
        // Sized by createBannerLayoutParams, so it keeps the same 6.4:1 shape as the express-ad
        // request.
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }
    
    private FrameLayout.LayoutParams createBannerLayoutParams()
    {
        // Height is the smaller of screen width divided by 6.4 and max_banner_height, and width is
        // that height times 6.4, so the banner never exceeds the screen width. For example, 1080
        // px gives 168.75 px; if max_banner_height were 150 px, the result would be 960 by 150
        // after truncation to int.
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float bannerHeight = this.getResources().getDimension(R.dimen.max_banner_height);
        float tempHeight = displayMetrics.widthPixels / 6.4f;
        float actualHeight = Math.min(tempHeight, bannerHeight);
        return new FrameLayout.LayoutParams((int) (actualHeight * 6.4f), (int) actualHeight);
    }
    
    //穿山甲
    private void bindExpressAd(TTNativeExpressAd ad)
    {
        // These listeners are attached before render is called in onNativeExpressAdLoad, so
        // onRenderSuccess is in place to put the rendered view into bannerContainer.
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
                // Because it follows removeAllViews, the container holds only this rendered view.
                bannerContainer.addView(view);
            }
        });
        //dislike设置
        bindDislikeCallback(ad);
        // The download listener is set only for download-type ads; other ads leave here with just
        // the render and dislike callbacks bound.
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
                // The flag records only that a download became active at least once.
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
        // Any dislike choice empties bannerContainer, and nothing loads another ad afterwards.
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
            
            @Override public void onShow()
            {
                
            }
        });
    }
    
    private void clearBannerAd()
    {
        // Null when ads were never set up.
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
    
    private void loadExpressAd(String codeId)
    {
        // Cleared first so nothing from an earlier banner stays visible while the request is
        // pending.
        bannerContainer.removeAllViews();
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float bannerHeight = this.getResources().getDimension(R.dimen.max_banner_height);
        float tempHeight = displayMetrics.widthPixels / 6.4f;
        //单位是dp
        float expectExpressHeight = Math.min(tempHeight, bannerHeight) / displayMetrics.density;
        // The dp height is the pixel height from the same min rule divided by density. For
        // example, 1080 px at density 3 with the cap not reached gives 168.75 / 3 = 56.25 dp tall
        // and 360 dp wide.
        float expectExpressWidth = expectExpressHeight * 6.4f;
        // Requests one ad with deep links allowed; the 640 by 100 image size matches the 6.4
        // ratio.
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
                // On any load error the container is emptied, and the unified banner is created or
                // reused and told to load.
                bannerContainer.removeAllViews();
                loadBannerAd().loadAD();
            }
            
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)
            {
                // An empty result leaves the container empty and tries no fallback.
                if (ads == null || ads.size() == 0)
                {
                    
                    return;
                }
                // Only the first ad is kept, replacing any earlier value of expressAd.
                expressAd = ads.get(0);
                // Slide interval of 30 * 1000 = 30,000 ms.
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                // Load time is stamped just before render starts.
                adLoadTime = System.currentTimeMillis();
                expressAd.render();
            }
        });
    }
}
