/*
 * Shows the lessons of a verse text one at a time, with audio for each lesson, a list to jump
 * between lessons and a banner ad at the bottom. onCreate wires the views and the shared
 * MediaPlayer, then starts LessonLoadTask on a worker thread. That task fills `lessons` and posts
 * message 0 to `handler`, which builds the list adapter and binds lesson 0. From then on
 * `currentIndex` is the shared state: bindLesson, prepareAudio and the adapter's highlight all
 * read it. selectLesson and the completion listener change it, gated on remaining VIP days. The
 * banner code alternates between two ad SDKs when one fails to deliver.
 */
package com.ralrorel.peotry.activity.guoxue;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteException;

import ad.AdManager;
import callback.ClickCallback;
import config.AdConfig;
import app.dao.SzjLessonDao;
import model.AnnotatedLesson;

import util.ActivityHelper;
import util.AssetImageLoader;
import util.ClickFeedback;
import util.SettingsStore;
import util.AssetCopier;

/**
 * The activity handles clicks on the main play button itself; every other control gets its own
 * lambda or anonymous listener in onCreate.
 */
public class TsscSzjActivity extends AppCompatActivity implements View.OnClickListener {
    private SzjLessonDao lessonDao;
    private RecyclerView recyclerView;
    private ProgressDialog loadingDialog;
    private PeotryApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;
    private TextView descView;
    private TextView qidiView;
    /**
     * Null until LessonLoadTask creates it on the worker thread; methods reachable before loading
     * finishes check it for null or empty first.
     */
    List<AnnotatedLesson> lessons;
    private TextView lessonLabel;
    private LinearLayout verseLayout;
    private View directoryView;
    /**
     * Zero-based position in `lessons` of the lesson on screen, the one highlighted in the list
     * and the one loaded into `player`.
     */
    private int currentIndex;
    /**
     * `autoNext` comes from the "szj_auto_next" preference and makes a finished track advance to
     * the next lesson; `playing` mirrors the player state for the button and list icons.
     */
    private boolean autoNext, playing;
    /**
     * One player reused for every lesson through reset in prepareAudio; released and nulled in
     * onDestroy.
     */
    private MediaPlayer player;
    private ImageButton playButton;
    LessonAdapter adapter;
    private UnifiedBannerView bannerView;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    /**
     * Wall-clock millis at which the last express banner was received.
     */
    private long lastAdTime;
    /**
     * Looked up only when a banner id is configured in onCreate; the banner methods below use it
     * without a null check.
     */
    private ViewGroup bannerContainer;

