/*
 * Searches a poem database and shows the matching poems, with a banner ad at the bottom. onCreate
 * starts DbInitTask on a worker thread, which copies or repairs the encrypted database file and
 * then posts message -1 (show a progress dialog) followed by message 1 to uiHandler. Message 1
 * closes the dialog and starts loader 1000. Each edit of the search box restarts that loader with
 * the typed text: onCreateLoader turns the text into a LIKE query against the content provider,
 * and onLoadFinished converts the cursor rows into Poem objects for resultAdapter. The banner
 * first requests an express ad and, if that request reports an error, falls back to a
 * UnifiedBannerView.
 */
package com.ralrorel.peotry.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ralrorel.peotry.R;
import com.ralrorel.peotry.customerview.SearchEditText;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import ad.AdManager;
import config.AdConfig;
import app.dao.EncryptedPoemDatabase;
import app.dao.PoemProviderClient;
import model.Poem;
import app.ui.adapter.AnnotationListAdapter;
import app.ui.adapter.KeywordListAdapter;
import callback.ClickCallback;
import callback.ItemActionCallback;
import util.ActivityHelper;
import util.AssetCopier;
import util.AssetImageLoader;
import util.ClickFeedback;
import util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

public class PeotrySearchActivity2 extends AppCompatActivity implements TextWatcher {
    private PoemProviderClient poemRepository;
    private String searchKeyword;
    private RecyclerView resultRecyclerView;
    /**
     * Stays attached to resultRecyclerView for the life of the screen; onLoadFinished replaces its
     * items and the clear listener empties it.
     */
    private AnnotationListAdapter resultAdapter;
    /**
     * Created lazily by message -1 and set back to null by message 1 and by onDestroy, so a later
     * -1 builds a fresh dialog.
     */
    private ProgressDialog loadingDialog;
    /**
     * Assigned in onCreate; message 1 and every text change go through it.
     */
    private LoaderManager loaderManager;
    /**
     * Stays null when no banner code id is configured; releaseBanner checks for that, and the ad
     * callbacks only run after it has been set.
     */
    private ViewGroup bannerContainer;
    /**
     * Fallback banner, created at most once by createBannerAd and destroyed in releaseBanner.
     */
    private UnifiedBannerView unifiedBanner;


    private TTAdNative adNative;
    /**
     * The ad received in onNativeExpressAdLoad; onDestroy destroys it if one arrived.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Set to true on the first download-progress callback and never reset in this class.
     */
    private boolean downloadActive;

    private long lastAdTime;


    /**
     * Clearing the search box empties the result list through the adapter rather than running the
     * query again.
     */
    private SearchEditText.SearchClearListener clearListener = new SearchEditText.SearchClearListener() {
        @Override
        public void onClear() {
            resultAdapter.clearItems();
        }
    };

