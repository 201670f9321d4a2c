/*
 * Lets other components read and change the poem table in the encrypted poem.db file through the
 * standard ContentProvider calls. A static UriMatcher maps each URI to code 1 for the whole table
 * or code 2 for one numbered row, and each data method switches on that code. onCreate sets up the
 * EncryptedPoemDatabase helper that every later call opens with the password constant, so the data
 * calls rely on onCreate having run first.
 */
package com.ralrorel.peotry.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

import app.dao.EncryptedPoemDatabase;

public class PeotryAnnotationProvider extends ContentProvider {

	private static final UriMatcher uriMatcher;
	private EncryptedPoemDatabase dbHelper;



	static {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.ralrorel.peotry.provider.peotryannotationprovider", "poem", 1);
		// The # wildcard only accepts digits, so poem/12 matches code 2 while poem/abc matches
		// nothing.
		uriMatcher.addURI("com.ralrorel.peotry.provider.peotryannotationprovider", "poem/#", 2);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		// A URI matching neither code skips both branches, so delete returns 0 and sends no
		// notice.
		switch (uriMatcher.match(uri)) {

		case 1:
			count = db.delete("poem", selection, selectionArgs);

			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case 2:
			// parseId turns the last path segment into a long: poem/12 gives 12 and the clause
			// id=12.
			long id = ContentUris.parseId(uri);
			String where = "id=" + id;
			// A non-empty caller selection is appended in parentheses after ' and ', so title=? turns
			// id=12 into id=12 and (title=?).
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.delete("poem", where, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;

		switch (uriMatcher.match(uri)) {

		case 1:
			type = "vnd.android.cursor.dir/poem";
			break;

		case 2:
			type = "vnd.android.cursor.item/poem";
			break;
		default:
			throw new IllegalArgumentException("this is Unknown Uri:" + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);
		long rowid = 0;

		// Only the table URI can insert; a row URI such as poem/12 throws IllegalArgumentException
		// before any write.
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("this is Unknow uri: " + uri);
		}

		rowid = db.insert("poem", null, values);

		// db.insert returns the new row id or -1 on failure, so a failed insert still returns a
		// URI ending in /-1.
		Uri insertUri = ContentUris.withAppendedId(uri, rowid);

		getContext().getContentResolver().notifyChange(uri, null);
		return insertUri;

	}

	@Override
	public boolean onCreate() {

	    // 创建数据库
		dbHelper = new EncryptedPoemDatabase(getContext(), "poem.db", 8);
		return true;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[]selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		switch (uriMatcher.match(uri)) {

		case 1:
			cursor = db.query("poem", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case 2:
			long id = ContentUris.parseId(uri);

			String where = "id=" + id;
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			cursor = db.query("poem", projection, where, selectionArgs, null, null, sortOrder);

			break;

		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("poem", values, selection, selectionArgs);
			break;

		case 2:
			long id = ContentUris.parseId(uri);

			String where = "id=" + id;

			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.update("poem", values, where, selectionArgs);
			break;

		}

		return count;
	}

}
