/*
 * Keeps one instance per process, built on the first getInstance call under the class lock. The
 * helper gets the application context, so the singleton holds no activity, and it opens
 * sanzijing.db at version 1 without the gx.tsc copy that PoemDao makes. getLessons turns each row
 * into a Lesson with four text columns, so title and content stay null.
 */
package app.dao;

import static app.dao.EncryptedPoemDatabase.text;

import android.content.Context;

import java.util.List;

import model.Lesson;

/**
 * Reads the 百家姓 lessons (table baijiaxing of sanzijing.db) in _id order, which is the order of the bjx/bjx_N audio assets.
 */
public class BjxLessonDao {
    private static BjxLessonDao instance;
    private final EncryptedPoemDatabase helper;

    private BjxLessonDao(Context context) {
        helper = new EncryptedPoemDatabase(context.getApplicationContext(), "sanzijing.db", 1);
    }

    public static synchronized BjxLessonDao getInstance(Context context) {
        if (instance == null) {
            instance = new BjxLessonDao(context);
        }
        return instance;
    }

    public List<Lesson> getLessons() {
        return helper.readRows("baijiaxing", null, null, cursor -> {
            Lesson item = new Lesson();
            item.setDescription(text(cursor, "description"));
            item.setVerse(text(cursor, "verse"));
            item.setPinyin(text(cursor, "pinyin"));
            item.setAudioName(text(cursor, "audioName"));
            return item;
        });
    }
}
