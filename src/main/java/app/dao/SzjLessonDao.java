/*
 * Keeps one instance per process, built on the first getInstance call under the class lock. Its
 * helper uses the application context, so the singleton holds no activity, and it opens
 * sanzijing.db at version 1 without the gx.tsc copy that PoemDao makes. getLessons fills
 * description, qidi, content, annotation and audioName of each AnnotatedLesson, so the 千字文 fields
 * title, note, text and words stay null.
 */
package app.dao;

import static app.dao.EncryptedPoemDatabase.text;

import android.content.Context;

import java.util.List;

import model.AnnotatedLesson;

/**
 * Reads the 三字经 lessons (table sanzijing of sanzijing.db) in _id order, which is the order of the szj/szj_N audio assets.
 */
public class SzjLessonDao {
    private static SzjLessonDao instance;
    private final EncryptedPoemDatabase helper;

    private SzjLessonDao(Context context) {
        helper = new EncryptedPoemDatabase(context.getApplicationContext(), "sanzijing.db", 1);
    }

    public static synchronized SzjLessonDao getInstance(Context context) {
        if (instance == null) {
            instance = new SzjLessonDao(context);
        }
        return instance;
    }

    public List<AnnotatedLesson> getLessons() {
        return helper.readRows("sanzijing", null, null, cursor -> {
            AnnotatedLesson item = new AnnotatedLesson();
            item.setDescription(text(cursor, "description"));
            item.setQidi(text(cursor, "qidi"));
            item.setContent(text(cursor, "content"));
            item.setAnnotation(text(cursor, "annotation"));
            item.setAudioName(text(cursor, "audioName"));
            return item;
        });
    }
}
