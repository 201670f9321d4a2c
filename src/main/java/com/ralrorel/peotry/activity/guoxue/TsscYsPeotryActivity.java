/*
 * Shows one poem per page, with pinyin above each character. It reads the poem's six lines aloud
 * through one reused MediaPlayer and can show a banner ad at the bottom. onCreate reads the page
 * index and page count from the intent and wires the listeners. showPoem then loads the poem,
 * builds one tappable view per line into lineViews, and calls playAudio for the current section.
 * The completion listener advances sectionIndex and calls playAudio again, so the lines play in a
 * loop. pageIndex, sectionIndex and currentPoem are shared by these callbacks. For the banner, an
 * express ad is requested first, and a load error falls back to a second banner view.
 */
package com.ralrorel.peotry.activity.guoxue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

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
import java.util.List;
import java.util.Map;

import model.ys.Poem;

import dao.PoemDao;

import util.AssetCopier;
import util.AssetImageLoader;
import util.ActivityHelper;
import util.ClickFeedback;
import util.SettingsStore;
import callback.ClickCallback;
import config.AdConfig;
import ad.AdManager;

public class TsscYsPeotryActivity extends AppCompatActivity implements View.OnClickListener {
	private PeotryApp peotryApp;
	private SoundPool soundPool;
	private Map<String, Integer> soundIds;

	private TextView titleText;
	private TextView qidiText;
	private TextView desText;
	private LinearLayout poemContainer;
	/**
	 * Holds one view per poem line, indexed like sectionIndex and audioKeys, so
	 * updateLineBackgrounds can highlight the line being read.
	 */
	private final View[] lineViews = new View[6];
	/**
	 * Zero-based page index. Queries and the title use pageIndex + 1, so page 0 is shown as
	 * "第1/N首".
	 */
	private int pageIndex;
	private int pageCount;
	/**
	 * Index, 0 to 5, of the line being read. It chooses both the highlighted line view and the
	 * audio file in playAudio.
	 */
	private int sectionIndex;
	private String[] audioKeys;
	/**
	 * Set only by showPoem when a poem is found. playAudio dereferences it, so a poem must have
	 * been loaded before any audio call.
	 */
	private Poem currentPoem;
	private ImageButton playButton;
	private MediaPlayer mediaPlayer;
	private ViewGroup bannerContainer;
	private UnifiedBannerView gdtBanner;
	private TTAdNative adNative;
	private TTNativeExpressAd expressAd;
	private long adLoadTime;
	private boolean downloadStarted = false;

