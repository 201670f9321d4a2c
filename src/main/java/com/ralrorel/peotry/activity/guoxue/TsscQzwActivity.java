/*
 * Shows a list of lessons, lays each lesson out with pinyin above each character, and plays its
 * audio. onCreate wires the views, a MediaPlayer and a banner, then starts a LessonLoader thread.
 * That thread fills the lessons list and posts message 0 to the handler, which builds the
 * LessonAdapter and shows lesson 0. Every later lesson change sets currentIndex and then runs
 * refreshLesson, which redraws the text and prepares the audio. Those changes come from the
 * previous/next buttons, a directory row or auto-advance on completion. Lessons past index 6 are
 * gated by the VIP days setting, and the banner alternates between two ad libraries when one
 * fails.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ralrorel.peotry.R;
import config.AdConfig;
import ad.AdManager;
import com.ralrorel.peotry.activity.PeotryApp;
import app.dao.QzwLessonDao;
import callback.ClickCallback;
import model.AnnotatedLesson;
import util.ActivityHelper;
import util.AssetCopier;
import util.AssetImageLoader;
import util.ClickFeedback;
import util.SettingsStore;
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

/**
 * Implements OnClickListener only for the play button. The other buttons use lambdas registered in
 * onCreate.
 */
public class TsscQzwActivity extends AppCompatActivity implements View.OnClickListener {

	private TextView qidiView;
	private TextView descriptionView;
	private ProgressDialog loadingDialog;
	private RecyclerView lessonList;
	private ImageButton playButton;
	private MediaPlayer mediaPlayer;
	private boolean downloadStarted;
	private QzwLessonDao lessonDao;
	/**
	 * Written by LessonLoader on a background thread. It is read here only after message 0
	 * arrives, so until then it may be null.
	 */
	List<AnnotatedLesson> lessons;
	/**
	 * Created only in the handler's message 0, so every caller of adapter methods must run after
	 * loading finishes.
	 */
	LessonAdapter adapter;
	private PeotryApp app;
	private SoundPool soundPool;
	/**
	 * Map shared through PeotryApp, so a sound id loaded here stays available to other screens
	 * that use the same key.
	 */
	private Map<String, Integer> soundIds;
	/**
	 * Mirrors the MediaPlayer state for the adapter, which draws the row's play or pause icon from
	 * it.
	 */
	private boolean playing;
	private ViewGroup bannerContainer;