    /**
     * Created while the activity is constructed on the main thread, so its messages run there; the
     * worker thread uses it to touch views. Message -1 means loading started, 0 means loading
     * finished.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The dialog is created lazily and reused, and it is not cancelable, so the user
                // cannot act on an empty screen while the database loads.
                case -1:
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog(TsscSzjActivity.this);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setIndeterminate(false);
                        loadingDialog.setMessage(getResources().getString(R.string.load_data));
                    }
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                // Dismissing and nulling the dialog lets a later -1 build a fresh one.
                case 0:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The adapter is only built here, after `lessons` exists, because getItemCount
                    // dereferences the list.
                    adapter = new LessonAdapter();
                    recyclerView.setAdapter(adapter);

                    currentIndex = 0;
                    // A failed query leaves the list empty; bindLesson would throw on get(0), so
                    // nothing is bound in that case.
                    if (!lessons.isEmpty()) {
                        bindLesson();
                        prepareAudio();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    private boolean downloadActive = false;

    /**
     * Attaches listeners to a loaded express ad; the rendered view only reaches the screen in
     * onRenderSuccess, which replaces whatever the container held.
     */
    private void bindExpressAd(TTNativeExpressAd ttNativeExpressAd) {
        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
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
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });

        // The dislike callback is attached for every ad type, before the early return below.
        setDislikeListener(ttNativeExpressAd);

        // Download progress listeners matter only for ads whose interaction type is an app
        // download; other ads stop here.
        if (ttNativeExpressAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD)
            return;

        ttNativeExpressAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Set on the first progress callback; nothing in this class sets it back to false.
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
            public void onInstalled(String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }
        });
    }

    /**
     * Picking any dislike reason empties the banner container; no new ad is requested afterwards.
     */
    private void setDislikeListener(TTNativeExpressAd ttNativeExpressAd) {
        ttNativeExpressAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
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
     * `step` is -1 or +1. Example: on lesson 0 with step -1, target is -1 and a toast says this is
     * already the first lesson; otherwise selectLesson applies the VIP gate. The click sound plays
     * even when the list is empty.
     */
    private void navigate(int step) {
        app.playSound("CLICK_RAW");
        if (lessons == null || lessons.isEmpty()) {
            return;
        }

        int target = currentIndex + step;
        if (target < 0 || target >= lessons.size()) {
            String message = target < 0 ? "已经是第一课了！" : "已经是最后一课了！";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        selectLesson(target);
    }

    /**
     * `sizeSp` goes to setTextSize(float), which treats it as sp. `color` must be a hex string
     * Color.parseColor accepts, or it throws IllegalArgumentException. A null typeface with BOLD
     * gives the default bold face.
     */
    private TextView createTextView(String text, int sizeSp, String color, boolean bold) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(Color.parseColor(color));
        textView.setGravity(Gravity.CENTER);
        if (bold) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        return textView;
    }

    /**
     * Clears the container first, then destroys only the unified banner; the express ad is
     * destroyed separately in onDestroy.
     */
    private void releaseBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }

        if (bannerView == null) {
            return;
        }

        bannerView.destroy();
        bannerView = null;
    }

    /**
     * Converts dp to whole pixels with rounding; at density 2.75, dp(12) is 33.
     */
    private int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the existing unified banner if there is one; otherwise builds one, adds it to the
     * container and returns it. The caller must call loadAD.
     */
    private UnifiedBannerView createBannerView() {
        String posId = AdConfig.gdtBannerPosId;
        UnifiedBannerView unifiedBannerView = bannerView;
        if (unifiedBannerView != null) {
            // A failed load may have emptied the container; the kept banner goes back in.
            if (unifiedBannerView.getParent() == null) {
                bannerContainer.addView(unifiedBannerView, buildBannerParams());
            }
            return unifiedBannerView;
        }

        unifiedBannerView = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                // With no unified ad available, the express SDK is tried instead. Its onError in
                // turn comes back here, so the two providers alternate on failure.
                bannerContainer.removeAllViews();
                if (adNative == null) {
                    adNative = AdManager.get().createAdNative(TsscSzjActivity.this);
                }

                loadExpressBanner(AdConfig.ttBannerCodeId);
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

        // Stored in the field before being added so releaseBanner can find and destroy it.
        bannerView = unifiedBannerView;

        bannerContainer.addView(bannerView, buildBannerParams());
        return bannerView;
    }

    /**
     * Persists under the same "szj_auto_next" key that onCreate reads at startup.
     */
    private void onAutoNextChanged(CompoundButton buttonView, boolean isChecked) {
        this.autoNext = isChecked;
        SettingsStore.putBoolean(this, "szj_auto_next", autoNext);
    }

    /**
     * Visibility is read before being flipped, so `hidden` means the list is about to be shown. scrollToPosition
     * is called only then, and only once the adapter exists.
     */
    private void toggleDirectory(View view) {
        app.playSound("CLICK_RAW");
        boolean hidden = directoryView.getVisibility() != View.VISIBLE;
        directoryView.setVisibility(hidden ? View.VISIBLE : View.GONE);
        if (hidden && adapter != null) {
            recyclerView.scrollToPosition(currentIndex);
        }
    }

    /**
     * Used by the dismiss area; it only hides the list and plays no sound.
     */
    private void hideDirectory(View view) {
        directoryView.setVisibility(View.GONE);
    }

    private void onPreviousClicked(View view) { navigate(-1); }

    private void onNextClicked(View view) { navigate(1); }

    /**
     * Height is screen width / 6.4, capped at max_banner_height, and width is 6.4 times that
     * height, so the ratio holds after the cap. Example: 1080 px wide with a larger cap gives a
     * height of 168.75, cast to 168, and a width of 1080; with a 150 px cap it gives 960 x 150.
     */
    private FrameLayout.LayoutParams buildBannerParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxBannerHeight = getResources().getDimension(R.dimen.max_banner_height);
        float WIDTH_HEIGHT_RATIO = 6.4f;
        float adHeight = dm.widthPixels / WIDTH_HEIGHT_RATIO;
        float adWidth = WIDTH_HEIGHT_RATIO * Math.min(adHeight, maxBannerHeight);
        int bannerContainerWidth = (int) adWidth;
        int bannerContainerHeight = (int) Math.min(adHeight, maxBannerHeight);
        return new FrameLayout.LayoutParams(bannerContainerWidth, bannerContainerHeight);
    }

    /**
     * Needs `adNative` to be non-null; both callers create it first. An error or an empty result
     * falls back to the unified banner.
     */
    private void loadExpressBanner(String posId) {
        bannerContainer.removeAllViews();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxBannerHeight = getResources().getDimension(R.dimen.max_banner_height);
        float WIDTH_HEIGHT_RATIO = 6.4f;
        float adHeight = dm.widthPixels / WIDTH_HEIGHT_RATIO;
        // Same sizing as buildBannerParams, but converted to dp because the SDK takes dp. Example:
        // 1080 px at density 3 gives 168.75 px, so 56.25 dp high and 360 dp wide.
        float adHeightDp = Math.min(adHeight, maxBannerHeight) / dm.density;

        AdSlot adSlot = new AdSlot.Builder().setCodeId(posId) //广告id
                .setSupportDeepLink(true).setAdCount(1)
                // 宽高单位为dp
                .setExpressViewAcceptedSize(WIDTH_HEIGHT_RATIO * adHeightDp, adHeightDp)
                .setImageAcceptedSize(640, 100).build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();
                createBannerView().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    bannerContainer.removeAllViews();
                    createBannerView().loadAD();
                    return;
                }
                expressAd = ads.get(0);
                // Rotates the express banner every 30000 ms, that is every 30 seconds.
                expressAd.setSlideIntervalTime(30000);
                bindExpressAd(expressAd);
                lastAdTime = System.currentTimeMillis();
                // render is asynchronous; the view is added in onRenderSuccess inside
                // bindExpressAd.
                expressAd.render();
            }

        });
    }

    /**
     * The mp3 is cached in the app files dir under the lesson's audio name, and the asset is
     * copied only on first use. The asset number comes from the index, not the name: index 0
     * copies "szj/szj_1.xyw". The list order must therefore match the asset numbering.
     */
    private void prepareAudio () {
        try {
            String path = getFilesDir().getAbsolutePath() + File.separator + lessons.get(currentIndex).getAudioName() + ".mp3";
            File dest = new File(path);
            if (!dest.exists()) {
                AssetCopier.copyAsset(this, "szj/szj_" + (currentIndex + 1) + ".xyw", lessons.get(currentIndex).getAudioName() + ".mp3");
            }

            // reset puts the player back in its idle state, so setDataSource is legal even while a
            // previous track plays. prepare then runs synchronously. An IOException is only
            // logged.
            player.reset();
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Returns a new drawable on each call, because a drawable set as a background should not be
     * shared between views.
     */
    private GradientDrawable createRoundedBackground(String hex, int radiusDp) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(hex));
        background.setCornerRadius(dp(radiusDp));
        return background;
    }

    /**
     * With 0 or fewer VIP days left, index 13 shows the VIP prompt and leaves currentIndex
     * unchanged. Indices 0 to 12 pass.
     */
    private void selectLesson(int index) {
        // 非会员只能学习前 13 课
        if (SettingsStore.getInt(this, "VIP_LEFT_DAYS", 0) <= 0 &&
                index > 12) {
            ActivityHelper.showVipPrompt(this);
            return;
        }
        // Assigned before refreshLesson because binding and audio loading both read currentIndex.
        currentIndex = index;
        refreshLesson();
        recyclerView.scrollToPosition(currentIndex);
    }

    /**
     * Keeps the main button's icon and content description ("pause"/"play") in step with the
     * player, then calls the adapter's notifyItemChanged with the current index.
     */
    private void updatePlayState(boolean isPlaying) {
        playing = isPlaying;
        playButton.setImageResource(playing ? R.drawable.bjx_pause : R.drawable.bjx_play);
        playButton.setContentDescription(playing ? "暂停" : "播放");
        if (adapter != null) {
            adapter.notifyItemChanged(currentIndex);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row so the highlight moves to the new currentIndex. Then
     * the text is rebuilt and the new track is loaded.
     */
    private void refreshLesson() {
        adapter.notifyDataSetChanged();
        bindLesson();
        prepareAudio();
    }

    /**
     * Does nothing before lessons are loaded or after onDestroy nulls the player; otherwise it
     * toggles between pause and start.
     */
    private void togglePlayback() {
        if (player == null || lessons == null || lessons.isEmpty()) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            updatePlayState(false);
            return;
        }
        player.start();
        updatePlayState(true);
    }

    /**
     * Rebuilds the lesson view from `lessons.get(currentIndex)`. The label becomes, for example,
     * "第 1/20 课" for index 0 of a 20-lesson list; Locale.CHINA fixes the digit formatting.
     */
    private void bindLesson() {
        AnnotatedLesson lesson = lessons.get(currentIndex);
        lessonLabel.setText(String.format(Locale.CHINA, "第 %d/%d 课", currentIndex + 1, lessons.size()));
        descView.setText(lesson.getDescription());
        qidiView.setText(lesson.getQidi());
        findViewById(R.id.szj_description_scroll).scrollTo(0, 0);

        // Rows from the previous lesson are dropped before new ones are added.
        verseLayout.removeAllViews();
        // Whitespace is stripped from the content so each char is one verse character. The
        // annotation is split on whitespace so that token i lines up with character i; "人之初 性本善"
        // becomes six characters matched to the first six tokens.
        String content = lesson.getContent().replaceAll("\\s+", "");
        String[] pinyins = lesson.getAnnotation().trim().split("\\s+");

        // 每行六字，第三字后留间隔
        for (int start = 0; start < content.length(); start = start + 6) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get the 12 dp gap.
            if (start > 0) {
                rowParams.topMargin = dp(12);
            }
            verseLayout.addView(row, rowParams);

            // The last row may be short: 14 characters give rows 0-5, 6-11 and 12-13.
            int end = Math.min(start + 6, content.length());
            for (int i = start; i < end; i++) {
                LinearLayout phrase = new LinearLayout(this);
                phrase.setOrientation(LinearLayout.VERTICAL);
                phrase.setGravity(Gravity.CENTER);
                // Zero width with weight 1 spreads the characters evenly across the row.
                LinearLayout.LayoutParams phraseParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                if (i - start == 2) {
                    phraseParams.rightMargin = dp(8);
                }
                row.addView(phrase, phraseParams);

                // When there are fewer annotation tokens than characters, the extra cells get an
                // empty label instead of throwing.
                TextView pinyinView = createTextView(i < pinyins.length ? pinyins[i] : "", 13, "#DF260D", false);
                phrase.addView(pinyinView);

                TextView text = createTextView(content.substring(i, i + 1), 24, "#262626", true);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.topMargin = dp(4);
                phrase.addView(text, textParams);
            }
        }
    }

    /**
     * The first back press closes the lesson list if it is open; only then does the activity
     * finish.
     */
    @Override
    public void onBackPressed() {
        if (directoryView != null && directoryView.getVisibility() == View.VISIBLE) {
            directoryView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Only the main play button is registered with this listener. Playback toggles after
     * ClickFeedback reports that its effect has finished.
     */
    @Override
    public void onClick(View view) {
        app.playSound("CLICK_RAW");
        ClickFeedback.perform(view, new ClickCallback() {
            @Override
            public void onFinish() {
                if (view.getId() == R.id.ib_play) {
                    togglePlayback();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tssc_szj);

        findViewById(R.id.ll_root).setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        descView = findViewById(R.id.tv_des);
        qidiView = findViewById(R.id.tv_qidi);
        lessonLabel = findViewById(R.id.szj_lesson);
        verseLayout = findViewById(R.id.szj_verse);
        directoryView = findViewById(R.id.szj_directory);
        // Defaults to true, so auto-advance is on until the user turns it off.
        autoNext = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("szj_auto_next", true);
        SwitchCompat autoNextSwitch = findViewById(R.id.szj_auto_next);
        autoNextSwitch.setChecked(autoNext);
		autoNextSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoNextChanged(buttonView, isChecked));
        findViewById(R.id.szj_menu).setOnClickListener(view -> toggleDirectory(view));
        findViewById(R.id.szj_directory_dismiss).setOnClickListener(view -> hideDirectory(view));
        findViewById(R.id.szj_previous).setOnClickListener(view -> onPreviousClicked(view));
        findViewById(R.id.szj_next).setOnClickListener(view -> onNextClicked(view));

        ((TextView)findViewById(R.id.tv_title)).setText(R.string.sanzijing);
        app = (PeotryApp)getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundIds();
        // A missing entry or an id of 0 is treated as not loaded, so the click sound is loaded
        // into the shared SoundPool at most once per app.
        if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0) {
            soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.playSound("CLICK_RAW");
                ClickFeedback.perform(view, new ClickCallback() {
                    @Override
                    public void onFinish() {

                        onBackPressed();
                    }
                });
            }
        });
        // The DAO is used from the worker thread in LessonLoadTask.
        lessonDao = SzjLessonDao.getInstance(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        playButton = findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);
        // The player is created before the load thread starts, because message 0 calls
        // prepareAudio on it.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Each successful prepareAudio leads here, so choosing a lesson starts its audio without a
        // further tap.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                player.start();
                updatePlayState(true);
            }
        });
        // A finished track advances only when auto-next is on. With VIP days left, or at index 12
        // or below, it moves on and wraps at the end: with 20 lessons, index 19 becomes 20, which
        // equals the size and so resets to 0. Otherwise it shows the VIP prompt.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                updatePlayState(false);
                if (!autoNext) {
                    return;
                }
                if (SettingsStore.getInt(TsscSzjActivity.this, "VIP_LEFT_DAYS", 0) > 0 ||
                        (currentIndex + 1) % lessons.size() <= 12) {
                    ++currentIndex;
                    if (currentIndex == lessons.size()) currentIndex = 0;
                    refreshLesson();
                    recyclerView.scrollToPosition(currentIndex);
                } else {
                    ActivityHelper.showVipPrompt(TsscSzjActivity.this);
                }
            }
        });
        // Loading runs off the main thread; LessonLoadTask reports back through `handler`.
        new Thread(new LessonLoadTask()).start();

        // With no express banner id, the container stays hidden and the ad row gets a bottom
        // margin instead.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = findViewById(R.id.bannerContainer);
            bannerContainer.setVisibility(View.VISIBLE);
            if (adNative == null) {
                adNative = AdManager.get().createAdNative(this);
            }
            loadExpressBanner(AdConfig.ttBannerCodeId);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.ll_root_ad).getLayoutParams();
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_banner_margin);
        }
    }

    /**
     * The dialog is dismissed so no window outlives the activity. Pending handler messages are
     * removed, and the player and both banners are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        releaseBanner();
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    /**
     * Runs on the worker thread and reports through `handler`: -1 before any work and 0 after the
     * query, whether it returned or threw SQLiteException.
     */
    private final class LessonLoadTask implements Runnable {

        public void run() {
            // onDestroy nulls the field, so each send reads it into a local and skips a gone screen.
            Handler handler = TsscSzjActivity.this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-1);
            }
            // The "SANZIJING_DB" flag is set only when copyDatabase returns true, so a failed copy
            // is tried again on the next launch.
            if (!SettingsStore.getBoolean(TsscSzjActivity.this, "SANZIJING_DB") &&
                    AssetCopier.copyDatabase(TsscSzjActivity.this, "gx.tsc", "sanzijing.db")) {
                SettingsStore.putBoolean(TsscSzjActivity.this, "SANZIJING_DB", true);
            }
            // addAll appends, so the list is created here only if missing and is never cleared.
            if (null == lessons) {
                lessons = new ArrayList<>();
            }
            try {
                lessons.addAll(lessonDao.getLessons());
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            handler = TsscSzjActivity.this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Reads `lessons`, `currentIndex` and `playing` straight from the activity, so each rebind
     * reflects the current selection and play state.
     */
    private final class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonHolder> {

        @Override
        public int getItemCount() {
            return lessons.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LessonHolder holder, int position) {
            // Only the row at currentIndex gets the orange badge, the tinted background and a
            // visible play icon.
            boolean current = position == currentIndex;
            holder.row.setBackground(createRoundedBackground(current ? "#FFF2E8" : "#FFFFFF", 16));
            holder.numberView.setText(String.valueOf(position + 1));
            holder.numberView.setTextColor(Color.parseColor(current ? "#FFFFFF" : "#8E4625"));
            holder.numberView.setBackground(createRoundedBackground(current ? "#FF6A43" : "#FFF7EC", 20));
            // Only plain spaces are removed here, whereas bindLesson strips all whitespace.
            holder.titleView.setText(lessons.get(position).getContent().replace(" ", ""));
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up on every row.
            holder.playButton.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
            holder.playButton.setImageResource(playing ? R.drawable.bjx_pause : R.drawable.bjx_play);
            holder.playButton.setContentDescription(playing ? "暂停当前课程" : "播放当前课程");
            // Listeners are set on each bind, so the captured `position` matches the row's current
            // data.
            holder.playButton.setOnClickListener(view -> onPlayClicked(view));
            holder.row.setOnClickListener(view -> onItemClicked(position, view));
        }

        private void onPlayClicked(View view) {
            app.playSound("CLICK_RAW");
            togglePlayback();
        }

        private void onItemClicked(int position, View view) {
            app.playSound("CLICK_RAW");
            selectLesson(position);
        }

        /**
         * Builds the row in code: a 40 dp number badge, a title that takes the remaining width and
         * is cut with an ellipsis, and a 48 dp play button.
         */
        @NonNull
        @Override
        public LessonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(TsscSzjActivity.this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(12), dp(12), dp(12));
            RecyclerView.LayoutParams rowParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = dp(4);
            row.setLayoutParams(rowParams);

            TextView numberView = createTextView("", 16, "#8E4625", true);
            row.addView(numberView, new LinearLayout.LayoutParams(dp(40), dp(40)));

            TextView titleView = createTextView("", 13, "#7E5B46", false);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            titleParams.leftMargin = dp(12);
            row.addView(titleView, titleParams);

            ImageButton playButton = new ImageButton(TsscSzjActivity.this);
            playButton.setBackgroundColor(Color.TRANSPARENT);
            playButton.setPadding(dp(4), dp(4), dp(4), dp(4));
            playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(playButton, new LinearLayout.LayoutParams(dp(48), dp(48)));

            return new LessonHolder(row, numberView, titleView, playButton);
        }

        /**
         * Holds the row's child views so binding does not have to look them up again.
         */
        final class LessonHolder extends RecyclerView.ViewHolder {
            final LinearLayout row;
            final TextView numberView;
            final TextView titleView;
            final ImageButton playButton;

            LessonHolder(LinearLayout row, TextView numberView, TextView titleView, ImageButton playButton) {
                super(row);
                this.row = row;
                this.numberView = numberView;
                this.titleView = titleView;
                this.playButton = playButton;
            }
        }
    }
}
