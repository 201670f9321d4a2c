/*
 * Keeps one instance per process, made on the first getInstance call under the class lock. Its
 * helper uses the application context and opens sanzijing.db at version 1, without the gx.tsc copy
 * that PoemDao's constructor makes. getLessons turns each row into an AnnotatedLesson with title,
 * note, text, words and audioName, so the 三字经 fields description, qidi, content and annotation
 * stay null.
 */
package app.dao;

import static app.dao.EncryptedPoemDatabase.text;

import android.content.Context;

import java.util.List;

import model.AnnotatedLesson;

/**
 * Reads the 千字文 lessons (table qianziwen of sanzijing.db) in _id order, which is the order of the qzw/qzw_N audio assets.
 */
public class QzwLessonDao {
    private static QzwLessonDao instance;
    private final EncryptedPoemDatabase helper;

    private QzwLessonDao(Context context) {
        helper = new EncryptedPoemDatabase(context.getApplicationContext(), "sanzijing.db", 1);
    }

    public static synchronized QzwLessonDao getInstance(Context context) {
        if (instance == null) {
            instance = new QzwLessonDao(context);
        }
        return instance;
    }

    public List<AnnotatedLesson> getLessons() {
        return helper.readRows("qianziwen", null, null, cursor -> {
            AnnotatedLesson item = new AnnotatedLesson();
            item.setTitle(text(cursor, "title"));
            item.setNote(text(cursor, "note"));
            item.setText(text(cursor, "text"));
            item.setWords(text(cursor, "words"));
            item.setAudioName(text(cursor, "audioName"));
            return item;
        });
    }
}
