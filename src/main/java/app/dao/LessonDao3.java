package app.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import model.Lesson2;

/**
 * Reads the 三字经 lessons (table sanzijing of sanzijing.db) in _id order, which is the order of the szj/szj_N audio assets.
 */
public class LessonDao3 {
    private static LessonDao3 instance;
    private final EncryptedPoemDatabase helper;

    private LessonDao3(Context context) {
        helper = new EncryptedPoemDatabase(context.getApplicationContext(), "sanzijing.db", 1);
    }

    public static synchronized LessonDao3 getInstance(Context context) {
        if (instance == null) {
            instance = new LessonDao3(context);
        }
        return instance;
    }

    public List<Lesson2> getLessons() {
        List<Lesson2> result = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);
        Cursor cursor = db.query("sanzijing", null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Lesson2 item = new Lesson2();
                item.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                item.setQidi(cursor.getString(cursor.getColumnIndexOrThrow("qidi")));
                item.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                item.setAnnotation(cursor.getString(cursor.getColumnIndexOrThrow("annotation")));
                item.setAudioName(cursor.getString(cursor.getColumnIndexOrThrow("audioName")));
                result.add(item);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
