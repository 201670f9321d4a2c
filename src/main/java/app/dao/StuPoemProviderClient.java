/*
 * Loads every row of the StuPoem table exposed by a content provider and turns each row into a
 * PoemEntry with eleven fields, from id through contentpy. The single instance is created lazily
 * under a class lock and keeps the Context of the first caller.
 */
package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import model.PoemEntry;

public class StuPoemProviderClient {
    private static volatile StuPoemProviderClient instance;
    private Context context;

    private StuPoemProviderClient(Context context) {
        this.context = context;
    }

    // 获取 Singleton 实例
    public static StuPoemProviderClient getInstance(Context context) {
        if (instance == null) {
            synchronized (StuPoemProviderClient.class) {
                if (instance == null) {
                    instance = new StuPoemProviderClient(context);
                }
            }
        }
        return instance;
    }

    public List<PoemEntry> getStuPoems() {
        List<PoemEntry> stuPoems = new ArrayList<>();
        Uri uri = Uri.parse("content://com.ralrorel.peotry.provider.peotryprovider/StuPoem");
        Cursor cursor = context.getContentResolver().query(uri,null,null,null,null);
        // Testing cursor != null in the loop condition lets a null cursor skip straight to
        // returning an empty list, without a separate branch.
        while (cursor != null && cursor.moveToNext()){
            // The id column fills PoemEntry's first argument.
            int id=cursor.getInt(cursor.getColumnIndex("id"));
            String title=cursor.getString(cursor.getColumnIndex("title"));
            String author=cursor.getString(cursor.getColumnIndex("author"));
            String content=cursor.getString(cursor.getColumnIndex("content"));
            String background=cursor.getString(cursor.getColumnIndex("background"));
            String explain=cursor.getString(cursor.getColumnIndex("explain"));
            String translation=cursor.getString(cursor.getColumnIndex("translation"));
            String rhesisAppreciation=cursor.getString(cursor.getColumnIndex("rhesisAppreciation"));
            String rhesis=cursor.getString(cursor.getColumnIndex("rhesis"));
            String musicName=cursor.getString(cursor.getColumnIndex("musicName"));
            String contentpy=cursor.getString(cursor.getColumnIndex("contentpy"));
            PoemEntry stuPoem = new PoemEntry(id,title,author,content,background,explain,translation,rhesisAppreciation,
                    rhesis,musicName,contentpy);
            stuPoems.add(stuPoem);
        }
        // The cursor is closed only when the query returned one, after every row has been read.
        if (cursor != null)
            cursor.close();
        return stuPoems;
    }
}
