package app.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import model.Lesson2;

/**
 * Reads the 千字文 lessons (table qianziwen of sanzijing.db) in _id order, which is the order of the qzw/qzw_N audio assets.
 */
public class LessonDatabase {
    private static LessonDatabase instance;
    private final EncryptedPoemDatabase helper;

    private LessonDatabase(Context context) {
        helper = new EncryptedPoemDatabase(context.getApplicationContext(), "sanzijing.db", 1);
    }

    public static synchronized LessonDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LessonDatabase(context);
        }
        return instance;
    }

    public List<Lesson2> loadLessons() {
        List<Lesson2> result = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);
        Cursor cursor = db.query("qianziwen", null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Lesson2 item = new Lesson2();
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                item.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
                item.setText(cursor.getString(cursor.getColumnIndexOrThrow("text")));
                item.setWords(cursor.getString(cursor.getColumnIndexOrThrow("words")));
                item.setAudioName(cursor.getString(cursor.getColumnIndexOrThrow("audioName")));
                result.add(item);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