    /**
     * Created on the main thread and receives the progress messages from DbInitTask; onDestroy
     * clears its queue and nulls it so late messages are not handled.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message -1 builds the non-cancelable progress dialog once and shows it only if
                // it is not already visible.
                case -1:
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog(PeotrySearchActivity2.this);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setIndeterminate(false);
                        loadingDialog.setMessage(getResources().getString(R.string.load_data));
                    }
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }

                    break;
                case 0:
                    List<Poem> poems = poemRepository.searchPoems(searchKeyword);
                    AnnotationListAdapter poemListAdapter = new AnnotationListAdapter(PeotrySearchActivity2.this, poems, 1, new ItemActionCallback() {
                        @Override
                        public void onItemAction(int actionId, String... params) {
                            ActivityHelper.showVipPrompt(PeotrySearchActivity2.this);

                        }
                    });
                    resultRecyclerView.setAdapter(poemListAdapter);
                    break;
                // Message 1 means the database task has ended. It dismisses the dialog and starts
                // loader 1000 with no arguments; if a text change already created loader 1000
                // through restartLoader, initLoader keeps that loader and its results.
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    /** *
                     *
                     * 初始化加载器
                     *  第一个参数：用户指定的id
                     *  第二个参数：包含了创建加载器时所需的参数
                     *  第三个参数：LoaderManager.LoaderCallbacks接口
                     */
                    loaderManager.initLoader(1000, null, poemLoaderCallbacks);
                    break;
            }
        }
    };

    /**
     * The search box listeners are attached before the database task has finished, so typing can
     * restart the loader early; the result list stays empty until a loader delivers rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_peotry_search);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickFeedback.perform(v,new ClickCallback() {
                    @Override
                    public void onFinish() {
                        onBackPressed();
                    }
                });

            }
        });

       LinearLayout rootLayout= findViewById(R.id.ll_root);
        rootLayout.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));

        SearchEditText searchEditText = findViewById(R.id.search_edittext);
        searchEditText.setClearListener(clearListener);
        searchEditText.addTextChangedListener(this);
        poemRepository = PoemProviderClient.getInstance(this);


        RecyclerView keywordRecyclerView = findViewById(R.id.recyclerView2);
        // Nine fixed keywords from string resources, laid out in three staggered columns; the
        // adapter is also handed the search box.
        keywordRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        List<String> keyWords = new ArrayList<>();
        keyWords.add(getResources().getString(R.string.libai));
        keyWords.add(getResources().getString(R.string.dufu));
        keyWords.add(getResources().getString(R.string.baijuyi));
        keyWords.add(getResources().getString(R.string.liuzongyuan));
        keyWords.add(getResources().getString(R.string.lishangyin));
        keyWords.add(getResources().getString(R.string.xinqiji));
        keyWords.add(getResources().getString(R.string.xianqin));
        keyWords.add(getResources().getString(R.string.nanbeichao));
        keyWords.add(getResources().getString(R.string.mingdai));


        KeywordListAdapter keywordListAdapter = new KeywordListAdapter(this, keyWords, searchEditText);
        keywordRecyclerView.setAdapter(keywordListAdapter);
        resultRecyclerView = findViewById(R.id.recyclerView);

        resultRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts with an empty list; rows arrive only through onLoadFinished.
        resultAdapter = new AnnotationListAdapter(this, new ArrayList<Poem>(), 1, new ItemActionCallback() {
            @Override
            public void onItemAction(int actionId, String... params) {
                ActivityHelper.showVipPrompt(PeotrySearchActivity2.this);

            }
        });
        resultRecyclerView.setAdapter(resultAdapter);
        loaderManager = getSupportLoaderManager();
        // Copying and opening the database runs off the main thread and reports back only through
        // uiHandler messages.
        new Thread(new DbInitTask()).start();

        /** *
         *  公共横幅
         */
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            // The banner area is shown and a banner requested only when an express banner code id
            // is configured.
            bannerContainer = findViewById(R.id.bannerContainer);
            bannerContainer.setVisibility(View.VISIBLE);
            //创建TTAdNative对象,用于调用广告请求接口
            adNative = AdManager.get().createAdNative(this);

            loadExpressAd(AdConfig.ttBannerCodeId);
        }else{
            // Without a banner id no ad is requested and the bottom margin reserved for the ad row
            // is set to zero; the cast requires ll_root_ad to sit inside a RelativeLayout.
            LinearLayout adRootLayout= findViewById(R.id.ll_root_ad);
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) adRootLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
        }

    }

    /**
     * Tears down the express ad, the dialog and the pending handler messages, then the fallback
     * banner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (expressAd != null) {
            expressAd.destroy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            // DbInitTask checks this field for null, so a task still running after destruction
            // sends nothing.
            uiHandler = null;
        }
        releaseBanner();
    }



    /**
     * Every edit, including clearing the box, restarts loader 1000 with the full current text
     * under the key fianlArea, which onCreateLoader reads back; the new query replaces the
     * previous one.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Bundle bundle = new Bundle();
        bundle.putString("fianlArea", s.toString());
        loaderManager.restartLoader(1000, bundle, poemLoaderCallbacks);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /***
     * 查询数据
     */
    private LoaderManager.LoaderCallbacks<Cursor> poemLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Reads the poem table through the content provider rather than opening the database
            // directly.
            Uri uri = Uri.parse("content://com.ralrorel.peotry.provider.peotryannotationprovider/poem");
            String selection;
            // Stays empty when there are no arguments, as on the initLoader call from message 1,
            // so each LIKE compares against an empty pattern.
            String pattern = "";
            // 模糊查询
            if (args != null) {
                pattern = args.getString("fianlArea", null);
                // Non-blank text is wrapped for a substring match, so moon becomes %moon%; empty
                // or whitespace-only text is passed unchanged.
                if (pattern != null && !TextUtils.isEmpty(pattern.trim())) {
                    pattern = '%' + pattern;
                    pattern = pattern + '%';
                }
            }
            // The same pattern fills all five placeholders, so a row matches if any of title,
            // author, dynasty, content or classes contains the text.
            selection = "title like ? or " + "author like ? or " + "dynasty like ? or " + "content like ? or " + "classes like ? ";
            // A null projection returns every column, and a null sort order leaves the row order
            // to the provider.
            return new CursorLoader(PeotrySearchActivity2.this, uri, null, selection, new String[]{pattern, pattern, pattern, pattern, pattern}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor leaves the current list on screen unchanged.
            if (data != null) {
                List<Poem> poemList = new ArrayList<>();
                Poem p = null;
                String preTitle = null;
                // Rewinds before iterating, so the whole cursor is read even if its position was
                // moved earlier.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    int id = data.getInt(data.getColumnIndex("id"));
                    String title = data.getString(data.getColumnIndex("title"));
                    String author = data.getString(data.getColumnIndex("author"));
                    String dynasty = data.getString(data.getColumnIndex("dynasty"));
                    String first_sentence = data.getString(data.getColumnIndex("first_sentence"));
                    String content1 = data.getString(data.getColumnIndex("content"));
                    String translation1 = data.getString(data.getColumnIndex("translation1"));
                    String translation2 = data.getString(data.getColumnIndex("translation2"));
                    String appreciation1 = data.getString(data.getColumnIndex("appreciation1"));
                    String classes = data.getString(data.getColumnIndex("classes"));
                    // preTitle follows the last added row, so a row is skipped when its title
                    // equals the one before it: titles A, A, B, B produce A, B.
                    if (preTitle == null) {
                        p = new Poem(id, title, author, dynasty, first_sentence, content1, translation1, translation2, appreciation1, classes);
                        poemList.add(p);
                        preTitle = title;
                    } else if (!preTitle.equals(title)) {
                        p = new Poem(id, title, author, dynasty, first_sentence, content1, translation1, translation2, appreciation1, classes);
                        poemList.add(p);
                        preTitle = title;
                    }
                }
                // Replaces the adapter's items with the new list and redraws the list.
                resultAdapter.setItems(poemList);
                resultAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };


    /**
     * Attaches the rendering, dislike and download callbacks, which must be in place before
     * onNativeExpressAdLoad calls render().
     */
    private void bindExpressAd(TTNativeExpressAd ad) {

        //设置广告互动监听回调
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
                // A rendered ad replaces whatever the container held, including an earlier ad.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        //设置反馈点击回调
        setAdDislikeListener(ad);
        //App下载类广告需要设置DownloadListener监听下载状态
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!downloadActive) {
                    downloadActive = true;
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
     * 设置广告的不喜欢回调，用户选择后移除广告。
     */
    private void setAdDislikeListener(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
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
     * Returns the existing banner if one was created earlier, so repeated fallbacks reuse one
     * view. Otherwise it creates a banner for the configured position id, adds it to the container
     * with the sized layout params and returns it without loading it.
     */
    private UnifiedBannerView createBannerAd() {
        String posId = AdConfig.gdtBannerPosId;
        if (unifiedBanner != null)
            return unifiedBanner;
        unifiedBanner = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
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
            public void onADLeftApplication() {
            }

            @Override
            public void onADClicked() {
            }
        });
        bannerContainer.addView(unifiedBanner, createBannerLayoutParams());
        return unifiedBanner;
    }

    /**
     * Keeps a 6.4:1 width-to-height ratio capped by max_banner_height. With widthPixels 1080 the
     * height is 168.75 px; if the cap were 150 px, the params would be 960 by 150 px.
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float maxHeight = this.getResources().getDimension(R.dimen.max_banner_height);
        float height = Math.min((displayMetrics.widthPixels / 6.4f), maxHeight);
        return new FrameLayout.LayoutParams((int) (height * 6.4f), (int) height);
    }

    /**
     * Each step checks for null, so this also runs when no banner area or fallback banner was ever
     * created.
     */
    private void releaseBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (unifiedBanner != null) {
            unifiedBanner.destroy();
            unifiedBanner = null;
        }
    }

    /***
     *  加载模板横幅广告，失败时改用另一家的横幅广告
     */
    private void loadExpressAd(String codeId) {
        // Removes any previous banner view before requesting a new one.
        bannerContainer.removeAllViews();
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float maxHeight = this.getResources().getDimension(R.dimen.max_banner_height);
        // Uses the same 6.4:1 sizing as createBannerLayoutParams, but converted from pixels to dp
        // by dividing by density. A 1080 px wide screen at density 3 with a large cap gives 56.25
        // dp high and 360 dp wide.
        float expressViewHeight = Math.min(dm.widthPixels / 6.4f, maxHeight) / dm.density;
        float expressViewWidth = expressViewHeight * 6.4f;


        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId) //广告位id
                .setSupportDeepLink(true).setAdCount(1) //请求广告数量为1条
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(640, 100)
                .build();
        //请求横幅模板广告，对请求回调的广告作渲染处理
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // When the request fails, the container is cleared and the fallback banner is
                // created or reused and asked to load.
                bannerContainer.removeAllViews();
                createBannerAd().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result shows nothing and does not trigger the fallback.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                // Rotates every 30 seconds; binding happens before render so that the success
                // callback can place the view in the container.
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                lastAdTime = System.currentTimeMillis();
                //调用render方法进行广告的渲染
                expressAd.render();
            }

        });

    }


    /**
     * Prepares the encrypted database on a worker thread and brackets the work with messages -1
     * and 1 to uiHandler.
     */
    private final class DbInitTask implements Runnable {
        @Override
        public void run() {
            // the activity may already be destroyed, which clears the handler
            Handler handler = uiHandler;
            if (handler != null) {
                handler.sendEmptyMessage(-1);
            }
            // The asset is copied only while the PEOTRY3 flag is false, and the flag is set only
            // after a successful copy, so a failed copy is retried on the next run.
            if (!SettingsStore.getBoolean(PeotrySearchActivity2.this, "PEOTRY3")) {
                boolean result = AssetCopier.copyDatabase(PeotrySearchActivity2.this, "poem.bek", "poem.db");

                if (result) {
                    SettingsStore.putBoolean(PeotrySearchActivity2.this, "PEOTRY3", true);
                }
            }
            try {
                // Opening the file with the password checks that the copied database is usable;
                // the helper is given version 8.
                EncryptedPoemDatabase encDB = new EncryptedPoemDatabase(PeotrySearchActivity2.this, "poem.db", 8);

                encDB.getReadableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);
                encDB.close();
            } catch (SQLiteException e1) {
                // A file that fails to open is replaced: the flag is cleared first, the asset is
                // recopied, and the flag is set again only if that copy succeeds.
                e1.printStackTrace();

                SettingsStore.putBoolean(PeotrySearchActivity2.this, "PEOTRY3", false);
                boolean result = AssetCopier.recopyDatabase(PeotrySearchActivity2.this, "poem.bek", "poem.db", true);
                if (result) {
                    SettingsStore.putBoolean(PeotrySearchActivity2.this, "PEOTRY3", true);
                }
            }

            // Reads the field again after the slow work so that message 1 is skipped if onDestroy
            // ran meanwhile; message 1 is still sent when the copy failed.
            handler = uiHandler;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }
}
