/*
 * Shows one poem with its title, author, text, author background, explanation, translation and
 * appreciation, plays its background music from the app assets, lets the user add or remove it
 * from a collection, and shows a banner ad at the bottom. In mode 0 the intent carries a list of
 * entries and a starting index, and the previous and next buttons walk that list, reloading music
 * and text. In mode 1 a single Poem arrives in the intent and the navigation buttons are hidden.
 * The `primer` Poem is built in onCreate, and again on previous and next, and supplies the type and name used to query, insert
 * and delete in the collection store. An express ad is requested first and, on error, a fallback
 * banner is created in the same container; onDestroy releases both ads and the media player.
 */
package com.ralrorel.peotry.activity;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

import ad.AdManager;

import config.AdConfig;

import app.dao.CollectedPoemLoader;
import app.dao.EncryptedPoemDatabase;
import app.dao.PoemCollectorProviderClient;

import callback.ClickCallback;

import model.Poem;
import model.PoemEntry;

import util.AssetImageLoader;
import util.ClickFeedback;

/**
 * Every clickable view in the layout registers this activity as its listener, so onClick
 * dispatches by view id.
 */
public class PeotryPrimerActivity extends AppCompatActivity implements View.OnClickListener
{
    // 文化诗词背景音乐播放
    private MediaPlayer mediaPlayer;

    // 记录操作标识
    private int mode;
    // 记录当前诗歌在榜中的索引下标
    private int poemIndex;
    // 当前诗歌榜中的所有数据集合
    private List<PoemEntry> poems;
    // 当前所要展示的诗歌对象
    private PoemEntry currentPoem;

    /**
     * Application object, used only to play the click sound at the start of every onClick.
     */
    private PeotryApp app;

    /**
     * Poem whose type and name key every collection lookup: built with type 2 from the opening
     * entry in mode 0, taken directly from the intent in mode 1.
     */
    private Poem primer;

    private TextView nameView;
    private TextView authorView;
    private TextView contentView;
    private TextView authorBackgroundView;
    private TextView explainView;
    private TextView translationView;
    private TextView appreciationView;

    private ImageButton playButton;

    /**
     * Label prefixes read once from string resources; each section view shows its label followed
     * by the poem's text.
     */
    private String authorBackgroundLabel;
    private String explainLabel;
    private String translationLabel;
    private String appreciationLabel;

    /**
     * File name under the assets "music/" folder; it is replaced whenever previous or next changes
     * the poem, and reopened each time play is pressed while not playing.
     */
    private String musicFileName;

    // 我的收藏
    private PoemCollectorProviderClient collectionStore;
    /**
     * Shows one of two star bitmaps: star_0 when the query for primer returns rows, star_1 when it
     * returns none.
     */
    private ImageButton collectButton;

    /**
     * Created only when a non-empty express banner id is configured, and used by loadExpressAd.
     */
    private TTAdNative mTTAdNative;
    /**
     * Fallback banner, created lazily by loadBannerAd and destroyed and cleared by releaseBanner.
     */
    private UnifiedBannerView bannerView;

    /**
     * Looked up only in the configured-ad branch of onCreate, so it stays null when no express
     * banner id is set.
     */
    private ViewGroup bannerContainer;

