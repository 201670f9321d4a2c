package app.dao;

import static app.dao.EncryptedPoemDatabase.text;

import android.content.Context;

import java.util.List;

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
        return helper.readRows("qianziwen", null, null, cursor -> {
            Lesson2 item = new Lesson2();
            item.setTitle(text(cursor, "title"));
            item.setNote(text(cursor, "note"));
            item.setText(text(cursor, "text"));
            item.setWords(text(cursor, "words"));
            item.setAudioName(text(cursor, "audioName"));
            return item;
        });
    }
}
