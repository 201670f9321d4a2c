/*
 * The complaint screen: a title, the text that says how to complain, and the back icon.
 */
package com.ralrorel.peotry.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrorel.peotry.R;

import callback.ClickCallback;
import util.AssetImageLoader;
import util.ClickFeedback;

public class ComplainActivity extends AppCompatActivity {
    private PeotryApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        // The background is read from an asset file each time the screen is created, not from a
        // layout resource.
        findViewById(R.id.rl_root).setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        // Kept so the click handler can play the click sound; the cast needs the app's Application
        // class to be PeotryApp.
        app = (PeotryApp) getApplication();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.playSound("CLICK_RAW");
                // onBackPressed runs from onFinish, so the screen closes only after the press
                // animation, while the sound already plays on the tap.
                ClickFeedback.perform(view, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        onBackPressed();
                    }
                });
            }
        });
    }
}
