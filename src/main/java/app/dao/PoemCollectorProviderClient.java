/*
 * Adds, removes and lists collected poems through a collector content provider at its poem2 path,
 * locating each collected poem by an integer type together with its title. A lazily created
 * singleton holds the Context from its first getInstance call. insertPoem stores a poem under a
 * type chosen by the caller, deletePoem and queryPoem locate rows by the same type and title pair,
 * and getCollectedPoems returns every row. Rows are turned back into Poem objects, with the stored
 * type as the first constructor argument.
 */
package app.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import model.Poem;

public class PoemCollectorProviderClient {
    private static volatile PoemCollectorProviderClient instance;
    /**
     * Context of the first caller, used only to reach the ContentResolver.
     */
    private Context context;

    private PoemCollectorProviderClient(Context context) {
        this.context = context;
    }

    // 获取 Singleton 实例
    public static PoemCollectorProviderClient getInstance(Context context) {
        // The unlocked check avoids the lock once the instance exists, and the check repeated
        // under the lock ensures two threads that both saw null create only one instance.
        if (instance == null) {
            synchronized (PoemCollectorProviderClient.class) {
                if (instance == null) {
                    instance = new PoemCollectorProviderClient(context);
                }
            }
        }
        return instance;
    }

    // 插入诗词
    public void insertPoem(int type, Poem poem) {
        Uri uri = Uri.parse("content://com.ralrorel.peotry.provider.peotrycollectorprovider/poem2");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The caller's type is written, not poem.getType(), so the same Poem can be saved under
        // different type values.
        values.put("type", type);
        values.put("title", poem.getTitle());
        values.put("author", poem.getAuthor());
        values.put("dynasty", poem.getDynasty());
        values.put("first_sentence", poem.getFirstSentence());
        values.put("content", poem.getContent());
        values.put("translation1", poem.getTranslation1());
        values.put("translation2", poem.getTranslation2());
        values.put("appreciation1", poem.getAppreciation1());
        values.put("classes", poem.getClasses());
        // No duplicate check is made here; whether a repeated type and title pair adds a second
        // row is up to the provider.
        resolver.insert(uri, values);
    }

    // 删除诗词
    public int deletePoem(int type, String title) {
        Uri uri = Uri.parse("content://com.ralrorel.peotry.provider.peotrycollectorprovider/poem2");
        ContentResolver resolver = context.getContentResolver();
        String selection = "type=? and title=?";
        // The int type is bound as its decimal string, e.g. 2 becomes "2", and together with the
        // title both values must match; the provider's count of deleted rows is returned.
        String[] selectionArgs = {type+"", title};
        return resolver.delete(uri, selection, selectionArgs);
    }

    // 获取已收藏的诗词
    public List<Poem> getCollectedPoems() {
        List<Poem> poems = new ArrayList<>();
        Uri uri = Uri.parse("content://com.ralrorel.peotry.provider.peotrycollectorprovider/poem2");
        // With no selection, every collected row comes back whatever its type, and a null cursor
        // gives an empty list.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            while(cursor.moveToNext()){
                int type=cursor.getInt(cursor.getColumnIndex("type"));
                String title=cursor.getString(cursor.getColumnIndex("title"));
                String author=cursor.getString(cursor.getColumnIndex("author"));
                String dynasty=cursor.getString(cursor.getColumnIndex("dynasty"));
                String first_sentence=cursor.getString(cursor.getColumnIndex("first_sentence"));
                String content=cursor.getString(cursor.getColumnIndex("content"));
                String translation1=cursor.getString(cursor.getColumnIndex("translation1"));
                String translation2=cursor.getString(cursor.getColumnIndex("translation2"));
                String appreciation1=cursor.getString(cursor.getColumnIndex("appreciation1"));
                String classes=cursor.getString(cursor.getColumnIndex("classes"));
                Poem poem = new Poem(type, title, author, dynasty, first_sentence, content,
                        translation1, translation2, appreciation1, classes);
                poems.add(poem);
            }
            cursor.close();
        }
        return poems;
    }

    // 使用标题和类型，查询诗词
    public List<Poem> queryPoem(int type, String title) {
        List<Poem> poems = new ArrayList<>();
        Uri uri = Uri.parse("content://com.ralrorel.peotry.provider.peotrycollectorprovider/poem2");
        // Uses the same type and title filter as deletePoem, so a non-empty result lists exactly
        // the rows that deletePoem would target with these values.
        Cursor cursor=context.getContentResolver().query(uri,null,"type=? and title=?", new String[]{
                type+"", title}, null);
        if (cursor != null) {
            while(cursor.moveToNext()){
                // The values read from the row, not the method's parameters, are the ones passed
                // to Poem.
                int rowType=cursor.getInt(cursor.getColumnIndex("type"));
                String rowTitle=cursor.getString(cursor.getColumnIndex("title"));
                String author=cursor.getString(cursor.getColumnIndex("author"));
                String dynasty=cursor.getString(cursor.getColumnIndex("dynasty"));
                String first_sentence=cursor.getString(cursor.getColumnIndex("first_sentence"));
                String content=cursor.getString(cursor.getColumnIndex("content"));
                String translation1=cursor.getString(cursor.getColumnIndex("translation1"));
                String translation2=cursor.getString(cursor.getColumnIndex("translation2"));
                String appreciation1=cursor.getString(cursor.getColumnIndex("appreciation1"));
                String classes=cursor.getString(cursor.getColumnIndex("classes"));
                Poem poem = new Poem(rowType, rowTitle, author, dynasty, first_sentence, content,
                        translation1, translation2, appreciation1, classes);
                poems.add(poem);
            }
            cursor.close();
        }
        return poems;
    }

}
