// Stand-in for SQLCipher's SQLiteException (its native library can't load on the JVM): thrown by the
// stand-in SQLiteDatabase/SQLiteOpenHelper in place of android's SQLiteException; only the members the app calls.
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
