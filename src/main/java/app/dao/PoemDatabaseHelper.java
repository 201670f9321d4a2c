/*
 * Opens a plain SQLite database through the framework helper and, when the file is first created,
 * builds the table whose schema matches the file name. The name stored by the constructor is the
 * only input onCreate uses: stupm.db gets StuPoem, poem.db gets poem, and poem_collector.db gets
 * poem2. Any other name, or null, creates no table. CollectedPoemLoader opens it with
 * poem_collector.db at version 1.
 */
package app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PoemDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept because onCreate receives only the database, not the name it was opened with.
     */
    private String databaseName;

    public PoemDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        databaseName = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file is first created, so a file created under an unmatched
        // name keeps no tables on later opens.
        if (databaseName == null) {
            return;
        }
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
            // first_sentence is declared as 100 characters here and 20 in poem2, but SQLite does
            // not enforce varchar lengths, so both store longer text.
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
}
