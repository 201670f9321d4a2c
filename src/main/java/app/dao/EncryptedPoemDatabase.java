/*
 * Opens an SQLCipher database, creates the table that matches the file name it was given, and
 * bulk-inserts poems into the poem2 table inside one transaction. The constructor records the name
 * and loads SQLCipher's native libraries before any database is opened. onCreate then picks a
 * schema by comparing that name with three known file names. insertPoems writes to poem2, which
 * onCreate makes only for poem_collector.db.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import model.Poem;
import util.AssetCopier;

public class EncryptedPoemDatabase extends SQLiteOpenHelper {
    /**
     * File name given to the constructor; onCreate receives only the database, so it relies on
     * this field to choose a table.
     */
    private String databaseName;
    /**
     * Computed once, when the class loads, by AssetCopier.decode, and passed as the password each
     * time insertPoems opens the database.
     */
    public static final String DATABASE_PASSWORD = AssetCopier.decode("4d884f9375ceca8c", (byte)0x39);

    public EncryptedPoemDatabase(Context context, String name, int version) {
        super(context, name, null, version);
        databaseName = name;
        // SQLCipher's native code must be loaded before the first getWritableDatabase call, so it
        // is loaded here.
        SQLiteDatabase.loadLibs(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With a null name there is nothing to match, so no table is created.
        if (databaseName == null) {
            return;
        }
        // Any name other than the three matched below also falls through and creates no table.
        if (databaseName.equals("stupm.db")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS StuPoem (id integer primary key autoincrement, " +
                    "title varchar(20)," +
                    "author varchar(20)," +
                    "content varchar(1000)," +
                    "background varchar(1000)," +
                    "explain varchar(1000)," +
                    "translation varchar(1000)," +
                    "rhesisAppreciation varchar(1000)," +
                    "rhesis varchar(1000)," +
                    "musicName varchar(20)," +
                    "contentpy varchar(1000))");
        } else if (databaseName.equals("poem.db")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS poem (id integer primary key autoincrement, " +
                    "title varchar(20)," +
                    "author varchar(20)," +
                    "dynasty varchar(20)," +
                    "first_sentence varchar(100)," +
                    "content varchar(1000)," +
                    "translation1 varchar(1000)," +
                    "translation2 varchar(1000)," +
                    "appreciation1 varchar(1000)," +
                    "classes varchar(20))");
        }
        else if (databaseName.equals("poem_collector.db")){
            // Adds an integer type column that the poem table lacks; insertPoems fills it from
            // Poem.getType().
            db.execSQL("CREATE TABLE IF NOT EXISTS poem2 (id integer primary key autoincrement, " +
                    "type integer," +
                    "title varchar(20)," +
                    "author varchar(20)," +
                    "dynasty varchar(20)," +
                    "first_sentence varchar(20)," +
                    "content varchar(1000)," +
                    "translation1 varchar(1000)," +
                    "translation2 varchar(1000)," +
                    "appreciation1 varchar(1000)," +
                    "classes varchar(20))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    public boolean insertPoems(List<Poem> poems) {
        // If the file is new, opening it runs onCreate first.
        SQLiteDatabase db = getWritableDatabase(DATABASE_PASSWORD);
        // All inserts share one transaction, so the whole list commits together; if an exception
        // escapes, endTransaction runs without setTransactionSuccessful and rolls every insert
        // back.
        db.beginTransaction();
        boolean result = false;
        long rowId = -1;
        try {
            int count = poems.size();
            for (int i = 0; i < count; ++i) {
                Poem poem = poems.get(i);
                // A fresh ContentValues for each poem; id is left out so the autoincrement key
                // assigns it.
                ContentValues values = new ContentValues();
                values.put("type", poem.getType());
                values.put("title", poem.getTitle());
                values.put("author", poem.getAuthor());
                values.put("dynasty", poem.getDynasty());
                values.put("first_sentence", poem.getFirstSentence());
                values.put("content", poem.getContent());
                values.put("translation1", poem.getTranslation1());
                values.put("translation2", poem.getTranslation2());
                values.put("appreciation1", poem.getAppreciation1());
                values.put("classes", poem.getClasses());
                // Each insert overwrites rowId, so only the last poem's outcome reaches the
                // result.
                rowId = db.insert("poem2", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The result is true only when the last insert got a row id. An empty list leaves rowId at
        // -1 and returns false, and so do three poems whose third insert returns -1.
        if (rowId != -1) {
            result = true;
        }
        return result;
    }

    /** Builds one item from the cursor's current row. */
    public interface RowReader<T> {
        T read(Cursor cursor);
    }

    /** Reads the rows of table that match selection (null for all) in _id order, one item per row. */
    public <T> List<T> readRows(String table, String selection, String[] selectionArgs, RowReader<T> reader) {
        List<T> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase(DATABASE_PASSWORD).query(table, null, selection, selectionArgs, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                result.add(reader.read(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The text in column of the cursor's current row. */
    public static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
