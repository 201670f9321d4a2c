/*
 * Shows one policy page in a WebView, chosen by the PRIVACY_TYPE extra. The same index picks the
 * title from the privacy_arr string array and one of six fixed page addresses, and links clicked
 * inside the page load in the same WebView.
 */
package com.ralrorel.peotry.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrorel.peotry.R;

import util.AssetImageLoader;
import util.ClickFeedback;
import callback.ClickCallback;

public class PrivacyActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
       RelativeLayout relativeLayout = findViewById(R.id.rl_root);
        relativeLayout.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        TextView tv= findViewById(R.id.tv);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickFeedback.perform(v, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        onBackPressed();
                    }
                });

            }
        });
        WebView webView= findViewById(R.id.webView);
        WebSettings webSettings= webView.getSettings();
        // Disables the cache so each visit fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A missing extra defaults to 0, the first page.
        int type= getIntent().getIntExtra("PRIVACY_TYPE",0);
        String[] titles= getResources().getStringArray(R.array.privacy_arr);
        // type indexes the string array directly, so it must lie within privacy_arr's bounds or an
        // ArrayIndexOutOfBoundsException is thrown.
        tv.setText(titles[type]);
        String webUrl=null;
        // Types 0 to 5 each map to one page; any other value that passes the array lookup leaves
        // webUrl null.
        switch (type){
            case 0:
                webUrl="http://policy.example/pay_privacy.html";
                break;
            case  1:
                webUrl="http://policy.example/user_agreement.html";
                break;
            case  2:
                webUrl="http://policy.example/study_pay.html";
                break;
            case  3:
                webUrl="http://policy.example/user_privacy.html";
                break;
            case  4:
                webUrl="http://policy.example/personal_info_list.html";
                break;
            case  5:
                webUrl="http://policy.example/sharing_list.html";
                break;
        }

        webView.loadUrl(webUrl);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked link in this WebView and returns true, so no other app is
                // asked to open it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Calling the superclass keeps WebViewClient's default handling of an SSL error,
                // which cancels the load.
                super.onReceivedSslError(view, handler, error);

            }
        });



    }
}