    /**
     * First ad from a successful express load; destroyed in onDestroy.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Set to the current time just before render is called.
     */
    private long startTime = 0;
    /**
     * Turned true on the first onDownloadActive callback and never set back to false here.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * 设置可自定义广告行为的监听器
     * 注意 广告点击与广告dislike回调都在此处
     */
    private void setAdListeners(TTNativeExpressAd ad)
    {
        // Of these callbacks only onRenderSuccess acts: it puts the rendered view into the banner
        // container.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener()
        {
            /**
             * 广告被点击回调
             */
            @Override
            public void onAdClicked(View view, int type)
            {
            }

            /**
             * 广告展示回调
             */
            @Override
            public void onAdShow(View view, int type)
            {
            }

            /**
             * 广告渲染失败回调
             */
            @Override
            public void onRenderFail(View view, String message, int code)
            {
            }

            /**
             * 广告渲染成功回调，将广告view放入容器
             */
            @Override
            public void onRenderSuccess(View view, float width, float height)
            {
                // Clearing first keeps the container to a single child, so repeated renders never
                // stack ad views.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        // The dislike callback is bound for every ad; the download listener below is bound only
        // for download-type ads.
        bindDislikeAction(ad);
        // 下载监听设置
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD)
        {
            // Ads of any other interaction type leave here without a download listener.
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener()
        {
            @Override
            public void onIdle()
            {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
            {
                // Only the flag is set on the first active-download report; later reports change
                // nothing.
                if (!mHasShowDownloadActive)
                {
                    mHasShowDownloadActive = true;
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

    /**
     * 设置广告的不喜欢回调，选择后移除广告
     */
    private void bindDislikeAction(TTNativeExpressAd ad)
    {
        // Registered with this activity as the context for the dislike dialog.
        ad.setDislikeCallback(PeotryPrimerActivity.this, new TTAdDislike.DislikeInteractionCallback()
        {
            @Override
            public void onShow()
            {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce)
            {
                // Removing the views hides the ad; the ad object itself is destroyed only in
                // onDestroy.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel()
            {
            }
        });
    }

    /**
     * 释放bannerAd
     */
    private void releaseBanner()
    {
        // Needs the null check because bannerContainer is assigned only when an express banner id
        // is configured.
        if (bannerContainer != null)
        {
            bannerContainer.removeAllViews();
        }
        // Destroying and nulling the banner lets a later loadBannerAd build a fresh one.
        if (bannerView != null)
        {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * 创建banner ad视图并放入容器
     *
     * @return banner视图
     */
    private UnifiedBannerView loadBannerAd()
    {
        String posId = AdConfig.gdtBannerPosId;
        // Returns the existing banner, so repeated express load errors reuse one view and the
        // caller just calls loadAD on it again.
        if (bannerView != null)
        {
            return bannerView;
        }
        // All listener callbacks are empty, so load results for this banner are not observed here.
        this.bannerView = new UnifiedBannerView(this, posId, new UnifiedBannerADListener()
        {

            @Override
            public void onNoAD(AdError error)
            {
            }

            @Override
            public void onADReceive()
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
            public void onADLeftApplication()
            {
            }
        });
        // Added with the size from createBannerLayoutParams before the caller starts loading.
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    /**
     * Height is screen width divided by 6.4, capped at max_banner_height, and width is 6.4 times
     * that height; for a 1080 px screen and a 150 px cap, 1080 / 6.4 = 168.75 becomes 150, giving
     * 960 by 150 px.
     */
    private FrameLayout.LayoutParams createBannerLayoutParams()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float adHeight = dm.widthPixels / 6.4f;
        if (adHeight > maxHeight)
        {// 不超过最大广告高度
            adHeight = maxHeight;
        }
        return new FrameLayout.LayoutParams((int) (6.4f * adHeight), (int) adHeight);
    }

    /**
     * Requests one express banner sized like the fallback banner but in dp; for example a 1080 px
     * screen at density 3 with an uncapped height of 168.75 px asks for 360 by 56.25 dp.
     */
    private void loadExpressAd(String codeId)
    {
        // Cleared at the start so nothing from an earlier ad stays visible while the new request
        // is pending.
        bannerContainer.removeAllViews();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float adHeight = dm.widthPixels / 6.4f;
        // Same cap as createBannerLayoutParams, written with Math.min.
        adHeight = Math.min(adHeight, maxHeight);

        // Dividing by density turns the pixel size into dp, the unit setExpressViewAcceptedSize
        // takes.
        float expressViewWidth = 6.4f * (adHeight / dm.density); // PX 2 DP
        float expressViewHeight = adHeight / dm.density;

        // 创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                // 模板广告期望的大小,单位dp（宽，高）
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                // 广告图片期望的大小
                .setImageAcceptedSize(640, 100)
                .build();

        // 请求广告，失败时改用banner广告
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener()
        {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)
            {
                // 加载成功
                if (ads == null || ads.size() == 0)
                {
                    return;
                }
                // Only the first ad is used, matching the request count of one.
                mTTAd = ads.get(0);
                // Sets a 30 000 ms (30 second) slide interval on the ad.
                mTTAd.setSlideIntervalTime(30 * 1000);

                // Listeners are attached before render so onRenderSuccess can put the view into
                // the container.
                setAdListeners(mTTAd);
                startTime = System.currentTimeMillis();
                // 调用render开始渲染广告
                mTTAd.render();
            }

            @Override
            public void onError(int code, String message)
            {
                // On any load error the container is emptied and the fallback banner takes its
                // place.
                bannerContainer.removeAllViews();
                // loadBannerAd adds the banner view to the container before loadAD starts fetching
                // content.
                loadBannerAd().loadAD();
            }
        });
    }

    /**
     * The order matters: the media player and its listeners exist before the music is prepared,
     * primer is filled before the collection query uses its name, and the ad branch runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peotry_primer);

        ImageView backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        app = (PeotryApp) getApplication();

        RelativeLayout rlRoot = findViewById(R.id.rl_root);

        // Background image is read from an asset through AssetImageLoader rather than from
        // resources.
        Drawable drawable = AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek");
        rlRoot.setBackgroundDrawable(drawable);

        // 诗歌对应背景音乐
        mediaPlayer = new MediaPlayer();
        // The stream type is set before any data source is given to the player.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback starts only from this callback, when preparation completes, so each prepare in
        // onCreate, play, previous and next ends with music playing and the pause icon shown.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.btn_pause);
            }

        });
        // When the track ends the button goes back to the play icon.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                playButton.setImageResource(R.drawable.btn_play);
            }
        });

        // A missing "OPERATOR" extra means mode 0; values other than 0 and 1 take neither branch
        // below.
        mode = getIntent().getIntExtra("OPERATOR", 0);
        if (mode == 0)
        {
            // In mode 0 "GRADE_INDEX" is an int index into the "PEOTRY_PRIMER" list, and it must
            // fall within that list for get to succeed.
            poemIndex = getIntent().getIntExtra("GRADE_INDEX", 0);
            poems = getIntent().getParcelableArrayListExtra("PEOTRY_PRIMER");
            currentPoem = poems.get(poemIndex);
            musicFileName = currentPoem.getMusicFile();

            // Type 2 is the same type the collect button queries, inserts and deletes with.
            primer = new Poem();
            primer.setType(2);
            primer.setMusicFile(musicFileName);
        }
        else if (mode == 1)
        {
            // In mode 1 the same "GRADE_INDEX" key carries a Parcelable Poem instead of an index.
            primer = getIntent().getParcelableExtra("GRADE_INDEX");
            musicFileName = primer.getMusicFile();
        }

        try
        {
            // Reset returns the player to its idle state so a new data source can be set.
            mediaPlayer.reset();
            // The file is opened through the asset manager with its offset and length, because
            // assets live inside the package file.
            AssetFileDescriptor afd = getAssets().openFd("music/" + musicFileName);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
        }
        catch (IOException e)
        {
            // A missing or unreadable music file is only logged, leaving the player unprepared and
            // silent while the screen still works.
            e.printStackTrace();
        }

        nameView = findViewById(R.id.tv_name);
        authorView = findViewById(R.id.tv_author);
        contentView = findViewById(R.id.tv_content);

        // In mode 0 the entry's fields are copied into primer so a later collect stores the full
        // text.
        if (mode == 0)
        {
            nameView.setText(currentPoem.getName());
            authorView.setText(currentPoem.getAuthor());
            contentView.setText(currentPoem.getContent());

            primer.setName(currentPoem.getName());
            primer.setAuthor(currentPoem.getAuthor());
            primer.setContent(currentPoem.getContent());
        }
        else if (mode == 1)
        {
            nameView.setText(primer.getName());
            authorView.setText(primer.getAuthor());
            contentView.setText(primer.getContent());
        }

        // Labels are cached in fields because previous and next rebuild the section texts with
        // them.
        authorBackgroundLabel = getResources().getString(R.string.author_backgound);
        explainLabel = getResources().getString(R.string.explain);
        translationLabel = getResources().getString(R.string.translation);
        appreciationLabel = getResources().getString(R.string.rhesisAppreciation);

        authorBackgroundView = findViewById(R.id.tv_author_backgound);
        explainView = findViewById(R.id.tv_explain);
        translationView = findViewById(R.id.tv_translation);
        appreciationView = findViewById(R.id.tv_rhesisAppreciation);

        if (mode == 0)
        {
            // Each section is label plus text by string concatenation, so a null field would
            // appear as the word null.
            authorBackgroundView.setText(authorBackgroundLabel + currentPoem.getAuthorBackground());
            explainView.setText(explainLabel + currentPoem.getExplain());
            translationView.setText(translationLabel + currentPoem.getTranslation());
            appreciationView.setText(appreciationLabel + currentPoem.getAppreciation());

            primer.setAuthorBackground(currentPoem.getAuthorBackground());
            primer.setExplain(currentPoem.getExplain());
            primer.setTranslation(currentPoem.getTranslation());
            primer.setAppreciation(currentPoem.getAppreciation());
        }
        else if (mode == 1)
        {
            authorBackgroundView.setText(authorBackgroundLabel + primer.getAuthorBackground());
            explainView.setText(explainLabel + primer.getExplain());
            translationView.setText(translationLabel + primer.getTranslation());
            appreciationView.setText(appreciationLabel + primer.getAppreciation());
        }

        ImageButton lastButton = findViewById(R.id.ib_last);
        lastButton.setOnClickListener(this);

        playButton = findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);

        ImageButton nextButton = findViewById(R.id.ib_next);
        nextButton.setOnClickListener(this);

        // Mode 1 has no list to walk, so previous and next are hidden.
        if (mode == 1)
        {
            lastButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        collectionStore = PoemCollectorProviderClient.getInstance(this);
        collectButton = findViewById(R.id.ib_collect);

        // This local list shadows the poems field and holds only the collected rows that match
        // primer.
        List<Poem> poems = new ArrayList<>();
        try
        {
            // Looks up primer by type and name to decide which star to show.
            poems.addAll(collectionStore.queryPoem(primer.getType(), primer.getName()));
        }
        catch (SQLiteException e)
        {
            // When the query throws, the collected poems are read back through
            // CollectedPoemLoader, the database file is deleted, and the rows are rewritten into a
            // new EncryptedPoemDatabase before the query is retried once.
            e.printStackTrace();

            CollectedPoemLoader loader = new CollectedPoemLoader(this);
            List<Poem> savedPoems = loader.loadPoems();

            // 删除之前的数据库文件
            File databaseFile = this.getDatabasePath("poem_collector.db");
            // The file is deleted before the rewrite; if nothing was loaded, the query is not
            // retried and the star shows not collected.
            databaseFile.delete();

            if (savedPoems.size() > 0)
            {
                EncryptedPoemDatabase database = new EncryptedPoemDatabase(this, "poem_collector.db", 1);
                database.insertPoems(savedPoems);

                try
                {
                    // A second failure is only logged, so the list stays empty and the
                    // not-collected star is shown.
                    poems.addAll(collectionStore.queryPoem(primer.getType(), primer.getName()));
                }
                catch (SQLiteException e1)
                {
                    e1.printStackTrace();
                }
            }
        }

        // Any matching row means collected (star_0); an empty list means not collected (star_1).
        if (poems.size() > 0)
        {
            String path = "images/background/star_0.bek";// 在
            Bitmap bitmap = AssetImageLoader.loadBitmap(this, path);
            collectButton.setImageBitmap(bitmap);
        }
        else
        {
            String path = "images/background/star_1.bek";// 不在
            Bitmap bitmap = AssetImageLoader.loadBitmap(this, path);
            collectButton.setImageBitmap(bitmap);
        }
        collectButton.setOnClickListener(this);

        // The express ad path runs only with a configured banner id; otherwise the ad row just
        // gets a bottom margin and no ad is requested.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId))
        {
            bannerContainer = this.findViewById(R.id.bannerContainer);

            bannerContainer.setVisibility(View.VISIBLE);
            // 创建TTAdNative对象
            mTTAdNative = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        }
        else
        {
            LinearLayout layout = this.findViewById(R.id.ll_root_ad);
            RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            laParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        }
    }

    /**
     * Every click first plays the click sound, then runs its action in the onFinish callback of
     * ClickFeedback.perform.
     */
    /**
     * After previous or next, fills primer from the new entry the way onCreate does in mode 0, so
     * collect stores the poem on screen, and shows that poem's star.
     */
    private void showPrimer()
    {
        primer = new Poem();
        primer.setType(2);
        primer.setMusicFile(musicFileName);
        primer.setName(currentPoem.getName());
        primer.setAuthor(currentPoem.getAuthor());
        primer.setContent(currentPoem.getContent());
        primer.setAuthorBackground(currentPoem.getAuthorBackground());
        primer.setExplain(currentPoem.getExplain());
        primer.setTranslation(currentPoem.getTranslation());
        primer.setAppreciation(currentPoem.getAppreciation());
        String path = collectionStore.queryPoem(primer.getType(), primer.getName()).size() > 0
                ? "images/background/star_0.bek" : "images/background/star_1.bek";
        collectButton.setImageBitmap(AssetImageLoader.loadBitmap(this, path));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v)
    {
        app.playSound("CLICK_RAW");

        switch (v.getId())
        {
            case R.id.iv_back:
                ClickFeedback.perform(v, new ClickCallback()
                {
                    @Override
                    public void onFinish()
                    {
                        // Result code 33 is the same one the back key sets in onKeyDown.
                        setResult(33);
                        finish();
                    }
                });
                break;

            case R.id.ib_play:
                ClickFeedback.perform(v, new ClickCallback()
                {
                    @Override
                    public void onFinish()
                    {
                        // Pausing keeps the position, but pressing play again resets and prepares
                        // the file, so playback restarts from the beginning and begins in
                        // onPrepared.
                        if (mediaPlayer != null)
                        {
                            if (mediaPlayer.isPlaying())
                            {
                                mediaPlayer.pause();
                                playButton.setImageResource(R.drawable.btn_play);
                            }
                            else
                            {
                                try
                                {
                                    mediaPlayer.reset();
                                    AssetFileDescriptor afd = getAssets().openFd("music/" + musicFileName);
                                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                    afd.close();
                                    mediaPlayer.prepare();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                break;

            case R.id.ib_last:
                ClickFeedback.perform(v, new ClickCallback()
                {
                    @Override
                    public void onFinish()
                    {
                        // At index 0 a toast is shown and nothing changes.
                        if (poemIndex <= 0)
                        {
                            Toast.makeText(PeotryPrimerActivity.this, R.string.first_peotry, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (mediaPlayer != null)
                        {
                            if (mediaPlayer.isPlaying())
                            {
                                // Stopping only when playing is enough because reset below works
                                // from any state.
                                mediaPlayer.stop();
                            }
                        }
                        // The play icon shows during reloading; onPrepared switches it to pause
                        // once the new track is ready.
                        playButton.setImageResource(R.drawable.btn_play);

                        poemIndex--;
                        // This is the PoemEntry list field from the intent, not the collection
                        // results.
                        currentPoem = poems.get(poemIndex);
                        musicFileName = currentPoem.getMusicFile();
                        try
                        {
                            mediaPlayer.reset();
                            AssetFileDescriptor afd = getAssets().openFd("music/" + musicFileName);
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();
                            mediaPlayer.prepare();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }

                        nameView.setText(currentPoem.getName());
                        authorView.setText(currentPoem.getAuthor());
                        contentView.setText(currentPoem.getContent());
                        authorBackgroundView.setText(authorBackgroundLabel + currentPoem.getAuthorBackground());
                        explainView.setText(explainLabel + currentPoem.getExplain());
                        translationView.setText(translationLabel + currentPoem.getTranslation());
                        appreciationView.setText(appreciationLabel + currentPoem.getAppreciation());
                        showPrimer();
                    }
                });
                break;
            case R.id.ib_next:
                ClickFeedback.perform(v, new ClickCallback()
                {
                    @Override
                    public void onFinish()
                    {
                        // With five entries the last valid index is 4, so the guard stops at
                        // poemIndex 4 with a toast.
                        if (poemIndex >= poems.size() - 1)
                        {
                            Toast.makeText(PeotryPrimerActivity.this, R.string.last_peotry, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (mediaPlayer != null)
                        {
                            if (mediaPlayer.isPlaying())
                            {
                                mediaPlayer.stop();
                            }
                        }
                        playButton.setImageResource(R.drawable.btn_play);

                        poemIndex++;
                        currentPoem = poems.get(poemIndex);
                        musicFileName = currentPoem.getMusicFile();
                        try
                        {
                            mediaPlayer.reset();
                            AssetFileDescriptor afd = getAssets().openFd("music/" + musicFileName);
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();
                            mediaPlayer.prepare();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }

                        nameView.setText(currentPoem.getName());
                        authorView.setText(currentPoem.getAuthor());
                        contentView.setText(currentPoem.getContent());
                        authorBackgroundView.setText(authorBackgroundLabel + currentPoem.getAuthorBackground());
                        explainView.setText(explainLabel + currentPoem.getExplain());
                        translationView.setText(translationLabel + currentPoem.getTranslation());
                        appreciationView.setText(appreciationLabel + currentPoem.getAppreciation());
                        showPrimer();
                    }
                });
                break;
            case R.id.ib_collect:
                ClickFeedback.perform(v, new ClickCallback()
                {

                    @Override
                    public void onFinish()
                    {
                        // Queries with type 2 and primer's name; an empty result inserts primer
                        // and shows star_0, a non-empty one deletes by name and shows star_1.
                        List<Poem> poems = collectionStore.queryPoem(2, primer.getName());
                        if (poems.size() == 0)
                        {
                            if (primer != null)
                            {
                                collectionStore.insertPoem(2, primer);

                                String path = "images/background/star_0.bek";// 在
                                Bitmap bitmap = AssetImageLoader.loadBitmap(PeotryPrimerActivity.this, path);

                                collectButton.setImageBitmap(bitmap);
                                Toast.makeText(PeotryPrimerActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            // Removal uses the same type and name as the query above.
                            collectionStore.deletePoem(2, primer.getName());// 表示从收藏
                            // 的内容中删除
                            String path = "images/background/star_1.bek";// 不在
                            Bitmap bitmap = AssetImageLoader.loadBitmap(PeotryPrimerActivity.this, path);
                            collectButton.setImageBitmap(bitmap);
                            Toast.makeText(PeotryPrimerActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Ads are released first, then the player is stopped if needed, released and nulled.
        super.onDestroy();
        if (mTTAd != null)
        {
            mTTAd.destroy();
        }
        releaseBanner();

        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Nulling the field makes the null checks in the click callbacks skip the player after
            // release.
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key does the same as the back image: result 33, then finish, returning true so
        // the event goes no further.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(33);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
