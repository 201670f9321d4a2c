/*
 * Lets the user generate or type a twelve-character membership code. Once the code passes a format
 * check, it is converted with AssetCopier.encode and returned to the caller as the OPEN_ID extra
 * with result code 121. Every button click runs through ClickFeedback. A busy flag, set before
 * dispatch and cleared inside each onFinish, stops a second click from starting while one is
 * pending. The bottom banner loads one TT express ad sized to the screen, falls back to a GDT
 * UnifiedBannerView if the TT load fails, and releases both in onDestroy.
 */
package com.ralrorel.peotry.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

import java.util.List;

import callback.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetImageLoader;
import util.AssetCopier;
import util.ClickFeedback;
import util.CodeGenerator;

/**
 * The code reaches the caller only through setResult, so a caller that starts this screen without
 * requesting a result never sees it.
 */
public class InvitieCodeLoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * True from the moment a click is accepted until that click's feedback callback finishes;
     * clicks arriving in between are dropped by onClick.
     */
    private boolean busy;
    /**
     * Shared by the generate action, which fills it, and the login action, which reads and
     * validates it.
     */
    private EditText inviteCodeInput;
    private Button loginButton;
    private PeotryApp app;

    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    private ViewGroup bannerContainer;
    private UnifiedBannerView banner;
    /**
     * Flipped to true on the first download-progress callback of a download-type ad and never
     * reset here.
     */
    private boolean downloadStarted = false;

    /**
     * Millisecond timestamp taken just before a loaded express ad is rendered.
     */
    private long adLoadTime;

    /**
     * Registers the express ad's listeners. A successful render swaps the rendered view into
     * bannerContainer, and dislike handling is always added. Download progress tracking is added
     * only for download-type ads.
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
                // Removing the old children first leaves exactly the new ad view in the container.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        bindDislikeCallback(ad);
        // Ads that do not download an app skip the download listener entirely.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    /**
     * Choosing any dislike option empties the banner area; the show and cancel callbacks do
     * nothing.
     */
    private void bindDislikeCallback(TTNativeExpressAd ad) {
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

    /**
     * The null checks let this run when ads were never configured. Destroying and nulling the GDT
     * banner means a later getOrCreateBanner would create a fresh one.
     */
    private void clearBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }

        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }

    /**
     * Lazily builds the GDT fallback for AdConfig.gdtBannerPosId and adds it to bannerContainer
     * once; later calls return the same instance. Its callbacks are empty, so a GDT failure just
     * leaves the area blank.
     */
    private UnifiedBannerView getOrCreateBanner() {
        String posId = AdConfig.gdtBannerPosId;
        if (banner != null) return banner;
        banner = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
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
        bannerContainer.addView(banner, getBannerLayoutParams());
        return banner;
    }

    /**
     * Width and height keep a 6.4:1 ratio, with the height capped at R.dimen.max_banner_height. A
     * 720 px wide screen gives 720 / 6.4 = 112.5 px, which becomes 112 px tall by 720 px wide when
     * under the cap.
     */
    private FrameLayout.LayoutParams getBannerLayoutParams() {
        DisplayMetrics display = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float height = Math.min(display.widthPixels / 6.4f, maxHeight);
        return new FrameLayout.LayoutParams((int) (height * 6.4f), (int) height);
    }

    /**
     * Computes the same capped pixel height as getBannerLayoutParams, then divides by density so
     * the TT express size is in dp. At density 2.0, 112.5 px becomes 56.25 dp tall and 6.4 * 56.25
     * = 360 dp wide. Only one ad is requested, and the result arrives asynchronously.
     */
    private void loadExpressAd(String codeId) {
        bannerContainer.removeAllViews();
        DisplayMetrics display = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float height = Math.min(display.widthPixels / 6.4f, maxHeight);
        float expressHeight = height / display.density;
        float expressWidth = 6.4f * expressHeight;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(640, 100)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A TT failure of any kind falls back to the GDT banner, reusing the banner if it
                // already exists.
                bannerContainer.removeAllViews();
                getOrCreateBanner().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // With no ads, nothing is shown and, unlike onError, no fallback is attempted.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                // 30 * 1000 ms sets a 30-second rotation interval.
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                adLoadTime = System.currentTimeMillis();
                // render() comes after bindExpressAd so onRenderSuccess is registered before the
                // view is delivered.
                expressAd.render();
            }
        });

    }
    @Override
    public void onClick(View view) {
        // Exceptions thrown while dispatching are printed and swallowed rather than crashing the
        // screen.
        try {
            if (!busy) {
                final int id = view.getId();
                // Set before the switch so a second tap during the feedback is ignored; each
                // case's callback clears it again.
                busy = true;
                switch (id) {
                    case R.id.iv_back:
                        ClickFeedback.perform(view, new ClickCallback() {
                            @Override
                            public void onFinish() {
                                onBackPressed();
                                busy = false;
                            }
                        });
                        break;
                    // 处理生成会员码按钮的点击事件
                    case R.id.rl_create_code:
                        ClickFeedback.perform(view, new ClickCallback() {
                            @Override
                            public void onFinish() {
                                // The arguments line up with the login check below: length 12, 'l'
                                // at index 3 and '1' at index 8.
                                String newCode = CodeGenerator.generate(12, 'l', 3, '1', 8);
                                inviteCodeInput.setText(newCode);
                                busy = false;
                            }
                        });
                        break;
                    // 处理登录按钮的点击事件
                    case R.id.btn_login:
                        ClickFeedback.perform(view, new ClickCallback() {
                            @Override
                            public void onFinish() {
                                // 获取用户输入的会员码
                                String input = inviteCodeInput.getText().toString().trim();
                                // 检查输入是否为空
                                if (TextUtils.isEmpty(input)) {
                                    // 如果为空，显示一个Toast消息
                                    Toast.makeText(InvitieCodeLoginActivity.this, R.string.invite_code_cannotbe_empty, Toast.LENGTH_SHORT).show();
                                    busy = false;
                                    return;
                                } else {
                                    // 如果不为空，检查长度和固定位置的字符是否符合会员码格式
                                    if (!(input.length() == 12 && input.charAt(3) == 'l' && input.charAt(8) == '1')) {
                                        // 如果不是，显示一个对话框
                                        showInvalidCodeDialog();
                                        // busy is cleared on every early return so the user can
                                        // correct the code and tap again.
                                        busy = false;
                                        return;
                                    } else {
                                        // 如果是，转换得到openId并返回给调用方
                                        String openId = AssetCopier.encode(input, (byte) 53);
                                        // For example, "abcldefg1hij" is 12 characters with 'l' at
                                        // index 3 and '1' at index 8, so it reaches this branch.
                                        // The caller receives the encoded form under OPEN_ID, not
                                        // the raw code.
                                        Intent intent = new Intent(InvitieCodeLoginActivity.this, SetActivity.class);
                                        intent.putExtra("OPEN_ID", openId);
                                        // Result code 121 is the value the caller has to check;
                                        // finish() then returns control to it.
                                        setResult(121, intent);
                                        finish();
                                        busy = false;
                                        return;
                                    }
                                }
                            }
                        });
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示一个对话框，告诉用户会员码不合法
    private void showInvalidCodeDialog() {
        // The dialog is cancelable and its single button only dismisses it, leaving the entered
        // code in place for editing.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("会员码不合法")
                .setMessage("1、会员码不合法，请输入正确的会员码;\n2、会员码只能由系统生成;")
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialogBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code_login);
        findViewById(R.id.rl_root).setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Reset explicitly so the new instance starts accepting clicks.
        busy=false;
        // 初始化UI元素
        inviteCodeInput = findViewById(R.id.et_invite_code);
        ((TextView) findViewById(R.id.tv_invite_code_info)).setText("1、会员码只能由系统生成;\n2、会员码是账号和密码的结合体，请保护好您的会员码不泄露;\n3、会员码区分大小写，登录时请注意;");
        RelativeLayout generateButton = findViewById(R.id.rl_create_code);
        generateButton.setOnClickListener(this);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        ((ImageView) findViewById(R.id.iv_generate1)).setImageBitmap(AssetImageLoader.loadBitmap(this, "images/background/generate.idm"));
        ((ImageView) findViewById(R.id.iv_generate2)).setImageBitmap(AssetImageLoader.loadBitmap(this, "images/background/generate.idm"));
        app = (PeotryApp) getApplication();
        // Ad setup is skipped entirely without a TT banner code id, leaving bannerContainer null,
        // which clearBanner tolerates.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = this.findViewById(R.id.bannerContainer);
            // In onCreate of a new instance adNative is still null, so this always creates it.
            if (adNative == null) {
                adNative = AdManager.get().createAdNative(this);

            }
            loadExpressAd(AdConfig.ttBannerCodeId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the click guard, then releases the TT express ad and any GDT banner.
        busy = false;
        if (expressAd != null) {
            expressAd.destroy();
        }
        clearBanner();
    }

}
