package app.dao;

import static app.dao.EncryptedPoemDatabase.text;

import android.content.Context;

import java.util.List;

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
        return helper.readRows("sanzijing", null, null, cursor -> {
            Lesson2 item = new Lesson2();
            item.setDescription(text(cursor, "description"));
            item.setQidi(text(cursor, "qidi"));
            item.setContent(text(cursor, "content"));
            item.setAnnotation(text(cursor, "annotation"));
            item.setAudioName(text(cursor, "audioName"));
            return item;
        });
    }
}
