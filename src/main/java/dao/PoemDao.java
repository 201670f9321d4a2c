/*
 * Keeps one PoemDao per process, created on the first getInstance call under the class lock. Its
 * constructor opens sanzijing.db through the application context and, when the flag is unset,
 * copies the asset, so the copy is done before any findPoems call. findPoems returns the rows of
 * one page, each turned into a model.ys.Poem with des, qidi, six lines, six pinyin strings and six
 * audio keys.
 */
package dao;

import static app.dao.EncryptedPoemDatabase.text;

import android.content.Context;

import java.util.List;

import app.dao.EncryptedPoemDatabase;
import model.ys.Poem;
import util.AssetCopier;
import util.SettingsStore;

/**
 * Reads the audio-poem pages (table ysts of sanzijing.db). The database is copied from asset gx.tsc
 * here too, under the readers' SANZIJING_DB flag, since the audio-poem screens may be opened first.
 */
public class PoemDao {
    private static PoemDao instance;
    private final EncryptedPoemDatabase helper;

    private PoemDao(Context context) {
        helper = new EncryptedPoemDatabase(context.getApplicationContext(), "sanzijing.db", 1);
        // Once the flag is set the copy is skipped, and it is set only when copyDatabase returns
        // true; a failed copy leaves it unset, so the next process that builds the instance tries
        // again.
        if (!SettingsStore.getBoolean(context, "SANZIJING_DB")
                && AssetCopier.copyDatabase(context, "gx.tsc", "sanzijing.db")) {
            SettingsStore.putBoolean(context, "SANZIJING_DB", true);
        }
    }

    public static synchronized PoemDao getInstance(Context context) {
        if (instance == null) {
            instance = new PoemDao(context);
        }
        return instance;
    }

    public List<Poem> findPoems(String page) {
        // The page goes in as a bound argument, so a value such as "3" is never spliced into the
        // SQL; the list screen stops at the first page whose result is empty.
        return helper.readRows("ysts", "page = ?", new String[]{page}, cursor -> {
            Poem item = new Poem();
            item.setDes(text(cursor, "des"));
            item.setQidi(text(cursor, "qidi"));
            item.setLine1(text(cursor, "line1"));
            item.setLine2(text(cursor, "line2"));
            item.setLine3(text(cursor, "line3"));
            item.setLine4(text(cursor, "line4"));
            item.setLine5(text(cursor, "line5"));
            item.setLine6(text(cursor, "line6"));
            item.setPinyin1(text(cursor, "pinyin1"));
            item.setPinyin2(text(cursor, "pinyin2"));
            item.setPinyin3(text(cursor, "pinyin3"));
            item.setPinyin4(text(cursor, "pinyin4"));
            item.setPinyin5(text(cursor, "pinyin5"));
            item.setPinyin6(text(cursor, "pinyin6"));
            item.setAudioKey1(text(cursor, "audioKey1"));
            item.setAudioKey2(text(cursor, "audioKey2"));
            item.setAudioKey3(text(cursor, "audioKey3"));
            item.setAudioKey4(text(cursor, "audioKey4"));
            item.setAudioKey5(text(cursor, "audioKey5"));
            item.setAudioKey6(text(cursor, "audioKey6"));
            return item;
        });
    }
}
