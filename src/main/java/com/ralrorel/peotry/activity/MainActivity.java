/*
 * Builds the home screen: it sizes and skins the navigation buttons from the screen width, opens
 * other screens after a click animation, and loads a banner ad into a container. onCreate reads
 * flags saved through SettingsStore (FEEDBACK, OPEN_COUNT, MUSIC_ON and others), creates a
 * SoundPool, hands it and its sample ids to the application object, and starts the looping
 * background track once a load completes. The express banner is requested first; if it fails, a
 * unified banner view is created and loaded into the same container. The back key uses a two-press
 * window that may first show a group-join dialog or, after enough launches, a rating dialog.
 * onDestroy releases the ad objects and the sound pool made in onCreate.
 */
package com.ralrorel.peotry.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.ralrorel.peotry.activity.guoxue.TsscGxDirectoryActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.AdManager;
import callback.ClickCallback;
import config.AdConfig;
import util.AssetImageLoader;
import util.ClickFeedback;
import util.ScreenUtils;
import util.SettingsStore;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag built from the simple class name.
     */
    private final String tag = MainActivity.class.getSimpleName();

    private ImageButton customerButton;
    /**
     * Set by the first load-complete callback so the background track is started at most once,
     * even though two samples are loaded.
     */
    private boolean soundLoaded;
    /**
     * Sample ids keyed by name ("BGSONG_RAW", "CLICK_RAW"), filled from the values SoundPool.load
     * returns in onCreate.
     */
    private Map<String, Integer> soundIds;
    private SoundPool soundPool;
    private PeotryApp peotryApp;

    /**
     * Launch counter read from OPEN_COUNT; it stays at 0 when feedback is already done, because
     * onCreate then skips reading it, so the rating dialog cannot trigger.
     */
    private int openCount;
    /**
     * True once the rating dialog's positive button was used; it is persisted as FEEDBACK, so
     * later launches stop counting and exit without the rating prompt.
     */
    private boolean feedbackDone;
    /**
     * Refreshed from JOIN_QQ on each back press that starts a new exit window.
     */
    private boolean joinedQq;

    /**
     * Assigned only when an express banner code id is configured; the methods that touch it run
     * only after that assignment, except releaseBannerAd, which null-checks it.
     */
    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;
    private TTAdNative ttAdNative;
    private TTNativeExpressAd expressAd;
    /**
     * Flipped to true on the first download-progress callback of a download-type express ad.
     */
    private boolean downloadStarted = false;

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * leaves the screen.
     */
    private long lastBackPressTime;
    /**
     * Wall-clock time at which rendering of the current express ad was requested.
     */
    private long lastAdRenderTime;

    /**
     * Shown on a second back press once the launch count has reached 4 and no rating was given
     * yet. "好评" opens the store page and marks feedback as done; "退出" just closes the activity.
     */
    private void showRateDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.icon);
        builder.setTitle("好评反馈");
        builder.setMessage("亲，给个好评吧，万分感谢！");
        builder.setPositiveButton("好评", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openMarket(1);
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Offers to join the group. Both buttons persist JOIN_QQ, so onKeyDown never shows this dialog
     * again after either choice.
     */
    private void showQqGroupDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.icon);
        builder.setTitle("学习交流QQ群");
        builder.setMessage("是否加入官方学习交流QQ群？\n\n1、点击下面帮助按钮进入帮助界面加群；");
        builder.setPositiveButton("帮助", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The join path depends on AdConfig.qqJoinType: 1 opens the settings screen and 2
                // opens the group link directly. Any other value does nothing beyond saving the
                // flag.
                if (AdConfig.qqJoinType == 1) {
                    Intent intent = new Intent(MainActivity.this, SetActivity.class);
                    startActivity(intent);
                } else if (AdConfig.qqJoinType == 2) {
                    openQq(AdConfig.qqKey);
                }
                SettingsStore.putBoolean(MainActivity.this,"JOIN_QQ", true);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsStore.putBoolean(MainActivity.this,"JOIN_QQ", true);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Explains how to return to portrait. The neutral button saves SCREEN_DIRECTION so that
     * checkOrientation stops showing this dialog.
     */
    private void showOrientationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String tips = "本应用是竖屏应用，在设备竖屏状态下使用才能获得更好的体验。可通过如下方式调整屏幕方向:\n"
                + "1、直接旋转设备到竖直方向即可;\n"
                + "2、如果直接旋转设备不管用，可能是\"自动旋转屏幕\"开关被关闭了，去手机\"设置\"里打开一下即可(也可下拉状态栏关闭\"锁定屏幕方向\"开关);";
        builder.setTitle("屏幕状态说明").setMessage(tips).setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("打开设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the system settings root; the dialog text tells the user where the
                // rotation switch is.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        }).setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SettingsStore.putBoolean(MainActivity.this,"SCREEN_DIRECTION", true);
            }
        });
        builder.create().show();
    }

    /**
     * 横屏时提示用户切换到竖屏（除非用户选择了不再提示）
     */
    private void checkOrientation() {
        // Rotation is measured from the display's natural orientation. On a device that is
        // portrait by nature, 90 and 270 mean landscape, and only those two values lead to the
        // dialog.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        Log.e(tag, "rotation = " + rotation);
        switch (rotation) {
            case Surface.ROTATION_90:
                if (!SettingsStore.getBoolean(this, "SCREEN_DIRECTION")) {
                    showOrientationDialog();
                }
                break;
            case Surface.ROTATION_270:
                if (!SettingsStore.getBoolean(this, "SCREEN_DIRECTION")) {
                    showOrientationDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wires a freshly loaded express ad before render() is called, so the render-success callback
     * is in place to put the view into the container. The download listener is added only for ads
     * whose interaction type is a download.
     */
    private void setupExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clears whatever the container held, such as an earlier banner, so that only the
                // rendered ad view is shown.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }
        });
        bindDislikeCallback(ad);
        // Non-download ads return here, after the interaction and dislike handlers are bound.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The guard means only the first progress callback changes the flag; later
                // progress events leave it set.
                if (!downloadStarted) {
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
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }

    /**
     * Registers the ad's dislike menu against this activity; picking any reason empties the banner
     * container, which hides the ad.
     */
    private void bindDislikeCallback(TTNativeExpressAd ad) {
        ad.setDislikeCallback(MainActivity.this, new TTAdDislike.DislikeInteractionCallback() {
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

    @TargetApi(Build.VERSION_CODES.M)
    private void requestDangerPermissions() {
        // The request runs only when the list is non-empty; the 1024 request code is checked again
        // in onRequestPermissionsResult.
        List<String> permissionList = new ArrayList<>();
        if (permissionList.size() != 0) {
            String[] items = new String[permissionList.size()];
            permissionList.toArray(items);
            requestPermissions(items, 1024);
        }
    }

    /**
     * Called from onDestroy. Setting the field to null after destroy() makes getBannerView build a
     * new view if it is ever called again.
     */
    private void releaseBannerAd() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Returns the cached unified banner if it exists; otherwise it creates one for
     * AdConfig.gdtBannerPosId and adds it to the container using the size from createBannerParams.
     * The caller still has to call loadAD().
     */
    private UnifiedBannerView getBannerView() {
        String posId = AdConfig.gdtBannerPosId;
        if (bannerView != null) {
            return bannerView;
        }
        // All listener callbacks are left empty, so a missing or closed ad leaves the container as
        // it is.
        bannerView = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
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
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }
        });
        bannerContainer.addView(bannerView, createBannerParams());
        return bannerView;
    }

    /**
     * Keeps a 6.4:1 banner shape, limited by the screen width and by the max_banner_height
     * dimension. Example: 1080 px wide and a 150 px cap gives min(168.75, 150) = 150, so the
     * banner is 960 x 150 px.
     */
    private FrameLayout.LayoutParams createBannerParams() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float rawHeight = getResources().getDimension(R.dimen.max_banner_height);
        float height = Math.min(metrics.widthPixels / 6.4f, rawHeight);
        return new FrameLayout.LayoutParams((int) (height * 6.4f), (int) (height));
    }

    private String getAppVersion() {
        // Stays empty when the package lookup throws, so the version label then reads "版本：V".
        String version = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Source 1 comes from the rating dialog and records that feedback was given, in memory
     * and in FEEDBACK. Code 0 comes from the feedback button and only opens the store.
     */
    private void openMarket(int source) {
        if (source == 1) {
            feedbackDone = true;
            SettingsStore.putBoolean(MainActivity.this,"FEEDBACK", true);
        }
        // A market: URI for this package; devices without an app that handles it end in the toast
        // below.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "尚未安装应用市场，无法评分", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when no entry is PERMISSION_DENIED; an empty results array counts as all granted.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests one express banner sized like createBannerParams but given in dp. Example: a 168.75
     * px height at density 3 is 56.25 dp, so the accepted size is 360 x 56.25 dp.
     */
    private void loadBannerExpressAd(String codeId) {
        // Empties the container before the request, so an old banner does not stay up while the
        // new one loads.
        bannerContainer.removeAllViews();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float rawHeight = getResources().getDimension(R.dimen.max_banner_height);
        float height = Math.min(metrics.widthPixels / 6.4f, rawHeight);
        float expressViewHeight = height / metrics.density;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewHeight * 6.4f, expressViewHeight)
                .setImageAcceptedSize(640, 100)
                .build();
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result leaves the container empty with no fallback; only onError
                // switches to the other banner.
                if (list == null || list.size() == 0) {
                    return;
                }
                expressAd = list.get(0);
                // Lets the SDK rotate the creative every 30 seconds (the value is in
                // milliseconds).
                expressAd.setSlideIntervalTime(30 * 1000);
                // Listeners must be set before render(), because onRenderSuccess is what puts the
                // view on screen.
                setupExpressAd(expressAd);
                lastAdRenderTime = System.currentTimeMillis();
                expressAd.render();
            }

            @Override
            public void onError(int code, String message) {
                // Fallback path: the unified banner is created or reused and loaded into the same
                // container.
                bannerContainer.removeAllViews();
                getBannerView().loadAD();
            }
        });
    }

    /**
     * Detaches the load listener before release and sets the field to null, so a second call does
     * nothing.
     */
    public void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair starts the permission request again, and only on
        // API 23 or higher, where runtime permissions exist.
        if (requestCode == 16
                && resultCode == 17) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestDangerPermissions();
            }
        }
    }

    /**
     * Plays the click sample through the application object, then waits for the press animation to
     * finish before acting. The id is copied into a final local so the callback can use it.
     */
    @Override
    public void onClick(View v) {
        peotryApp.playSound("CLICK_RAW");
        final int id = v.getId();
        ClickFeedback.perform(v, new ClickCallback() {
            @Override
            public void onFinish() {
                switch (id) {
                    case R.id.ib_idiom_eliminate:
                        startActivity(new Intent(MainActivity.this, PeotryBaseListActivity.class));
                        break;
                    case R.id.ib_idiom_story:
                        startActivity(new Intent(MainActivity.this, PeotryAnnotationListActivity.class));
                        break;
                    case R.id.ib_idiom_guess:
                        startActivity(new Intent(MainActivity.this, PeotryCollectorListActivity.class));
                        break;
                    case R.id.ib_idiom_dictionary:
                        startActivity(new Intent(MainActivity.this, PeotrySearchActivity2.class));
                        break;
                    case R.id.ib_compain:
                        startActivity(new Intent(MainActivity.this, ComplainActivity.class));
                        break;
                    case R.id.ib_guoxue:
                        startActivity(new Intent(MainActivity.this, TsscGxDirectoryActivity.class));
                        break;
                    case R.id.ib_music_switch:
                        // The music-switch button opens CustomerActivity; it does not toggle
                        // sound.
                        startActivity(new Intent(MainActivity.this, CustomerActivity.class));
                        break;
                    case R.id.ib_set:
                        startActivity(new Intent(MainActivity.this, SetActivity.class));
                        break;
                    case R.id.ib_feedback:
                        // Source 0 opens the store without marking feedback as done, so the exit
                        // rating prompt can still appear.
                        openMarket(0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Launches are counted only until a rating is given. The count stops at 4, which is the
        // threshold onKeyDown checks, so the stored value never goes above that.
        feedbackDone = SettingsStore.getBoolean(this, "FEEDBACK");
        if (!feedbackDone) {
            openCount = SettingsStore.getInt(this, "OPEN_COUNT");
            if (openCount < 4) {
                openCount++;
                SettingsStore.putInt(this, "OPEN_COUNT", openCount);
            }
        }
        RelativeLayout rl = findViewById(R.id.rl_root);
        rl.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        customerButton = findViewById(R.id.ib_music_switch);
        customerButton.setOnClickListener(this);
        customerButton.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/customer.cdg"));

        ImageButton feedback = findViewById(R.id.ib_feedback);
        feedback.setOnClickListener(this);
        feedback.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/feedback.bek"));
        // The feedback button gets its listener and image but starts hidden.
        feedback.setVisibility(View.GONE);

        ImageButton mine = findViewById(R.id.ib_set);
        mine.setOnClickListener(this);
        mine.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/mine.bek"));
        // 版本
        TextView version = findViewById(R.id.tv_version);
        version.setText("版本：V" + getAppVersion());

        // All sizes below come from the screen width minus a margin on each side. Example: 1080 px
        // width and 48 px margin give totalWidth 984.
        int margin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);//各种Margin
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int totalWidth = screenWidth - 2 * margin;
        //国学
        ImageButton guoxue = findViewById(R.id.ib_guoxue);
        guoxue.setOnClickListener(this);
        // Two thirds of totalWidth, minus two margins, at a 300:156 aspect ratio. With totalWidth
        // 984 and margin 48: 656 - 96 = 560 wide and 560*156/300 = 291 high.
        int bannerWidth = totalWidth * 2 / 3 - 2 * margin;
        int bannerHeight = bannerWidth * 156 / 300;
        LinearLayout.LayoutParams ibParamsGx = new LinearLayout.LayoutParams(
                bannerWidth, bannerHeight);
        guoxue.setLayoutParams(ibParamsGx);
        // Height follows the background image's 766:918 ratio. For 984 px that is 984*918/766 =
        // 1179 after truncation.
        int height_arrow = (int) (totalWidth * 918 / 766.0f);
        RelativeLayout rl_arrow = findViewById(R.id.rl_arrow);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                totalWidth, height_arrow);
        arrowParams.topMargin = margin;
        rl_arrow.setLayoutParams(arrowParams);
        rl_arrow.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/bg_1.bek"));

        ImageButton songcizhushi = findViewById(R.id.ib_idiom_eliminate);
        songcizhushi.setOnClickListener(this);
        ImageButton tangshi = findViewById(R.id.ib_idiom_story);
        tangshi.setOnClickListener(this);
        ImageButton search = findViewById(R.id.ib_idiom_dictionary);
        search.setOnClickListener(this);
        ImageButton myCollection = findViewById(R.id.ib_idiom_guess);
        myCollection.setOnClickListener(this);

        // Four equal tiles share the width left after two margins, at a 208:451 ratio. With 984
        // and 48: (984-96)/4 = 222 wide and 222*451/208 = 481 high.
        int width = (totalWidth - 2 * margin)/4;
        int height =(int) (width * 451 / 208.0f);
        LinearLayout.LayoutParams ibParams4 = new LinearLayout.LayoutParams(
                width,height);
        songcizhushi.setLayoutParams(ibParams4);
        LinearLayout.LayoutParams ibParams5 = new LinearLayout.LayoutParams(
                width,height);
        // Only the second and third tiles get side margins of half a margin, so the row uses
        // 4*width plus 1.5 margins in all.
        ibParams5.leftMargin = margin / 2;
        ibParams5.rightMargin = margin / 2;
        tangshi.setLayoutParams(ibParams5);
        LinearLayout.LayoutParams ibParams6 = new LinearLayout.LayoutParams(
                width,height);
        ibParams6.rightMargin = margin / 2;
        search.setLayoutParams(ibParams6);
        LinearLayout.LayoutParams ibParams7 = new LinearLayout.LayoutParams(
                width,height);
        myCollection.setLayoutParams(ibParams7);

        guoxue.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/item_gx.tsc"));
        songcizhushi.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/item_songci.bek"));
        tangshi.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/item_tangshi.bek"));
        search.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/item_sousuo.bek"));
        myCollection.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/item_my_collection.tsc"));


        // SoundPool.Builder and AudioAttributes exist from API 21; older devices use the legacy
        // constructor with the same three streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createSoundPool();
        } else {
            createSoundPoolLegacy();
        }
        // The application object receives the id map, the pool and later the background stream id,
        // and its playSound is used by onClick.
        peotryApp = (PeotryApp) getApplication();
        soundIds = new HashMap<>();
        peotryApp.setSoundIds(soundIds);
        soundIds.put("BGSONG_RAW", soundPool.load(this, R.raw.bgsong, 1));
        soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        // The listener is set after both load calls. SoundPool reports each sample separately, and
        // only a successful report for the background track starts the loop.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (!soundLoaded && status == 0 && sampleId == soundIds.get("BGSONG_RAW")) {
                    soundLoaded = true;
                    if (SettingsStore.getBoolean(MainActivity.this,"MUSIC_ON")) {//音乐是开的
                        // Full volume on both channels, priority 0, loop -1 (endless), rate 1. The
                        // stream id is kept so the application can control the track later.
                        peotryApp.setMusicStreamId(pool.play(soundIds.get("BGSONG_RAW"), 1, 1, 0, -1, 1));
                    }
                }
            }
        });
        peotryApp.setSoundPool(soundPool);
        //加载广告视图
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = findViewById(R.id.bannerContainer);
            ttAdNative = AdManager.get().createAdNative(MainActivity.this);
            loadBannerExpressAd(AdConfig.ttBannerCodeId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestDangerPermissions();
        }
        // Runs last so the orientation dialog appears over the finished layout.
        checkOrientation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // expressAd is set only after a successful ad load, so it may still be null here.
        if (expressAd != null) {
            expressAd.destroy();
        }
        // Resets the stored stream id before the pool that owns the stream is released.
        peotryApp.setMusicStreamId(0);
        releaseBannerAd();
        releaseSoundPool();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press, or one more than 2000 ms after the last toast, only warns. Example: a
        // toast at t=10000 followed by a press at t=11500 (1500 ms apart) goes on to exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long timeMillis = System.currentTimeMillis();
            if (timeMillis - lastBackPressTime >= 2000) {
                // The group dialog takes the place of the toast and leaves lastBackPressTime
                // unchanged. After either of its buttons stores JOIN_QQ, the next press shows the
                // normal toast.
                if (AdConfig.qqJoinType >= 1) {
                    joinedQq = SettingsStore.getBoolean(this, "JOIN_QQ");
                    if (!joinedQq) {
                        showQqGroupDialog();
                        return true;
                    }
                }
                lastBackPressTime = timeMillis;
                Toast.makeText(this, R.string.press_more_and_exit, Toast.LENGTH_SHORT).show();
                return true;
            }
            // After at least 4 launches without a rating, the second press shows the rating dialog
            // instead of closing the screen.
            if (!feedbackDone && openCount >= 4) {
                showRateDialog();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tip appears for any other request code as well as for any denied permission.
        if (requestCode != 1024 || !allPermissionsGranted(grantResults)) {
            String tip = "授予应用刚才提示的权限能获得更好的体验。";
            Toast.makeText(MainActivity.this, tip, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPool() {
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(3);
        AudioAttributes.Builder attributes = new AudioAttributes.Builder();
        attributes.setUsage(AudioAttributes.USAGE_GAME);
        attributes.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        attributes.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        // 最新的音频属性来源于 AudioManager.STREAM_MUSIC
        builder.setAudioAttributes(attributes.build());
        soundPool = builder.build();
    }
    protected void createSoundPoolLegacy() {
        // Three streams on the media stream; a source quality of 0 is the default value.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    }
    /**
     * Opens a view of the configured URI prefix plus the key. Any failure to start it shows the
     * no_qq toast and returns false.
     */
    public boolean openQq(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(AdConfig.qqUriPrefix + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_qq, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
