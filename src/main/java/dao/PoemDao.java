package dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import app.dao.EncryptedPoemDatabase;
import model.ys.Poem;
import util.AssetCopier;
import util.SettingsStore;

/**
 * Reads the audio-poem pages (table ysts of sanzijing.db). The database is copied from asset gx.tsc
 * here too, under the readers' SANZIJING_DB flag, since the audio-poem screens may be opened first.
 */
public class PoemDao {
    private static PoemDao instance;
    private final EncryptedPoemDatabase helper;

    private PoemDao(Context context) {
        helper = new EncryptedPoemDatabase(context.getApplicationContext(), "sanzijing.db", 1);
        if (!SettingsStore.getBoolean(context, "SANZIJING_DB")
                && AssetCopier.copyDatabase(context, "gx.tsc", "sanzijing.db")) {
            SettingsStore.putBoolean(context, "SANZIJING_DB", true);
        }
    }

    public static synchronized PoemDao getInstance(Context context) {
        if (instance == null) {
            instance = new PoemDao(context);
        }
        return instance;
    }

    public List<Poem> findPoems(String page) {
        List<Poem> result = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);
        Cursor cursor = db.query("ysts", null, "page = ?", new String[]{page}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Poem item = new Poem();
                item.setDes(cursor.getString(cursor.getColumnIndexOrThrow("des")));
                item.setQidi(cursor.getString(cursor.getColumnIndexOrThrow("qidi")));
                item.setLine1(cursor.getString(cursor.getColumnIndexOrThrow("line1")));
                item.setLine2(cursor.getString(cursor.getColumnIndexOrThrow("line2")));
                item.setLine3(cursor.getString(cursor.getColumnIndexOrThrow("line3")));
                item.setLine4(cursor.getString(cursor.getColumnIndexOrThrow("line4")));
                item.setLine5(cursor.getString(cursor.getColumnIndexOrThrow("line5")));
                item.setLine6(cursor.getString(cursor.getColumnIndexOrThrow("line6")));
                item.setPinyin1(cursor.getString(cursor.getColumnIndexOrThrow("pinyin1")));
                item.setPinyin2(cursor.getString(cursor.getColumnIndexOrThrow("pinyin2")));
                item.setPinyin3(cursor.getString(cursor.getColumnIndexOrThrow("pinyin3")));
                item.setPinyin4(cursor.getString(cursor.getColumnIndexOrThrow("pinyin4")));
                item.setPinyin5(cursor.getString(cursor.getColumnIndexOrThrow("pinyin5")));
                item.setPinyin6(cursor.getString(cursor.getColumnIndexOrThrow("pinyin6")));
                item.setAudioKey1(cursor.getString(cursor.getColumnIndexOrThrow("audioKey1")));
                item.setAudioKey2(cursor.getString(cursor.getColumnIndexOrThrow("audioKey2")));
                item.setAudioKey3(cursor.getString(cursor.getColumnIndexOrThrow("audioKey3")));
                item.setAudioKey4(cursor.getString(cursor.getColumnIndexOrThrow("audioKey4")));
                item.setAudioKey5(cursor.getString(cursor.getColumnIndexOrThrow("audioKey5")));
                item.setAudioKey6(cursor.getString(cursor.getColumnIndexOrThrow("audioKey6")));
                result.add(item);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
