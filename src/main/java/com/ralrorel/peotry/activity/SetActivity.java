/*
 * The account screen. It shows whether an OPEN_ID is stored and the VIP days left, which only
 * SplashActivity1 writes from the user server's answer. The login button opens
 * InvitieCodeLoginActivity; its result 121 carries the OPEN_ID, stored here under "OPEN_ID" so
 * that SplashActivity1 checks it on the next start.
 */
package com.ralrorel.peotry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrorel.peotry.R;

import callback.ClickCallback;
import util.AssetImageLoader;
import util.ClickFeedback;
import util.SettingsStore;

/**
 * One onClick serves both the back icon and the login button, telling them apart by view id after
 * the feedback animation.
 */
public class SetActivity extends AppCompatActivity implements View.OnClickListener {
    private PeotryApp app;
    private TextView loginStateText;
    private TextView vipDaysText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        findViewById(R.id.rl_root).setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        app = (PeotryApp) getApplication();
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_invite_code_login)).setOnClickListener(this);
        loginStateText = findViewById(R.id.tv_login_state);
        vipDaysText = findViewById(R.id.tv_vip_left_days);
        showAccount();
    }

    /**
     * Rereads both values from SettingsStore on each call, so calling it again redraws the labels;
     * onCreate calls it once and onActivityResult again after a login.
     */
    private void showAccount() {
        String openId = SettingsStore.getString(this, "OPEN_ID");
        // TextUtils.isEmpty treats a missing (null) and an empty OPEN_ID alike, and both show not
        // logged in.
        loginStateText.setText(TextUtils.isEmpty(openId) ? R.string.set_not_logged_in : R.string.set_logged_in);
        // A missing VIP_LEFT_DAYS reads as 0, so the label shows 0 days until a value has been
        // stored.
        vipDaysText.setText(getString(R.string.set_vip_left_days, SettingsStore.getInt(this, "VIP_LEFT_DAYS", 0)));
    }

    @Override
    public void onClick(View view) {
        app.playSound("CLICK_RAW");
        // The id goes into a final local because the anonymous callback runs later and can only
        // read final or effectively final locals.
        final int id = view.getId();
        ClickFeedback.perform(view, new ClickCallback() {
            @Override
            public void onFinish() {
                switch (id) {
                    case R.id.iv_back:
                        onBackPressed();
                        break;
                    case R.id.btn_invite_code_login:
                        // Request code 120 is the one onActivityResult checks for.
                        startActivityForResult(new Intent(SetActivity.this, InvitieCodeLoginActivity.class), 120);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result, such as RESULT_CANCELED from a plain back
        // press, stores nothing and leaves the labels as they are.
        if (requestCode == 120 && resultCode == 121) {
            SettingsStore.putString(this, "OPEN_ID", data.getStringExtra("OPEN_ID"));
            showAccount();
        }
    }
}
