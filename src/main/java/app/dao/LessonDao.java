package app.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import model.Lesson;

/**
 * Reads the 百家姓 lessons (table baijiaxing of sanzijing.db) in _id order, which is the order of the bjx/bjx_N audio assets.
 */
public class LessonDao {
    private static LessonDao instance;
    private final EncryptedPoemDatabase helper;

    private LessonDao(Context context) {
        helper = new EncryptedPoemDatabase(context.getApplicationContext(), "sanzijing.db", 1);
    }

    public static synchronized LessonDao get(Context context) {
        if (instance == null) {
            instance = new LessonDao(context);
        }
        return instance;
    }

    public List<Lesson> getAll() {
        List<Lesson> result = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);
        Cursor cursor = db.query("baijiaxing", null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Lesson item = new Lesson();
                item.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                item.setVerse(cursor.getString(cursor.getColumnIndexOrThrow("verse")));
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