	private TextView lessonView;
	private LinearLayout verseContainer;
	private View directoryView;
	/**
	 * Index into lessons of the lesson being shown. It is reset to 0 when loading completes.
	 */
	private int currentIndex;
	/**
	 * Read from the default SharedPreferences with true as fallback, and rewritten through
	 * SettingsStore whenever the switch changes.
	 */
	private boolean autoNext;
	private UnifiedBannerView bannerView;
	private TTAdNative adNative;
	private TTNativeExpressAd expressAd;
	/**
	 * Set each time a Pangle express ad loads. Nothing in this class reads it back.
	 */
	private long adLoadTime;

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. That lets the background
	 * loader touch views only through messages. -1 shows the loading dialog; 0 hides it and builds
	 * the list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				// The dialog is created lazily and reused, so a second -1 does not stack another
				// dialog.
				if (loadingDialog == null) {
					loadingDialog = new ProgressDialog(TsscQzwActivity.this);
					loadingDialog.setCancelable(false);
					loadingDialog.setIndeterminate(false);
					loadingDialog.setMessage(getResources().getString(R.string.load_data));
				}
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				break;
			case 0:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					// Nulled after dismissal, so onDestroy does not dismiss it again.
					loadingDialog = null;
				}
				adapter = new LessonAdapter();
				lessonList.setAdapter(adapter);
				// The list and the detail view both start at lesson 0. With an empty list nothing
				// is shown and no audio is prepared, and later buttons bail out on the empty
				// check.
				currentIndex = 0;
				if (!lessons.isEmpty()) {
					showLesson();
					preparePlayer();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tssc_qzw);
		findViewById(R.id.ll_root).setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
		descriptionView = findViewById(R.id.tv_des);
		qidiView = findViewById(R.id.tv_qidi);
		lessonView = findViewById(R.id.qzw_lesson);
		verseContainer = findViewById(R.id.qzw_verse);
		directoryView = findViewById(R.id.qzw_directory);
		// Defaults to true, so a first run advances automatically after each lesson finishes.
		autoNext = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("qzw_auto_next", true);
		androidx.appcompat.widget.SwitchCompat autoNextSwitch = findViewById(R.id.qzw_auto_next);
		autoNextSwitch.setChecked(autoNext);
		autoNextSwitch.setOnCheckedChangeListener((buttonView, checked) -> {
			autoNext = checked;
			SettingsStore.putBoolean(this, "qzw_auto_next", checked);
		});
		findViewById(R.id.qzw_menu).setOnClickListener(v -> {
			app.playSound("CLICK_RAW");
			// Toggles the directory panel. The list is repositioned at currentIndex only when the
			// panel becomes visible and the adapter exists.
			directoryView.setVisibility(directoryView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			if (directoryView.getVisibility() == View.VISIBLE && adapter != null) {
				lessonList.scrollToPosition(currentIndex);
			}
		});
		// The directory panel can also be closed by its own dismiss view or by Back, see
		// onBackPressed.
		findViewById(R.id.qzw_directory_dismiss).setOnClickListener(v -> directoryView.setVisibility(View.GONE));
		// Both buttons step by one lesson. switchLesson stops at the list ends rather than
		// wrapping.
		findViewById(R.id.qzw_previous).setOnClickListener(v -> switchLesson(-1));
		findViewById(R.id.qzw_next).setOnClickListener(v -> switchLesson(1));

		TextView titleTextView = findViewById(R.id.tv_title);
		titleTextView.setText(R.string.qianziwen);

		app = (PeotryApp) getApplication();
		soundPool = app.getSoundPool();
		soundIds = app.getSoundIds();
		// Loads the click sound only when the key is absent or maps to 0. SoundPool.load returns 0
		// when it fails, so a failed id is retried here.
		if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0) {
			soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
		}

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.playSound("CLICK_RAW");
				// The back action runs inside the ClickFeedback callback, after the click sound
				// has been started.
				ClickFeedback.perform(v, new ClickCallback() {

					@Override
					public void onFinish() {
						onBackPressed();
					}
				});
			}
		});

		lessonDao = QzwLessonDao.getInstance(this);

		//init recycler view layout manager
		lessonList = findViewById(R.id.recyclerView);
		// Vertical list holding one row per lesson.
		lessonList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		playButton = findViewById(R.id.ib_play);
		playButton.setOnClickListener(this);

		//init media player
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();
				updatePlayState(true);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				updatePlayState(false);
				if (!autoNext) {
					return;
				}
				// With no VIP days left and a next lesson above index 6, the VIP dialog appears
				// instead of advancing. For example, finishing index 6 without VIP shows the
				// dialog.
				if (SettingsStore.getInt(TsscQzwActivity.this, "VIP_LEFT_DAYS", 0) <= 0 && (currentIndex + 1) % lessons.size() > 6) {
					ActivityHelper.showVipPrompt(TsscQzwActivity.this);
				} else {
					currentIndex++;
					// Wraps to the first lesson after the last. For example, with 10 lessons,
					// finishing index 9 goes to 0.
					if (currentIndex == lessons.size()) {
						currentIndex = 0;
					}
					// The player was just reset through refreshLesson, and onPrepared restarts
					// playback for the new lesson.
					refreshLesson();
					lessonList.scrollToPosition(currentIndex);
				}
			}
		});

		//load content data
		new Thread(new LessonLoader()).start();

		//banner
		if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
			bannerContainer = findViewById(R.id.bannerContainer);
			bannerContainer.setVisibility(View.VISIBLE);
			if (adNative == null) {
				adNative = AdManager.get().createAdNative(this);
			}
			// Pangle is tried first whenever its code id is set. Its failure callbacks fall back
			// to the GDT banner.
			loadExpressAd(AdConfig.ttBannerCodeId);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.ll_root_ad).getLayoutParams();
			// With no Pangle code id the banner area stays hidden, and the content gets a bottom
			// margin instead.
			params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_banner_margin);
		}
	}

	/**
	 * Installs render, dislike and download listeners on a loaded express ad. The ad view enters
	 * the container only on a successful render, replacing whatever was shown.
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
				bannerContainer.removeAllViews();
				bannerContainer.addView(view);
			}
		});
		bindDislike(ad);
		// Only ads whose interaction type is download get a download listener.
		if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
			return;
		}
		ad.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
				// Records just that a download became active. The flag is set once and never
				// cleared.
				if (!downloadStarted) {
					downloadStarted = true;
				}
			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {}

			@Override
			public void onInstalled(String fileName, String appName) {}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {
			}
		});
	}

	/**
	 * Choosing any dislike option empties the banner container. No new ad is loaded afterwards.
	 */
	private void bindDislike(TTNativeExpressAd ad) {
		ad.setDislikeCallback(TsscQzwActivity.this, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onShow() {}

			@Override
			public void onSelected(int position, String value, boolean enforce) {
				bannerContainer.removeAllViews();
			}

			@Override
			public void onCancel() {}
		});
	}

	/**
	 * step is -1 or +1. Out-of-range targets show a toast and leave the lesson unchanged. In-range
	 * targets go through playLesson and its VIP gate, so moving from index 6 to 7 without VIP
	 * shows the dialog.
	 */
	private void switchLesson(int step) {
		app.playSound("CLICK_RAW");
		if (lessons == null || lessons.isEmpty()) {
			return;
		}
		int index = currentIndex + step;
		if (index < 0 || index >= lessons.size()) {
			Toast.makeText(this, index < 0 ? "已经是第一课了！" : "已经是最后一课了！", Toast.LENGTH_SHORT).show();
			return;
		}
		playLesson(index);
	}

	/**
	 * setTextSize(float) treats the value as sp. Color must be a string Color.parseColor accepts,
	 * such as "#E65D2F". Gravity is always centred; bold is optional.
	 */
	private TextView createTextView(String text, int textSizeSp, String color, boolean bold) {
		TextView textView = new AppCompatTextView(this);
		textView.setText(text);
		textView.setTextSize(textSizeSp);
		textView.setTextColor(Color.parseColor(color));
		textView.setGravity(Gravity.CENTER);
		if (bold) {
			textView.setTypeface(null, Typeface.BOLD);
		}
		return textView;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open directory panel first, and only a second press leaves the activity.
		if (directoryView != null && directoryView.getVisibility() == View.VISIBLE) {
			directoryView.setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		app.playSound("CLICK_RAW");
		// Dispatch by view id happens inside the feedback callback. ib_play is the only id
		// registered here.
		ClickFeedback.perform(view, new ClickCallback() {

			@Override
			public void onFinish() {
				switch (view.getId()) {
				case R.id.ib_play:
					togglePlayback();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Clears the container and destroys the GDT banner. Nulling the field lets createBannerView
	 * build a new one later.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (handler != null) {
			// Drops pending loader messages so message 0 is not handled after the views are gone.
			// The handler field is then nulled.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		releaseBanner();
		if (expressAd != null) {
			expressAd.destroy();
		}
	}

	/**
	 * Requests one Pangle banner sized to a 6.4:1 strip. The height is the screen width / 6.4,
	 * capped at max_banner_height, and the size is converted to dp. For example, 1080 px wide at
	 * density 3 with a larger cap gives 168.75 px high, 1080 × 168.75 px, so 360 × 56.25 dp.
	 */
	private void loadExpressAd(String adUnitId) {
		bannerContainer.removeAllViews();
		android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
		float fullWidthHeight = dm.widthPixels / 6.4f;
		float maxBannerHeight = getResources().getDimension(R.dimen.max_banner_height);
		float bannerHeight = Math.min(fullWidthHeight, maxBannerHeight);
		float expressViewWidth = bannerHeight * 6.4f;
		float expressViewHeight = bannerHeight;
		float adWidth = expressViewWidth / dm.density;
		float adHeight = expressViewHeight / dm.density;
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(adUnitId)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(adWidth, adHeight)
				.setImageAcceptedSize(640, 100)
				.build();
		adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String msg) {
				// On a load error the GDT banner is tried instead. Its onNoAD in turn calls back
				// here, so the two libraries alternate.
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
				// Only the first ad is used, matching setAdCount(1). It rotates every 30 seconds
				// and is shown after render succeeds.
				expressAd = ads.get(0);
				expressAd.setSlideIntervalTime(30 * 1000);
				bindExpressAd(expressAd);
				adLoadTime = System.currentTimeMillis();
				expressAd.render();
			}
		});
	}

	/**
	 * Plays from the app's files directory. On first use it copies the lesson's asset there, the
	 * asset name depending on currentIndex + 1, so index 0 uses "qzw/qzw_1.xyw". prepare() is
	 * synchronous and runs on the calling thread. An IOException is only printed, leaving the
	 * player reset with no source.
	 */
	private void preparePlayer() {
		try {
			String lessonPath = getFilesDir().getAbsolutePath()
					+ File.separator
					+ lessons.get(currentIndex).getAudioName()
					+ ".mp3";
			File lessonFile = new File(lessonPath);
			if (!lessonFile.exists()) {
				AssetCopier.copyAsset(this, "qzw/qzw_" + (currentIndex + 1) + ".xyw",
						lessons.get(currentIndex).getAudioName() + ".mp3");
			}
			// reset() must come before setDataSource, because the player may still hold the
			// previous lesson's source.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(lessonPath);
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fill color is a parseable color string. The radius is given in dp and converted to pixels.
	 */
	private GradientDrawable createRoundedBackground(String fillColor, int radiusDp) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor(fillColor));
		background.setCornerRadius(dpToPx(radiusDp));
		return background;
	}

	/**
	 * The single entry point for jumping to a lesson. Without VIP days, only positions 0 to 6 are
	 * allowed, and any other position shows the VIP dialog and keeps the current lesson.
	 */
	private void playLesson(int position) {
		if (SettingsStore.getInt(this, "VIP_LEFT_DAYS", 0) <= 0 && position > 6) {
			ActivityHelper.showVipPrompt(this);
			return;
		}
		currentIndex = position;
		refreshLesson();
		lessonList.scrollToPosition(currentIndex);
	}

	/**
	 * Keeps the playing flag, the main button's icon and the accessibility text in step. It then
	 * hands currentIndex to the adapter so the row can reflect the state.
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
	 * Needs a non-null adapter, so it must only run after loading. The lesson text is redrawn
	 * before the audio is prepared.
	 */
	private void refreshLesson() {
		adapter.notifyDataSetChanged();
		showLesson();
		preparePlayer();
	}

	private void togglePlayback() {
		// Does nothing before loading, with no lessons, or after onDestroy released the player.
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

	private void showLesson() {
		AnnotatedLesson lesson = lessons.get(currentIndex);
		lessonView.setText(String.format(Locale.CHINA, "第 %d/%d 课", currentIndex + 1, lessons.size()));
		descriptionView.setText(lesson.getTitle());
		// A null note shows as empty. Each "||" in the note becomes a line break.
		qidiView.setText(lesson.getNote() == null ? "" : lesson.getNote().replace("||", "\n"));
		findViewById(R.id.qzw_description_scroll).scrollTo(0, 0);
		verseContainer.removeAllViews();
		// All whitespace is removed, so each remaining char gets one cell. The pinyin string is
		// split on whitespace into one token per letter character.
		String plainText = lesson.getText().replaceAll("\\s+", "");
		String[] pinyins = lesson.getWords().trim().split("\\s+");
		int pinyinIndex = 0;
		// ten characters per row, each with its pinyin above it
		for (int start = 0; start < plainText.length(); start += 10) {
			LinearLayout line = new LinearLayout(this);
			line.setGravity(Gravity.CENTER);
			android.widget.LinearLayout.LayoutParams lineParams =
					new android.widget.LinearLayout.LayoutParams(
							android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
							android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			// Rows after the first are spaced 12 dp apart. For example, 12 characters give a row
			// of 10 and a row of 2.
			if (start > 0) {
				lineParams.topMargin = dpToPx(12);
			}
			verseContainer.addView(line, lineParams);
			for (int i = start; i < Math.min(start + 10, plainText.length()); i++) {
				String hanzi = plainText.substring(i, i + 1);
				// Letter characters take the next pinyin token and a full-width cell. Others, such
				// as punctuation, get empty pinyin and a 0.45 weight. If tokens run out, the
				// remaining characters get empty pinyin.
				boolean chinese = Character.isLetter(plainText.charAt(i));
				LinearLayout cell = new LinearLayout(this);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setGravity(Gravity.CENTER);
				line.addView(cell, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, chinese ? 1f : 0.45f));
				TextView pinyinView = createTextView(
						chinese && pinyinIndex < pinyins.length ? pinyins[pinyinIndex] : "",
						13, "#E65D2F", false);
				pinyinView.setSingleLine(true);
				pinyinView.setHorizontallyScrolling(false);
				androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(pinyinView, 9, 13, 1, TypedValue.COMPLEX_UNIT_SP);
				cell.addView(pinyinView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(20)));
				if (chinese) {
					pinyinIndex++;
				}
				TextView hanziView = createTextView(hanzi, 20, "#4E230D", true);
				android.widget.LinearLayout.LayoutParams hanziParams =
						new android.widget.LinearLayout.LayoutParams(
								android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
								android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				hanziParams.topMargin = dpToPx(4);
				cell.addView(hanziView, hanziParams);
			}
		}
	}

	/**
	 * Rounds dp × density. For example, 12 dp at density 2.75 is 33 px.
	 */
	private int dpToPx(float dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	/**
	 * Reuses the existing GDT banner if one exists. Otherwise it creates one and adds it to the
	 * container at the strip size. Callers call loadAD on the result.
	 */
	private UnifiedBannerView createBannerView() {
		String placementId = AdConfig.gdtBannerPosId;
		if (bannerView != null) {
			// A failed load may have emptied the container; the kept banner goes back in.
			if (bannerView.getParent() == null) {
				bannerContainer.addView(bannerView, bannerLayoutParams());
			}
			return bannerView;
		}
		bannerView = new UnifiedBannerView(this, placementId, new UnifiedBannerADListener() {
			@Override
			public void onNoAD(AdError error) {
				// When GDT has no ad, the Pangle express banner is requested again, reusing or
				// creating the ad native.
				bannerContainer.removeAllViews();
				if (adNative == null) {
					adNative = AdManager.get().createAdNative(TsscQzwActivity.this);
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
			public void onADLeftApplication() {
			}

			@Override
			public void onADClicked() {
			}
		});
		android.widget.FrameLayout.LayoutParams params = bannerLayoutParams();
		bannerContainer.addView(bannerView, params);

		return bannerView;
	}

	/**
	 * Uses the same 6.4:1 sizing as loadExpressAd but in raw pixels, with the int casts
	 * truncating. For example, 1080 px wide gives 1080 × 168.
	 */
	private android.widget.FrameLayout.LayoutParams bannerLayoutParams() {
		android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
		float fullWidthHeight = dm.widthPixels / 6.4f;
		float maxBannerHeight = getResources().getDimension(R.dimen.max_banner_height);
		float bannerHeight = Math.min(fullWidthHeight, maxBannerHeight);
		float adWidth = bannerHeight * 6.4f;
		float adHeight = bannerHeight;
		return new android.widget.FrameLayout.LayoutParams(
				(int) adWidth,
				(int) adHeight);
	}

	/**
	 * Runs off the UI thread. It brackets the work with messages -1 and 0, so the dialog appears
	 * during loading and the list is built after it.
	 */
	private final class LessonLoader implements Runnable {

		@Override
		public void run() {
			// onDestroy nulls the field, so each send reads it into a local and skips a gone screen.
			Handler handler = TsscQzwActivity.this.handler;
			if (handler != null) {
				handler.sendEmptyMessage(-1);
			}
			// The database is extracted from the archive once. The flag is set only when
			// extraction reports success, so a failed extraction is retried on the next visit.
			if (!SettingsStore.getBoolean(TsscQzwActivity.this, "SANZIJING_DB") && AssetCopier.copyDatabase(TsscQzwActivity.this, "gx.tsc", "sanzijing.db")) {
				SettingsStore.putBoolean(TsscQzwActivity.this, "SANZIJING_DB", true);
			}
			if (lessons == null) {
				lessons = new ArrayList<>();
			}
			try {
				// A database error is printed and loading continues, so message 0 still arrives
				// with whatever lessons were added, possibly none.
				lessons.addAll(lessonDao.getLessons());
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			handler = TsscQzwActivity.this.handler;
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Lists every lesson as a row built in code, with number, text and play button. Rows read
	 * currentIndex and playing from the activity at bind time.
	 */
	private final class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonViewHolder> {

		@Override
		public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LinearLayout row = new LinearLayout(TsscQzwActivity.this);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
			RecyclerView.LayoutParams rowParams = new RecyclerView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rowParams.bottomMargin = dpToPx(4);
			row.setLayoutParams(rowParams);

			TextView numberView = createTextView("", 16, "#8E4625", true);
			row.addView(numberView, new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));

			TextView titleView = createTextView("", 13, "#7E5B46", false);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			titleView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			titleParams.leftMargin = dpToPx(12);
			row.addView(titleView, titleParams);

			ImageButton playButton = new ImageButton(TsscQzwActivity.this);
			playButton.setBackgroundColor(Color.TRANSPARENT);
			playButton.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
			playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			row.addView(playButton, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));

			return new LessonViewHolder(row, numberView, titleView, playButton);
		}

		@Override
		public void onBindViewHolder(final LessonViewHolder holder, final int position) {
			boolean current = position == currentIndex;
			// The current row is highlighted. Its number badge turns to white on orange.
			holder.row.setBackground(createRoundedBackground(current ? "#FFF2E8" : "#FFFFFF", 16));
			holder.numberView.setText(String.valueOf(position + 1));
			holder.numberView.setTextColor(Color.parseColor(current ? "#FFFFFF" : "#8E4625"));
			holder.numberView.setBackground(createRoundedBackground(current ? "#FF6A43" : "#FFF7EC", 20));
			holder.titleView.setText(lessons.get(position).getText().replace(" ", ""));
			// Only the current row shows a play button. INVISIBLE keeps its space, so the title
			// width does not change between rows.
			holder.playButton.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
			holder.playButton.setImageResource(playing ? R.drawable.bjx_pause : R.drawable.bjx_play);
			holder.playButton.setContentDescription(playing ? "暂停当前课程" : "播放当前课程");
			// The row's button toggles the shared player. It does not switch lessons.
			holder.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app.playSound("CLICK_RAW");
					togglePlayback();
				}
			});
			// Tapping a row goes through playLesson, so the VIP gate applies here too. The
			// position is captured at bind time.
			holder.row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					app.playSound("CLICK_RAW");
					playLesson(position);
				}
			});
		}

		@Override
		public int getItemCount() {
			return lessons.size();
		}

		/**
		 * Holds direct references to the views created in onCreateViewHolder, so binding needs no
		 * id lookups.
		 */
		final class LessonViewHolder extends RecyclerView.ViewHolder {
			final LinearLayout row;
			final TextView numberView;
			final TextView titleView;
			final ImageButton playButton;

			LessonViewHolder(LinearLayout row, TextView numberView, TextView titleView, ImageButton playButton) {
				super(row);
				this.row = row;
				this.numberView = numberView;
				this.titleView = titleView;
				this.playButton = playButton;
			}
		}
	}

}
