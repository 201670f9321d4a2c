/*
 * Checks whether any signing certificate of the running package has a SHA-1 that matches the
 * expected string. A caller builds it with an activity and the expected value, then calls
 * isSignatureValid. When that returns false, the caller calls handleMismatch, which shows a toast
 * and finishes that activity.
 */
package util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Toast;

import java.security.MessageDigest;

/** Compares the SHA-1 of the app's signing certificate with the expected one. */
public class SignatureDetector {
    private final Activity activity;
    private final String expectedSha1;

    public SignatureDetector(Activity activity, String expectedSha1) {
        this.activity = activity;
        this.expectedSha1 = expectedSha1;
    }

    public boolean isSignatureValid() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // The comparison ignores case, but the expected value must use the colon-separated
                // two-digit form that sha1 produces.
                if (expectedSha1.equalsIgnoreCase(sha1(signature.toByteArray()))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed package lookup or digest is treated the same as no matching certificate.
        return false;
    }

    /** The app was re-signed by someone else: say so and close. */
    public void handleMismatch() {
        Toast.makeText(activity, "签名校验失败", Toast.LENGTH_LONG).show();
        activity.finish();
    }

    private static String sha1(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // The colon goes before every byte but the first. Example: bytes 0xAB, 0x01 give
            // "AB:01".
            if (hex.length() > 0) {
                hex.append(':');
            }
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
