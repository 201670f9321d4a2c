/*
 * Dialog-style consent screen that shows a fixed notice and a line with two red inline links, each
 * opening PrivacyActivity with type 0 or 1. The back key is consumed and touches outside do not
 * close it, so it finishes only through btn_back, which sets result 18, or btn_qq, which sets
 * result 17. The separate tv_privacy and tv_user_agreement views are hidden in onCreate but keep
 * their click handling.
 */
package com.ralrorel.peotry.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.peotry.R;

import callback.ClickCallback;

import util.ClickFeedback;

public class PrivacyAndUserAgreementDialogActivity extends Activity implements View.OnClickListener{
    /**
     * Cast from the application in onCreate; onClick uses it to play the click sound.
     */
    private PeotryApp app;


    public void setupAgreementText() {
        TextView agreementTextView = findViewById(R.id.tv_1);
        String agreementText = "3、详细的《隐私政策》和《用户协议》；";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(agreementText);

        // Offsets are counted back from the end of the fixed 19-character string. The privacy span
        // covers 5 to 11 and the agreement span 12 to 18, each including its book-title brackets,
        // so editing the text means recomputing both ranges.
        int privacyStart = spannableString.length() - 14;
        int privacyEnd = spannableString.length() - 8;
        int userAgreementStart = spannableString.length() - 7;
        int userAgreementEnd = spannableString.length() - 1;


        spannableString.setSpan(new PrivacySpan(), privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UserAgreementSpan(), userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the clickable spans receive taps.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a colored box from showing over a tapped link.
        agreementTextView.setHighlightColor(Color.TRANSPARENT);
        agreementTextView.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // Plays the click sound for every registered view, then runs the view's action through
        // ClickFeedback's callback.
        app.playSound("CLICK_RAW");
        switch (v.getId()){
            case R.id.btn_back:
                ClickFeedback.perform(v, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        // Result 18 tells the starting activity that the dialog was left through
                        // btn_back.
                        setResult(18);
                        finish();
                    }
                });

                break;
            case R.id.tv_privacy:
                ClickFeedback.perform(v, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        Intent intent = new Intent(PrivacyAndUserAgreementDialogActivity.this, PrivacyActivity.class);
                        intent.putExtra("PRIVACY_TYPE", 0);
                        startActivity(intent);
                    }
                });

                break;
            case R.id.tv_user_agreement:
                ClickFeedback.perform(v, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        Intent intent = new Intent(PrivacyAndUserAgreementDialogActivity.this, PrivacyActivity.class);
                        intent.putExtra("PRIVACY_TYPE", 1);
                        startActivity(intent);
                    }
                });

                break;
            case R.id.btn_qq:
                ClickFeedback.perform(v, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        // Result 17 tells the starting activity that the dialog was left through
                        // btn_qq.
                        setResult(17);
                        finish();
                    }
                });

                break;
        }
    }

    /**
     * Inline link that opens the privacy page (type 0), drawn red without an underline.
     */
    private class PrivacySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(PrivacyAndUserAgreementDialogActivity.this, PrivacyActivity.class);
            intent.putExtra("PRIVACY_TYPE", 0);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.RED); // 设置文字颜色
            ds.setUnderlineText(false); // 去除下划线
        }
    }

    /**
     * Inline link that opens the user agreement page (type 1), styled the same way.
     */
    private class UserAgreementSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(PrivacyAndUserAgreementDialogActivity.this, PrivacyActivity.class);
            intent.putExtra("PRIVACY_TYPE", 1);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.RED); // 设置文字颜色
            ds.setUnderlineText(false); // 去除下划线
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not finish the dialog.
        setFinishOnTouchOutside(false);
        this.setContentView(R.layout.activity_dialog_privacy_user);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();  //获取对话框当前的参数值
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // The window spans the screen width and wraps its content, while the root layout below is
        // narrowed to 90 percent, for example 972 px on a 1080 px wide screen.
        windowParams.width = LinearLayout.LayoutParams.MATCH_PARENT;    //宽度设置为屏幕
        windowParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(windowParams);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(dm.widthPixels *0.9),LinearLayout.LayoutParams.WRAP_CONTENT);
       LinearLayout linearLayout= findViewById(R.id.ll_root);
        linearLayout.setLayoutParams(layoutParams);
        // The cast requires the application class to be PeotryApp.
        app = (PeotryApp) this.getApplication();
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);
        TextView tv = findViewById(R.id.tv);
        TextView privacyTv = findViewById(R.id.tv_privacy);
        TextView userAgreementTv = findViewById(R.id.tv_user_agreement);
        TextView tv2 = findViewById(R.id.tv_2);
        TextView tv3 = findViewById(R.id.tv_3);


        privacyTv.setOnClickListener(this);
        userAgreementTv.setOnClickListener(this);

        String content = "请阅读并理解以下信息：\n\n" +
                "1、我们非常重视您的设备信息和隐私保护并在您的授权下提供内容；\n2、为了存储公号二维码图片，如果您同意我们会适时申请存储权限；";
        tv.setText(content);
        // Hides the separate link views and the extra text rows; tv_1 carries both links after
        // setupAgreementText.
        privacyTv.setVisibility(View.GONE);
        tv2.setVisibility(View.GONE);
        userAgreementTv.setVisibility(View.GONE);
        tv3.setVisibility(View.GONE);
        setupAgreementText();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back leaves the two buttons as the only way to close the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按返回键不执行操作
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
