/*
 * Gives outside callers access to the StuPoem table in the encrypted stupm.db file via the
 * ContentProvider interface. A static UriMatcher sorts URIs into code 1 for the whole table and
 * code 2 for a numbered row, and insert, query, update, delete and getType each switch on that
 * code. The database helper is built in onCreate and every data call opens it with the password
 * constant, so those calls depend on onCreate running first.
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

public class PeotryProvider extends ContentProvider {

	private static final UriMatcher uriMatcher;
	private EncryptedPoemDatabase dbHelper;

	static {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.ralrorel.peotry.provider.peotryprovider", "StuPoem", 1);
		// Only a digit-only segment passes #, so StuPoem/3 gives code 2 and StuPoem/x gives
		// NO_MATCH.
		uriMatcher.addURI("com.ralrorel.peotry.provider.peotryprovider", "StuPoem/#", 2);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		switch (uriMatcher.match(uri)) {

		case 1:
			count = db.delete("StuPoem", selection, selectionArgs);

			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case 2:
			// The row number comes from the last segment; StuPoem/3 yields the clause id=3.
			long id = ContentUris.parseId(uri);
			String where = "id=" + id;
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.delete("StuPoem", where, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;

		// The types use the poem subtype, the same strings as the annotation provider, not the
		// table name.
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

		// Row URIs are rejected for insert, so a new row can only be added through the table URI.
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("this is Unknow uri: " + uri);
		}

		rowid = db.insert("StuPoem", null, values);

		Uri insertUri = ContentUris.withAppendedId(uri, rowid);

		// Observers registered on the table URI are notified after each insert, including one
		// where db.insert returned -1.
		getContext().getContentResolver().notifyChange(uri, null);
		return insertUri;

	}

	@Override
	public boolean onCreate() {

		dbHelper = new EncryptedPoemDatabase(getContext(), "stupm.db", 1);
		return true;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[]selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		switch (uriMatcher.match(uri)) {

		case 1:
			cursor = db.query("StuPoem", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case 2:
			long id = ContentUris.parseId(uri);

			String where = "id=" + id;
			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			cursor = db.query("StuPoem", projection, where, selectionArgs, null, null, sortOrder);

			break;

		}
		// query returns null for a URI that matched neither code, as no branch then runs.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedPoemDatabase.DATABASE_PASSWORD);

		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("StuPoem", values, selection, selectionArgs);
			break;

		case 2:
			long id = ContentUris.parseId(uri);

			String where = "id=" + id;

			if (null != selection && !TextUtils.isEmpty(selection)) {
				where += " and (" + selection + ")";
			}

			count = db.update("StuPoem", values, where, selectionArgs);
			break;

		}

		return count;
	}

}
