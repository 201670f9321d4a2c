/*
 * Shows one lesson at a time: its verse laid out four characters per row with pinyin above each
 * character, its description, and its audio, plus a scrollable lesson list for jumping between
 * lessons. A background task copies the lesson database on first run and loads every lesson. It
 * then posts to the handler, which binds the list and shows the first lesson. The list, the
 * content panel, the previous/next buttons and automatic advance all share the lessons list,
 * currentIndex and playing. Every lesson change goes through refreshLesson, and a VIP-days setting
 * gates indexes above VIP_LIMIT. A bottom banner tries an express ad first and alternates with a
 * unified banner whenever one of them fails.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import app.dao.BjxLessonDao;
import model.Lesson;
import util.ActivityHelper;
import util.AssetCopier;
import util.AssetImageLoader;
import util.ClickFeedback;
import util.SettingsStore;

/**
 * 百家姓课程页面：展示每课原文、拼音和说明并播放对应音频，可通过目录列表切换课程。
 */
public class TsscBjxActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Preference key for automatic advance. It is read in onCreate with a default of true and
     * written when the switch is toggled.
     */
    private static final String AUTO_NEXT_PREF = "bjx_auto_next";
    private static final String TS_DB = "sanzijing.db";
    private static final String VIP_DAYS = "VIP_LEFT_DAYS";
    /**
     * Highest zero-based lesson index open without VIP days; index 13, the fourteenth lesson, is
     * the first that needs them.
     */
    private static final int VIP_LIMIT = 12;

    private RecyclerView recyclerView;
    private ImageButton playButton;
    private ProgressDialog loadingDialog;
    private PeotryApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;
    private ViewGroup bannerContainer;
    private TTAdNative adLoader;
    private TTNativeExpressAd expressAd;
    private UnifiedBannerView bannerView;
    private long lastAdTime;
    private TextView descriptionView, lessonTitleView;
    private LinearLayout verseLayout;
    private View directoryView;
    private MediaPlayer mediaPlayer;
    private BjxLessonDao lessonDao;
    private boolean downloadStarted = false;
    /**
     * Filled on the worker thread and only read on the main thread after message 0 arrives. It
     * stays null until LoadLessonsTask runs, which is why several methods null-check it.
     */
    List<Lesson> lessons;
    LessonAdapter adapter;
    /**
     * Zero-based position in lessons. It decides the highlighted row, the text shown and which
     * audio file is prepared.
     */
    private int currentIndex;
    /**
     * Mirrors whether the player is running, so rebinding list rows can pick the pause or play
     * icon.
     */
    private boolean playing;
    private boolean autoNext;

    /**
     * Created on the main thread, so its messages run there: -1 shows the loading dialog and 0
     * finishes loading. The worker thread talks to the UI only through these two codes.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // The dialog is created lazily and shown only if not already visible, so repeated
                // -1 messages don't stack dialogs.
                case -1:
                    if(loadingDialog==null){
                        loadingDialog = new ProgressDialog(TsscBjxActivity.this);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setIndeterminate(false);
                        loadingDialog.setMessage(getResources().getString(R.string.load_data));
                    }
                    if(!loadingDialog.isShowing())
                        loadingDialog.show();
                    break;
                // The adapter exists only from here on, which is why updatePlayIcon and
                // toggleDirectory check it for null. With an empty list nothing is shown, so
                // showLessonContent never indexes an empty list.
                case 0:
                    if(loadingDialog!=null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    adapter = new LessonAdapter();
                    recyclerView.setAdapter(adapter);
                    currentIndex = 0;
                    if(!lessons.isEmpty()){
                        showLessonContent();
                        prepareAudio();
                    }
                    break;
            }
        }

    };

    /**
     * Only the main play button is registered here. The click sound plays at once, and the id
     * check runs inside the feedback callback.
     */
    @Override
    public void onClick(View v) {
        app.playSound("CLICK_RAW");
        ClickFeedback.perform(v, new ClickCallback() {
            @Override
            public void onFinish() {
                if (v.getId() == R.id.ib_play) {
                    togglePlayback();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tssc_bjx);

        LinearLayout ll_root = findViewById(R.id.ll_root);
        ll_root.setBackgroundDrawable(AssetImageLoader.loadDrawable(this,"images/background/game_bg.bek"));

        descriptionView = findViewById(R.id.tv_des);
        lessonTitleView = findViewById(R.id.bjx_lesson);
        verseLayout = findViewById(R.id.bjx_verse);
        directoryView = findViewById(R.id.bjx_directory);
        // Automatic advance is on unless the user has turned it off.
        autoNext = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AUTO_NEXT_PREF, true);

        SwitchCompat autoNextSwitch = findViewById(R.id.bjx_auto_next);
        autoNextSwitch.setChecked(autoNext);
        autoNextSwitch.setOnCheckedChangeListener(this::onAutoNextChanged);
        findViewById(R.id.bjx_menu).setOnClickListener(this::toggleDirectory);
        findViewById(R.id.bjx_directory_dismiss).setOnClickListener(this::hideDirectory);
        findViewById(R.id.bjx_previous).setOnClickListener(this::onPreviousClick);
        findViewById(R.id.bjx_next).setOnClickListener(this::onNextClick);

        TextView descriptionTitle = findViewById(R.id.tv_des_title);
        descriptionTitle.setText(R.string.you_lai);
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.baijiaxing);

        app = (PeotryApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundIds();

        // The sound map lives in the application and is shared, so the click sound is loaded only
        // when it is missing or its id is 0. Later calls reuse the stored id.
        if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0) {
            soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        }

        ImageView backBtn = findViewById(R.id.iv_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                app.playSound("CLICK_RAW");
                ClickFeedback.perform(v, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        onBackPressed();
                    }
                });
            }
        });

        lessonDao = BjxLessonDao.getInstance(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        playButton = findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);

        // One player is created for the whole activity. prepareAudio resets and reloads it for
        // each lesson, and onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Once the player reports it is prepared, this starts playback and switches both play
        // icons to pause.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                updatePlayIcon(true);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The icon is reset before any checks, so it shows play even when advance is off
                // or blocked.
                updatePlayIcon(false);
                if (!autoNext) return;
                int left = SettingsStore.getInt(TsscBjxActivity.this, VIP_DAYS, 0);
                // The gate tests the lesson it moves to, after the wrap. Finishing index 12 with
                // no VIP days left shows the prompt and stays on 12.
                if (left <= 0 && (currentIndex + 1) % lessons.size() > VIP_LIMIT) {
                    ActivityHelper.showVipPrompt(TsscBjxActivity.this);
                    return;
                }
                currentIndex++;
                // Automatic advance wraps around. With 5 lessons, finishing index 4 makes it 5,
                // which equals the size, so it becomes 0 and the first lesson follows.
                if (currentIndex == lessons.size()) currentIndex = 0;
                refreshLesson();
                recyclerView.scrollToPosition(currentIndex);
            }
        });
        // Lessons load off the main thread while the ad request starts at the same time.
        // Everything lesson-related waits for handler message 0.
        new Thread(new LoadLessonsTask()).start();
        // With no express ad id, the banner area stays hidden and the content gets a bottom margin
        // instead.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = findViewById(R.id.bannerContainer);
            bannerContainer.setVisibility(View.VISIBLE);
            if (adLoader == null) adLoader = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        } else {
            ((RelativeLayout.LayoutParams)findViewById(R.id.ll_root_ad).getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_banner_margin);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open directory panel, and only leaves the activity when the panel
        // is already hidden.
        if (directoryView != null && directoryView.getVisibility() == View.VISIBLE) {
            directoryView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Asks for a single banner express ad sized to a 6.4:1 strip. The result is placed only after
     * a successful render, and the unified banner is the fallback.
     */
    private void loadExpressAd(String adId){
        bannerContainer.removeAllViews();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        // Height is the smaller of width/6.4 and the max banner height, converted from px to dp. A
        // 1080 px wide screen at density 3 with a larger max gives 168.75 px, so 56.25 dp tall and
        // 360 dp wide.
        float expectExpressHeight = Math.min(dm.widthPixels / 6.4f, maxHeight) / dm.density;
        float expectExpressWidth = 6.4f * expectExpressHeight;

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求一条广告
                .setExpressViewAcceptedSize(expectExpressWidth, expectExpressHeight)//期望模板广告view的size,单位dp
                .setImageAcceptedSize(640,100)
                .build();
        //请求广告
        adLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // On failure the unified banner is tried. Its own no-ad callback calls this method
            // again, so the two sources alternate until one fills.
            @Override
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();
                createBannerView().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if(ads == null || ads.size() == 0){
                    bannerContainer.removeAllViews();
                    createBannerView().loadAD();
                    return;
                }
                // Only the first ad is used. render() leads to onRenderSuccess, which puts the
                // view into the container.
                expressAd = ads.get(0);
                expressAd.setSlideIntervalTime(30*1000);
                bindExpressAd(expressAd);
                lastAdTime = System.currentTimeMillis();
                expressAd.render();
            }
        });
    }

    /**
     * Hooks render, dislike and, for download-type ads only, download callbacks onto a loaded
     * express ad.
     */
    private void bindExpressAd(TTNativeExpressAd ad){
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

            // A successful render replaces whatever the container held, including a fallback
            // banner.
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        bindDislike(ad);
        // Non-download ads return here, so the download listener is attached only when the ad
        // installs an app.
        if(ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if(!downloadStarted) {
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
     * When the user picks a dislike reason, the banner is removed and nothing reloads it in this
     * screen.
     */
    private void bindDislike(TTNativeExpressAd ad){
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

    // 当前课的音频不在私有目录时，先从 assets 拷贝过去再播放。
    private void prepareAudio(){
        try {
            // The playable copy lives in the app's files directory and is named after the lesson's
            // audio name. After the first copy it is reused without touching assets.
            String audioPath = getFilesDir().getAbsolutePath() + File.separator + lessons.get(currentIndex).getAudioName() + ".mp3";
            if(!new File(audioPath).exists()){
                // The asset path is numbered by list position (index 0 reads bjx_1), not by audio
                // name, so asset numbering must follow the order the database returns.
                String assetPath = "bjx/bjx_"+(currentIndex+1)+".xyw";
                String targetName = lessons.get(currentIndex).getAudioName() + ".mp3";
                AssetCopier.copyAsset(this, assetPath,targetName);
            }
            // reset() returns the player to idle so a new data source can be set even while the
            // previous lesson is playing. An IOException is only logged and leaves nothing loaded.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on a plain thread: it shows the dialog, makes sure the database file exists, appends
     * every lesson, then posts 0 whether or not the query succeeded.
     */
    private final class LoadLessonsTask implements Runnable {
        @Override
        public void run() {
            // onDestroy nulls the field, so each send reads it into a local and skips a gone screen.
            Handler handler = TsscBjxActivity.this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-1);
            }
            // The copied flag is set only when the copy succeeds, so a failed copy is retried on
            // the next visit.
            if (!SettingsStore.getBoolean(TsscBjxActivity.this,"SANZIJING_DB")) {
                if(AssetCopier.copyDatabase(TsscBjxActivity.this, "gx.tsc", TS_DB)){
                    SettingsStore.putBoolean(TsscBjxActivity.this,"SANZIJING_DB",true);
                }
            }
            if(lessons == null) lessons = new ArrayList<>();
            try {
                // Lessons are appended, not replaced. A SQLiteException is logged and the list
                // stays as it was, usually empty, so the handler shows nothing.
                lessons.addAll(lessonDao.getLessons());
            }catch (SQLiteException e){
                e.printStackTrace();
            }
            handler = TsscBjxActivity.this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Builds each row in code: a numbered badge, a one-line verse preview that ends in an
     * ellipsis, and a play button. Highlight and icon come from currentIndex and playing at bind
     * time.
     */
    private final class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonViewHolder> {
        @Override
        public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout itemLayout = new LinearLayout(TsscBjxActivity.this);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = dpToPx(4);
            itemLayout.setLayoutParams(params);

            TextView numberView = createTextView("", 16, "#8E4625", true);
            itemLayout.addView(numberView, new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));

            TextView titleView = createTextView("", 13, "#7E5B46", false);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1);
            titleParams.leftMargin = dpToPx(12);
            itemLayout.addView(titleView, titleParams);

            ImageButton playButton = new ImageButton(TsscBjxActivity.this);
            playButton.setBackgroundColor(Color.TRANSPARENT);
            playButton.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
            playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemLayout.addView(playButton, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
            return new LessonViewHolder(itemLayout, numberView, titleView, playButton);
        }

        @Override
        public void onBindViewHolder(LessonViewHolder holder, int position) {
            // Only the row at currentIndex is highlighted and shows its play button. Other rows
            // keep the button INVISIBLE, so every row keeps the same width.
            boolean selected = position == currentIndex;
            holder.itemLayout.setBackground(createRoundedBackground(selected ? "#FFF2E8" : "#FFFFFF", 16));
            holder.numberView.setText(String.valueOf(position + 1));
            holder.numberView.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#8E4625"));
            holder.numberView.setBackground(createRoundedBackground(selected ? "#FF6A43" : "#FFF7EC", 20));
            // Spaces are removed so the preview reads as one run of characters.
            holder.titleView.setText(lessons.get(position).getVerse().replace(" ", ""));
            holder.playButton.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            holder.playButton.setImageResource(playing ? R.drawable.bjx_pause : R.drawable.bjx_play);
            holder.playButton.setContentDescription(playing ? "暂停当前课程" : "播放当前课程");
            holder.playButton.setOnClickListener(this::onPlayClick);
            // The bound position is captured in the listener. This holds because the lesson list
            // does not change after loading.
            holder.itemLayout.setOnClickListener(v -> onItemClick(position, v));
        }

        @Override
        public int getItemCount() {
            return lessons.size();
        }

       final class LessonViewHolder extends RecyclerView.ViewHolder {
            final LinearLayout itemLayout;
            final TextView numberView;
            final TextView titleView;
            final ImageButton playButton;

            LessonViewHolder(LinearLayout itemLayout, TextView numberView, TextView titleView, ImageButton playButton) {
                super(itemLayout);
                this.itemLayout = itemLayout;
                this.numberView = numberView;
                this.titleView = titleView;
                this.playButton = playButton;
            }
        }

        /**
         * The row button toggles the same shared player as the main button, so both stay in step
         * through updatePlayIcon.
         */
        private void onPlayClick(View v) {
            app.playSound("CLICK_RAW");
            togglePlayback();
        }

        private void onItemClick(int position, View v) {
            app.playSound("CLICK_RAW");
            selectLesson(position);
        }
    }

    /**
     * Central lesson switch used by list taps and the previous/next buttons. Without VIP days, any
     * position above 12 shows the prompt and leaves the current lesson unchanged.
     */
    private void selectLesson(int position) {
        if (SettingsStore.getInt(TsscBjxActivity.this, VIP_DAYS, 0) <= 0
                && position > VIP_LIMIT) {
            ActivityHelper.showVipPrompt(TsscBjxActivity.this);
            return;
        }
        currentIndex = position;
        refreshLesson();
        recyclerView.scrollToPosition(currentIndex);
    }

    /**
     * Builds a fresh solid rounded rectangle for each call, so rows never share one drawable.
     */
    private GradientDrawable createRoundedBackground(String color, int cornerDp) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(color));
        background.setCornerRadius(dpToPx(cornerDp));
        return background;
    }

    /**
     * Clears the container and destroys the unified banner, if any. The express ad is destroyed
     * separately in onDestroy.
     */
    private void releaseBanner() {
        if (bannerContainer != null) bannerContainer.removeAllViews();
        if (bannerView != null) { bannerView.destroy(); bannerView = null; }
    }

    /**
     * Rounds to the nearest pixel. 12 dp at density 2.75 is 33 px.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Pending messages are removed and the handler dropped, so a late load result cannot touch
        // views of a destroyed activity.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        releaseBanner();
        if (expressAd != null) expressAd.destroy();
    }

    /**
     * Redraws the content panel for currentIndex. The caller must make sure lessons is non-empty
     * and the index is in range.
     */
    private void showLessonContent() {
        Lesson lesson = lessons.get(currentIndex);
        // Shows a one-based position over the total, for example index 2 of 30 shows 3/30.
        lessonTitleView.setText(String.format(Locale.CHINA, "第 %d/%d 课", currentIndex + 1, lessons.size()));
        // Descriptions store line breaks as "||". The scroll is reset so each lesson starts at the
        // top.
        descriptionView.setText(lesson.getDescription().replace("||", "\n"));
        ((ScrollView) findViewById(R.id.bjx_description_scroll)).scrollTo(0, 0);
        verseLayout.removeAllViews();
        // All whitespace is removed from the verse while pinyin is split on whitespace, so the
        // i-th character pairs with the i-th syllable. Characters without a syllable get an empty
        // label.
        String verse = lesson.getVerse().replaceAll("\\s+", "");
        String[] pinyin = lesson.getPinyin().trim().split("\\s+");
        // 每行四个字，每个字上方显示对应拼音
        for (int start = 0; start < verse.length(); start += 4) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get a top gap.
            if (start > 0) rowParams.topMargin = dpToPx(12);
            verseLayout.addView(rowLayout, rowParams);
            int end = Math.min(start + 4, verse.length());
            for (int i = start; i < end; i++) {
                LinearLayout cell = new LinearLayout(this);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);
                rowLayout.addView(cell, new LinearLayout.LayoutParams(dpToPx(52), ViewGroup.LayoutParams.WRAP_CONTENT));
                cell.addView(createTextView(i < pinyin.length ? pinyin[i] : "", 13, "#E65D2F", false));
                TextView word = createTextView(verse.substring(i, i + 1), 24, "#4E230D", true);
                LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wordParams.topMargin = dpToPx(4);
                cell.addView(word, wordParams);
            }
        }
    }

    /**
     * The size is in sp, the default unit of setTextSize, and the text is centered in its cell.
     */
    private TextView createTextView(String text, int sp, String color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.parseColor(color));
        view.setGravity(Gravity.CENTER);
        if (bold) view.setTypeface(null, Typeface.BOLD);
        return view;
    }

    /**
     * Does nothing until lessons are loaded and the player exists. It toggles pause and resume on
     * whatever prepareAudio last loaded.
     */
    private void togglePlayback() {
        if (mediaPlayer == null || lessons == null || lessons.isEmpty()) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlayIcon(false);
        } else {
            mediaPlayer.start();
            updatePlayIcon(true);
        }
    }

    /**
     * Keeps the main button, the playing flag and the selected list row in step. Only the current
     * row is rebound, since it is the only one showing a play button.
     */
    private void updatePlayIcon(boolean isPlaying) {
        playing = isPlaying;
        playButton.setImageResource(isPlaying ? R.drawable.bjx_pause : R.drawable.bjx_play);
        playButton.setContentDescription(isPlaying ? "暂停" : "播放");
        if (adapter != null) adapter.notifyItemChanged(currentIndex);
    }

    /**
     * Rebinds the whole list because both the old and new selected rows change, then redraws
     * content and reloads audio. It relies on the adapter, so it is only reached after loading.
     */
    private void refreshLesson() {
        adapter.notifyDataSetChanged();
        showLessonContent();
        prepareAudio();
    }

    private UnifiedBannerView createBannerView() {
        String adId = AdConfig.gdtBannerPosId;
        // An existing banner view is returned, put back in the container if a failed load emptied
        // it, so a repeat fallback calls loadAD again on the same instance.
        if (bannerView != null) {
            if (bannerView.getParent() == null) {
                bannerContainer.addView(bannerView, createBannerLayoutParams());
            }
            return bannerView;
        }
        // When this banner gets no ad, the express ad is requested again, creating the loader if
        // needed.
        bannerView = new UnifiedBannerView(this, adId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                bannerContainer.removeAllViews();
                if (adLoader == null) adLoader = AdManager.get().createAdNative(TsscBjxActivity.this);
                loadExpressAd(AdConfig.ttBannerCodeId);
            }

            @Override
            public void onADReceive() {}

            @Override
            public void onADExposure() {}

            @Override
            public void onADClosed() {}

            @Override
            public void onADClicked() {}

            @Override
            public void onADLeftApplication() {}
        });
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    private FrameLayout.LayoutParams createBannerLayoutParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Uses the same size rule as the express ad but in pixels, truncated: 1080 px wide gives
        // 1080 by 168.
        float bannerHeight = Math.min(dm.widthPixels / 6.4f, getResources().getDimension(R.dimen.max_banner_height));
        return new FrameLayout.LayoutParams((int) (bannerHeight * 6.4f), (int) bannerHeight);
    }

    /**
     * Moves by -1 or +1 through selectLesson, so the VIP gate applies. Unlike automatic advance it
     * does not wrap, and at either end it only shows a toast.
     */
    private void switchLesson(int direction) {
        app.playSound("CLICK_RAW");
        if (lessons == null || lessons.isEmpty()) return;
        int nextIndex = currentIndex + direction;
        if (nextIndex >= 0 && nextIndex < lessons.size()) {
            selectLesson(nextIndex);
        } else {
            Toast.makeText(this, nextIndex < 0 ? "已经是第一课了！" : "已经是最后一课了！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The new value takes effect at the next completion without restarting. It is stored under the
     * same key onCreate reads.
     */
    private void onAutoNextChanged(CompoundButton button, boolean checked) {
        autoNext = checked;
        SettingsStore.putBoolean(this, AUTO_NEXT_PREF, checked);
    }

    private void toggleDirectory(View view) {
        app.playSound("CLICK_RAW");
        // Opening the panel scrolls to the current lesson, but only once the adapter exists.
        boolean show = directoryView.getVisibility() != View.VISIBLE;
        directoryView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && adapter != null) recyclerView.scrollToPosition(currentIndex);
    }

    /**
     * Used by the dismiss area, and hides the panel without a click sound.
     */
    private void hideDirectory(View view) {
        directoryView.setVisibility(View.GONE);
    }

    /**
     * Step back one lesson.
     */
    private void onPreviousClick(View view) { switchLesson(-1); }

    /**
     * Step forward one lesson.
     */
    private void onNextClick(View view) { switchLesson(1); }
}
