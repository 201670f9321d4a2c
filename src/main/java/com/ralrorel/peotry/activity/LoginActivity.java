/*
 * Entry screen that first checks the app's signing signature and calls handleMismatch when it does
 * not match. On a match it shows the privacy and user-agreement dialog on first run, or goes
 * straight to SplashActivity1 once FIRST_INSTALL is stored.
 */
package com.ralrorel.peotry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrorel.peotry.R;

import util.SettingsStore;
import util.SignatureDetector;

public class LoginActivity extends Activity {


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The 0x10 used in onCreate is this same request code 16. Result 17 records acceptance, so
        // the dialog is skipped next time, and continues to the splash. Result 18 just finishes
        // this activity, and any other result leaves it open.
        if (requestCode == 16) {
            if (resultCode == 17) {
                SettingsStore.putBoolean(this, "FIRST_INSTALL", true);
                startActivity(new Intent(this, SplashActivity1.class));
                finish();
            } else if (resultCode == 18) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SignatureDetector signatureDetector = new SignatureDetector(this, "64:86:4A:30:F3:8E:7B:70:7C:AB:3F:43:43:8A:14:4A:77:1A:35:D7");
        // Layout and navigation happen only when the signature matches.
        if (signatureDetector.isSignatureValid()) {
            setContentView(R.layout.activity_login);

            if (!SettingsStore.getBoolean(this, "FIRST_INSTALL")) {
                Intent dialogIntent = new Intent(this, PrivacyAndUserAgreementDialogActivity.class);
                startActivityForResult(dialogIntent, 0x10);
            } else {
                startActivity(new Intent(this, SplashActivity1.class));
                finish();
            }
        } else {
            signatureDetector.handleMismatch();
        }
    }
}
