/*
 * Reads every row of the poem2 table in the local poem_collector.db into Poem objects, in the
 * order the query returns them. A PoemDatabaseHelper built in the constructor supplies the
 * database. Each loadPoems call opens the database, walks the cursor, and closes both before
 * returning.
 */
package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import model.Poem;

public class CollectedPoemLoader {
    private PoemDatabaseHelper helper;

    public CollectedPoemLoader(Context context){
        // With this name, opening at version 1 makes the helper create poem2 the first time the
        // file is opened.
        helper = new PoemDatabaseHelper(context, "poem_collector.db", 1);
    }
    public List<Poem> loadPoems(){
        List<Poem> poems = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // There is no selection or ordering, so every row comes back in the order SQLite chooses.
        Cursor cursor=db.query("poem2",null,null,null,null,null,null,null);
        //遍历Cursor对象，取出数据
        if (cursor != null) {
            while(cursor.moveToNext()){
                // The stored type column, not the row id, becomes the Poem's first constructor
                // argument.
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
        // Because the database is closed here, each call opens it again through the helper; an
        // empty table yields an empty list.
        db.close();
        return poems;
    }
}
