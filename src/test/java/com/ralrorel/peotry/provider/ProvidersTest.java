/*
 * Checks the app's content providers through the ContentResolver: bundled assets are copied into
 * database files, and then each provider's row count is read. The collector database is instead
 * created on its first insert. A row-id URI must limit a delete even when the selection is an OR.
 * A corrupt earlier copy must be replaced when the selected-poem list loads, while its done flag
 * stays set.
 */
package com.ralrorel.peotry.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.peotry.R;
import com.ralrorel.peotry.activity.PeotryBaseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import util.AssetCopier;
import util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private static final String BASE = "content://com.ralrorel.peotry.provider.";
    private final Context ctx = RuntimeEnvironment.getApplication();

    private int count(String uri) {
        // Null projection, selection and order ask for every row. The cursor is closed by
        // try-with-resources, and a provider returning null would throw here.
        try (Cursor cursor = ctx.getContentResolver().query(Uri.parse(BASE + uri), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void eachProviderServesItsRows() {
        // Each copy must report success before any query, since the counts below read these copied
        // files.
        assertTrue(AssetCopier.copyDatabase(ctx, "stupm.bek", "stupm.db"));
        assertTrue(AssetCopier.copyDatabase(ctx, "poem.bek", "poem.db"));
        assertTrue(AssetCopier.copyDatabase(ctx, "gx.tsc", "sanzijing.db"));
        assertEquals(8, count("peotryprovider/StuPoem"));
        assertEquals(8, count("peotryannotationprovider/poem"));
        assertEquals(16, count("baijiaxingprovider/baijiaxing"));
        assertEquals(10, count("qianziwenprovider/qianziwen"));
        assertEquals(10, count("diziguiprovider/dizigui"));
        // The collector's database is made by code on first use.
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("title", "静夜思");
        ContentResolver resolver = ctx.getContentResolver();
        resolver.insert(Uri.parse(BASE + "peotrycollectorprovider/poem2"), values);
        assertEquals(1, count("peotrycollectorprovider/poem2"));
    }

    @Test
    public void rowUriKeepsToItsIdUnderAnOrSelection() {
        assertTrue(AssetCopier.copyDatabase(ctx, "gx.tsc", "sanzijing.db"));
        // The selection alone would match ids 1 and 2. Deleting one row shows the provider keeps
        // the URI's id as a condition that the OR cannot widen.
        int deleted = ctx.getContentResolver().delete(Uri.parse(BASE + "baijiaxingprovider/baijiaxing/1"),
                "_id = ? or _id = ?", new String[]{"1", "2"});
        assertEquals(1, deleted);
        assertEquals(15, count("baijiaxingprovider/baijiaxing"));
    }

    @Test
    public void selectedListRecoversFromABadDatabaseCopy() throws Exception {
        // An earlier copy was recorded as done, but the file on disk is another build's database
        // (no poems, a newer version), which the provider's helper refuses to open.
        SettingsStore.putBoolean(ctx, "PEOTRY2", true);
        File db = ctx.getDatabasePath("stupm.db");
        db.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase bad = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(db, null);
        // An empty database whose user_version is 2, holding none of the poem tables.
        bad.setVersion(2);
        bad.close();
        Activity list = Robolectric.buildActivity(PeotryBaseListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Loading runs on another thread. This polls up to 100 times, about five seconds of real
        // time, idling the main looper until the adapter has been posted.
        for (int i = 0; i < 100 && rows.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Eight rows mean the bad file was replaced by a working copy of stupm.db.
        assertEquals(8, rows.getAdapter().getItemCount());
        assertTrue(SettingsStore.getBoolean(ctx, "PEOTRY2"));
    }
}
