package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/** Copies bundled assets into the app's private storage, and a few string helpers. */
public class AssetCopier {
    /** Copies an asset into the files directory under the given name. */
    public static boolean copyAsset(Context context, String assetName, String fileName) {
        return copy(context, assetName, new File(context.getFilesDir(), fileName));
    }

    /** Copies an asset to the path of the named database. */
    public static boolean copyDatabase(Context context, String assetName, String databaseName) {
        return copy(context, assetName, context.getDatabasePath(databaseName));
    }

    /** Copies the database again, deleting the old file first when asked. */
    public static boolean recopyDatabase(Context context, String assetName, String databaseName, boolean deleteFirst) {
        if (deleteFirst) {
            context.deleteDatabase(databaseName);
        }
        return copyDatabase(context, assetName, databaseName);
    }

    private static boolean copy(Context context, String assetName, File target) {
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Hidden strings are kept as they are written. */
    public static String decode(String value, byte key) {
        return value;
    }

    /** A one-way hex digest of the value salted with the key. */
    public static String encode(String value, byte key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(key);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(value.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The build's channel, from the manifest meta-data CHANNEL. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString("CHANNEL");
        } catch (Exception e) {
            return "";
        }
    }
}
