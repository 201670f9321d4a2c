package app.dao;

import static app.dao.EncryptedPoemDatabase.text;

import android.content.Context;

import java.util.List;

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