	private PoemDao poemRepo;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tssc_ys_peotry_detail);
		final RelativeLayout layout = findViewById(R.id.rl_root);
		final Drawable drawable = AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek");
		layout.setBackgroundDrawable(drawable);
		peotryApp = (PeotryApp) getApplication();
		soundPool = peotryApp.getSoundPool();
		soundIds = peotryApp.getSoundIds();
		// Loads the click sound into the shared app pool only once. A stored id of 0 is treated as
		// not yet loaded.
		if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0) {
			soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
		}
		final ImageView iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				peotryApp.playSound("CLICK_RAW");
				ClickFeedback.perform(view, new ClickCallback() {
					@Override
					public void onFinish() {
						// Returns result code 17 to the caller, the same code the back key sends
						// in onKeyDown.
						TsscYsPeotryActivity.this.setResult(17);
						TsscYsPeotryActivity.this.finish();
					}
				});
			}
		});
		poemRepo = PoemDao.getInstance(this);
		final Intent intent = getIntent();
		pageIndex = intent.getIntExtra("TYPE", 0);
		pageCount = intent.getIntExtra("COUNTS", 0);
		final ImageView iv_left = findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		final ImageView iv_right = findViewById(R.id.iv_right);
		iv_right.setOnClickListener(this);
		playButton = findViewById(R.id.ib_play);
		playButton.setOnClickListener(this);
		titleText = findViewById(R.id.tv_title);
		qidiText = findViewById(R.id.tv_qidi);
		desText = findViewById(R.id.tv_des);
		poemContainer = findViewById(R.id.ys_poem_container);
		// One key per line, in line order. playAudio receives the key as part of the bundled asset
		// name, while the output file name comes from the poem.
		audioKeys = new String[] {
				AdConfig.AUDIO_SUFFIX_1,
				AdConfig.AUDIO_SUFFIX_2,
				AdConfig.AUDIO_SUFFIX_3,
				AdConfig.AUDIO_SUFFIX_4,
				AdConfig.AUDIO_SUFFIX_5,
				AdConfig.AUDIO_SUFFIX_6
		};
		sectionIndex = 0;
		// Created once and reused for every line. playAudio resets it before each new data source,
		// and onDestroy releases it.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				mediaPlayer.start();
				updatePlayButton(true);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				updatePlayButton(false);
				sectionIndex = sectionIndex + 1;
				if (sectionIndex == audioKeys.length) {
					sectionIndex = 0;
				}
				playAudio(audioKeys[sectionIndex]);
			}
		});
		showPoem();
		// When no express-ad code id is configured, no banner is requested. The ad row instead
		// gets the standard vertical margin at its bottom.
		if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
			bannerContainer = findViewById(R.id.bannerContainer);
			bannerContainer.setVisibility(View.VISIBLE);
			adNative = AdManager.get().createAdNative(this);
			loadBannerAd(AdConfig.ttBannerCodeId);
		} else {
			final LinearLayout ll_root_ad = findViewById(R.id.ll_root_ad);
			final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_root_ad.getLayoutParams();
			layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
		}
	}

	/**
	 * Queries by the 1-based page number as a string. If no poem is found, it returns before
	 * touching any view, so the previous page and currentPoem stay as they were.
	 */
	private void showPoem() {
		final List<Poem> poemList = poemRepo.findPoems(String.valueOf(pageIndex + 1));
		if (poemList.isEmpty()) {
			return;
		}
		currentPoem = poemList.get(0);
		titleText.setText("第" + (pageIndex + 1) + "/" + pageCount + "首");
		desText.setText(currentPoem.getDes());
		// "||" in this text marks a line break.
		qidiText.setText(currentPoem.getQidi().replace("||", "\n"));
		// Cleared first so that switching pages does not stack new line views under the old ones.
		poemContainer.removeAllViews();
		final String[] lines = new String[] {
				currentPoem.getLine1(),
				currentPoem.getLine2(),
				currentPoem.getLine3(),
				currentPoem.getLine4(),
				currentPoem.getLine5(),
				currentPoem.getLine6()
		};
		final String[] pinyins = new String[] {
				currentPoem.getPinyin1(),
				currentPoem.getPinyin2(),
				currentPoem.getPinyin3(),
				currentPoem.getPinyin4(),
				currentPoem.getPinyin5(),
				currentPoem.getPinyin6()
		};
		for (int i = 0; i < lines.length; i++) {
			addLineView(lines[i], pinyins[i], i);
		}
		((ScrollView) findViewById(R.id.ys_content_scroll)).scrollTo(0, 0);
		// Starts reading at sectionIndex. Page-change handlers set it to 0 before calling here.
		playAudio(audioKeys[sectionIndex]);
	}

	/**
	 * Jumps playback to the tapped line. sectionIndex must be updated before playAudio, because
	 * playAudio uses it for the highlight and the file name, while index chooses the asset.
	 */
	private void onLineClick(final int index, final View v) {
		peotryApp.playSound("CLICK_RAW");
		sectionIndex = index;
		playAudio(audioKeys[index]);
	}

	/**
	 * Builds one vertical block for a poem line. Index 2 gets a 12dp top gap that sets the first
	 * two lines apart from the rest. Index 1 is drawn smaller, lighter and not bold.
	 */
	private void addLineView(final String line, final String pinyin, final int index) {
		final LinearLayout lineLayout = new LinearLayout(this);
		lineLayout.setOrientation(LinearLayout.VERTICAL);
		lineLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		lineLayout.setPadding(dpToPx(4), dpToPx(2), dpToPx(4), dpToPx(2));
		final LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (index == 2) {
			lineParams.topMargin = dpToPx(12);
		} else if (index > 2) {
			lineParams.topMargin = dpToPx(2);
		}
		poemContainer.addView(lineLayout, lineParams);
		// Stored even for an empty line, so that all six slots are filled after showPoem builds a
		// page. The empty line is then hidden with GONE.
		lineViews[index] = lineLayout;
		if (TextUtils.isEmpty(line)) {
			lineLayout.setVisibility(View.GONE);
			return;
		}
		// Removes whitespace and "||" so every remaining character gets its own column. In the
		// pinyin, "||" becomes a space, so splitting on whitespace gives one syllable per entry.
		final String cleanText = line.replaceAll("\\s+", "").replace("||", "");
		final String[] pinyinParts = TextUtils.isEmpty(pinyin) ? new String[0] : pinyin.replace("||", " ").trim().split("\\s+");
		int pinyinIndex = 0;
		// At most 10 characters per row, each with its pinyin above it
		for (int rowStart = 0; rowStart < cleanText.length(); rowStart += 10) {
			final LinearLayout rowWrapper = new LinearLayout(this);
			rowWrapper.setGravity(Gravity.CENTER);
			final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (rowStart > 0) {
				rowParams.topMargin = dpToPx(2);
			}
			lineLayout.addView(rowWrapper, rowParams);
			final int rowEnd = Math.min(rowStart + 10, cleanText.length());
			// Column width in dp is the screen width in dp minus 72dp, divided by the number of
			// characters in the row, and capped at 40. For example, on a 360dp screen, a
			// 7-character row gives 41.1, which is capped to 40, and a 10-character row gives
			// 28.8.
			final float columnWidth = Math.min(40f, (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density - 72f)
					/ (rowEnd - rowStart));
			for (int i = rowStart; i < rowEnd; i++) {
				final char currentChar = cleanText.charAt(i);
				// Character.isLetter is true for Han characters but false for punctuation.
				// Punctuation therefore gets a blank pinyin slot and does not use up a syllable.
				// pinyinIndex carries over across the rows of a line.
				final boolean isChineseChar = Character.isLetter(currentChar);
				final LinearLayout columnLayout = new LinearLayout(this);
				columnLayout.setGravity(Gravity.CENTER);
				columnLayout.setOrientation(LinearLayout.VERTICAL);
				final LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(dpToPx(columnWidth), LinearLayout.LayoutParams.WRAP_CONTENT);
				rowWrapper.addView(columnLayout, columnParams);
				// If the pinyin has fewer syllables than the line has letters, the extra
				// characters show an empty pinyin.
				final String currentPinyin = isChineseChar && pinyinIndex < pinyinParts.length ? pinyinParts[pinyinIndex] : "";
				final TextView pinyinView = createTextView(currentPinyin, 12, "#E65D2F", false);
				pinyinView.setSingleLine(true);
				// Shrinks long syllables from 12 down to 9 sp, in 1-step increments (unit 2 is
				// sp), so they fit narrow columns. The fixed 18dp height keeps the characters
				// aligned even when the pinyin is blank.
				TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(pinyinView, 9, 12, 1, 2);
				columnLayout.addView(pinyinView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(18)));
				if (isChineseChar) {
					pinyinIndex++;
				}
				final TextView textView = createTextView(cleanText.substring(i, i + 1), index == 1 ? 16 : 18, index == 1 ? "#9D7052"
						: "#4E230D", index != 1);
				final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textParams.topMargin = dpToPx(4);
				columnLayout.addView(textView, textParams);
			}
		}
		lineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onLineClick(index, v);
			}
		});
		// Gives screen readers the full line text plus a tap-to-read hint.
		lineLayout.setContentDescription(line + "，点击朗读");
	}

	/**
	 * setTextSize(float) takes sp. Font padding is turned off so the pinyin and the character
	 * stack tightly.
	 */
	private TextView createTextView(final String text, final int sizeSp, final String color, final boolean boldTypeface) {
		final TextView textView = new AppCompatTextView(this);
		textView.setText(text);
		textView.setTextSize(sizeSp);
		textView.setTextColor(Color.parseColor(color));
		textView.setGravity(Gravity.CENTER);
		textView.setIncludeFontPadding(false);
		if (boldTypeface) {
			textView.setTypeface(null, Typeface.BOLD);
		}
		return textView;
	}

	/**
	 * The argument is used only to build the asset name. The file name comes from currentPoem by
	 * sectionIndex, and an index outside 0 to 5 keeps the default, audio key 1. For page index 0,
	 * the asset is "ysts/shi_1_" + key + ".xyw".
	 */
	private void playAudio(final String audioKey) {
		try {
			updateLineBackgrounds();
			String filename = currentPoem.getAudioKey1();
			switch (sectionIndex) {
				case 0:
					filename = currentPoem.getAudioKey1();
					break;
				case 1:
					filename = currentPoem.getAudioKey2();
					break;
				case 2:
					filename = currentPoem.getAudioKey3();
					break;
				case 3:
					filename = currentPoem.getAudioKey4();
					break;
				case 4:
					filename = currentPoem.getAudioKey5();
					break;
				case 5:
					filename = currentPoem.getAudioKey6();
					break;
			}
			final String path = getFilesDir().getAbsolutePath() + File.separator + filename + ".mp3";
			// The asset is copied only once. Later plays reuse the .mp3 already in the files dir.
			if (!new File(path).exists()) {
				// Copy the bundled .xyw asset into the files dir as .mp3
				AssetCopier.copyAsset(this, "ysts/shi_" + (pageIndex + 1) + "_" + audioKey + ".xyw", filename + ".mp3");
			}
			// reset is needed before setDataSource because the player may still be playing or in
			// the completed state from the previous line.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			// Prepares synchronously. On an IOException the failure is only logged, so no playback
			// starts and the button icon is left as it was.
			mediaPlayer.prepare();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A 10dp rounded background, in a warm tint when the line is selected and in white otherwise.
	 */
	private GradientDrawable createLineBackground(final boolean selected) {
		final GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor(selected ? "#FFF2DA" : "#FFFFFF"));
		drawable.setCornerRadius(dpToPx(10));
		return drawable;
	}

	/**
	 * Builds a new drawable for each line on every call. The null check skips slots that have not
	 * been built yet, which happens only before the first page is shown.
	 */
	private void updateLineBackgrounds() {
		for (int i = 0; i < lineViews.length; i++) {
			if (lineViews[i] != null) {
				lineViews[i].setBackground(createLineBackground(i == sectionIndex));
				lineViews[i].setSelected(i == sectionIndex);
			}
		}
	}

	/**
	 * Shows the pause icon while playing and the play icon otherwise, and updates the description
	 * to match.
	 */
	private void updatePlayButton(final boolean playing) {
		playButton.setImageResource(playing ? R.drawable.bjx_pause : R.drawable.bjx_play);
		playButton.setContentDescription(playing ? "暂停" : "播放");
	}

	/**
	 * Rounds to the nearest pixel. For example, 12dp at density 3.0 gives 36px.
	 */
	private int dpToPx(final float value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Releases the express ad, the banner and the player. mediaPlayer is set to null so the
	 * play-button handler's null check skips it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (expressAd != null) {
			expressAd.destroy();
		}
		clearAds();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void clearAds() {
		if (bannerContainer != null) {
			bannerContainer.removeAllViews();
		}
		if (gdtBanner != null) {
			gdtBanner.destroy();
			gdtBanner = null;
		}
	}

	/**
	 * Returns the existing fallback banner if there is one. Otherwise it creates a new one with
	 * empty listener callbacks and adds it to the container at the 6.4:1 size.
	 */
	private UnifiedBannerView createBannerView() {
		final String bannerPosId = AdConfig.gdtBannerPosId;
		if (gdtBanner != null) {
			return gdtBanner;
		}
		gdtBanner = new UnifiedBannerView(this, bannerPosId, new UnifiedBannerADListener() {
			@Override
			public void onADReceive() {}

			@Override
			public void onNoAD(final AdError adError) {}

			@Override
			public void onADExposure() {}

			@Override
			public void onADClosed() {}

			@Override
			public void onADClicked() {}

			@Override
			public void onADLeftApplication() {}
		});
		bannerContainer.addView(gdtBanner, bannerLayoutParams());
		return gdtBanner;
	}

	/**
	 * Keeps a 6.4:1 ratio. The height is the screen width divided by 6.4, capped at
	 * max_banner_height. On a 1080px-wide screen with a larger cap, the height is 168.75px, giving
	 * params of 1080 by 168 px after the int casts.
	 */
	private FrameLayout.LayoutParams bannerLayoutParams() {
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		final float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
		final float heightPx = Math.min(metrics.widthPixels / 6.4F, maxHeight);
		return new FrameLayout.LayoutParams((int) (6.4F * heightPx), (int) heightPx);
	}

	/**
	 * Uses the same size as bannerLayoutParams but in dp, which is the unit the express view
	 * expects. For 1080px at density 3, that is 360 by 56.25 dp. A load error falls back to
	 * createBannerView.
	 */
	private void loadBannerAd(final String adId) {
		bannerContainer.removeAllViews();
		final DisplayMetrics m = getResources().getDisplayMetrics();
		final float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
		final float heightDp = Math.min(m.widthPixels / 6.4F, maxHeight) / m.density;
		final AdSlot adSlot = new AdSlot.Builder().
				setCodeId(adId).
				setSupportDeepLink(true).
				setAdCount(1).
				setExpressViewAcceptedSize(6.4F * heightDp, heightDp).
				setImageAcceptedSize(640, 100).
				build();
		adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(final int code, final String message) {
				bannerContainer.removeAllViews();
				createBannerView().loadAD();
			}

			@Override
			public void onNativeExpressAdLoad(final List<TTNativeExpressAd> ads) {
				if (ads == null || ads.size() == 0) {
					return;
				}
				// Only the first ad is used. Its listeners are attached before render so that the
				// render-success callback can place the view.
				expressAd = ads.get(0);
				expressAd.setSlideIntervalTime(30 * 1000);
				setupExpressAd(expressAd);
				adLoadTime = System.currentTimeMillis();
				expressAd.render();
			}
		});
	}

	/**
	 * On a successful render, the ad view replaces anything already in the container. A download
	 * listener is attached only to ads whose interaction type is download.
	 */
	private void setupExpressAd(final TTNativeExpressAd ad) {
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onRenderFail(final View view, final String msg, final int code) {
			}

			@Override
			public void onRenderSuccess(final View view, final float width, final float height) {
				bannerContainer.removeAllViews();
				bannerContainer.addView(view);
			}

			@Override
			public void onAdShow(final View view, final int type) {
			}

			@Override
			public void onAdClicked(final View view, final int type) {
			}
		});
		setupDislike(ad);
		if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
			ad.setDownloadListener(new TTAppDownloadListener() {
				@Override
				public void onIdle() {
				}

				@Override
				public void onDownloadActive(final long totalBytes, final long currBytes, final String fileName, final String appName) {
					if (!downloadStarted) {
						downloadStarted = true;
					}
				}

				@Override
				public void onDownloadPaused(final long totalBytes, final long currBytes, final String fileName, final String appName) {
				}

				@Override
				public void onDownloadFailed(final long totalBytes, final long currBytes, final String fileName, final String appName) {
				}

				@Override
				public void onDownloadFinished(final long totalBytes, final String fileName, final String appName) {
				}

				@Override
				public void onInstalled(final String fileName, final String appName) {
				}
			});
		}
	}

	/**
	 * When the user picks a dislike reason, the banner container is emptied.
	 */
	private void setupDislike(final TTNativeExpressAd ad) {
		ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onSelected(final int position, final String value, final boolean enforce) {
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
	 * The back key returns result 17, the same code as the back icon.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(17);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * VIP days are read on every click, and the action runs only after the click feedback
	 * finishes. Without VIP days, an arrow whose target page (after the wrap) is past index 6
	 * opens the VIP screen and the page stays. Both arrows wrap around the ends and reset
	 * sectionIndex to 0, so each page starts at its first line.
	 */
	@Override
	public void onClick(final View v) {
		final int vipDays = SettingsStore.getInt(this, "VIP_LEFT_DAYS", 0);
		peotryApp.playSound("CLICK_RAW");
		ClickFeedback.perform(v, new ClickCallback() {
			@Override
			public void onFinish() {
				switch (v.getId()) {
					case R.id.iv_left:
						if (vipDays <= 0) {
							if ((pageIndex + pageCount - 1) % pageCount > 6) {
								ActivityHelper.showVipPrompt(TsscYsPeotryActivity.this);
								return;
							}
						}
						pageIndex--;
						if (pageIndex < 0) {
							pageIndex = pageCount - 1;
						}
						sectionIndex = 0;
						showPoem();
						break;
					case R.id.iv_right:
						if (vipDays <= 0) {
							if ((pageIndex + 1) % pageCount > 6) {
								ActivityHelper.showVipPrompt(TsscYsPeotryActivity.this);
								return;
							}
						}
						pageIndex++;
						if (pageIndex >= pageCount) {
							pageIndex = 0;
						}
						sectionIndex = 0;
						showPoem();
						break;
					// Toggles between pause and resume on the current line and keeps the icon in
					// sync with the player.
					case R.id.ib_play:
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
								updatePlayButton(false);
							} else {
								mediaPlayer.start();
								updatePlayButton(true);
							}
						}
						break;
				}
			}
		});
	}
}
