/*
 * Fetches poems from a content provider at its poem path, either all rows or only those matching a
 * search text, and converts each row to a Poem. One shared instance is created lazily, with
 * double-checked locking on a volatile field. It keeps the Context from the first getInstance
 * call, and every later call returns that instance whatever context it passes. Both queries read
 * the same ten columns and put the provider's id column in the Poem's first constructor argument.
 */
package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import model.Poem;

public class PoemProviderClient {
    private static volatile PoemProviderClient instance;
    /**
     * Context of the first caller, used only to reach the ContentResolver.
     */
    private Context context;

    private PoemProviderClient(Context context) {
        this.context = context;
    }

    // 获取 Singleton 实例
    public static PoemProviderClient getInstance(Context context) {
        // The unlocked check skips locking once the instance exists, and the second check inside
        // the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PoemProviderClient.class) {
                if (instance == null) {
                    instance = new PoemProviderClient(context);
                }
            }
        }
        return instance;
    }

    public List<Poem> getPoems() {
        List<Poem> poems = new ArrayList<>();
        // 查询 provider 中的 poem
        Uri uri = Uri.parse("content://com.ralrorel.peotry.provider.peotryannotationprovider/poem");
        // A null cursor yields an empty list instead of an exception.
        Cursor cursor=context.getContentResolver().query(uri,null,null,null,null);
        if (cursor != null) {
            while(cursor.moveToNext()){
                // The row id fills the first Poem field, type, whereas the collector code reads a
                // type column there.
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                String title=cursor.getString(cursor.getColumnIndex("title"));
                String author=cursor.getString(cursor.getColumnIndex("author"));
                String dynasty=cursor.getString(cursor.getColumnIndex("dynasty"));
                String first_sentence=cursor.getString(cursor.getColumnIndex("first_sentence"));
                String content=cursor.getString(cursor.getColumnIndex("content"));
                String translation1=cursor.getString(cursor.getColumnIndex("translation1"));
                String translation2=cursor.getString(cursor.getColumnIndex("translation2"));
                String appreciation1=cursor.getString(cursor.getColumnIndex("appreciation1"));
                String classes=cursor.getString(cursor.getColumnIndex("classes"));
                Poem poem = new Poem(id, title, author, dynasty, first_sentence, content,
                        translation1, translation2, appreciation1, classes);
                poems.add(poem);
            }
            cursor.close();
        }
        return poems;
    }

    public List<Poem> searchPoems(String text) {
        // Wrapping the text in % wildcards makes each LIKE test a containment match, e.g. moon
        // becomes %moon%.
        String arg = "%" + text + "%";
        List<Poem> poems = new ArrayList<>();
        // 查询 provider 中的 poem
        Uri uri = Uri.parse("content://com.ralrorel.peotry.provider.peotryannotationprovider/poem");
        // The same argument is bound once for each of the five placeholders, so a row matches if
        // any of title, author, dynasty, content or classes contains the text; binding keeps the
        // text out of the SQL string itself.
        Cursor cursor=context.getContentResolver().query(uri,null,"title like ? or author like ? or dynasty like ? or content like ? or classes like ? ",
                new String[]{arg, arg, arg, arg, arg},null);
        if (cursor != null) {
            while(cursor.moveToNext()){
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                String title=cursor.getString(cursor.getColumnIndex("title"));
                String author=cursor.getString(cursor.getColumnIndex("author"));
                String dynasty=cursor.getString(cursor.getColumnIndex("dynasty"));
                String first_sentence=cursor.getString(cursor.getColumnIndex("first_sentence"));
                String content=cursor.getString(cursor.getColumnIndex("content"));
                String translation1=cursor.getString(cursor.getColumnIndex("translation1"));
                String translation2=cursor.getString(cursor.getColumnIndex("translation2"));
                String appreciation1=cursor.getString(cursor.getColumnIndex("appreciation1"));
                String classes=cursor.getString(cursor.getColumnIndex("classes"));
                Poem poem = new Poem(id, title, author, dynasty, first_sentence, content,
                        translation1, translation2, appreciation1, classes);
                poems.add(poem);
            }
            // Rows are read in the order the provider returns them, and a search with no matches
            // returns an empty list.
            cursor.close();
        }
        return poems;
    }
}
