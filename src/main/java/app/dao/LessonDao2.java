package app.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import model.Lesson;

/**
 * Reads the 弟子规 lessons (table dizigui of sanzijing.db) in _id order, which is the order of the dzg/dzg_N audio assets.
 */
public class LessonDao2 {
    private static LessonDao2 instance;
    private final EncryptedPoemDatabase helper;

    private LessonDao2(Context context) {
        helper = new EncryptedPoemDatabase(context.getApplicationContext(), "sanzijing.db", 1);
    }

    public static synchronized LessonDao2 getInstance(Context context) {
        if (instance == null) {
            instance = new LessonDao2(context);
        }
        return instance;
    }

    public List<Lesson> loadAll() {
        List<Lesson> result = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);
        Cursor cursor = db.query("dizigui", null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Lesson item = new Lesson();
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                item.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                item.setPinyin(cursor.getString(cursor.getColumnIndexOrThrow("pinyin")));
                item.setAudioName(cursor.getString(cursor.getColumnIndexOrThrow("audioName")));
                result.add(item);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
