/*
 * Keeps one instance per process, created on the first getInstance call while the class lock is
 * held. The helper is built on the application context, so no activity is kept alive, and it opens
 * sanzijing.db at version 1 without copying gx.tsc as PoemDao does. getLessons fills title,
 * content, pinyin and audioName of each Lesson, so description and verse stay null.
 */
package app.dao;

import static app.dao.EncryptedPoemDatabase.text;

import android.content.Context;

import java.util.List;

import model.Lesson;

/**
 * Reads the 弟子规 lessons (table dizigui of sanzijing.db) in _id order, which is the order of the dzg/dzg_N audio assets.
 */
public class DzgLessonDao {
    private static DzgLessonDao instance;
    private final EncryptedPoemDatabase helper;

    private DzgLessonDao(Context context) {
        helper = new EncryptedPoemDatabase(context.getApplicationContext(), "sanzijing.db", 1);
    }

    public static synchronized DzgLessonDao getInstance(Context context) {
        if (instance == null) {
            instance = new DzgLessonDao(context);
        }
        return instance;
    }

    public List<Lesson> getLessons() {
        return helper.readRows("dizigui", null, null, cursor -> {
            Lesson item = new Lesson();
            item.setTitle(text(cursor, "title"));
            item.setContent(text(cursor, "content"));
            item.setPinyin(text(cursor, "pinyin"));
            item.setAudioName(text(cursor, "audioName"));
            return item;
        });
    }
}
