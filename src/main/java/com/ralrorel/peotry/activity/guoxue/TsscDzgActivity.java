/*
 * Shows lessons read from a local database one at a time, with each character laid out under its
 * pinyin, and plays each lesson's audio from an mp3 copied out of the app assets. A background
 * loader fills lessons and then posts messages to the UI handler, which installs the list adapter
 * and shows the first lesson. The directory list, the previous and next buttons, and auto-advance
 * on audio completion all set currentIndex and then call reloadLesson, which refreshes the list
 * highlight, the verse grid and the audio. Lessons after index 6 need a positive VIP_LEFT_DAYS
 * setting. The banner slot tries an express ad first and falls back to a unified banner.
 */
package com.ralrorel.peotry.activity.guoxue;

import android.app.ProgressDialog;
import android.graphics.Color;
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

import app.dao.DzgLessonDao;

import model.Lesson;
import callback.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetCopier;
import util.AssetImageLoader;
import util.ActivityHelper;
import util.ClickFeedback;
import util.SettingsStore;

public class TsscDzgActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared application object; supplies the SoundPool and the sound id map, and plays the click
     * sound.
     */
    private PeotryApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;
    private RecyclerView recyclerView;
    /**
     * Filled on the loader thread and read on the UI thread once message 0 arrives; stays null
     * until the loader runs.
     */
    List<Lesson> lessons;
    private DzgLessonDao lessonDao;
    LessonAdapter adapter;
    private ProgressDialog progressDialog;
    private TextView descriptionView;
    private TextView lessonView;
    private LinearLayout verseLayout;
    private View directoryView;
    private ImageButton playButton;
    private MediaPlayer mediaPlayer;
    /**
     * Zero-based index into lessons of the lesson on screen; the adapter, audio path, gating
     * checks and the lesson counter all read it.
     */
    private int currentIndex;
    /**
     * Whether finishing a lesson's audio moves on to the next one; read from default shared
     * preferences, defaulting to true.
     */
    private boolean autoNext;
    /**
     * Mirrors whether audio is playing, so the adapter can pick the pause or play icon for the
     * selected row.
     */
    private boolean playing;
    /**
     * Set to true on the first download progress report from a download-type express ad and never
     * reset here.
     */
    private boolean downloadActive = false;

    private ViewGroup adContainer;
    private UnifiedBannerView bannerView;
    private TTAdNative ttAdNative;
    private TTNativeExpressAd expressAd;
    /**
     * Wall-clock millis of the last successful express ad load.
     */
    private long lastAdTime = 0;

    /**
     * Created on the main thread during construction, so messages from the loader thread are
     * handled on the UI thread; -1 shows the loading dialog and 0 finishes loading.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // The dialog is created lazily and cannot be cancelled, so it stays until
                    // message 0 or onDestroy dismisses it.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(TsscDzgActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setMessage(getResources().getString(R.string.load_data));
                    }
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                    break;
                case 0:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // The adapter exists only from here on; reloadLesson and the list refreshes
                    // rely on that.
                    adapter = new LessonAdapter();
                    recyclerView.setAdapter(adapter);
                    currentIndex = 0;
                    // An empty result, for example after a database error in the loader, leaves
                    // the screen without content and without prepared audio.
                    if (!lessons.isEmpty()) {
                        showLessonContent();
                        prepareAudio();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tssc_dzg);
        LinearLayout rl = findViewById(R.id.ll_root);
        rl.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        descriptionView = findViewById(R.id.tv_des);
        lessonView = findViewById(R.id.dzg_lesson);
        verseLayout = findViewById(R.id.dzg_verse);
        directoryView = findViewById(R.id.dzg_directory);
        // The preference key read here is the one onAutoNextChanged writes, so the switch state
        // survives restarts.
        autoNext = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dzg_auto_next", true);
        SwitchCompat autoNextSwitch = findViewById(R.id.dzg_auto_next);
        autoNextSwitch.setChecked(autoNext);
        autoNextSwitch.setOnCheckedChangeListener(this::onAutoNextChanged);
        findViewById(R.id.dzg_menu).setOnClickListener(this::toggleDirectory);
        findViewById(R.id.dzg_directory_dismiss).setOnClickListener(this::hideDirectory);
        findViewById(R.id.dzg_previous).setOnClickListener(this::previousLesson);
        findViewById(R.id.dzg_next).setOnClickListener(this::nextLesson);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.dizigui);
        app = (PeotryApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundIds();
        // The click sound is loaded once into the application-wide map; a missing key or an id of
        // 0 triggers a load, and the containsKey test runs first so get is only reached for a
        // present key.
        if (!soundIds.containsKey("CLICK_RAW")
                || soundIds.get("CLICK_RAW") == 0) {
            soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.playSound("CLICK_RAW");
                // Back navigation runs only after the click animation reports completion.
                ClickFeedback.perform(v, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        onBackPressed();
                    }
                });

            }
        });
        lessonDao = DzgLessonDao.getInstance(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        playButton = findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Once the player reports prepared, playback starts and both play buttons switch to the
        // pause icon.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //播放音频
                mediaPlayer.start();
                updatePlayState(true);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updatePlayState(false);
                // With auto-advance off, playback simply stops on the finished lesson.
                if (!autoNext) {
                    return;
                }
                // The gate checks the lesson it moves to: with no VIP days, finishing index 6
                // or later shows the prompt and stays put.
                if (SettingsStore.getInt(TsscDzgActivity.this, "VIP_LEFT_DAYS", 0) <= 0
                        && (currentIndex + 1) % lessons.size() > 6) {
                    ActivityHelper.showVipPrompt(TsscDzgActivity.this);
                    return;
                }
                currentIndex++;
                // Wraps past the end; with 20 lessons, finishing index 19 goes back to index 0.
                if (currentIndex == lessons.size()) {
                    currentIndex = 0;
                }
                reloadLesson();
                recyclerView.scrollToPosition(currentIndex);
            }
        });
        // Loading runs off the UI thread because it may copy the database file and query it.
        new Thread(new LessonLoader()).start();


        // 设置 ad container 为可见状态
        if(!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            adContainer = findViewById(R.id.bannerContainer);
            adContainer.setVisibility(View.VISIBLE);
            if (ttAdNative == null) {
                ttAdNative = AdManager.get().createAdNative(this);
            }
            loadExpressAd(AdConfig.ttBannerCodeId);
        }else{
            LinearLayout rootAd = findViewById(R.id.ll_root_ad);
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) rootAd.getLayoutParams();
            para.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_banner_margin);
        }
    }

    @Override
    public void onClick(View v) {
        app.playSound("CLICK_RAW");
        ClickFeedback.perform(v, new ClickCallback() {
            @Override
            public void onFinish() {
                if (v.getId() == R.id.ib_play) {
                    togglePlay();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing before the window goes away avoids a leaked dialog window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Pending loader messages are dropped so they are not handled after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Releasing frees the native player; nulling it makes togglePlay return early afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        clearBanner();
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    /**
     * Copies the bundled database once, then appends every lesson from the DAO and signals the UI
     * handler before and after.
     */
    private final class LessonLoader implements Runnable {
        @Override
        public void run() {
            // onDestroy nulls the field, so each send reads it into a local and skips a gone screen.
            Handler handler = TsscDzgActivity.this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-1);
            }
            // The SANZIJING_DB flag is set only when the copy succeeds, so a failed copy is
            // retried on the next launch.
            if (!SettingsStore.getBoolean(TsscDzgActivity.this, "SANZIJING_DB")) {
                if (AssetCopier.copyDatabase(TsscDzgActivity.this,
                        "gx.tsc", "sanzijing.db")) {
                    SettingsStore.putBoolean(TsscDzgActivity.this, "SANZIJING_DB", true);
                }
            }
            if (null == lessons) {
                lessons = new ArrayList<>();
            }
            // A database error is only logged; message 0 is still sent, so the UI finishes loading
            // with whatever lessons were added.
            try {
                lessons.addAll(lessonDao.getLessons());
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            handler = TsscDzgActivity.this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Builds each row in code: a numbered circle, a one-line lesson text and a play button shown
     * only on the selected row.
     */
    private final class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonHolder> {

        @Override
        public LessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Row padding and sizes use dpToPx, so a 12 dp padding becomes 36 px at density 3.0.
            LinearLayout row = new LinearLayout(TsscDzgActivity.this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
            RecyclerView.LayoutParams rowParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = dpToPx(4);
            row.setLayoutParams(rowParams);

            TextView numberView = createTextView("", 16, "#8E4625", true);
            row.addView(numberView, new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));

            TextView titleView = createTextView("", 13, "#7E5B46", false);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            // Zero width with weight 1 makes the title take the space left between the number and
            // the button, cutting long text with an ellipsis.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            titleParams.leftMargin = dpToPx(12);
            row.addView(titleView, titleParams);

            ImageButton playButton = new ImageButton(TsscDzgActivity.this);
            playButton.setBackgroundColor(Color.TRANSPARENT);
            playButton.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
            playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(playButton, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));

            return new LessonHolder(row, numberView, titleView, playButton);
        }

        @Override
        public void onBindViewHolder(LessonHolder holder, final int position) {
            // The selected row gets a tinted background, an orange number circle with white text,
            // and a visible play button.
            boolean selected = position == currentIndex;
            holder.row.setBackground(roundedBackground(selected ? "#FFF2E8" : "#FFFFFF", 16));
            holder.numberView.setText(String.valueOf(position + 1));
            holder.numberView.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#8E4625"));
            holder.numberView.setBackground(roundedBackground(selected ? "#FF6A43" : "#FFF7EC", 20));
            // Only plain spaces are removed here, whereas the verse grid removes all whitespace.
            holder.titleView.setText(lessons.get(position).getContent().replace(" ", ""));

            // INVISIBLE instead of GONE keeps the 48 dp slot, so titles line up on every row.
            holder.playButton.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            holder.playButton.setImageResource(playing ? R.drawable.bjx_pause : R.drawable.bjx_play);
            holder.playButton.setContentDescription(playing ? "暂停当前课程" : "播放当前课程");
            // Listeners are set again on each bind, so a recycled row always uses its current
            // position.
            holder.playButton.setOnClickListener(v -> onPlayClicked(v));
            holder.row.setOnClickListener(v -> onItemClicked(position, v));
        }

        private void onPlayClicked(View view) {
            app.playSound("CLICK_RAW");
            togglePlay();
        }

        private void onItemClicked(int position, View view) {
            app.playSound("CLICK_RAW");
            selectLesson(position);
        }

        @Override
        public int getItemCount() {
            // Only reached after message 0 installs the adapter, by which time lessons is
            // non-null.
            return lessons.size();
        }

        /**
         * Holds the row views: the row layout, the number view, the title view and the play
         * button.
         */
        final class LessonHolder extends RecyclerView.ViewHolder {
            final LinearLayout row;
            final TextView numberView;
            final TextView titleView;
            final ImageButton playButton;

            LessonHolder(LinearLayout itemView, TextView number, TextView title,
                         ImageButton playButton) {
                super(itemView);
                row = itemView;
                numberView = number;
                titleView = title;
                this.playButton = playButton;
            }
        }
    }

    /**
     * Builds a solid rounded rectangle; the radius is given in dp and converted to pixels.
     */
    private GradientDrawable roundedBackground(String color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(dpToPx(radiusDp));
        return drawable;
    }

    /**
     * Creates a centred TextView; the size is in sp because the one-argument setTextSize uses
     * scaled pixels.
     */
    private TextView createTextView(String text, int sizeSp, String color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.parseColor(color));
        view.setGravity(Gravity.CENTER);
        if (bold) {
            view.setTypeface(null, android.graphics.Typeface.BOLD);
        }
        return view;
    }

    private void onAutoNextChanged(CompoundButton buttonView, boolean isChecked) {
        autoNext = isChecked;
        // Persists the choice under the same key that onCreate reads through default shared
        // preferences.
        SettingsStore.putBoolean(this, "dzg_auto_next", isChecked);
    }

    private void toggleDirectory(View view) {
        app.playSound("CLICK_RAW");
        // Flips between VISIBLE and GONE; any other visibility counts as hidden and is shown.
        boolean show = directoryView.getVisibility() != View.VISIBLE;
        directoryView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The list is only touched once the adapter exists, which is after loading finishes.
        if (show && adapter != null) {
            recyclerView.scrollToPosition(currentIndex);
        }
    }

    private void hideDirectory(View view) {
        directoryView.setVisibility(View.GONE);
    }

    private void previousLesson(View view) {
        navigate(-1);
    }

    private void nextLesson(View view) {
        navigate(1);
    }

    /**
     * Moves by one lesson without wrapping, unlike auto-advance; at index 0 a step of -1 gives -1
     * and shows the first-lesson toast instead.
     */
    private void navigate(int direction) {
        app.playSound("CLICK_RAW");
        // Nothing happens before loading finishes or when no lessons were loaded, apart from the
        // click sound.
        if (lessons == null || lessons.isEmpty()) {
            return;
        }
        int newIndex = currentIndex + direction;
        if (newIndex >= 0 && newIndex < lessons.size()) {
            selectLesson(newIndex);
        } else {
            Toast.makeText(this, newIndex < 0 ? "已经是第一课了！" : "已经是最后一课了！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every user-driven lesson change goes through this gate; with no VIP days, index 7 (the
     * eighth lesson) or later shows the prompt and leaves currentIndex unchanged.
     */
    private void selectLesson(int index) {
        if (SettingsStore.getInt(this, "VIP_LEFT_DAYS", 0) <= 0
                && index > 6) {
            ActivityHelper.showVipPrompt(this);
            return;
        }
        currentIndex = index;
        reloadLesson();
        recyclerView.scrollToPosition(currentIndex);
    }

    /**
     * Requires the adapter; the full data refresh rebinds every row so the highlight and play
     * button move to the new currentIndex.
     */
    private void reloadLesson() {
        adapter.notifyDataSetChanged();
        showLessonContent();
        prepareAudio();
    }

    private void showLessonContent() {
        Lesson lesson = lessons.get(currentIndex);
        // Shows a one-based counter, for example index 4 of 20 lessons reads 5/20.
        lessonView.setText(String.format(Locale.CHINA, "第 %d/%d 课", currentIndex + 1, lessons.size()));
        descriptionView.setText(lesson.getTitle());
        ScrollView descriptionScroll = findViewById(R.id.dzg_description_scroll);
        // Resets the description scroll so a new lesson starts from the top.
        descriptionScroll.scrollTo(0, 0);

        // The grid is rebuilt from scratch for each lesson.
        verseLayout.removeAllViews();
        // Pinyin words are matched to characters by position, so the content has all whitespace
        // removed and the pinyin is split on whitespace runs.
        String contentText = lesson.getContent().replaceAll("\\s+", "");
        String[] pinyinWords = lesson.getPinyin().trim().split("\\s+");
        // Six characters per line, each with its pinyin above; a wider gap after the third
        for (int lineStart = 0; lineStart < contentText.length(); lineStart += 6) {
            LinearLayout line = new LinearLayout(this);
            line.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (lineStart > 0) {
                lineParams.topMargin = dpToPx(12);
            }
            verseLayout.addView(line, lineParams);

            // The last line may be short: a 14-character text gives lines starting at 0, 6 and 12,
            // and the last line holds characters 12 and 13.
            int lineEnd = Math.min(lineStart + 6, contentText.length());
            for (int charIndex = lineStart; charIndex < lineEnd; charIndex++) {
                LinearLayout cell = new LinearLayout(this);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);
                // Equal weights spread the cells across the width, so a short last line of two
                // cells fills the row with wider cells.
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                // The third cell in each line gets an 8 dp right margin, splitting six characters
                // into two groups of three.
                if (charIndex - lineStart == 2) {
                    cellParams.rightMargin = dpToPx(8);
                }
                line.addView(cell, cellParams);

                // When there are fewer pinyin words than characters, the remaining cells show an
                // empty pinyin line.
                String pinyin = charIndex < pinyinWords.length ? pinyinWords[charIndex] : "";
                cell.addView(createTextView(pinyin, 13, "#DF260D", false));

                TextView charView = createTextView(contentText.substring(charIndex, charIndex + 1), 24, "#262626", true);
                LinearLayout.LayoutParams charParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                charParams.topMargin = dpToPx(4);
                cell.addView(charView, charParams);
            }
        }
    }

    /**
     * Copies the lesson's audio into app storage on first use and prepares the player
     * synchronously for it.
     */
    private void prepareAudio() {
        try {
            Lesson lesson = lessons.get(currentIndex);
            // The target file is named after the lesson's audio name, while the asset is chosen by
            // position, so index 0 reads dzg/dzg_1.xyw.
            String audioPath = getFilesDir().getAbsolutePath() + File.separator + lesson.getAudioName() + ".mp3";
            if (!new File(audioPath).exists()) {
                AssetCopier.copyAsset(this,
                        "dzg/dzg_" + (currentIndex + 1) + ".xyw",
                        lesson.getAudioName() + ".mp3");
            }
            // reset returns the player to its idle state so a new data source can be set even if a
            // previous lesson was prepared or playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses or resumes the current lesson's audio; it returns early before loading finishes, with
     * no lessons, or after the player is released.
     */
    private void togglePlay() {
        if (mediaPlayer == null || lessons == null || lessons.isEmpty()) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlayState(false);
        } else {
            mediaPlayer.start();
            updatePlayState(true);
        }
    }

    /**
     * Keeps the playing flag and the main button icon and label in step with the player.
     */
    private void updatePlayState(boolean isPlaying) {
        playing = isPlaying;
        playButton.setImageResource(isPlaying ? R.drawable.bjx_pause : R.drawable.bjx_play);
        playButton.setContentDescription(isPlaying ? "暂停" : "播放");
        if (adapter != null) {
            adapter.notifyItemChanged(currentIndex);
        }
    }

    /**
     * Converts dp to pixels with rounding: 12 dp at density 2.75 is 33 px.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open directory and only leaves the screen when it is already
        // hidden.
        if (directoryView != null && directoryView.getVisibility() == View.VISIBLE) {
            directoryView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns the existing unified banner if one was created; otherwise it creates one and adds it
     * to the container with the 6.4:1 size.
     */
    private UnifiedBannerView loadBanner() {
        String bannerAdId = AdConfig.gdtBannerPosId;
        if(bannerView != null){
            // A failed load may have emptied the container; the kept banner goes back in.
            if (bannerView.getParent() == null) {
                adContainer.addView(bannerView, bannerLayoutParams());
            }
            return bannerView;
        }

        bannerView = new UnifiedBannerView(this, bannerAdId,
                new UnifiedBannerADListener() {
                    @Override
                    public void onNoAD(AdError error) {
                        adContainer.removeAllViews();
                        if (ttAdNative == null) {
                            ttAdNative = AdManager.get().createAdNative(TsscDzgActivity.this);
                        }
                        loadExpressAd(AdConfig.ttBannerCodeId);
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
        adContainer.addView(bannerView, bannerLayoutParams());
        return bannerView;
    }

    /**
     * Empties the container and destroys the unified banner; called from onDestroy.
     */
    private void clearBanner() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Keeps a 6.4:1 banner no wider than the screen: at 1080 px width the height is min(168.75,
     * max height) and the width is 6.4 times that.
     */
    private FrameLayout.LayoutParams bannerLayoutParams() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float bannerHeight = Math.min(metrics.widthPixels / 6.4f, maxHeight);
        return new FrameLayout.LayoutParams(
                (int) (bannerHeight * 6.4f),
                (int) bannerHeight);
    }

    /**
     * Requests one express banner ad sized in dp with the same 6.4:1 ratio; an error or an empty
     * result falls back to the unified banner.
     */
    private void loadExpressAd(String ttCodeId) {
        adContainer.removeAllViews();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float bannerHeight = Math.min(metrics.widthPixels / 6.4f, maxHeight);
        // The SDK takes the accepted size in dp, so at density 3.0 a 168.75 px height becomes
        // 56.25 dp and the width 360 dp.
        float expressViewHeight = bannerHeight / metrics.density;
        float expressViewWidth = expressViewHeight * 6.4f;
        AdSlot adSlot = new AdSlot.Builder().setCodeId(ttCodeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(640, 100)
                .build();
        ttAdNative.loadBannerExpressAd(adSlot,
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        adContainer.removeAllViews();
                        loadBanner().loadAD();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        if (list == null || list.size() == 0) {
                            adContainer.removeAllViews();
                            loadBanner().loadAD();
                            return;
                        }
                        // Only the first ad is used; it is kept so onDestroy can destroy it, and
                        // it rotates every 30 seconds.
                        expressAd = list.get(0);
                        expressAd.setSlideIntervalTime(30 * 1000);
                        bindExpressAd(expressAd);
                        lastAdTime = System.currentTimeMillis();
                        // Rendering is asynchronous; the view is added to the container only in
                        // onRenderSuccess.
                        expressAd.render();
                    }
                }
        );
    }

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
                // The rendered view replaces whatever the container held.
                adContainer.removeAllViews();
                adContainer.addView(view);
            }
        });
        bindDislike(ad);
        // A download listener is attached only to ads whose interaction type is download.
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
     * When the user picks a dislike reason, the banner container is emptied and no new ad is
     * requested.
     */
    private void bindDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(TsscDzgActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                adContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {

            }
        });
    }
}
